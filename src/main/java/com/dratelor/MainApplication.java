/*
 * Holds process-wide state and routes native-library callbacks to whichever BaseActivity resumed
 * last. BaseActivity reads the shared status map in onCreate and registers itself in onResume.
 */
package com.dratelor;

import android.app.Application;

import com.dratelor.activities.BaseActivity;
import com.dratelor.commons.MySharedPreference;

import java.util.HashMap;

/**
 * 应用入口：保存全局状态表，并把底层库的回调交给前台界面
 */
public class MainApplication extends Application {

	/* 全局状态表（LOCAL_LOGIN、USER_NAME、CLOUD_SWITCH、IS_LAN_ADD 等） */
	private HashMap<String, String> statusHashMap = new HashMap<String, String>();

	/* 当前接收回调的界面 */
	private static BaseActivity currentNotifyer;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity is created, so MySharedPreference calls made from screens find
		// the store ready.
		MySharedPreference.init(this);
	}

	public HashMap<String, String> getStatusHashMap() {
		return statusHashMap;
	}

	public static void setCurrentNotifyer(BaseActivity activity) {
		currentNotifyer = activity;
	}

	/**
	 * 底层库回调入口，交给前台界面的 onNotify
	 */
	public static void onJniNotify(int what, int arg1, int arg2, Object obj) {
		// Copying to a local first keeps the null check and the call on the same object even if
		// another screen registers in between. onNotify runs on the caller's thread.
		BaseActivity notifyer = currentNotifyer;
		if (notifyer != null) {
			notifyer.onNotify(what, arg1, arg2, obj);
		}
	}
}
