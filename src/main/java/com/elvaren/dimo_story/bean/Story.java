/*
 * Models one story and parses server responses into it; a story carries names, text, icon and zip
 * addresses, price, download data, a download state and nested categories, labels and pictures.
 * jsonToObj and jsonToListObj URL-decode a raw response, require a "code" of "200" and pass its
 * "result" object on. A single story goes to jObjToObj; a list goes to jObjToListObj, which runs
 * jObjToObj on each element of the "apps" array. jObjToObj copies the story keys and hands the
 * nested classifys, labels and pictures arrays to Classify, StoryMark and StoryPicture. The
 * KJFrame annotations map the class to the story table keyed by sid.
 */
package com.elvaren.dimo_story.bean;

import android.util.Log;

import com.elvaren.dimo_story.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.database.annotate.Id;
import org.kymjs.kjframe.database.annotate.Table;
import org.kymjs.kjframe.database.annotate.Transient;

/**
 * 故事<br>
 * <p/>
 * 包含故事所有信息<br>
 * 包括：图标路径，用于显示界面<br>
 * 支付费用<br>
 * 故事类型，内容包含了那些类型（英语，数学等）<br>
 * 故事描述，故事主要内容描述（用于显示在显示界面）<br>
 * 故事标签，标出故事大概特色<br>
 * 故事精选图，故事精彩画面（用于显示在显示界面）<br>
 * 故事资源包路径，用于存储故事所有信息，图片，声音，视频等<br>
 * 故事状态，当前故事处于那种状态中（见 NODLOAD 等常量）<br>
 * 故事发布时间<br>
 */
@Table(name = "story")
public class Story {

    /**
     * Integer primary key for the story table; jObjToObj never sets it, so parsed stories keep 0
     * until setSid is called.
     */
    @Id
    public int sid;

    @Transient
    public static final int NODLOAD=0;

    @Transient
    public static final int DLOADING=1;

    @Transient
    public static final int DLOADED=2;

    @Transient
    public static final int EXPLODED=3;

    @Transient
    public static final int DLFAIL=4;


    /**
     * jObjToObj overwrites belongtobooksID from "bindID". The parsers here never set isserialbooks
     * or the serialbooks fields, so parsed stories keep "-1" and null for them.
     */
    private String belongtobooksID="0";
    private String isserialbooks="-1";
    private String serialbooksID;
    private String serialbooksiconPath;
    private String serialbookscontain;
    private String serialbooksBeforeZipPath;
    private String serialbooksAfterunZipPath;

    private String userId;
    /**
     * Defaults to "", but jObjToObj sets it to null, so a parsed story and a freshly constructed
     * one differ here.
     */
    private String resFilePath="";//故事资源文件路径
    private int isHD=1;//是否为高清版,默认设为1(是高清版)
    private String iconUrl="";//图标路径地址
    private String iconId="";//图标路径ID
    /**
     * jObjToObj fills this with Constants.HTTP_FILES_URL followed by the JSON "iconPath" value.
     */
    private String iconPath="";//图标本地存放地址
    private String storyId;//故事ID
    private String storyContent="";//故事内容
    private String storyName="";//故事名称
    /**
     * A boxed Double, so it stays null when the JSON has no "payment" key.
     */
    private Double payMents;//支付费用
    private long dloadCount;//下载次数
    private String dloadTime;//下载时间
    private String publishTime="";//发布时间

    private String age="";//绘本适合年龄
    private int hotMark;//热度标签
    private int state = 0;//状态，取值见 NODLOAD 等常量
    /**
     * jObjToObj stores Constants.HTTP_FILES_URL plus the JSON "apkPath" value here through
     * setZipPath.
     */
    private String zipFilePath="";//下载后本地的zip文件地址

    private List<Classify> sCfs;//分类表
    private List<StoryMark> sMarks;//标签表
    private List<StoryPicture> sPics;

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getIsHD() {
        return isHD;
    }

    public void setIsHD(int isHD) {
        this.isHD = isHD;
    }

    public String getBelongtobooksID() {
        return belongtobooksID;
    }

