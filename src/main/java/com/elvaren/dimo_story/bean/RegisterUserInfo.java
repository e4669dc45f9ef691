/*
 * Holds a registered user's profile and builds one from a server JSON object. jsonToObj copies
 * each key it recognises into the matching field only when the key is present. Absent keys leave
 * strings null and ints 0, while isregisterused starts true and the parser never changes it. The
 * @Table and @Id annotations map the class to the rgst_user_info table with userId as its key.
 */
package com.elvaren.dimo_story.bean;

import com.elvaren.dimo_story.Constants;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.database.annotate.Id;
import org.kymjs.kjframe.database.annotate.Table;

/**
 * 注册成功后的用户信息<br>
 */
@Table(name = "rgst_user_info")
public class RegisterUserInfo {

    /**
     * Primary key of the table; jsonToObj fills it from the JSON key "cid".
     */
    @Id
    private String userId;// 用户ID

    private String nickName;// 用户名称

    private String photoPath;// 用户头像路径

    private String mailBox;// 邮箱

    /**
     * Kept exactly as read from the "password" key; nothing here transforms it.
     */
    private String psd;// 密码

    private int sex;

    private int integral;// 用户积分

    /**
     * jsonToObj fills this from the JSON key "age", not from a key named after birth.
     */
    private String birth;// 用户生日

    private int level;// 用户等级



    /**
     * Starts true; jsonToObj never sets it, so only setIsregisterused changes it.
     */
    private boolean isregisterused=true;

    public boolean isregisterused() {
        return isregisterused;
    }

    public void setIsregisterused(boolean isregisterused) {
        this.isregisterused = isregisterused;
    }

    public String getPsd() {
        return psd;
    }

    public void setPsd(String psd) {
        this.psd = psd;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMailBox() {
        return mailBox;
    }

    public void setMailBox(String mailBox) {
        this.mailBox = mailBox;
    }

    /**
     * Returns null only for a null jObj. Otherwise it returns an object even when a key fails,
     * because a JSONException after construction is caught below and the fields set so far are
     * kept.
     */
    public static RegisterUserInfo jsonToObj(JSONObject jObj) {
        RegisterUserInfo ruInfo = null;
        try {
            if (jObj != null) {
                ruInfo = new RegisterUserInfo();
                if (jObj.has("age")) {
                    ruInfo.setBirth(jObj.getString("age"));
                }
                if (jObj.has("email")) {
                    ruInfo.setMailBox(jObj.getString("email"));
                }
                if (jObj.has("name")) {
                    ruInfo.setNickName(jObj.getString("name"));
                }
                if (jObj.has("imagePath")) {
                    // The value is appended to Constants.IP_ADDRESS + "dimo-server" with no
                    // separator added, so an imagePath of "/a.png" yields IP_ADDRESS +
                    // "dimo-server/a.png".
                    ruInfo.setPhotoPath(Constants.IP_ADDRESS + "dimo-server" + jObj.getString("imagePath"));
                }
                if (jObj.has("password")) {
                    ruInfo.setPsd(jObj.getString("password"));
                }
                if (jObj.has("cid")) {
                    ruInfo.setUserId(jObj.getString("cid"));
                }
                if (jObj.has("integral")) {
                    // Numbers are read as text and then parsed: "12" gives 12, while "12a" throws
                    // NumberFormatException and the field falls back to 0. Level and sex follow
                    // the same rule.
                    try {
                        ruInfo.setIntegral(Integer.valueOf(jObj.getString("integral")));
                    } catch (NumberFormatException e) {
                        ruInfo.setIntegral(0);
                    }
                }
                if (jObj.has("level")) {
                    try {
                        ruInfo.setLevel(Integer.valueOf(jObj.getString("level")));
                    } catch (NumberFormatException e) {
                        ruInfo.setLevel(0);
                    }
                }
                if (jObj.has("sex")) {
                    try {
                        ruInfo.setSex(Integer.valueOf(jObj.getString("sex")));
                    } catch (NumberFormatException e) {
                        ruInfo.setSex(0);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ruInfo;
    }



}
