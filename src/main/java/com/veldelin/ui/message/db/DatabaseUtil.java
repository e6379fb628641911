/*
 * Local SQLite store for exercise papers and their questions, shared per application context
 * through getInstance. papers has one row per paperid, with counts kept as text. questions has one
 * row per paperid, type and number, including the user's answer, which is empty until saved. The
 * usual order is savePaper, saveCounts, createExercisesContent for each question, then saveAnswer
 * and savePosition during practice, then finishPaper or the Clean methods. deleteExercises leaves
 * the paper's questions in place; deleteExercisesContent removes them separately.
 */
package com.veldelin.ui.message.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.veldelin.exercises.ExercisesContent;
import com.veldelin.exercises.ExercisesName;
import com.veldelin.exercises.newExercisesContent;

import java.util.ArrayList;

/**
 * 我的习题的本地数据库：papers 存试卷记录，questions 存各试卷的试题（按试卷id、题型、题号）。
 * flag: "0" 未完成，"1" 已完成；orgid: 练习进度 "题型_题号"。
 */
public class DatabaseUtil {

	/**
	 * The shared instance, read and replaced only inside the synchronized getInstance.
	 */
	private static DatabaseUtil instance;
	private Context context;
	private SQLiteDatabase db;

	private DatabaseUtil(Context context) {
		this.context = context;
		// Opens or creates exercises.db in app-private storage. The tables exist before the
		// instance is returned.
		db = context.openOrCreateDatabase("exercises.db", Context.MODE_PRIVATE, null);
		createExercise();
	}

