/*
 * Stand-in for the native camera/player library (a device, not rebuilt here). Every call is
 * logged under the tag "Jni" with its arguments, and CloudStoreClose tells whether a cloud file was
 * open; the device's answers reach the app through MainApplication.onJniNotify, the way the
 * native library calls back.
 */
package com.dratelor;

import android.util.Log;
import android.view.Surface;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class Jni {
	private static final String TAG = "Jni";
	/* a cloud file is open between CloudStorePlay and CloudStoreClose */
	private static boolean cloudPlaying;

	private static void log(String call, Object... args) {
		Log.i(TAG, call + Arrays.deepToString(args));
	}

	public static void connect(int window, String ystNum) {
		log("connect", window, ystNum);
	}

	public static void disconnect(int window) {
		log("disconnect", window);
	}

	public static void sendTextData(int window, byte uchType, int length,
			int flag) {
		log("sendTextData", window, uchType, length, flag);
	}

	public static void sendString(int window, byte uchType, boolean isExtend,
			int count, int type, String data) {
		log("sendString", window, uchType, isExtend, count, type, data);
	}

	public static void sendBytes(int window, byte uchType, byte[] data,
			int size) {
		log("sendBytes", window, uchType, data, size);
	}

	public static void sendSuperBytes(int window, byte uchType,
			boolean isExtend, int count, int type, int packetType,
			int packetCount, int packetIndex, byte[] data, int size) {
		log("sendSuperBytes", window, uchType, isExtend, count, type,
				packetType, packetCount, packetIndex, data, size);
	}

	public static void CloudStorePlay(int window, String filePath,
			String playUrl, String fileName, Surface surface,
			boolean isTryPlay, String thumbnail, String authJson) {
		log("CloudStorePlay", window, filePath, playUrl, fileName, isTryPlay,
				thumbnail, authJson);
		cloudPlaying = true;
	}

	/**
	 * 0 when a cloud file was open, -1 when there was nothing to close.
	 */
	public static int CloudStoreClose() {
		log("CloudStoreClose");
		int ret = cloudPlaying ? 0 : -1;
		cloudPlaying = false;
		return ret;
	}

	public static void pause(int window) {
		log("pause", window);
	}

	public static void resume(int window, Surface surface) {
		log("resume", window);
	}

	/**
	 * The resource's address on the storage host that the storage info names.
	 */
	public static String GenSignedCloudUri(String resource, String storageJson) {
		log("GenSignedCloudUri", resource, storageJson);
		try {
			return "http://"
					+ new JSONObject(storageJson).optString("cshost")
					+ resource;
		} catch (JSONException e) {
			return "";
		}
	}
}
