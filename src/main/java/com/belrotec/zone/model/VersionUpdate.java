/*
 * Holds one version-update record as eight strings read from a JSON object. parseData builds an
 * instance by reading every key and returns null rather than a partly filled object when any read
 * fails, so callers must check for null. The getters, setters and toString only expose or print
 * the fields.
 */
package com.belrotec.zone.model;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpdate {
	
	private String ID;
    private String VersionType;
    private String VersionCode;
    private String VersionUrl;
    private String UpDateType;
    private String UpDateTime;
    private String UpDateMsg;
    private String ExtenSion;
    
    /**
     * Reads ID, VersionType, VersionCode, VersionUrl, UpDateType, UpDateTime, UpDateMsg and
     * ExtenSion in that order. A missing key makes getString throw JSONException, which is caught
     * here. A null obj throws NullPointerException instead, which is not caught and reaches the
     * caller.
     */
    public static VersionUpdate parseData(JSONObject obj){
    	VersionUpdate bean = new VersionUpdate();
		try {
			bean.ID = obj.getString("ID");
	    	bean.VersionType = obj.getString("VersionType");
	    	bean.VersionCode = obj.getString("VersionCode");
	    	bean.VersionUrl = obj.getString("VersionUrl");
	    	bean.UpDateType = obj.getString("UpDateType");
	    	bean.UpDateTime = obj.getString("UpDateTime");
	    	bean.UpDateMsg = obj.getString("UpDateMsg");
	    	bean.ExtenSion = obj.getString("ExtenSion");
		} catch (JSONException e) {
			e.printStackTrace();
			// Dropping the bean also discards every field read before the failing key.
			bean = null;
		}
    	return bean;
    }
    
    
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getVersionType() {
		return VersionType;
	}
	public void setVersionType(String versionType) {
		VersionType = versionType;
	}
	public String getVersionCode() {
		return VersionCode;
	}
	public void setVersionCode(String versionCode) {
		VersionCode = versionCode;
	}
	public String getVersionUrl() {
		return VersionUrl;
	}
	public void setVersionUrl(String versionUrl) {
		VersionUrl = versionUrl;
	}
	public String getUpDateType() {
		return UpDateType;
	}
	public void setUpDateType(String upDateType) {
		UpDateType = upDateType;
	}
	public String getUpDateTime() {
		return UpDateTime;
	}
	public void setUpDateTime(String upDateTime) {
		UpDateTime = upDateTime;
	}
	public String getUpDateMsg() {
		return UpDateMsg;
	}
	public void setUpDateMsg(String upDateMsg) {
		UpDateMsg = upDateMsg;
	}
	public String getExtenSion() {
		return ExtenSion;
	}
	public void setExtenSion(String extenSion) {
		ExtenSion = extenSion;
	}


	@Override
	public String toString() {
		return "VersionUpdate [ID=" + ID + ", VersionType=" + VersionType
				+ ", VersionCode=" + VersionCode + ", VersionUrl=" + VersionUrl
				+ ", UpDateType=" + UpDateType + ", UpDateTime=" + UpDateTime
				+ ", UpDateMsg=" + UpDateMsg + ", ExtenSion=" + ExtenSion + "]";
	}

}
