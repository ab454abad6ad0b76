/*
 * Renders DeviceSettingBean rows for the home-safety list. Positions are fixed: row 1 shows the
 * text from setalarmtime, and rows 2, 3, 4 and 6 show a switch state. Setters only store values;
 * the list redraws with them on the next getView, for example after notifyDataSetChanged.
 */
package com.dratelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratelor.activities.BaseActivity;
import com.dratelor.bean.DeviceSettingBean;
import com.dratelor.commons.MySharedPreference;
import com.newsmy.temp.R;

import java.util.ArrayList;

/**
 * 家居安全列表：1 保护时段，2 安防保护，3 云服务，4 移动侦测，6 侦测声音
 */
public class SafeAlarmSettingAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private ArrayList<DeviceSettingBean> dataList;
	private String alarmTime = "";
	/**
	 * These start at 0, so before setEnable is called those switch rows draw as off.
	 */
	private int safeEnable, mdEnable, soundEnable;

	public SafeAlarmSettingAdapter(BaseActivity mActivity,
			ArrayList<DeviceSettingBean> data) {
		this.mActivity = mActivity;
		this.dataList = data;
	}

	/* 保护时段行的文字 */
	public void setalarmtime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	/* 安防保护、移动侦测、侦测声音的开关 */
	public void setEnable(int safe, int md, int sound) {
		this.safeEnable = safe;
		this.mdEnable = md;
		this.soundEnable = sound;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.devicesetting_item, null);
			holder = new ViewHolder();
			holder.funclayout = (RelativeLayout) convertView
					.findViewById(R.id.funclayout);
			holder.functionimage = (ImageView) convertView
					.findViewById(R.id.function_image);
			holder.functiontitile = (TextView) convertView
					.findViewById(R.id.function_titile);
			holder.functionswithornext = (ImageView) convertView
					.findViewById(R.id.function_switchornext);
			holder.functiondescript = (TextView) convertView
					.findViewById(R.id.function_descript);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DeviceSettingBean bean = dataList.get(position);
		holder.funclayout.setVisibility(bean.isGone() ? View.GONE
				: View.VISIBLE);
		// The hidden and greyed flags are set every time because recycled rows keep the previous
		// bean's state.
		holder.funclayout.setAlpha(bean.isgray() ? 0.4f : 1.0f);
		holder.functionimage.setImageResource(bean.getDrawresource());
		holder.functiontitile.setText(bean.getFunctionname());
		// Row 1 takes the stored string; the other rows set their text from the bean's resource
		// id.
		if (1 == position) {
			holder.functiondescript.setText(alarmTime);
		} else {
			holder.functiondescript.setText(bean.getFunctiondescri());
		}

		// A value of -1 means the row has no switch. Row 3 reads the CloudService preference
		// instead of a field, so it needs MySharedPreference initialised.
		int switchOn = -1;
		switch (position) {
		case 2:
			switchOn = safeEnable;
			break;
		case 3:
			switchOn = MySharedPreference.getBoolean("CloudService") ? 1 : 0;
			break;
		case 4:
			switchOn = mdEnable;
			break;
		case 6:
			switchOn = soundEnable;
			break;
		default:
			break;
		}
		// Example: row 3 with CloudService true gives 1 and the selected icon. Row 5 stays -1 and
		// shows the normal icon only if nextorcircle is set, otherwise the next arrow. A switch
		// field holding 2 also falls through to that flag.
		if (1 == switchOn) {
			holder.functionswithornext
					.setImageResource(R.drawable.morefragment_selector_icon);
		} else if (0 == switchOn || bean.isNextorcircle()) {
			holder.functionswithornext
					.setImageResource(R.drawable.morefragment_normal_icon);
		} else {
			holder.functionswithornext
					.setImageResource(R.drawable.morefragment_next_icon);
		}
		return convertView;
	}

	static class ViewHolder {
		private RelativeLayout funclayout;
		private ImageView functionimage, functionswithornext;
		private TextView functiontitile;
		private TextView functiondescript;
	}
}
