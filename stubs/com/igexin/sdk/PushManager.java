package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the push SDK's entry: keeps the intent service the app
 * registered; no network.
 */
public class PushManager {
	private static final PushManager sInstance = new PushManager();
	private Class<?> intentService;

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context, Class<?> pushService) {
	}

	public void registerPushIntentService(Context context, Class<?> intentService) {
		this.intentService = intentService;
	}

	public Class<?> getIntentService() {
		return intentService;
	}
}
