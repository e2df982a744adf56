/*
 * Holds the app's user-facing Chinese prompt strings as constants, grouped by the screen or dialog
 * that shows them, together with non-final static fields that act as process-wide state any class
 * can read and change. ImageTools reads scaleFactor as a target width.
 */
package com.calrino.utils;

public class InfoConstants {
	/**
	 * Shown when there is no network connection or the server cannot be reached.
	 */
	public static final String NETWORK_PROMPT = "没有找到网络呢，请确认您已连接至网络";
	public static final String SERVER_ERROR_PROMPT = "暂时连不上服务器，请稍后再试！";
	
	
	public static final String USER_ISEMPTY_PROMPT = "用户名不能为空,你懂的";
	public static final String PWD_ISEMPTY_PROMPT = "密码不能为空，你懂的";
	public static final String MAIL_FORMAT_PROMPT = "邮件格式不正确哦 >_<";
	public static final String USER_ERROR_PROMPT = "用户名或密码输错啦，>_<";
	/**
	 * The 2–8 character range lives only in this text; nothing in this class enforces it.
	 */
	public static final String CREATE_CATEGORY_PROMPT = "分类名长度必须在2-8个字之间啦";
	
	//气泡提示框
	public static final String FRIEND_SHARE_PROMPT = "这里空空如也！要不看看别处？";
	public static final String GO_PROMPT = "赶快开启您的海知笔记吧！";
	
	//删除提示框
	public static final String DEL_NOTE_PROMPT = "删除后将无法恢复，您确认删除吗？";
	public static final String LOGOUT_PROMPT = "确定要注销当前用户？";
	
	//Dialog
	public static final String PROMPT = "温馨提示";
	public static final String LOADING_PROMPT = "努力加载中…";
	public static final String WIFI_SYNC_PROMPT = "当前没有连接至WiFi，无法同步哟 : (";
	public static final String SHARE_PROMPT = "图片加载中…";
	public static final String ATTACHMENT_PROMPT = "附件加载中…";
	public static final String FEEDBACK_PROMPT = "谢谢您宝贵的建议。您的支持，会帮助我们做出更好的产品，谢谢: )";
	public static final String CHECKING_PROMPT = "版本检测中…";
	public static final String INSTALL_ERROR_PROMPT = "安装时出现异常，请稍后再试";
	public static final String FEEDBACKING = "意见反馈中…";
	public static final String INPUT_MAIL_PROMPT = "您输入的邮箱地址出错，请重新确认>_<";
	public static final String VER_PROMPT = "您目前用的已是最新版本呢！";
	public static final String RESET = "修改中，请稍候…";
	public static final String noMSG = "暂时不支持查看活动和小组动态";
	public static final String NEWMSG = "当前是最新信息";
	     
	
	/**
	 * timeGenerated is the only numeric constant; every field after it is mutable, with
	 * scaleFactor staying 0 until some caller assigns it.
	 */
	public static final int timeGenerated = 700;
	
	//用户性别
	public static int userSex = 0;
	
	//增加比例
	public static int scaleFactor = 0;
	
	//字体粗细选项
	public static String brushSize = "";
	
	//最小字体
	public static int minBrushSize = 0;
	
	//最小的宽度，基数
	public static int baseW = 10;
	
	//记录用户的登陆与否
	public static String LOGIN = "login";
	
	//记录用户是否要点评
	public static String COMMENT = "comment";
	
	//判断是否点了点评
	public static boolean ISCOMMENT = false;
	
	//第一个Item的Pos
	public static int firstItemIndex = 0;
}
