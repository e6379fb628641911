/*
 * Holds one shared static flag, isPopup, false until something sets it.
 */
package com.veldelin.app;

public class LoginExamineService {
	public static boolean isPopup;
}
