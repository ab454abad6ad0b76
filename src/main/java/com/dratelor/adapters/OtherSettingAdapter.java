/*
 * Binds device setting rows from DeviceSettingBean entries, each giving string resource ids for
 * title and description, an icon resource and display flags. getView reuses recycled rows through
 * a ViewHolder and hides rows marked gone. It picks the background of the right-hand indicator
 * from isNextorcircle. The indicator's image layer is filled only for the row at position 1, from
 * the stored screentag preference.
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

import java.util.List;

public class OtherSettingAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private List<DeviceSettingBean> dataList;

	public OtherSettingAdapter(BaseActivity mActivity,
			List<DeviceSettingBean> data) {
		// The list is stored as given, and getCount calls size on it, so it must not be null.
		this.dataList = data;
		this.mActivity = mActivity;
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

		if (dataList.get(position).isGone()) {
			holder.funclayout.setVisibility(View.GONE);
		} else {
			holder.funclayout.setVisibility(View.VISIBLE);
		}

		// The indicator's background is the normal circle icon when isNextorcircle is true and the
		// next arrow otherwise. The image set further down draws over this background.
		if (dataList.get(position).isNextorcircle()) {
			holder.functionswithornext
					.setBackgroundResource(R.drawable.morefragment_normal_icon);
		} else {
			holder.functionswithornext
					.setBackgroundResource(R.drawable.morefragment_next_icon);
		}
		// The bean holds resource ids for the title and description, resolved here through the
		// activity's resources.
		holder.functiondescript.setText(mActivity.getResources().getString(
				dataList.get(position).getFunctiondescri()));
		holder.functiontitile.setText(mActivity.getResources().getString(
				dataList.get(position).getFunctionname()));
		holder.functionimage.setImageResource(dataList.get(position)
				.getDrawresource());
		// Only the row at position 1 reflects the "screentag" preference. 4 shows the selected
		// switch and 0 the normal one. Any other value keeps the image already set on the view;
		// other rows have the image cleared.
		if (position==1) {
			if (4==MySharedPreference.getInt("screentag")) {
				holder.functionswithornext
						.setImageResource(R.drawable.morefragment_selector_icon);
			} else if(MySharedPreference.getInt("screentag")==0) {
				holder.functionswithornext
						.setImageResource(R.drawable.morefragment_normal_icon);
			}
		} else {
			holder.functionswithornext.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row, stored as that row's tag.
	 */
	static class ViewHolder {

		private RelativeLayout funclayout;
		private ImageView functionimage, functionswithornext;
		private TextView functiontitile;
		private TextView functiondescript;
	}

}
