/*
 * Plain bean of one alarm entry: date, time and message text, a numeric status and tid, all filled
 * through setters and read back unchanged.
 */
package com.obletia.icongo.android.model.bll;

/**
 * One alarm of a unit (50021 list entry). status 0 means not yet handled.
 */
public class AlarmInfo {
	private String tipDate;
	private String tipTime;
	private String msg;
	/**
	 * An int field, so it reads 0, the not-handled value, until set.
	 */
	private int status;
	private String tid;

	public String getTipDate() {
		return tipDate;
	}

	public void setTipDate(String tipDate) {
		this.tipDate = tipDate;
	}

	public String getTipTime() {
		return tipTime;
	}

	public void setTipTime(String tipTime) {
		this.tipTime = tipTime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}
}
