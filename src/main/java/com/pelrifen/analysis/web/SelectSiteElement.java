package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.db.Site;
import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

/**
 * An HTML element representing the set of sites within a group.
 */
public class SelectSiteElement
	extends PageElement
{
	/** group type of the select-group element this one cascades from */
	private String cascadeFrom;

	/** The group whose sites I'll operate on */
	private String parentGroup;

	/**
	 * Default constructor.
	 */
	public SelectSiteElement()
	{
		super();
		this.cascadeFrom = null;
		this.parentGroup = null;
	}

	@Override
	public void init()
	{
	}

	@Override
	public void run(PrintWriter writer, UserContext ctx)
		throws DbIoException
	{
		writer.println(
			"<div id=\"sitelist\" style=\"overflow:auto; height:200px; width: 600px; border:#000000 1px solid;\">");
		// The div is always written; with no parent group it is left empty.
		if (parentGroup != null)
			fillDirectly(writer, ctx);
		writer.println(
			"</div>");
	}

	/**
	 * @param cascadeFrom the name of a group element preceding this one.
	 */
	public void setCascadeFrom(String cascadeFrom)
	{
		this.cascadeFrom = cascadeFrom;
	}

	/**
	 * @return the name of a group element preceding this one.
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
	 * @return the control name
	 */
	public String getCtrlName()
	{
		return "SiteSelect";
	}

	private TreeSet<Site> makeSiteList(TsGroup parent, UserContext ctx)
	{
		// Holds the sites of the expanded group in display-name order. A failed expansion gives an
		// empty set, not null.
		ArrayList<DataDescriptor> dds = null;
		try
		{
			dds = ctx.getTsdb().expandTsGroupDescriptors(parent);
			System.out.println("dds size = " + dds.size());
		}
		catch (DbIoException ex)
		{
			Logger.instance().warning(
				"Cannot expand Data Descriptors  for group '" + parent.getGroupName() + "': " + ex);
			dds = null;
		}
		TreeSet<Site> sites =
			new TreeSet<Site>(
				new Comparator<Site>()
				{
					@Override
					public int compare(Site s1, Site s2)
					{
						// Sites compare by display name only, so distinct sites sharing a name
						// appear once.
						return s1.getDisplayName().compareTo(s2.getDisplayName());
					}

					@Override
					public boolean equals(Object obj1)
					{
						return false;
					}
				});
		if (dds != null)
			for (DataDescriptor dd : dds)
				sites.add(dd.getSite());

		return sites;
	}

	/**
	 * Do the work of listing site members of the passed parent group.
	 * @param parent the parent group
	 * @param writer print writer to output to.
	 * @param ctx the UserContext
	 */
	public void listSiteMembers(TsGroup parent, PrintWriter writer, UserContext ctx)
	{
		// Writes a JavaScript array of { sid, nm } objects, where nm is the display name, "- " and
		// the description.
		System.out.println("listSiteMembers parent group = " + parent.getGroupName());

		TreeSet<Site> sites = makeSiteList(parent, ctx);

		writer.println("[");
		int numsites = sites == null ? 0 : sites.size();
		System.out.println("sites size = " + numsites);
		int idx = 0;
		for (Site site : sites)
		{
			String txt = formatName(site.getDisplayName()) +
				"- " + site.getDescription();
			// A comma follows every entry except the last, e.g. after the first two of three.
			writer.println(
				"{ sid: " + site.getId() + ", "
					+ "nm: \"" + GoogleMapElement.jsString(txt) + "\"}" + (idx < numsites - 1 ? "," : ""));
			idx++;
		}
		writer.println("]");
	}

	/**
	 * Emit the site checkboxes directly, without cascading.
	 * @param writer  the print writer
	 * @param ctx the user context
	 */
	private void fillDirectly(PrintWriter writer, UserContext ctx)
	{
		System.out.println("SelectSiteElement.fillDirectly parent group = " + parentGroup);

		TsGroup parent =
			parentGroup == null ? null : ctx.getGroup(parentGroup);
		if (parent == null)
		{
			// An unknown parent group puts this text in the page instead of checkboxes.
			writer.println("SelectSiteElement no such parent-group '" + parentGroup + "'");
			return;
		}

		TreeSet<Site> sites = makeSiteList(parent, ctx);

		// One checkbox per site, all named siteId, so the form submits every checked id.
		for (Site site : sites)
		{

			writer.println(
				"<input type=\"checkbox\" name=\"siteId\" value=\"" + site.getId() + "\">"
					+ formatName(site.getDisplayName()) + "- " + site.getDescription() + "</input><br>\n");
		}
	}
}
