package com.elvaren.dimo_story.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One category of a book set, from the "classifys" array of a set.
 */
public class serialbookClassifys implements java.io.Serializable {

	String classifyName;

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}

	/**
	 * Never returns null. A null array gives an empty list, and an element that throws is
	 * skipped.
	 */
	public static List<serialbookClassifys> jarryToList(JSONArray jarray) {
		List<serialbookClassifys> sbcs = new ArrayList<serialbookClassifys>();
		if (jarray != null) {
			for (int i = 0; i < jarray.length(); i++) {
				try {
					JSONObject cfObj = jarray.getJSONObject(i);
					serialbookClassifys sbc = new serialbookClassifys();
					sbc.setClassifyName(cfObj.getString("classifyName"));
					sbcs.add(sbc);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return sbcs;
	}
}
