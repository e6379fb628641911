/*
 * Holds one course list that starts empty; setRecommandList replaces the reference rather than
 * copying the list.
 */
package com.veldelin.app.entity;

import java.util.ArrayList;
import java.util.List;

public class CourseList {
	private List<Course> recommandList = new ArrayList<Course>();

	public List<Course> getRecommandList() {
		return recommandList;
	}

	public void setRecommandList(List<Course> recommandList) {
		this.recommandList = recommandList;
	}
}
