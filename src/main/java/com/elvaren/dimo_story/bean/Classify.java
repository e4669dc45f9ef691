/*
 * Category bean with an id and a name, plus a parser from a JSON array of category objects.
 */
package com.elvaren.dimo_story.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Classify {

	private String classifyId;
	private String classifyName;
	public String getClassifyId() {
		return classifyId;
	}
	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}
	public String getClassifyName() {
		return classifyName;
	}
	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}
	
	/**
	 * A null array gives null. A JSONException at element i ends parsing, so the result holds
	 * elements 0 to i-1.
	 */
	public static List<Classify> jarryToList(JSONArray jArray){
		List<Classify> cfList=null;
		if(jArray!=null){
			cfList=new ArrayList<Classify>();
			try {
				for(int i=0;i<jArray.length();i++){
					JSONObject cfObj=jArray.getJSONObject(i);
					if(cfObj!=null){
						Classify cf=new Classify();
						// The JSON key is spelled "classifyID", with a capital ID, unlike the
						// field name.
						cf.setClassifyId(cfObj.getString("classifyID"));
						cf.setClassifyName(cfObj.getString("classifyName"));
						cfList.add(cf);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return cfList;
		
	}
}
