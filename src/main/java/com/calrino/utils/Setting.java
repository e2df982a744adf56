/*
 * Holds process-wide settings and mutable state as public static fields: storage paths, screen
 * metrics, the current user's identifiers and counters, update and download addresses, and shared
 * lists. The path fields are concatenated during class initialization, so they capture DIR_NAME
 * and DIR_PATH as they are at that moment and do not follow later reassignment. USER_ID starts as
 * "0", and SpUtils uses it to name the per-user guide preference file, so until it is reassigned
 * those reads go to the "guide_0" file.
 */
package com.calrino.utils;

import com.calrino.model.FeedShow;
import com.calrino.model.Message;
import com.calrino.model.MessageRemind;
import com.calrino.model.User;

import java.util.ArrayList;

/**
 * 设置类
 * 
 */
public class Setting {

	/**
	 * Only the value it has at class load reaches the derived paths below, so reassigning it
	 * afterwards changes none of them.
	 */
	public static String DIR_NAME = "calrino";
	/**
	 * Gives "/sdcard/calrino/". Every path below that starts from DIR_PATH inherits this
	 * absolute root and its trailing slash.
	 */
	public static String DIR_PATH = "/sdcard/" + Setting.DIR_NAME + "/";
	public static String THUMBNAIL_DIR = "thumbnail";
	/**
	 * For example "/sdcard/calrino/thumbnail/", ending in a slash so a file name can be
	 * appended directly.
	 */
	public static String THUMBNAIL_DIR_PATH = DIR_PATH + THUMBNAIL_DIR + "/";
	public static String ATTACHMENT_DIR = "attachment";
	public static String ATTACHMENT_DIR_PATH = DIR_PATH + ATTACHMENT_DIR + "/";
	/**
	 * Relative form without the "/sdcard/" root: "calrino/attachment/".
	 */
	public static String ATTACHMENT_DIR_NAME = DIR_NAME + "/"
			+ ATTACHMENT_DIR + "/";
	public static String AUDIO_DIR = "record";
	/**
	 * Resolves to "/sdcard/calrino/record/"; the folder on disk is named "record".
	 */
	public static String AUDIO_DIR_PATH = DIR_PATH + AUDIO_DIR + "/";
	/**
	 * Stays 0 until it is assigned, so any arithmetic that divides by it has to run after that
	 * assignment.
	 */
	public static int WIDTHPIXELS  = 0;

	/**
	 * 手写临时图片
	 */
	public static String HANDWRITE_IMG_PATH = DIR_PATH + "temp/handwrite.jpg";
    /**
     * 涂鸦临时文件
     */
	public static final String TEMP_IMG_PATH_FOLDER = DIR_PATH+"temp/";
	/**
	 * All three temp files share the folder "/sdcard/calrino/temp/". That folder has to
	 * exist before any of them is written.
	 */
	public static final String TEMP_IMG_PATH = TEMP_IMG_PATH_FOLDER+"BrushTemp";
	public static final String CREATE_IMG_FILE = TEMP_IMG_PATH_FOLDER+"script.jpg";

	// 调试模式以及相关日志打印
	public static boolean DEBUG = true;
	// 设备屏幕的高
	public static int disH = 0;
	// 设备屏幕的宽
	public static int disW = 0;
	// 缩放比例
	public static float disD = 0;

	/**
	 * Defaults to an empty string rather than null, unlike USER and BOOKUID, so an unset value
	 * shows up here as "".
	 */
	public static String GROUP_ID ="";
	public static boolean MEMBERCHANGE = false;
	//已读 未读的 私信群组
	public static int unRemindCount = 0;
	public static int unMessageCount = 0;
	
	public static boolean isShowHolidayIcon = false;

	
	//微信相关
	public final static String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * Null until it is assigned, so every reader has to check for null before dereferencing it.
	 */
	public static User USER = null;
	public static String BOOKUID = null;
	// 社区id = host_id
	public static String COMMUNITY_ID = "";
	public static String COMMUNITY_LOGO = "";
	public static String COMMUNITY_NAME = "社区";
	//最高权限id
	public static String ADMIN_ID = "";
	//用户id
	public static String USER_ID = "0";
	//群未读消息数
	public static int GROUPUNREAD = 0;
	public static String SKEY = "";
	public static String ADDGROUP = "a";
	public static String USERICON = "";
	public static String USERNAME = "";
	public static String USERQIANMING = "";
	
