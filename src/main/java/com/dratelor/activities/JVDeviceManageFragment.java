/*
 * Keeps only a static click position, shared process-wide and 0 until assigned.
 */
package com.dratelor.activities;

import android.support.v4.app.Fragment;

/**
 * 设备管理：只保存设置界面共用的点击位置
 */
public class JVDeviceManageFragment extends Fragment {
	public static int clickIndex;
}
