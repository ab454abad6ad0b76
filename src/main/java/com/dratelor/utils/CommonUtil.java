/*
 * Helpers for dp-to-pixel conversion and for widening touch areas.
 */
package com.dratelor.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

public class CommonUtil {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 向四周扩大 view 的触摸范围
	 */
	public static void expandViewTouchDelegate(final View view, final int px) {
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		// Posted so the hit rect is read after layout. The parent keeps one delegate, so a call
		// for another child replaces this one.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.inset(-px, -px);
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
