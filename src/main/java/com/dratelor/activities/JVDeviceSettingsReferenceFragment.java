/*
 * Shows a device's settings menu as a list whose rows come from a JSON file, and opens the
 * settings screen for a tapped row once a live link to the device is ready. On creation,
 * DataThread builds the rows, marks the rows that need the network as disabled, and starts a
 * background connect. Link events arrive in onNotify on the library's thread and are reposted
 * through fragHandler to onHandler. There, a finished connect (text data 82) marks the link ready
 * and then does one of two things: it enables the rows again, or, after a tap, sends the request
 * for the row stored in the static JVDeviceManageFragment.clickIndex, whose reply (81) opens the
 * matching screen. Child screens hand back the ready state in onActivityResult, which reconnects
 * when the link is no longer ready, and a 20-second Timer posts the 104 timeout message.
 */
package com.dratelor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratelor.Consts;
import com.dratelor.Jni;
import com.dratelor.adapters.DeviceSettingAdapter;
import com.dratelor.bean.Device;
import com.dratelor.bean.MoreFragmentBean;
import com.dratelor.commons.MyLog;
import com.dratelor.commons.MySharedPreference;
import com.dratelor.utils.CacheUtil;
import com.dratelor.utils.ConfigUtil;
import com.dratelor.utils.DeviceUtil;
import com.dratelor.utils.JsonFileReader;
import com.dratelor.utils.PlayUtil;
import com.newsmy.temp.R;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment must be hosted by JVDeviceSettingsReferenceActivity, because onAttach casts the
 * host to that type. It reads the host's device, deviceList, streamMap, statusHashMap and
 * totalFlow directly.
 */
@SuppressWarnings("unused")
public class JVDeviceSettingsReferenceFragment extends BaseFragment {

    /**
     * Set in onAttach, before onCreateView runs, so initViews and DataThread can already read
     * mInstance.device and mInstance.statusHashMap.
     */
    private JVDeviceSettingsReferenceActivity mInstance;

    /**
     * Stays null until UiThreadRunnable runs after DataThread has loaded the rows, which is why
     * onActivityResult checks it before notifying.
     */
    private DeviceSettingAdapter mAdapter;
    /**
     * Rows in file order. A tap stores its position in clickIndex, and the fixed indexes tested in
     * onHandler (0, 1, 2, 3, 5 and 7) only pick the right screen while the file keeps the rows in
     * the order those branches expect.
     */
    private List<MoreFragmentBean> mDataList;

    private ListView mListView;
    /**
     * The fragment's own arguments. The tap handlers put "jsontag" into this bundle before
     * intent.putExtras copies it, so the tag must be set first to reach the child screen.
     */
    private Bundle mArguments;
    /**
     * Taken from the "deviceIndex" argument; a missing key reads as 0.
     */
    private int deviceIndex;
    private String deviceGroup;
    private ArrayList<Device> deviceList;
    /**
     * Resolved from the cached device list only when deviceIndex is inside the list. Otherwise it
     * stays null, and DataThread then starts no connect.
     */
    private Device device;

    /**
     * This ready state is shared with every child screen. A link counts as usable only when
     * mCallStreamInfoCount == 1 and mCallStreamInfoFlag is true. Both are cleared on each new link
     * and in onDestroy, and are set in case 82 of the text data when a connect finishes.
     */
    public int mCallStreamInfoCount = 0;
    public boolean mCallStreamInfoFlag = false;
    private int mCallStorageFlag = 0;
    private final String TAG = JVDeviceSettingsReferenceFragment.class.getSimpleName();
    /**
     * Holds the last connect-change message whose arg2 was 2, 4, 6 or 7, so onNotify can replay it
     * ahead of a later -3.
     */
    private Message connectMsg;
    /**
     * Written from onNotify on the library's thread and polled by the wait loops in onHandler,
     * so it is volatile.
     */
    private volatile boolean isConnected;

