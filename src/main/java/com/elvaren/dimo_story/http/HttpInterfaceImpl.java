/*
 * Wraps the app's server API in one shared object. Each public method builds HttpParams for one
 * endpoint, whose URL is a Constants base plus a path, and passes them to submitGet or submitPost.
 * Those two forward to a single static KJHttp client, and the caller's HttpCallBack gets the raw
 * response. A few methods bring their own callback and publish the parsed result instead:
 * updateboard writes Constants.BoardText and sends the "showboardtext" broadcast,
 * inquire_serialbook sends a serialbookbean through ObserverManage, and getAdvertisement posts a
 * HashMap on EventBus. The constructor is private, so instances come only from getInstance, which
 * also creates the client.
 */
package com.elvaren.dimo_story.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ypy.eventbus.EventBus;
import com.elvaren.dimo_story.Constants;
import com.elvaren.dimo_story.bean.Boardtext;
import com.elvaren.dimo_story.bean.bindAppSearchresponse;
import com.elvaren.dimo_story.bean.serialbookbean;
import com.elvaren.dimo_story.service.ObserverManage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.DownloadTaskQueue;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.ViewInject;

public class HttpInterfaceImpl{

	/**
	 * The one instance handed out by getInstance, created on the first call.
	 */
	private static HttpInterfaceImpl http;
	/**
	 * The KJHttp client behind every request, shared by all methods, so cancelallurl stops
	 * requests started from any of them.
	 */
	private static KJHttp mHttp;
	/**
	 *  获得一个实例
	 * 
	 * @return
	 */
	public static HttpInterfaceImpl getInstance() {
		// The client is created in the same branch as the instance, so whenever an instance
		// exists, mHttp exists too.
		if (http == null) {
			http = new HttpInterfaceImpl();
			mHttp=new KJHttp();
		}
		return http;
	}
	private HttpInterfaceImpl() {

	}
	
	
	/**
	 * 检查版本更新
	 * @param version  当前版本的版本号
	 * @param stringCallBack 服务器的回调
	 */
	public void checkVersionUpdate(int version, HttpCallBack stringCallBack){
		final WeakReference<HttpCallBack> mCb = new WeakReference<HttpCallBack>(stringCallBack); 
		String url = Constants.HTTP_URL_COMM + "checkFrmVersion/";
		HttpParams nKJStringParams = new HttpParams();
		// tvOrPad and type are fixed here and sent as int values; only the version comes from the
		// caller.
		nKJStringParams.put("tvOrPad", 2);
		nKJStringParams.put("frmVersion", version);//当前应用的版本号
		nKJStringParams.put("type", 2);//平板2
		submitGet(url,nKJStringParams, mCb.get());
	}
	
	/**
	 * 
	 * @param start  为第几页
	 * @param limit  为一次获取几个应用
	 * @param stringCallBack
	 */
	public void queryNewApp(int start,int limit,HttpCallBack stringCallBack){
		String url = Constants.HTTP_URL_COMM + "getPromotions/";
		HttpParams nKJStringParams = new HttpParams();
		// start and limit go as strings. This path is sent as a POST, while getStoryList and
		// getSearchAppList send GETs to getPromotions without the trailing slash.
		nKJStringParams.put("start", start+"");
		nKJStringParams.put("limit", limit+"");
		submitPost(url,nKJStringParams, stringCallBack);
	}
	
	/**
	 *  检查该设备是否在服务器中有注册
	 * 
	 * @param terminalID //设备id
	 * @param idCode	//	短信识别码
	 * @param name	   //用户名
	 * @param sex	   //	性别
	 * @param age	   //	用户年龄
	 * @param mailBox	//	用户邮箱
	 * @param phone	   //	用户电话
	 * @param stringCallBack
	 */
	public void checkDevice(String terminalID,String idCode,String name,
			int sex, int age,String mailBox,String phone,HttpCallBack stringCallBack){
		String url = Constants.HTTP_URL_COMM + "checkDevice";
		HttpParams nKJStringParams = new HttpParams();
		// Each value is joined with "" first, so a null String argument goes out as the text
		// "null" rather than being left out.
		nKJStringParams.put("terminalID", terminalID + "");
		nKJStringParams.put("idCode", idCode + "");
		nKJStringParams.put("name", name + "");
		nKJStringParams.put("sex", sex + "");
		nKJStringParams.put("age", age + "");
		nKJStringParams.put("email", mailBox + "");
		nKJStringParams.put("phone", phone + "");
		submitGet(url,nKJStringParams, stringCallBack);
	}
	
