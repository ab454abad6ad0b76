/*
 * Robolectric tests for the add-device menu and the delete-device screen, driven through their
 * list rows and buttons. Each test first sets shared state: the MainApplication status map, the
 * device cache through TestSupport, and the server data in JVACCOUNT. Where results arrive
 * asynchronously, the tests wait with TestSupport.waitUntil before asserting.
 */
package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.test.JVACCOUNT;
import android.widget.Button;
import android.widget.ListView;

import com.dratelor.activities.JVAddDeviceActivity;
import com.dratelor.activities.JVAddIpDeviceActivity;
import com.dratelor.activities.JVDeleteDeviceActivity;
import com.dratelor.activities.JVMoreAddActivity;
import com.dratelor.utils.CacheUtil;
import com.newsmy.temp.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddAndDeleteDeviceTest {

	/**
	 * Gives tests access to the status map that the screens read.
	 */
	private MainApplication app() {
		return (MainApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void moreAddRowsOpenTheirScreens() {
		// This is set before the activity starts. With it the menu shows four rows, and without it
		// three.
		app().getStatusHashMap().put("LOCAL_LOGIN", "true");
		JVMoreAddActivity activity = Robolectric.setupActivity(JVMoreAddActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(4, list.getAdapter().getCount());

		// With a null view, performItemClick only hands the position and id to the list's click
		// listener.
		list.performItemClick(null, 0, 0);
		Intent id = shadowOf(activity).getNextStartedActivity();
		assertEquals(JVAddDeviceActivity.class.getName(), id.getComponent().getClassName());
		// Each default is the opposite of the expected value, so a missing extra fails the check.
		assertFalse(id.getBooleanExtra("QR", true));
		assertTrue(id.getBooleanExtra("FromMore", false));
		// Row 1 is the IP-address add screen, which is present only under local login.
		list.performItemClick(null, 1, 1);
		assertEquals(JVAddIpDeviceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 2, 2);
		// Only the QR extra of row 2's intent is checked, not its target class.
		assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("QR", false));

		// Row 3 is checked by its effects, IS_LAN_ADD in the status map and the menu finishing,
		// not by a started activity.
		list.performItemClick(null, 3, 3);
		assertEquals("true", app().getStatusHashMap().get("IS_LAN_ADD"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void moreAddWithoutLocalLoginHasNoIpRowAndBackReturns133() {
		JVMoreAddActivity activity = Robolectric.setupActivity(JVMoreAddActivity.class);
		assertEquals(3, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
		// The left button is expected to set result code 133 before finishing.
		activity.findViewById(R.id.btn_left).performClick();
		assertEquals(133, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeAddMoreBroadcastClosesIt() {
		ActivityController<JVMoreAddActivity> controller = Robolectric.buildActivity(JVMoreAddActivity.class).setup();
		// Idling the main looper delivers the CloseAddMore broadcast to the menu.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("CloseAddMore"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		// Takes the activity through the rest of its lifecycle.
		controller.destroy();
	}

	@Test
	public void deleteCheckedDevicesThroughTheServer() throws Exception {
		// The cache order is C3, A1, B2, so positions 0 and 2 below select C3 and B2, and A1 is
		// left.
		TestSupport.cacheDevices("C3", "A1", "B2");
		TestSupport.signIn("bob");
		JVDeleteDeviceActivity activity = Robolectric.setupActivity(JVDeleteDeviceActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.delete_list);
		Button delete = (Button) activity.findViewById(R.id.btn_delete);

		// Deleting with nothing checked only shows the noselecttip toast.
		delete.performClick();
		assertEquals(activity.getString(R.string.noselecttip), ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		// The delete button label carries the count of checked rows.
		assertEquals(activity.getString(R.string.delete) + "(2)", delete.getText().toString());
		delete.performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete finishes asynchronously, so the test waits until the cache drops to one
		// device.
		TestSupport.waitUntil(() -> CacheUtil.getDevList().size() == 1);

		assertEquals(activity.getString(R.string.del_device_succ), ShadowToast.getTextOfLatestToast());
		assertEquals("A1", CacheUtil.getDevList().get(0).getFullNo());
		assertEquals(1, list.getAdapter().getCount());
		// Both deleted numbers are also gone from the server's device map, not just from the local
		// cache.
		assertFalse(JVACCOUNT.devices.containsKey("C3"));
		assertFalse(JVACCOUNT.devices.containsKey("B2"));
		// After the delete, the label goes back to plain delete with no count.
		assertEquals(activity.getString(R.string.delete), delete.getText().toString());
	}

	@Test
	public void deleteRefusedByServerKeepsDevicesAndLocalLoginSendsNothing() throws Exception {
		TestSupport.cacheDevices("A1", "B2");
		// USER_NAME is an account the server rejects and there is no sign-in, so the delete is
		// refused and both devices stay cached.
		app().getStatusHashMap().put("USER_NAME", "nobody");
		JVDeleteDeviceActivity activity = Robolectric.setupActivity(JVDeleteDeviceActivity.class);
		// Select-all toggles: the button reads cancel while everything is selected.
		activity.findViewById(R.id.btn_all_select).performClick();
		assertEquals(activity.getString(R.string.cancel),
				((Button) activity.findViewById(R.id.btn_all_select)).getText().toString());
		activity.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> activity.getString(R.string.del_device_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, CacheUtil.getDevList().size());
		assertEquals(activity.getString(R.string.select_all),
				((Button) activity.findViewById(R.id.btn_all_select)).getText().toString());

		// Under local login the same delete empties the cache but leaves the server's two devices
		// untouched.
		app().getStatusHashMap().put("LOCAL_LOGIN", "true");
		// After the failure the button read select_all, so it is pressed again to select both
		// devices.
		activity.findViewById(R.id.btn_all_select).performClick();
		activity.findViewById(R.id.btn_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> CacheUtil.getDevList().isEmpty());
		assertEquals(activity.getString(R.string.del_device_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(2, JVACCOUNT.devices.size());
	}
}
