/*
 * Static fileMap is shared by all code that reaches it and outlives any single instance.
 */
package com.dratelor.activities;

import android.app.Activity;

import java.util.HashMap;

/**
 * 媒体列表：只保存共用的文件表
 */
public class JVMediaListActivity extends Activity {
	public static HashMap<String, String> fileMap = new HashMap<String, String>();
}
