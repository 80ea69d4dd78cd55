package com.selnevel;

import android.view.View;

import java.util.TimerTask;

/**
 * Runs on the Timer's thread and posts the change to the UI thread; only restores full opacity.
 */
public class RunTimer extends TimerTask{
	private View gameView;
	public RunTimer(View _gameView){
		gameView = _gameView;
		
	}
	public void run() {
		gameView.post(new Runnable() {
			
			@Override
			public void run() {
				gameView.setAlpha(1.0f);
			}
		});
	}
	
	
}
