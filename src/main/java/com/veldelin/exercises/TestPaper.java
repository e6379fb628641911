/*
 * Holder for one parsed paper: a result id plus three sections, single choice, multiple choice and
 * judge, any of which may be null when the paper lacks that part. Each ExercisesList keeps the
 * List<ExercisesContent> it was given by reference, without copying it.
 */
package com.veldelin.exercises;

import java.util.List;

/**
 * 解析得到的试卷：单选、多选、判断三部分（没有的部分为 null）。
 */
public class TestPaper {

	private String resultId;
	private ExercisesList singleList, multipleList, judgeList;

	public TestPaper(String resultId, ExercisesList singleList, ExercisesList multipleList, ExercisesList judgeList) {
		this.resultId = resultId;
		this.singleList = singleList;
		this.multipleList = multipleList;
		this.judgeList = judgeList;
	}

	public String getResultId() { return resultId; }
	public ExercisesList getSingleList() { return singleList; }
	public ExercisesList getMultipleList() { return multipleList; }
	public ExercisesList getJudgeList() { return judgeList; }

	/**
	 * Thin wrapper that exposes the list it was given, without copying it.
	 */
	public static class ExercisesList {
		private List<ExercisesContent> exercisesContentList;

		public ExercisesList(List<ExercisesContent> list) {
			exercisesContentList = list;
		}

		public List<ExercisesContent> getExercisesContentList() { return exercisesContentList; }
	}
}
