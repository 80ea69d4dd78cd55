/*
 * Shows toasts and alert dialogs for an Activity from any thread. Work on the thread named "main"
 * runs directly; otherwise it is posted with runOnUiThread. The alert helpers keep one
 * AlertDialog.Builder in a lazily created singleton, so both showAlert overloads share and
 * overwrite that state.
 */
package com.selnevel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.widget.Toast;

public class MyUtils {
	/**
	 * volatile makes the instance written inside the lock visible to threads that read it outside
	 * the lock.
	 */
	private static volatile MyUtils sInstance;
	private AlertDialog.Builder builder;
	public static MyUtils getInstance() {
		if (sInstance == null) {
			synchronized (MyUtils.class) {
				if (sInstance == null) {
					sInstance = new MyUtils();
				}
			}
		}

		return sInstance;
	}
	public static void showToast(final Activity ctx,final String msg) {
		if ("main".equals(Thread.currentThread().getName())) {
			Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
		} else {
			ctx.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	/**
	 * One builder is shared while the Activity stays the same: it keeps the title and button from
	 * its creation, and each call only sets a new message.
	 */
	public static void showAlert(final Activity ctx,final String msg) {
		// builder.getContext() is a themed wrapper around the Activity, so its base context is
		// compared with ctx to tell whether the Activity changed.
		if (getInstance().builder == null
				|| ((ContextWrapper) getInstance().builder.getContext()).getBaseContext() != ctx) {
			getInstance().builder = new AlertDialog.Builder(ctx);
		    getInstance().builder.setTitle("系统提示");
		    getInstance().builder.setPositiveButton("确定",null);
		}
		getInstance().builder.setMessage(msg);
		if ("main".equals(Thread.currentThread().getName())) {
			getInstance().builder.show();
		} else {
			ctx.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getInstance().builder.show();
				}
			});
		}
	}
	
	public static void showAlert(final Activity ctx,final String msg,final DialogInterface.OnClickListener listener) {
		    // Rebuilding here replaces the shared builder, so a later two-argument showAlert on
		    // the same Activity reuses this one, with this listener and setCancelable(false).
		    getInstance().builder = new AlertDialog.Builder(ctx);
		    getInstance().builder.setTitle("系统提示");
		    getInstance().builder.setCancelable(false);
		    getInstance().builder.setPositiveButton("确定",listener);
		    getInstance().builder.setMessage(msg);
		if ("main".equals(Thread.currentThread().getName())) {
			getInstance().builder.show();
		} else {
			ctx.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					getInstance().builder.show();
				}
			});
		}
	}
	
}
