/*
 * Builds JSON requests for the account server's device and flow calls, sends each one through a
 * single short-connection call and unwraps the reply. Every public method starts from newRequest,
 * which stamps the request type and the fixed protocol fields. It then adds its own keys and
 * passes the object either to request, for the raw resp text, or to requestRt, for the rt code
 * inside that text. No state is kept between calls.
 */
package com.dratelor.utils;

import android.test.JVACCOUNT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号服务器上的设备与流量请求，每个请求一条短连接
 */
public class DeviceUtil {
	/* 请求类型 */
	private static final int MT_USER_SUR_FLOW = 2001;
	private static final int MT_CLOUD_SETTINGS = 2002;
	private static final int MT_ALARM_SETTINGS = 2003;
	private static final int MT_CLOUD_SETTINGS_TO_IPC = 2004;
	private static final int MT_CLOUD_STORAGE_INFO = 2005;

	/**
	 * 用户剩余流量 json：rt, ftype, csf, free, fuse
	 */
	public static String getUserSurFlow() {
		// Only the three common fields are sent. The caller gets the resp text unparsed, or an
		// empty string on failure.
		return request(newRequest(MT_USER_SUR_FLOW));
	}

	/**
	 * 开关设备的云存储，返回 rt
	 */
	public static int saveCloudSettings(int type, int enabled, String user,
			String fullNo) {
		return saveSwitch(MT_CLOUD_SETTINGS, type, enabled, user, fullNo);
	}

	/**
	 * 开关设备的安防，返回 rt
	 */
	public static int saveSettings(int type, int alarmOn, String user,
			String fullNo) {
		return saveSwitch(MT_ALARM_SETTINGS, type, alarmOn, user, fullNo);
	}

	/**
	 * 修改Iot云保存的设备云存储标志，返回 rt
	 */
	public static int saveCloudSettingsToIPC(String fullNo, int value) {
		JSONObject req = newRequest(MT_CLOUD_SETTINGS_TO_IPC);
		try {
			// The device number goes under dguid and the flag under enable. Unlike saveSwitch, no
			// username or type is sent.
			req.put("dguid", fullNo).put("enable", value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestRt(req);
	}

	/**
	 * 设备通道的云存储信息 json：rt, cshost, csspace
	 */
	public static String getDevCloudStorageInfo(String ystNum, int channel) {
		JSONObject req = newRequest(MT_CLOUD_STORAGE_INFO);
		try {
			// The channel travels under dcn next to the device number.
			req.put("dguid", ystNum).put("dcn", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request(req);
	}

	/**
	 * The cloud and alarm switches share this body and differ only in mt, so another switch of
	 * this shape needs just its own request type and a wrapper.
	 */
	private static int saveSwitch(int mt, int type, int enabled, String user,
			String fullNo) {
		JSONObject req = newRequest(mt);
		try {
			req.put("username", user).put("dguid", fullNo).put("type", type)
					.put("enable", enabled);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestRt(req);
	}

	private static JSONObject newRequest(int mt) {
		JSONObject req = new JSONObject();
		try {
			// mt selects the request, while pv and lpt are the same on every request built here. A
			// JSONException only prints its trace, and the partly filled object is still returned.
			req.put("mt", mt).put("pv", "2.0").put("lpt", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return req;
	}

	/* 返回 resp，失败时返回"" */
	private static String request(JSONObject req) {
		try {
			JSONObject respObject = new JSONObject(
					JVACCOUNT.GetResponseByRequestDeviceShortConnectionServerV2(req
							.toString()));
			// A missing result reads as -1, so only an explicit 0 counts as success. The resp text
			// is then passed on unparsed, and a missing resp yields an empty string.
			if (respObject.optInt("result", -1) == 0) {
				return respObject.optString("resp", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on a non-zero result or a reply that cannot be parsed.
		return "";
	}

	private static int requestRt(JSONObject req) {
		try {
			// A failed request returns an empty string, which JSONObject cannot parse, so failure
			// lands in the catch and gives -1. A parsed resp without rt also gives -1. For
			// example, resp {"rt":0} returns 0.
			return new JSONObject(request(req)).optInt("rt", -1);
		} catch (JSONException e) {
			return -1;
		}
	}
}
