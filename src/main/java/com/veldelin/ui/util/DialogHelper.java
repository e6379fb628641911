/*
 * Shows app-wide modal prompts from static state: an exit confirmation, plus one shared slot,
 * searchToast, that the search, wait, submit, delete and verification prompts all reuse. Each show
 * method builds a new dialog only when the slot is empty or its dialog is not showing, so a call
 * made while another prompt is visible does nothing. setSearchMsg instead swaps any visible prompt
 * without the search message view for the search layout. dismissSearchToast closes the slot and
 * empties it so the next show call starts fresh.
 */
package com.veldelin.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.veldelin.app.AppManager;
import com.veldelin.app.LoginExamineService;
import com.veldelin.ui.download.AgainDownloadService;
import com.veldelin.ui.download.CheckNetService;
import com.veldelin.ui.download.Dao;
import com.veldelin.ui.download.DownloadService;
import com.veldelin.ui.widget.ASCDialog;
import com.bangbangtang.cn.R;

public class DialogHelper {
	
	/**
	 * Held across calls so a repeated request while the confirmation is visible does not stack a
	 * second dialog.
	 */
	private static ASCDialog exitDialog; // 退出确认对话框
	/**
	 * Message view of the search layout; it is reassigned only when that layout is inflated, so it
	 * may point at a dismissed dialog once the slot holds another layout.
	 */
	private static TextView msgtv;
	/**
	 * Single slot shared by every prompt method below, so at most one of these prompts is tracked
	 * at a time.
	 */
	public static Dialog searchToast;
	private static Dialog collectionToast;
	
	/**
	 * 显示退出确认对话框
	 */
	public static void showExitDialog(final Context context) {

		// A dialog that was dismissed but not cleared is rebuilt here rather than reshown, so the
		// listeners always capture the current context.
		if (exitDialog == null || !exitDialog.isShowing()) {
			exitDialog = new ASCDialog(context, R.style.dialog,
					R.layout.dialog_simple_content);
			
			Button m_dialog_ok_btn_id = (Button) exitDialog.findViewById(R.id.dialog_ok_btn_id);
			Button m_dialog_cancel_btn_id = (Button) exitDialog.findViewById(R.id.dialog_cancel_btn_id);
			TextView m_dialog_msg_id = (TextView) exitDialog.findViewById(R.id.dialog_msg_id);
			m_dialog_ok_btn_id.setText("确定");
			m_dialog_cancel_btn_id.setText("取消");
			m_dialog_msg_id.setText("是否退出棒棒堂客户端？");
			
			m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The flag is set before the app exits so code reading it sees the exit in
					// progress.
					LoginExamineService.isPopup=true;
					exitDialog.dismiss();
					// Download statuses are updated through Dao before the download services are
					// stopped.
					Dao dao=new Dao(context);
					dao.updatealldownstatus();
					Intent intent = new Intent(context, DownloadService.class);  
					Intent intents=new Intent(context,AgainDownloadService.class);
					Intent intent3 = new Intent(context, CheckNetService.class); 
					context.stopService(intent); 
					context.stopService(intents);
					context.stopService(intent3);
					// AppManager performs the exit only after all three services have been asked
					// to stop.
					AppManager.getAppManager().AppExit(context);
				}
			});
			
			m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					
				}
			});
			
			
			exitDialog.show("提示");
		}
	}
	
	/**
	 * 显示搜索提示 
	 */
	public static void showSearchToast(final Context context) {
		if (searchToast == null || !searchToast.isShowing()) {
			searchToast = new Dialog(context,R.style.Dialog);
			searchToast.setContentView(R.layout.search_toast_layout);
			msgtv=(TextView)searchToast.findViewById(R.id.search_dialog_msg);
			searchToast.show();
		} 
	}
	
	/**
	 * 设置搜索提示文字，未显示时先显示（显示的是等待、提交等其他提示时，换成搜索提示）
	 */
	public static void setSearchMsg(Context context,String msg) {
		// The wait, submit, delete and verification layouts lack search_dialog_msg, so a null
		// lookup means a different prompt is showing and it is replaced by the search layout.
		if (searchToast == null || !searchToast.isShowing() || searchToast.findViewById(R.id.search_dialog_msg) == null) {
			// Dismissing first keeps the old prompt from staying on screen after the slot is
			// overwritten.
			dismissSearchToast();
			searchToast = new Dialog(context,R.style.Dialog);
			searchToast.setContentView(R.layout.search_toast_layout);
			msgtv=(TextView)searchToast.findViewById(R.id.search_dialog_msg);
			msgtv.setText(msg);
			searchToast.show();
		}else{
			// Reuses the visible search prompt and only changes its text.
			msgtv.setText(msg);
		}
	}
	
	/**
	 * 隐藏搜索提示
	 */
	public static void dismissSearchToast() {
		if (searchToast != null && searchToast.isShowing()) {
			searchToast.dismiss();
		}
		// Cleared even when nothing was showing, so every show method's null check passes
		// afterwards.
		searchToast = null;
	}
	
	/**
	 * 显示等待提示
	 */
	public static void showWaitToast(final Context context) {
		// If a search prompt is already visible, this call leaves it in place and shows no wait
		// layout.
		if (searchToast == null || !searchToast.isShowing()) {
			searchToast = new Dialog(context,R.style.Dialog);
			// Touching outside does not dismiss these progress prompts; they end through
			// dismissSearchToast.
			searchToast.setCanceledOnTouchOutside(false);
			searchToast.setContentView(R.layout.wait_toast_layout);
			searchToast.show();
		}  
	}
	
	/**
	 * 显示提交状态
	 */
	public static void showtijiaoToast(final Context context) {
		if (searchToast == null || !searchToast.isShowing()) {
			searchToast = new Dialog(context,R.style.Dialog);
			searchToast.setCanceledOnTouchOutside(false);
			searchToast.setContentView(R.layout.tijiao_toast_layout);
			searchToast.show();
		}  
	}
	/**
	 * 显示删除状态
	 */
	public static void showdelToast(final Context context) {
		if (searchToast == null || !searchToast.isShowing()) {
			searchToast = new Dialog(context,R.style.Dialog);
			searchToast.setCanceledOnTouchOutside(false);
			searchToast.setContentView(R.layout.del_toast_layout);
			searchToast.show();
		}  
	}
	/**
	 * 显示验证等待状态
	 */
	public static void showyanzhengToast(final Context context) {
		if (searchToast == null || !searchToast.isShowing()) {
			searchToast = new Dialog(context,R.style.Dialog);
			searchToast.setCanceledOnTouchOutside(false);
			searchToast.setContentView(R.layout.wait_yanzheng_layout);
			searchToast.show();
		}  
	}
}
