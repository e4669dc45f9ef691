package com.quaberen.mobads;

import org.json.JSONObject;

/**
 * Show and click callbacks receive a JSONObject. A failure passes only a String message.
 */
public interface AdViewListener {

    /**
     * 默认广告展示完毕
     */
    public void onAdSwitch();

    /**
     * 广告资源已准备好
     *
     * @param adView
     */
    public void onAdReady(AdView adView);

    /**
     * 广告展示回调
     *
     * @param info
     */
    public void onAdShow(JSONObject info);

    /**
     * 广告点击回调
     *
     * @param info
     */
    public void onAdClick(JSONObject info);

    /**
     * 广告请求失败回调
     *
     * @param error
     */
    public void onAdFailed(String error);
}
