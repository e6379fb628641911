package com.veldelin;

import android.app.Activity;
import android.widget.ListView;

import com.veldelin.ui.activity.ASHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The README's start: the launcher activity under Robolectric against the stub site; prints the screen. */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		final Activity home = Robolectric.buildActivity(ASHomeActivity.class).setup().get();
		final ListView list = (ListView) home.findViewById(com.bangbangtang.cn.R.id.as_home_listview);
		waitFor(() -> list.getAdapter() != null);
		System.out.println("---- " + home.getClass().getSimpleName() + " ----");
		System.out.print(texts(home.getWindow().getDecorView()));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("row " + i + ": " + texts(list.getAdapter().getView(i, null, list)).replace('\n', ' '));
		}
	}
}
