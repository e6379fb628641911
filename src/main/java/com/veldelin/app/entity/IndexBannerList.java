/*
 * Home-page data: banner strings and recommended courses, held in public lists that start empty
 * and are filled directly by AppContext.getRecommendCourse.
 */
package com.veldelin.app.entity;

import java.util.ArrayList;
import java.util.List;

public class IndexBannerList {
	public List<String> bannerList = new ArrayList<String>();
	public List<Course> recommandList = new ArrayList<Course>();

	public List<String> getBannerList() {
		return bannerList;
	}

	public List<Course> getRecommandList() {
		return recommandList;
	}
}
