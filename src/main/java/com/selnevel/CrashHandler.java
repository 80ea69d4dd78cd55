/*
 * Logs each uncaught exception under the "crash" tag and swallows any failure while logging.
 */
package com.selnevel;

import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler{
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try{
			Log.e("crash", "TMD未知错误::" ,ex);
		}catch(Exception e){
			
		}
	
	}

}
