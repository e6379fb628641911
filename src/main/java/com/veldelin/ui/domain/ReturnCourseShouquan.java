/*
 * Pairs a course content id with an integer count of times left.
 */
package com.veldelin.ui.domain;

public class ReturnCourseShouquan {
	public String courseContentId;
	public int timesLeft;
}
