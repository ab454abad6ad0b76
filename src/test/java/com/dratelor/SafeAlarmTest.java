/*
 * Opens JVSafeAlarmActivity for the second of two cached devices, feeds it device replies through
 * TestSupport.deviceSays, and checks the settings list it builds, the commands its clicks send and
 * when it closes. Replies carry key=value pairs separated by semicolons. A row click sends one
 * changed pair back through sendString, calls the in-memory server in JVACCOUNT, or opens the time
 * screen. Every test starts with devices A1 and B2 cached and user bob signed in.
 */
package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.test.JVACCOUNT;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelor.activities.DevSettingsAlarmTimeActivity;
import com.dratelor.activities.JVSafeAlarmActivity;
import com.dratelor.utils.CacheUtil;
import com.newsmy.temp.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SafeAlarmTest {
	private JVSafeAlarmActivity activity;
	private ListView list;

	@Before
	public void open() throws Exception {
		TestSupport.cacheDevices("A1", "B2");
		TestSupport.signIn("bob");
		// deviceIndex 1 selects B2, the second cached device. Window 1 appears as the first
		// argument of each logged sendString below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JVSafeAlarmActivity.class)
				.putExtra("window", 1).putExtra("deviceIndex", 1).putExtra("totalflow", 100);
		activity = Robolectric.buildActivity(JVSafeAlarmActivity.class, intent).setup().get();
		list = (ListView) activity.findViewById(R.id.safealarmsettinglist);
	}

	/**
	 * Both helpers build a fresh row view for the position, so they read what the adapter shows
	 * now rather than a view the list kept.
	 */
	private String text(int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private boolean shown(int position) {
		return list.getAdapter().getView(position, null, list).findViewById(R.id.funclayout).getVisibility() == View.VISIBLE;
	}

	@Test
	public void replyBuildsRowsAndTogglesGoToTheDevice() {
		// This reply yields seven rows. alarmTime0 is shown without seconds, so 08:30:00-18:00:00
		// becomes 08:30-18:00.
		TestSupport.deviceSays(81, "{\"flag\":3,\"msg\":\"MobileQuality=1;bAlarmEnable=1;bMDEnable=1;bAlarmSound=0;alarmTime0=08:30:00-18:00:00;\"}");
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("08:30-18:00", text(1, R.id.function_descript));
		assertTrue(shown(5));
		assertTrue(shown(6));

		// Rows 2, 4 and 6 each send the opposite of the current value: bAlarmEnable goes from 1 to
		// 0, bMDEnable from 1 to 0 and bAlarmSound from 0 to 1.
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 4, 4);
		list.performItemClick(null, 6, 6);
		assertTrue(TestSupport.jniCalls().containsAll(java.util.Arrays.asList(
				"sendString[1, 81, true, 7, 2, bAlarmEnable=0;]",
				"sendString[1, 81, true, 6, 2, bMDEnable=0;]",
				"sendString[1, 81, true, 7, 2, bAlarmSound=1;]")));

		list.performItemClick(null, 1, 1);
		Intent time = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevSettingsAlarmTimeActivity.class.getName(), time.getComponent().getClassName());
		// The time screen receives the start of the current range, cut to hours and minutes.
		assertEquals("08:30", time.getStringExtra("START_TIME"));
	}

	@Test
	public void protectionOffGreysRowsAndAllDayTime() {
		// With bAlarmEnable=0, rows 5 and 6 are hidden and 00:00:00-23:59:59 reads as all day.
		// Clicking row 4 then only shows a toast and sends nothing for bMDEnable.
		TestSupport.deviceSays(81, "{\"flag\":3,\"msg\":\"MobileQuality=1;bAlarmEnable=0;bMDEnable=0;alarmTime0=00:00:00-23:59:59;\"}");
		assertEquals(activity.getString(R.string.str_all_day), text(1, R.id.function_descript));
		assertFalse(shown(5));
		assertFalse(shown(6));
		list.performItemClick(null, 4, 4);
		assertEquals(activity.getString(R.string.str_alarmnext), ShadowToast.getTextOfLatestToast());
		assertFalse(TestSupport.jniCalls().toString().contains("bMDEnable"));
	}

	@Test
	public void alarmTimeFormats() {
		// Each pair holds the alarmTime0 received and the text shown. Bare hours gain ":00"
		// without padding, and a range that does not split into hours and minutes falls back to
		// 00:00-23:59.
		String[][] cases = { { "9-18", "9:00-18:00" }, { "07:05-21:10", "07:05-21:10" },
				{ "1:2:3:4-5:6:7:8", "00:00-23:59" } };
		for (String[] c : cases) {
			TestSupport.deviceSays(81, "{\"flag\":3,\"msg\":\"MobileQuality=1;bAlarmEnable=1;alarmTime0=" + c[0] + ";\"}");
			assertEquals(c[1], text(1, R.id.function_descript));
		}
	}

	@Test
	public void dualChannelProtectionGoesThroughTheServer() throws Exception {
		// With MobileCH=2, rows 1 and 3 are hidden. Turning protection off on row 2 sets the
		// server's alarm flag for B2 to 0, and the cached device's switch changes once the reply
		// is handled.
		TestSupport.deviceSays(81, "{\"flag\":3,\"msg\":\"MobileCH=2;\"}");
		assertFalse(shown(1));
		assertFalse(shown(3));
		assertTrue(shown(5));
		list.performItemClick(null, 2, 2);
		TestSupport.waitUntil(() -> CacheUtil.getDevList().get(1).getAlarmSwitch() == 0);
		assertEquals(activity.getString(R.string.protect_close_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(0, JVACCOUNT.devices.get("B2").getInt("alarm"));
	}

	@Test
	public void cloudRowNeedsFlowAndTogglesTheCloudFlag() throws Exception {
		// Row 3 turns the cloud flag on, and the test waits until the cached device's flag reads
		// 1.
		TestSupport.deviceSays(81, "{\"flag\":3,\"msg\":\"MobileQuality=1;bAlarmEnable=1;\"}");
		list.performItemClick(null, 3, 3);
		TestSupport.waitUntil(() -> CacheUtil.getDevList().get(1).getCloudEnabled() == 1);
		assertEquals(activity.getString(R.string.cloud_open_succ), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyDeviceCacheCloses() throws Exception {
		// With no cached devices, the activity finishes during create with result code 101.
		TestSupport.cacheDevices();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JVSafeAlarmActivity.class)
				.putExtra("window", 1).putExtra("deviceIndex", 0);
		JVSafeAlarmActivity empty = Robolectric.buildActivity(JVSafeAlarmActivity.class, intent).create().get();
		assertTrue(empty.isFinishing());
		assertEquals(101, shadowOf(empty).getResultCode());
	}

	@Test
	public void silenceCloses() {
		// Advancing the main looper 16 seconds with no device reply shows the notice toast and
		// finishes the activity with result code 101.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(activity.getString(R.string.str_alarm_notice), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(101, shadowOf(activity).getResultCode());
	}
}
