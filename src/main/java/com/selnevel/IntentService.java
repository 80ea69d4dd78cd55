/*
 * Receives push-service callbacks after Plus.init registers this class with
 * registerPushIntentService; every override here is empty, so payloads, online state, command
 * results, client ids and service pids are received and dropped.
 */
package com.selnevel;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class IntentService extends GTIntentService {

	@Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }
	
	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
    }
	
	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

	@Override
	public void onReceiveClientId(Context context, String clientid) {
   
    }

	@Override
	public void onReceiveServicePid(Context context, int pid) {
    }

}
