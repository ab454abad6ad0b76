/*
 * Base for every screen. onCreate wires in the application's shared status map and then calls
 * initSettings before initUi. onResume makes the screen the target of native callbacks, and
 * onPause saves settings and closes the wait dialog. Native callbacks arrive in onNotify on the
 * caller's thread; subclasses post to handler to get onHandler on the main thread.
 */
package com.dratelor.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelor.MainApplication;

import java.util.HashMap;

/**
 * 所有界面的基类：回调经 handler 交给 onHandler
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Button leftBtn;
	protected Button rightBtn;
	protected TextView currentMenu;
	protected RelativeLayout alarmnet;
	protected TextView accountError;

	public HashMap<String, String> statusHashMap;
	public ProgressDialog proDialog;

	/**
	 * Created with the activity on the main thread, so messages sent from any thread are handled
	 * there.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onHandler(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initSettings so subclasses can read it there. It is the same map instance
		// every screen sees.
		statusHashMap = ((MainApplication) getApplication())
				.getStatusHashMap();
		initSettings();
		initUi();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.setCurrentNotifyer(this);
	}

	@Override
	protected void onPause() {
		saveSettings();
		dismissDialog();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		freeMe();
		super.onDestroy();
	}

	/**
	 * 显示等待框
	 */
	public void createDialog(String msg, boolean cancelable) {
		// One dialog per screen is reused; calling again while it shows only changes its text and
		// cancelability.
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage(msg);
		proDialog.setCancelable(cancelable);
		if (!proDialog.isShowing()) {
			proDialog.show();
		}
	}

	/**
	 * 关闭等待框
	 */
	public void dismissDialog() {
		if (proDialog != null && proDialog.isShowing()) {
			proDialog.dismiss();
		}
	}

	public void showTextToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/* 底层回调 */
	abstract public void onNotify(int what, int arg1, int arg2, Object obj);

	/* handler 回调 */
	abstract public void onHandler(int what, int arg1, int arg2, Object obj);

	abstract protected void initSettings();

	abstract protected void initUi();

	abstract protected void saveSettings();

	abstract protected void freeMe();
}
