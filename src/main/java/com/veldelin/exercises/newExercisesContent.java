package com.veldelin.exercises;

import java.io.Serializable;

/**
 * 数据库中保存的一道试题。
 * type: 1 单选 2 多选 3 判断；number 从 "1" 开始；options 以换行分隔；
 * answer 正确答案、userAnswer 用户的答案（如 "AC"，未答为 ""）。
 */
public class newExercisesContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Also used as counts[type - 1], so it must be 1 to 3.
	 */
	public int type;
	public String typeName, number, content, options, answer, userAnswer;
}
