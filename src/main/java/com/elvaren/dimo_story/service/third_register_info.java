/*
 * Holds a third-party user's head-image URL, name, sex and uid, fixed at construction, plus an
 * activity set afterwards; the service receives it as a message and uses it to register and log
 * in.
 */
package com.elvaren.dimo_story.service;

import android.app.Activity;

public class  third_register_info {

    String headurl;//头像
    String name;//合作用户的名字
    String sex;//合作用户的性别
    String uid;//合作用户的uid

    public third_register_info(String headurl, String name, String sex, String uid){
        this.headurl=headurl;
        this.name=name;
        this.sex=sex;
        this.uid=uid;
    }

    public String getHeadurl() {
        return headurl;
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getUid() {
        return uid;
    }

    /**
     * The activity is null until setAty is called.
     */
    public Activity getAty() {
        return aty;
    }

    public void setAty(Activity aty) {
        this.aty = aty;
    }

    Activity aty;
}
