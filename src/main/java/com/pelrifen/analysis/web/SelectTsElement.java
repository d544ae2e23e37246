/*
 * Renders a scrollable div of checkboxes, one per data descriptor in a named parent group, sorted
 * by display name. listTsMembers writes the same sorted list for a given group as a bracketed list
 * of tid/nm entries. run writes the div wrapper and fills it only once a parent group name has
 * been set. fillDirectly resolves that name through the user context, expands the group via the
 * time-series database and writes the rows. In both paths a database error becomes a logged
 * warning and an empty list.
 */
package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.tsdb.DbIoException;

import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SelectTsElement extends PageElement
{
	private String cascadeFrom = null;
	private String parentGroup = null;
	private Comparator<DataDescriptor> ddComp;

	public SelectTsElement()
	{
		super();
		this.parentGroup = null;
		// Orders descriptors by display name with String.compareTo, so the order is
		// case-sensitive.
		ddComp = new Comparator<DataDescriptor>()
		{
			public int compare(DataDescriptor dd1, DataDescriptor dd2)
			{
				return dd1.getDisplayName().compareTo(dd2.getDisplayName());
			}

			@Override
			public boolean equals(Object o)
			{
				return o == null;
			}
		};
	}

	@Override
	public void init()
	{
	}

	@Override
	public void run(PrintWriter writer, UserContext ctx)
		throws DbIoException
	{
		writer.println("<div id=\"tslist\" style=\"overflow:auto; height:200px; "
			+ "width: 600px; border:#000000 1px solid;\">");

		// Without a parent group name the div is written empty.
		if (parentGroup != null)
			fillDirectly(writer, ctx);
		writer.println("</div>");
	}

	public void setCascadeFrom(String cascadeFrom)
	{
		this.cascadeFrom = cascadeFrom;
	}

	public String getCascadeFrom()
	{
		return cascadeFrom;
	}

	public void setParentGroup(String parentGroup)
	{
		this.parentGroup = parentGroup;
	}

	public String getParentGroup()
	{
		return parentGroup;
	}

	public String getCtrlName()
	{
		return "TsSelect";
	}

	public void listTsMembers(TsGroup parent, PrintWriter writer, UserContext ctx)
	{
		System.out.println("listTsMembers parent group = " + parent.getGroupName());
		writer.println("[");
		ArrayList<DataDescriptor> dds = null;
		try
		{
			dds = ctx.getTsdb().expandTsGroupDescriptors(parent);
			System.out.println("dds size = " + dds.size());
		}
		catch(DbIoException ex)
		{
			Logger.instance().warning("Cannot expand Data Descriptors  for group '" +
				parent.getGroupName() + "': " + ex);
			dds = null;
		}
		// numdds is 0 when expansion failed, so the loop below writes nothing and the output is
		// just the opening and closing brackets.
		int numdds = dds == null ? 0 : dds.size();
		System.out.println("dds size = " + numdds);
		if (dds != null)
			Collections.sort(dds, ddComp);
		System.out.println("Collection sorted.");
		for(int idx=0; idx<numdds; idx++)
		{
			DataDescriptor dd = dds.get(idx);
			System.out.println("" + idx + ": " + dd.getDisplayName());
			// A comma follows every entry except the last: with 3 descriptors, indices 0 and 1 get
			// one and index 2 does not. Names pass through the inherited formatName first.
			writer.println("{ tid: " + dd.getDataId() + ", nm: \"" + formatName(dd.getDisplayName())
				+ "\"}" + (idx < numdds - 1 ? "," : ""));
		}
		writer.println("]");
	}

	private void fillDirectly(PrintWriter writer, UserContext ctx)
	{
		System.out.println("SelectTsElement.fillDirectly parent group = " +
			parentGroup);
		// An unknown group name is reported as plain text inside the div, and no checkboxes are
		// written.
		TsGroup parent = ctx.getGroup(parentGroup);
		if (parent == null)
		{
			writer.println("SelectTsElement no such parent-group '" + parentGroup
				+ "'");
			return;
		}

		ArrayList<DataDescriptor> dds = null;
		try
		{
			dds = ctx.getTsdb().expandTsGroupDescriptors(parent);
			System.out.println("dds size = " + dds.size());
		}
		catch(DbIoException ex)
		{
			Logger.instance().warning("Cannot expand Data Descriptors  for group '" +
					parent.getGroupName() + "': " + ex);
			dds = null;
		}
		int numdds = dds == null ? 0 : dds.size();
		System.out.println("dds size = " + numdds);
		if (dds != null)
			Collections.sort(dds, ddComp);
		System.out.println("Collection sorted.");

		for(int idx=0; idx<numdds; idx++)
		{
			DataDescriptor dd = dds.get(idx);
			System.out.println("" + idx + ": " + dd.getDisplayName());
			// Every checkbox shares the name dataId and carries its data id as the value, so a
			// submitted form lists each checked id under that one name.
			writer.println("<input type=\"checkbox\" name=\"dataId\" value=\""
				+ dd.getDataId() + "\">" + formatName(dd.getDisplayName()) + "</input><br>\n");
		}
	}

}
