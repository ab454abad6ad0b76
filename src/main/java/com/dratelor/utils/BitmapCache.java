/*
 * Lazily created singleton that keeps decoded bitmaps by file path; a bitmap is decoded once and
 * then shared by every caller.
 */
package com.dratelor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

/**
 * 图片内存缓存
 */
public class BitmapCache {
	private static BitmapCache instance;
	private HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * 取文件解码后的图片，文件不存在时返回 null
	 */
	public Bitmap getBitmap(String path, String kind, String extra) {
		Bitmap bitmap = cache.get(path);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			// Failed decodes are not stored, so a missing file is tried again on the next call.
			if (bitmap != null) {
				cache.put(path, bitmap);
			}
		}
		return bitmap;
	}
}
