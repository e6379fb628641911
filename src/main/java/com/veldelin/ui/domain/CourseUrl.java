package com.veldelin.ui.domain;

/**
 * Success flag, server message and the returned path.
 */
public class CourseUrl {
	private String message;
	private boolean success;
	private String path;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
