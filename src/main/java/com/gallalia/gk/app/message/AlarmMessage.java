package com.gallalia.gk.app.message;

import java.io.Serializable;

/**
 * One stored message: its id, the message JSON as received, whether it was read, and whether
 * the message list shows it. The list is saved to alarmmessage.txt as serialized objects.
 */
public class AlarmMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String data;
	private boolean read;
	private boolean showFlag;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isShowFlag() {
		return showFlag;
	}

	public void setShowFlag(boolean showFlag) {
		this.showFlag = showFlag;
	}
}
