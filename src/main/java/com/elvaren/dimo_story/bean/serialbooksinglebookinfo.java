/*
 * Holds the app id and logo path of one entry in an "apps" JSON array. jarryToList builds the list
 * that bindAppSearchresponse.jObjToObj stores. The class is Serializable because that list is
 * written to a Parcel as a Serializable object.
 */
package com.elvaren.dimo_story.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class serialbooksinglebookinfo implements java.io.Serializable {

	String appID,logoPath;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getLogoPath() {
		return logoPath;
	}

	public void setLogoPath(String logoPath) {
		this.logoPath = logoPath;
	}

	
	
	
	/**
	 * Unlike bindAppSearchresponse.jObjToObj, this method always returns a list, which is empty
	 * for a null array. A malformed element is printed and skipped. A missing key leaves its field
	 * null.
	 */
	public static List<serialbooksinglebookinfo> jarryToList(JSONArray jarray){
		List<serialbooksinglebookinfo> sbsi= new ArrayList<serialbooksinglebookinfo>();
		if(jarray != null) {
			for(int i=0;i<jarray.length();i++) {
				try {
					JSONObject amObj = jarray.getJSONObject(i);
					serialbooksinglebookinfo sb = new serialbooksinglebookinfo();
					if(amObj.has("appID")){
						sb.setAppID(amObj.getString("appID"));
					}
					if(amObj.has("logoPath")){
						sb.setLogoPath(amObj.getString("logoPath"));
					}
					sbsi.add(sb);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return sbsi;
	}
	
	
	
	
}
