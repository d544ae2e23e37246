package com.pelrifen.analysis.tsdb;

import decodes.tsdb.DbIoException;
import decodes.tsdb.NoSuchObjectException;

import ilex.util.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

/**
* Contains jdbc to manage Groups.
*/
public class GroupHelper
{
	private TempestTsdb tsdb;
	public static final String GroupAttributes = "group_id, group_name, "
		+ "group_type, group_description";

	public GroupHelper(TempestTsdb tsdb)
	{
		this.tsdb = tsdb;
	}

	/**
	 * Returns an array of all defined groups of the specified type 
	 * (or any type if groupTypes is null or empty).
	 * @return the list of groups
	 * @throws DbIoException
	 */
	public ArrayList<TsGroup> getTsGroupList(String groupTypes)
		throws DbIoException
	{
		ArrayList<TsGroup> ret = new ArrayList<TsGroup>();
		String q = "SELECT group_id, group_name, "
			+ "group_type, group_description FROM tsdb_group";
		if (groupTypes != null && groupTypes.length() > 0)
			q = q + " WHERE group_type = " + tsdb.sqlString(groupTypes);
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			while(rs != null && rs.next())
				ret.add(rs2group(rs));
		}
		catch (SQLException ex)
		{
			throw new DbIoException("getTsGroupList: Cannot list groups: " + ex);
		}
		return ret;
	}

	private TsGroup rs2group(ResultSet rs)
		throws SQLException
	{
		TsGroup ret = new TsGroup();
		ret.setGroupId(rs.getInt(1));
		ret.setGroupName(rs.getString(2));
		ret.setGroupType(rs.getString(3));
		ret.setDescription(rs.getString(4));
		return ret;
	}
	/**
	* Returns an array of fully expanded data descriptors in the specified group.
	* This means that all members and sub-groups appear as explicitly as site/dataids.
	* @param tsGroup the group
	* @return array of all descriptors
	* @throws DbIoException
	*/
	public ArrayList<DataDescriptor> expandTsGroupDescriptors(TsGroup tsGroup)
		throws DbIoException
	{
		Logger.instance().info("GroupHelper.expandTsGroupDescriptors");
		// This is a tmp tracking list to prevent infinite recursion.
		ArrayList<Integer> idsDone = new ArrayList<Integer>();

		// use a TreeSet to pull out duplicates.
		TreeSet<DataDescriptor> ddSet = new TreeSet<DataDescriptor>(
		new Comparator<DataDescriptor>()
		{
			public int compare(DataDescriptor dd1, DataDescriptor dd2)
			{
				// Ordering is by data ID alone, so two descriptors with the same data ID count as
				// one and only the first added is kept. The subtraction only orders correctly
				// while the difference of two IDs fits in an int.
				return dd1.getDataId() - dd2.getDataId();
			}

			public boolean equals(Object obj)
			{
				return false;
			}
		});
		// idsDone must start empty here; any ID already in it would make the expansion skip that
		// group and everything below it.
		doExpandTsGroup(tsGroup, idsDone, ddSet);

		ArrayList<DataDescriptor> ret = new ArrayList<DataDescriptor>();
		for(DataDescriptor dd : ddSet)
		{
			// Descriptors read by query carry only site and data type IDs, so the objects are
			// resolved here. A missing site or data type leaves the descriptor unresolved, but it
			// is still returned.
			if (dd.getSite() == null)
			{
				try
				{
					dd.setSite(tsdb.getSiteById(dd.getSiteId()));
					dd.setDataType(tsdb.getDataTypeById(dd.getDataTypeId()));
				}
				catch(NoSuchObjectException ex)
				{
				}
			}
			ret.add(dd);
		}
		// Update the group object.
		tsGroup.setDataDescriptorList(ret);
		return ret;
	}
	
	/**
	 * Expand tsGroup and accumulate DataDescriptors in ddSet.
	 * Calls itself recursively for sub-groups. Tracks completed ones
	 * in idsDone to prevent problems.
	 * @param tsGroup the group
	 * @param idsDone the running list of completed groups
	 * @param ddSet the set for building.
	 * @throws DbIoException when read fails on group or group members.
	 */
	private void doExpandTsGroup(TsGroup tsGroup, ArrayList<Integer> idsDone,
		TreeSet<DataDescriptor> ddSet) 
		throws DbIoException
	{
		Logger.instance().info("GroupHelper.doExpandTsGroup " + tsGroup.getGroupName());
		Logger.instance().info(" #sites=" + tsGroup.getSiteIdList().size());

		// Skip groups that were already expanded.
		for(Integer id : idsDone)
			if (id.intValue() == tsGroup.getGroupId())
				return;
		Logger.instance().info("GroupHelper.doExpandTsGroup - 2");

		// The ID is recorded before recursing, so a sub-group that refers back to this group stops
		// at the check above.
		idsDone.add(new Integer(tsGroup.getGroupId()));


		// Persistent groups are re-read from the database, which clears any unsaved in-memory
		// members. Transient groups use their in-memory lists as they stand.
		if (!tsGroup.isTransient())
			readTsGroupMembers(tsGroup);
		
		// Install all data descriptors in this group to the set.
		for(DataDescriptor dd : tsGroup.getDataDescriptorList())
		{
			ddSet.add(dd);
		}
		
		// Process any site/data conditions first.
		ArrayList<Integer> siteIds = tsGroup.getSiteIdList();
		Logger.instance().info("GroupHelper.doExpandTsGroup group " + tsGroup.getGroupName()
			+ " #sites=" + siteIds.size());
		ArrayList<Integer> dtIds = tsGroup.getDataTypeIdList();
		ArrayList<String> intvCodes = tsGroup.getIntervalCodeList();
		ArrayList<String> statCodes = tsGroup.getStatisticsCodeList();
		// The conditions within one list are ORed through "in", and the different lists are ANDed.
		// For example, sites {3,7} with interval "1hour" selects descriptors at site 3 or 7 whose
		// interval is 1hour. With no conditions at all, no query is run, so it never selects the
		// whole table.
		if (siteIds.size() > 0 
			|| intvCodes.size() > 0 || statCodes.size() > 0 || dtIds.size() > 0)
		{
			// Build the where clause from the group's conditions.
			StringBuilder where = new StringBuilder();
			
			if (siteIds.size() > 0)
			{
				where.append(" site_id in(");
				int n = 0;
				for(Integer X : siteIds)
				{
					if (n++ > 0)
						where.append(", ");
					where.append(X);
				}
				where.append(") ");
			}
			
			if (dtIds.size() > 0)
			{
				if (where.length() > 0)
					where.append(" and ");
				where.append(" data_type_id in(");
				int n = 0;
				for(Integer X : dtIds)
				{
					if (n++ > 0)
						where.append(", ");
					where.append(X);
				}
				where.append(") ");
			}

			if (intvCodes.size() > 0)
			{
				if (where.length() > 0)
					where.append(" and ");
				where.append(" interval_code in(");
				int n = 0;
				for(String X : intvCodes)
				{
					if (n++ > 0)
						where.append(", ");
					where.append(tsdb.sqlString(X));
				}
				where.append(") ");
			}

			if (statCodes.size() > 0)
			{
				if (where.length() > 0)
					where.append(" and ");
				where.append(" statistics_code in(");
				int n = 0;
				for(String X : statCodes)
				{
					if (n++ > 0)
						where.append(", ");
					where.append(tsdb.sqlString(X));
				}
				where.append(") ");
			}

			// Send query to read all TS descriptors in this site list.
			String q = "SELECT data_id, site_id, ts_name, interval_code, "
				+ "duration_code, statistics_code, "
				+ "platform_designator, decodes_sensor_name, table_number, "
				+ "units_abbr, description, desc_flags, data_type_id, is_numeric, last_modified"
				+ " FROM tsdb_data_desc "
				+ " WHERE " + where.toString();
			try
			{
				Logger.instance().info("Expanding Group: " + q);
				ResultSet rs = tsdb.doQuery(q);
				while (rs != null && rs.next())
					ddSet.add(tsdb.rs2DataDescriptor(rs));
			}
			catch (SQLException ex)
			{
				// A failed condition query is only logged. The expansion continues and returns
				// whatever was gathered.
				tsdb.warning("Error reading group members with query '"
					+ q + "': " + ex);
			}
		}
		
		// Recurse into all sub-groups
		for(TsGroup subGroup : tsGroup.getSubGroupMemberList())
			doExpandTsGroup(subGroup, idsDone, ddSet);
		
	}

	/**
	 * Reads the member ts and site lists of a group.
	 * May be slow! Use with caution!!
	 * @param group the group to read.
	 * @throws DbIoException
	 */
	public void readTsGroupMembers(TsGroup group)
		throws DbIoException
	{
		// Existing in-memory members are discarded first, so the lists below hold exactly what the
		// database has.
		group.clear();
		String dataDescriptorAttributes =
			"tsdb_data_desc.data_id, site_id, ts_name, interval_code, " +
			"duration_code, statistics_code, " +
			"platform_designator, decodes_sensor_name, table_number, " +
			"units_abbr, description, desc_flags, data_type_id, is_numeric, last_modified";
		try
		{
			// The data_id column is qualified because both joined tables have it. The column order
			// must match what rs2DataDescriptor reads.
			String q = "SELECT " + dataDescriptorAttributes
				+ " FROM tsdb_data_desc, tsdb_group_member_ts "
				+ "WHERE tsdb_group_member_ts.data_id = tsdb_data_desc.data_id "
				+ "AND tsdb_group_member_ts.group_id = " + group.getGroupId();
			ResultSet rs = tsdb.doQuery(q);
			while (rs != null && rs.next())
				group.addDataDescriptor(tsdb.rs2DataDescriptor(rs));

			// Populate the list of sites
			q = "SELECT site_id "
				+ " from tsdb_group_member_site WHERE group_id = "
				+ group.getGroupId();
			rs = tsdb.doQuery(q);
			while (rs != null && rs.next())
				group.addSiteId(new Integer(rs.getInt(1)));
				
			// Populate the list of data types
			q = "SELECT data_type_id "
				+ " from tsdb_group_member_dt WHERE group_id = "
				+ group.getGroupId();
			rs = tsdb.doQuery(q);
			while (rs != null && rs.next())
				group.addDataTypeId(new Integer(rs.getInt(1)));
				
			// Populate the list of intervals
			q = "SELECT interval_code from tsdb_group_member_interval WHERE group_id = "
				+ group.getGroupId();
			rs = tsdb.doQuery(q);
			while (rs != null && rs.next())
				group.addIntervalCode(rs.getString(1));

			// Populate the list of interval statistics codes.
			q = "SELECT statistics_code from tsdb_group_member_statcode WHERE group_id = "
				+ group.getGroupId();
			rs = tsdb.doQuery(q);
			while (rs != null && rs.next())
				group.addStatisticsCode(rs.getString(1));


			// Append all subgroups
			q = "SELECT group_id, group_name, group_type, group_description FROM "
				+ "tsdb_group, tsdb_group_member_group "
				+ "WHERE tsdb_group_member_group.parent_group_id = "
				+ group.getGroupId() + " AND tsdb_group_member_group.child_group_id = "
				+ "tsdb_group.group_id";
			rs = tsdb.doQuery(q);
			while (rs != null && rs.next())
				group.addSubGroupMember(rs2group(rs));
				
			group.setIsExpanded(true);
		}
		catch (SQLException ex)
		{
			throw new DbIoException("readTsGroupMembers: Cannot read group members: " + ex);
		}
	}

	/**
	 * Writes the specified group back to the database, including any changes
	 * to the group definition or group membership.
	 * @param group the group
	 * @throws DbIoException
	 */
	public void writeTsGroup(TsGroup group)
		throws DbIoException
	{
		// Part 1 - Save non-member group attributes
		int groupId = group.getGroupId();
		String q = "";
		// A group ID of -1 marks a group not yet stored. A new key is taken and written back to
		// the group before the member rows below use it.
		if (groupId == -1)
		{
			groupId = tsdb.getKey("tsdb_group");
			group.setGroupId(groupId);
			q = "INSERT INTO tsdb_group(group_id, group_name, "
				+ "group_type, group_description) VALUES(" + groupId + ", "
				+ tsdb.sqlString(group.getGroupName()) + ", "
				+ tsdb.sqlString(group.getGroupType()) + ", "
				+ tsdb.sqlString(group.getDescription()) + ")";
		}
		else // update
		{
			q = "UPDATE tsdb_group SET group_name = "
				+ tsdb.sqlString(group.getGroupName()) + ", "
				+ "group_type = " + tsdb.sqlString(group.getGroupType()) + ", "
				+ "group_description = " + tsdb.sqlString(group.getDescription())
				+ " WHERE group_id = " + groupId;
		}
		// Each member table is replaced by deleting its rows and inserting again. Nothing is
		// committed until the end, so the changes become visible together.
		tsdb.doModify(q);

		// First delete any old members of this group.
		q = "DELETE from tsdb_group_member_ts WHERE group_id = " + groupId;
		tsdb.doModify(q);
		
		// Now write data descriptor IDs for group members.
		for(DataDescriptor dd : group.getDataDescriptorList())
		{
			q = "INSERT INTO tsdb_group_member_ts(group_id, data_id) VALUES("
				+ groupId + ", " + dd.getDataId() + ")";
			tsdb.doModify(q);
		}

		// Part 2 - Delete old sub-group membership
		q = "DELETE from tsdb_group_member_group WHERE parent_group_id = " + groupId;
		tsdb.doModify(q);

		// Now write subgroup members
		for(TsGroup tg : group.getSubGroupMemberList())
		{
			// Only the sub-group's ID is stored, so a sub-group that has no ID yet (-1) is written
			// with -1.
			q = "INSERT INTO tsdb_group_member_group(parent_group_id, child_group_id)"
				+ " VALUES(" + groupId + ", " + tg.getGroupId() + ")";
			tsdb.doModify(q);
		}
		
		// Delete old site and data types.
		q = "DELETE from tsdb_group_member_site where group_id = " + groupId;
		tsdb.doModify(q);
		for(Integer id : group.getSiteIdList())
		{
			// These inserts give no column list, so the values depend on the table's column order
			// being group_id followed by the value.
			q = "INSERT INTO tsdb_group_member_site values(" + groupId + ", "
				+ id + ")";
			tsdb.doModify(q);
		}
		q = "DELETE from tsdb_group_member_dt where group_id = " + groupId;
		tsdb.doModify(q);
		for(Integer id : group.getDataTypeIdList())
		{
			q = "INSERT INTO tsdb_group_member_dt values(" + groupId + ", "
				+ id + ")";
			tsdb.doModify(q);
		}
		q = "DELETE from tsdb_group_member_interval where group_id = " + groupId;
		tsdb.doModify(q);
		for(String X : group.getIntervalCodeList())
		{
			q = "INSERT INTO tsdb_group_member_interval values(" + groupId + ", "
				+ tsdb.sqlString(X) + ")";
			tsdb.doModify(q);
		}
		q = "DELETE from tsdb_group_member_statcode where group_id = " + groupId;
		tsdb.doModify(q);
		for(String X : group.getStatisticsCodeList())
		{
			q = "INSERT INTO tsdb_group_member_statcode values(" 
				+ groupId + ", " + tsdb.sqlString(X) + ")";
			tsdb.doModify(q);
		}

		tsdb.commit();
	}
	/** Delete a group given its ID */
	public void deleteTsGroup(int groupId)
		throws DbIoException
	{
		// An ID of -1 was never stored, so there is nothing to delete.
		if (groupId == -1)
			return;
		String q = "DELETE from tsdb_group_member_ts WHERE group_id = " + groupId;
		tsdb.doModify(q);
		// Rows naming this group as a child are removed as well, so no parent is left referring to
		// it.
		q = "DELETE from tsdb_group_member_group WHERE parent_group_id = " 
			+ groupId + " OR child_group_id = " + groupId;
		tsdb.doModify(q);
		q = "DELETE from tsdb_group WHERE group_id = " + groupId;
		tsdb.doModify(q);
		q = "DELETE from tsdb_group_member_site where group_id = " + groupId;
		tsdb.doModify(q);
		q = "DELETE from tsdb_group_member_dt where group_id = " + groupId;
		tsdb.doModify(q);
		q = "DELETE from tsdb_group_member_interval where group_id = " + groupId;
		tsdb.doModify(q);
		q = "DELETE from tsdb_group_member_statcode where group_id = " + groupId;
		tsdb.doModify(q);
		tsdb.commit();
	}

	/**
	 * Reads the top-level group with the supplied name.
	 * Returns null if there is no such group.
	 * @param grpName the name of the group
	 * @return the group or null if not found.
	 */
	public TsGroup getTsGroupByName(String grpName)
		throws DbIoException
	{
		String q = "SELECT group_id, group_name, "
			+ "group_type, group_description FROM tsdb_group "
			+ "WHERE group_name = " + tsdb.sqlString(grpName);
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			// If several groups share the name, only the first row returned is used.
			if (rs == null || !rs.next())
				return null;
			TsGroup ret = rs2group(rs);
			readTsGroupMembers(ret);
			return ret;
		}
		catch (Exception ex)
		{
			throw new DbIoException("getTsGroupByName: Cannot get group '" 
				+ grpName + "': " + ex);
		}
	}
	/**
	 * Read a TS group given its group ID.
	 * @param groupId the group ID.
	 * @return the group or null if no such id.
	 * @throws DbIoException
	 */
	public TsGroup getTsGroupById(int groupId)
		throws DbIoException
	{
		String q = "SELECT group_id, group_name, "
			+ "group_type, group_description FROM tsdb_group "
			+ "WHERE group_id = " + groupId;
		try
		{
			ResultSet rs = tsdb.doQuery(q);
			if (rs == null || !rs.next())
				return null;
			TsGroup ret = rs2group(rs);
			readTsGroupMembers(ret);
			return ret;
		}
		catch (Exception ex)
		{
			throw new DbIoException("getTsGroupById: Cannot get group for id=" 
				+ groupId + ": " + ex);
		}
	}

}
