/*
 * onCreate sets up process-wide statics once: the singleton, the image displayer and three
 * placeholder bitmaps, which screens read directly. It also keeps a registry of open activities so
 * that exit can close them all. The statics are null to any code that runs before onCreate.
 */
package com.calrino.android;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calrino.utils.asyncing.BitmapDisplayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The application object: app-wide state shared by the screens.
 */
public class iKnowingApplication extends Application {

	private static iKnowingApplication instance;

	/** Open CommentListAct, or null; set and cleared by that screen. */
	public static Activity comAct;

	/** Open NoteDetailAct or ActivityDetailAct, or null; set and cleared by those screens. */
	public static Activity noteAct;

	/** Loads portraits and logos into image views. */
	public static BitmapDisplayer mPhotoBitmap;

	/** Shown while a portrait, group logo or activity logo loads, and when it fails. */
	public static Bitmap loadingPortraitImageBt;
	public static Bitmap loadingGroupImageBt;
	public static Bitmap loadingHuodongImageBt;

	/**
	 * Activities registered through addActivity. Weak references, so a registered activity that
	 * has gone away is not kept in memory.
	 */
	private final ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	/** The main menu screen (ListBaseAct). */
	private Activity mainAct;

	/**
	 * Returns the object stored in onCreate; it is null before then.
	 */
	public static iKnowingApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set first, so getInstance works for anything the following lines construct.
		instance = this;
		mPhotoBitmap = new BitmapDisplayer();
		// Each placeholder is decoded once and the same Bitmap object is shared by every screen.
		loadingPortraitImageBt = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_portrait);
		loadingGroupImageBt = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_group);
		loadingHuodongImageBt = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_huodong);
	}

	/**
	 * Registers an activity that exit() will finish. Entries of finished or collected
	 * activities are dropped here.
	 */
	public synchronized void addActivity(Activity activity) {
		// The loop walks backwards so that removing an entry does not shift the entries still to
		// be visited.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (a == null || a.isFinishing()) {
				activities.remove(i);
			}
		}
		// Adding the same activity twice creates two entries. exit finishes it once, because the
		// second entry then sees isFinishing.
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every registered activity that is still open. The process keeps running, so an
	 * activity started just before this call stays.
	 */
	public synchronized void exit() {
		// Synchronized with addActivity, so the list cannot change during this loop.
		for (WeakReference<Activity> ref : activities) {
			Activity a = ref.get();
			if (a != null && !a.isFinishing()) {
				a.finish();
			}
		}
		// The list is cleared afterwards, so activities added later start a fresh registry.
		activities.clear();
	}

	public Activity getMainAct() {
		return mainAct;
	}

	/**
	 * Nothing in this class clears mainAct, so it keeps a strong reference to whatever was last
	 * set.
	 */
	public void setMainAct(Activity mainAct) {
		this.mainAct = mainAct;
	}
}
