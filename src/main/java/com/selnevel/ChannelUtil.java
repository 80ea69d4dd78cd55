package com.selnevel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the channel from the application's CHANNEL meta-data; "" when there is none.
 */
public class ChannelUtil {
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// A numeric value comes back as a number, so it is not read with getString.
			Object channel = info.metaData == null ? null : info.metaData.get("CHANNEL");
			if (channel != null) {
				return String.valueOf(channel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
