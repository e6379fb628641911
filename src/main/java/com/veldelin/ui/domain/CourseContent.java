/*
 * One content item of a course, built by parse from a JSON object that must contain all eight
 * keys; a missing key throws JSONException. Every value is read with getString, so numbers arrive
 * as text (a -1 becomes "-1") and a JSON null becomes the text "null". That is the form
 * CourseContentListAdapter compares against.
 */
package com.veldelin.ui.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程下的一个课件
 */
public class CourseContent {
	private String id;
	private String contentTitle;
	private String convertStatus;
	private String contentType;
	private String timesLeft;
	private String paperId;
	private String paperName;
	private String flag;

	public static CourseContent parse(JSONObject o) throws JSONException {
		CourseContent c = new CourseContent();
		c.id = o.getString("id");
		c.contentTitle = o.getString("contentTitle");
		c.convertStatus = o.getString("convertStatus");
		c.contentType = o.getString("contentType");
		// Kept as text. The content list adapter tests it against "0", "-1" and "null".
		c.timesLeft = o.getString("timesLeft");
		c.paperId = o.getString("paperId");
		c.paperName = o.getString("paperName");
		c.flag = o.getString("flag");
		return c;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getConvertStatus() {
		return convertStatus;
	}

	public void setConvertStatus(String convertStatus) {
		this.convertStatus = convertStatus;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getTimesLeft() {
		return timesLeft;
	}

	public void setTimesLeft(String timesLeft) {
		this.timesLeft = timesLeft;
	}

	public String getPaperId() {
		return paperId;
	}

	public String getPaperName() {
		return paperName;
	}

	public String getFlag() {
		return flag;
	}
}
