/*
 * Shows the cloud-storage settings list for one cached device and lets the user switch that
 * device's cloud service on or off. initSettings reads the window and device index from the
 * intent, queries the remaining flow, stores the device's cloud flags in shared preferences, sends
 * two native requests on the window and starts a 15-second timeout. A text reply with flag 3
 * cancels the effect of that timeout, resolves the stream info and only then attaches the item
 * click listener. DataThread builds the list items from a JSON config off the UI thread, and
 * UiThreadRunnable binds them. onNotify posts callbacks to the handler, except what 23, which runs
 * CloudSwitchTask.
 */
package com.dratelor.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelor.Consts;
import com.dratelor.Jni;
import com.dratelor.adapters.CloudStoreSettingAdapter;
import com.dratelor.bean.Device;
import com.dratelor.bean.MoreFragmentBean;
import com.dratelor.commons.MyLog;
import com.dratelor.commons.MySharedPreference;
import com.dratelor.utils.CacheUtil;
import com.dratelor.utils.ConfigUtil;
import com.dratelor.utils.DeviceUtil;
import com.dratelor.utils.JsonFileReader;
import com.dratelor.utils.ListViewUtil;
import com.newsmy.temp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云存储界面
 * 
 * */
public class JVCloudStoreActivity extends BaseActivity {

	/* 云存储界面列表 */
	private ListView cloudstoreListView;

	/* 该界面数据集合 */
	private List<MoreFragmentBean> dataList = new ArrayList<MoreFragmentBean>();
	/**
	 * Created only in UiThreadRunnable, so it stays null until DataThread has finished;
	 * CloudSwitchTask.onPostExecute refreshes it.
	 */
	private CloudStoreSettingAdapter cloudStoreSettingAdapter;
	/**
	 * 推送通道标志 -1:未确定，0:通过MobileCH判定 1:通过MobileQuality判定
	 */
	private int alarm_way_flag = -1;
	/**
	 * Window index from the intent, used for the Jni requests and to filter 161 callbacks by arg1.
	 */
	private int window;
	/* 布防标志 */
	private int safeenabled;
	/* 该设备在list列表里的索引 */
	private int deviceIndex = 0;
	/* 云服务开启标志，默认：2（从设备上获取） */
	private int Cloudenable = 2;

	/* 剩余流量 */
	private int tatolFlow = 0;

	/**
	 * Taken from deviceList, so the cloud flag that CloudSwitchTask toggles on it is persisted
	 * when deviceList is saved through CacheUtil.
	 */
	private Device device;
	private ArrayList<Device> deviceList;
	/* 判断获取告警信息是否成功 */
	private boolean isget;
	private boolean ismoveclick;
	private boolean isprotectclick;
	/**
	 * Base name of the config file read by DataThread ("cloudstore_setting.json") and the key
	 * passed to getDataListByJson.
	 */
	private final String JSONTAG = "cloudstore_setting";

