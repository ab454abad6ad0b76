/*
 * Runs the home-safety alarm settings screen for one cached device and channel. initSettings
 * builds seven rows from three parallel resource arrays, sends a configuration request through
 * Jni, shows a progress dialog and posts a 15-second timeout. Replies come back through onNotify
 * and onHandler; a flag-3 text reply is parsed into a key map, and ResolveStreamInfo sets the
 * enable fields, hides or grays rows and builds a new adapter. Row clicks either open another
 * screen, send a key=value string and then a new request (so the next reply repaints the list), or
 * run an AsyncTask that calls DeviceUtil and updates the cached device list. Every exit path goes
 * through activityFinish, which returns result code 101.
 */
package com.dratelor.activities;

import android.content.Intent;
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
import com.dratelor.adapters.SafeAlarmSettingAdapter;
import com.dratelor.bean.Device;
import com.dratelor.bean.DeviceSettingBean;
import com.dratelor.commons.MyLog;
import com.dratelor.commons.MySharedPreference;
import com.dratelor.utils.CacheUtil;
import com.dratelor.utils.ConfigUtil;
import com.dratelor.utils.DeviceUtil;
import com.newsmy.temp.R;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备设置 - 家居安全
 */
public class JVSafeAlarmActivity extends BaseActivity {
	private ListView safealarmsettinglist;
	private SafeAlarmSettingAdapter SafeAlarmAdapter;
	/**
	 * Row icons; index i here, in functionname and in functiondescript builds row i, and the click
	 * listener and ResolveStreamInfo address rows by that same index (0 wireless through 6 alarm
	 * sound).
	 */
	private int[] drawresouce={R.drawable.alarmwireless,R.drawable.saft_setting_icon,
			R.drawable.safety_protection,R.drawable.cloud_function,R.drawable.motion_detection,
			R.drawable.sensitivity_icon,R.drawable.alarm_sound};
	private int[] functionname={R.string.str_alarm_type_wireless,R.string.str_protected_time,
			R.string.str_safe_protected,R.string.str_cloud_serv_func,R.string.str_alarm_type_move,
			R.string.str_movesetting,R.string.dev_alarm_sound};
	private int[] functiondescript={R.string.empty_str,R.string.str_alarm_setting_tips3,R.string.str_alarm_setting_tips1,
			R.string.str_alarm_setting_tips16,R.string.str_alarm_setting_tips2,R.string.str_alarm_setting_tips11,R.string.dev_alarm_sound_tips};
	/**
	 * Row beans in the same order as the arrays, so a list position is also a dataList index.
	 */
	private ArrayList<DeviceSettingBean> dataList = new ArrayList<DeviceSettingBean>();
	/**
	 * After FormatAlarmTime or onResume, startTime and endTime hold "HH:mm" strings, which are
	 * passed to the alarm time screen.
	 */
	private String startTime, endTime,startHour,startMin,endHour,endMin;
	/**
	 * Channel taken from the "window" extra; every Jni call targets it and code-161 callbacks for
	 * another window are ignored.
	 */
	private int window;
	/**
	 * Both hold the 0/1 values read from bAlarmEnable and bMDEnable; a click sends the opposite
	 * value.
	 */
	private int safeenabled,md_enable;
	private ArrayList<Device> deviceList;
	private Device device;
	private int tatolFlow;
	/**
	 * Received as extras and handed back in activityFinish; reset to 0/false only when a code-161
	 * callback closes the screen.
	 */
	private int mCallStreamInfoCount;
	private boolean mCallStreamInfoFlag;
	/**
	 * -1 until the first reply is parsed; 1 when the reply has MobileQuality (toggles go through
	 * Jni), 0 for MobileCH "2" (protection goes through AlarmSwitchTask).
	 */
	private int alarm_way_flag = -1;
	private int deviceIndex = 0;
	/**
	 * Set when a flag-3 reply arrives; the timeout runnable closes the screen only while it is
	 * still false.
	 */
	private boolean isget;
	private int alarmsound_enable;
	private String alarmTime0="";
	/**
	 * Starts at 2 and is overwritten from the device in initSettings; the cloud row does nothing
	 * while it equals 2.
	 */
	private int Cloudenable=2;
	private boolean disConnected = false;
	/**
	 * Mark which Jni toggle is waiting for the reply, so ResolveStreamInfo shows the matching
	 * success toast.
	 */
	private boolean isprotectclick,ismoveclick; 
	View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				activityFinish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Posted with a 15000 ms delay in initSettings; it still runs after a reply but then does
	 * nothing.
	 */
	Runnable runable = new Runnable() {
		@Override
		public void run() {
			if (!isget) {
				showTextToast(R.string.str_alarm_notice);
				activityFinish();
			}
		}
	};

