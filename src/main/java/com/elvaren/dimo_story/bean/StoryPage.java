/*
 * Describes one page of a story. The constants are file names for a page's assets. The fields hold
 * the page's text, the paths of its picture, prePicPath image, video, voice, background music and
 * title image, a list of EventSource entries and a Bitmap. The class only stores values; nothing
 * here reads files or joins the names to paths.
 */
package com.elvaren.dimo_story.bean;

import android.graphics.Bitmap;

import java.util.List;

import org.kymjs.kjframe.database.annotate.Id;

public class StoryPage {


    /**
     * Bare file names with no directory part. The pic, home and title images each have a PNG and a
     * JPG name, and pic also has a 3gp name.
     */
    public static final String XML_EVENT_SOURCE = "event.xml";
    public static final String FILE_BGMUSIC = "bgmusic.mp3";
    public static final String FILE_PIC_JPG = "pic.jpg";
    public static final String FILE_PIC_PNG = "pic.png";
    public static final String FILE_HOME_PNG="home.png";
    public static final String FILE_HOME_JPG="home.jpg";
    public static final String FILE_TITLE_PNG="title.png";
    public static final String FILE_TITLE_JPG="title.jpg";
    public static final String FILE_PIC_3GP = "pic.3gp";
    public static final String FILE_VOICE = "voice.mp3";
    public static final String FILE_TXT = "content.txt";

    /**
     * The page's image held in memory. This class never recycles or clears it, so whoever calls
     * setmCurBm decides when it is released.
     */
    private Bitmap mCurBm;

    @Id
    private String pageId;// 页面对应的ID

    private String pageContent;// 页面内容

    private String videoPath;// 页面视频路径

    private String voicePath;// 页面声音路径

    private String picPath; // 页面图片路径
    private String prePicPath; // 页面内容图片路径
    private String bgmusicPath;//页面背景音乐路径
    private String pageTitlePath;//页面标题图片路径

    /**
     * Null until setSourceList is called. The list reference is stored as given, so later changes
     * the caller makes to that list show through here.
     */
    private List<EventSource> sourceList;

    public List<EventSource> getSourceList() {
        return sourceList;
    }

    public void setSourceList(List<EventSource> sourceList) {
        this.sourceList = sourceList;
    }

    public Bitmap getmCurBm() {
        return mCurBm;
    }

    public void setmCurBm(Bitmap mCurBm) {
        this.mCurBm = mCurBm;
    }

    public String getPrePicPath() {
        return prePicPath;
    }

    public void setPrePicPath(String prePicPath) {
        this.prePicPath = prePicPath;
    }

    public String getPageTitlePath() {
        return pageTitlePath;
    }

    public void setPageTitlePath(String pageTitlePath) {
        this.pageTitlePath = pageTitlePath;
    }

    public String getBgmusicPath() {
        return bgmusicPath;
    }

    public void setBgmusicPath(String bgmusicPath) {
        this.bgmusicPath = bgmusicPath;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getPageContent() {
        return pageContent;
    }

    public void setPageContent(String pageContent) {
        this.pageContent = pageContent;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

}
