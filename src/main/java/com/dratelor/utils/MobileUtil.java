/*
 * Reports whether a directory exists, creating it and any missing parents when absent.
 */
package com.dratelor.utils;

import java.io.File;

public class MobileUtil {

	public static boolean createDirectory(File dir) {
		return dir.exists() || dir.mkdirs();
	}
}
