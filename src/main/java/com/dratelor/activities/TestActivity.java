/*
 * Shows a list backed by TestAdapter and, when a row is tapped, starts the activity mapped to that
 * row's position. onCreate inflates the layout, attaches the adapter and then calls initView to
 * install the click listener. All of the mapping lives in the switch and depends on the row order
 * TestAdapter produces. Reordering the adapter's rows therefore changes which screen each row
 * opens.
 */
package com.dratelor.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratelor.adapters.TestAdapter;
import com.newsmy.temp.R;

public class TestActivity extends Activity {

	private ListView listView;
	private TestAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		// The cast and the setAdapter call below rely on the test layout holding a ListView with
		// the id listView.
		listView = (ListView) findViewById(R.id.listView);
		adapter = new TestAdapter(this);
		listView.setAdapter(adapter);
		
		initView();
	}

	/**
	 * Installs the row-click handler. Each handled position builds an explicit Intent naming the
	 * target class and starts it from this activity. No extras are passed and no result is
	 * awaited.
	 */
	private void initView() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// Switches on the list position, not the row id. Positions 7, 20, 23 and 26, and
				// any position above 30, have no case, so tapping those rows does nothing. For
				// example, tapping the fourth row gives position 3 and opens
				// JVAddIpDeviceActivity.
				switch (position) {
				case 0:
					// TestActivity.this is needed because a bare this here would be the anonymous
					// listener, which is not a Context.
					intent = new Intent(TestActivity.this, AddThirdDevActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 1:
					intent = new Intent(TestActivity.this, CustomDialogActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 2:
					intent = new Intent(TestActivity.this, JVAddDeviceActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 3:
					intent = new Intent(TestActivity.this, JVAddIpDeviceActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 4:
					intent = new Intent(TestActivity.this, JVBoundEmailActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 5:
					intent = new Intent(TestActivity.this, JVChannelListActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 6:
					intent = new Intent(TestActivity.this, JVChannelsActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 8:
					intent = new Intent(TestActivity.this, JVDeviceManageActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 9:
					intent = new Intent(TestActivity.this, JVEditOldPassActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 10:
					intent = new Intent(TestActivity.this, JVEditOldUserInfoActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 11:
					intent = new Intent(TestActivity.this, JVEditPassActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 12:
					intent = new Intent(TestActivity.this, JVFeedbackActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 13:
					intent = new Intent(TestActivity.this, JVWebViewActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 14:
					intent = new Intent(TestActivity.this, JVGuideActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 15:
					intent = new Intent(TestActivity.this, JVIpconnectActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 16:
					intent = new Intent(TestActivity.this, JVLoginActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 17:
					intent = new Intent(TestActivity.this, JVOffLineDialogActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 18:
					intent = new Intent(TestActivity.this, JVPlayActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 19:
					intent = new Intent(TestActivity.this, JVQuickSettingActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 21:
					intent = new Intent(TestActivity.this, JVRegisterActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 22:
					intent = new Intent(TestActivity.this, JVRemoteListActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 24:
					intent = new Intent(TestActivity.this, JVRemotePlayBackActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 25:
					intent = new Intent(TestActivity.this, JVRemoteSettingActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 27:
					intent = new Intent(TestActivity.this, JVVideoActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 28:
					intent = new Intent(TestActivity.this, JVWelcomeActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				case 29:
					intent = new Intent(TestActivity.this, PlayActivity.class);
					TestActivity.this.startActivity(intent);
					break;
					
				case 30:
					intent = new Intent(TestActivity.this, ThirdDevListActivity.class);
					TestActivity.this.startActivity(intent);
					break;
				}
				
			}
		});
	}

}