	AdapterView.OnItemClickListener MyonItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (position) {
			case 0:// 无线设置
				isprotectclick = false;
				ismoveclick = false;
				Intent playIntent = new Intent();
				playIntent.setClass(JVSafeAlarmActivity.this,
						ThirdDevListActivity.class);
				playIntent.putExtra("dev_index", deviceIndex);
				startActivity(playIntent);
				break;
			case 1:// 保护时段
				isprotectclick = false;
				ismoveclick = false;
				Intent AlarmTimeIntent = new Intent(JVSafeAlarmActivity.this,
						DevSettingsAlarmTimeActivity.class);
				AlarmTimeIntent.putExtra("window", window);
				AlarmTimeIntent.putExtra("START_TIME", startTime);
				AlarmTimeIntent.putExtra("END_TIME", endTime);
				startActivity(AlarmTimeIntent);
				break;
			case 2:// 安防保护
				// The dialog is dismissed by ResolveStreamInfo when the reply arrives, or by
				// AlarmSwitchTask.onPostExecute.
				createDialog("", true);
				isprotectclick= true;
				ismoveclick = false;
				// In mode 1 the inverse is sent, e.g. safeenabled 0 sends "bAlarmEnable=1;". The
				// request that follows makes the device reply with its new state, and that reply
				// drives the toast and the list.
				if (alarm_way_flag == 1) {
					if (safeenabled == 0) {
						Jni.sendString(window, (byte) 81,
								true, 7, 2,
								String.format("bAlarmEnable=%d;", 1));

					} else if (1 == safeenabled) {
						Jni.sendString(window, (byte) 81,
								true, 7, 2,
								String.format("bAlarmEnable=%d;", 0));
					}

					Jni.sendTextData(window, (byte) 81, 8, 3);
				} else {
					AlarmSwitchTask task = new AlarmSwitchTask();
					// The String array is never read by doInBackground.
					task.execute(new String[3]);
				}

				break;
			case 3:// 云服务功能
				if(dataList.get(3).isgray()){
					showTextToast(R.string.str_alarmnext);
				}else{
					// The cloud toggle needs totalflow above 0, Cloudenable other than 2 and a
					// CLOUD_SWITCH status that parses to a nonzero number; otherwise only the
					// no-flow toast or nothing happens.
					if (tatolFlow > 0) {
						if(2!=Cloudenable){
							if(Integer.valueOf(statusHashMap.get("CLOUD_SWITCH"))!=0){
								createDialog("", true);
								CloudSwitchTask cloudtask = new CloudSwitchTask();
								cloudtask.execute(new String[3]);
							}

						}

					} else {
						showTextToast(R.string.no_flow_error);
					}

				}
				break;
			case 4:// 移动侦测
				if(dataList.get(4).isgray()){
					showTextToast(R.string.str_alarmnext);
				}else{
					createDialog("", true);
					isprotectclick = false;
					ismoveclick = true;
					// Sends the inverse of md_enable; the toast comes from the reply because
					// ismoveclick is now true.
					if (md_enable == 0) {
						Jni.sendString(window, (byte) 81,
								true, 6, 2,
								String.format("bMDEnable=%d;", 1));
					} else{
						Jni.sendString(window, (byte) 81,
								true, 6, 2,
								String.format("bMDEnable=%d;", 0));
					}
					Jni.sendTextData(window, (byte) 81, 8, 3);
				}
				break;
			case 5:// 移动设置
				if(dataList.get(5).isgray()){
					showTextToast(R.string.str_alarmnext);
				}else{
					isprotectclick = false;
					ismoveclick = false;
					Intent MoveSettingIntent = new Intent(
							JVSafeAlarmActivity.this, JVMoveSettingActivity.class);
					MoveSettingIntent.putExtra("window", window);
					startActivity(MoveSettingIntent);
					break;
				}
				// a grayed item falls through to the alarm sound item
			case 6:// 侦测声音
				if(dataList.get(6).isgray()){
					showTextToast(R.string.str_alarmnext);
				}else{
					createDialog("", true);
					isprotectclick = false;
					ismoveclick = false;
					// Sends the inverse of alarmsound_enable, then requests the configuration
					// again so the reply updates the row.
					if(alarmsound_enable== 0){
						Jni.sendString(window, (byte) 81,
								true, 7, 2,
								String.format("bAlarmSound=%d;", 1));
					}else{
						Jni.sendString(window, (byte) 81,
								true, 7, 2,
								String.format("bAlarmSound=%d;", 0));
					}
					Jni.sendTextData(window, (byte) 81, 8, 3);
					break;
				}
				break;

			}

		}
	};

	

	// 云服务开关
	class CloudSwitchTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Result 0 flips the cached cloud flag, saves the device list and sets HAG_GOT_DEVICE
			// to "true". Result 1000 shows the offline toast. Any other value, including the -1
			// left by an exception, shows a failure toast chosen from the unchanged flag.
			dismissDialog();
			if (0 == result) {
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
			SafeAlarmAdapter.notifyDataSetChanged();

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected Integer doInBackground(String... params) {
			// Stays -1 if the lookup or the DeviceUtil call throws.
			int switchRes = -1;
			try {
				if (device == null) {
					device = deviceList.get(deviceIndex);
				}
				int sendTag;
				// sendTag is the requested new state: enabled 1 sends 0, any other value sends 1.
				if (1 == device.getCloudEnabled()) {
					sendTag = 0;
				} else {
					sendTag = 1;
				}
				switchRes = DeviceUtil.saveCloudSettings(0, sendTag,
						statusHashMap.get("USER_NAME"), device.getFullNo());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return switchRes;
		}
	}

	// 安防保护

	class AlarmSwitchTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On 0 the alarm switch is flipped and pushed to the adapter, then the list is saved
			// and reloaded from the cache, so device afterwards refers to the reloaded object at
			// deviceIndex.
			if (result == 0) {

				dismissDialog();
				StatService.trackCustomEvent(JVSafeAlarmActivity.this, "Alarm", getResources().getString(R.string.census_alarm2));
				if (1 == device.getAlarmSwitch()) {
					device.setAlarmSwitch(0);
					MySharedPreference.putBoolean("Safeprotect", false);
					showTextToast(R.string.protect_close_succ);
				} else if (device.getAlarmSwitch() == 0) {
					device.setAlarmSwitch(1);
					MySharedPreference.putBoolean("Safeprotect", true);
					showTextToast(R.string.protect_open_succ);
				}
				safeenabled = device.getAlarmSwitch();
				SafeAlarmAdapter
						.setEnable(safeenabled, md_enable, alarmsound_enable);
				SafeAlarmAdapter.notifyDataSetChanged();
				deviceList.set(deviceIndex, device);
				CacheUtil.saveDevList(deviceList);
				deviceList = CacheUtil.getDevList();
				device = deviceList.get(deviceIndex);
				Log.e("Alarm", "alarm enable : " + device.getAlarmSwitch());
			} else if (1000 == result) {
				dismissDialog();
				showTextToast(R.string.str_operation_failed);
			} else {
				// Every other result gets the same failure toast; the inner branches only differ
				// in which switch value they test.
				if (1 == device.getAlarmSwitch()) {
					dismissDialog();
					showTextToast(R.string.str_operation_failed);
				} else if (device.getAlarmSwitch() == 0) {
					dismissDialog();
					showTextToast(R.string.str_operation_failed);
				}

			}
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected Integer doInBackground(String... params) {
			int switchRes = -1;
			try {
				if (device == null) {
					device = deviceList.get(deviceIndex);
				}
				// DeviceUtil is called only when the server state is 1; otherwise 1000 is returned
				// without a request, which onPostExecute reports as a failed operation.
				if (1 == device.getServerState()) {

					int sendTag = 0;
					if (1 == device.getAlarmSwitch()) {
						sendTag = 0;
					} else if (device.getAlarmSwitch() == 0) {
						sendTag = 1;
					}
					switchRes = DeviceUtil.saveSettings(0, sendTag,
							statusHashMap.get("USER_NAME"),
							device.getFullNo());
				} else {

					switchRes = 1000;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return switchRes;
		}
	}

	@Override
	public void onNotify(int what, int arg1, int arg2, Object obj) {
		// Passes the callback arguments to handler unchanged as a Message.
		handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}

	@Override
	public void onHandler(int what, int arg1, int arg2, Object obj) {

		switch (what) {
		// Only callbacks for this window count. arg2 values 2, 4, 6 and 7 reset the stream
		// counters and close the screen; any other arg2 only shows the toast.
		case 161:
			if (window != arg1) {
				MyLog.e("DeviceSetting", "---------不是不是不是不是本window的回调---------->"
						+ arg1);
				break;
			}
			switch (arg2) {
			case 2:
			case 4:
			case 6:
			case 7:
				showTextToast(R.string.str_alarm_connect_except);
				mCallStreamInfoCount = 0;
				mCallStreamInfoFlag = false;
				activityFinish();
				break;
			default:
				showTextToast(R.string.str_alarm_connect_except);
				break;
			}
			break;
		// Only arg2 81 with JSON flag 3 is used; its "msg" string is turned into a key map by
		// ConfigUtil.genMsgMap. Malformed JSON is only logged, so if no reply has arrived yet,
		// isget stays false and the timeout closes the screen.
		case 165:
			switch (arg2) {
			case 81:
				String allStr = obj.toString();
				MyLog.v("Alarm", "文本数据--" + allStr);
				try {
					JSONObject dataObj = new JSONObject(allStr);
					int flag = dataObj.getInt("flag");
					switch (flag) {
					case 3: {
						isget = true;
						dismissDialog();
						HashMap<String, String> header = ConfigUtil
								.genMsgMap(dataObj.getString("msg"));

						ResolveStreamInfo(header);
						break;
					}
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initSettings() {
		setContentView(R.layout.safealarmsetting_layout);
		Bundle extras = getIntent().getExtras();
		// The default deviceIndex is -1, so the caller is expected to pass a valid index.
		window = extras.getInt("window", 0);

		deviceIndex = extras.getInt("deviceIndex", -1);
		tatolFlow = extras.getInt("totalflow", 0);
		mCallStreamInfoCount = extras.getInt("mCallStreamInfoCount", 0);
		mCallStreamInfoFlag = extras.getBoolean("mCallStreamInfoFlag", false);
		deviceList = CacheUtil.getDevList();
		// device is looked up only when the cache is not empty; otherwise it stays null and the
		// screen closes below.
		if (deviceList.size() != 0) {
			device = deviceList.get(deviceIndex);
		}
		// With no cached device there is nothing to set, so the screen closes.
		if (device == null) {
			activityFinish();
			return;
		}
		Cloudenable = device.getCloudEnabled();
		
		// A cloud value of 0 or 1 stores false under "Cloudenable"; any other value stores true,
		// which hides row 3 in the loop below. "CloudService" is written only for 0 or 1.
		if (Cloudenable == 0 || 1 == Cloudenable) {
			MySharedPreference.putBoolean("Cloudenable", false);
		}else {
			MySharedPreference.putBoolean("Cloudenable", true);
		}
		if (Cloudenable == 0) {
			MySharedPreference.putBoolean("CloudService", false);
		} else if (1 == Cloudenable) {
			MySharedPreference.putBoolean("CloudService", true);
		}
		for (int i = 0; i < drawresouce.length; i++) {
			DeviceSettingBean bean = new DeviceSettingBean();
			bean.setDrawresource(drawresouce[i]);
			bean.setFunctiondescri(functiondescript[i]);
			bean.setFunctionname(functionname[i]);
			bean.setGone(false);
			// Rows 2, 3 and 5 are marked with setNextorcircle(true) and the others with false.
			if((2 == i)||(3 == i)||(5==i)){
				bean.setNextorcircle(true);
			}
			else{
				bean.setNextorcircle(false);
			}
			bean.setgray(false);
			// Row 3 is hidden when the CLOUD_SWITCH status is "0" or "Cloudenable" was stored as
			// true above.
			if ((3 == i) && ("0".equals(statusHashMap.get("CLOUD_SWITCH")) ||
					MySharedPreference.getBoolean("Cloudenable")))// 如果系统设置里关闭了云服务等,客户端里隐藏云服务
			{
				bean.setGone(true);
			}
			dataList.add(bean);
		}
		// No adapter is set here; the list stays empty until this request is answered and
		// ResolveStreamInfo runs.
		Jni.sendTextData(window, (byte) 81, 8, 3);

		createDialog("", false);
		// Arms the 15-second timeout that closes the screen if no reply arrives.
		handler.postDelayed(runable, 15000L);
	}

	@Override
	protected void saveSettings() {

	}

	@Override
	protected void initUi() {
		safealarmsettinglist = (ListView) findViewById(R.id.safealarmsettinglist);
		leftBtn = (Button) findViewById(R.id.btn_left);
		rightBtn = (Button) findViewById(R.id.btn_right);
		currentMenu = (TextView) findViewById(R.id.currentmenu);
		leftBtn.setOnClickListener(MyOnClickListener);
		rightBtn.setVisibility(View.GONE);
		currentMenu.setText(getResources().getString(R.string.device_setting_alarm));
	}

	@Override
	protected void freeMe() {
		// Clears the stored period so a later screen does not pick up an old one in onResume.
		MySharedPreference.putString("alarmtime", "");
	}

	@Override
	protected void onResume() {
		// A stored "alarmtime" such as "08:00:00-18:30:00" is split on "-" and each part loses its
		// last three characters, giving "08:00-18:30"; "00:00-23:59" is shown as the all-day
		// label. Before the first reply the adapter is null, so only the fields change.
		if (MySharedPreference.getString("alarmtime") != null && !"".equals(MySharedPreference.getString("alarmtime"))) {
			Pattern pattern = Pattern.compile("-");
			String[] strs = pattern.split(MySharedPreference.getString("alarmtime"));
			if(strs.length == 2){
				startTime=strs[0];
				endTime=strs[1];
			}
			startTime = startTime.substring(0, startTime.length() - 3);
			endTime = endTime.substring(0, endTime.length() - 3);
			alarmTime0 = startTime+"-"+endTime;
			if (SafeAlarmAdapter != null) {
				if("00:00-23:59".equals(alarmTime0)){
					SafeAlarmAdapter.setalarmtime(getResources().getString(R.string.str_all_day));
				}else {
					SafeAlarmAdapter.setalarmtime(alarmTime0);
				}
				SafeAlarmAdapter.notifyDataSetChanged();
			}
		}
		super.onResume();
	}

	/**
	 * Splits the period on "-" and changes nothing unless there are exactly two parts.
	 * "00:00:00-23:59:59" becomes the all-day label with "00:00"/"23:59". Otherwise each side
	 * keeps its hour and minute, e.g. "9:5-18" gives "9:5" and "18:00"; a side with more than
	 * three ':' parts falls back to 00:00 or 23:59.
	 */
	private void FormatAlarmTime(String alarmTime0) {
		Pattern pattern = Pattern.compile("-");
		String[] strs = pattern.split(alarmTime0);
		
		if(strs.length == 2){
			startTime=strs[0];
			endTime=strs[1];
			if(startTime.equals("00:00:00")&&(endTime.equals("23:59:59"))){
				SafeAlarmAdapter.setalarmtime(getResources().getString(R.string.str_all_day));
				startTime = "00:00";
				endTime = "23:59";
			}else {
				Pattern pattern_s = Pattern.compile(":");
				String[] strs_s = pattern_s.split(startTime);
				switch (strs_s.length) {
		           case 1:
		        	   startHour = strs_s[0];
					   startMin = "00";
		               break;
		           case 2:
		           case 3:
		        	   startHour = strs_s[0];
					   startMin = strs_s[1];
		               break;
		           default:
		        	   startHour = "00";
					   startMin = "00";    
		               break;
		        }
				Pattern pattern_e = Pattern.compile(":");
				String[] strs_e = pattern_e.split(endTime);
		        switch (strs_e.length) {
		           case 1:
		        	   endHour = strs_e[0];
					   endMin = "00";
		               break;
		           case 2:
		           case 3:
		        	   endHour = strs_e[0];
					   endMin = strs_e[1];
		               break;
		           default:
		        	   endHour = "23";
					   endMin = "59";    
		               break;
		        }
		        
				// The fields are reformatted in every case, but the adapter label is set only when
				// both hours are non-empty and not the text "null".
				startTime=String.format("%s:%s",startHour,startMin);
				endTime=String.format("%s:%s",endHour,endMin);
				if (startHour != null && !"".equals(startHour) && !"null".equals(startHour)
						&& endHour != null && !"".equals(endHour) && !"null".equals(endHour)) {
					// 09:09:09-10:10:10
					SafeAlarmAdapter.setalarmtime(startTime+"-"+endTime);
				}
			}
			
				
		}
		
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through activityFinish so the result is always set; other keys go on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activityFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Returns code 101 with the stream counters and from=1 to the caller before finishing.
	 */
	private void activityFinish() {
		Intent it = new Intent();
		it.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
		it.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
		it.putExtra("from", 1);
		setResult(101, it);
		Log.e("JVSafeAlarmActivity", "activityFinish()");
		finish();
	}

	/**
	 * The keys in the reply choose the mode: MobileQuality gives mode 1; otherwise MobileCH "2"
	 * gives mode 0 and shows only the wireless, protection and motion-setting rows; any other case
	 * shows the unsupported toast and asks the screen to finish.
	 */
	private void ResolveStreamInfo(HashMap<String, String> map) {
		dismissDialog();
		String MobileQuality = map.get("MobileQuality");
		if (MobileQuality != null) {
			alarm_way_flag = 1;
		} else {
			String MobileCH = map.get("MobileCH");
			if (MobileCH != null) {
				if (MobileCH.equals("2")) {// 双通道
					dataList.get(1).setGone(true);// 保护时段gone
					dataList.get(3).setGone(true);// 云服务功能gone
					dataList.get(4).setGone(true);// 移动侦测gone
					dataList.get(6).setGone(true);// 侦测声音gone
					dataList.get(5).setGone(false);// 移动设置显示
					dataList.get(5).setgray(false);// 移动设置不置灰
					alarm_way_flag = 0;
				} else {
					// 不支持遥控器相关的都提示不支持该功能
					showTextToast(R.string.not_support_this_func);
					activityFinish();
				}
			} else {
				// 不支持遥控器相关的都提示不支持该功能
				showTextToast(R.string.not_support_this_func);
				activityFinish();
			}

		}
		
		
		// In mode 1 a missing or empty key keeps the previous field value; only the sound row
		// depends on whether bAlarmSound is present.
		if (alarm_way_flag == 1) {
			if (map.get("bAlarmEnable") != null
					&& !"".equals(map.get("bAlarmEnable"))) {
				safeenabled = Integer.valueOf(map.get("bAlarmEnable"));
			}
			if (map.get("bMDEnable") != null
					&& !"".equals(map.get("bMDEnable"))) {
				md_enable = Integer.valueOf(map.get("bMDEnable"));
			}
			if (map.get("bAlarmSound") != null
					&& !"".equals(map.get("bAlarmSound"))) {
				alarmsound_enable = Integer.valueOf(map.get("bAlarmSound"));
				dataList.get(6).setGone(false);// 侦测声音
			} else {
				dataList.get(6).setGone(true);// 侦测声音
				// bAlarmSound默认值为0
			}
			
			if (map.get("alarmTime0") != null
					&& !"".equals(map.get("alarmTime0"))) {
				alarmTime0 = map.get("alarmTime0");
			}
			
			if(ismoveclick){
				if (1 == md_enable) {
					showTextToast(R.string.str_mdenabled_open_ok);
				}else{
					showTextToast(R.string.str_mdenabled_close_ok);
				}
			}
			// The motion settings row is shown only while motion detection is on.
			if (1 == md_enable) {
				dataList.get(5).setGone(false);
			} else {
				dataList.get(5).setGone(true);
			}
			// With protection off, rows 3, 4 and 6, and row 5 when visible, are grayed; clicks on
			// grayed rows only show a toast.
			if (1 != safeenabled) {// 关闭安防保护
				dataList.get(3).setgray(true);
				dataList.get(4).setgray(true);
				dataList.get(6).setgray(true);
				if (!dataList.get(5).isGone()) {
					dataList.get(5).setgray(true);
				}

			} else {
				dataList.get(3).setgray(false);
				dataList.get(4).setgray(false);
				dataList.get(6).setgray(false);
				if (!dataList.get(5).isGone()) {
					dataList.get(5).setgray(false);
				}
			}
		} else {
			// Mode 0 has no protection value in the reply, so it uses the cached device switch.
			safeenabled = device.getAlarmSwitch();
		}
		
		if(isprotectclick){
			if (1 == safeenabled) {
				showTextToast(R.string.protect_open_succ);
			}else{
				showTextToast(R.string.protect_close_succ);
			}
		}
		// A new adapter is built for every reply, so the list always reflects the current dataList
		// flags.
		SafeAlarmAdapter = new SafeAlarmSettingAdapter(this, dataList);
		// An empty period means the device sent none, so all day (00:00 to 23:59) is shown.
		if(alarmTime0.equals("")){
			SafeAlarmAdapter.setalarmtime(getResources().getString(R.string.str_all_day));
			startTime = "00:00";
			endTime = "23:59";
		}else{
			FormatAlarmTime(alarmTime0);
		}
		
		SafeAlarmAdapter.setEnable(safeenabled, md_enable, alarmsound_enable);
		safealarmsettinglist.setAdapter(SafeAlarmAdapter);
		safealarmsettinglist.setOnItemClickListener(MyonItemClickListener);

	}

}