	/** 每个 Application 一个实例 */
	public static synchronized DatabaseUtil getInstance(Context context) {
		// Compares by identity with the application context, so every activity in the same app
		// gets the same instance. The stored context is always the application context, never an
		// activity.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new DatabaseUtil(context.getApplicationContext());
		}
		return instance;
	}

	/** 建表（列的顺序即 toPaper、toContent 读取的下标） */
	public void createExercise() {
		// IF NOT EXISTS lets repeated calls leave existing tables and data untouched. An existing
		// table also keeps its old columns, since nothing here migrates it. papers and contents
		// read columns by position, so this column order must stay as it is.
		db.execSQL("CREATE TABLE IF NOT EXISTS papers (paperid TEXT PRIMARY KEY, videoid TEXT, snapshot_id TEXT,"
				+ " orgid TEXT, itemid TEXT, papername TEXT, readcount TEXT, lastsubmittime TEXT,"
				+ " singlecount TEXT DEFAULT '0', optionalitycount TEXT DEFAULT '0', judgecount TEXT DEFAULT '0',"
				+ " count TEXT DEFAULT '0', flag TEXT DEFAULT '0')");
		// With the composite key, one paper holds at most one question per type and number.
		db.execSQL("CREATE TABLE IF NOT EXISTS questions (paperid TEXT, type INTEGER, typename TEXT, number TEXT,"
				+ " content TEXT, options TEXT, answer TEXT, useranswer TEXT DEFAULT '',"
				+ " PRIMARY KEY (paperid, type, number))");
	}

	/** 试卷某一题型的存储：所有试卷的试题都在 questions 表中，只需保证表存在 */
	public void createExercise(String name) {
		// The name is not used; all papers share the questions table.
		createExercise();
	}

	/** 记录试卷（已存在则不变） */
	public void savePaper(ExercisesName e) {
		ContentValues cv = new ContentValues();
		cv.put("paperid", e.getPaperid());
		cv.put("videoid", e.getVideoid());
		cv.put("snapshot_id", e.getSnapshot_id());
		cv.put("orgid", e.getOrgid());
		cv.put("itemid", e.getItemid());
		cv.put("papername", e.getPapername());
		cv.put("readcount", e.getReadcount());
		// On a duplicate paperid the existing row is kept, so saving a paper again does not reset
		// its progress, counts or flag.
		db.insertWithOnConflict("papers", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/** 保存三种题型的题数及总数 */
	public void saveCounts(int single, int multiple, int judge, String paperId) {
		ContentValues cv = new ContentValues();
		cv.put("singlecount", String.valueOf(single));
		cv.put("optionalitycount", String.valueOf(multiple));
		cv.put("judgecount", String.valueOf(judge));
		// For example, 10, 5 and 5 store "10", "5", "5" and "20". Nothing changes if the paper has
		// not been saved yet.
		cv.put("count", String.valueOf(single + multiple + judge));
		db.update("papers", cv, "paperid = ?", new String[] { paperId });
	}

	public ArrayList<ExercisesName> selectPapers(String paperId) {
		return papers("paperid = ?", paperId);
	}

	/** flag "0" 未完成，"1" 已完成 */
	public ArrayList<ExercisesName> selectPapertName(String flag) {
		return papers("flag = ?", flag);
	}

	/** 全部试卷，每份一组 */
	public ArrayList<ArrayList<ExercisesName>> selectPapertName() {
		ArrayList<ArrayList<ExercisesName>> list = new ArrayList<ArrayList<ExercisesName>>();
		// "1 = 1" matches every row, so no arguments are needed.
		for (ExercisesName e : papers("1 = 1")) {
			ArrayList<ExercisesName> item = new ArrayList<ExercisesName>();
			// Each inner list holds exactly one paper.
			item.add(e);
			list.add(item);
		}
		return list;
	}

	public ExercisesName selectPaperId(String paperId) {
		ArrayList<ExercisesName> list = selectPapers(paperId);
		// paperid is the primary key, so at most one row matches.
		return list.size() > 0 ? list.get(0) : null;
	}

	/** 名称包含 text 的试卷 */
	public ArrayList<ExercisesName> searchPapers(String text) {
		// Wrapping the text in % matches it anywhere in the name. A % or _ inside text also acts
		// as a LIKE wildcard.
		return papers("papername LIKE ?", "%" + text + "%");
	}

	/** 保存练习进度 "题型_题号" */
	public void savePosition(String paperId, String orgid) {
		ContentValues cv = new ContentValues();
		cv.put("orgid", orgid);
		db.update("papers", cv, "paperid = ?", new String[] { paperId });
	}

	/** 提交：标记已完成并记下时间 */
	public void finishPaper(String paperId, String time) {
		ContentValues cv = new ContentValues();
		cv.put("flag", "1");
		cv.put("lastsubmittime", time);
		db.update("papers", cv, "paperid = ?", new String[] { paperId });
	}

	public boolean deleteExercises(String paperId) {
		return db.delete("papers", "paperid = ?", new String[] { paperId }) > 0;
	}

	/** 清除练习记录：标记、进度、提交时间 */
	public boolean CleanExercises(String paperId, int flag) {
		ContentValues cv = new ContentValues();
		// The int is stored as decimal text; 0 gives "0", which marks the paper unfinished again.
		cv.put("flag", String.valueOf(flag));
		cv.put("orgid", "");
		cv.put("lastsubmittime", "");
		// Returns false when no paper has this id.
		return db.update("papers", cv, "paperid = ?", new String[] { paperId }) > 0;
	}

	/** 保存一道试题，题号为 index + 1 */
	public void createExercisesContent(String paperId, ExercisesContent c, int index, int type, String typeName) {
		ContentValues cv = new ContentValues();
		cv.put("paperid", paperId);
		cv.put("type", type);
		cv.put("typename", typeName);
		// index is zero-based; index 0 is stored as number "1".
		cv.put("number", String.valueOf(index + 1));
		cv.put("content", c.content);
		// The options are joined into one text field, separated by newlines.
		cv.put("options", TextUtils.join("\n", c.options));
		cv.put("answer", c.answer);
		cv.put("useranswer", "");
		// A question with the same paper, type and number is overwritten, which also clears its
		// saved answer.
		db.insertWithOnConflict("questions", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 删除试卷的全部试题 */
	public boolean deleteExercisesContent(String paperId) {
		db.delete("questions", "paperid = ?", new String[] { paperId });
		// Always returns true, however many rows were deleted.
		return true;
	}

	/** 清除用户的答案 */
	public boolean CleanExercisesContent(String paperId) {
		ContentValues cv = new ContentValues();
		cv.put("useranswer", "");
		db.update("questions", cv, "paperid = ?", new String[] { paperId });
		return true;
	}

	public void saveAnswer(String paperId, int type, String number, String answer) {
		ContentValues cv = new ContentValues();
		cv.put("useranswer", answer);
		// number must match the stored text exactly, for example "3", not "03".
		db.update("questions", cv, "paperid = ? AND type = ? AND number = ?",
				new String[] { paperId, String.valueOf(type), number });
	}

	public newExercisesContent selectOne(String number, String paperId, int type) {
		ArrayList<newExercisesContent> list = contents("paperid = ? AND type = ? AND number = ?",
				paperId, String.valueOf(type), number);
		// The key allows at most one match.
		return list.size() > 0 ? list.get(0) : null;
	}

	/** 试卷的全部试题，按题型、题号 */
	public ArrayList<newExercisesContent> selectAll(String paperId) {
		return contents("paperid = ?", paperId);
	}

	/** 各题型的题数 */
	public int[] ExercisesCount(String paperId) {
		return count("", paperId);
	}

	/** 各题型已答的题数 */
	public int[] finishedExercisesCount(String paperId) {
		// Counts only rows whose useranswer is non-empty. A NULL answer is not counted either,
		// because comparing NULL is never true.
		return count(" AND useranswer != ''", paperId);
	}

	private int[] count(String where, String paperId) {
		// Indexed by type minus 1, so type must be 1, 2 or 3 or the store throws. For example,
		// four answered rows of type 1 and two of type 3 give {4, 0, 2}.
		int[] counts = new int[3];
		// where is joined into the SQL as a fixed fragment; only paperId is a bound argument.
		Cursor c = db.rawQuery("SELECT type, COUNT(*) FROM questions WHERE paperid = ?" + where + " GROUP BY type",
				new String[] { paperId });
		while (c.moveToNext()) {
			counts[c.getInt(0) - 1] = c.getInt(1);
		}
		c.close();
		return counts;
	}

	private ArrayList<ExercisesName> papers(String where, String... args) {
		ArrayList<ExercisesName> list = new ArrayList<ExercisesName>();
		// where is joined into the SQL, so callers pass fixed fragments with ? placeholders. ORDER
		// BY rowid returns papers in the order they were inserted.
		Cursor c = db.rawQuery("SELECT * FROM papers WHERE " + where + " ORDER BY rowid", args);
		while (c.moveToNext()) {
			ExercisesName e = new ExercisesName();
			// Indexes follow the column order in createExercise. flag, at index 12, is not read.
			e.setPaperid(c.getString(0));
			e.setVideoid(c.getString(1));
			e.setSnapshot_id(c.getString(2));
			e.setOrgid(c.getString(3));
			e.setItemid(c.getString(4));
			e.setPapername(c.getString(5));
			e.setReadcount(c.getString(6));
			e.setLastsubmittime(c.getString(7));
			e.setSinglecount(c.getString(8));
			e.setOptionalitycount(c.getString(9));
			e.setJudgecount(c.getString(10));
			e.setCount(c.getString(11));
			list.add(e);
		}
		c.close();
		return list;
	}

	private ArrayList<newExercisesContent> contents(String where, String... args) {
		ArrayList<newExercisesContent> list = new ArrayList<newExercisesContent>();
		Cursor c = db.rawQuery("SELECT * FROM questions WHERE " + where
				+ " ORDER BY type, CAST(number AS INTEGER)", args);
		while (c.moveToNext()) {
			newExercisesContent q = new newExercisesContent();
			// Column 0, paperid, is not copied into the object.
			q.type = c.getInt(1);
			q.typeName = c.getString(2);
			q.number = c.getString(3);
			q.content = c.getString(4);
			q.options = c.getString(5);
			q.answer = c.getString(6);
			q.userAnswer = c.getString(7);
			list.add(q);
		}
		c.close();
		return list;
	}
}
