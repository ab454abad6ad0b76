/*
 * Stand-in for the maker's shop page: a WebView that loads the url.
 */
package com.jovetech.fragment;

public class ShopFragment extends PromotionFragment {

	public ShopFragment(String url) {
		super(url);
	}
}
