/*
 * Lists the ways to add a device and opens the matching screen when a row is tapped. initUi sets
 * the layout, builds the rows and their adapter, finds the views and wires listeners, and only
 * then sets the title and adapter, because initViews is what finds those views. Row taps are
 * matched by each row's flag string, log a custom event and start an add-device activity with
 * extras. A broadcast with action CloseAddMore, registered for in onResume, finishes the screen.
 */
package com.dratelor.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelor.adapters.DeviceSettingAdapter;
import com.dratelor.bean.MoreFragmentBean;
import com.newsmy.temp.R;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

public class JVMoreAddActivity extends BaseActivity {

	private DeviceSettingAdapter mAdapter;
	private List<MoreFragmentBean> mDataList;
	ListView mListView;

	@Override
	public void onNotify(int what, int arg1, int arg2, Object obj) {

	}

	@Override
	public void onHandler(int what, int arg1, int arg2, Object obj) {

	}

	@Override
	protected void initSettings() {

	}

	@Override
	protected void initUi() {
		setContentView(R.layout.more_add_layout);

		initData();
		initViews();
		initListeners();

		currentMenu.setText(R.string.str_new_add_device);

		mListView.setAdapter(mAdapter);
	}

	private void initViews() {
		rightBtn = (Button) findViewById(R.id.btn_right);
		rightBtn.setVisibility(View.GONE);
		leftBtn = (Button) findViewById(R.id.btn_left);
		currentMenu = (TextView) findViewById(R.id.currentmenu);
		mListView = (ListView) findViewById(R.id.listView);
	}

	private void initListeners() {
		leftBtn.setOnClickListener(myOnClickListener);
		mListView.setOnItemClickListener(myOnItemClickListener);
	}

	/**
	 * Builds three or four rows in a fixed order: the ID row, an optional IP row, the scan row and
	 * the LAN row.
	 */
	private void initData() {
		mDataList = new ArrayList<MoreFragmentBean>();

		MoreFragmentBean item1 = new MoreFragmentBean();
		item1.setItemFlag("CloudSee");
		item1.setItem_img(R.drawable.devicemanage_normal_icon);
		item1.setName(getResources().getString(R.string.census_addcloudseeid));
		item1.setShowWhiteBlock(true);

		mDataList.add(item1);

		// Boolean.valueOf is true only for the text "true" in any case, so a missing key or any
		// other value leaves the IP row out; the later rows then move up one position, e.g. the
		// scan row sits at index 1 instead of 2.
		if (Boolean.valueOf(statusHashMap.get("LOCAL_LOGIN"))) {
			MoreFragmentBean item2 = new MoreFragmentBean();
			item2.setItemFlag("IPAdd");
			item2.setItem_img(R.drawable.ip_icon);
			item2.setName(getResources().getString(
					R.string.str_new_add_device_IP));

			mDataList.add(item2);
		}

		MoreFragmentBean item3 = new MoreFragmentBean();
		item3.setItemFlag("ScanAdd");
		item3.setItem_img(R.drawable.qr_icon);
		item3.setName(getResources().getString(
				R.string.str_new_add_device_tab_title));

		mDataList.add(item3);

		MoreFragmentBean item4 = new MoreFragmentBean();
		item4.setItemFlag("LanAdd");
		item4.setItem_img(R.drawable.lan_icon);
		item4.setName(getResources().getString(
				R.string.str_new_add_device_localnetwork));
		// Only the final row gets this flag, which reaches the adapter with the list.
		item4.setLast(true);
		mDataList.add(item4);

		mAdapter = new DeviceSettingAdapter(this, mDataList);
	}

	AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long id) {
			// position indexes the same list the adapter shows, so matching on the flag works
			// whether or not the IP row is present; a row matching none of the four flags does
			// nothing.
			if (mDataList.get(position).getItemFlag()
					.equals("ScanAdd")) {
				StatService.trackCustomEvent(
						JVMoreAddActivity.this,
						"Scan QR Code",
						JVMoreAddActivity.this.getResources().getString(
								R.string.census_scanqrcod));

				Intent mintent = new Intent();
				mintent.setClass(JVMoreAddActivity.this,
						JVAddDeviceActivity.class);
				// QR true here and false in the ID branch is the only extra that differs between
				// the two launches of JVAddDeviceActivity.
				mintent.putExtra("QR", true);
				mintent.putExtra("FromMore", true);
				startActivity(mintent);
			} else if (mDataList.get(position)
					.getItemFlag().equals("IPAdd")) {
				StatService.trackCustomEvent(
						JVMoreAddActivity.this,
						"IP/DNS",
						JVMoreAddActivity.this.getResources().getString(
								R.string.census_ipdns));

				Intent mintent = new Intent();
				mintent.setClass(JVMoreAddActivity.this,
						JVAddIpDeviceActivity.class);
				mintent.putExtra("FromMore", true);
				startActivity(mintent);
			} else if (mDataList.get(position)
					.getItemFlag().equals("CloudSee")) {
				StatService.trackCustomEvent(
						JVMoreAddActivity.this,
						"Add by CloudSEE ID",
						JVMoreAddActivity.this.getResources().getString(
								R.string.census_addcloudseeid));

				Intent mintent = new Intent();
				mintent.setClass(JVMoreAddActivity.this,
						JVAddDeviceActivity.class);
				mintent.putExtra("QR", false);
				mintent.putExtra("FromMore", true);
				startActivity(mintent);
			} else if (mDataList.get(position)
					.getItemFlag().equals("LanAdd")) {
				// Instead of opening another screen, the LAN row records IS_LAN_ADD as "true" in
				// the shared status map and closes this one.
				statusHashMap.put("IS_LAN_ADD", "true");
				executeAnimLeftInRightOut();
			}
		}
	};

	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.btn_left:
				// Sets result code 133 with an empty intent before closing.
				setResult(133, intent);
				executeAnimLeftInRightOut();
				break;
			}
		}
	};

	protected void executeAnimLeftInRightOut() {
		// Called after finish so the given enter and exit animations replace the default
		// transition.
		finish();
		overridePendingTransition(R.anim.enter_left, R.anim.exit_right);
	}

	@Override
	protected void saveSettings() {
	}

	@Override
	protected void freeMe() {
		// Pairs with the registration made in onResume.
		unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	protected void onResume() {
		super.onResume();
		// Only broadcasts with this action reach the receiver, which finishes the screen whatever
		// the intent holds.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("CloseAddMore");
		registerReceiver(broadcastReceiver, mIntentFilter);
	}
}