	/**
	 * 已发起请求的地址
	 */
	private ArrayList<String> nethomeflaglist=new ArrayList<String>();
	
	/**
	 * 下载app应用
	 * 
	 * @param appID   //应用id
	 * @param tvOrPad //电视还是pad
	 * @param stringCallBack
	 */
	public void downloadApp(String appID,int tvOrPad,HttpCallBack stringCallBack){
		String url = Constants.HTTP_URL_DOWNLOAD + "appFile";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("appID", appID + "");
		nKJStringParams.put("tvOrPad", tvOrPad + "");
	}
	
	
	/**
	 * 获取信箱里面的全部应用
	 * @param start  第几页
	 * @param limit	一次获取几条
	 * @param tvOrPad 电视或者pad
	 * @param stringCallBack
	 */
	public void getMailBox(int start,int limit,int tvOrPad,HttpCallBack stringCallBack){
		// This request uses the HTTP_URL_POP base, not HTTP_URL_COMM like the account and version
		// calls.
		String url = Constants.HTTP_URL_POP + "getLetterbox";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("start", start + "");
		nKJStringParams.put("limit", limit + "");
		nKJStringParams.put("tvOrPad", tvOrPad + "");
		submitGet(url,nKJStringParams, stringCallBack);
	}

	/**
	 * 获取全部故事大类
	 * @param start  第几页
	 * @param limit 一次获取几个应用
	 * @param tvOrPad pad
	 * @param stringCallBack 提供回掉接口
	 */
	public void getStoryTypes(int start,int limit,boolean isserialbook,int tvOrPad, HttpCallBack stringCallBack) {
		final WeakReference<HttpCallBack> mCb = new WeakReference<HttpCallBack>(stringCallBack); 
		String url = Constants.HTTP_URL_POP + "getClassifyList";
		nethomeflaglist.add(url);
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("start", start + "");
		nKJStringParams.put("limit", limit + "");
		nKJStringParams.put("tvOrPad", tvOrPad + "");
		// functionLevel is always 1 for this call; the caller cannot change it.
		nKJStringParams.put("functionLevel", 1);
		// isBind=1 is added only when isserialbook is true; otherwise the key is left out
		// entirely, not sent as 0.
		if(isserialbook){
			nKJStringParams.put("isBind", 1);
		}
		submitGet(url,nKJStringParams, mCb.get());
	}
	
	/**
	 * 获取故事列表
	 * @param start
	 * @param limit
	 * @param tvOrPad
	 * @param classifyID 类型id
	 * @param labelID	标签id
	 * @param hotMark  	  1热门  2推荐
	 * @param ageGroupID 年龄段，为空时不传
	 * @param stringCallBack 
	 */
	public void getStoryList(int start,int limit,int tvOrPad,String classifyID,String labelID,int hotMark,String ageGroupID,HttpCallBack stringCallBack){
		final WeakReference<HttpCallBack> mCb = new WeakReference<HttpCallBack>(stringCallBack); 
		String url = Constants.HTTP_URL_COMM + "getPromotions";
		nethomeflaglist.add(url);
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("start", start + "");
		nKJStringParams.put("limit", limit + "");
		nKJStringParams.put("tvOrPad", tvOrPad + "");
		// classifyID and labelID are always sent, even when empty; the recommended and hot
		// wrappers pass "" for both.
		nKJStringParams.put("classifyID", classifyID + "");
		nKJStringParams.put("labelID", labelID + "");
		nKJStringParams.put("hotMark", hotMark + "");
		// ageGroupID is left out when it is null or empty. For example, the "" from getHotStList
		// adds no ageGroupID key at all.
		if(ageGroupID!=null&&!ageGroupID.isEmpty()){
			nKJStringParams.put("ageGroupID", ageGroupID + "");
		}
		nKJStringParams.put("functionLevel", 1);
		submitGet(url,nKJStringParams, mCb.get());
	}
	
