/*
 * Plain course record whose fields AppContext.courses fills one by one from JSON.
 */
package com.veldelin.app.entity;

public class Course {
	public String id;
	public String screenName;
	public String username;
	public String title;
	public String description;
	public String serviceType;
	public String coursePhoto;
	public String courseType;
}
