/*
 * Backs a list for choosing devices to delete, keeping a checked flag on each Device and a running
 * count of the checked ones. The list is loaded from CacheUtil with all checks cleared.
 * clickListItem, selectAllItem and cancelSelectAllItem change the flags and keep mCheckedItemCount
 * in step, and isAllSelect and hasSelected read that count. getView shows each device's name, a
 * checked or unchecked mark and a cached image.
 */
package com.dratelor.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelor.bean.Device;
import com.dratelor.utils.BitmapCache;
import com.dratelor.utils.CacheUtil;
import com.dratelor.utils.ConfigUtil;
import com.newsmy.temp.R;

import java.util.ArrayList;

/**
 * 编辑设备内容化Adapter
 */
public class DeleteListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	ArrayList<Device> mDevList = null;
	/**
	 * Must equal the number of checked devices in mDevList, so every method that changes flags
	 * also updates it.
	 */
	int mCheckedItemCount = 0;

	Activity mActivity;

	public DeleteListAdapter(Activity activitys) {
		mActivity = activitys;
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initDeleteListFromCache();
	}

	public void initDeleteListFromCache() {

		// If the cache returns null, neither the flags nor the count are reset.
		mDevList = CacheUtil.getDevList();

		if (mDevList != null) {
			for (Device devItem : mDevList) {
				devItem.setChecked(false);
			}
			mCheckedItemCount = 0;
		}
	}

	public ArrayList<Device> getDevList() {
		return mDevList;
	}

	/**
	 * Toggles the device at a valid position, then recounts the whole list so the count stays
	 * exact. An out-of-range position toggles nothing but still recounts.
	 */
	public void clickListItem(int position) {
		if (position >= 0 && position < mDevList.size()) {
			Device devItem = mDevList.get(position);
			devItem.setChecked(!devItem.isChecked());
		}

		mCheckedItemCount = 0;
		for (Device devItem : mDevList) {
			if (devItem.isChecked()) {
				mCheckedItemCount++;
			}
		}
	}

	public int getCheckedItemCount() {

		return mCheckedItemCount;
	}

	public void selectAllItem() {
		if (mDevList != null) {
			for (Device device : mDevList) {
				device.setChecked(true);
			}
			mCheckedItemCount = mDevList.size();
		}

	}

	public void cancelSelectAllItem() {
		if (mDevList != null) {
			for (Device devItem : mDevList) {
				devItem.setChecked(false);
			}
			mCheckedItemCount = 0;
		}
	}

	/**
	 * 返回当前是否已经全部选中
	 */
	public boolean isAllSelect() {
		// An empty list with a count of 0 returns true here.
		return mDevList != null && mCheckedItemCount == mDevList.size();
	}

	/**
	 * 返回当前是否有已经选中的item的标志
	 */
	public boolean hasSelected() {
		// Unlike isAllSelect, this treats an empty list as having nothing selected.
		return (mDevList != null && !mDevList.isEmpty() && mCheckedItemCount != 0);
	}

	/**
	 * 给item数据填充的holder
	 */
	class DeleteDeviceHolder {
		private ImageView mDeviceImgView;
		private TextView mDeviceNameView;
		private ImageView mDeviceCheckImgView;
	}

	@Override
	public int getCount() {
		return mDevList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position past the end returns null instead of throwing.
		if (position >= mDevList.size()) {
			return null;
		}

		return mDevList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DeleteDeviceHolder curHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.delete_list_item, null);
			curHolder = new DeleteDeviceHolder();

			curHolder.mDeviceImgView = (ImageView) convertView
					.findViewById(R.id.device_img);

			curHolder.mDeviceNameView = (TextView) convertView
					.findViewById(R.id.device_name);

			curHolder.mDeviceCheckImgView = (ImageView) convertView
					.findViewById(R.id.check_item);

			convertView.setTag(curHolder);
		} else {
			curHolder = (DeleteDeviceHolder) convertView.getTag();
		}

		// 填充数据
		if (position >= 0 && position < mDevList.size()) {

			Device curDevice = mDevList.get(position);

			String deviceName;
			// Devices whose getIsDevice value is 2 are labelled by their domain; all others by
			// their nickname.
			if (curDevice.getIsDevice() == 2) {
				deviceName = curDevice.getDoMain();
			} else {
				deviceName = curDevice.getNickName();
			}
			curHolder.mDeviceNameView.setText(deviceName);

			int listImgResId;
			if (curDevice.isChecked()) {
				listImgResId = R.drawable.delete_item_checked;

			} else {
				listImgResId = R.drawable.delete_item_unchecked;

			}
			curHolder.mDeviceCheckImgView.setBackgroundResource(listImgResId);

			curHolder.mDeviceImgView.setScaleType(ImageView.ScaleType.FIT_XY);

			// The thumbnail comes from the shared BitmapCache, looked up by the path ConfigUtil
			// builds for this device.
			curHolder.mDeviceImgView.setImageBitmap(BitmapCache.getInstance()
					.getBitmap(ConfigUtil.getImgPath(mDevList.get(position),false),
							"image", ""));

		}

		return convertView;
	}

}
