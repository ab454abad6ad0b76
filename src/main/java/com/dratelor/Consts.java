/*
 * Builds fixed paths under a dratelor folder on external storage. Each constant ends with a
 * separator, so callers can append file names directly.
 */
package com.dratelor;

import android.os.Environment;

import java.io.File;

public class Consts {
	private static final String APP_PATH = Environment
			.getExternalStorageDirectory().getPath()
			+ File.separator
			+ "dratelor" + File.separator;

	/* 报警图片目录 */
	public static final String ALARM_IMG_PATH = APP_PATH + "alarm"
			+ File.separator;

	/* 云存储录像目录 */
	public static final String CLOUDVIDEO_PATH = APP_PATH + "cloudvideo"
			+ File.separator;

	/* 是否已获取设备列表 */
	public static final String HAG_GOT_DEVICE = "HAG_GOT_DEVICE";
}
