/*
 * Connects and disconnects a device on one fixed native window, and sorts a device list by full
 * number.
 */
package com.dratelor.utils;

import android.content.Context;

import com.dratelor.Jni;
import com.dratelor.bean.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PlayUtil {
	/* 设置界面使用的窗口 */
	private static final int WINDOW = 1;

	public static void connectDevice(Device device) {
		Jni.connect(WINDOW, device.getFullNo());
	}

	public static void disconnectDevice() {
		Jni.disconnect(WINDOW);
	}

	/**
	 * 按云视通号排序
	 */
	public static void sortList(ArrayList<Device> devList, Context context) {
		// Sorts the list in place by the string order of getFullNo, so "A10" comes before "A2".
		Collections.sort(devList, new Comparator<Device>() {
			@Override
			public int compare(Device lhs, Device rhs) {
				return lhs.getFullNo().compareTo(rhs.getFullNo());
			}
		});
	}
}
