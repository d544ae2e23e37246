/*
 * Builds a group picker for a web page: an empty HTML select for groups of one type, plus, in the
 * page header, a JavaScript array of those groups with nested member lists for cascading selects.
 * init scans the parent page's elements to link this select to any group, site or time-series
 * select whose cascadeFrom names this group type. Those links must exist before htmlHeader runs,
 * because listGroupMembers uses them to recurse into the linked group select or hand off to the
 * site or time-series select. Only a select without cascadeFrom writes the script; cascaded
 * selects' choices appear nested inside it.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
A SELECT  HTML element representing a set of
high-level groups in a cascading group-set.
*/
public class SelectGroupElement
	extends PageElement
{
/**
 * Also fixes ctrlName through setGroupType; when null, listGroupMembers accepts groups of every
 * type.
 */
private String groupType;
private String defaultGroup;
private String cascadeFrom;
private String parentGroup;
private String label;
/**
 * The three cascade targets are filled by init; listGroupMembers tries the group target first,
 * then time series, then site, so at most one nests under each group.
 */
private SelectGroupElement cascadeToSelectGroup;
private SelectSiteElement cascadeToSelectSite;
private SelectTsElement cascadeToSelectTs;
private String ctrlName;
/**
 * Zero-based position of this select among the page's SelectGroupElements, counted by init.
 */
private int ctrlNum;
private int selectGroupCount = 0;

	/** Sort by group name, but bubble 'all' to the top. */
	private static final Comparator<TsGroup> groupOrder =
		new Comparator<TsGroup>()
		{
			@Override
			public int compare(TsGroup g1, TsGroup g2)
			{
				String n1 = g1.getGroupName().toLowerCase();
				String n2 = g2.getGroupName().toLowerCase();
				// Any name beginning with "all" sorts first, so "All Regions" precedes "basin"
				// (-1); two such names fall through to plain lower-case order.
				if (n1.startsWith("all") && !n2.startsWith("all"))
					return -1;
				if (n2.startsWith("all") && !n1.startsWith("all"))
					return +1;
				return n1.compareTo(n2);
			}

			@Override
			public boolean equals(Object o)
			{
				return false;
			}

		};

	/** Default constructor */
	public SelectGroupElement()
	{
		super();
		this.groupType = null;
		this.defaultGroup = null;
		this.cascadeFrom = null;
		this.parentGroup = null;
		this.label = null;
		this.cascadeToSelectGroup = null;
		this.cascadeToSelectSite = null;
		this.cascadeToSelectTs = null;
		this.ctrlName = null;
	}


	@Override
	public void run(PrintWriter writer, UserContext ctx)
		throws DbIoException
	{
		if (label != null)
			writer.print(label);

		// The select is written with no options; its choices exist only in the groupTopChoices
		// script emitted by htmlHeader.
		writer.println("<input type=\"hidden\" id=\"group:" + groupType + "\" value=\"\"/>");
		writer.print("<select name=\"" + ctrlName + "\" ");
		writer.print("id=\"" + ctrlName + "\" ");
		writer.print("onchange=\"selectGroup('" + groupType + "')\">");
		writer.println("</select>");
	}

	@Override
	public void init()
	{
		int selectGroupCount = 0;
		// If several elements cascade from this type, the last one in page order becomes the link.
		for(PageElement elem : parent.getElements())
		{
			// Group selects seen before this one give its index, e.g. third group select gets 2.
			if (elem == this)
				ctrlNum = selectGroupCount;
			else if (elem instanceof SelectGroupElement)
			{
				selectGroupCount++;
				SelectGroupElement sge = (SelectGroupElement)elem;
				String cf = sge.getCascadeFrom();
				if (cf != null && groupType != null && cf.equalsIgnoreCase(groupType))
					cascadeToSelectGroup = sge;
			}
			else if (elem instanceof SelectSiteElement)
			{
				SelectSiteElement sge = (SelectSiteElement)elem;
				String cf = sge.getCascadeFrom();
				if (cf != null && groupType != null && cf.equalsIgnoreCase(groupType))
					cascadeToSelectSite = sge;
			}
			else if (elem instanceof SelectTsElement)
			{
				SelectTsElement sge = (SelectTsElement)elem;
				String cf = sge.getCascadeFrom();
				if (cf != null && groupType != null && cf.equalsIgnoreCase(groupType))
					cascadeToSelectTs = sge;
			}
		}
	}

	@Override
	public void htmlHeader(PrintWriter writer, UserContext ctx)
	{
		// Set even for cascaded selects, so the context knows a group select is present.
		ctx.setContainsGroupSelect(true);

		// Cascaded selects write no script; the top-level select nests their choices.
		if (cascadeFrom != null)
			return; // another select group is doing this function for us.

		ArrayList<TsGroup> groupList = null;
		try
		{
			// A database failure logs a warning and emits no script at all.
			groupList = ctx.getTsdb().getTsGroupList(groupType);
		}
		catch (DbIoException ex)
		{
			Logger.instance().warning(
				"Cannot get group list for type '" + groupType + "': " + ex);
			return;
		}

		writer.println("<script type=\"text/javascript\">");

		// Index into the filtered, sorted list below, or 0 when no default is set or found.
		int defidx = determineDefaultIndex(null, groupType, defaultGroup, ctx);
		writer.println("var groupTopType=\"" + groupType + "\";");
		writer.println("var groupTopDefIdx=" + defidx + ";");

		writer.println("var groupTopChoices = ");
		// Listing sets "group" to each parent group in turn; the user's selection is put back.
		String selected = ctx.getProperty("group");
		listGroupMembers(null, writer, ctx);
		if (selected != null)
			ctx.setProperty("group", selected);
		writer.println(";");

		writer.println("</script>");
	}

	private void listGroupMembers(TsGroup parentGroup, PrintWriter writer, UserContext ctx)
	{
		// The top-level call lists the context's groups; nested calls list the parent's
		// sub-groups.
		ArrayList<TsGroup> members = parentGroup == null ?
			ctx.getGroupList() :
			parentGroup.getSubGroupMemberList();
System.out.println("Listing groups of type '" + groupType + "' from parent '"
+ (parentGroup == null ? "null" : parentGroup.getGroupName()) + "', "
+ members.size() + " members found.");
		if (parentGroup != null && parentGroup.getGroupName() != null)
			ctx.setProperty("group", parentGroup.getGroupName());
		writer.println("[");

		// Sorting in place gives the same order determineDefaultIndex counts, keeping mdefidx
		// aligned with the written entries.
		Collections.sort(members, groupOrder);
		int nmembers = members.size();
		int nwritten = 0;
		for (int memidx = 0; memidx < nmembers; memidx++) {
			TsGroup member =  members.get(memidx);
			// Groups of another type are skipped and not counted, so nwritten places commas only
			// between written entries.
			if (groupType == null || groupType.equalsIgnoreCase(member.getGroupType())) {
				try
				{
					ctx.getTsdb().readTsGroupMembers(member);
				}
				catch (DbIoException ex)
				{
					Logger.instance().warning(
						"Cannot read group members for '" + member.getGroupName() + "': " + ex);
					// A group whose members cannot be read is left out of the array entirely.
					continue;
				}

				if (nwritten > 0)
					writer.println("  ,");
				nwritten++;
				// Each entry opens as { gid: 7, nm: "...", dsc: "..." and is closed below after
				// any nested members.
				writer.println("  { gid: " + member.getGroupId() + ", "
					+ "nm: \"" + GoogleMapElement.jsString(member.getGroupName()) + "\", "
					+ "dsc: \"" + GoogleMapElement.jsString(member.getDescription()) + "\"" );

				// Nested entries carry the child select's type and default index, then recurse
				// with the child's own filter and cascade links.
				if (cascadeToSelectGroup != null) {
					String cgt = cascadeToSelectGroup.getGroupType();
					writer.println(", memberTyp: \"" + cgt + "\", "
						+ "mdefidx: "
						+ determineDefaultIndex(member, cgt, cascadeToSelectGroup.getDefaultGroup(), ctx) + ", "
						+ "members:");
System.out.println("Recursive call to listGroupMembers for group '" + member.getGroupName() + "'");
					cascadeToSelectGroup.listGroupMembers(member, writer, ctx);
System.out.println("Recursion done.");
				}
				else if (cascadeToSelectTs != null) {
					writer.println(", memberTyp: \"ts\", members:");
					cascadeToSelectTs.listTsMembers(member, writer, ctx);
				}
				else if (cascadeToSelectSite != null) {
					writer.println(", memberTyp: \"site\", members:");
					cascadeToSelectSite.listSiteMembers(member, writer, ctx);
				}

				writer.println("  }");
			}
		}
		writer.println("]");
	}

	/**
	 * The group type, e.g. 'region'.
	 * @param groupType the type string
	 */
	public void setGroupType(String groupType)
	{
		this.groupType = groupType;
		// For example, type "region" gives the control name "selgrp:region".
		if (groupType == null)
			this.ctrlName = "selgrp";
		else
			this.ctrlName = "selgrp:" + groupType;
	}

	/**
	 * @return the group type, e.g. region
	 */
	public String getGroupType()
	{
		return groupType;
	}

	/**
	 * @param defaultGroup the name of the group to select initially; if not set, the first member of the list.
	 */
	public void setDefaultGroup(String defaultGroup)
	{
		this.defaultGroup = defaultGroup;
	}

	/**
	 * @return the name of the group to select by default
	 */
	public String getDefaultGroup()
	{
		return defaultGroup;
	}

	/**
	 * @param cascadeFrom the cascadeFrom to set
	 */
	public void setCascadeFrom(String cascadeFrom)
	{
		this.cascadeFrom = cascadeFrom;
	}

	/**
	 * @return the cascadeFrom
	 */
	public String getCascadeFrom()
	{
		return cascadeFrom;
	}

	/**
	 * @param parentGroup the parentGroup to set
	 */
	public void setParentGroup(String parentGroup)
	{
		this.parentGroup = parentGroup;
	}

	/**
	 * @return the parentGroup
	 */
	public String getParentGroup()
	{
		return parentGroup;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * @return the label
	 */
	public String getLabel()
	{
		return label;
	}

	/**
	 * @return the control name of this select.
	 */
	public String getCtrlName()
	{
		return ctrlName;
	}

	private int determineDefaultIndex(TsGroup parentGroup, String groupType, String defName,
		UserContext ctx)
	{
		// No default name means the first entry, index 0.
		if (defName == null)
			return 0;
		ArrayList<TsGroup> groupList =
			parentGroup == null ? 
				ctx.getGroupList() :
				parentGroup.getSubGroupMemberList();
		// Count in the order listGroupMembers writes the list.
		Collections.sort(groupList, groupOrder);
		int defidx = 0;
		for(TsGroup group : groupList)
		{
			// Applies the same type filter as listGroupMembers so indexes count only listed
			// groups.
			if (groupType != null && !groupType.equalsIgnoreCase(group.getGroupType()))
				continue;
			if (defName.equalsIgnoreCase(group.getGroupName()))
				return defidx;
			defidx++;
		}
		// A name matching no listed group falls back to the first entry.
		return 0;
	}
}
