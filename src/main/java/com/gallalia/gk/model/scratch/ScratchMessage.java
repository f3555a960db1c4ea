package com.gallalia.gk.model.scratch;

/**
 * One draw_log line of the scratch card page: winner name and prize text.
 */
public class ScratchMessage {
	private String name;
	private String message;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
