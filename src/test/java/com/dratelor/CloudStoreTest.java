/*
 * Robolectric tests for the cloud storage screen, opened for the second cached device on window 1.
 * JVACCOUNT.flow sets the account's traffic, and TestSupport.deviceSays feeds device text replies.
 * The tests check which rows are enabled, what the server records, and when the screen closes on
 * its own.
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

import com.dratelor.activities.JVCloudStoreActivity;
import com.dratelor.activities.UserCloudStorgeBriefBillActivity;
import com.dratelor.commons.MySharedPreference;
import com.dratelor.utils.CacheUtil;
import com.newsmy.temp.R;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudStoreTest {

	@Before
	public void session() throws Exception {
		// Every test starts with A1 and B2 cached and bob signed in, so deviceIndex 1 in open
		// refers to B2.
		TestSupport.cacheDevices("A1", "B2");
		TestSupport.signIn("bob");
	}

	private JVCloudStoreActivity open() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JVCloudStoreActivity.class)
				.putExtra("window", 1).putExtra("deviceIndex", 1);
		JVCloudStoreActivity activity = Robolectric.buildActivity(JVCloudStoreActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.cloudstorelist);
		// The adapter is set after setup returns, so rows cannot be read until it appears.
		TestSupport.waitUntil(() -> list.getAdapter() != null);
		return activity;
	}

	private View row(JVCloudStoreActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.cloudstorelist);
		// Builds a fresh row view from the adapter, so each call reflects the adapter's current
		// state rather than an earlier view.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.item);
	}

	@Test
	public void cloudSwitchTogglesTheDeviceOnTheServer() throws Exception {
		// csf 500 + (free 1000 - fuse 300) leaves 1200 of flow, so the cloud row is enabled.
		JVACCOUNT.flow = new JSONObject("{\"ftype\":0,\"csf\":500,\"free\":1000,\"fuse\":300}");
		JVCloudStoreActivity activity = open();
		// Opening the screen sends text request 81 with 8, 3 on window 1.
		assertTrue(TestSupport.jniCalls().contains("sendTextData[1, 81, 8, 3]"));
		assertTrue(row(activity, 0).isEnabled());

		// The reply carries MobileQuality, so the screen stays open. The click on row 0 then turns
		// cloud storage on for B2 alone.
		TestSupport.deviceSays(81, "{\"flag\":3,\"msg\":\"MobileQuality=1;bAlarmEnable=1;\"}");
		row(activity, 0).performClick();
		TestSupport.waitUntil(() -> CacheUtil.getDevList().get(1).getCloudEnabled() == 1);
		assertEquals(activity.getString(R.string.cloud_open_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(1, JVACCOUNT.devices.get("B2").getInt("cloud"));
		assertEquals(0, JVACCOUNT.devices.get("A1").getInt("cloud"));
		// Turning cloud on also stores true under CloudService in shared preferences.
		assertTrue(MySharedPreference.getBoolean("CloudService"));

		// Row 2 opens the brief bill screen.
		row(activity, 2).performClick();
		assertEquals(UserCloudStorgeBriefBillActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// A reply already arrived, so going past the 15-second limit must not close the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void rowsNeedFlowLeft() throws Exception {
		// paid + (free - used), used above free counting as no free flow
		String[][] flows = { { "{\"ftype\":1,\"csf\":0,\"free\":100,\"fuse\":150}", "false" },
				{ "{\"ftype\":0,\"csf\":100,\"free\":50,\"fuse\":150}", "true" },
				{ "{\"csf\":-5,\"free\":20,\"fuse\":20}", "false" } };
		// Case 1 gives 0 + (100 - 150, counted as 0) = 0, so the row is disabled. Case 2 gives 100
		// + 0 = 100, so it is enabled. Case 3 gives -5 + (20 - 20) = -5, so it is disabled.
		for (String[] flow : flows) {
			JVACCOUNT.flow = new JSONObject(flow[0]);
			JVCloudStoreActivity activity = open();
			assertEquals(flow[0], Boolean.parseBoolean(flow[1]), row(activity, 0).isEnabled());
			if (!row(activity, 0).isEnabled()) {
				// Clicking the disabled row must leave the cached cloud flag at 0.
				row(activity, 0).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(0, CacheUtil.getDevList().get(1).getCloudEnabled());
			}
		}
	}

	@Test
	public void replyWithoutMobileQualityOrMobileChCloses() throws Exception {
		JVCloudStoreActivity activity = open();
		// The reply has neither MobileQuality nor MobileCh, so the screen toasts
		// not_support_this_func and finishes.
		TestSupport.deviceSays(81, "{\"flag\":3,\"msg\":\"bAlarmEnable=1;\"}");
		assertEquals(activity.getString(R.string.not_support_this_func), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anEmptyDeviceCacheCloses() throws Exception {
		// An empty cache leaves nothing at index 0, so create alone already finishes the activity.
		TestSupport.cacheDevices();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JVCloudStoreActivity.class)
				.putExtra("window", 1).putExtra("deviceIndex", 0);
		assertTrue(Robolectric.buildActivity(JVCloudStoreActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void noReplyIn15SecondsCloses() throws Exception {
		JVCloudStoreActivity activity = open();
		// Fourteen seconds without a reply keep the screen open. Two more pass the 15-second
		// limit, and the screen toasts str_alarm_notice and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(activity.getString(R.string.str_alarm_notice), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
