package com.pelrifen.analysis.tsdb;

import decodes.tsdb.TimeSeriesGroup;

import java.util.ArrayList;
import java.util.Iterator;

/**
TsGroup is a concrete implementation of the TimeSeriesGroup
interface.
*/
public class TsGroup implements TimeSeriesGroup
{
	/** Group ID */
	private int groupId;

	/** The group name */
	private String groupName;
	private String groupType;
	private String description;

	/** a list of DataDescriptors, which are the leaf nodes in the tree */
	private ArrayList<DataDescriptor> dataDescriptorList;

	/** a list of TsGroups, which are the sub trees */
	private ArrayList<TsGroup> subGroupMemberList;

	/** A cache of the sub-group member's data type IDs. */
	private ArrayList<Integer> dataTypeIdList; // of Integer

	/** A cache of the sub-group member's site IDs. */
	private ArrayList<Integer> siteIdList; // of Integer

	/** A cache of the sub-group member's interval codes. */
	private ArrayList<String> intervalCodeList; // of String

	/** A cache of the sub-group member's statistics codes. */
	private ArrayList<String> statisticsCodeList; // of String

	/** True if this node is expanded */
	private boolean _isExpanded;
	/**
	 * Not reset by clear() and not carried over by copy().
	 */
	private boolean _isTransient = false;

	/**
	  Makes a copy of this group with specially assigned name.
	  @param newName the name for the new group.
	  @return a copy of this group
	*/

	public TsGroup copy(String newName)
	{
		TsGroup g = new TsGroup();
		// The copy gets -1 as its ID, the same value a new group gets in the constructor.
		g.groupId = -1;
		g.groupName = newName;
		g.groupType = groupType;
		g.description = description;
		// Shallow copies: the lists are new, but the descriptors and subgroups in them are shared
		// with this group, so changing a member object shows in both groups.
		g.dataDescriptorList = (ArrayList<DataDescriptor>) dataDescriptorList.clone();
		g.subGroupMemberList = (ArrayList<TsGroup>) subGroupMemberList.clone();
		g.dataTypeIdList = (ArrayList<Integer>) dataTypeIdList.clone();
		g.siteIdList = (ArrayList<Integer>) siteIdList.clone();
		g.intervalCodeList = (ArrayList<String>) intervalCodeList.clone();
		g.statisticsCodeList = (ArrayList<String>) statisticsCodeList.clone();
		g._isExpanded = _isExpanded;
		return g;
	}

	/**
	  Constructor
	*/
	public TsGroup()
	{
		groupId = -1;
		groupName = null;
		groupType = null;
		description = null;
		dataDescriptorList = new ArrayList();
		subGroupMemberList = new ArrayList();
		dataTypeIdList = new ArrayList();
		siteIdList = new ArrayList();
		intervalCodeList = new ArrayList();
		statisticsCodeList = new ArrayList();
		_isExpanded = false;
	}

	/**
	  Clears the group members, data type ID filter cache, and
	  anything else that's variable.
	  Sibling nodes should not be cleared.
	*/
	public void clear()
	{
		dataDescriptorList.clear();
		subGroupMemberList.clear();
		dataTypeIdList.clear();
		siteIdList.clear();
		intervalCodeList.clear();
		statisticsCodeList.clear();
		_isExpanded = false;
	}

	/**
	  Gets a reference to this TimeSeriesGroup's name
	  @return a reference to the name
	*/
	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	/** @return the dataDescriptorList. */
	public ArrayList<DataDescriptor> getDataDescriptorList()
	{
		// Returns the live list, so changes made by the caller change this group.
		return dataDescriptorList;
	}

	/**
	  Adds a data Descriptor.
	  @param dd the descriptor to add.
	*/
	public void addDataDescriptor(DataDescriptor dd)
	{
		dataDescriptorList.add(dd);
	}

