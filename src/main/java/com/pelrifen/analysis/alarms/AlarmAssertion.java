/*
 * Holds one alarm assertion as plain get/set state: data, source and severity ids, a flag value,
 * the message, assert and end times, dismissal details, display strings and the related
 * DataDescriptor. AlarmAssertionsColumnizer turns these values into table cell text, and
 * AlarmAssertionsColumnComparator sorts on them.
 */
package com.pelrifen.analysis.alarms;

import com.pelrifen.analysis.tsdb.DataDescriptor;

import java.util.Date;

public class AlarmAssertion 
{

	private int dataId;
	private int sourceId;
	private int severityId;
	private int flagValue;
	private String message;
	private Date assertTime;
	private Date endTime;
	private boolean wasDismissed;
	private String dismissedBy;
	private String comment;
	private String displaySeverity;
	private String displaySource;
	private DataDescriptor dataDescriptor;

	/**
	 * Package-private so classes in this package can read and set it directly; neither constructor
	 * sets it, so it starts false.
	 */
	boolean in_db;  // true if inserted into DB.

	/**
	 * Ids start at -1, the flag value at 0 and every object reference at null; the columnizer
	 * returns an empty string for each null time, severity or descriptor.
	 */
	public AlarmAssertion()
	{
		dataId = -1;
		sourceId = -1;
		severityId = -1;
		flagValue = 0;
		message = null;
		assertTime = null;
		endTime = null;
		wasDismissed  = false;
		dismissedBy = null;
		comment = null;
		displaySeverity = null;
		displaySource = null;
		dataDescriptor = null;
	}

	public AlarmAssertion(int dataId, int sourceId, int severityId, int flagValue,
		String message, Date assertTime, Date endTime, boolean wasDismissed,
		String dismissedBy, String comment, String displaySeverity, 
		String displaySource, DataDescriptor dataDescriptor)
	{
		// Stores every argument as given, including the Date and DataDescriptor references, so
		// later changes to those objects show through this assertion.
		this.dataId = dataId;
		this.sourceId = sourceId;
		this.severityId = severityId;
		this.flagValue = flagValue;
		this.message = message;
		this.assertTime = assertTime;
		this.endTime = endTime;
		this.wasDismissed = wasDismissed;
		this.dismissedBy = dismissedBy;
		this.comment = comment;
		this.displaySeverity = displaySeverity;
		this.displaySource = displaySource;
		this.dataDescriptor = dataDescriptor;
	}
	public Date getAssertTime() {
		return assertTime;
	}
	public void setAssertTime(Date assertTime) {
		this.assertTime = assertTime;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * Supplies the site display name and time-series name for table columns 1 and 2; when it is
	 * null, both columns are empty.
	 */
	public DataDescriptor getDataDescriptor() {
		return dataDescriptor;
	}
	public void setDataDescriptor(DataDescriptor dd) {
		this.dataDescriptor = dd;
	}
	public int getDataId() {
		return dataId;
	}
	public void setDataId(int dataId) {
		this.dataId = dataId;
	}
	public String getDismissedBy() {
		return dismissedBy;
	}
	public void setDismissedBy(String dismissedBy) {
		this.dismissedBy = dismissedBy;
	}
	public String getDisplaySeverity() {
		return displaySeverity;
	}
	public void setDisplaySeverity(String displaySeverity) {
		this.displaySeverity = displaySeverity;
	}
	public String getDisplaySource() {
		return displaySource;
	}
	public void setDisplaySource(String displaySource) {
		this.displaySource = displaySource;
	}
	public Date getEndTime() {
		return endTime;
	}
	/**
	 * A null end time displays as empty and, in the end-time sort, comes before assertions that
	 * have one.
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public int getFlagValue() {
		return flagValue;
	}
	/**
	 * Column 6 shows this value through TempestTsdb.flags2LimitCodes.
	 */
	public void setFlagValue(int flagValue) {
		this.flagValue = flagValue;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getSeverityId() {
		return severityId;
	}
	public void setSeverityId(int severityId) {
		this.severityId = severityId;
	}
	public int getSourceId() {
		return sourceId;
	}
	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}
	public boolean isWasDismissed() {
		return wasDismissed;
	}
	public void setWasDismissed(boolean wasDismissed) {
		this.wasDismissed = wasDismissed;
	}

	
}
