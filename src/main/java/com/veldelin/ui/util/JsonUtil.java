/*
 * Parses the site's JSON replies for course comments and test papers into domain objects. Comment
 * parsing throws on bad input, while the paper parser returns null for any bad paper.
 * exercisesList does the shared work for the single-choice, multiple-choice and judgement question
 * lists.
 */
package com.veldelin.ui.util;

import com.veldelin.exercises.ExercisesContent;
import com.veldelin.exercises.TestPaper;
import com.veldelin.ui.domain.CourseInfoComment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

	/** 课程评论：{"list":[{"userName","content"}]} */
	public List<CourseInfoComment> CourseInfoCommentJson(String json) throws JSONException {
		List<CourseInfoComment> list = new ArrayList<CourseInfoComment>();
		// A missing "list" key throws JSONException to the caller; an empty array gives an empty
		// list.
		JSONArray array = new JSONObject(json).getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			CourseInfoComment comment = new CourseInfoComment();
			// optString gives "" for a missing field, so a comment without a name or text is still
			// added.
			comment.userName = o.optString("userName");
			comment.content = o.optString("content");
			list.add(comment);
		}
		return list;
	}

	/** 试卷，无法解析或 success 不为 true 时返回 null */
	public static TestPaper CourseTestInfoJson(String json) {
		try {
			JSONObject o = new JSONObject(json);
			// A missing "success" reads as false, so the paper is null.
			if (!o.optBoolean("success")) {
				return null;
			}
			// A missing "resultId" throws and ends as null below, but any of the three question
			// arrays may be missing and is then passed as null.
			return new TestPaper(o.getString("resultId"), exercisesList(o.optJSONArray("singleList")),
					exercisesList(o.optJSONArray("multipleList")), exercisesList(o.optJSONArray("judgeList")));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Gives null for a missing array and an empty list for an empty one, so callers must tell the
	 * two apart.
	 */
	private static TestPaper.ExercisesList exercisesList(JSONArray array) throws JSONException {
		if (array == null) {
			return null;
		}
		List<ExercisesContent> list = new ArrayList<ExercisesContent>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject q = array.getJSONObject(i);
			ExercisesContent c = new ExercisesContent();
			c.id = q.optString("id");
			c.content = q.optString("content");
			c.answer = q.optString("answer");
			c.options = new ArrayList<String>();
			// Unlike the optional text fields, "options" is required: one question without it
			// throws, and the whole paper becomes null.
			JSONArray options = q.getJSONArray("options");
			for (int j = 0; j < options.length(); j++) {
				c.options.add(options.getString(j));
			}
			list.add(c);
		}
		return new TestPaper.ExercisesList(list);
	}
}
