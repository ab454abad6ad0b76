/*
 * Robolectric tests for the device settings screen, opened for the second cached device, B2, while
 * the screen connects to it in the background on window 1. MainApplication.onJniNotify and
 * TestSupport.deviceSays play the device's answers. Those answers decide which of the eight rows
 * are enabled and when a tapped row's screen opens. open builds a fresh controller before each
 * test, and close takes it through pause, stop and destroy afterwards.
 */
package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dratelor.activities.JVDeviceManageActivity;
import com.dratelor.activities.JVDeviceUpdateCloudSeeActivity;
import com.dratelor.activities.JVDeviceSettingsReferenceActivity;
import com.dratelor.activities.JVFunctionSettingActivity;
import com.dratelor.activities.JVSafeAlarmActivity;
import com.dratelor.bean.Device;
import com.dratelor.utils.CacheUtil;
import com.newsmy.temp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	/**
	 * Set anew by open before each test, then used by the tests and by close.
	 */
	private ActivityController<JVDeviceSettingsReferenceActivity> controller;
	private JVDeviceSettingsReferenceActivity activity;
	private ListView list;

	@Before
	public void open() throws Exception {
		TestSupport.cacheDevices("A1", "B2");
		// totalflow 100 is expected to be passed through to the alarm screen's intent.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JVDeviceSettingsReferenceActivity.class)
				.putExtra("deviceIndex", 1).putExtra("totalflow", 100);
		controller = Robolectric.buildActivity(JVDeviceSettingsReferenceActivity.class, intent).setup();
		activity = controller.get();
		list = (ListView) activity.findViewById(R.id.listView);
		// The list adapter appears after setup returns, so the tests wait for it before touching
		// rows.
		TestSupport.waitUntil(() -> list.getAdapter() != null);
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	/** The device answers a background connect: connected, then its first text data. */
	private void deviceConnects() {
		MainApplication.onJniNotify(161, 1, 1, "");
		TestSupport.deviceSays(82, "");
	}

	@Test
	public void rowsWaitForTheDeviceThenOpenTheirScreens() {
		// Row 1 waits for the device, while row 4 is usable at once. connect[1, B2] shows the
		// background connect went out on window 1.
		assertEquals(8, list.getAdapter().getCount());
		assertTrue(TestSupport.jniCalls().contains("connect[1, B2]"));
		assertFalse(list.getAdapter().isEnabled(1));
		assertTrue(list.getAdapter().isEnabled(4));

		deviceConnects();
		assertTrue(list.getAdapter().isEnabled(1));
		// Row 1 passes both deviceIndex and totalflow on to the alarm screen.
		list.performItemClick(null, 1, 1);
		Intent alarm = shadowOf(activity).getNextStartedActivity();
		assertEquals(JVSafeAlarmActivity.class.getName(), alarm.getComponent().getClassName());
		assertEquals(1, alarm.getIntExtra("deviceIndex", -1));
		assertEquals(100, alarm.getIntExtra("totalflow", -1));

		list.performItemClick(null, 4, 4);
		assertEquals(JVDeviceManageActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Row 7 opens the upgrade screen with the same deviceIndex.
		list.performItemClick(null, 7, 7);
		Intent upgrade = shadowOf(activity).getNextStartedActivity();
		assertEquals(JVDeviceUpdateCloudSeeActivity.class.getName(), upgrade.getComponent().getClassName());
		assertEquals(1, upgrade.getIntExtra("deviceIndex", -1));
	}

	@Test
	public void waitDialogIsGoneWhenTheUserComesBackFromARowsScreen() {
		deviceConnects();
		// Row 0 starts its screen for a result and shows proDialog meanwhile. Coming back through
		// restart and resume must dismiss the dialog.
		list.performItemClick(null, 0, 0);
		assertTrue(activity.proDialog.isShowing());
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
		controller.pause().stop().restart().resume();
		assertFalse(activity.proDialog.isShowing());
	}

	@Test
	public void aTapThatConnectsFirstOpensItsScreenWhenTheReplyArrives() {
		deviceConnects();
		// After notice 161 with 2 and a reply, the device is no longer ready, so the tap on row 0
		// starts nothing yet.
		MainApplication.onJniNotify(161, 1, 2, "");
		TestSupport.deviceSays(0, "");
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		deviceConnects();
		// Once connected again, the screen sends 81 with 8, 3 and opens the function settings
		// screen only when that reply arrives.
		assertTrue(TestSupport.jniCalls().contains("sendTextData[1, 81, 8, 3]"));
		TestSupport.deviceSays(81, "{\"flag\":3,\"msg\":\"ProductType=IPC;Version=1.2-b;\"}");
		assertEquals(JVFunctionSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noAnswerIn20SecondsToasts() throws Exception {
		list.performItemClick(null, 0, 0);
		// Real time is slept here, not looper time, before waiting for the connfailed_timeout
		// toast and a disconnect of window 1.
		Thread.sleep(20500);
		TestSupport.waitUntil(() -> activity.getString(R.string.connfailed_timeout).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(TestSupport.jniCalls().contains("disconnect[1]"));
	}

	@Test
	public void readyGateConnectsFirstAndAChildReturningNotReadyReconnects() {
		// A tap on row 1 before the device is ready opens nothing and sends a second connect after
		// the one from open.
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(2, TestSupport.jniCalls().stream().filter(c -> c.startsWith("connect")).count());

		deviceConnects();
		// Row 3 sends request 81 with 8, 1 instead of 8, 3.
		list.performItemClick(null, 3, 3);
		assertTrue(TestSupport.jniCalls().contains("sendTextData[1, 81, 8, 1]"));

		list.performItemClick(null, 5, 5);
		ShadowActivity.IntentForResult storage = shadowOf(activity).getNextStartedActivityForResult();
		// A result carrying mCallStreamInfoCount 0 marks the device not ready. Row 5 is disabled
		// again and a third connect goes out.
		shadowOf(activity).receiveResult(storage.intent, Activity.RESULT_OK,
				new Intent().putExtra("mCallStreamInfoCount", 0));
		assertFalse(list.getAdapter().isEnabled(5));
		assertEquals(3, TestSupport.jniCalls().stream().filter(c -> c.startsWith("connect")).count());
	}

	@Test
	public void connectErrorsToast() {
		// The msg text picks the toast: the wrong-password text gives connfailed_auth, the
		// client-limit text gives connfailed_maxcount, and anything else gives connect_failed.
		String[][] cases = { { "password is wrong!", "connfailed_auth" },
				{ "client count limit!", "connfailed_maxcount" }, { "other", "connect_failed" } };
		for (String[] c : cases) {
			MainApplication.onJniNotify(161, 1, 4, "{\"msg\":\"" + c[0] + "\"}");
			TestSupport.deviceSays(0, "");
			assertEquals(activity.getString(activity.getResources().getIdentifier(c[1], "string",
					activity.getPackageName())), ShadowToast.getTextOfLatestToast());
		}
		// each disconnect notice replays the last failure ahead of it
		for (int i = 0; i < 2; i++) {
			// Reset first so a toast left from the loop above cannot pass the check. The last
			// failure was "other", so connect_failed is expected both times.
			ShadowToast.reset();
			MainApplication.onJniNotify(161, 1, -3, "");
			TestSupport.deviceSays(0, "");
			assertEquals(activity.getString(R.string.connect_failed), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aVersionWithoutAHyphenIsPassedOnWhole() {
		deviceConnects();
		// A version with no hyphen is stored and handed to the upgrade screen unchanged.
		TestSupport.deviceSays(81, "{\"flag\":3,\"msg\":\"ProductType=IPC;Version=1.2;\"}");
		assertEquals("1.2", activity.streamMap.get("Version"));
		list.performItemClick(null, 7, 7);
		assertEquals("1.2", shadowOf(activity).getNextStartedActivity().getStringExtra("version"));
	}

	@Test
	public void aDeviceMissingFromTheCacheClosesTheScreen() throws Exception {
		// Re-caching only A1 leaves nothing at index 1, so the new screen finishes during setup.
		// The screen from open is still closed by close.
		TestSupport.cacheDevices("A1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JVDeviceSettingsReferenceActivity.class)
				.putExtra("deviceIndex", 1);
		assertTrue(Robolectric.buildActivity(JVDeviceSettingsReferenceActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void userListMarksTheAdminsPower() {
		// The type 20 reply lists users as ID and POWER pairs. Only B2, the device at index 1,
		// gets isAdmin, power 7 and the description home from the admin entry.
		TestSupport.deviceSays(81, "{\"flag\":20,\"extend_type\":3,\"extend_msg\":"
				+ "\"head;ID=guest;POWER=4;ID=admin;POWER=7;DESCRIPT=home;\"}");
		Device device = CacheUtil.getDevList().get(1);
		assertTrue(device.isAdmin());
		assertEquals(7, device.getPower());
		assertEquals("home", device.getDescript());
		assertFalse(CacheUtil.getDevList().get(0).isAdmin());
	}
}
