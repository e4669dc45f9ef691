/*
 * Holds the JSON field names the app sends and reads, as string constants in two nested groups:
 * Req_parm for request parameters and Res_parm for response keys. Nothing here runs. Other code
 * passes these strings to HTTP parameters or JSON lookups, as checkVersion does when it reads
 * code, result, newFrmVersion and marketUrl from a reply. Each value is the exact wire name, so
 * renaming a constant is harmless, but editing its string changes what the server sees or what the
 * parser looks for.
 */
package com.elvaren.dimo_story.http;

/**
 * 
 * 用于处理请求和返回字段的关键类
 */
public class NetParmKey {

	/** 请求使用 */
	// 公用请求字段

	public static class Req_parm {

		/**
		 * The same string "age" is also the value of Res_parm.RES_APP_AGE and
		 * Res_parm.RES_USER_AGE, so one JSON name serves the request and two response shapes.
		 */
		public final static String REQ_AGE = "age";

		public final static String REQ_APP_STR = "appStr";
		public final static String REQ_HOT_MARK = "hotMark";
		public final static String REQ_START_KEY = "start";
		public final static String REQ_LIMIT_KEY = "limit";
		public final static String REQ_APP_ID = "appID";
		/**
		 * The request key is "classifyID", the same name that Res_parm.RES_APP_TYPE_ID_KEY reads
		 * back from each classifys entry.
		 */
		public final static String REQ_TYPE_ID = "classifyID";
		/**
		 * Separate from REQ_AGE: "ageGroupID" and "age" are different fields.
		 */
		public final static String AGE_GROUP = "ageGroupID";

		public final static String REQ_ANDROID_TYPE = "type";

		/**
		 * The request carries the version as "frmVersion", and the answer returns the newer number
		 * under Res_parm.RES_FRMVERSION_KEY, "newFrmVersion".
		 */
		public final static String REQ_FRMVERSION_KEY = "frmVersion";
		public final static String REQ_TERMINAL_ID = "terminalID";
		public final static String REQ_TV_OR_PAD_KEY = "tvOrPad";

		public final static String REQ_ID_CODE = "idCode";
		// 手机号
		public final static String REQ_PHONE = "phone";

		// 名字
		public final static String REQ_NAME = "name";

		// 密码
		public final static String REQ_PSW = "password";

		// 性别
		public final static String REQ_SEX = "sex";

		// 邮件
		public final static String REQ_EMAIL = "email";

		/**
		 * A photo is sent as "photo" but read back through Res_parm.RES_USER_PHOTO as "imagePath".
		 */
		public final static String REQ_PHOTO = "photo";

		public final static String REQ_LOCAL= "local";
	}

	// 返回字段
	public static class Res_parm {

		/**
		 * checkVersion reads this int from inside the result object, and only when code is "201".
		 */
		public final static String RES_FRMVERSION_KEY = "newFrmVersion";
		public final static String RES_MARKET_URL_KEY = "marketUrl";

		/**
		 * These are the top-level keys of the replies parsed in checkVersion: code is read as a
		 * string and compared with "201" or "200", and result holds the payload object in the
		 * version reply.
		 */
		public final static String RES_CODE_KEY = "code";
		public final static String RES_MESSAGE_KEY = "message";
		public final static String RES_RESULT_KEY = "result";

		public final static String RES_TOTAL_KEY = "total";
		public final static String RES_COUNT_KEY = "count";
		public final static String RES_APPS_KEY = "apps";

		public final static String RES_APPID_KEY = "appID";
		public final static String RES_PACKAGENAME_KEY = "packageName";
		public final static String RES_APPNAME_KEY = "appName";
		public final static String RES_ICONPATH_KEY = "iconPath";
		public final static String RES_APKPATH_KEY = "apkPath";
		public final static String RES_APP_DETAIL_KEY = "detail";
		public final static String RES_APP_PAYMENT = "payment";

		public final static String RES_APP_LABEL_KEY = "labels";
		public final static String RES_APP_LABEL_ID = "labelID";
		public final static String RES_APP_LABEL_TITLE = "labelTitle";
		public final static String RES_APP_LABEL_COLOR = "labelColor";

		/**
		 * An array key whose entries use the three classify keys below.
		 */
		public final static String RES_APP_TYPE_KEY = "classifys";
		public final static String RES_APP_TYPE_ID_KEY = "classifyID";
		public final static String RES_APP_TYPE_NAME_KEY = "classifyName";
		public final static String RES_APP_TYPE_PATH_KEY = "classifyPath";

		public final static String RES_APP_PICS = "pictures";
		public final static String RES_APP_PIC_ICON_PATH = "picIconPath";
		public final static String RES_APP_PIC_ICON_ID = "picIconID";

		/**
		 * Letter box entries are keyed by the generic "id" and "title". Their words, imgs and
		 * voices arrays each use an ID key, a name or content key, and a path key.
		 */
		public final static String RES_LETTER_BOX_KEY = "letterBoxs";
		public final static String RES_LETTER_BOX_ID_KEY = "id";
		public final static String RES_LETTER_BOX_TITLE_KEY = "title";

		public final static String RES_BOX_WORD_KEY = "words";
		public final static String RES_BOX_WORD_ID_KEY = "wordID";
		public final static String RES_BOX_WORD_CONTENT_KEY = "wordContent";
		public final static String RES_BOX_WORD_PATH_KEY = "wordPath";

		public final static String RES_BOX_IMG_KEY = "imgs";
		public final static String RES_BOX_IMG_ID_KEY = "imgID";
		public final static String RES_BOX_IMG_NAME_KEY = "imgName";
		public final static String RES_BOX_IMG_PATH_KEY = "imgPath";

		public final static String RES_BOX_VOICE_KEY = "voices";
		public final static String RES_BOX_VOICE_ID_KEY = "voiceID";
		public final static String RES_BOX_VOICE_NAME_KEY = "voiceName";
		public final static String RES_BOX_VOICE_PATH_KEY = "voicePath";

		public final static String RES_APP_CONTENT = "content";
		public final static String RES_APP_DLOADCOUNT = "dloadCount";
		public final static String RES_APP_DLOADTIME = "downloadTime";
		public final static String RES_APP_STAR_LEVEL = "starLevel";
		public final static String RES_APP_AGE = "age";
		public final static String RES_APP_MODULE_ID = "moduleID";

		public final static String RES_APP_PUBLISH_TIME = "publishTime";
		public final static String RES_APP_HOT_MARK = "hotMark";

		// usr
		public final static String RES_USER_ID = "cid";
		/**
		 * The user's id arrives under "cid" (RES_USER_ID above). Name, sex, age, email and
		 * password use the same strings as the matching request keys.
		 */
		public final static String RES_USER_NAME = "name";
		public final static String RES_USER_PHOTO = "imagePath";
		public final static String RES_USER_INTEGRAL = "integral";
		public final static String RES_USER_AGE = "age";
		public final static String RES_USER_SEX = "sex";
		public final static String RES_USER_LEVEL = "level";
		public final static String RES_USER_PSD = "password";
		public final static String RES_USER_MAIL = "email";

	}

}
