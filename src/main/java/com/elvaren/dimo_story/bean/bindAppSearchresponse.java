/*
 * Represents one bound entry from a JSON search response: nine string fields, a list of
 * classifications and a list of per-app entries. jObjToObj turns a JSONArray into these objects.
 * It hands the nested "classifys" and "apps" arrays to serialbookClassifys.jarryToList and
 * serialbooksinglebookinfo.jarryToList. Through Parcelable the object can pass between Android
 * components, but writeToParcel and CREATOR must handle the fields in exactly the same order,
 * because a Parcel holds values by position, not by name.
 */
package com.elvaren.dimo_story.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The nine string fields and the two lists (as Serializable) go through the Parcel.
 */
public class bindAppSearchresponse implements Parcelable{
	private String bindID,bindName,content,bindPath,iconPath,appIds,payment,dloadCount,age;
	private List<serialbooksinglebookinfo> sBSI;

	private List<serialbookClassifys> sCfs;
	public List<serialbookClassifys> getsCfs() {
		return sCfs;
	}

	public void setsCfs(List<serialbookClassifys> sCfs) {
		this.sCfs = sCfs;
	}
	public String getPayment() {
		return payment;
	}


	public void setPayment(String payment) {
		this.payment = payment;
	}


	public String getDloadCount() {
		return dloadCount;
	}

	public void setDloadCount(String dloadCount) {
		this.dloadCount = dloadCount;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getAge() {
		return age;
	}


	public void setAge(String age) {
		this.age = age;
	}


	public String getAppIds() {
		return appIds;
	}

	public void setAppIds(String appIds) {
		this.appIds = appIds;
	}

	public String getBindID() {
		return bindID;
	}

	public void setBindID(String bindID) {
		this.bindID = bindID;
	}

	public String getBindName() {
		return bindName;
	}

	public void setBindName(String bindName) {
		this.bindName = bindName;
	}

	public String getBindPath() {
		return bindPath;
	}

	public void setBindPath(String bindPath) {
		this.bindPath = bindPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


	public List<serialbooksinglebookinfo> getsBSI() {
		return sBSI;
	}


	public void setsBSI(List<serialbooksinglebookinfo> sBSI) {
		this.sBSI = sBSI;
	}


	/**
	 * Returns null when jArray is null, but an empty list when the array is empty, so callers must
	 * handle both cases. Each key is copied only when it is present, so a missing key leaves its
	 * field null instead of failing.
	 */
	public static List<bindAppSearchresponse> jObjToObj(JSONArray jArray){
		List<bindAppSearchresponse> serialbookList = null;
		if(jArray != null) {
			serialbookList = new ArrayList<bindAppSearchresponse>();
			for (int i = 0; i < jArray.length(); i++) {
				// The try block sits inside the loop. A JSONException from one element, such as a
				// non-object entry or a "classifys" value that is not an array, skips only that
				// element. The result can therefore be shorter than the input array.
				try {
					JSONObject amObj = jArray.getJSONObject(i);
					bindAppSearchresponse serialbook = new bindAppSearchresponse();
					if (amObj.has("bindID")) {
						// On Android, org.json getString coerces non-string values, so a numeric
						// bindID such as 12 is stored as "12".
						serialbook.setBindID(amObj.getString("bindID"));
					}
					if (amObj.has("bindName")) {
						serialbook.setBindName(amObj.getString("bindName"));
					}
					if (amObj.has("content")) {
						serialbook.setContent(amObj.getString("content"));
					}
					if (amObj.has("bindPath")) {
						serialbook.setBindPath(amObj.getString("bindPath"));
					}
					if (amObj.has("iconPath")) {
						serialbook.setIconPath(amObj.getString("iconPath"));

					}
					if (amObj.has("appIds")) {
						serialbook.setAppIds(amObj.getString("appIds"));
					}
					if (amObj.has("payment")) {
						serialbook.setPayment(amObj.getString("payment"));
					}
					if (amObj.has("dloadCount")) {
						serialbook.setDloadCount(amObj.getString("dloadCount"));
					}
					if (amObj.has("age")) {
						serialbook.setAge(amObj.getString("age"));
					}
					if (amObj.has("classifys")) {
						JSONArray jArrayin = amObj.getJSONArray("classifys");
						serialbook.setsCfs(serialbookClassifys.jarryToList(jArrayin));
					}
					if (amObj.has("apps")) {

						JSONArray jArrayin = amObj.getJSONArray("apps");
						serialbook.setsBSI(serialbooksinglebookinfo.jarryToList(jArrayin));

					}
					serialbookList.add(serialbook);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return serialbookList;
	}


	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bindID);
		dest.writeString(bindName);
		dest.writeString(content);
		dest.writeString(bindPath);
		dest.writeString(iconPath);
		dest.writeString(appIds);
		dest.writeString(payment);
		dest.writeString(dloadCount);
		dest.writeString(age);
		// The lists are written as single Serializable objects, so the whole ArrayList and its
		// elements go through Java serialization. A null list is written as null and reads back as
		// null.
		dest.writeSerializable((Serializable) sBSI);
		dest.writeSerializable((Serializable) sCfs);
	}


	/**
	 * Android uses this static CREATOR field to rebuild instances from a Parcel. It is required
	 * for any Parcelable that is read back.
	 */
	public static final Creator<bindAppSearchresponse> CREATOR = new Creator<bindAppSearchresponse>(){

		@Override
		@SuppressWarnings("unchecked")
		public bindAppSearchresponse createFromParcel(Parcel source) {
			bindAppSearchresponse p = new bindAppSearchresponse();
			p.setBindID(source.readString());
			p.setBindName(source.readString());
			p.setContent(source.readString());
			p.setBindPath(source.readString());
			p.setIconPath(source.readString());
			p.setAppIds(source.readString());
			p.setPayment(source.readString());
			p.setDloadCount(source.readString());
			p.setAge(source.readString());
			// These reads mirror writeToParcel: the nine strings first, then sBSI, then sCfs. The
			// casts are unchecked, so reordering either side would put a list into the wrong field
			// without an immediate error.
			p.setsBSI((List<serialbooksinglebookinfo>) source.readSerializable());
			p.setsCfs((List<serialbookClassifys>) source.readSerializable());
			return p;
		}

		@Override
		public bindAppSearchresponse[] newArray(int size) {
			return new bindAppSearchresponse[size];
		}
	};
}
