/*
 * Keeps the device list in memory plus a number-to-nickname map rebuilt on each save. getDevList
 * hands out the stored list itself.
 */
package com.dratelor.utils;

import com.dratelor.bean.Device;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 内存中的设备列表缓存
 */
public class CacheUtil {
	private static ArrayList<Device> DEVICE_CACHE = new ArrayList<Device>();
	/* 云视通号 -> 昵称 */
	private static HashMap<String, String> nickMap = new HashMap<String, String>();

	public static ArrayList<Device> getDevList() {
		return DEVICE_CACHE;
	}

	public static void saveDevList(ArrayList<Device> devList) {
		DEVICE_CACHE = devList;
		nickMap.clear();
		// Duplicate numbers keep the last device's name. Removing a nickname leaves the list
		// unchanged.
		for (Device dev : devList) {
			nickMap.put(dev.getFullNo(), dev.getNickName());
		}
	}

	public static void removeDevFromNcikMap(String fullNo) {
		nickMap.remove(fullNo);
	}
}
