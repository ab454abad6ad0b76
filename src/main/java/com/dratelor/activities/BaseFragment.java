/*
 * Base for fragments hosted by a BaseActivity. onAttach keeps the host in mActivity, and
 * fragHandler delivers posted messages to onHandler on the main thread.
 */
package com.dratelor.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 所有 Fragment 的基类：回调经 fragHandler 交给 onHandler
 */
public abstract class BaseFragment extends Fragment {

	protected Button leftBtn;
	protected Button rightBtn;
	protected RelativeLayout alarmnet;
	protected TextView accountError;
	protected TextView currentMenu;

	protected BaseActivity mActivity;

	protected Handler fragHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onHandler(msg.what, msg.arg1, msg.arg2, msg.obj);
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Because of this cast the host must extend BaseActivity; any other activity throws
		// ClassCastException here.
		mActivity = (BaseActivity) activity;
	}

	/**
	 * Hosts such as JVTabActivity call this from their own onNotify, so it runs on the thread that
	 * delivered the native callback.
	 */
	abstract public void onNotify(int what, int arg1, int arg2, Object obj);

	abstract public void onHandler(int what, int arg1, int arg2, Object obj);
}
