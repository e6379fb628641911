/*
 * Serializable row of the papers table, handed between activities as the "exercises" Intent extra.
 * Every value, counts included, is kept as a string, so callers parse numbers themselves. Orgid
 * holds the practice position as type_number, the same format MultiplechoiceActivity.show passes
 * to savePosition.
 */
package com.veldelin.exercises;

import java.io.Serializable;

/**
 * 一份试卷的记录（DatabaseUtil 的 papers 表的一行）。
 * Orgid 保存练习进度：题型_题号。
 */
public class ExercisesName implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All twelve fields are Strings, so numeric values such as counts and read counts must be
	 * parsed by the caller.
	 */
	private String Videoid, Snapshot_id, Orgid, Itemid, Paperid, Papername, Readcount,
			Lastsubmittime, Singlecount, Optionalitycount, Judgecount, Count;

	/**
	 * SearchExerciserActivity passes this value to CourseDetailActivity as "course_id".
	 */
	public String getVideoid() { return Videoid; }
	public void setVideoid(String videoid) { Videoid = videoid; }
	public String getSnapshot_id() { return Snapshot_id; }
	public void setSnapshot_id(String snapshot_id) { Snapshot_id = snapshot_id; }
	/**
	 * Example position: "2_5" means the fifth question of type 2, multiple choice.
	 */
	public String getOrgid() { return Orgid; }
	public void setOrgid(String orgid) { Orgid = orgid; }
	public String getItemid() { return Itemid; }
	public void setItemid(String itemid) { Itemid = itemid; }
	/**
	 * Key that MultiplechoiceActivity passes to every DatabaseUtil call for this paper.
	 */
	public String getPaperid() { return Paperid; }
	public void setPaperid(String paperid) { Paperid = paperid; }
	public String getPapername() { return Papername; }
	public void setPapername(String papername) { Papername = papername; }
	public String getReadcount() { return Readcount; }
	public void setReadcount(String readcount) { Readcount = readcount; }
	public String getLastsubmittime() { return Lastsubmittime; }
	public void setLastsubmittime(String lastsubmittime) { Lastsubmittime = lastsubmittime; }
	public String getSinglecount() { return Singlecount; }
	public void setSinglecount(String singlecount) { Singlecount = singlecount; }
	public String getOptionalitycount() { return Optionalitycount; }
	public void setOptionalitycount(String optionalitycount) { Optionalitycount = optionalitycount; }
	public String getJudgecount() { return Judgecount; }
	public void setJudgecount(String judgecount) { Judgecount = judgecount; }
	public String getCount() { return Count; }
	public void setCount(String count) { Count = count; }
}
