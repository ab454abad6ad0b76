/*
 * Stand-in for the share SDK's setup: it hands out a controller and logs the setup steps.
 */
package com.jovetech.product;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.controller.UMSocialService;

public class Share {
	private static Share instance;
	private UMSocialService controller = new UMSocialService();

	public static Share getInstance(Context context) {
		if (instance == null) {
			instance = new Share();
		}
		return instance;
	}

	public UMSocialService getShareController() {
		return controller;
	}

	public void configPlatforms() {
		Log.i("Share", "configPlatforms");
	}

	public void setShareContent() {
		Log.i("Share", "setShareContent");
	}
}
