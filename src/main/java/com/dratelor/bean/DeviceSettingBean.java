/*
 * Plain record read by SafeAlarmSettingAdapter, one per row; setters store values unchanged.
 */
package com.dratelor.bean;

/**
 * 设置项：图标、名称、描述均为资源 id
 */
public class DeviceSettingBean {
	private int drawresource;
	private int functionname;
	private int functiondescri;
	/**
	 * gone hides the row's inner layout, and gray dims it to 0.4 alpha. nextorcircle picks the
	 * normal icon over the next arrow when the row has no on/off value.
	 */
	private boolean gone;
	private boolean nextorcircle;
	private boolean gray;

	public int getDrawresource() {
		return drawresource;
	}

	public void setDrawresource(int drawresource) {
		this.drawresource = drawresource;
	}

	public int getFunctionname() {
		return functionname;
	}

	public void setFunctionname(int functionname) {
		this.functionname = functionname;
	}

	public int getFunctiondescri() {
		return functiondescri;
	}

	public void setFunctiondescri(int functiondescri) {
		this.functiondescri = functiondescri;
	}

	public boolean isGone() {
		return gone;
	}

	public void setGone(boolean gone) {
		this.gone = gone;
	}

	public boolean isNextorcircle() {
		return nextorcircle;
	}

	public void setNextorcircle(boolean nextorcircle) {
		this.nextorcircle = nextorcircle;
	}

	public boolean isgray() {
		return gray;
	}

	public void setgray(boolean gray) {
		this.gray = gray;
	}
}
