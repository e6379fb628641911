/*
 * Public-field holder for a user name and a comment's text.
 */
package com.veldelin.ui.domain;

public class CourseInfoComment {
	public String userName;
	public String content;
}
