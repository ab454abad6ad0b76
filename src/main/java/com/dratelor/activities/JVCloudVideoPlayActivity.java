/*
 * Plays a cloud-stored recording into a SurfaceView through Jni and reports the downloaded size to
 * the user's account. initSettings copies the file, URL, auth, alarm subtype, number and channel
 * extras. When the surface exists the window is resumed, and message 150 is posted 200 ms later to
 * start CloudStorePlay on a worker thread. Native callbacks are posted to the handler, which
 * updates the loading view, starts a flow report on 196 and closes on 195. closeConnection runs
 * CloudStoreClose once on a worker thread and finishes through messages 1 and 149.
 */
package com.dratelor.activities;

import android.content.Intent;
import android.os.Message;
import android.test.JVACCOUNT;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratelor.Consts;
import com.dratelor.Jni;
import com.dratelor.commons.MyLog;
import com.dratelor.commons.MySharedPreference;
import com.newsmy.temp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云存储视频回播
 * */
public class JVCloudVideoPlayActivity extends BaseActivity {

	private ProgressBar loading = null; // 加载圈
	private TextView playState = null; // 播放状态
	private Button btn_left; // 返回
	/**
	 * Fixed window index used by every Jni call here: resume, play and pause.
	 */
	private int windowIndex = 10; // playNum
	/**
	 * Replaced in initSettings by the "filePath" extra, so this default no longer applies once
	 * that has run.
	 */
	private String filePath = Consts.CLOUDVIDEO_PATH; // 文件路径
	private String playUrl = "";
	private String fileName = ""; // 文件名称
	private String authJson = "";
	/**
	 * Chooses the flow type in ReportThread and is also sent with the report.
	 */
	private int alarmSubType = 0;
	private String ystNum = "";
	private int channelNum = 1;

	private SurfaceView cloudPlaySurface;
	private SurfaceHolder cloudPlayHolder;

	private static final String TAG = "JVCloudVideoPlayActivity";
	/* 是否已开始关闭 */
	private boolean closeFlag = false;

	/*************************** 重写的方法 开始 ********************************************/

