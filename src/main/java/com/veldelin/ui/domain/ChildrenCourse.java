/*
 * One child course, built only through parse from a JSON object. Parse requires all five keys and
 * throws JSONException if any is missing. The fields have getters but no setters, so they do not
 * change after parsing.
 */
package com.veldelin.ui.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系列课程下的子课程
 */
public class ChildrenCourse {
	private String id;
	private String snapShotId;
	private String courseTitle;
	private String coursePhoto;
	private String courseType;

	public static ChildrenCourse parse(JSONObject o) throws JSONException {
		ChildrenCourse c = new ChildrenCourse();
		c.id = o.getString("id");
		c.snapShotId = o.getString("snapShotId");
		c.courseTitle = o.getString("courseTitle");
		c.coursePhoto = o.getString("coursePhoto");
		c.courseType = o.getString("courseType");
		return c;
	}

	public String getId() {
		return id;
	}

	public String getSnapShotId() {
		return snapShotId;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public String getCoursePhoto() {
		return coursePhoto;
	}

	public String getCourseType() {
		return courseType;
	}
}
