/*
 * Wraps Android SharedPreferences so that single values can be stored and read through one method
 * call each. Every method fetches a preference file by name from iKnowingApplication.getInstance()
 * in mode 0 (MODE_PRIVATE). Each setter writes through Editor.commit(), which writes synchronously
 * and whose result is ignored. Getters fall back to "", "0", 0 or false when a key is missing. The
 * files used are "cid", "Version", "comment", "notify" and the per-user "guide_" files, and a
 * setter and a getter only pair up when they use the same file and key.
 */
package com.calrino.utils;

import android.content.SharedPreferences;

import com.calrino.android.iKnowingApplication;

public class SpUtils {
	/**
	 * 保存cid
	 * 
	 * @param ver
	 */
	public static void setcid(String ver) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("cid", 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("cid", ver);
		editor.commit();
	}

	/**
	 * 
	 * @return cid
	 */
	public static String getcid() {
		String ver = iKnowingApplication.getInstance().getSharedPreferences(
				"cid", 0).getString("cid", "");
		return ver;
	}
	
	
	
	/**
	 * 保存type
	 * 
	 * @param ver
	 */
	public static void setType(String ver) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("Version", 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("type", ver);
		editor.commit();
	}

	public static String getType() {
		String ver = iKnowingApplication.getInstance().getSharedPreferences(
				"Version", 0).getString("type", "");
		return ver;
	}
	
	
	/**
	 * 保存版本还是时间
	 * 
	 * @param ver
	 */
	public static void setVersionData(String type, String ver) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("Version", 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("update", ver);
		editor.commit();
	}

	/**
	 * 获取版本时间
	 * 
	 * @param ver
	 */
	public static String getVersionData(String ver) {
		String code = iKnowingApplication.getInstance()
				.getSharedPreferences("Version", 0).getString(ver, "");
		return code;
	}

	/**
	 * 保存末条comment
	 * 
	 * @param uid
	 * @param ver
	 */
	public static void setcommentData(String uid, String ver) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("comment", 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(uid, ver);
		editor.commit();
	}

	public static String getcommentData(String uid) {
		String ver = iKnowingApplication.getInstance().getSharedPreferences(
				"comment", 0).getString(uid, "");
		return ver;
	}

	/**
	 * 
	 * @param ver
	 */
	public static void setNoticeData(String ver) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("notify", 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("noticever", ver);
		editor.commit();
	}

	/**
	 * Defaults to "0" rather than "" when nothing has been saved, unlike the other string getters
	 * here.
	 */
	public static String getNoticeData() {
		String ver = iKnowingApplication.getInstance().getSharedPreferences(
				"notify", 0).getString("noticever", "0");
		return ver;
	}

	/**
	 * Passing -1 for an argument leaves that key as it was; any other value, including 0, is
	 * written, and all changes go out in one commit. For example, setNotifyData(-1, 3, -1, 0, -1)
	 * sets "atremind" to 3 and "commentremind" to 0 and leaves the other three counts untouched.
	 * The stored keys "shareremind" and "commentremind" differ from the parameter names, and the
	 * getters below read those same stored keys.
	 */
	public static void setNotifyData(int andsoremind, int atremind,int sharedremind,int comremind,int msg) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("notify", 0);
		SharedPreferences.Editor editor = spf.edit();
		if (andsoremind != -1) {
			editor.putInt("andsoremind", andsoremind);
		}
		if (atremind != -1) {
			editor.putInt("atremind", atremind);
		}
		if (sharedremind != -1) {
			editor.putInt("shareremind", sharedremind);
		}
		if (comremind != -1) {
			editor.putInt("commentremind", comremind);
		}
		if (msg != -1) {
			editor.putInt("msg", msg);
		}
		editor.commit();
	}

	/**
	 * Each of these count getters returns 0 when its key was never written, the same result as an
	 * explicit zero.
	 */
	public static int getAndsoNotifyDataRemind() {
		int ver = iKnowingApplication.getInstance().getSharedPreferences(
				"notify", 0).getInt("andsoremind", 0);
		return ver;
	}
	public static int getATNotifyDataRemind() {
		int ver = iKnowingApplication.getInstance().getSharedPreferences(
				"notify", 0).getInt("atremind", 0);
		return ver;
	}
	public static int getSHARENotifyDataRemind() {
		int ver = iKnowingApplication.getInstance().getSharedPreferences(
				"notify", 0).getInt("shareremind", 0);
		return ver;
	}
	public static int getCOMMENTNotifyDataRemind() {
		int ver = iKnowingApplication.getInstance().getSharedPreferences(
				"notify", 0).getInt("commentremind", 0);
		return ver;
	}
	public static int getNotifyDataMsg() {
		int ver = iKnowingApplication.getInstance().getSharedPreferences(
				"notify", 0).getInt("msg", 0);
		return ver;
	}
	/**
	 * 
	 * @param userId
	 */
	public static void setUserId(String userId) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("notify", 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("userId", userId);
		editor.commit();
	}

	public static String getUserid() {
		String userId = iKnowingApplication.getInstance().getSharedPreferences(
				"notify", 0).getString("userId", "");
		return userId;
	}
	/**
	 * 
	 * @param username
	 */
	public static void setUserNameData(String username) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("notify", 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("username", username);
		editor.commit();
	}

	public static String getUserName() {
		String username = iKnowingApplication.getInstance().getSharedPreferences(
				"notify", 0).getString("username", "");
		return username;
	}
	/**
	 * 
	 * @param logo
	 */
	public static void setCLogo(String logo) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("notify", 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("logo", logo);
		editor.commit();
	}

	/**
	 * 
	 * @return logo
	 */
	public static String getCLogo() {
		String logo = iKnowingApplication.getInstance().getSharedPreferences(
				"notify", 0).getString("logo", "");
		return logo;
	}
	
	/**
	 * 
	 * @param version
	 */
	public static void setVersion(String version) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("notify", 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("version_info", version);
		editor.commit();
	}

	/**
	 * 
	 * @return version
	 */
	public static String getVersion() {
		String version = iKnowingApplication.getInstance().getSharedPreferences(
				"notify", 0).getString("version_info", "");
		return version;
	}
	/**
	 * 
	 * @param day
	 */
	public static void setVDay(int day) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("notify", 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putInt("version_day", day);
		editor.commit();
	}

	/**
	 * 
	 * @return day
	 */
	public static int getVDay() {
		int day = iKnowingApplication.getInstance().getSharedPreferences(
				"notify", 0).getInt("version_day", 0);
		return day;
	}
	/**
	 * 
	 * @param pagetag
	 * @param isfirst
	 */
	public static void setGuide(String pagetag, boolean isfirst) {
		SharedPreferences spf = iKnowingApplication.getInstance()
				.getSharedPreferences("guide_"+ Setting.USER_ID, 0);
		SharedPreferences.Editor editor = spf.edit();
		editor.putBoolean(pagetag, isfirst);
		editor.commit();
		
		spf = iKnowingApplication.getInstance()
				.getSharedPreferences("guide_"+ "0", 0);
		editor = spf.edit();
		editor.putBoolean(pagetag, isfirst);
		editor.commit();
	}

	/**
	 * 
	 * @param pagetag
	 * @return isfirst
	 */
	public static boolean getGuide(String pagetag) {
		boolean isfirst = iKnowingApplication.getInstance().getSharedPreferences(
				"guide_"+ Setting.USER_ID, 0).getBoolean(pagetag, false);
		return isfirst;
	}
}
