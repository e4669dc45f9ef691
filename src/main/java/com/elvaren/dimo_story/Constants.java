/*
 * Global settings and shared state kept in static fields. Server addresses are built once when the
 * class loads by joining IP_ADDRESS, read from the "dimo.server" system property with a default,
 * to fixed path segments, so a later change to IP_ADDRESS does not rebuild them. Local folders
 * come from the external storage root or from FileUtils.getSavePath plus md5-named subfolders. The
 * remaining fields are mutable state read and written by screens, such as the screen size set by
 * BaseFragment and DSBaseActivity and the pad flag cached by BaseFragment.isPad.
 */
package com.elvaren.dimo_story;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.utils.CipherUtils;
import org.kymjs.kjframe.utils.FileUtils;

public class Constants {
    public static int MAIL_NO_READED = 0;
    public static int version = 8;
	public static String PATH_ROOT=Environment.getExternalStorageDirectory()+"/.ect";
	/**
	 * System.getProperty returns the default when the property is unset; the address must end in a
	 * slash because segments are appended without a separator.
	 */
	public static String IP_ADDRESS = System.getProperty("dimo.server", "http://www.storyserver.example/dimo/");
	public static String PATH_URL = "dimo-server/index.php/";
	public static String PATH_POP = "Api/Pop/";
	public static String PATH_COMM = "Api/Comm/";
	public static String PATH_PING = "Api/Ping/";
	public static String PATH_DOWNLOAD = "Api/Download/appFile/";
	public static String PATH_FRM_DLOAD = "Public/uploads/framework/";
	/**
	 * Static fields initialise in textual order, so IP_ADDRESS and PATH_URL must stay declared
	 * above every address built from them; this one yields IP_ADDRESS +
	 * "dimo-server/index.php/Api/Download/bindAppFile/".
	 */
	public static String PATH_SERIAL_DOWNLOAD = IP_ADDRESS + PATH_URL + "Api/Download/bindAppFile/";
	/**
	 * 缓存目录
	 */
	public static String PATH_TEMP = PATH_ROOT + "/.temp/";

	/**
	 * 数据存放目录
	 */
	public static String PATH_DB = PATH_ROOT+"/.db/";

	/**
	 * 请求地址
	 */
	public static String HTTP_URL_AD =IP_ADDRESS+PATH_URL;
	public static String HTTP_URL_POP = IP_ADDRESS + PATH_URL + PATH_POP;
	public static String HTTP_URL_COMM = IP_ADDRESS + PATH_URL + PATH_COMM;
	public static String HTTP_URL_PING = IP_ADDRESS + PATH_URL + PATH_PING;
	public static String HTTP_URL_DOWNLOAD = IP_ADDRESS + PATH_URL
			+ PATH_DOWNLOAD;
	//framework下载
	public static String HTTP_URL_FRM_DLOAD = IP_ADDRESS +"dimo-server/"+ PATH_FRM_DLOAD;

	// 本地存放点读资源本地本地文件
	public static final String S_FILE_PATH = FileUtils.getSavePath("halin_klts");
	/**
	 * Subfolder names are CipherUtils.md5 of a fixed word, so each name is the same on every run.
	 */
	public static final String S_APK_PATH = S_FILE_PATH + "/"
			+ CipherUtils.md5("apk") + "/";
	public static final String S_ZIP_PATH = S_FILE_PATH + "/"
			+ CipherUtils.md5("zip") + "/";
	public static final String S_STORY_PATH = S_FILE_PATH + "/"
			+ CipherUtils.md5("story") + "/";
	
	/**
	 * No trailing slash, so callers must append paths that start with "/".
	 */
	public static String HTTP_FILES_URL = IP_ADDRESS+"dimo-server";
	public static ByteArrayOutputStream output=null;
	public static  long Current_video_position=0;
	public static int width;
	public static int height;
	public static boolean Current_page_isvideo=false;
	public static int curPageIndex=0;
    public static List<String> videoPageIndex = new ArrayList<String>();
	public static Map VideoMap = new HashMap();

    public static String BoardText="欢迎来到快乐童书!";
    /**
     * 30*60 = 1800.
     */
    public static long resttime =30*60;
    public static boolean iscrashed = false;
    public static String story_id_tofrag = null;
    public static String story_id_toreadfrag = null;
    public static String STORY_TYPE_ID_tobookchoice = null;
    public static String CurrentFrag="";

    public static boolean isPad = false;
    public static String imei = "";
    public static String channelID = "";

    public static int getVersionCode(Context mContext) {
    	// Stays 0 when the package lookup fails, so a result of 0 means the version could not be
    	// read.
    	int versionCode=0;
    	try
		{
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
    }

}
