/*
 * Plain holder for a success flag, a message and a double amount, each with a getter and a setter.
 */
package com.veldelin.ui.domain;

public class Buyinfo {
	private boolean success;
	private String message;
	private double money;

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
