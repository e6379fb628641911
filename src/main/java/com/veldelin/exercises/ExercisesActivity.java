/*
 * Lists the user's exercise papers from the local database in two tabs: papers with status "1"
 * (finished) and status "0" (unfinished), each loaded by selectPapertName. finished() and
 * unfinished() each reload their list, recolour the tab buttons, set which list or the empty
 * placeholder is visible, and install a new adapter. The two inner adapters read the activity's
 * list fields on every call, so replacing a field and notifying is enough to refresh a list. Row
 * actions open course details, delete papers, restart or continue a paper in
 * MultiplechoiceActivity, or open its answers. Most actions first require the user to be logged in
 * and otherwise open LoginActivity.
 */
package com.veldelin.exercises;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veldelin.app.AppContext;
import com.veldelin.ui.activity.AbsSubActivity;
import com.veldelin.ui.activity.CourseDetailActivity;
import com.veldelin.ui.activity.LoginActivity;
import com.veldelin.ui.message.db.DatabaseUtil;
import com.veldelin.ui.util.StringUtils;
import com.veldelin.ui.widget.ASCDialog;
import com.bangbangtang.cn.R;

import java.util.ArrayList;

/**
 * @see:我的习题
 */
public class ExercisesActivity extends AbsSubActivity implements OnItemClickListener, OnClickListener {
	
	private ListView list_unfinished,list_finished;
	/**
	 * Each list is replaced, not edited, by finished(), unfinished() and the delete handlers. The
	 * adapters index whichever list the field holds at that moment.
	 */
	private ArrayList<ExercisesName> unfinishedExercisesNames,finishedExercisesNames;
	private Button btn_unfinished,btn_finished,search_exercises;
	private FinishedAdapter finishedAdapter;
	private UnfinishedAdapter unfinishedAdapter;
	private DatabaseUtil mDatabaseUtil;
	public static final String ACTION_FINISH_SELF = "finishSelf";	
	/**
	 * Kept so the return button can hand the launching intent back in gobackWithResult.
	 */
	private Intent fromIntent;

