/*
 * Stand-in for the maker's promotion page: a WebView that loads the url.
 */
package com.jovetech.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class PromotionFragment extends Fragment {
	private String url;

	public PromotionFragment(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.loadUrl(url);
		return webView;
	}
}
