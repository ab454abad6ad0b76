/*
 * Plain mutable record of one device. Each field has a getter and a setter that store and return
 * it unchanged, with no checks or conversion. Unset ints read 0, booleans false and strings null.
 */
package com.dratelor.bean;

/**
 * 设备信息
 */
public class Device {
	private int alarmSwitch;
	private int cloudEnabled;
	private String descript;
	private int deviceType;
	private String doMain;
	/**
	 * Used as the key in CacheUtil's nickname map and as the folder name in ConfigUtil's scene
	 * paths, so it must be set before a device reaches either.
	 */
	private String fullNo;
	private int isDevice;
	/**
	 * Copied into CacheUtil's nickname map when saveDevList runs; later setter calls do not update
	 * that map.
	 */
	private String nickName;
	private int power;
	private int serverState;
	private boolean admin;
	private boolean checked;

	public int getAlarmSwitch() {
		return alarmSwitch;
	}

	public void setAlarmSwitch(int alarmSwitch) {
		this.alarmSwitch = alarmSwitch;
	}

	public int getCloudEnabled() {
		return cloudEnabled;
	}

	public void setCloudEnabled(int cloudEnabled) {
		this.cloudEnabled = cloudEnabled;
	}

	public String getDescript() {
		return descript;
	}

	public void setDescript(String descript) {
		this.descript = descript;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public String getDoMain() {
		return doMain;
	}

	public void setDoMain(String doMain) {
		this.doMain = doMain;
	}

	public String getFullNo() {
		return fullNo;
	}

	public void setFullNo(String fullNo) {
		this.fullNo = fullNo;
	}

	public int getIsDevice() {
		return isDevice;
	}

	public void setIsDevice(int isDevice) {
		this.isDevice = isDevice;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getServerState() {
		return serverState;
	}

	public void setServerState(int serverState) {
		this.serverState = serverState;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
