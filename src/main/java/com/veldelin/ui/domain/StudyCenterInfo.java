/*
 * Holds the user name that StudyCenterActivity shows, with a getter and a setter.
 */
package com.veldelin.ui.domain;

public class StudyCenterInfo {
	private String username;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