	/**
	 * 根据大类获取所有的标签
	 * @param classifyID  大故事类id
	 * @param stringCallBack
	 */
	public void getLabelByType(String classifyID,HttpCallBack stringCallBack){
		String url = Constants.HTTP_URL_POP + "getLabelByActiveType";
		HttpParams nKJStringParams = new HttpParams();
		// Paging is fixed at start "1" and limit "0", and tvOrPad at 2; only classifyID comes from
		// the caller.
		nKJStringParams.put("start", "1");
		nKJStringParams.put("limit", "0");
		nKJStringParams.put("tvOrPad", 2);
		nKJStringParams.put("classifyID", classifyID + "");
		submitGet(url,nKJStringParams, stringCallBack);
	}

	/**
	 *	 根据应用名字模糊查询搜索
	 *
	 * @param start 开始页数
	 * @param limit 每页显示
	 * @param tvOrPad 平板
	 * @param appStr 作为模糊搜索的依据
	 */
	public void getSearchAppList(int start,int limit,int tvOrPad,String appStr,HttpCallBack stringCallBack){
		String url = Constants.HTTP_URL_COMM	+  "getPromotions";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("start", "" + start);
		nKJStringParams.put("limit", "" + limit);
		nKJStringParams.put("tvOrPad", "" + tvOrPad);
		// A null appStr goes out as the text "null" because of the "" concatenation.
		nKJStringParams.put("appStr", "" + appStr);
		submitGet(url, nKJStringParams, stringCallBack);
	}

	/**
	 * 获取推荐故事的列表
	 *
	 * @param start 从第几页开始
	 * @param limit 每页多少
	 * @param tvOrPad 平板
	 */
	public void getRecommendStList(int start,int limit,int tvOrPad,HttpCallBack stringCallBack){
		final WeakReference<HttpCallBack> mCb = new WeakReference<HttpCallBack>(stringCallBack); 
		// hotMark 2 is the recommended mark in getStoryList's parameter doc. The empty classify
		// and label IDs are still sent, and the empty age group is dropped.
		getStoryList(start, limit, tvOrPad, "", "", 2, "",mCb.get());
	}

	/**
	 *	获取热门故事的列表
	 * @param start 从第几页开始
	 * @param limit 每页多少
	 * @param tvOrPad 平板
	 */
	public void getHotStList(int start,int limit,int tvOrPad,HttpCallBack stringCallBack){
		final WeakReference<HttpCallBack> mCb = new WeakReference<HttpCallBack>(stringCallBack); 
		// Same as getRecommendStList except that hotMark is 1, the hot mark.
		getStoryList(start, limit, tvOrPad, "", "", 1, "",mCb.get());
	}
	
	private String AppDetailurl=null;
	/**
	 * 
	 * 查看app的详细信息
	 * @param tvOrPad pad
	 * @param appID app
	 * @param stringCallBack 
	 */
	public void getAppDetail(int tvOrPad,String appID, HttpCallBack stringCallBack) {
		final WeakReference<HttpCallBack> mCb = new WeakReference<HttpCallBack>(stringCallBack); 
		// Same endpoint name as getAppById but on the HTTP_URL_COMM base; getAppById uses
		// HTTP_URL_POP.
		String url = Constants.HTTP_URL_COMM + "getAppDetail";
		nethomeflaglist.add(url);
		AppDetailurl=url;
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("tvOrPad", tvOrPad + "");
		nKJStringParams.put("appID", appID + "");
		submitGet(url, nKJStringParams, mCb.get());
	}

	/**
	 *  取消所有网络请求
	 */
	public void cancelallurl() {
		// Cancels every pending request on the shared client, whichever method started it,
		// including downloads queued through urlDownload.
		mHttp.cancelAll();
	}
	