	/* 点击事件监听 */
	View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the left button is handled; the right button is hidden in initUi.
			switch (v.getId()) {
			case R.id.btn_left: {
				activityFinish();
				break;
			}
			default:
				break;
			}
		}
	};

	/* 未获取到告警信息时提示并退出 */
	Runnable runable = new Runnable() {
		@Override
		public void run() {
			// isget is set only by a flag-3 text reply in onHandler, so without one this closes
			// the screen 15 s after initSettings.
			if (!isget) {
				showTextToast(R.string.str_alarm_notice);
				activityFinish();
			}
		}
	};

	/*************************** 重写的方法 开始 ********************************************/

	/* Callback处理画面变化 */
	@Override
	public void onHandler(int what, int arg1, int arg2, Object obj) {
		switch (what) {
		/* 连接状态变化 */
		case 161: {
			// Callbacks arrive for every window; those for another window are only logged.
			if (window != arg1) {
				MyLog.e("DeviceSetting",
						"---------不是不是不是不是本window的回调---------->" + arg1);
				break;
			}

			// arg2 values 2, 4, 6 and 7 pass silently; every other value shows the connection
			// error toast.
			switch (arg2) {
			case 2:
			case 4:
			case 6:
			case 7:
				break;
			default:
				showTextToast(R.string.str_alarm_connect_except);
				break;
			}
			break;
		}

		/* 文本数据 */
		case 165: {
			switch (arg2) {

			case 81: {
				String allStr = obj.toString();
				MyLog.v("Alarm", "文本数据--" + allStr);

				try {
					JSONObject dataObj = new JSONObject(allStr);
					int flag = dataObj.getInt("flag");
					// Only flag 3 is handled: it marks the reply as received, closes the dialog
					// and turns the "msg" string into a key-value map for ResolveStreamInfo.
					switch (flag) {
					case 3: {
						isget = true;
						dismissDialog();
						HashMap<String, String> streamMap = ConfigUtil
								.genMsgMap(dataObj.getString("msg"));
						ResolveStreamInfo(streamMap);
					}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onNotify(int what, int arg1, int arg2, Object obj) {
		// what 23 starts a toggle instead of reaching the handler, only when Cloudenable is not 2
		// and the stored CLOUD_SWITCH value, which must be an integer string, is nonzero.
		if (what == 23) {
			if (2 != Cloudenable
					&& Integer.valueOf(statusHashMap.get("CLOUD_SWITCH")) != 0) {
				createDialog("", true);
				CloudSwitchTask cloudtask = new CloudSwitchTask();
				cloudtask.execute(new String[3]);
			}
		} else
			handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}

	/* 初始化数据 */
	@Override
	protected void initSettings() {
		setContentView(R.layout.cloudstore_manage_layout);
		Bundle extras = getIntent().getExtras();
		window = extras.getInt("window", 0);
		// The caller must pass a deviceIndex inside the cached device list; with an empty list the
		// screen closes.
		deviceIndex = extras.getInt("deviceIndex", -1);
		/* 查询云存储流量 */
		tatolFlow = checkoutLeftFlow();
		// With an empty list device stays null and the check below closes the screen.
		deviceList = CacheUtil.getDevList();
		if (deviceList.size() != 0) {
			device = deviceList.get(deviceIndex);
		}
		if (device == null) {
			activityFinish();
			// The return keeps the native requests and the timeout from being started for a
			// missing device.
			return;
		}
		Cloudenable = device.getCloudEnabled();

		/* 云服务开启标志 */
		if (0 != Cloudenable && 1 != Cloudenable) {
			// Any value other than 0 or 1, for example 2, stores true here; 0 and 1 store false.
			MySharedPreference.putBoolean("Cloudenable", true);
		} else {
			MySharedPreference.putBoolean("Cloudenable", false);
		}

		/* 记录是关闭,还是开启状态 */
		if (Cloudenable == 0) {
			// CloudService is written only for 0 or 1; any other value leaves the previously
			// stored value.
			MySharedPreference.putBoolean("CloudService", false);
		} else if (1 == Cloudenable) {
			MySharedPreference.putBoolean("CloudService", true);
		}

		// The handler's 165/81 branch is what sets isget; if it has not run within the 15 s delay
		// below, runable closes the screen.
		Jni.sendBytes(window, (byte) 117, new byte[0], 0);
		Jni.sendTextData(window, (byte) 81, 8, 3);
		handler.postDelayed(runable, 15000L);

		// The list loads on a background thread, so callbacks may arrive before the adapter
		// exists.
		initDatalist();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/* 初始化界面 */
	@Override
	protected void initUi() {
		cloudstoreListView = (ListView) findViewById(R.id.cloudstorelist);

		leftBtn = (Button) findViewById(R.id.btn_left);
		rightBtn = (Button) findViewById(R.id.btn_right);
		currentMenu = (TextView) findViewById(R.id.currentmenu);

		leftBtn.setOnClickListener(MyOnClickListener);
		rightBtn.setVisibility(View.GONE);

		currentMenu.setText(getResources().getString(R.string.cloudstore_title));

	}

	/**
	 * 获取云存储剩余流量
	 * 
	 * @return 云存储总剩余流量（免费+收费）
	 * */
	private int checkoutLeftFlow() {
		// Calls DeviceUtil.getUserSurFlow on the calling thread. rt other than 0 or 1 gives -1, rt
		// 1 gives 1, and rt 0 gives paid left plus free left. Example: csf 500, free 1000, fuse
		// 300 gives 500 + 700 = 1200. A JSON error returns 0.
		int total_left = 0; // 总剩余流量

		String resJson = DeviceUtil.getUserSurFlow();
		Log.e("cloud", "check flow res:" + resJson);
		try {
			JSONObject resObj = new JSONObject(resJson);
			int ret = resObj.optInt("rt");
			if (ret != 0 && ret != 1) {
				return -1;
			} else if (ret == 1) {
				return 1;
			}

			int fee_type = 0; // 付费类型
			int charge_left = 0; // 收费剩余

			// ftype 0 and 1 both read csf; any other ftype leaves the paid part at 0.
			fee_type = resObj.optInt("ftype", 0);

			if (fee_type == 0) {

				charge_left = resObj.optInt("csf", 0);

			} else if (fee_type == 1) {
				charge_left = resObj.optInt("csf", 0);
			}

			// Negative fields are clamped to 0 so they cannot lower the total.
			if (charge_left < 0) {
				charge_left = 0;
			}

			int free_total = resObj.optInt("free", 0); // 免费流量总数
			if (free_total < 0) {
				free_total = 0;
			}

			int free_used = resObj.optInt("fuse", 0); // 免费流量已用

			if (free_used < 0) {
				free_used = 0;
			}

			int free_left = 0;

			// Usage above the free total gives 0 free left; for example, free 1000 with fuse 1200
			// adds nothing.
			if (free_used <= free_total) {
				free_left = free_total - free_used;
			}

			total_left = charge_left + free_left;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return total_left;
	}

	/**
	 * 解析设备返回的码流信息
	 * */
	private void ResolveStreamInfo(HashMap<String, String> map) {
		// MobileQuality present gives flag 1; otherwise MobileCH must equal "2" for flag 0, and
		// anything else toasts and finishes. finish() does not return early, so the steps below
		// still run.
		dismissDialog();
		String MobileQuality = map.get("MobileQuality");
		if (MobileQuality == null) {
			String MobileCH = map.get("MobileCH");
			if (MobileCH != null) {
				if (!MobileCH.equals("2")) {
					showTextToast(R.string.not_support_this_func);
					activityFinish();
				} else {
					alarm_way_flag = 0;
				}
			} else {
				showTextToast(R.string.not_support_this_func);
				activityFinish();
			}
		} else {
			alarm_way_flag = 1;
		}

		// For flag 0, or -1 after the unsupported path, the arm state is read from the device.
		if (alarm_way_flag != 1) {
			/* 布防标志 */
			safeenabled = device.getAlarmSwitch();
		}

		if (isprotectclick) {
			if (1 == safeenabled) {
				showTextToast(R.string.protect_open_succ);
			} else {
				showTextToast(R.string.protect_close_succ);
			}
		}
		// Item clicks become active only here, after a device reply has been resolved.
		cloudstoreListView.setOnItemClickListener(MyonItemClickListener);
	}

	/**
	 * 返回
	 * */
	private void activityFinish() {
		finish();
	}

	@Override
	protected void saveSettings() {

	}

	@Override
	protected void freeMe() {
		// Clears the stored "alarmtime" value to an empty string when the screen is released.
		MySharedPreference.putString("alarmtime", "");
	}

	/*************************** 重写的方法 结束 ********************************************/

	/*
	 * 初始化数据集合
	 */
	private void initDatalist() {
		new DataThread().start();
	}

	/**
	 * 启用、关闭云服务
	 */
	class CloudSwitchTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Result 0 flips the device flag from its current value, updates CloudService, saves
			// the list and marks HAG_GOT_DEVICE. Example: a device at 1 asked for 0, so success
			// sets 0 and shows the close-success toast.
			dismissDialog();
			if (result == 0) {
				if (1 == device.getCloudEnabled()) {
					device.setCloudEnabled(0);
					showTextToast(R.string.cloud_close_succ);
					MySharedPreference.putBoolean("CloudService", false);
				} else {
					device.setCloudEnabled(1);
					showTextToast(R.string.cloud_open_succ);
					MySharedPreference.putBoolean("CloudService", true);
				}
				CacheUtil.saveDevList(deviceList);
				statusHashMap.put(Consts.HAG_GOT_DEVICE, "true");
			} else if (1000 == result) {
				showTextToast(R.string.device_offline);
			} else {
				if (1 == device.getCloudEnabled()) {
					showTextToast(R.string.cloud_close_fail);
				} else {
					showTextToast(R.string.cloud_open_fail);
				}
			}
			// Runs after every outcome so the list redraws.
			cloudStoreSettingAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute() {
        	
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays -1 if the request throws, which onPostExecute shows as a failure.
			int res = -1;
			try {
				int enabled;
				if(device==null){
					device = deviceList.get(deviceIndex);
				}
				// The requested state is the opposite of the current one: 1 asks for 0, and any
				// other value asks for 1.
				if (1 == device.getCloudEnabled()) {
					enabled = 0;
				} else {
					enabled = 1;
				}

				// Runs on the task's background thread; its return value becomes onPostExecute's
				// result.
				res = DeviceUtil.saveCloudSettings(0, enabled,
						statusHashMap.get("USER_NAME"),
						device.getFullNo());
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
	}

	/*************************** 新增线程 开始 ********************************************/

	/**
	 * 读取json配置生成数据集合
	 */
	class DataThread extends Thread {

		@Override
		public void run() {
			// dataList is replaced on this worker thread before UiThreadRunnable reads it on the
			// UI thread.
			dataList = new ArrayList<MoreFragmentBean>();
			String jsonStr = JsonFileReader.getJson(getBaseContext(), JSONTAG
					+ ".json");
			dataList = JsonFileReader.getDataListByJson(getBaseContext(),
					jsonStr, JSONTAG);
			// The adapter and ListView must be set up on the UI thread, so binding is posted
			// there.
			runOnUiThread(new UiThreadRunnable());

		}
	}

	class UiThreadRunnable implements Runnable {
		@Override
		public void run() {
			// A missing LOCAL_LOGIN value parses as false.
			boolean isLocal = Boolean.valueOf(statusHashMap
					.get("LOCAL_LOGIN"));
			cloudStoreSettingAdapter = new CloudStoreSettingAdapter(
					JVCloudStoreActivity.this, JVCloudStoreActivity.this.dataList,
					isLocal, tatolFlow, device);
			cloudstoreListView.setAdapter(cloudStoreSettingAdapter);
			// Resizes the list to the total height of its child rows.
			ListViewUtil.setListViewHeightBasedOnChildren(cloudstoreListView);
		}

	}

	/*************************** 新增线程 结束 ********************************************/

	/************************** 新增方法开始 ********************************************/
	/**
	 * ListView的CLick事件监听
	 */
	AdapterView.OnItemClickListener MyonItemClickListener = new AdapterView.OnItemClickListener() {

		// Only the "CloudStore" item does anything: with no flow left (0, or -1 from a failed
		// query) it shows the no-flow toast. Every other item falls through with no action.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/* 云存储菜单 */
			if (!dataList.get(position).getItemFlag().equals("CloudStoreInput")
					&& !dataList.get(position).getItemFlag()
							.equals("CloudStoreAlarmInfo")) {
				if (dataList.get(position).getItemFlag().equals("CloudStore")) {
					if (tatolFlow <= 0) {
						showTextToast(R.string.no_flow_error);
						return;
					}
				}
			}
		}
	};

	/*************************** 新增方法 结束 ********************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen directly and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activityFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
/*************************** activity结束 ******************************************/
