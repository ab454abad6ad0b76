package com.dratelor;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelor.activities.TestActivity;
import com.newsmy.temp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does (the MAIN/LAUNCHER screen) and prints what it shows. Run it with
 * mvn -q test -Dtest=LauncherExample
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherExample {

	@Test
	public void start() {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		System.out.println(activity.getTitle());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			System.out.println(i + "  " + row.getText());
		}
	}
}
