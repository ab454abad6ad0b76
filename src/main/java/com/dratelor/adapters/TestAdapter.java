/*
 * Feeds a list of 31 fixed labels into simple one-line rows, reusing a row view when the list
 * offers one.
 */
package com.dratelor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 调试入口列表：每行显示 TestActivity 在该位置打开的界面，不打开界面的行只显示序号
 */
public class TestAdapter extends BaseAdapter {
	/**
	 * Numeric entries equal their own index (7, 20, 23, 26), so adding or removing an entry shifts
	 * the position of every later label.
	 */
	private static final String[] ROWS = { "AddThirdDevActivity",
			"CustomDialogActivity", "JVAddDeviceActivity",
			"JVAddIpDeviceActivity", "JVBoundEmailActivity",
			"JVChannelListActivity", "JVChannelsActivity", "7",
			"JVDeviceManageActivity", "JVEditOldPassActivity",
			"JVEditOldUserInfoActivity", "JVEditPassActivity",
			"JVFeedbackActivity", "JVWebViewActivity", "JVGuideActivity",
			"JVIpconnectActivity", "JVLoginActivity",
			"JVOffLineDialogActivity", "JVPlayActivity",
			"JVQuickSettingActivity", "20", "JVRegisterActivity",
			"JVRemoteListActivity", "23", "JVRemotePlayBackActivity",
			"JVRemoteSettingActivity", "26", "JVVideoActivity",
			"JVWelcomeActivity", "PlayActivity", "ThirdDevListActivity" };

	private LayoutInflater mInflater;

	public TestAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return ROWS.length;
	}

	@Override
	public Object getItem(int position) {
		return ROWS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false applies the list's layout params without attaching the
			// row. The root of this layout is a TextView, which the cast below relies on.
			convertView = mInflater.inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(ROWS[position]);
		return convertView;
	}
}
