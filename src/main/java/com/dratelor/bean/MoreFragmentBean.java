/*
 * Plain record whose setters store values unchanged. DeviceSettingAdapter reads the image, name,
 * white block, last and disable fields to draw and enable each row.
 */
package com.dratelor.bean;

/**
 * 列表项（由 json 配置生成）
 */
public class MoreFragmentBean {
	private String itemFlag;
	/**
	 * A drawable resource id, set as the background of the row icon.
	 */
	private int item_img;
	private String name;
	/**
	 * When true, the adapter shows both the spacer view and the top divider.
	 */
	private boolean showWhiteBlock;
	/**
	 * Chooses which of the two bottom dividers the adapter shows.
	 */
	private boolean last;
	private boolean dismiss;
	private boolean localDismiss;
	private boolean showRightCircleBtn;
	private boolean showVersion;
	private boolean needNetwork;
	/**
	 * Drives both the 0.4 alpha and isEnabled, so this one flag both greys and blocks a row.
	 */
	private boolean disable;

	public String getItemFlag() {
		return itemFlag;
	}

	public void setItemFlag(String itemFlag) {
		this.itemFlag = itemFlag;
	}

	public int getItem_img() {
		return item_img;
	}

	public void setItem_img(int item_img) {
		this.item_img = item_img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isShowWhiteBlock() {
		return showWhiteBlock;
	}

	public void setShowWhiteBlock(boolean showWhiteBlock) {
		this.showWhiteBlock = showWhiteBlock;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public boolean isDismiss() {
		return dismiss;
	}

	public void setDismiss(boolean dismiss) {
		this.dismiss = dismiss;
	}

	public boolean isLocalDismiss() {
		return localDismiss;
	}

	public void setLocalDismiss(boolean localDismiss) {
		this.localDismiss = localDismiss;
	}

	public boolean isShowRightCircleBtn() {
		return showRightCircleBtn;
	}

	public void setShowRightCircleBtn(boolean showRightCircleBtn) {
		this.showRightCircleBtn = showRightCircleBtn;
	}

	public boolean isShowVersion() {
		return showVersion;
	}

	public void setShowVersion(boolean showVersion) {
		this.showVersion = showVersion;
	}

	public boolean isNeedNetwork() {
		return needNetwork;
	}

	public void setNeedNetwork(boolean needNetwork) {
		this.needNetwork = needNetwork;
	}

	public boolean isDisable() {
		return disable;
	}

	public void setDisable(boolean disable) {
		this.disable = disable;
	}
}