	/**
	 * Assigned in onCreate and read by the click handlers below to check login state.
	 */
	public static AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exercises);
		appContext=(AppContext)getApplication(); //获取到appContext对象
		fromIntent = getIntent();
		
		// Must be set before Init, because finished() and unfinished() query it at once.
		mDatabaseUtil = DatabaseUtil.getInstance(ExercisesActivity.this);
		Init();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ACTION_FINISH_SELF);	
		System.out.println("----------------------------22222222222222222222222----------------------------");
		// Each list is emptied and its adapter notified before the reload, so the lists never draw
		// stale rows. finished() and unfinished() then swap in fresh query results and new
		// adapters. unfinished() runs last, so its tab colour and visibility win.
		finishedExercisesNames.clear();
		finishedAdapter.notifyDataSetChanged();
		unfinishedExercisesNames.clear();
		unfinishedAdapter.notifyDataSetChanged();
		finished();
		unfinished();
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 
    }


	public void Init(){
		
		btn_unfinished = (Button)findViewById(R.id.btn_unfinished);
		btn_finished = (Button)findViewById(R.id.btn_finished);
		
		search_exercises = (Button)findViewById(R.id.search_exercises);
		
		list_unfinished = (ListView)findViewById(R.id.list_unfinished);
		list_finished = (ListView)findViewById(R.id.list_finished);
		
		
		// finished() runs second, so it decides the first screen. The finished tab is highlighted,
		// and the finished list shows if it has rows; otherwise the placeholder shows.
		unfinished();
		finished();

		search_exercises.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			// Searching needs a login; without one the user is sent to LoginActivity.
			if(!appContext.isLogin()){
					Intent intent=new Intent(ExercisesActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent(ExercisesActivity.this, SearchExerciserActivity.class);
					startActivity(intent);
				}
			
			
				
			}
		});
		
	}
	
	public void finished(){
		finishedExercisesNames = mDatabaseUtil.selectPapertName("1");
		
		// The tab being shown gets the highlight colour and the other tab goes grey. unfinished()
		// does the same the other way round.
		btn_finished.setTextColor(Color.parseColor("#ff9900"));
		btn_unfinished.setTextColor(Color.parseColor("#555555"));
		
		// If the list is empty, only the ll_nopic placeholder shows and both lists are GONE. This
		// happens even when the other tab has rows.
		if ( finishedExercisesNames.size() > 0 )
		{
			findViewById(R.id.ll_nopic).setVisibility(View.GONE);
			list_unfinished.setVisibility(View.INVISIBLE);
			list_finished.setVisibility(View.VISIBLE);
		}else
		{
			findViewById(R.id.ll_nopic).setVisibility(View.VISIBLE);
			list_unfinished.setVisibility(View.GONE);
			list_finished.setVisibility(View.GONE);
		}
		// A new adapter is made on every call. No item listeners are set here; the finished list
		// gets them only inside unfinished().
		finishedAdapter = new FinishedAdapter();
		list_finished.setAdapter(finishedAdapter);
	}
	public void unfinished(){
		unfinishedExercisesNames = mDatabaseUtil.selectPapertName("0");
		
		btn_unfinished.setTextColor(Color.parseColor("#ff9900"));
		btn_finished.setTextColor(Color.parseColor("#555555"));
		
		if ( unfinishedExercisesNames.size() > 0 )
		{
			findViewById(R.id.ll_nopic).setVisibility(View.GONE);
			list_unfinished.setVisibility(View.VISIBLE);
			list_finished.setVisibility(View.INVISIBLE);
		}else
		{
			findViewById(R.id.ll_nopic).setVisibility(View.VISIBLE);
			list_unfinished.setVisibility(View.GONE);
			list_finished.setVisibility(View.GONE);
		}
		
		unfinishedAdapter = new UnfinishedAdapter();
		list_unfinished.setAdapter(unfinishedAdapter);
		
		// A long press on a finished row (attached to list_finished below) opens a delete dialog.
		// Confirming removes both the paper record and its question content by paper id. Returning
		// true consumes the long press, so the normal item click does not fire too.
		OnItemLongClickListener finishedLongClickListener = new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
					final Dialog mDialog = new Dialog(ExercisesActivity.this,R.style.MyDialog);
					mDialog.setContentView(R.layout.delete_finished);
					mDialog.show();
					Button btnDelete=(Button) mDialog.getWindow().findViewById(R.id.delete_coll);
					btnDelete.setOnClickListener(new OnClickListener() {
						
					@Override
					public void onClick(View v) {
						boolean deleteName = mDatabaseUtil.deleteExercises(finishedExercisesNames.get(position).getPaperid());
						boolean deleteContent = mDatabaseUtil.deleteExercisesContent(finishedExercisesNames.get(position).getPaperid());
						
						// The list is reloaded only when both deletions report success. Either way
						// the dialog closes.
						if(deleteName == true && deleteContent == true){
							// Assigning the field is enough, because the adapter reads
							// finishedExercisesNames in getCount and getView. notifyDataSetChanged
							// then redraws the list.
							finishedExercisesNames = mDatabaseUtil.selectPapertName("1");
							finishedAdapter.notifyDataSetChanged();
						}
						mDialog.dismiss();
					}
					});
				return true; 
			}};
		
		// Same delete flow as above, for the unfinished list and its status "0" reload.
		OnItemLongClickListener unfinishedLongClickListener = new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
					final Dialog mDialog = new Dialog(ExercisesActivity.this,R.style.MyDialog);
					mDialog.setContentView(R.layout.delete_finished);
					mDialog.show();
					Button btnDelete=(Button) mDialog.getWindow().findViewById(R.id.delete_coll);
					btnDelete.setOnClickListener(new OnClickListener() {
						
					@Override
					public void onClick(View v) {
						boolean deleteName = mDatabaseUtil.deleteExercises(unfinishedExercisesNames.get(position).getPaperid());
						boolean deleteContent = mDatabaseUtil.deleteExercisesContent(unfinishedExercisesNames.get(position).getPaperid());
						
						if(deleteName == true && deleteContent == true){
							unfinishedExercisesNames = mDatabaseUtil.selectPapertName("0");
							unfinishedAdapter.notifyDataSetChanged();
						}
						mDialog.dismiss();
					}
					});
				return true; 
			}};
		
			// Tapping a row opens the course detail. The paper's video id is passed as
			// "course_id".
			OnItemClickListener finishedClickListener = new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ExercisesActivity.this, CourseDetailActivity.class);
				intent.putExtra("course_id", finishedExercisesNames.get(position).getVideoid());
				startActivity(intent);
			}
			
		};
		
		OnItemClickListener unfinishedClickListener = new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ExercisesActivity.this, CourseDetailActivity.class);
				intent.putExtra("course_id", unfinishedExercisesNames.get(position).getVideoid());
				startActivity(intent);
			}
			
		};
		// ListView keeps these listeners across later setAdapter calls. Init runs unfinished()
		// before finished(), so both lists have handlers from the start.
		list_finished.setOnItemClickListener(finishedClickListener);
		list_unfinished.setOnItemClickListener(unfinishedClickListener);
		list_finished.setOnItemLongClickListener(finishedLongClickListener);
		list_unfinished.setOnItemLongClickListener(unfinishedLongClickListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The return button ends the screen with result code 1 and the intent that started it.
		case R.id.all_return:
			this.gobackWithResult(1, fromIntent);
			break;
		case R.id.btn_unfinished:
			unfinished();
			
			break;
		case R.id.btn_finished:
			finished();
			
			break;

		default:
			break;
		}
	}
	

	
