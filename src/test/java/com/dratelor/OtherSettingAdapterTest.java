/*
 * Builds OtherSettingAdapter rows from DeviceSettingBean and checks each row's title, right-hand
 * icon and visibility. A switch row's icon follows the "screentag" int in the JVCONFIG
 * preferences, which the test changes between two getView calls.
 */
package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelor.activities.JVTabActivity;
import com.dratelor.adapters.OtherSettingAdapter;
import com.dratelor.bean.DeviceSettingBean;
import com.newsmy.temp.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherSettingAdapterTest {

	/**
	 * Every row gets the same icon and an empty description; only the title and the switch-row
	 * flag vary.
	 */
	private static DeviceSettingBean bean(int name, boolean switchRow) {
		DeviceSettingBean bean = new DeviceSettingBean();
		bean.setDrawresource(R.drawable.ip_icon);
		bean.setFunctionname(name);
		bean.setFunctiondescri(R.string.empty_str);
		bean.setNextorcircle(switchRow);
		return bean;
	}

	/**
	 * The adapter may set the icon either as the image drawable or as the background, so this
	 * reports the resource id of whichever is present.
	 */
	private static int icon(View row) {
		ImageView image = (ImageView) row.findViewById(R.id.function_switchornext);
		return image.getDrawable() != null ? shadowOf(image.getDrawable()).getCreatedFromResId()
				: shadowOf(image.getBackground()).getCreatedFromResId();
	}

	@Test
	public void rowsShowTextIconAndTheScreentagSwitch() {
		JVTabActivity activity = Robolectric.setupActivity(JVTabActivity.class);
		ArrayList<DeviceSettingBean> rows = new ArrayList<DeviceSettingBean>();
		rows.add(bean(R.string.mall, false));
		rows.add(bean(R.string.str_all_day, true));
		OtherSettingAdapter adapter = new OtherSettingAdapter(activity, rows);

		View first = adapter.getView(0, null, null);
		assertEquals(activity.getString(R.string.mall),
				((TextView) first.findViewById(R.id.function_titile)).getText().toString());
		assertEquals(R.drawable.morefragment_next_icon, icon(first));
		assertEquals(R.drawable.morefragment_normal_icon, icon(adapter.getView(1, null, null)));
		// With screentag set to 4, the switch row shows the selected icon instead of the normal
		// one. The next getView picks up the change without the adapter being rebuilt.
		activity.getSharedPreferences("JVCONFIG", 0).edit().putInt("screentag", 4).commit();
		assertEquals(R.drawable.morefragment_selector_icon, icon(adapter.getView(1, null, null)));

		// a hidden row's view reused for a shown row is shown again
		rows.get(0).setGone(true);
		View hidden = adapter.getView(0, null, null);
		assertEquals(View.GONE, hidden.findViewById(R.id.funclayout).getVisibility());
		// Passing the hidden row as the view to reuse for position 1 checks that the adapter sets
		// funclayout back to VISIBLE rather than keeping GONE.
		assertEquals(View.VISIBLE, adapter.getView(1, hidden, null).findViewById(R.id.funclayout).getVisibility());
	}
}
