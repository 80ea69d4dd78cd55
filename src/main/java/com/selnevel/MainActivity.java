package com.selnevel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.Timer;

/**
 * Launcher: starts Plus and shows the game view.
 */
public class MainActivity extends Activity {
	public static final int MARK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		Plus.getInstance().init(this, MARK);
		// A plain view stands in for the engine's game view.
		View gameView = new View(this);
		setContentView(gameView);
		Plus.getInstance().initView(gameView);
		String data = getIntent().getDataString();
		if (data != null) {
			Plus.getInstance().strInt = data;
		}
		// Hidden until RunTimer brings it back.
		gameView.setAlpha(0f);
		new Timer().schedule(new RunTimer(gameView), 1000);
	}
}
