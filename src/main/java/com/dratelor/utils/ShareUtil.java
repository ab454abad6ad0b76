/*
 * Enables sharing for a page only when its URL permits it, then fetches the Share singleton and
 * its controller and configures platforms and content; call initShare before using mShare or
 * mController, which otherwise stay null.
 */
package com.dratelor.utils;

import android.app.Activity;

import com.jovetech.product.Share;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMVideo;

public class ShareUtil {
	private Activity context;
	private boolean mIsShare;
	private Share mShare;
	private UMSocialService mController;
	private String webUrl;

	private UMVideo mWeixinVideo;
	private UMVideo mCircleVideo;
	private UMVideo mWeiboVideo;

	public ShareUtil(Activity context, String webUrl) {
		this.context = context;
		this.webUrl = webUrl;
	}

	public void initShare() {
		// A null webUrl throws NullPointerException here.
		mIsShare = checkShareEnabled(this.webUrl);
		if (mIsShare) {
			this.mShare = Share.getInstance(this.context);
			mController = this.mShare.getShareController();
			this.mShare.configPlatforms();
			this.mShare.setShareContent();
		}
	}

	private boolean checkShareEnabled(final String pUrl) {
		// Case-sensitive substring test anywhere in the URL, so "ALLOWSHARE" gives false.
		if (pUrl.contains("allowshare")) {
			return true;
		} else {
			return false;
		}
	}
}
