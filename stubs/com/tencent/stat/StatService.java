/*
 * Stand-in for the analytics library: events are only logged under the tag "StatService".
 */
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public class StatService {

	public static void trackCustomEvent(Context context, String event,
			String... args) {
		Log.i("StatService", event + Arrays.toString(args));
	}
}
