package com.pelrifen.analysis.web;

import com.pelrifen.analysis.tsdb.DataDescriptor;
import com.pelrifen.analysis.tsdb.TsGroup;

import decodes.db.DataType;
import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import ilex.util.Logger;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * An invisible element which causes the existing group to be refined by a certain attribute.
 */
public class RefineGroupElement
	extends PageElement
{
	/** The attribute to refine by */
	private String by;

	/** The value. Possibly a comma separated set of values. */
	private String value;

	public RefineGroupElement()
	{
		super();
		by = null;
		value = null;
	}

	/**
	 * Refines the group named by the "group" property with the filters in 'by' and 'value'. It
	 * then points that property and the page's group select at the refined group. An unknown 'by'
	 * adds no filter, but the group is still expanded or refiltered.
	 */
	public void run(PrintWriter out, UserContext ctx)
		throws DbIoException
	{
		// Nothing to do unless both 'by' and 'value' were given.
		if (by == null || value == null)
			return;

		System.out.println("RefineGroup: by='" + by + "', value='" + value + "'");

		String grpname = ctx.getProperty("group");
		TsGroup grp = null;

		// A blank or missing group name only logs a warning; no property is set and no script is
		// written.
		if (grpname != null && grpname.trim().length() > 0) {
			System.out.println("Getting existing group '" + grpname + "'");
			grp = ctx.getGroup(grpname);
			if (grp == null) {
				Logger.instance().info("Refine: no group found, will create.");
				grp = new TsGroup();
				grpname = "_refined";
				grp.setGroupName("_refined");
				// Transient, so that expanding it uses the filters added below instead of
				// re-reading (and clearing) a group that is not in the database.
				grp.setTransient();
				ctx.addGroup(grp);
			}
			else if (!grpname.endsWith("_refined")) {
				ArrayList<DataDescriptor> ddlist = grp.getDataDescriptorList();
				System.out.println("Existing group '" + grpname + "' has " + ddlist.size() + " time series.");
				grpname = grpname + "_refined";
				// The copy leaves the source group's filters untouched.
				grp = grp.copy(grpname);
				ctx.addGroup(grp);
			}
			else {
				System.out.println("Previously refined group '" + grpname
					+ "' has " + grp.getDataDescriptorList().size() + " time series.");
			}

			if (by.equalsIgnoreCase("datatype")) {
				// Values split on spaces and commas with empty tokens skipped, so "stage, flow"
				// gives "stage" and "flow".
				StringTokenizer st = new StringTokenizer(value, " ,");
				while(st.hasMoreTokens()) {
					DataType dt = null;
					try
					{
						dt = ctx.getTsdb().lookupDataType(st.nextToken());
					}
					catch (NoSuchObjectException ex)
					{
						dt = null;
					}
					if (dt != null)
					{
						System.out.println("Refine adding datatype: " + dt.toString());
						grp.addDataTypeId(dt.getId());
					}
				}
			}
			else if (by.equalsIgnoreCase("statcode")) {
				StringTokenizer st = new StringTokenizer(value, " ,");
				while(st.hasMoreTokens()) {
					grp.addStatisticsCode(st.nextToken());
				}
			}
			else if (by.equalsIgnoreCase("interval")) {
				StringTokenizer st = new StringTokenizer(value, " ,");
				while(st.hasMoreTokens()) {
					String intCode = st.nextToken();
					System.out.println("Refine adding interval: " + intCode);
					grp.addIntervalCode(intCode);
				}
			}
			// An already expanded group is just refiltered instead of expanded again.
			if (!grp.getIsExpanded()) {
				try {
					ctx.getTsdb().expandTsGroupDescriptors(grp);
					// Marked expanded, so that a later refinement refilters this result instead of
					// expanding again with it as explicit members.
					grp.setIsExpanded(true);
					ArrayList<DataDescriptor> ddlist = grp.getDataDescriptorList();
					System.out.println("After expand group '" + grp.getGroupName() + "' # ts ="
						+ ddlist.size());
					for(DataDescriptor dd : ddlist) {
						System.out.println("  " + dd.getDisplayName());
					}
				}
				catch (DbIoException ex) {
					Logger.instance().warning("Cannot expand group list: " + ex);
				}
			}
			else {
				ArrayList<DataDescriptor> ddlist = grp.getDataDescriptorList();
				System.out.println("Before refilter group '" + grp.getGroupName() + "' # ts ="
					+ ddlist.size());
				for(DataDescriptor dd : ddlist) {
					System.out.println("  " + dd.getDisplayName());
				}
				grp.refilter();
				ddlist = grp.getDataDescriptorList();
				System.out.println("After refilter group '" + grp.getGroupName() + "' # ts ="
					+ grp.getDataDescriptorList().size());
				for(DataDescriptor dd : ddlist) {
					System.out.println("  " + dd.getDisplayName());
				}
			}
		}
		else {
			Logger.instance().warning("Refine with no group selected.");
			return;
		}

		// Later elements in the same request read the refined group through this property.
		ctx.setProperty("group", grpname);

		out.println("<script type=\"text/javascript\">");
		out.println("    setGroupByValue(\"" + jsString(grpname) + "\");");
		out.println("</script>");
	}

	private static String jsString(String s)
	{
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
				|| c == '/' || c < 0x20 || c == '\u2028' || c == '\u2029')
				sb.append(String.format("\\u%04x", (int)c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * @param by the by to set
	 */
	public void setBy(String by)
	{
		// A null argument throws; a blank one leaves 'by' null, which makes run do nothing.
		this.by = by.trim();
		if (this.by.length() == 0)
			this.by = null;
	}

	/**
	 * @return the by
	 */
	public String getBy()
	{
		return by;
	}

	/**
	 * @param value the value to set
	 */
	public void setValue(String value)
	{
		this.value = value.trim();
		if (this.value.length() == 0)
			this.value = null;
	}

	/**
	 * @return the value
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Creates a refined copy of the indicated source group. The resulting group
	 * is named after the source group with '_refined' appended, for example
	 * 'allsites' results in 'allsites_refined'.
	 * @param grpName name of the source group to refine. Cannot be null.
	 * @param ctx the UserContext
	 * @return name of the resulting refined group.
	 */
	public String makeRefinedGroup(String grpName, UserContext ctx)
	{
		// Unlike run, this always copies, so "x_refined" yields "x_refined_refined". An unknown
		// group name is returned unchanged with nothing added.
		TsGroup grp = ctx.getGroup(grpName);
		if (grp == null)
		{
			Logger.instance().warning("Refine with invalid group name '" + grpName + "'");
			return grpName;
		}

		ArrayList<DataDescriptor> ddlist = grp.getDataDescriptorList();
		System.out.println("Existing group '" + grpName + "' has " + ddlist.size() + " time series.");
		grpName = grpName + "_refined";
		grp = grp.copy(grpName);
		ctx.addGroup(grp);

		// Requires 'by' and 'value' to be set; neither is checked here.
		if (by.equalsIgnoreCase("datatype"))
		{
			StringTokenizer st = new StringTokenizer(value, " ,");
			while (st.hasMoreTokens())
			{
				DataType dt = null;
				try
				{
					dt = ctx.getTsdb().lookupDataType(st.nextToken());
				}
				catch (Exception ex)
				{
					dt = null;
				}
				if (dt != null)
				{
					System.out.println("Refine adding datatype: " + dt.toString());
					grp.addDataTypeId(dt.getId());
				}
			}
		}
		else if (by.equalsIgnoreCase("statcode"))
		{
			StringTokenizer st = new StringTokenizer(value, " ,");
			while (st.hasMoreTokens())
				grp.addStatisticsCode(st.nextToken());
		}
		else if (by.equalsIgnoreCase("interval"))
		{
			StringTokenizer st = new StringTokenizer(value, " ,");
			while (st.hasMoreTokens())
			{
				String intCode = st.nextToken();
				System.out.println("Refine adding interval: " + intCode);
				grp.addIntervalCode(intCode);
			}
		}
		if (!grp.getIsExpanded())
		{
			try
			{
				ctx.getTsdb().expandTsGroupDescriptors(grp);
				grp.setIsExpanded(true);
				ArrayList<DataDescriptor> ddlist1 = grp.getDataDescriptorList();
				System.out.println("After expand group '" + grp.getGroupName() + "' # ts ="
					+ ddlist1.size());
				for (DataDescriptor dd : ddlist1)
					System.out.println("  " + dd.getDisplayName());
			}
			catch (DbIoException ex)
			{
				Logger.instance().warning("Cannot expand group list: " + ex);
			}
		}
		else
		{
			ArrayList<DataDescriptor> ddlist1 = grp.getDataDescriptorList();
			System.out.println("Before refilter group '" + grp.getGroupName() + "' # ts ="
				+ ddlist1.size());
			for (DataDescriptor dd : ddlist1)
				System.out.println("  " + dd.getDisplayName());
			grp.refilter();
			ddlist1 = grp.getDataDescriptorList();
			System.out.println("After refilter group '" + grp.getGroupName() + "' # ts ="
				+ grp.getDataDescriptorList().size());
			for (DataDescriptor dd : ddlist1)
				System.out.println("  " + dd.getDisplayName());
		}

		return grpName;
	}
}