	/* 处理接通connected后的回调信息算法 */
	@Override
	public void onHandler(int what, int arg1, int arg2, Object obj) {
		switch (what) {
		// 开始关闭，显示等待框
		case 1: {
			// Posted by the close thread so the dialog is created on the UI thread.
			createDialog("", false);
			break;
		}

		// 流量上报结果
		case 3: {
			if (arg1 == 0) {
				Log.e(TAG, "上报成功");
				// Only a successful report resets the stored CLOUD_VOD_SIZE to 0; a failure leaves
				// it as it was.
				MySharedPreference.putLong("CLOUD_VOD_SIZE", 0);
			} else {
				Log.e(TAG, "上报失败");
			}
			break;
		}

		// 开始播放云存储视频
		case 150: {
			// The native play call runs on its own thread so the handler returns at once.
			Thread connectThread = new Thread() {
				@Override
				public void run() {
					Jni.CloudStorePlay(windowIndex, filePath,
							playUrl, fileName,
							cloudPlayHolder.getSurface(),
							false, "", authJson);

					super.run();
				};
			};

			connectThread.start();
			break;
		}

		// 连接状态变化
		case 161: {
			MyLog.v(TAG, "CALL_CONNECT_CHANGE:arg2=" + arg2);
			// Only arg2 1 changes the view; other states are just logged.
			switch (arg2) {
			case 1: {
				loadingState(1);
				break;
			}
			default: {
				break;
			}
			}
			break;
		}

		// 收到正常数据
		case 162: {
			// The first normal data hides both the spinner and the status text.
			loadingState(162);
			MyLog.v(TAG, "CALL_NORMAL_DATA");
			break;
		}

		case 178: {
			// arg2 -1 shows buffering again and -2 hides the indicators; other values are ignored.
			switch (arg2) {
			case -1: {
				loadingState(-1);
				break;
			}
			case -2: {
				loadingState(-2);
				break;
			}

			default: {
				break;
			}
			}
			break;
		}

		// 关闭完成
		case 149: {
			// Sent by the close thread once CloudStoreClose has returned.
			dismissDialog();
			finish();
			break;
		}

		case 195: {
			// closeFlag makes this a no-op if closing has already begun.
			closeConnection();
			break;
		}
		// 保存上报文件大小的文本信息
		case 196: {
			String fileInfo = "";
			// Needs non-empty JSON with an integer "file_len"; a parse error is only printed and
			// nothing is reported.
			if (null != obj && !"".equalsIgnoreCase(obj.toString())) {
				fileInfo = obj.toString();
				JSONObject rObj;
				try {
					rObj = new JSONObject(fileInfo);
					int flow = rObj.getInt("file_len");
					new Thread(new ReportThread(flow)).start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}

		default: {
			break;
		}
		}

	}

	/* Callback处理画面变化 */
	@Override
	public void onNotify(int what, int arg1, int arg2, Object obj) {
		// Every callback is posted to the handler so view updates happen on the UI thread.
		handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}

	/* 初始化数据 */
	@Override
	protected void initSettings() {
		Intent intent = getIntent();
		filePath = intent.getStringExtra("filePath");
		playUrl = intent.getStringExtra("playUrl");
		fileName = intent.getStringExtra("fileName");
		authJson = intent.getStringExtra("authJson");
		alarmSubType = intent.getIntExtra("alarmSubType", 0);
		ystNum = intent.getStringExtra("ystNum");
		// Defaults to channel 1 when the extra is missing.
		channelNum = intent.getIntExtra("channelNum", 1);
	}

	/* 初始化界面 */
	@Override
	protected void initUi() {
		setContentView(R.layout.cloudvideo_play_layout);

		// loading
		loading = (ProgressBar) findViewById(R.id.videoloading);

		playState = (TextView) findViewById(R.id.playstate);

		btn_left = (Button) findViewById(R.id.btn_left);

		cloudPlaySurface = (SurfaceView) findViewById(R.id.cloudsurfaceview);

		cloudPlayHolder = cloudPlaySurface.getHolder();

		cloudPlayHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Resumes rendering on the new surface; playback starts 200 ms later through
				// message 150.
				Jni.resume(windowIndex, cloudPlayHolder.getSurface());
				handler.sendMessageDelayed(
						handler.obtainMessage(150), 200);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}
		});

		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button closes the same way as the back key.
				closeConnection();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back runs the native close first; the activity finishes once the close has returned.
		closeConnection();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pauses the native window before the activity pauses.
		Jni.pause(windowIndex);
		super.onPause();
	}

	/*************************** 重写的方法 结束 ********************************************/

	/************************** 新增方法开始 ********************************************/

	/**
	 * 关闭云存储
	 */
	public void closeConnection() {
		// Set before the thread starts, so a second call from the button, the back key or message
		// 195 does nothing.
		if (!closeFlag) {
			closeFlag = true;

			Thread closeThread = new Thread() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
					int ret = Jni.CloudStoreClose();
					// Either return sends 149, which dismisses the dialog and finishes the
					// activity; a nonzero one is logged as an error.
					if (ret == 0) {
						MyLog.v(TAG, "CloudStoreClose return " + ret);
					} else {
						MyLog.e(TAG, "CloudStoreClose return " + ret);
					}
					handler.sendEmptyMessage(149);

					super.run();
				}
			};

			closeThread.start();
		}
	}

	/**
	 * 根据上层连接状态来设置
	 * 
	 * @param connectRes
	 *            连接状态结果
	 */
	private void loadingState(int connectRes) {
		// Message 161 with arg2 1, 162 and 178 call this on the UI thread.
		switch (connectRes) {
		case 4: {
			loading.setVisibility(View.GONE);
			playState.setVisibility(View.VISIBLE);
			playState.setText(R.string.connect_failed);

			break;
		}

		case 1: {
			// Only updates the text while the spinner is still shown, so once 162 has hidden it, a
			// later connect state does not bring it back.
			if (loading.getVisibility() == View.VISIBLE) {
				loading.setVisibility(View.VISIBLE);
				playState.setVisibility(View.VISIBLE);
				playState.setText(R.string.connecting_buffer2);
			}
			break;
		}

		case 162: {
			loading.setVisibility(View.GONE);
			playState.setVisibility(View.GONE);
			break;
		}

		case -1: {
			loading.setVisibility(View.VISIBLE);
			playState.setVisibility(View.VISIBLE);
			playState.setText(R.string.connecting_buffer2);
			break;
		}

		case -2: {
			loading.setVisibility(View.GONE);
			playState.setVisibility(View.GONE);
			break;
		}
		// 播放结束
		case 195: {
			showTextToast(R.string.play_over);
			break;
		}

		default: {
			break;
		}
		}
	}

	@Override
	protected void saveSettings() {

	}

	@Override
	protected void freeMe() {

	}

	/*************************** 新增线程 开始 ********************************************/

	class ReportThread implements Runnable {
		/**
		 * Size in kilobytes; for example, 5000000 bytes becomes 4882, since the integer division
		 * drops the remainder.
		 */
		private int _flow;

		// 构造函数：放上传流量
		public ReportThread(long flow) {
			// 按1024换算
			_flow = (int) (flow / 1024);
		}

		@Override
		public void run() {
			// 上报流量后，通知Handler处理结果
			String account = statusHashMap.get("USER_NAME");
			// Subtypes 4 and 7 report type 1, 11 reports type 3, and any other subtype keeps the
			// default 1.
			int flowType = 1;

			switch (alarmSubType) {
			case 7:
			case 4: {
				flowType = 1;
				break;
			}
			case 11: {
				flowType = 3;
				break;
			}
			default: {
				break;
			}
			}

			// The report runs on a worker thread; its return code goes to the handler as arg1 of
			// message 3.
			int ret = JVACCOUNT.ReportUserFlow(account, ystNum, channelNum,
					flowType, alarmSubType, _flow);

			Message msg = handler.obtainMessage(3, ret, 0);
			msg.sendToTarget();
		}

	}

	/*************************** 新增线程 结束 ********************************************/

	/*************************** 新增方法 结束 ********************************************/

}
/*************************** activity结束 ******************************************/