    public void setBelongtobooksID(String belongtobooksID) {
        this.belongtobooksID = belongtobooksID;
    }

    public String getIsserialbooks() {
        return isserialbooks;
    }

    public void setIsserialbooks(String isserialbooks) {
        this.isserialbooks = isserialbooks;
    }

    public String getSerialbooksAfterunZipPath() {
        return serialbooksAfterunZipPath;
    }

    public void setSerialbooksAfterunZipPath(String serialbooksAfterunZipPath) {
        this.serialbooksAfterunZipPath = serialbooksAfterunZipPath;
    }

    public String getSerialbooksBeforeZipPath() {
        return serialbooksBeforeZipPath;
    }

    public void setSerialbooksBeforeZipPath(String serialbooksBeforeZipPath) {
        this.serialbooksBeforeZipPath = serialbooksBeforeZipPath;
    }

    public String getSerialbookscontain() {
        return serialbookscontain;
    }

    public void setSerialbookscontain(String serialbookscontain) {
        this.serialbookscontain = serialbookscontain;
    }

    public String getSerialbooksiconPath() {
        return serialbooksiconPath;
    }

    public void setSerialbooksiconPath(String serialbooksiconPath) {
        this.serialbooksiconPath = serialbooksiconPath;
    }

    public String getSerialbooksID() {
        return serialbooksID;
    }

