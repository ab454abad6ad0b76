/*
 * Robolectric tests for the three-step password recovery screen: a user-name step that mails a
 * code, a code step, and a new-password step that ends on the login screen. Each step shows its
 * own layout in turn. Server replies arrive asynchronously, so the tests wait for toasts or layout
 * changes. JVACCOUNT.accounts and mailedCodes hold the server side: bob has a mail address and a
 * password, and eve has an empty mail.
 */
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
		// Clears the device cache before each test.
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
		// The name is typed with surrounding spaces, and the test still expects bob to be found.
		type(R.id.find_user_name, " bob ");
		activity.findViewById(R.id.next_btn1).performClick();
		TestSupport.waitUntil(() -> activity.getString(R.string.find_pass_mail_sent).equals(toast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.step2_layout).getVisibility());
		// Step two shows the mail address the server holds for the account.
		assertEquals("bob@mail.test", ((TextView) activity.findViewById(R.id.find_user_email)).getText().toString());

		// The code the server mailed to bob is read straight from mailedCodes.
		type(R.id.ver_code, JVACCOUNT.mailedCodes.get("bob"));
		activity.findViewById(R.id.next_btn2).performClick();
		TestSupport.waitUntil(() -> activity.findViewById(R.id.step3_layout).getVisibility() == View.VISIBLE);
		// Step three shows the name of the account being reset.
		assertEquals("bob", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());

		type(R.id.new_pass, "secret12");
		type(R.id.confirm_new_pass, "secret12");
		activity.findViewById(R.id.reset_pwd_btn).performClick();
		// Success starts the login screen with UserName filled in, and the server keeps the new
		// password.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(JVLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("bob", login.getStringExtra("UserName"));
		assertEquals("secret12", JVACCOUNT.accounts.get("bob").getString("password"));
	}

	@Test
	public void userNameStepRefusesEmptyUnknownAndMailless() throws Exception {
		// An empty name toasts find_pass_user_name_empty at once, with no wait.
		activity.findViewById(R.id.next_btn1).performClick();
		assertEquals(activity.getString(R.string.find_pass_user_name_empty), toast());

		type(R.id.find_user_name, "nobody");
		activity.findViewById(R.id.next_btn1).performClick();
		// An unknown name ends in the str_connect_error toast.
		TestSupport.waitUntil(() -> activity.getString(R.string.str_connect_error).equals(toast()));

		// eve has no mail address, so find_tip shows and the screen stays on step one.
		type(R.id.find_user_name, "eve");
		activity.findViewById(R.id.next_btn1).performClick();
		TestSupport.waitUntil(() -> activity.findViewById(R.id.find_tip).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.step1_layout).getVisibility());
	}

	@Test
	public void wrongCodeStaysOnStepTwo() throws Exception {
		type(R.id.find_user_name, "bob");
		activity.findViewById(R.id.next_btn1).performClick();
		TestSupport.waitUntil(() -> JVACCOUNT.mailedCodes.containsKey("bob"));
		// A wrong code toasts find_pass_code_wrong and keeps step two showing.
		type(R.id.ver_code, "x");
		activity.findViewById(R.id.next_btn2).performClick();
		TestSupport.waitUntil(() -> activity.getString(R.string.find_pass_code_wrong).equals(toast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.step2_layout).getVisibility());
		// The left button goes back from step two to step one.
		activity.findViewById(R.id.btn_left).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.step1_layout).getVisibility());
	}

	@Test
	public void newPasswordChecks() {
		// Cases run in order: empty new password, empty confirmation, mismatch, then format. Both
		// 12345 and a password with a space fail the format check.
		String[][] cases = { { "", "", "find_pass_new_empty" }, { "secret12", "", "find_pass_confirm_empty" },
				{ "secret12", "secret13", "find_pass_not_same" }, { "12345", "12345", "find_pass_format_err" },
				{ "has space", "has space", "find_pass_format_err" } };
		for (String[] c : cases) {
			type(R.id.new_pass, c[0]);
			type(R.id.confirm_new_pass, c[1]);
			activity.findViewById(R.id.reset_pwd_btn).performClick();
			assertEquals(activity.getString(activity.getResources().getIdentifier(c[2], "string",
					activity.getPackageName())), toast());
		}
		// None of the cases reached the login screen.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
