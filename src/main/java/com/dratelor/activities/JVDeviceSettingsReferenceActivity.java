/*
 * Settings screen for one cached device. initSettings picks the device from CacheUtil by the
 * intent's index, initUi adds the settings fragment with the same extras, and native callbacks are
 * passed straight to that fragment.
 */
package com.dratelor.activities;

import android.os.Bundle;

import com.dratelor.bean.Device;
import com.dratelor.utils.CacheUtil;
import com.newsmy.temp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 设备设置：承载 JVDeviceSettingsReferenceFragment，回调交给它
 */
public class JVDeviceSettingsReferenceActivity extends BaseActivity {

	public Device device;
	public ArrayList<Device> deviceList;
	public int deviceIndex;
	/* 剩余流量 */
	public int totalFlow;
	public HashMap<String, String> streamMap;

	private JVDeviceSettingsReferenceFragment fragment;

	@Override
	protected void initSettings() {
		Bundle extras = getIntent().getExtras();
		// A missing key gives 0, so an empty cache closes the screen because 0 >= 0. With 3
		// devices, index 3 also closes it.
		deviceIndex = extras.getInt("deviceIndex", 0);
		totalFlow = extras.getInt("totalflow", 0);
		deviceList = CacheUtil.getDevList();
		// 缓存里没有这台设备时没有可设置的内容，直接关闭
		if (deviceIndex >= deviceList.size()) {
			finish();
			return;
		}
		device = deviceList.get(deviceIndex);
	}

	@Override
	protected void initUi() {
		// finish() does not stop onCreate, so initUi still runs after the early close and must
		// skip adding the fragment.
		if (device == null) {
			return;
		}
		fragment = new JVDeviceSettingsReferenceFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment).commit();
	}

	/**
	 * 右进左出动画
	 */
	public void executeAnimRightinLeftout() {
		// Takes effect only when called right after startActivity or finish.
		overridePendingTransition(R.anim.enter_right, R.anim.exit_left);
	}

	@Override
	public void onNotify(int what, int arg1, int arg2, Object obj) {
		fragment.onNotify(what, arg1, arg2, obj);
	}

	@Override
	public void onHandler(int what, int arg1, int arg2, Object obj) {

	}

	@Override
	protected void saveSettings() {

	}

	@Override
	protected void freeMe() {

	}
}
