/*
 * Plain bean of one menu row, filled through setters and read back unchanged; no field is checked
 * against the ranges the class comment gives.
 */
package com.obletia.icongo.android.model.bll;

/**
 * An entry of the extension menu (50012 list): module code and name, its state (-2 to 1), the
 * row style (2 is a title row) and the title text.
 */
public class LeftMenuItem {
	private String extCode;
	private String extName;
	private int extStatus;
	/**
	 * Starts at 0 like any int field, so a row is not a title row unless set to 2.
	 */
	private int style;
	private String title;

	public String getExtCode() {
		return extCode;
	}

	public void setExtCode(String extCode) {
		this.extCode = extCode;
	}

	public String getExtName() {
		return extName;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	public int getExtStatus() {
		return extStatus;
	}

	public void setExtStatus(int extStatus) {
		this.extStatus = extStatus;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