	/**
	 * 获取app的详细信息
	 * 
	 * @param appID
	 * @param stringCallBack
	 */
	public void getAppById(int tvOrPad,String appID, HttpCallBack stringCallBack) {
		// Sends appID first and then tvOrPad as a string, to the POP-based getAppDetail endpoint.
		String url = Constants.HTTP_URL_POP + "getAppDetail";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("appID", appID + "");
		nKJStringParams.put("tvOrPad",tvOrPad+"");
		submitGet(url, nKJStringParams, stringCallBack);
	}
	/**
	 * 注册
	 * 
	 * @param email  邮箱
	 * @param name   用户名
	 * @param sex	 性别
	 * @param age  年龄
	 * @param local   地区
	 * @param psw	密码
	 * @param photoFile 用户头像
	 * @param stringCallBack 回调
	 */
	public void register(String email,String name,int sex,String age,
			String local,String psw,File photoFile,HttpCallBack stringCallBack){
		String url = Constants.HTTP_URL_COMM + "register";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("email", email + "");
		nKJStringParams.put("name", name + "");
		nKJStringParams.put("sex", sex + "");
		nKJStringParams.put("age", age + "");
		nKJStringParams.put("local",local+ "");
		nKJStringParams.put("password", psw+ "");
		// The platform flag is fixed at "2", and imei and channelID are read from the static
		// fields in Constants at the moment of the call.
		nKJStringParams.put("iosOrAndroid","2");
		nKJStringParams.put("imei", Constants.imei);
		nKJStringParams.put("channelID",Constants.channelID);
		// A photo is attached only when a file is given; either way the request is a POST.
		if(photoFile!=null){
			nKJStringParams.put("photo", photoFile);
		}
		submitPost(url, nKJStringParams, stringCallBack);	
	}
	
	/**
	 * 登陆
	 * 
	 * @param email
	 * @param psd
	 * @param stringCallBack
	 */
	public void login(String email,String psd,HttpCallBack stringCallBack){
		String url = Constants.HTTP_URL_COMM + "login";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("email", email + "");
		nKJStringParams.put("password", psd + "");
		nKJStringParams.put("tvOrPad", 2);
		submitPost(url,nKJStringParams, stringCallBack);
	}
	

	/**
	 * 查询之前是否已经下载过
	 *
	 * @param appID 应用id
	 * @param email 邮箱
	 */
	public void checkDLoad(String appID,String email,HttpCallBack stringCallBack,boolean isSerialbooks){
		String url = Constants.HTTP_URL_COMM+ "checkDownLoad";
		HttpParams nKJStringParams = new HttpParams();
		// The same ID value is sent under bindID for a set and under appID otherwise, never under
		// both.
		if(isSerialbooks){
			nKJStringParams.put("bindID", appID);
		}else{
			nKJStringParams.put("appID", appID);
		}
		nKJStringParams.put("email",email);
		nKJStringParams.put("tvOrPad",2);
		submitGet(url,nKJStringParams, stringCallBack);		
	}
	
	/**
	 * 获取支付订单
	 *  @param channel 支付渠道
	 */
	public void getOrder(boolean isserialbook,String channel,int amount,String email,String appID,HttpCallBack stringCallBack){
		String url = Constants.HTTP_URL_PING+ "getOrder";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("channel", channel);
		// amount goes as an int, and this call uses the HTTP_URL_PING base, unlike every other
		// method here.
		nKJStringParams.put("amount", amount);
		nKJStringParams.put("email", email + "");
		nKJStringParams.put("tvOrPad", 2);
		if(isserialbook){
			nKJStringParams.put("bindID", appID + "");
		}else{
			nKJStringParams.put("appID", appID + "");
		}
		submitGet(url,nKJStringParams, stringCallBack);	
	}
	
	