/**
 * Binds each finished paper to a row with its title, last submit time, a restart button and an
 * answers button.
 */
class FinishedAdapter extends BaseAdapter {
	class ViewHolder {
		TextView exerciseTitle;
		TextView exerciseTime;
		TextView restartExercise;
		TextView exerciseAnswer;
	}

	private LayoutInflater inflater;
	public FinishedAdapter() {
		inflater = LayoutInflater.from(getApplicationContext());
	}
	@Override
	public int getCount() {
		return finishedExercisesNames.size();
	}
	@Override
	public Object getItem(int position) {
		// Both getItem and getItemId return the position itself. Handlers look up the paper in
		// finishedExercisesNames by position.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled, so views are looked up once and cached in the tag. Every bind then
		// resets the text and the click listeners for the current position.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_finishedlistview_exercisesactivity, parent, false);
			
			holder = new ViewHolder();
			
			holder.exerciseTitle = (TextView) convertView.findViewById(R.id.exerciseTitle);
			holder.exerciseTime = (TextView) convertView.findViewById(R.id.exerciseTime);
			holder.restartExercise = (TextView) convertView.findViewById(R.id.restartExercise);
			holder.exerciseAnswer = (TextView) convertView.findViewById(R.id.exerciseAnswer);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
			
		holder.exerciseTitle.setText(finishedExercisesNames.get(position).getPapername());
		holder.exerciseTime.setText("练习时间:" + finishedExercisesNames.get(position).getLastsubmittime());
		holder.restartExercise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 实例化Dialog界面
				final ASCDialog m_ASCDialog = new ASCDialog(
						ExercisesActivity.this, R.style.dialog, R.layout.dialog_simple_content);
				// 控件赋值
				Button m_dialog_ok_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
				Button m_dialog_cancel_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
				TextView m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
				
				m_dialog_ok_btn_id.setText("确定");
				m_dialog_cancel_btn_id.setText("取消");
				m_dialog_msg_id.setText("点击后记录将被清除，确认重新练习?");
				
				// 点击Dialog事件
				m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The starting question type comes from the paper's counts, tried in
						// order. It is 1 if there are single-choice questions, else 2 for
						// Optionalitycount, else 3 for Judgecount, else it stays 0. For example,
						// counts "0", "5", "3" give 2.
						int tabnamefinish = 0;
						if(!appContext.isLogin()){
								Intent intent=new Intent(ExercisesActivity.this, LoginActivity.class);
								startActivity(intent);
							}else{
								// The paper record is cleared (with argument 0) along with its
								// stored content, as the dialog warns. The practice screen opens
								// only if both calls return true.
								boolean CleanName = mDatabaseUtil.CleanExercises(finishedExercisesNames.get(position).getPaperid(),0);
								boolean CleanContent = mDatabaseUtil.CleanExercisesContent(finishedExercisesNames.get(position).getPaperid());
								if(CleanName == true && CleanContent == true){
									
									// The paper is read again after clearing, so the object passed
									// on holds the cleared state.
									ExercisesName newPaper_now = mDatabaseUtil.selectPaperId(finishedExercisesNames.get(position).getPaperid());
									
									int Singlecount,Optionalitycount,Judgecount;
										// A null or non-numeric count reads as 0.
										Singlecount = StringUtils.toInt(finishedExercisesNames.get(position).getSinglecount(), 0);
										Optionalitycount = StringUtils.toInt(finishedExercisesNames.get(position).getOptionalitycount(), 0);
										Judgecount = StringUtils.toInt(finishedExercisesNames.get(position).getJudgecount(), 0);
									if(Singlecount>0){
										tabnamefinish = 1;
									}else if(Optionalitycount>0){
										tabnamefinish = 2;
									}else if(Judgecount>0){
										tabnamefinish = 3;
									}
									// Fetches question "1" of the chosen type for this paper. It
									// goes to MultiplechoiceActivity with the paper under
									// "exercises" and the question under "exercisesContent".
									newExercisesContent newContent = mDatabaseUtil.selectOne("1",finishedExercisesNames.get(position).getPaperid(),tabnamefinish);
									
									Intent intent = new Intent(ExercisesActivity.this,MultiplechoiceActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("exercises", newPaper_now);
									bundle.putSerializable("exercisesContent", newContent);
									intent.putExtras(bundle);
									startActivity(intent);
									// The dialog closes only on this success path. After the login
									// redirect or a failed clear, it stays open.
									m_ASCDialog.dismiss();
								}
							
							}
					}
				});

				m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
						
					@Override
					public void onClick(View v) {
						m_ASCDialog.dismiss();
					}
				});
				m_ASCDialog.show("提示");
				
			}
		});
		// Opens the answers for this paper by name and id, after the login check.
		holder.exerciseAnswer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!appContext.isLogin()){
					Intent intent=new Intent(ExercisesActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(ExercisesActivity.this,AnswersActivity.class);
					intent.putExtra("PaperName", finishedExercisesNames.get(position).getPapername());
					intent.putExtra("PaperId", finishedExercisesNames.get(position).getPaperid());
					startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	}
/**
 * Binds each unfinished paper to a row with its title, a display-only progress bar, and a button.
 * The button's label, set during bind, decides what a click does.
 */
class UnfinishedAdapter extends BaseAdapter {
	class ViewHolder {
		TextView exerciseTitle;
		SeekBar exerciseProgress;
		TextView startExercise;
	}
	private LinearLayout mLayout;
	private LayoutInflater inflater;
	public UnfinishedAdapter() {
		inflater = LayoutInflater.from(getApplicationContext());
	}
	@Override
	public int getCount() {
		return unfinishedExercisesNames.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_unfinishedlistview_exercisesactivity, parent, false);
			holder = new ViewHolder();
			
			holder.exerciseTitle = (TextView) convertView.findViewById(R.id.exerciseTitle);
			holder.exerciseProgress = (SeekBar) convertView.findViewById(R.id.exerciseProgress);
			holder.startExercise = (TextView) convertView.findViewById(R.id.startExercise);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
			
		holder.exerciseTitle.setText(unfinishedExercisesNames.get(position).getPapername());
		// The first three counts from the database are summed as the number of questions answered.
		int[] counts = mDatabaseUtil.finishedExercisesCount(unfinishedExercisesNames.get(position).getPaperid());
		
		double answered = (counts[0]+counts[1]+counts[2])*1.0;
		// Integer.parseInt throws NumberFormatException when the count is not an integer. That
		// differs from the StringUtils.toInt calls, which fall back to 0.
		double total = Integer.parseInt(unfinishedExercisesNames.get(position).getCount())*1.0;
		double percentage = answered/total;
		int progress = 0;
		// A total of zero makes the ratio infinite or NaN, and a count above the total makes it
		// exceed 1; those rows read 继续练习, with the bar empty, or full past the total.
		if(percentage >= 0 && percentage <= 1){
			// Truncates toward zero. For example, counts {3,2,0} with a total of "10" give 0.5,
			// which is 50. A ratio of 1/3 gives 33.
			progress = (int) (percentage*100);
			holder.exerciseProgress.setProgress(progress);
			// Only a paper with exactly zero answers gets 开始练习; any progress gives 继续练习.
			if(percentage==0){
				holder.startExercise.setText("开始练习");
			}else{
				holder.startExercise.setText("继续练习");
			}
		}else{
			holder.exerciseProgress.setProgress(percentage > 1 ? 100 : 0);
			holder.startExercise.setText("继续练习");
		}
		
		// 进度条只用于展示，屏蔽拖动
		holder.exerciseProgress.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		holder.startExercise.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int tabname = 0;
				if(!appContext.isLogin()){
					Intent intent=new Intent(ExercisesActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
						// The branch follows the label set in getView, so clicks match the
						// progress shown for this row.
						if(holder.startExercise.getText().equals("开始练习")){
						
						// Starting fresh follows the same type order as the restart in the
						// finished list, without clearing anything first. It opens question "1" of
						// the first type with questions.
						ExercisesName newPaper_now = mDatabaseUtil.selectPaperId(unfinishedExercisesNames.get(position).getPaperid());
						int Singlecount,Optionalitycount,Judgecount;
							Singlecount = StringUtils.toInt(unfinishedExercisesNames.get(position).getSinglecount(), 0);
							Optionalitycount = StringUtils.toInt(unfinishedExercisesNames.get(position).getOptionalitycount(), 0);
							Judgecount = StringUtils.toInt(unfinishedExercisesNames.get(position).getJudgecount(), 0);
						if(Singlecount>0){
							tabname = 1;
						}else if(Optionalitycount>0){
							tabname = 2;
						}else if(Judgecount>0){
							tabname = 3;
						}
						newExercisesContent newContent = mDatabaseUtil.selectOne("1",unfinishedExercisesNames.get(position).getPaperid(),tabname);
						
						Intent intent = new Intent(ExercisesActivity.this,MultiplechoiceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("exercises", newPaper_now);
						bundle.putSerializable("exercisesContent", newContent);
						intent.putExtras(bundle);
						startActivity(intent);
						
				
					}else if(holder.startExercise.getText().equals("继续练习")){
						
						// The paper is re-read so its saved position, kept in the orgid field, is
						// up to date.
						ExercisesName newPaper_now = mDatabaseUtil.selectPaperId(unfinishedExercisesNames.get(position).getPaperid());
						
						
						// 进度记录格式: 题型_题号
						String NowCount = newPaper_now.getOrgid();
						// With no saved position, the click does nothing.
						if(NowCount!=null&&NowCount.length()>0){
						String[] NowArray = NowCount.split("_");
						// For "2_7", contentType is 2 and the question number is "7". A value
						// without "_" makes NowArray[1] throw ArrayIndexOutOfBoundsException. A
						// non-numeric type makes parseInt throw.
						int contentType=Integer.parseInt(NowArray[0]);
						String NowNumber=NowArray[1];
						// Loads the saved question, and the practice screen resumes there with the
						// same bundle keys as a fresh start.
						newExercisesContent newContent = mDatabaseUtil.selectOne(NowNumber,newPaper_now.getPaperid(),contentType);
						
						Intent intent = new Intent(ExercisesActivity.this,MultiplechoiceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("exercises", newPaper_now);
						bundle.putSerializable("exercisesContent", newContent);
						intent.putExtras(bundle);
						startActivity(intent);
						}
					}
				
				}
			}
		});
		
		return convertView;
	}
	}
}