    public void setSerialbooksID(String serialbooksID) {
        this.serialbooksID = serialbooksID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDloadTime() {
        return dloadTime;
    }

    public void setDloadTime(String dloadTime) {
        this.dloadTime = dloadTime;
    }

    public List<Classify> getsCfs() {
        return sCfs;
    }

    public void setsCfs(List<Classify> sCfs) {
        this.sCfs = sCfs;
    }

    public Double getPayMents() {
        return payMents;
    }

    public void setPayMents(Double payMents) {
        this.payMents = payMents;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public long getDloadCount() {
        return dloadCount;
    }

    public void setDloadCount(long dloadCount) {
        this.dloadCount = dloadCount;
    }

    public String getZipFilePath() {
        return zipFilePath;
    }

    /**
     * Writes the same field as setZipFilePath; jObjToObj calls this one.
     */
    public void setZipPath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    public String getIconId() {
        return iconId;
    }

    public void setIconId(String iconId) {
        this.iconId = iconId;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public List<StoryPicture> getsPics() {
        return sPics;
    }

    public void setsPics(List<StoryPicture> sPics) {
        this.sPics = sPics;
    }

    public String getStoryContent() {
        return storyContent;
    }

    public void setStoryContent(String storyContent) {
        this.storyContent = storyContent;
    }

    public List<StoryMark> getsMarks() {
        return sMarks;
    }

    public void setsMarks(List<StoryMark> sMarks) {
        this.sMarks = sMarks;
    }

    public String getStoryName() {
        return storyName;
    }

    public void setStoryName(String storyName) {
        this.storyName = storyName;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getHotMark() {
        return hotMark;
    }

    public void setHotMark(int hotMark) {
        this.hotMark = hotMark;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getResFilePath() {
        return resFilePath;
    }

    public void setResFilePath(String resFilePath) {
        this.resFilePath = resFilePath;
    }
    
    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getStoryId() {
        return storyId;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    /**
    * JSONObject转换为Story对象
    * */
    public static Story jObjToObj(JSONObject jobj) {
        // A null jobj gives null. The keys bindID, appID, appName, content, apkPath and iconPath
        // are read with getString, which throws JSONException when a key is missing. That
        // exception is caught below, so the caller gets the Story filled up to the failing key
        // instead of null. Every later key is checked with has first.
        Story st = null;
        try {
            if (jobj != null) {
                st = new Story();
                st.setBelongtobooksID(jobj.getString("bindID"));
                st.setStoryId(jobj.getString("appID"));
                st.setStoryName(jobj.getString("appName"));
                st.setStoryContent(jobj.getString("content"));
                // Plain string concatenation: an apkPath of "/s/1.zip" becomes HTTP_FILES_URL +
                // "/s/1.zip", so any slash between the two must come from one of the parts.
                st.setZipPath(Constants.HTTP_FILES_URL + jobj.getString("apkPath"));
                st.setIconPath(Constants.HTTP_FILES_URL + jobj.getString("iconPath"));
                if (jobj.has("payment")) {
                    st.setPayMents(jobj.getDouble("payment"));
                }
                if (jobj.has("downloadTime")) {
                    st.setDloadTime(jobj.getString("downloadTime"));
                }
                if (jobj.has("dloadCount")) {
                    // Parsed with Integer.valueOf, so the count must be decimal text within int
                    // range. A bad value throws NumberFormatException, which the JSONException
                    // handler does not catch, so it reaches the caller.
                    st.setDloadCount(Integer.valueOf(jobj.getString("dloadCount")));
                }
                st.setResFilePath(null);
                if (jobj.has("age")) {
                    st.setAge(jobj.getString("age"));
                }
                if (jobj.has("classifys")) {
                    JSONArray jCfArray = jobj.getJSONArray("classifys");
                    st.setsCfs(Classify.jarryToList(jCfArray));
                    // 分类ID为"6"时不是高清版
                    for (Classify cf : st.getsCfs()) {
                        if (cf.getClassifyId().equals("6")) {
                            st.setIsHD(0);
                            break;
                        }
                    }
                }
                // Labels and pictures are converted by StoryMark.jarryToList and
                // StoryPicture.jarryToList, each of which keeps the entries parsed before any
                // element that fails.
                if (jobj.has("labels")) {
                    JSONArray jLabelArray = jobj.getJSONArray("labels");
                    st.setsMarks(StoryMark.jarryToList(jLabelArray));
                }
                if (jobj.has("pictures")) {
                    JSONArray jPicArray = jobj.getJSONArray("pictures");
                    st.setsPics(StoryPicture.jarryToList(jPicArray));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return st;
    }

    /**
    * json转换为story对象
    * */
    public static Story jsonToObj(String json) {
        // Decodes the whole response with URLDecoder as UTF-8 before parsing, so both "%20" and
        // "+" turn into spaces, then logs the decoded text under the tag "storylog".
        Story st = null;
        String encodeJson = null;
        try {
            encodeJson = URLDecoder.decode(json, "utf-8");
            Log.i("storylog", "app detail json==>" + encodeJson);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jObj = new JSONObject(encodeJson);
            // Only a "code" of "200" produces a Story; any other code returns null. A missing code
            // or result key throws JSONException, which is caught below and also yields null.
            if (jObj.getString("code").equals("200")) {
                JSONObject resultObj = jObj.getJSONObject("result");
                if (resultObj != null) {
                    st = jObjToObj(resultObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return st;
    }

    /**
     * JSONObject转换为Story对象List
     * */
    public static List<Story> jObjToListObj(JSONObject jobj) throws JSONException {
        // Unlike the other parsers, this one throws: a missing "apps" key or a non-object element
        // aborts the whole list. Otherwise the result has one entry per element in array order,
        // and an empty array gives an empty list.
        List<Story> stList = null;
        JSONArray jArray = jobj.getJSONArray("apps");
        if (jArray != null) {
            stList = new ArrayList<Story>();
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject stObj = jArray.getJSONObject(i);
                stList.add(jObjToObj(stObj));
            }
        }
        return stList;
    }
    
    /**
    * jsonList转换为Story对象List
    * */
    public static List<Story> jsonToListObj(String json) {
        // Applies the same decoding and "200" check as jsonToObj, but without logging. When
        // jObjToListObj throws, stList is never assigned, so the caller gets null rather than a
        // partial list.
        List<Story> stList = null;
        String encodeJson = null;
        try {
            encodeJson = URLDecoder.decode(json, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject jObj = new JSONObject(encodeJson);
            if (jObj.getString("code").equals("200")) {
                JSONObject resultObj = jObj.getJSONObject("result");
                stList = jObjToListObj(resultObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stList;
    }

}
