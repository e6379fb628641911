package com.veldelin.exercises;

import java.util.List;

/**
 * 解析得到的一道试题。options 如 "A. ..."，answer 如 "A" 或 "AC"。
 */
public class ExercisesContent {
	/**
	 * Parsed form. Unlike newExercisesContent, options is a list rather than one newline-joined
	 * string.
	 */
	public String id, content, answer;
	public List<String> options;
}
