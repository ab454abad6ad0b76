/*
 * Public fields without accessors; strings start empty rather than null.
 */
package com.dratelor.bean;

/**
 * 报警推送信息
 */
public class PushInfo {
	public String pic = "";
	public String ystNum = "";
	public int coonNum;
	public String alarmTime = "";
	public int alarmSolution;
	public int messageTag;
}
