/*
 * Binds the setting rows of a device's cloud storage screen into a list, styling each row from its
 * MoreFragmentBean flags and from a count of cloud storage entries. The first constructor receives
 * the local-login flag, the count and the device. The second reads the local-login flag from the
 * activity's status map and leaves the count at 0 and the device unset. getView reuses recycled
 * rows through a ViewHolder, sets visibility for each flag and reinstalls click listeners that
 * either start an activity or notify the activity with code 23. Rows are told apart by their item
 * flag string: CloudStoreInput, CloudStoreAlarmInfo or CloudStore.
 */
package com.dratelor.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelor.activities.BaseActivity;
import com.dratelor.activities.JVCloudStoreAlarmInfoActivity;
import com.dratelor.activities.UserCloudStorgeBriefBillActivity;
import com.dratelor.bean.Device;
import com.dratelor.bean.MoreFragmentBean;
import com.dratelor.utils.ConfigUtil;
import com.newsmy.temp.R;

import java.util.ArrayList;
import java.util.List;

public class CloudStoreSettingAdapter extends BaseAdapter {

	private BaseActivity mActivity;
	private List<MoreFragmentBean> dataList;
	/**
	 * Count of cloud storage entries. A value above 0 enables the rows and lets the CloudStore row
	 * send its notification.
	 */
	private int cloudstoreCount;
	/**
	 * When true, rows whose bean reports isLocalDismiss are hidden, along with their blank spacer
	 * and top divider.
	 */
	private boolean mLocalFlag = false;
	private Device device;

	public CloudStoreSettingAdapter(BaseActivity FActivity,
			List<MoreFragmentBean> data, boolean islocal, int cloudconunts,
			Device dev) {
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if (data != null) {
			this.dataList = data;
		} else {
			this.dataList = new ArrayList<MoreFragmentBean>();
		}
		this.mActivity = FActivity;
		this.mLocalFlag = islocal;
		this.cloudstoreCount = cloudconunts;
		this.device = dev;
	}

	public CloudStoreSettingAdapter(BaseActivity FActivity,
			List<MoreFragmentBean> data) {
		this.mActivity = FActivity;
		if (data != null) {
			this.dataList = data;
		} else {
			this.dataList = new ArrayList<MoreFragmentBean>();
		}

		// The local-login flag comes from the activity's status map under LOCAL_LOGIN. This
		// constructor sets no device and leaves cloudstoreCount at 0, so the non-input rows bind
		// as disabled.
		this.mLocalFlag = Boolean.valueOf(mActivity.statusHashMap
				.get("LOCAL_LOGIN"));
	}

