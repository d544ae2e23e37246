// Client functions called by the generated pages.

// Submits the page's form to another page.
function gotoPage(page)
{
	var f = document.getElementById("webpage");
	f.action = page;
	f.submit();
}

// Records the group chosen by the page (setgroup, refinegroup).
function setGroupByValue(name)
{
	window.pageGroup = name;
}

// Switches between the pre-defined ranges and the calendar inputs.
function timeRadioPress()
{
	var cal = !document.getElementById("timeRangeRadio").checked;
	var ids = ["cal_start", "cal_start_trig", "cal_end", "cal_end_trig"];
	for (var i = 0; i < ids.length; i++)
		document.getElementById(ids[i]).disabled = !cal;
	document.getElementsByName("timeRangeSelect")[0].disabled = cal;
}

// Fills a group select from a list of choices and selects the default.
function fillGroupSelect(type, choices, defidx)
{
	var sel = document.getElementById("selgrp:" + type);
	if (!sel)
		return;
	sel.choices = choices;
	sel.options.length = 0;
	for (var i = 0; i < choices.length; i++)
		sel.options[i] = new Option(choices[i].nm, choices[i].nm);
	if (choices.length > 0)
	{
		sel.selectedIndex = defidx < choices.length ? defidx : 0;
		selectGroup(type);
	}
}

// Called when a group is chosen: records it and fills the select, site or
// time series list that cascades from it.
function selectGroup(type)
{
	var sel = document.getElementById("selgrp:" + type);
	var g = sel.choices[sel.selectedIndex];
	document.getElementById("group:" + type).value = g.nm;
	if (!g.members)
		return;
	if (g.memberTyp == "ts" || g.memberTyp == "site")
	{
		var div = document.getElementById(g.memberTyp == "ts" ? "tslist" : "sitelist");
		var html = "";
		for (var i = 0; i < g.members.length; i++)
		{
			var m = g.members[i];
			html += g.memberTyp == "ts"
				? "<input type='checkbox' name='dataId' value='" + m.tid + "'>" + m.nm + "<br>"
				: "<input type='checkbox' name='siteId' value='" + m.sid + "'>" + m.nm + "<br>";
		}
		div.innerHTML = html;
	}
	else
		fillGroupSelect(g.memberTyp, g.members, g.mdefidx);
}

window.onload = function()
{
	if (typeof groupTopChoices != "undefined")
		fillGroupSelect(groupTopType, groupTopChoices, groupTopDefIdx);
};
