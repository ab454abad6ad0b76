/*
 * Helpers for parsing device replies, building per-device image paths under a scene folder,
 * deleting those folders, and reading the app version and language.
 */
package com.dratelor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dratelor.bean.Device;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class ConfigUtil {
	/* 设备场景图目录 */
	private static final String SCENE_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "dratelor"
			+ File.separator + "scene" + File.separator;

	/**
	 * 把设备返回的 "key=value;key=value;" 文本拆成 map
	 */
	public static HashMap<String, String> genMsgMap(String msg) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (msg == null) {
			return map;
		}
		// Splits at the first '=' only: "a=1;k=x=y;=z;c" gives a=1 and k=x=y, skipping the empty
		// key and the item without '='. Repeated keys keep the last value.
		for (String item : msg.split(";")) {
			int index = item.indexOf("=");
			if (index > 0) {
				map.put(item.substring(0, index), item.substring(index + 1));
			}
		}
		return map;
	}

	/**
	 * 设备场景图路径，big 为 false 时取缩略图
	 */
	public static String getImgPath(Device device, boolean big) {
		// Example: fullNo AB1 with big false gives a path ending in scene/AB1/small.jpg.
		return SCENE_PATH + device.getFullNo() + File.separator
				+ (big ? "big.jpg" : "small.jpg");
	}

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 1：中文，2：其它语言
	 */
	public static int getServerLanguage() {
		// Matches any region, so zh-TW and zh-CN both give 1.
		if ("zh".equals(Locale.getDefault().getLanguage())) {
			return 1;
		}
		return 2;
	}

	/**
	 * 只有一个账号服务器，无需选择
	 */
	public static int configClusterServer(String user) {
		return 0;
	}

	/**
	 * 删除设备的本地文件夹
	 */
	public static void deleteSceneFolder(String fullNo) {
		deleteFile(new File(SCENE_PATH + fullNo));
	}

	private static void deleteFile(File file) {
		// Children go first because a directory must be empty before it can be deleted. listFiles
		// returns null for a plain or missing file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
