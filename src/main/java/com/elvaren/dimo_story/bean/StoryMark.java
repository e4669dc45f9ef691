/*
 * Holds one story label (its ID, text and colour code) and converts the server's label array into
 * a list of them. The int constants give names to the colour codes, with BLUE as 0.
 */
package com.elvaren.dimo_story.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故事标签<br>
 * <p/>
 * 标出故事大概特色的标签<br>
 */
public class StoryMark {

    public static final int RED = 1;// 红色
    public static final int GREEN = 2; // 绿色
    public static final int YELLOW = 3;// 黄色
    public static final int PINK = 4;// 粉红色
    public static final int PURPLE = 5;// 紫色
    public static final int BLUE = 0;// 蓝色

    private String markId;// 标签ID

    private String markStr;// 标签文字

    /**
     * Stores the raw "labelColor" int without checking it, so a value outside 0 to 5 is kept as
     * given; a new mark defaults to 0, which is BLUE.
     */
    private int markType;// 标签颜色

    public String getMarkId() {
        return markId;
    }

    public void setMarkId(String markId) {
        this.markId = markId;
    }

    public int getMarkType() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    public String getMarkStr() {
        return markStr;
    }

    public void setMarkStr(String markStr) {
        this.markStr = markStr;
    }

    /**
     * JSONArray 转换为List<StoryMark>
     * */
    public static List<StoryMark> jarryToList(JSONArray jArray) {
        // A null array gives null and an empty array gives an empty list. labelID, labelTitle and
        // labelColor are all required: if element 3 lacks one, the JSONException ends the loop and
        // the list holds only elements 0 to 2.
        List<StoryMark> amList = null;
        if (jArray != null) {
            amList = new ArrayList<StoryMark>();
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject amObj = jArray.getJSONObject(i);
                    if (amObj != null) {
                        StoryMark am = new StoryMark();
                        am.setMarkId(amObj.getString("labelID"));
                        am.setMarkStr(amObj.getString("labelTitle"));
                        am.setMarkType(amObj.getInt("labelColor"));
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
