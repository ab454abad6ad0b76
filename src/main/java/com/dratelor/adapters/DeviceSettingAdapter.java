/*
 * Renders MoreFragmentBean rows from the given list, reusing row views through ViewHolder. Each
 * bean drives its icon, name, spacer block, which bottom divider shows, and its opacity. isEnabled
 * reads the same disable flag, so a greyed row also takes no clicks.
 */
package com.dratelor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratelor.activities.BaseActivity;
import com.dratelor.bean.MoreFragmentBean;
import com.newsmy.temp.R;

import java.util.List;

/**
 * 设置菜单列表：不设点击监听，点击交给 ListView；disable 的项置灰且不可点
 */
public class DeviceSettingAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private List<MoreFragmentBean> dataList;

	public DeviceSettingAdapter(BaseActivity mActivity,
			List<MoreFragmentBean> data) {
		this.mActivity = mActivity;
		// The list is kept by reference, so changes the caller makes show up after
		// notifyDataSetChanged.
		this.dataList = data;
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
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each position instead of treating every
		// row as clickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !dataList.get(position).isDisable();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are found once per inflated row and cached in the tag; recycled rows reuse the
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.cloudstoresetting_item, null);
			holder = new ViewHolder();
			holder.itemFlyt = (FrameLayout) convertView.findViewById(R.id.item);
			holder.blank = convertView.findViewById(R.id.blank);
			holder.dividerTop = convertView.findViewById(R.id.divider_top);
			holder.dividerBottom = convertView
					.findViewById(R.id.divider_bottom);
			holder.dividerBottomMatch = convertView
					.findViewById(R.id.divider_bottom_match);
			holder.itemImg = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.itemTv = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MoreFragmentBean bean = dataList.get(position);
		holder.itemImg.setBackgroundResource(bean.getItem_img());
		holder.itemTv.setText(bean.getName());
		// Every property is set on each call because a recycled row still carries the last bean's
		// state. The spacer and the top divider appear or vanish together.
		int whiteBlock = bean.isShowWhiteBlock() ? View.VISIBLE : View.GONE;
		holder.blank.setVisibility(whiteBlock);
		holder.dividerTop.setVisibility(whiteBlock);
		// Exactly one bottom divider shows: the last row gets the matching one, every other row
		// the plain one.
		holder.dividerBottom.setVisibility(bean.isLast() ? View.GONE
				: View.VISIBLE);
		holder.dividerBottomMatch.setVisibility(bean.isLast() ? View.VISIBLE
				: View.GONE);
		// 不可用的项置灰
		holder.itemFlyt.setAlpha(bean.isDisable() ? 0.4f : 1.0f);
		return convertView;
	}

	static class ViewHolder {
		private FrameLayout itemFlyt;
		private View blank;
		private View dividerTop;
		private View dividerBottom;
		private View dividerBottomMatch;
		private ImageView itemImg;
		private TextView itemTv;
	}
}
