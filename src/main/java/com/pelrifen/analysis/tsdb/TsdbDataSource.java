/*
 * Holds one row of the DATA_SOURCE table as a mutable object with a getter and setter per column,
 * plus an app-name/method-code string that is set separately from the constructor. TsdbConsumer
 * keeps one instance cached, fetches a new one only when the incoming message's data source name
 * differs from getSubName, and tags each saved time series with getSourceId.
 */
package com.pelrifen.analysis.tsdb;

/**
* Simple container for a row from the TSDB table: DATA_SOURCE. 
*/
public class TsdbDataSource {
	private int sourceId;
	private int appId;
	//char method_code 
	private char methodCode; 
	private String subName;
	private int compId;
	
	private String appNameMethodCode;
	
	public TsdbDataSource(int sourceId, int appId, char methodCode, 
		String subName, int compId) {
		this.sourceId = sourceId;
		this.appId = appId;
		this.methodCode = methodCode;
		this.subName = subName;
		this.compId = compId;
		// Starts as an empty string rather than null, so the getter returns "" until a setter
		// changes it.
		appNameMethodCode = "";
	}
	
	public int getSourceId() {
		return sourceId;
	}

	public int getAppId() {
		return appId;
	}

	public char getMethodCode() {
		return methodCode;
	}

	public String getSubName() {
		return subName;
	}

	public int getCompId() {
		return compId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setMethodCode(char methodCode) {
		this.methodCode = methodCode;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public void setcompId(int compId) {
		this.compId = compId;
	}
	
	@Override
	public String toString() {
		// Joins the five constructor fields with single spaces; appNameMethodCode is left out.
		return "" + this.sourceId + " " + this.appId + " " + this.methodCode + " " + this.subName + " " + this.compId;
	}

	public String getAppNameMethodCode() {
		return appNameMethodCode;
	}

	public void setAppNameMethodCode(String appNameMethodCode) {
		this.appNameMethodCode = appNameMethodCode;
	}
}