	@Override
	public int getCount() {

		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setNewNums(int num) {
		new_nums_ = num;
	}

	public void setBBSNums(int num) {
		new_bbsnums_ = num;
	}

	private int new_nums_, new_bbsnums_;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered. Its child views are looked
		// up once and cached in the tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.cloudstoresetting_item, null);
			holder = new ViewHolder();
			holder.itemNewRlyt = (RelativeLayout) convertView
					.findViewById(R.id.item_new_layout);
			holder.dividerTop = convertView.findViewById(R.id.divider_top);
			holder.blank = convertView.findViewById(R.id.blank);
			holder.itemFlyt = (FrameLayout) convertView.findViewById(R.id.item);
			holder.dividerBottom = convertView
					.findViewById(R.id.divider_bottom);
			holder.dividerBottomMatch = convertView
					.findViewById(R.id.divider_bottom_match);

			holder.itemImg = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.itemArrowImg = (ImageButton) convertView
					.findViewById(R.id.item_next);
			holder.itemTv = (TextView) convertView.findViewById(R.id.item_name);
			holder.itemVersion = (TextView) convertView
					.findViewById(R.id.item_version);

			holder.itemNewTv = (TextView) convertView
					.findViewById(R.id.tv_item_new_nums);
			
			holder.item_isOpen = (ImageView) convertView.findViewById(R.id.item_isOpen);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled view still carries the state of the row it last showed, so most properties
		// below are set explicitly in both branches.
		holder.itemImg.setBackgroundResource(dataList.get(position)
				.getItem_img());
		holder.itemTv.setText(dataList.get(position).getName());
		if (dataList.get(position).isShowWhiteBlock()) {
			holder.blank.setVisibility(View.VISIBLE);
			holder.dividerTop.setVisibility(View.VISIBLE);
		} else {
			holder.blank.setVisibility(View.GONE);
			holder.dividerTop.setVisibility(View.GONE);
		}
		// cloudstoreCount decides enablement. With 0 or less, every item except "CloudStoreInput"
		// is disabled and uses the unable background. The input row stays enabled and only switches
		// between the open and not-open badges.
		if (cloudstoreCount > 0) {

			if (!dataList.get(position).getItemFlag()
					.equals("CloudStoreInput")) {
				holder.itemFlyt
						.setBackgroundResource(R.drawable.cloudstore_item_enable_selector);
				holder.itemFlyt.setEnabled(true);
				
				holder.item_isOpen.setVisibility(View.GONE);
				holder.itemArrowImg.setVisibility(View.VISIBLE);
			} else {
				holder.item_isOpen.setVisibility(View.VISIBLE);
				holder.item_isOpen
						.setBackgroundResource(R.drawable.cloudstore_btn_open);
				holder.itemArrowImg.setVisibility(View.GONE);
			}

		} else {
			if (!dataList.get(position).getItemFlag()
					.equals("CloudStoreInput")) {
				holder.itemFlyt
						.setBackgroundResource(R.drawable.cloudstore_item_unable_selector);
				holder.itemFlyt.setEnabled(false);
				holder.item_isOpen.setVisibility(View.GONE);
				holder.itemArrowImg.setVisibility(View.VISIBLE);
			} else {
				holder.itemFlyt.setEnabled(true);
				holder.item_isOpen.setVisibility(View.VISIBLE);
				holder.item_isOpen
						.setBackgroundResource(R.drawable.cloudstore_btn_notopen);
				holder.itemArrowImg.setVisibility(View.GONE);
			}
		}

		// The dismiss check runs after the enablement logic and decides the whole item's
		// visibility. The local-dismiss check that follows can hide it again, so it must stay
		// after this block. For example, isDismiss false, mLocalFlag true and isLocalDismiss true
		// leave the item, blank and top divider all gone.
		if (dataList.get(position).isDismiss()) {
			holder.itemFlyt.setVisibility(View.GONE);
		} else {
			holder.itemFlyt.setVisibility(View.VISIBLE);
		}

		if (mLocalFlag && dataList.get(position).isLocalDismiss()) {
			holder.itemFlyt.setVisibility(View.GONE);
			holder.blank.setVisibility(View.GONE);
			holder.dividerTop.setVisibility(View.GONE);
		}
		// Rows flagged for the right circle button take the arrow's background from the device's
		// cloud-enabled value: 0 shows the normal icon and 1 the selected one. Any other value
		// leaves the background the view already had.
		if (dataList.get(position).isShowRightCircleBtn()) {
			int Cloudenable = device.getCloudEnabled();
			if (Cloudenable == 0) {
				holder.itemArrowImg
						.setBackgroundResource(R.drawable.morefragment_normal_icon);
			} else if (1 == Cloudenable) {
				holder.itemArrowImg
						.setBackgroundResource(R.drawable.morefragment_selector_icon);
			}
		}
		// The version row hides the arrow even if the cloud storage block above showed it, and
		// shows the app version from ConfigUtil instead.
		if (dataList.get(position).isShowVersion()) {// "APP版本"
			holder.itemArrowImg.setVisibility(View.GONE);
			holder.itemVersion.setVisibility(View.VISIBLE);
			holder.itemVersion.setText(ConfigUtil.getVersion(mActivity));
		} else {
			holder.itemVersion.setVisibility(View.GONE);
		}

		// The last row swaps the inset bottom divider for the full-width one.
		if (dataList.get(position).isLast()) {
			holder.dividerBottom.setVisibility(View.GONE);
			holder.dividerBottomMatch.setVisibility(View.VISIBLE);
		} else {
			holder.dividerBottom.setVisibility(View.VISIBLE);
			holder.dividerBottomMatch.setVisibility(View.GONE);
		}
		// Listeners are replaced on every bind and capture this call's final position, so a
		// recycled view always acts for the row it currently shows. The arrow only reacts on the
		// CloudStore row, and only while cloudstoreCount is above 0.
		holder.itemArrowImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dataList.get(position).getItemFlag()
						.equals("CloudStore")
						&& cloudstoreCount > 0) {
					mActivity.onNotify(23, 0, 0,
							null);
				}
			}

		});

		// Tapping the item opens the brief bill screen for CloudStoreInput and the alarm info
		// screen for CloudStoreAlarmInfo. For CloudStore it sends notification 23, but only while
		// cloudstoreCount is above 0. An item disabled by the enablement logic above gets no tap
		// clicks.
		holder.itemFlyt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dataList.get(position).getItemFlag()
						.equals("CloudStoreInput")) {
					Intent intent = new Intent(mActivity,
							UserCloudStorgeBriefBillActivity.class);
					mActivity.startActivity(intent);
				} else if (dataList.get(position).getItemFlag()
						.equals("CloudStoreAlarmInfo")) {
					Intent intent = new Intent(mActivity,
							JVCloudStoreAlarmInfoActivity.class);
					mActivity.startActivity(intent);
				}else if (dataList.get(position).getItemFlag()
						.equals("CloudStore")
						&& cloudstoreCount > 0) {
					mActivity.onNotify(23, 0, 0,
							null);
				}
			}

		});
		// The open badge is visible only on the CloudStoreInput row, and tapping it opens the same
		// brief bill screen as the item does.
		holder.item_isOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (dataList.get(position).getItemFlag()
						.equals("CloudStoreInput")) {
					Intent intent = new Intent(mActivity,
							UserCloudStorgeBriefBillActivity.class);
					mActivity.startActivity(intent);
				}
			}

		});
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row, stored as that row's tag.
	 */
	static class ViewHolder {
		private View dividerTop;
		private ImageView itemImg, item_isOpen;
		private TextView itemTv;
		private TextView itemVersion;
		private ImageButton itemArrowImg;
		private TextView itemNewTv;
		private RelativeLayout itemNewRlyt;

		private FrameLayout itemFlyt;
		private View dividerBottom;
		private View dividerBottomMatch;
		private View blank;

	}
}
