/*
 * Plain holder for a message string and a success flag, each with a getter and a setter.
 */
package com.veldelin.ui.domain;

public class Collect {
	private String message;
	private boolean success;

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
}