    /**
     * Row file used when the LOCAL_LOGIN status is not "true"; JSONFILE_LOCAL is used when it is.
     * DataThread reads the file's JSONTAG entry into MoreFragmentBean rows.
     */
    private final String JSONFILE = "device_setting.json";
    private final String JSONFILE_LOCAL = "device_setting_local.json";
    private final String JSONTAG = "device";
    /**
     * At most one timeout is pending: startTimer cancels any earlier Timer before scheduling a new
     * one.
     */
    private Timer timeOutTimer = null;// 连接超时定时
    /**
     * Starts at 2 and is overwritten in initViews from the host device's cloud setting.
     */
    private int Cloudenable = 2;
    /**
     * Set from the "device_type" field of event 162, and reset to 0 when the DeviceSetting row is
     * tapped.
     */
    int devType = 0;
    /**
     * Parsed from the stream-info reply (text data 81, flag 3). It is null until the first reply
     * arrives and is passed as-is to the child screens.
     */
    HashMap<String, String> streamMap = null;
    /**
     * Latest remote-setting text from text data 81, flag 1, handed to JVRemoteSettingActivity.
     */
    String settingJSON = null;

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads the host through getActivity(), which is the same activity passed to onAttach, and
        // casts it to the expected host type.
        mInstance = (JVDeviceSettingsReferenceActivity) getActivity();

    }

    /**
     * The steps run in order: views first, so mListView exists when the listener is attached and
     * when DataThread's UiThreadRunnable sets the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here, because the fragment manager adds the returned root view
        // to the container.
        View rootView = inflater.inflate(R.layout.device_setting_functions_layout,
                container, false);
        initViews(rootView);
        initListeners();
        initDatas();
        return rootView;
    }

    /**
     * Copies the host device's cloud state into two shared preferences. A value of 0 gives
     * Cloudenable false and CloudService false; 1 gives Cloudenable false and CloudService true;
     * any other value, such as the initial 2, gives Cloudenable true and leaves CloudService
     * unchanged.
     */
    private void initViews(View view) {
        mListView = view.findViewById(R.id.listView);

        Cloudenable = mInstance.device.getCloudEnabled();
        if (Cloudenable != 0 && 1 != Cloudenable) {
            MySharedPreference.putBoolean("Cloudenable", true);
        } else {
            MySharedPreference.putBoolean("Cloudenable", false);
        }
        if (Cloudenable == 0) {
            MySharedPreference.putBoolean("CloudService", false);
        } else if (1 == Cloudenable) {
            MySharedPreference.putBoolean("CloudService", true);
        }
    }

    private void initListeners() {
        // Attached before any rows exist. A tap reads mDataList by position, so taps only make
        // sense after DataThread has filled the list.
        mListView.setOnItemClickListener(myOnItemClickListener);
    }

    /**
     * Requires fragment arguments; getArguments() returning null would throw here. Loading the
     * rows and connecting happen on DataThread, so the UI thread is not held up by file reading.
     */
    private void initDatas() {
        mArguments = getArguments();
        deviceIndex = mArguments.getInt("deviceIndex");
        deviceGroup = mArguments.getString("DeviceGroup");

        deviceList = CacheUtil.getDevList();

        // Guards against an empty cache or a stale index. For example, deviceIndex 3 with a
        // two-device cache leaves device null.
        if (deviceList != null && deviceList.size() != 0 && deviceIndex < deviceList.size()) {
            device = deviceList.get(deviceIndex);
        }

        // The list is shown later, when DataThread posts UiThreadRunnable back to the UI thread.
        new DataThread().start();
    }

    /**
     * Dispatches on the row's item flag. Rows that need the link open their screen at once when
     * the link is ready (count 1 and flag true). Otherwise they start the timeout, show a progress
     * dialog and connect; text data 82 then sends the request chosen by clickIndex, and the reply
     * opens the screen.
     */
    AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Written before any branch so onHandler can tell, after an asynchronous connect,
            // which row started it.
            JVDeviceManageFragment.clickIndex = position;

            // Alarm row opens JVSafeAlarmActivity, passing the host's totalFlow and the latest
            // streamMap along with the device's admin, power, description and number.
            if (mDataList.get(position).getItemFlag().equals("Alarm")) {
                if (mCallStreamInfoFlag && mCallStreamInfoCount == 1) {
                    // The timer is also started on this direct path; it is cleared by onPause when
                    // the child screen covers this one, or else it fires 104 after 20 seconds.
                    startTimer();
                    mActivity.createDialog("", false);
                    Intent intent = new Intent(mInstance,
                            JVSafeAlarmActivity.class);
                    // Records which row opened the screen in the bundle that the next putExtras
                    // copies into the intent.
                    mArguments.putString("jsontag",
                            mDataList.get(JVDeviceManageFragment.clickIndex).getItemFlag());
                    intent.putExtra("totalflow", mInstance.totalFlow);
                    intent.putExtra("streamMap", streamMap);
                    intent.putExtras(mArguments);
                    intent.putExtra("isadmin", device.isAdmin());
                    intent.putExtra("power", device.getPower());
                    intent.putExtra("descript", device.getDescript());
                    intent.putExtra("power", device.getPower());
                    intent.putExtra("fullno", device.getFullNo());
                    intent.putExtra("window", 1);
                    intent.putExtra("deviceIndex", deviceIndex);
                    intent.putExtra("updateflag", true);
                    // The child receives the current ready state and hands it back in
                    // onActivityResult under the same keys.
                    intent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                    intent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                    // Request code 1 is the only code onActivityResult acts on.
                    startActivityForResult(intent, 1);
                    mInstance.executeAnimRightinLeftout();
                } else {
                    // Not ready: the progress dialog stays up until connect events dismiss it, or
                    // until the 104 timeout does.
                    startTimer();
                    mActivity.createDialog("", false);
                    PlayUtil.connectDevice(device);
                }
            } else if (mDataList.get(position).getItemFlag().equals("SystemManage")) {// 系统功能
                if (mCallStreamInfoFlag && mCallStreamInfoCount == 1) {
                    startTimer();
                    mActivity.createDialog("", false);

                    Intent intent = new Intent(mInstance,
                            JVFunctionSettingActivity.class);
                    mArguments.putString("jsontag",
                            mDataList.get(JVDeviceManageFragment.clickIndex).getItemFlag());
                    intent.putExtra("streamMap", streamMap);
                    intent.putExtras(mArguments);
                    intent.putExtra("isadmin", device.isAdmin());
                    intent.putExtra("power", device.getPower());
                    intent.putExtra("descript", device.getDescript());
                    intent.putExtra("power", device.getPower());
                    intent.putExtra("fullno", device.getFullNo());
                    intent.putExtra("window", 1);
                    intent.putExtra("whichfunction", 1);
                    intent.putExtra("deviceIndex", deviceIndex);
                    intent.putExtra("updateflag", true);
                    intent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                    intent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                    startActivityForResult(intent, 1);
                    mInstance.executeAnimRightinLeftout();
                } else {
                    startTimer();
                    mActivity.createDialog("", false);
                    PlayUtil.connectDevice(device);
                }
            } else if (mDataList.get(position).getItemFlag()
                    .equals("TimeZone")) {// 时区及夏令时
                if (mCallStreamInfoFlag && mCallStreamInfoCount == 1) {
                    startTimer();
                    mActivity.createDialog("", false);
                    Intent intent = new Intent(mInstance,
                            JVFunctionSettingActivity.class);
                    mArguments.putString("jsontag",
                            mDataList.get(JVDeviceManageFragment.clickIndex).getItemFlag());
                    intent.putExtra("streamMap", streamMap);
                    intent.putExtras(mArguments);
                    intent.putExtra("isadmin", device.isAdmin());
                    intent.putExtra("power", device.getPower());
                    intent.putExtra("descript", device.getDescript());
                    intent.putExtra("power", device.getPower());
                    intent.putExtra("fullno", device.getFullNo());
                    intent.putExtra("window", 1);
                    intent.putExtra("whichfunction", 0);
                    intent.putExtra("deviceIndex", deviceIndex);
                    intent.putExtra("updateflag", true);
                    intent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                    intent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                    startActivityForResult(intent, 1);
                    mInstance.executeAnimRightinLeftout();
                } else {
                    startTimer();
                    mActivity.createDialog("", false);
                    PlayUtil.connectDevice(device);
                }
            } else if (mDataList.get(position).getItemFlag().equals("Storage")) {// 存储管理
                if (mCallStreamInfoFlag && mCallStreamInfoCount == 1) {
                    Intent SaveIntent = new Intent(mInstance,
                            JVSaveManagerActivity.class);
                    SaveIntent.putExtra("window", 1);
                    SaveIntent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                    SaveIntent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                    startActivityForResult(SaveIntent, 1);
                    mInstance.executeAnimRightinLeftout();
                } else {
                    startTimer();
                    mActivity.createDialog("", false);
                    PlayUtil.connectDevice(device);
                }
            } else if (mDataList.get(position).getItemFlag().equals("NetSetting")) {// 远程设置
                StatService
                        .trackCustomEvent(
                                mActivity,
                                "RemoteSet",
                                mActivity
                                        .getResources()
                                        .getString(
                                                R.string.census_remoteset));
                if (2 == device.getIsDevice()) {
                    mActivity.showTextToast(R.string.ip_add_notallow);
                } else if (mCallStreamInfoFlag && mCallStreamInfoCount == 1) {
                    // Ready: sends the same text request that case 82 sends for clickIndex 3. The
                    // reply arrives as text data 81, flag 1, which opens JVRemoteSettingActivity.
                    Jni.sendTextData(1, (byte) (0x51), 8, 1);
                } else {
                    startTimer();
                    mActivity.createDialog("", false);
                    PlayUtil.connectDevice(device);
                }
            } else if (mDataList.get(position).getItemFlag().equals("VersionInfo")) {// 一键升级
                // Devices of type 2 use the server state instead of a live link. A server state of
                // 1 opens the update screen with only the index and ready state; any other value
                // shows an offline toast.
                if (2 == device.getDeviceType()) {
                    if (1 == device.getServerState()) {
                        StatService.trackCustomEvent(mActivity, "DeviceUpdate",
                                mActivity.getResources()
                                        .getString(R.string.census_onekeyupdate));
                        Intent deviceIntent = new Intent(mActivity,
                                JVDeviceUpdateCloudSeeActivity.class);
                        deviceIntent.putExtra("deviceIndex", deviceIndex);
                        deviceIntent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                        deviceIntent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                        startActivityForResult(deviceIntent, 1);
                    } else {
                        mActivity.showTextToast(R.string.device_offline);
                    }
                } else {
                    if (mCallStreamInfoFlag && mCallStreamInfoCount == 1) {
                        // Both stay empty when no stream info has arrived yet or its fields are
                        // blank, and are passed on as empty strings.
                        String productType = "";
                        String version = "";
                        if (streamMap != null) {
                            if (streamMap.get("ProductType") != null && !"".equalsIgnoreCase(streamMap.get("ProductType"))) {
                                productType = streamMap.get("ProductType");
                            }
                            if (streamMap.get("Version") != null && !"".equalsIgnoreCase(streamMap.get("Version"))) {
                                String temp = streamMap.get("Version");
                                // Only the text before the first '-' is passed on, so "V2.1-beta"
                                // gives "V2.1"; a Version without '-' is passed on whole.
                                version = temp.split("-", 2)[0];
                            }
                        }
                        Intent deviceIntent = new Intent(mActivity,
                                JVDeviceUpdateCloudSeeActivity.class);
                        deviceIntent.putExtra("deviceIndex", deviceIndex);
                        deviceIntent.putExtra("productType", productType);
                        deviceIntent.putExtra("version", version);
                        deviceIntent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                        deviceIntent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                        startActivityForResult(deviceIntent, 1);
                        // The link is dropped right after the update screen is started, so the
                        // child does not inherit an open link from this fragment.
                        PlayUtil.disconnectDevice();
                    } else {
                        StatService.trackCustomEvent(mActivity, "DeviceUpdate",
                                mActivity.getResources()
                                        .getString(R.string.census_onekeyupdate));
                        startTimer();
                        mActivity.createDialog("", false);
                        PlayUtil.connectDevice(device);
                    }
                }
            } else if (mDataList.get(position).getItemFlag()
                    .equals("DeviceSetting")) {// 设备管理
                StatService.trackCustomEvent(mActivity, "DeviceManage",
                        mActivity.getResources()
                                .getString(R.string.census_devicemanage));
                devType = 0;
                Intent deviceIntent = new Intent(mActivity,
                        JVDeviceManageActivity.class);
                deviceIntent.putExtra("deviceIndex", deviceIndex);
                deviceIntent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                deviceIntent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                startActivityForResult(deviceIntent, 1);
            } else if (mDataList.get(position).getItemFlag().equals("LinkSetting")) {// IP设置
                StatService.trackCustomEvent(mActivity, "Ipconnect",
                        mActivity.getResources()
                                .getString(R.string.census_ipconect));
                Intent intent = new Intent(mActivity, JVIpconnectActivity.class);
                intent.putExtra("deviceIndex", deviceIndex);
                intent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                intent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                startActivityForResult(intent, 1);
            }
        }
    };

    /**
     * Every child started with request code 1 returns its ready state here. A null data or missing
     * extras throws inside the try and is dropped, which leaves the state unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1) {
                Bundle bundle = data.getExtras();
                data.getIntExtra("from", 0);
                // Missing extras read as 0 and false, which counts as not ready and triggers a
                // reconnect below.
                mCallStreamInfoCount = bundle.getInt("mCallStreamInfoCount", 0);
                mCallStreamInfoFlag = bundle.getBoolean("mCallStreamInfoFlag", false);
                // A reconnect starts only when no background connect is already pending, the
                // returned state is not ready, and both the rows and the device exist. This keeps
                // a second connect from starting before case 82 clears mbConnectingDevice.
                if (!mbConnectingDevice && !(mCallStreamInfoCount == 1 && mCallStreamInfoFlag) && mDataList != null && device != null) {
                    for (MoreFragmentBean bean : mDataList) {
                        // Only rows that need the network are disabled; every other row is
                        // explicitly enabled, so earlier states do not linger.
                        if (bean.isNeedNetwork()) {
                            bean.setDisable(true);
                        } else {
                            bean.setDisable(false);
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Any old link is dropped before the new connect.
                    PlayUtil.disconnectDevice();
                    PlayUtil.connectDevice(device);
                    // Marks this as a background connect, so case 82 only enables the rows again
                    // and clears clickIndex instead of opening a screen.
                    mbConnectingDevice = true;
                }
                switch (resultCode) {
                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Schedules TimerOutTask once, 20 * 1000 ms ahead, on a new Timer thread. Calling it again
     * cancels the pending timeout first, so only the latest tap's timeout can fire.
     */
    private void startTimer() {
        if (timeOutTimer != null) {
            stopTimer();
        }
        timeOutTimer = new Timer();
        timeOutTimer.schedule(new TimerOutTask(), 20 * 1000);
    }

    /**
     * Cancels the Timer and also removes a 104 message already posted to fragHandler but not yet
     * handled, so a timeout that fired just before the pause cannot arrive afterwards.
     */
    private void stopTimer() {
        fragHandler.removeMessages(104);
        if (timeOutTimer != null) {
            timeOutTimer.cancel();
            timeOutTimer = null;
        }
    }

    @Override
    public void onPause() {
        // The timer is stopped whenever the fragment pauses, including when a child screen started
        // from a tap covers it.
        stopTimer();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears the ready state so a stale "ready" cannot outlive this fragment.
        mCallStreamInfoCount = 0;
        mCallStreamInfoFlag = false;
        super.onDestroy();
    }

    /**
     * Handles each event that onNotify reposted. The whole body is in one try, so a malformed
     * event only logs a stack trace and the remaining steps of that event are skipped.
     */
    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {
        try {
            MyLog.i("ManageFragment", "onTabAction:what=" + what + ";arg1=" + arg1 + ";arg2=" + arg2);
            JSONObject jObject = null;

            switch (what) {
                // Timeout from TimerOutTask: the timer is stopped, the progress dialog is closed
                // if showing, the link is dropped, and a timeout toast is shown.
                case 104:// 连接超时
                    stopTimer();
                    if (mActivity.proDialog != null
                            && mActivity.proDialog
                            .isShowing()) {
                        mActivity.proDialog.dismiss();
                    }
                    PlayUtil.disconnectDevice();
                    mActivity.showTextToast(R.string.connfailed_timeout);
                    break;

                case 161: // 连接状态变化
                    MyLog.i(TAG, "CONNECT_CHANGE: " + what + ", " + arg1 + ", " + arg2
                            + ", " + obj);
                    // For -3, only the dialog is closed; the failure toast comes from the replayed
                    // connectMsg that onNotify posts just before the -3.
                    if (-3 == arg2) {
                        mActivity.dismissDialog();
                    } else if (1 == arg2
                            || 2 == arg2) {// 连接成功
                        // Every successful link, with arg2 of 1 or 2, clears the ready state; it
                        // is set again only in case 82 when a connect finishes. Only arg2 == 1
                        // also sends the byte request.
                        if (arg2 == 1) {
                            // Sends an empty byte payload on channel 1 with the shown command
                            // bytes; arg2 of 2 sends nothing here.
                            Jni.sendBytes(1, (byte) (0x50), new byte[0], 8);
                            mCallStreamInfoCount = 0;
                            mCallStreamInfoFlag = false;
                        } else {
                            mCallStreamInfoCount = 0;
                            mCallStreamInfoFlag = false;
                        }
                    } else {// 连接失败
                        // 关闭等待框
                        mActivity.dismissDialog();
                        // Any arg2 other than 1, 2 or -3 is a failure whose obj must be JSON with
                        // a "msg" text. Non-JSON obj only logs a stack trace, so the dialog closes
                        // with no toast.
                        try {
                            JSONObject connectObj = new JSONObject(
                                    obj.toString());
                            String errorMsg = connectObj.getString("msg");

                            // Messages are matched ignoring case. For example, "Client Count
                            // Limit!" still maps to the max-count toast, and any unlisted text
                            // gets the generic failure toast.
                            if ("password is wrong!".equalsIgnoreCase(errorMsg)
                                    || "pass word is wrong!"
                                    .equalsIgnoreCase(errorMsg)) {// 密码错误
                                mActivity.showTextToast(R.string.connfailed_auth);
                            } else if ("channel is not open!"
                                    .equalsIgnoreCase(errorMsg)) {// 通道没打开
                                mActivity.showTextToast(R.string.connfailed_channel_notopen);
                            } else if ("connect type invalid!"
                                    .equalsIgnoreCase(errorMsg)) {// 连接类型无效
                                mActivity.showTextToast(R.string.connfailed_type_invalid);
                            } else if ("client count limit!"
                                    .equalsIgnoreCase(errorMsg)) {// 超过最大连接数
                                mActivity.showTextToast(R.string.connfailed_maxcount);
                            } else if ("connect timeout!"
                                    .equalsIgnoreCase(errorMsg)) {// 连接超时
                                mActivity.showTextToast(R.string.connfailed_timeout);
                            } else {// 其他原因
                                mActivity.showTextToast(R.string.connect_failed);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Reads "device_type" from obj. If obj is not JSON, the exception is caught and
                // devType keeps its previous value, which then decides the branch.
                case 162: {
                    try {
                        jObject = new JSONObject(obj.toString());
                        if (jObject != null) {
                            devType = jObject
                                    .optInt("device_type");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only device type 4 continues with the byte request. Every other type
                    // disconnects and, after the link is down, shows a dialog saying the function
                    // is not supported.
                    if (4 == devType) {
                        Jni.sendBytes(1, (byte) (0x50), new byte[0], 8);
                    } else {
                        PlayUtil.disconnectDevice();
                        // Polls every 500 ms until onNotify receives -3 and clears isConnected. If
                        // no -3 ever arrives, this loop does not end.
                        while (isConnected) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        mActivity.dismissDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                mActivity);
                        builder.setTitle(R.string.tips);
                        builder.setMessage(R.string.not_support_this_func);
                        builder.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });

                        builder.create().show();
                    }
                }
                break;
                case 165: { // 文本数据
                    MyLog.i(TAG, "TEXT_DATA: " + what + ", " + arg1 + ", " + arg2
                            + ", " + obj);
                    // Text data is split by arg2: 81 carries JSON replies, 82 marks a finished
                    // connect, and 83 rejects the user.
                    switch (arg2) {
                        case 81:
                            String allStr = obj.toString();
                            try {
                                JSONObject dataObj = new JSONObject(allStr);
                                // The reply's "flag" chooses the action; a missing flag or
                                // non-JSON text throws and is only logged.
                                switch (dataObj.getInt("flag")) {
                                    case 1:// 远程设置的JSON数据
                                        settingJSON = dataObj.getString("msg");
                                        mActivity.dismissDialog();
                                        // The remote-setting screen opens only while the link is
                                        // ready; otherwise settingJSON is just kept.
                                        if (mCallStreamInfoCount == 1 && mCallStreamInfoFlag) {
                                            Intent intent = new Intent(mInstance, JVRemoteSettingActivity.class);
                                            intent.putExtra("SettingJSON", settingJSON);
                                            // The device is read again from the cached list at
                                            // deviceIndex, so the screen gets the cached entry.
                                            device = deviceList.get(deviceIndex);
                                            MyLog.v("远程设置--", "remoteIndex="+deviceIndex+";device="+device.toString());
                                            intent.putExtra("Device", device.toString());
                                            intent.putExtra("DeviceIndex", deviceIndex);
                                            intent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                                            intent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                                            startActivityForResult(intent, 1);
                                        }
                                        break;
                                    // Flag 2 answers with the same text request that case 82 sends
                                    // for the stream-info rows, so a flag 3 reply follows.
                                    case 2:
                                        Jni.sendTextData(1, (byte) (0x51), 8, 3);
                                        break;
                                    case 3:// 流信息JSON
                                        String streamJSON = dataObj.getString("msg");
                                        String productType = "";
                                        String version = "";
                                        // The stream JSON is turned into a key/value map. Only
                                        // ProductType and Version are read here, but the whole map
                                        // is stored and shared.
                                        streamMap = ConfigUtil.genMsgMap(streamJSON);
                                        if (streamMap != null) {
                                            if (streamMap.get("ProductType") != null && !"".equalsIgnoreCase(streamMap.get("ProductType"))) {
                                                productType = streamMap.get("ProductType");
                                            }
                                            if (streamMap.get("Version") != null && !"".equalsIgnoreCase(streamMap.get("Version"))) {
                                                String temp = streamMap.get("Version");
                                                // As in the click listener, the text before the
                                                // first '-', or the whole Version without one.
                                                version = temp.split("-", 2)[0];
                                            }
                                        }
                                        // Shared with the host activity so its other screens see
                                        // the same stream info.
                                        mInstance.streamMap = streamMap;
                                        // The row that started the connect picks the screen: 0 and
                                        // 2 open JVFunctionSettingActivity with whichfunction 1
                                        // and 0, 1 opens the alarm screen, 5 storage, and 7 the
                                        // update screen. A clickIndex of -1, left by a background
                                        // connect, matches none and only stores the map.
                                        if (JVDeviceManageFragment.clickIndex == 0) {
                                            // For rows 0, 1 and 2, "decodetype" is written as
                                            // false before their screen opens, even when the ready
                                            // check below fails.
                                            MySharedPreference.putBoolean("decodetype",
                                                    false);
                                            if (mCallStreamInfoCount == 1 && mCallStreamInfoFlag) {
                                                Intent intent = new Intent(mInstance,
                                                        JVFunctionSettingActivity.class);
                                                mArguments.putString("jsontag",
                                                        mDataList.get(JVDeviceManageFragment.clickIndex)
                                                                .getItemFlag());
                                                intent.putExtra("streamMap", streamMap);
                                                intent.putExtras(mArguments);
                                                intent.putExtra("isadmin",
                                                        device.isAdmin());
                                                intent.putExtra("power", device.getPower());
                                                intent.putExtra("descript",
                                                        device.getDescript());
                                                intent.putExtra("power", device.getPower());
                                                intent.putExtra("fullno", device.getFullNo());
                                                intent.putExtra("window", 1);
                                                intent.putExtra("deviceIndex", deviceIndex);
                                                intent.putExtra("updateflag", true);
                                                intent.putExtra("whichfunction", 1);
                                                intent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                                                intent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                                                startActivityForResult(intent, 1);
                                                mInstance.executeAnimRightinLeftout();
                                            }
                                        } else if (1 == JVDeviceManageFragment.clickIndex) {
                                            MySharedPreference.putBoolean("decodetype",
                                                    false);
                                            if (mCallStreamInfoCount == 1 && mCallStreamInfoFlag) {
                                                Intent intent = new Intent(
                                                        mInstance,
                                                        JVSafeAlarmActivity.class);
                                                mArguments.putString("jsontag",
                                                        mDataList.get(JVDeviceManageFragment.clickIndex)
                                                                .getItemFlag());
                                                intent.putExtra("streamMap", streamMap);
                                                intent.putExtras(mArguments);
                                                intent.putExtra("isadmin",
                                                        device.isAdmin());
                                                intent.putExtra("power", device.getPower());
                                                intent.putExtra("totalflow",
                                                        mInstance.totalFlow);
                                                intent.putExtra("descript",
                                                        device.getDescript());
                                                intent.putExtra("power", device.getPower());
                                                intent.putExtra("fullno",
                                                        device.getFullNo());
                                                intent.putExtra("window", 1);
                                                intent.putExtra("deviceIndex", deviceIndex);
                                                intent.putExtra("updateflag", true);
                                                intent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                                                intent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                                                startActivityForResult(intent, 1);
                                                mInstance.executeAnimRightinLeftout();
                                            }
                                        } else if (2 == JVDeviceManageFragment.clickIndex) { // 系统功能
                                            MySharedPreference.putBoolean("decodetype",
                                                    false);
                                            if (mCallStreamInfoCount == 1 && mCallStreamInfoFlag) {
                                                Intent intent = new Intent(
                                                        mInstance,
                                                        JVFunctionSettingActivity.class);
                                                mArguments.putString("jsontag",
                                                        mDataList.get(JVDeviceManageFragment.clickIndex)
                                                                .getItemFlag());
                                                intent.putExtra("streamMap", streamMap);
                                                intent.putExtras(mArguments);
                                                intent.putExtra("isadmin",
                                                        device.isAdmin());
                                                intent.putExtra("power", device.getPower());
                                                intent.putExtra("descript",
                                                        device.getDescript());
                                                intent.putExtra("power", device.getPower());
                                                intent.putExtra("fullno", device.getFullNo());
                                                intent.putExtra("window", 1);
                                                intent.putExtra("deviceIndex", deviceIndex);
                                                intent.putExtra("updateflag", true);
                                                intent.putExtra("whichfunction", 0);
                                                intent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                                                intent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                                                startActivityForResult(intent, 1);
                                                mInstance.executeAnimRightinLeftout();
                                            }
                                        } else if (5 == JVDeviceManageFragment.clickIndex) {// 存储管理
                                            if (mCallStreamInfoCount == 1 && mCallStreamInfoFlag) {
                                                Intent SaveIntent = new Intent(
                                                        mInstance,
                                                        JVSaveManagerActivity.class);
                                                SaveIntent.putExtra("window", 1);
                                                SaveIntent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                                                SaveIntent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                                                startActivityForResult(SaveIntent, 1);
                                                mInstance.executeAnimRightinLeftout();
                                            }
                                        } else if (7 == JVDeviceManageFragment.clickIndex) {// 一键升级
                                            Intent deviceIntent = new Intent(
                                                    mInstance,
                                                    JVDeviceUpdateCloudSeeActivity.class);
                                            deviceIntent.putExtra("deviceIndex", deviceIndex);//普通设备升级
                                            deviceIntent.putExtra("productType", productType);
                                            deviceIntent.putExtra("version", version);
                                            deviceIntent.putExtra("mCallStreamInfoCount", mCallStreamInfoCount);
                                            deviceIntent.putExtra("mCallStreamInfoFlag", mCallStreamInfoFlag);
                                            startActivityForResult(deviceIntent, 1);
                                            PlayUtil.disconnectDevice();
                                        }
                                        break;
                                    case 20:
                                        // Only extend_type 3 carries the user list; every other
                                        // extend_type is ignored.
                                        int extend_type = dataObj.getInt("extend_type");
                                        if (3 == extend_type) {
                                            // 按ID拆分用户列表，第一段不是用户信息
                                            String[] array = dataObj.getString("extend_msg")
                                                    .replaceAll("\\bID=", "+ID=").split("\\+");
                                            // Every "ID=" that starts a word becomes a piece
                                            // boundary, so "hdr;ID=a;ID=b" splits into "hdr;",
                                            // "ID=a;" and "ID=b". Index 0 is the text before the
                                            // first "ID=" and is skipped. An "ID" inside another
                                            // word, as in "DESCRIPT=myID=1", starts no piece.
                                            for (int i = 1; i < array.length; i++) {
                                                if (array[i] != null && !array[i].equals("")) {
                                                    HashMap<String, String> userMap = ConfigUtil.genMsgMap(array[i]);
                                                    // POWER must be a decimal number. A missing or
                                                    // non-numeric value throws, the outer catch logs it,
                                                    // and the users after it are skipped.
                                                    int power = Integer.parseInt(userMap.get("POWER"));
                                                    String descript = userMap.get("DESCRIPT");
                                                    // Only the "admin" entry with bit value 4 set
                                                    // updates the device. For example, power 6 gives 6 &
                                                    // 4 = 4 and marks it admin; power 3 gives 0 and
                                                    // leaves the device unchanged.
                                                    if (userMap.get("ID").equals("admin") && 4 == (power & 4)) {
                                                        MyLog.e("power-", "" + power);
                                                        device.setAdmin(true);
                                                        device.setPower(power);
                                                        // A null or empty DESCRIPT is stored as "", so later
                                                        // extras never carry null.
                                                        if (descript != null && !"".equals(descript)) {
                                                            device.setDescript(descript);
                                                        } else {
                                                            device.setDescript("");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 82:
                            try {
                                // Waits 50 ms on the handling thread before sending the
                                // stream-info request.
                                Thread.sleep(50);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            // 获取流信息
                            Jni.sendSuperBytes(1, (byte) 0x51, true, 4, 3, 4, 0, 0, new byte[0], 0);

                            // Every connect ends here in the ready state with count 1, so the
                            // stream-info reply can open a tapped row's screen.
                            mCallStreamInfoCount++;
                            mCallStreamInfoFlag = true;
                            // mbConnectingDevice is true only for a background connect started by
                            // DataThread or onActivityResult: then items that need the network are
                            // enabled again.
                            if (mbConnectingDevice) {
                                mbConnectingDevice = false;

                                // Only rows that need the network are touched here; the other rows
                                // keep the enabled state DataThread gave them.
                                for (MoreFragmentBean bean : mDataList) {
                                    if (bean.isNeedNetwork()) {
                                        bean.setDisable(false);
                                    }
                                }
                                mAdapter.notifyDataSetChanged();

                                // Cleared so the stream-info reply that follows this connect opens
                                // no screen.
                                JVDeviceManageFragment.clickIndex = -1;
                            } else {
                                // A connect started by a tap now sends the request for that row.
                                // Index 3 asks for remote settings (answered as flag 1); indexes
                                // 0, 1, 2, 5 and 7 ask for stream info (answered as flag 3); any
                                // other index sends no further request.
                                if (3 == JVDeviceManageFragment.clickIndex) {// 网络设置
                                    Jni.sendTextData(1, (byte) (0x51), 8, 1);
                                    Log.e("remoteFragment", "JVN_REMOTE_SETTING-------------------------------1");
                                } else if (1 == JVDeviceManageFragment.clickIndex || 7 == JVDeviceManageFragment.clickIndex
                                        || 2 == JVDeviceManageFragment.clickIndex
                                        || 0 == JVDeviceManageFragment.clickIndex || 5 == JVDeviceManageFragment.clickIndex) {
                                    Jni.sendTextData(1, (byte) (0x51), 8, 3);
                                }
                            }
                            break;
                        // The device refuses the user: the link is dropped, the handler waits
                        // until onNotify clears isConnected, and then shows the administrator-only
                        // toast.
                        case 83:
                            PlayUtil.disconnectDevice();
                            while (isConnected) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            mActivity.dismissDialog();
                            mActivity.showTextToast(R.string.str_only_administator_use_this_function);
                            break;
                        default:
                            break;
                    }
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the library's callback thread. Nothing here touches views: each event is reposted to
     * fragHandler, and only connect changes (161) update isConnected or connectMsg first.
     */
    @Override
    public void onNotify(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case 161:
                switch (arg2) {
                    case 1:
                        // Set before posting so any wait loop that starts afterwards sees the link
                        // as up.
                        isConnected = true;
                        fragHandler.sendMessage(fragHandler.obtainMessage(what, arg1, arg2, obj));
                        break;
                    case 2:
                    case 4:
                    case 6:
                    case 7:
                        // For 2, 4, 6 and 7, a spare copy is kept in connectMsg, and each later -3
                        // posts a fresh copy of it first, so onHandler sees that state before the
                        // disconnect.
                        connectMsg = fragHandler.obtainMessage(what, arg1, arg2, obj);
                        fragHandler.sendMessage(fragHandler.obtainMessage(what, arg1, arg2, obj));
                        break;
                    case -3:
                        // Cleared first, so the 500 ms wait loops in onHandler can end as soon as
                        // they next check.
                        isConnected = false;
                        if (connectMsg != null) {
                            // A copy is posted because a Message already sent cannot be sent
                            // again; the saved connectMsg stays available for a later -3.
                            fragHandler.sendMessage(Message.obtain(connectMsg));
                        }
                        fragHandler.sendMessage(fragHandler.obtainMessage(what, arg1, arg2, obj));
                        break;
                    default:
                        fragHandler.sendMessage(fragHandler.obtainMessage(what, arg1, arg2, obj));
                        break;
                }
                break;
            default:
                fragHandler.sendMessage(fragHandler.obtainMessage(what, arg1, arg2, obj));
                break;
        }
    }

    /**
     * Runs on the Timer's own thread and touches no views; it only posts 104, so the timeout work
     * happens in onHandler.
     */
    class TimerOutTask extends TimerTask {

        @Override
        public void run() {
            fragHandler.sendMessage(fragHandler.obtainMessage(104));
        }
    }

    // 云服务开启或关闭异步请求
    class CloudSwitchTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
        }

        /**
         * Toggles cloud service for the host's device off the UI thread. The result stays -1 when
         * any step throws; otherwise it is whatever saveCloudSettings returns.
         */
        @Override
        protected Integer doInBackground(String... params) {
            int switchRes = -1;
            try {
                // Falls back to the host's device list when the host has no device yet; a bad
                // index throws and yields -1.
                if (mInstance.device == null) {
                    mInstance.device = mInstance.deviceList
                            .get(mInstance.deviceIndex);
                }

                int sendTag = 0;
                // Sends the opposite of the current state. For example, a cloud-enabled value of 1
                // sends 0 (close), and 0 or 2 sends 1 (open).
                if (1 == mInstance.device.getCloudEnabled()) {
                    sendTag = 0;// 关闭
                } else {
                    sendTag = 1;// 打开
                }
                switchRes = DeviceUtil
                        .saveCloudSettings(
                                0,
                                sendTag,
                                mInstance.statusHashMap.get("USER_NAME"),
                                mInstance.device.getFullNo()
                        );
            } catch (Exception e) {
                e.printStackTrace();
            }
            return switchRes;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Runs on the UI thread. A result of 0 flips the device between 1 and 0 and stores
         * CloudService to match; 1000 shows the offline toast; any other result shows a failure
         * toast chosen by the unchanged current state.
         */
        @Override
        protected void onPostExecute(Integer result) {
            mInstance.dismissDialog();
            if (result == 0) {
                if (1 == mInstance.device.getCloudEnabled()) {
                    mInstance.device.setCloudEnabled(0);
                    mInstance.showTextToast(R.string.cloud_close_succ);
                    MySharedPreference.putBoolean("CloudService", false);
                } else {
                    mInstance.device.setCloudEnabled(1);
                    mInstance.showTextToast(R.string.cloud_open_succ);
                    MySharedPreference.putBoolean("CloudService", true);
                }
                // 修改内存中的CacheUtil.DEVICE_CACHE缓存
                CacheUtil.saveDevList(mInstance.deviceList);
                mInstance.statusHashMap.put(Consts.HAG_GOT_DEVICE,
                        "true");
            } else if (1000 == result) {
                mInstance.showTextToast(R.string.device_offline);
            } else {
                if (1 == mInstance.device.getCloudEnabled()) {
                    mInstance.showTextToast(R.string.cloud_close_fail);
                } else {
                    mInstance.showTextToast(R.string.cloud_open_fail);
                }
            }
            // Refreshes the rows whatever the result, so the list reflects the device's current
            // cloud state.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Posted from DataThread so the adapter is built and set on the UI thread.
     */
    class UiThreadRunnable implements Runnable {

        @Override
        public void run() {
            // A new adapter is made from the current mDataList on each run instead of reusing the
            // old one.
            mAdapter = new DeviceSettingAdapter(mInstance, mDataList);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * True while a background connect started by DataThread or onActivityResult is pending. It
     * blocks a second such connect, and case 82 clears it.
     */
    private boolean mbConnectingDevice = false;

    /**
     * Loads the rows off the UI thread, starts the first background connect, and then posts
     * UiThreadRunnable to show the list.
     */
    class DataThread extends Thread {
        @Override
        public void run() {
            mDataList = new ArrayList<MoreFragmentBean>();
            // Only the status text "true" (in any letter case) selects the local-login file; a
            // missing or other value selects JSONFILE.
            boolean localFlag = Boolean.valueOf(mInstance.statusHashMap
                    .get("LOCAL_LOGIN"));
            String jsonString = null;
            if (localFlag) {
                jsonString = JsonFileReader.getJson(
                        mInstance.getBaseContext(), JSONFILE_LOCAL);
            } else {
                jsonString = JsonFileReader.getJson(
                        mInstance.getBaseContext(), JSONFILE);
            }
            // Replaces the placeholder list with the parsed rows, read from the JSONTAG entry of
            // the chosen file.
            mDataList = JsonFileReader.getDataListByJson(
                    mInstance.getBaseContext(), jsonString, JSONTAG);

            // On a fresh fragment the counters start at 0, so with a resolved device this always
            // disables the network rows and connects. When the device could not be resolved, no
            // connect starts and no row is disabled here.
            if (!mbConnectingDevice && !(mCallStreamInfoCount == 1 && mCallStreamInfoFlag) && mDataList != null && device != null) {
                for (MoreFragmentBean bean : mDataList) {
                    if (bean.isNeedNetwork()) {
                        bean.setDisable(true);
                    } else {
                        bean.setDisable(false);
                    }
                }
                PlayUtil.connectDevice(device);
                mbConnectingDevice = true;
            }

            // Views may only be changed on the UI thread, so the adapter is set through
            // runOnUiThread.
            mInstance.runOnUiThread(new UiThreadRunnable());
        }
    }
}
