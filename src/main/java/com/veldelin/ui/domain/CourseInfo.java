/*
 * Full details of one course, built by parse from a JSON object. The object must hold every scalar
 * key plus the arrays "contents" and "children"; a missing key or a bad element throws
 * JSONException and no object is returned. Parsed items are appended to lists created with the
 * object, so an empty array leaves an empty list, not null. The content list is handed out by
 * reference, and both course list adapters read it on every call.
 */
package com.veldelin.ui.domain;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详细信息
 */
public class CourseInfo {
	private String id;
	private String courseTitle;
	private String coursePhoto;
	private String courseType;
	private String owner;
	private double price;
	private String totalLength;
	private boolean canRead;
	private boolean free;
	private String dowmload;
	private String threewinType;
	private String snapshotId;
	private String fTopicTitle;
	private String sTopicTitle;
	private String tTopicTitle;
	private String description;
	/**
	 * Created here, so the getters never return null unless setCourseContentLists is given null.
	 */
	private List<CourseContent> courseContentLists = new ArrayList<CourseContent>();
	private List<ChildrenCourse> childrenCourseLists = new ArrayList<ChildrenCourse>();

	public static CourseInfo parse(JSONObject o) throws JSONException {
		CourseInfo c = new CourseInfo();
		c.id = o.getString("id");
		c.courseTitle = o.getString("courseTitle");
		c.coursePhoto = o.getString("coursePhoto");
		c.courseType = o.getString("courseType");
		c.owner = o.getString("owner");
		// getDouble also accepts a numeric string. getBoolean below accepts JSON booleans or the
		// strings "true" and "false" in any case.
		c.price = o.getDouble("price");
		c.totalLength = o.getString("totalLength");
		c.canRead = o.getBoolean("canRead");
		c.free = o.getBoolean("free");
		// The JSON key "download" is stored in dowmload and read back through getDowmload.
		c.dowmload = o.getString("download");
		c.threewinType = o.getString("threewinType");
		c.snapshotId = o.getString("snapshotId");
		c.fTopicTitle = o.getString("fTopicTitle");
		c.sTopicTitle = o.getString("sTopicTitle");
		c.tTopicTitle = o.getString("tTopicTitle");
		c.description = o.getString("description");
		// Array elements are appended in their JSON order, and that order becomes the adapters'
		// row positions.
		JSONArray a = o.getJSONArray("contents");
		for (int i = 0; i < a.length(); i++)
			c.courseContentLists.add(CourseContent.parse(a.getJSONObject(i)));
		// The variable a is reused for the second array. By this point every content item has been
		// parsed.
		a = o.getJSONArray("children");
		for (int i = 0; i < a.length(); i++)
			c.childrenCourseLists.add(ChildrenCourse.parse(a.getJSONObject(i)));
		return c;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getCoursePhoto() {
		return coursePhoto;
	}

	public String getCourseType() {
		return courseType;
	}

	public String getOwner() {
		return owner;
	}

	public double getPrice() {
		return price;
	}

	public String getTotalLength() {
		return totalLength;
	}

	public boolean getCanRead() {
		return canRead;
	}

	public void setCanRead(boolean canRead) {
		this.canRead = canRead;
	}

	public boolean isFree() {
		return free;
	}

	public String getDowmload() {
		return dowmload;
	}

	public String getThreewinType() {
		return threewinType;
	}

	public void setThreewinType(String threewinType) {
		this.threewinType = threewinType;
	}

	public String getSnapshotId() {
		return snapshotId;
	}

	public void setSnapshotId(String snapshotId) {
		this.snapshotId = snapshotId;
	}

	public String getFTopicTitle() {
		return fTopicTitle;
	}

	public String getSTopicTitle() {
		return sTopicTitle;
	}

	public String getTTopicTitle() {
		return tTopicTitle;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns the live list. A caller that changes it changes what the adapters show.
	 */
	public List<CourseContent> getCourseContentLists() {
		return courseContentLists;
	}

	public void setCourseContentLists(List<CourseContent> courseContentLists) {
		this.courseContentLists = courseContentLists;
	}

	public List<ChildrenCourse> getChildrenCourseLists() {
		return childrenCourseLists;
	}
}
