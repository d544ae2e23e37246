package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.TempestTsdbAppTemplate;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.tsdb.DbIoException;
import decodes.tsdb.TsdbAppTemplate;
import decodes.util.CmdLineArgs;

import ilex.cmdline.StringToken;
import ilex.util.EnvExpander;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;

/**
Example that plays the part of the web server: reads a site folder
(site.xml, *.page, *.chart) and one page, builds a UserContext on the
database from request-style key=value parameters, and writes the rendered
HTML (page.html), its chart and table files (tmp/) and the site's .js/.css
files into an output folder.
<p>
Arguments: [-c tsdb.conf] site-folder page output-folder [key=value ...]
<p>
The page's form fields are mapped to the context keys the elements read:
setStartTime/setEndTime, timeRangeSelect ('start__end') and cal_start/cal_end
(when timeRadio=calendar or no range is selected) to timestart/timeend
(in that order of priority); repeated dataId to the list dataIds; repeated
siteId to a group 'selected-sites' of those sites (set as 'group');
selgrp:&lt;type&gt; to group:&lt;type&gt; and, unless given, to 'group'.
Other keys (group, dataIds, timestart, timeend, TZ, ...) are used as they are.
*/
public class WebPageMain
	extends TempestTsdbAppTemplate
{
	private StringToken argsArg;

	/** Constructor */
	public WebPageMain()
	{
		super(null);
	}

	@Override
	protected void addCustomArgs(CmdLineArgs cmdLineArgs)
	{
		argsArg = new StringToken("", "site-folder page output-folder [key=value ...]", "",
			7, "");
		cmdLineArgs.addToken(argsArg);
	}

	/**
	Starts the example.
	@param args see class description
	*/
	public static void main(String[] args)
		throws Exception
	{
		TsdbAppTemplate tp = new WebPageMain();
		tp.execute(args);
	}

	@Override
	protected void runApp()
		throws Exception
	{
		int n = argsArg.NumberOfValues();
		// Needs site folder, page and output folder; an empty output folder counts as missing.
		if (n < 3 || argsArg.getValue(2).length() == 0)
		{
			System.err.println("Usage: WebPageMain [-c tsdb.conf] site-folder page output-folder [key=value ...]");
			return;
		}
		// Only the site folder is environment-expanded; the output folder is used as given.
		File siteDir = new File(EnvExpander.expand(argsArg.getValue(0)));
		File outDir = new File(argsArg.getValue(2));
		String[] parms = new String[n - 3];
		for(int i = 3; i < n; i++)
			parms[i - 3] = argsArg.getValue(i);
		File html = renderPage(siteDir, argsArg.getValue(1),
			new UserContext(getTsdb(), new File(outDir, "tmp")), parms, outDir);
		System.out.println("Wrote " + html.getPath());
	}

	/**
	Reads the site and page, fills the context from the parameters and writes
	the page's HTML, with copies of the site's .js and .css files.
	@param siteDir the site folder
	@param pageName the page name (file '&lt;pageName&gt;.page')
	@param ctx the user context
	@param parms the request parameters, key=value
	@param outDir the output folder
	@return the HTML file written
	*/
	public static File renderPage(File siteDir, String pageName, UserContext ctx,
		String[] parms, File outDir)
		throws Exception
	{
		WebSite site = TempestWebXmlIo.readWebSiteFile(new File(siteDir, "site.xml").getPath());
		site.setSitedefPath(siteDir.getPath());
		// Set before the page is read and rendered, because pages, charts, convert2Date and
		// setRequest's TZ default all use WebSite.getInstance.
		WebSite.setInstance(site);
		WebPage page = TempestWebXmlIo.readWebPageFile(
			new File(siteDir, pageName + ".page").getPath());
		// init runs after the whole page is read and before the request is set.
		page.init();
		setRequest(ctx, parms);

		outDir.mkdirs();
		// listFiles returns null if siteDir is not a readable folder; that is treated as no files.
		File[] files = siteDir.listFiles();
		for(File f : files == null ? new File[0] : files)
			if (f.getName().endsWith(".js") || f.getName().endsWith(".css"))
				Files.copy(f.toPath(), new File(outDir, f.getName()).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		File html = new File(outDir, pageName + ".html");
		// The writer is closed even if render throws, leaving a partial HTML file.
		try (PrintWriter out = new PrintWriter(new FileWriter(html)))
		{
			page.render(out, ctx);
		}
		return html;
	}

	/**
	Puts request parameters into the context, mapping the page's form field
	names to the context keys (see class description).
	@param ctx the user context
	@param parms the parameters, key=value; keys may repeat
	*/
	public static void setRequest(UserContext ctx, String[] parms)
		throws DbIoException
	{
		LinkedHashMap<String, String> req = new LinkedHashMap<String, String>();
		String lastGroupSel = null;
		for(String kv : parms)
		{
			int eq = kv.indexOf('=');
			if (eq <= 0)
				continue;
			String k = kv.substring(0, eq), v = kv.substring(eq + 1);
			// Repeated dataId or siteId values are joined in order: dataId=3 and dataId=5 give
			// "3,5". For any other repeated key, the last value wins.
			if (req.containsKey(k) && (k.equals("dataId") || k.equals("siteId")))
				v = req.get(k) + "," + v;
			// selgrp:basin=North becomes group:basin=North, and North is the default 'group'. An
			// empty value keeps the selgrp: key unchanged.
			if (k.startsWith("selgrp:") && v.length() > 0)
			{
				k = "group:" + k.substring(7);
				lastGroupSel = v;
			}
			req.put(k, v);
		}
		if (lastGroupSel != null && !req.containsKey("group"))
			req.put("group", lastGroupSel);

		String start = req.remove("setStartTime"), end = req.remove("setEndTime");
		String range = req.remove("timeRangeSelect");
		// The calendar fields are used when timeRadio=calendar or when no range was selected.
		boolean useCal = "calendar".equals(req.remove("timeRadio")) || range == null;
		if (range != null && !useCal)
		{
			// The range is 'start__end', e.g. 'now - 7 days__now'. A 'null' side, or a missing
			// end, keeps the setStartTime/setEndTime value.
			String[] se = range.split("__", 2);
			start = se[0].equals("null") ? start : se[0];
			end = se.length < 2 || se[1].equals("null") ? end : se[1];
		}
		String cs = req.remove("cal_start"), ce = req.remove("cal_end");
		// Calendar values replace earlier ones only when non-blank.
		if (useCal && cs != null && cs.trim().length() > 0)
			start = cs;
		if (useCal && ce != null && ce.trim().length() > 0)
			end = ce;
		// Explicit timestart/timeend keys win over every mapped value.
		if (start != null && !req.containsKey("timestart"))
			req.put("timestart", start);
		if (end != null && !req.containsKey("timeend"))
			req.put("timeend", end);

		String ids = req.remove("dataId");
		if (ids != null && !req.containsKey("dataIds"))
			req.put("dataIds", ids);
		String sites = req.remove("siteId");
		if (sites != null)
		{
			TsGroup grp = new TsGroup();
			grp.setGroupName("selected-sites");
			grp.setTransient();
			for(String s : sites.split(","))
				grp.addSiteId(Integer.parseInt(s.trim()));
			ctx.getTsdb().expandTsGroupDescriptors(grp);
			grp.setIsExpanded(true);
			ctx.addGroup(grp);
			// The site selection sets 'group' even if one was given explicitly.
			req.put("group", grp.getGroupName());
		}
		// TZ defaults to the current site's zone ID, so the site instance must be set before this.
		if (!req.containsKey("TZ"))
			req.put("TZ", WebSite.getInstance().getTimeZone().getID());
		// Properties are set in first-seen key order. Existing properties with other keys are
		// kept.
		for(String k : req.keySet())
			ctx.setProperty(k, req.get(k));
	}
}
