package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.test.JVACCOUNT;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dratelor.activities.JVFindPassByEmailActivity;
import com.dratelor.activities.JVLoginActivity;
import com.newsmy.temp.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPassByEmailTest {
	private JVFindPassByEmailActivity activity;

	@Before
	public void open() throws Exception {
		TestSupport.cacheDevices();
		JVACCOUNT.accounts.put("bob", new JSONObject().put("mail", "bob@mail.test").put("password", "old"));
		JVACCOUNT.accounts.put("eve", new JSONObject().put("mail", ""));
		activity = Robolectric.setupActivity(JVFindPassByEmailActivity.class);
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void mailedCodeLetsTheUserSetANewPassword() throws Exception {
		type(R.id.devmore, " bob ");
		activity.findViewById(R.id.device_listView).performClick();
		TestSupport.waitUntil(() -> activity.getString(R.string.voice_tips2).equals(toast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.manage_pagerer).getVisibility());
		assertEquals("bob@mail.test", ((TextView) activity.findViewById(R.id.nomess)).getText().toString());

		type(R.id.head_img_flyt, JVACCOUNT.mailedCodes.get("bob"));
		activity.findViewById(R.id.more_listView).performClick();
		TestSupport.waitUntil(() -> activity.findViewById(R.id.devicelayout).getVisibility() == View.VISIBLE);
		assertEquals("bob", ((TextView) activity.findViewById(R.id.refreshimg)).getText().toString());

		type(R.id.refreshitext, "secret12");
		type(R.id.text_title, "secret12");
		activity.findViewById(R.id.text_cancel).performClick();
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(JVLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("bob", login.getStringExtra("UserName"));
		assertEquals("secret12", JVACCOUNT.accounts.get("bob").getString("password"));
	}

	@Test
	public void userNameStepRefusesEmptyUnknownAndMailless() throws Exception {
		activity.findViewById(R.id.device_listView).performClick();
		assertEquals(activity.getString(R.string.login_str_ipadress_format_err), toast());

		type(R.id.devmore, "nobody");
		activity.findViewById(R.id.device_listView).performClick();
		TestSupport.waitUntil(() -> activity.getString(R.string.str_connect_error).equals(toast()));

		type(R.id.devmore, "eve");
		activity.findViewById(R.id.device_listView).performClick();
		TestSupport.waitUntil(() -> activity.findViewById(R.id.devmore_hie).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.datalayout).getVisibility());
	}

	@Test
	public void wrongCodeStaysOnStepTwo() throws Exception {
		type(R.id.devmore, "bob");
		activity.findViewById(R.id.device_listView).performClick();
		TestSupport.waitUntil(() -> JVACCOUNT.mailedCodes.containsKey("bob"));
		type(R.id.head_img_flyt, "x");
		activity.findViewById(R.id.more_listView).performClick();
		TestSupport.waitUntil(() -> activity.getString(R.string.smart_conn_indicator_help).equals(toast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.manage_pagerer).getVisibility());
		activity.findViewById(R.id.btn_left).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.datalayout).getVisibility());
	}

	@Test
	public void newPasswordChecks() {
		String[][] cases = { { "", "", "census_devicemanage" }, { "secret12", "", "census_findpasswpordbyemail" },
				{ "secret12", "secret13", "census_findpasswpordbyphone" }, { "12345", "12345", "census_media" },
				{ "has space", "has space", "census_media" } };
		for (String[] c : cases) {
			type(R.id.refreshitext, c[0]);
			type(R.id.text_title, c[1]);
			activity.findViewById(R.id.text_cancel).performClick();
			assertEquals(activity.getString(activity.getResources().getIdentifier(c[2], "string",
					activity.getPackageName())), toast());
		}
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