	/**
	  Get the description.
	  @return description.
	*/
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	  Returns the Group ID
	  @return the Group ID
	*/
	public int getGroupId()
	{
		return groupId;
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	public String getGroupType()
	{
		return groupType;
	}

	public void setGroupType(String groupType)
	{
		this.groupType = groupType;
	}

	/** @return the members list. */
	public ArrayList<TsGroup> getSubGroupMemberList()
	{
		return subGroupMemberList;
	}

	/**
	  Adds a sub group member.
	*/
	public void addSubGroupMember(TsGroup subGroupMember)
	{
		subGroupMemberList.add(subGroupMember);
	}

	/**
	  @return the isExpanded flag
	*/
	public boolean getIsExpanded()
	{
		return _isExpanded;
	}

	/**
	  Set the isExpanded flag
	*/
	public void setIsExpanded(boolean tf)
	{
		this._isExpanded = tf;
	}

	public void setDataDescriptorList(ArrayList<DataDescriptor> dataDescriptorList)
	{
		// Keeps the caller's list itself, so later changes to that list show up in this group.
		this.dataDescriptorList = dataDescriptorList;
	}

	public void setSubGroupMemberList(ArrayList<TsGroup> subGroupMemberList)
	{
		this.subGroupMemberList = subGroupMemberList;
	}

	public void addDataTypeId(int id)
	{
		dataTypeIdList.add(new Integer(id));
	}

	public ArrayList<Integer> getDataTypeIdList()
	{
		return dataTypeIdList;
	}

	public void setDataTypeIdList(ArrayList<Integer> list)
	{
		this.dataTypeIdList = list;
	}

	public void addSiteId(int id)
	{
		siteIdList.add(new Integer(id));
	}

	public ArrayList<Integer> getSiteIdList()
	{
		return siteIdList;
	}

	public void setSiteIdList(ArrayList<Integer> list)
	{
		this.siteIdList = list;
	}

	public void addIntervalCode(String intervalCode)
	{
		intervalCodeList.add(intervalCode);
	}

	public ArrayList<String> getIntervalCodeList()
	{
		return intervalCodeList;
	}

	public void setIntervalCodeList(ArrayList<String> list)
	{
		this.intervalCodeList = list;
	}

	public void addStatisticsCode(String statisticsCode)
	{
		statisticsCodeList.add(statisticsCode);
	}

	public ArrayList<String> getStatisticsCodeList()
	{
		return statisticsCodeList;
	}

	public void setStatisticsCodeList(ArrayList<String> list)
	{
		this.statisticsCodeList = list;
	}

	/**
	  Refilters this group, removing any TS member items that do not match
	  this group's filter criteria.
	*/
	public void refilter()
	{
		// i goes up only when an element is kept; a removal shifts the next element into index i,
		// so it is still checked.
		for(int i = 0; i<dataDescriptorList.size(); )
		{
			DataDescriptor dd = dataDescriptorList.get(i);

			boolean dtOK = true;
			// An empty filter list means no filter on that field and lets every value through.
			if (dataTypeIdList.size() > 0)
			{
				dtOK = false;
				int dtid = dd.getDataTypeId();
				for(Iterator iter = dataTypeIdList.iterator(); iter.hasNext();)
				{
					Integer id = (Integer)iter.next();
					if (dtid == id.intValue())
					{
						dtOK = true;
						break;
					}
				}
			}
			boolean intervalOK = true;
			// Skipped once an earlier test fails, because the element is dropped anyway.
			if (dtOK && intervalCodeList.size() > 0)
			{
				intervalOK = false;
				String cd = dd.getIntervalCode();
				for(Iterator iter = intervalCodeList.iterator(); iter.hasNext();)
				{
					String s = (String)iter.next();
					// Codes compare ignoring case, so "Day" matches "day"; a null code in the
					// filter list would throw here.
					if (s.equalsIgnoreCase(cd))
					{
						intervalOK = true;
						break;
					}
				}
			}
			boolean statisticsOK = true;
			if (dtOK && intervalOK && statisticsCodeList.size() > 0)
			{
				statisticsOK = false;
				String cd = dd.getStatisticsCode();
				for(Iterator iter = statisticsCodeList.iterator(); iter.hasNext();)
				{
					String s = (String)iter.next();
					if (s.equalsIgnoreCase(cd))
					{
						statisticsOK = true;
						break;
					}
				}
			}

			//if this one doesn't fit description, drop it from the list, without increasing i
			//  if it fits, increase i by one

			if (dtOK && intervalOK && statisticsOK)
				i++; // this matches the filter, so keep it in the list
			else
				dataDescriptorList.remove(i);
		}
	}

	public void setTransient()
	{
		_isTransient = true;
	}

	public boolean isTransient()
	{
		return _isTransient;
	}
}
