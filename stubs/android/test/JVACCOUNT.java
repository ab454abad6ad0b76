/*
 * Stand-in for the account/cloud server library (a server, not rebuilt here). Its state lives in
 * memory in the public maps below, which a test fills: accounts, the codes it "mails", the
 * user's flow record and the devices with their cloud and alarm flags and storage info. It answers
 * the calls the app makes from that state; an unknown account or device gets a non-zero result.
 */
package android.test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class JVACCOUNT {
	/* user -> {"mail", "phone", "password"} */
	public static final HashMap<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	/* user -> the reset code mailed to the account's mail */
	public static final HashMap<String, String> mailedCodes = new HashMap<String, String>();
	/* the user's flow record: ftype, csf, free, fuse */
	public static JSONObject flow = new JSONObject();
	/* fullNo -> {"cloud", "alarm", "cshost", "csspace"} */
	public static final HashMap<String, JSONObject> devices = new HashMap<String, JSONObject>();

	private static final int UNKNOWN = -1;
	private static final HashSet<String> checkedUsers = new HashSet<String>();
	private static final Random random = new Random();

	public static String GetMailPhoneNoSession(String user) {
		JSONObject account = accounts.get(user);
		if (account == null) {
			return "{\"result\":" + UNKNOWN + "}";
		}
		try {
			return new JSONObject().put("result", 0)
					.put("mail", account.optString("mail"))
					.put("phone", account.optString("phone")).toString();
		} catch (JSONException e) {
			return "{\"result\":" + UNKNOWN + "}";
		}
	}

	public static int SendResetMail(String user, String mail) {
		JSONObject account = accounts.get(user);
		if (account == null || "".equals(mail)
				|| !mail.equals(account.optString("mail"))) {
			return UNKNOWN;
		}
		mailedCodes.put(user, String.format("%06d", random.nextInt(1000000)));
		return 0;
	}

	public static int RandCodeCheck(String user, String code) {
		String mailed = mailedCodes.get(user);
		if (mailed == null || !mailed.equals(code)) {
			return UNKNOWN;
		}
		checkedUsers.add(user);
		return 0;
	}

	public static int ResetUserPasswordNoSession(String password, String user) {
		JSONObject account = accounts.get(user);
		if (account == null || !checkedUsers.remove(user)) {
			return UNKNOWN;
		}
		try {
			account.put("password", password);
		} catch (JSONException e) {
			return UNKNOWN;
		}
		mailedCodes.remove(user);
		return 0;
	}

	public static int ReportUserFlow(String account, String ystNum,
			int channel, int flowType, int alarmType, int size) {
		if (!accounts.containsKey(account)) {
			return UNKNOWN;
		}
		try {
			flow.put("fuse", flow.optInt("fuse") + size);
		} catch (JSONException e) {
			return UNKNOWN;
		}
		return 0;
	}

	/**
	 * Answers {"result":0,"resp":"{\"rt\":...}"}; result is non-zero only for a request that does
	 * not parse.
	 */
	public static String GetResponseByRequestDeviceShortConnectionServerV2(
			String request) {
		try {
			JSONObject req = new JSONObject(request);
			JSONObject resp = answer(req.getInt("mt"), req);
			return new JSONObject().put("result", 0)
					.put("resp", resp.toString()).toString();
		} catch (JSONException e) {
			return "{\"result\":" + UNKNOWN + "}";
		}
	}

	private static JSONObject answer(int mt, JSONObject req)
			throws JSONException {
		String user = req.optString("username");
		String dguid = req.optString("dguid");
		JSONObject device = devices.get(dguid);
		switch (mt) {
		case 2001:// 用户剩余流量
			return new JSONObject(flow.toString()).put("rt", 0);
		case 2002:// 云存储开关
		case 2003:// 安防开关
			if (!accounts.containsKey(user) || device == null) {
				return rt(UNKNOWN);
			}
			device.put(mt == 2002 ? "cloud" : "alarm", req.getInt("enable"));
			return rt(0);
		case 2004:// Iot云上的云存储标志
			if (device == null) {
				return rt(UNKNOWN);
			}
			device.put("cloud", req.getInt("enable"));
			return rt(0);
		case 2005:// 云存储信息
			if (device == null) {
				return rt(UNKNOWN);
			}
			return rt(0).put("cshost", device.optString("cshost"))
					.put("csspace", device.optString("csspace"));
		case 2017:// 删除设备
			if (!accounts.containsKey(user)) {
				return rt(UNKNOWN);
			}
			String[] fullNos = dguid.split(",");
			for (String fullNo : fullNos) {
				if (!devices.containsKey(fullNo)) {
					return rt(UNKNOWN);
				}
			}
			for (String fullNo : fullNos) {
				devices.remove(fullNo);
			}
			return rt(0);
		default:
			return rt(UNKNOWN);
		}
	}

	private static JSONObject rt(int rt) throws JSONException {
		return new JSONObject().put("rt", rt);
	}
}
