/*
 * Shows a mall screen with two tabs, each backed by a child page fragment placed in its own frame
 * container. Building the view inflates the layout, hides both header buttons, clears the static
 * file map in JVMediaListActivity and adds the promotion page through the child fragment manager.
 * Taps on the two tab views then switch which container is visible, creating the shop page only on
 * its first tap and reusing it after that. onDestroy drops both page references, so a later
 * instance starts with neither.
 */
package com.dratelor.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jovetech.fragment.PromotionFragment;
import com.jovetech.fragment.ShopFragment;
import com.dratelor.utils.CommonUtil;
import com.newsmy.temp.R;

/**
 * 商城管理界面
 */
public class JVMallManageFragment extends BaseFragment implements
		JVTabActivity.OnMainListener, View.OnClickListener {

	private View mPromotionView;
	private View mCellphoneView;
	/**
	 * Stacked containers for the two pages; each tab tap sets one VISIBLE and the other GONE, so
	 * exactly one shows after any tap.
	 */
	private FrameLayout mPromotionFragment;
	private FrameLayout mShopFragment;

	private FragmentManager fragmentManager;
	/**
	 * Shared by onLoadFragment and onClick; each new transaction overwrites it and is committed at
	 * once, so an old one is never reused.
	 */
	private FragmentTransaction transaction;

	// 促销url
	private final String mPromotionUrl = "https://promotion.example/item.htm?id=36208689288";

	// 精品url
	private final String mShopUrl = "https://shop.example";

	private PromotionFragment promotionFragment;
	/**
	 * Null until the first tap on the shop tab; onClick uses this to decide whether to add the
	 * page or only switch containers.
	 */
	private ShopFragment shopFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mall_layout, container, false);
		leftBtn = (Button) view.findViewById(R.id.btn_left);
		alarmnet = (RelativeLayout) view.findViewById(R.id.alarmnet);
		accountError = (TextView) view.findViewById(R.id.accounterror);
		currentMenu = (TextView) view.findViewById(R.id.currentmenu);
		currentMenu.setText(R.string.mall);
		rightBtn = (Button) view.findViewById(R.id.btn_right);

		mPromotionView = view.findViewById(R.id.promotion);
		mCellphoneView = view.findViewById(R.id.cellphone);
		mPromotionFragment = (FrameLayout) view
				.findViewById(R.id.promotionfragment);
		mShopFragment = (FrameLayout) view.findViewById(R.id.shopfragment);

		rightBtn.setVisibility(View.GONE);
		leftBtn.setVisibility(View.GONE);

		// The promotion page is added when the view is first built, while the shop page is only
		// created on the first tap of its tab.
		onLoadFragment(mPromotionUrl);
		JVMediaListActivity.fileMap.clear();

		// 扩大leftBtn的触摸范围
		CommonUtil.expandViewTouchDelegate(leftBtn,
				CommonUtil.dp2px(getActivity(), 50));
		return view;
	}

	/**
	 * 加载一级促销界面
	 */
	private void onLoadFragment(String url) {
		fragmentManager = getChildFragmentManager();
		// A view built again keeps the page that the child manager already holds.
		if (fragmentManager.findFragmentById(R.id.promotionfragment) != null) {
			return;
		}
		transaction = fragmentManager.beginTransaction();
		promotionFragment = new PromotionFragment(url);
		transaction.add(R.id.promotionfragment, promotionFragment);
		transaction.commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the tab views that initEvent uses have already been found.
		initSettings();
		initEvent();
	}

	private void initEvent() {
		mPromotionView.setOnClickListener(this);
		mCellphoneView.setOnClickListener(this);
		// Leaves the hidden left button with no listener.
		leftBtn.setOnClickListener(null);
	}

	@Override
	public void onNotify(int what, int arg1, int arg2, Object obj) {

	}

	@Override
	public void onHandler(int what, int arg1, int arg2, Object obj) {

	}

	@Override
	public void onMainAction(int what) {

	}

	public void initSettings() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.promotion:
			mPromotionFragment.setVisibility(View.VISIBLE);
			mShopFragment.setVisibility(View.GONE);
			break;

		case R.id.cellphone:
			// If this check were skipped, a second tap would add another shop page to the same
			// container on top of the first.
			if(shopFragment==null){
			fragmentManager = getChildFragmentManager();
			transaction = fragmentManager.beginTransaction();
			shopFragment = new ShopFragment(mShopUrl);
			transaction.add(R.id.shopfragment, shopFragment);
			transaction.commit();
			mShopFragment.setVisibility(View.VISIBLE);
			mPromotionFragment.setVisibility(View.GONE);
			}else{
				mShopFragment.setVisibility(View.VISIBLE);
				mPromotionFragment.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	

	@Override
	public void onDestroy() {
		promotionFragment = null;
		shopFragment = null;
		super.onDestroy();
	}
	
	
}
