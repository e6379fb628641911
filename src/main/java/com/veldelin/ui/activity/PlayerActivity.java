/*
 * Plays the playlist entry at the "selected" index (default 0) and finishes when playback
 * completes. The progress from the "aynccourceprogress" extra is saved on finish or on destroy,
 * whichever comes first, as a JSON object appended to the "courceProgress_list" property.
 */
package com.veldelin.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

import com.veldelin.app.AppContext;
import com.veldelin.app.entity.SyncCourceProgress;
import com.bangbangtang.cn.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 视频播放, 关闭时记录学习进度(登录后由首页上传)
 */
public class PlayerActivity extends Activity {

	private SyncCourceProgress progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		ArrayList<String> playlist = getIntent().getStringArrayListExtra("playlist");
		progress = (SyncCourceProgress) getIntent().getSerializableExtra("aynccourceprogress");
		VideoView video = (VideoView) findViewById(R.id.player_video);
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		// The selected index must lie within the playlist; if it does not, get() throws and the
		// activity fails to start.
		video.setVideoPath(playlist.get(getIntent().getIntExtra("selected", 0)));
		video.start();
	}

	@Override
	public void finish() {
		// finish() and onDestroy both save, but saveProgress clears the progress field, so each
		// entry is written once.
		saveProgress();
		// Always returns result code 0 with an empty Intent.
		setResult(0, new Intent());
		super.finish();
	}

	@Override
	protected void onDestroy() {
		saveProgress();
		super.onDestroy();
	}

	// 追加到 courceProgress_list: {..},{..}
	private void saveProgress() {
		if (progress == null) {
			return;
		}
		try {
			JSONObject o = new JSONObject();
			o.put("id", progress.getId());
			o.put("isPdf", progress.getIsPdf());
			o.put("type", progress.getType());
			// A null uuid is stored as an empty string so the key is always present.
			o.put("uuid", progress.getUuid() == null ? "" : progress.getUuid());
			AppContext appContext = (AppContext) getApplication();
			String list = appContext.getProperty("courceProgress_list");
			appContext.setProperty("courceProgress_list", TextUtils.isEmpty(list) ? o.toString() : list + "," + o);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The field is cleared even when writing failed, so a failed entry is not retried.
		progress = null;
	}
}
