package com.dratelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.test.JVACCOUNT;

import com.dratelor.bean.Device;
import com.dratelor.utils.CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Shared set-up for the tests: session input, server state and waiting for background work. */
public class TestSupport {

	/** Runs the main looper until the condition holds (background tasks post back to it). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Caches devices with the given numbers (cloud flag 0, alarm on, server online), and clears the server. */
	public static ArrayList<Device> cacheDevices(String... fullNos) throws Exception {
		JVACCOUNT.accounts.clear();
		JVACCOUNT.devices.clear();
		JVACCOUNT.mailedCodes.clear();
		JVACCOUNT.flow = new JSONObject();
		ArrayList<Device> list = new ArrayList<Device>();
		for (String fullNo : fullNos) {
			Device dev = new Device();
			dev.setFullNo(fullNo);
			dev.setNickName("cam " + fullNo);
			dev.setAlarmSwitch(1);
			dev.setServerState(1);
			list.add(dev);
			JVACCOUNT.devices.put(fullNo, new JSONObject().put("cloud", 0).put("alarm", 1));
		}
		CacheUtil.saveDevList(list);
		ShadowLog.clear();
		return list;
	}

	/** The session of a signed-in user whom the server knows, with the cloud switch on. */
	public static void signIn(String user) throws Exception {
		HashMap<String, String> status = ((MainApplication) RuntimeEnvironment.getApplication()).getStatusHashMap();
		status.put("USER_NAME", user);
		status.put("CLOUD_SWITCH", "1");
		JVACCOUNT.accounts.put(user, new JSONObject());
	}

	/** The calls the app made to the camera library stand-in, in order. */
	public static List<String> jniCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Jni")) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** A device's text reply, as the camera library hands it to the app. */
	public static void deviceSays(int arg2, String json) {
		MainApplication.onJniNotify(165, 1, arg2, json);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
