/*
 * Holds one featured picture of a story and converts the server's picture array into a list. For
 * each entry, picPath stores the Constants.HTTP_FILES_URL base followed by its "picIconPath"
 * value.
 */
package com.elvaren.dimo_story.bean;

import com.elvaren.dimo_story.Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故事精选图<br>
 * <p/>
 * 即故事中精选出来的重要部分的画面<br>
 */
public class StoryPicture {

    private String picId;// 故事精选图ID

    private String picPath;// 精选部分路径

    /**
     * jarryToList never sets this, so parsed pictures keep 0.
     */
    private int picResId;

    public int getPicResId() {
        return picResId;
    }

    public void setPicResId(int picResId) {
        this.picResId = picResId;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    /**
    * JSONArray 直接转换为 List<StoryPicture>
    * */
    public static List<StoryPicture> jarryToList(JSONArray jArray) {
        // A null array gives null and an empty array gives an empty list. Both picIconID and
        // picIconPath are required, and a JSONException on any element ends the loop, keeping only
        // the pictures before it.
        List<StoryPicture> apList = null;
        if (jArray != null) {
            apList = new ArrayList<StoryPicture>();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject apObj = jArray.getJSONObject(i);
                    if (apObj != null) {
                        StoryPicture ap = new StoryPicture();
                        ap.setPicId(apObj.getString("picIconID"));
                        ap.setPicPath(Constants.HTTP_FILES_URL + apObj.getString("picIconPath"));
                        apList.add(ap);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return apList;
    }

}
