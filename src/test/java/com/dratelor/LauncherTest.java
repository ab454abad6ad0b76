/*
 * Opens the launcher screen the way Android starts it and checks that its list has 31 rows.
 * Clicking certain rows must start the activity named by that row's text, and one row must start
 * nothing.
 */
package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelor.activities.JVAddDeviceActivity;
import com.dratelor.activities.TestActivity;
import com.dratelor.activities.ThirdDevListActivity;
import com.newsmy.temp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void rowsOpenTheirScreens() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(31, list.getAdapter().getCount());

		// Each row index pairs with the class name at the same index in screens. A null entry
		// means the click must start no activity.
		int[] rows = { 2, 30, 7 };
		String[] screens = { JVAddDeviceActivity.class.getName(),
				ThirdDevListActivity.class.getName(), null };
		for (int i = 0; i < rows.length; i++) {
			list.performItemClick(null, rows[i], rows[i]);
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (screens[i] == null) {
				assertNull(started);
			} else {
				assertEquals(screens[i], started.getComponent().getClassName());
				// The row label must equal the simple class name:
				// "com.dratelor.activities.JVAddDeviceActivity", cut after its last dot, gives
				// "JVAddDeviceActivity".
				assertEquals(screens[i].substring(screens[i].lastIndexOf('.') + 1),
						((TextView) list.getAdapter().getView(rows[i], null, list)).getText().toString());
			}
		}
	}
}