	// 排序首页
	public static String DEFAULT_CATEGORY_ID = "";
	public static String SELECT_CATEGORY_ID = "";

	public static String LOGINSTRING = "";
	public static String PASSWORDSTRING = "";
	
	public static boolean isPush = false;

	public static boolean isSkeyRefresh = false;
	
	/* 资源文件夹名称 */
	public static String RESOURCE_DIR = "resource";
	/* 资源文件夹绝对路径 */
	public static String RESOURCE_DIR_PATH = DIR_PATH + RESOURCE_DIR;
	
	/**
	 * An XML declaration naming UTF-8, so any text placed after it has to be encoded as UTF-8 to
	 * match.
	 */
	public final static String XMLHEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/**
	 * 平台XML
	 */
	public final static String INFOFILE = "http://d.app-downloads.example/download/android/TribeEnterprise.xml";

	/**
	 * 必须要更新的xml
	 */
	public final static String MUSTUPDATEFILE = "http://www.app-downloads.example/download/android/Tribeupdate.xml";
	public static boolean MUSUPDATE = false;
	/**
	 * 平台APK
	 */
	public final static String DOWN_URL_5 = "https://d.app-downloads.example/download/android/TribeEnterprise.apk";
	
	/**
	 * 是否直接进入聊天界面
	 */
	public static boolean isedit = false;
	
	//获取祥情页中的相册图片 1 进入相册 2 进入照相
	public static int whichApp = 0;
	public static String MOB = null;
	public static String TEL = null;
	public static String endName = "";
	/**
	 * These three lists are created once during class initialization and shared by reference.
	 * Adding to or clearing one changes what every other holder sees, and reassigning a field
	 * leaves earlier references pointing at the old list.
	 */
	public static ArrayList<FeedShow> feedShowList = new ArrayList<FeedShow>();
	public static ArrayList<MessageRemind> remeindArrayList = new ArrayList<MessageRemind>();
	public static ArrayList<Message> messagesdata = new ArrayList<Message>();

	/**
	 * 微笔记app
	 */
	public final static String APP_1 = "微笔记";
	/**
	 * Each bundled app is described by an APP_n name, a DOWN_URL_n address and a DOWN_FILE_n
	 * prompt that share the same suffix.
	 */
	public final static String DOWN_URL_1 = "https://d.app-downloads.example/download/android/VNoteEnterprise.apk";
	public final static String DOWN_FILE_1 = "是否下载【微笔记】";
	/**
	 * 手迹Pro
	 */
	public final static String APP_2 = "手迹Pro";
	public final static String DOWN_URL_2 = "https://d.app-downloads.example/download/android/handwrite_normal.apk";
	public final static String DOWN_FILE_2 = "是否下载【手迹Pro】";
	/**
	 * 手札－手写微博
	 */
	public final static String APP_3 = "手札-手写微博";
	public final static String DOWN_URL_3 = "https://d.app-downloads.example/download/android/handwrite_weibo.apk";
	public final static String DOWN_FILE_3 = "是否下载【手札-手写微博】";
	/**
	 * 海知笔记Aandroid
	 */
	public final static String APP_4 = "海知笔记";
	public final static String DOWN_URL_4 = "https://d.app-downloads.example/download/android/notes.apk";
	public final static String DOWN_FILE_4 = "是否下载【海知笔记】";
	/**
	 * 微部落
	 */
	public final static String APP_5 = "微部落";
	/**
	 * App 5 breaks that pattern: its address is DOWN_URL_5, declared earlier beside the update
	 * files, and its prompt asks about an update rather than a download.
	 */
	public final static String DOWN_FILE_5 = "是否更新【微部落】";
	/**
	 * 知己知彼app
	 */
	public final static String APP_6 = "知己知彼";
	public final static String DOWN_URL_6 = "https://d.app-downloads.example/download/android/knowsomething_contacts.apk";
	public final static String DOWN_FILE_6= "是否下载【知己知彼】";
};