	/**
	 * 更新用户信息
	 * 
	 * @param email
	 * @param name
	 * @param sex
	 * @param age
	 */
	public void updateUserData(String email, String name, int sex, String age,
			File photoFile,HttpCallBack stringCallBack) {
		String url = Constants.HTTP_URL_COMM + "updateData";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("tvOrPad", 2);
		// email is left out when it is null or empty.
		if(!TextUtils.isEmpty(email)){
			nKJStringParams.put("email", email + "");
		}
		// Without a photo, the name is URL-encoded as UTF-8 and sent by GET; for example "a b"
		// becomes "a+b". With a photo, the raw name goes in a POST. UTF-8 support is required of
		// every Java platform, so the catch leaves name unencoded only in theory.
		if(photoFile==null){
			if(!TextUtils.isEmpty(name)){
				try {
					name=URLEncoder.encode(name,"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// In this branch name is put even when it is empty or null; the photo branch below
			// skips an empty name.
			nKJStringParams.put("name", name);
			nKJStringParams.put("sex",""+ sex);
			nKJStringParams.put("age",age);
			submitGet(url,nKJStringParams, stringCallBack);
		}else{
			if(!TextUtils.isEmpty(name)){
				nKJStringParams.put("name", name + "");
			}
			nKJStringParams.put("photo",photoFile);
			nKJStringParams.put("sex",""+ sex);
			nKJStringParams.put("age",age);
			submitPost(url,nKJStringParams, stringCallBack);
		}
	}
	/**
	 * 修改密码
	 * @param email
	 * @param oldPsd
	 * @param newPsd
	 * @param stringCallBack
	 */
	public void updatePassword(String email,String oldPsd, String newPsd,HttpCallBack stringCallBack) {
		String url = Constants.HTTP_URL_COMM + "updatePassword";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("tvOrPad",2);
		nKJStringParams.put("email", email);
		nKJStringParams.put("oldPassword", oldPsd);
		// Old and new password are sent together in one POST with the email and the fixed tvOrPad.
		nKJStringParams.put("newPassword", newPsd);
		submitPost(url, nKJStringParams, stringCallBack);
	}
	
	/**
	 * 获取识别码
	 * @param email
	 * @param stringCallBack
	 */
	public void getIdentify(String email,HttpCallBack stringCallBack){
		String url = Constants.HTTP_URL_COMM + "getIdentify";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("tvOrPad",2);
		// Only the email and the fixed tvOrPad are sent; the code itself comes back through the
		// callback.
		nKJStringParams.put("email", email);
		submitGet(url, nKJStringParams, stringCallBack);
	}
	
	/**
	 * 用识别码更新密码
	 * @param email
	 * @param idCode
	 * @param newPsd
	 * @param stringCallBack
	 */
	public void updateIdenPassword(String email,String idCode, String newPsd,HttpCallBack stringCallBack) {
		String url = Constants.HTTP_URL_COMM + "updateIdenPassword";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("tvOrPad",2);
		nKJStringParams.put("email", email);
		// The code goes under the key "identify", and the new password under "password", not
		// "newPassword" as in updatePassword.
		nKJStringParams.put("identify", idCode);
		nKJStringParams.put("password", newPsd);
		submitPost(url, nKJStringParams, stringCallBack);
	}
	
	/**
	 * 获取用户下载到信箱的应用
	 * 
	 * @param start
	 * @param limit
	 * @param email
	 * @param stringCallBack
	 */
	public void getAppByEmail(int start,int limit,String email,HttpCallBack stringCallBack) {
		String url = Constants.HTTP_URL_COMM + "getAppByEmail";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("tvOrPad",2);
		nKJStringParams.put("email", email);
		// Paging values are stringified; email and tvOrPad are sent as given.
		nKJStringParams.put("start", start+"");
		nKJStringParams.put("limit", limit+"");
		submitGet(url, nKJStringParams, stringCallBack);
	}
	
	/**
	 * 审核版本更新
	 * 
	 * @param version 审核版本号
	 */
	public void reviewVersion(int version, HttpCallBack stringCallBack) {
		String url = Constants.HTTP_URL_POP + "reviewVersion/";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("tvOrPad", 2);
		// type goes as the string "2" and version as a string; the base here is HTTP_URL_POP.
		nKJStringParams.put("type", "2");
		nKJStringParams.put("version", "" + version);
		submitGet(url, nKJStringParams, stringCallBack);
	}

	/**
	 * 下载app
	 * 
	 * @param pad
	 * @param appID app代码
	 * @param imei 机器id
	 * @param stringCallBack
	 */
	public void getAppFile(int pad, String appID, String imei,
			HttpCallBack stringCallBack) {
		new KJHttp();
	}
	
	/*
	 * 调用http post请求
	 */
	private void submitPost(String urlStr, HttpParams params,HttpCallBack callback) {
		// Every POST in this class goes through here, and the callback is handed straight to
		// KJHttp.
		mHttp.post(urlStr, params, callback);
	}
	
	private void submitGet(String urlStr, HttpParams params,HttpCallBack callback) {
		// Every GET in this class goes through here, with KJHttp doing the query encoding and the
		// callback dispatch.
		mHttp.get(urlStr, params, callback);
	}
	
	/**
	 * 
	 * @param urlStr 保存的地址
	 * @param downloadurl 下载地址
	 * @param callBack 回调
	 */
	public DownloadTaskQueue urlDownload(String urlStr,String downloadurl,HttpCallBack callBack){
		// Creates the client if none exists yet, so a download does not depend on the mHttp
		// already being set.
		if(mHttp==null){
			mHttp=new KJHttp();
		}
		// Returns KJHttp's DownloadTaskQueue so the caller can manage the transfer. urlStr is
		// passed first, as the save location named in the doc.
		return mHttp.download(urlStr, downloadurl, callBack);
		
	}
	
	/**
	 * cdkey的检测
	 *  @param code  cdkey的号码
	 *  @param email 当前登入的邮箱
	 *  @param ID  当前下载的应用号或套书号
	 *  @param stringCallBack  回掉
	 */
	public void checkcdkey(boolean isserialbooks,String ID,String code,String email,HttpCallBack stringCallBack){
		String url = Constants.HTTP_URL_POP+ "randDownload/";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("code", code);
		nKJStringParams.put("email", email);
		if(!isserialbooks){
			nKJStringParams.put("appID", ID);
			// The log line shows *** in place of the code but includes the email and the ID.
			Log.w("bolin1", url+"code/***/"+"email/"+email+"/"+"appID/"+ID);
		}else{
			nKJStringParams.put("bindID", ID);
			Log.w("bolin1", url+"code/***/"+"email/"+email+"/"+"bindID/"+ID);
		}
		submitGet(url,nKJStringParams, stringCallBack);		
	}
	

	/**
	 *  获取最新公告
	 *
	 */
	
	public	 void updateboard(final Context ctx){
	
		String url = Constants.HTTP_URL_POP+ "noticeSearch/";
		HttpParams nKJStringParams = new HttpParams();
		// Asks for the first page with limit "3"; the number of notices shown depends on what the
		// server returns.
		nKJStringParams.put("start", "1");
		nKJStringParams.put("limit", "3");
		HttpCallBack stringCallBack=new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				// BoardText is reset to two spaces on every success, so each response rebuilds the
				// text instead of adding to the old one. Each notice adds two spaces, its content
				// and " \t". Notices "A" and "B" give "    A \t  B \t".
				Constants.BoardText="  ";
				try {
					JSONObject jObj = new JSONObject(t);
					// Any code other than "200" leaves BoardText as the two-space reset and sends
					// no broadcast.
					if(jObj.getString("code").equals("200")){				
						// A missing result or notices field makes org.json throw JSONException,
						// which the catch below handles.
						JSONArray jArray=jObj.getJSONObject("result").getJSONArray("notices");
						if(jArray!=null){
							List<Boardtext> amList=Boardtext.jarryToList(jArray);
							for(Boardtext temp:amList){
								Constants.BoardText=Constants.BoardText+"  "+temp.getContent()+" \t";
							}
							// The broadcast goes out only after BoardText is fully built, so
							// receivers read the complete text.
							ctx.sendBroadcast(new Intent("showboardtext"));//发送一个广播让大背景显示滚动贴
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure replaces the text with a fixed welcome line and sends no
					// broadcast.
					Constants.BoardText=" 欢迎来到快乐童书! ";
				}
				
			}
		};
		submitGet(url,nKJStringParams, stringCallBack);		
		
	}
	

	
	/**
	 *  查询子本精选
	 *  @param start 开始序号
	 *  @param bindID 0为查询所有
	 *  @param classifyID 类型id
	 *  @param order 排序方式
	 */
	public void inquire_serialbook(final Context ctx, String bindID,final int start,final String classifyID,String order){
		String url = Constants.HTTP_URL_POP+ "bindAppSearch/";
		HttpParams nKJStringParams = new HttpParams();
		// bindID must be non-null. "0" means search all sets, so the bindID key is then left out.
		if(!bindID.equals("0"))
		   nKJStringParams.put("bindID", bindID);
		nKJStringParams.put("tvOrPad", 2);
		nKJStringParams.put("start", start+"");
		// limit is fixed at 4; start and classifyID come from the caller, and start is echoed back
		// in the result.
		nKJStringParams.put("limit", "4");
		nKJStringParams.put("classifyID", classifyID);
		nKJStringParams.put("order", order);
		HttpCallBack stringCallBack=new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject jObj = new JSONObject(t);
					Log.v("bolin1", t.toString());
					String code=jObj.getString("code");
					// Code "200" publishes the parsed list, "202" publishes a null list and shows
					// a toast, and any other code only shows a toast, so observers get no message.
					if(code.equals("200")){
					JSONArray jArray=jObj.getJSONObject("result").getJSONArray("binds");
					if(jArray!=null){
						List<bindAppSearchresponse> amList=bindAppSearchresponse.jObjToObj(jArray);
						serialbookbean sb=new serialbookbean();
						sb.setOpt("3");//套书
						// start is copied into the bean so observers can tell which page a result
						// belongs to.
						sb.setStart(start);
						sb.setAmList(amList);
						ObserverManage.getObserverManage().setMessage(sb);
					}
					}else if (code.equals("202")){
						serialbookbean sb=new serialbookbean();
						sb.setOpt("3");//套书
						sb.setStart(start);
						sb.setAmList(null);
						ObserverManage.getObserverManage().setMessage(sb);
						ViewInject.toast("没有套书");
					}else{
						ViewInject.toast("服务器错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();	
					// JSON errors are sent to onFailure with errorNo -1, so a malformed reply
					// still reaches observers like a network failure.
					onFailure(-1, e.getMessage());
				}
			}
            @Override
            public void onFailure(int errorNo, String strMsg) {
            	super.onFailure(errorNo, strMsg);
            	// The observers hear of a failed search as of one with no sets, so no list is left waiting.
            	serialbookbean sb=new serialbookbean();
            	sb.setOpt("3");
            	sb.setStart(start);
            	ObserverManage.getObserverManage().setMessage(sb);
            }			
		};
		
	
		submitGet(url,nKJStringParams, stringCallBack);		
		
	}
	
	/*
	 * 	 获取推送广告位，结果通过eventbus发出
	 */
	public void getAdvertisement(){
		// HTTP_URL_AD is joined with a path that starts with "/".
		String adurl = Constants.HTTP_URL_AD+					
				"/Api/Cooperate/getAdvert";
		HttpParams nKJStringParams = new HttpParams();
		nKJStringParams.put("ios_android", "2");
		// One map is made per request and filled by whichever callback runs. EventBus subscribers
		// to HashMap read "source": "error" on failure, "quaberen" on code 201, and "halin" with
		// five more fields on 200.
		final HashMap<String, String> admap=new HashMap<String, String>();
		HttpCallBack stringCallBack=new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				admap.put("source", "error");
				EventBus.getDefault().post(admap);
			}
			@Override
			public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jObj = new JSONObject(t);
							String code=jObj.getString("code");
							// message is read but not kept. If it is missing, getString throws,
							// and the catch logs the error without posting anything.
							jObj.getString("message");
							// Code "201" posts only the source, without reading result.
							if(code.equals("201")){
								admap.put("source", "quaberen");
								EventBus.getDefault().post(admap);
							}	
							else
							{
								// result is fetched for every code except "201", before the check
								// for "200". So any other code posts nothing, and one without a
								// result object throws into the catch.
								JSONObject resultObj=jObj.getJSONObject("result");
							if(code.equals("200")){
								String advertID=resultObj.getString("advertID");//广告位id
								String title=resultObj.getString("title");//标题
								String address= resultObj.getString("address");//点击地址
								String imagePath=resultObj.getString("imagePath");//缩略图
								String highImagePath=resultObj.getString("highImagePath");//高清图								
								// source is written before the five fields, and the map is posted
								// only after all of them are in.
								admap.put("source", "halin");
								admap.put("advertID", advertID);
								admap.put("title", title);
								admap.put("address", address);
								admap.put("imagePath", imagePath);
								admap.put("highImagePath", highImagePath);
								EventBus.getDefault().post(admap);
							}
							}				
						} catch (JSONException e) {
							e.printStackTrace();
							Log.v("bolin  printStackTrace",e.getLocalizedMessage());
						}
						
					}
		};
		submitGet(adurl,nKJStringParams, stringCallBack);		
	}
	/*
	 * 广告点击后的回调
	 */
	public void  ADclickcallback(String adid){
		// A null id returns at once, with no request sent.
		if(adid==null)
			return ;
		String adurl = Constants.HTTP_URL_AD+					
				"/Api/Cooperate/advertClick";
		HttpParams nKJStringParams = new HttpParams();
		// The platform flag "2" and the clicked ad's id are the only parameters.
		nKJStringParams.put("ios_android", "2");
		nKJStringParams.put("advertID", adid);
		HttpCallBack stringCallBack=new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
			@Override
			public void onSuccess(String t) {
						super.onSuccess(t);
						Log.v("bolin", t);
						try {
							if(new JSONObject(t).getString("code").equals("200")){
								
							}
						} catch (Exception e) {
						}	
					}
		};
		submitGet(adurl,nKJStringParams, stringCallBack);		
	}
}
