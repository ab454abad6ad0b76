/*
 * Main screen that adds the mall fragment over the whole content area and forwards every native
 * callback to it.
 */
package com.dratelor.activities;

/**
 * 主界面：承载商城页，回调交给它
 */
public class JVTabActivity extends BaseActivity {

	public interface OnMainListener {
		void onMainAction(int what);
	}

	private JVMallManageFragment mallFragment;

	@Override
	protected void initSettings() {

	}

	@Override
	protected void initUi() {
		// Created during onCreate, before onResume registers this screen, so callbacks routed by
		// MainApplication find it set.
		mallFragment = new JVMallManageFragment();
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, mallFragment).commit();
	}

	@Override
	public void onNotify(int what, int arg1, int arg2, Object obj) {
		mallFragment.onNotify(what, arg1, arg2, obj);
	}

	@Override
	public void onHandler(int what, int arg1, int arg2, Object obj) {

	}

	@Override
	protected void saveSettings() {

	}

	@Override
	protected void freeMe() {

	}
}
