/*
 * Plain container for the values one HTTP call passes around: the cmd string, a ProgressImageView,
 * an Android Context, a Story, and the eamil, check and downloadprogress strings. Each field has
 * one getter and one setter that do no checks. The strings start as empty strings and the object
 * fields as null, so anything read before its setter runs returns those defaults.
 */
package com.elvaren.dimo_story.bean;

import android.content.Context;

import com.elvaren.dimo_story.view.ProgressImageView;

public class HttpInterfaceImpl_Bean {
    String cmd="";
    ProgressImageView mPiv=null;
    Context mCtx=null;
    Story mst=null;
    String eamil="";
    String check="";
    String downloadprogress="";

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getDownloadprogress() {
        return downloadprogress;
    }

    public void setDownloadprogress(String downloadprogress) {
        this.downloadprogress = downloadprogress;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getEamil() {
        return eamil;
    }

    public void setEamil(String eamil) {
        this.eamil = eamil;
    }

    public Context getmCtx() {
        return mCtx;
    }

    public void setmCtx(Context mCtx) {
        this.mCtx = mCtx;
    }

    public ProgressImageView getmPiv() {
        return mPiv;
    }

    public void setmPiv(ProgressImageView mPiv) {
        this.mPiv = mPiv;
    }

    public Story getMst() {
        return mst;
    }

    public void setMst(Story mst) {
        this.mst = mst;
    }
}
