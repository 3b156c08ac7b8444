/*
 * Holds one notice whose id, title, content and creation time are fixed by the constructor and
 * never changed afterwards; strings are kept exactly as passed, null included.
 */
package com.obletia.icongo.android.model.util;

/**
 * One system notice of the 110030 list.
 */
public class SysNotice {
	private String pid;
	private String title;
	private String content;
	private String createTime;

	public SysNotice(String pid, String title, String content, String createTime) {
		this.pid = pid;
		this.title = title;
		this.content = content;
		this.createTime = createTime;
	}

	public String getPid() {
		return pid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}
