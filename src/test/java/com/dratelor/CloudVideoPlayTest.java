/*
 * Robolectric tests for the cloud video playback screen. The intent extras are passed to the
 * native CloudStorePlay call, notices through MainApplication.onJniNotify drive the on-screen
 * state, and a file-length notice reports the played traffic to the server. The stored
 * CLOUD_VOD_SIZE is reset only when that report succeeds, and back finishes the screen even when
 * nothing played.
 */
package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.test.JVACCOUNT;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.dratelor.activities.JVCloudVideoPlayActivity;
import com.dratelor.commons.MySharedPreference;
import com.newsmy.temp.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class CloudVideoPlayTest {

	@Test
	public void playsReportsFlowAndClosesOnBack() throws Exception {
		TestSupport.cacheDevices("A1");
		TestSupport.signIn("bob");
		// fuse starts at 10 so that the amount the report adds can be checked below.
		JVACCOUNT.flow.put("fuse", 10);
		// A non-zero stored size shows whether the report clears it.
		MySharedPreference.putLong("CLOUD_VOD_SIZE", 99);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JVCloudVideoPlayActivity.class)
				.putExtra("filePath", "/v/").putExtra("playUrl", "http://cs/a.mp4").putExtra("fileName", "a.mp4")
				.putExtra("authJson", "{}").putExtra("alarmSubType", 11).putExtra("ystNum", "A1")
				.putExtra("channelNum", 1);
		JVCloudVideoPlayActivity activity = Robolectric.buildActivity(JVCloudVideoPlayActivity.class, intent).setup().get();

		SurfaceView surface = (SurfaceView) activity.findViewById(R.id.cloudsurfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder();
		// The test calls each registered callback itself so that the screen sees its surface as
		// created.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Lets main-thread work posted within 300 ms run before the wait for the native call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The expected arguments are 10, filePath, playUrl, fileName, a false flag, an empty
		// argument and authJson as passed. The first argument, 10, matches the index used by the
		// notices below.
		TestSupport.waitUntil(() -> TestSupport.jniCalls().toString()
				.contains("CloudStorePlay[10, /v/, http://cs/a.mp4, a.mp4, false, , {}]"));

		TextView state = (TextView) activity.findViewById(R.id.playstate);
		// Notice 161 with 1 shows connecting_buffer2, 162 hides the state text and the loading
		// view, and 178 with -1 shows the state text again. Each notice is followed by an idle so
		// the view updates run.
		MainApplication.onJniNotify(161, 10, 1, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.connecting_buffer2), state.getText().toString());
		MainApplication.onJniNotify(162, 10, 0, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, state.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.videoloading).getVisibility());
		MainApplication.onJniNotify(178, 10, -1, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, state.getVisibility());

		// file_len 3145728 bytes is 3145728 / 1024 = 3072 KB, which the server adds to fuse (10 +
		// 3072). The stored size is then reset to 0.
		MainApplication.onJniNotify(196, 10, 0, "{\"file_len\":3145728}");
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.waitUntil(() -> MySharedPreference.getLong("CLOUD_VOD_SIZE", -1) == 0);
		assertEquals(10 + 3072, JVACCOUNT.flow.getInt("fuse"));

		activity.onBackPressed();
		TestSupport.waitUntil(() -> activity.isFinishing());
		// Back must close native playback before the screen finishes.
		assertTrue(TestSupport.jniCalls().contains("CloudStoreClose[]"));
	}

	@Test
	public void refusedReportKeepsTheStoredSize() throws Exception {
		// Only USER_NAME nobody is set, with no sign-in, so the server refuses the flow report.
		TestSupport.cacheDevices("A1");
		((MainApplication) RuntimeEnvironment.getApplication()).getStatusHashMap().put("USER_NAME", "nobody");
		MySharedPreference.putLong("CLOUD_VOD_SIZE", 99);
		JVCloudVideoPlayActivity activity = Robolectric.buildActivity(JVCloudVideoPlayActivity.class,
				new Intent().putExtra("ystNum", "A1")).setup().get();
		// A refused report only writes a log under the screen's class tag, and the stored 99 is
		// kept.
		MainApplication.onJniNotify(196, 10, 0, "{\"file_len\":1023}");
		TestSupport.waitUntil(() -> !ShadowLog.getLogsForTag("JVCloudVideoPlayActivity").isEmpty());
		assertEquals(99, MySharedPreference.getLong("CLOUD_VOD_SIZE", -1));

		// back before anything played: the close fails, the screen still closes
		activity.onBackPressed();
		TestSupport.waitUntil(() -> activity.isFinishing());
	}
}
