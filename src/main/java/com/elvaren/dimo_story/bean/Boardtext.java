/*
 * Notice-board entry with content, id and title, plus a parser that turns a JSON array of notice
 * objects into a list of these entries.
 */
package com.elvaren.dimo_story.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Boardtext {

	
	String content;
	String noticeID;
	String noticeTitle;
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getNoticeID() {
		return noticeID;
	}
	public void setNoticeID(String noticeID) {
		this.noticeID = noticeID;
	}
	public String getNoticeTitle() {
		return noticeTitle;
	}
	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}
	
	/**
	 * Returns null for a null array and an empty list for an empty one. Every element must carry
	 * "content", "noticeID" and "noticeTitle". A missing key throws JSONException, which ends the
	 * loop, so the result holds only the entries parsed before the bad element.
	 */
	public static List<Boardtext> jarryToList(JSONArray jArray){
		List<Boardtext> amList=null;
		if(jArray!=null){
			amList=new ArrayList<Boardtext>();
			try {
				for(int i=0;i<jArray.length();i++){
					JSONObject amObj=jArray.getJSONObject(i);
					if(amObj!=null){
						Boardtext am=new Boardtext();
						am.setContent(amObj.getString("content"));
						am.setNoticeID(amObj.getString("noticeID"));
						am.setNoticeTitle(amObj.getString("noticeTitle"));
						amList.add(am);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		return amList;
		
	}
}
