/*
 * Public-field holder for a course id, title, type, photo and an integer progress value.
 */
package com.veldelin.ui.domain;

public class Custom_courseDetailInfo {
	public String id;
	public String courseTitle;
	public String courseType;
	public String coursePhoto;
	public int studyProgress;
}
