package layaair.game.browser;

import android.util.Log;

/**
 * Stand-in for the game engine's bridge back to script: each callback is only logged under the
 * tag "CallBackToJS" as "<method>:<value>".
 */
public class ExportJavaFunction {
	public static void CallBackToJS(Class<?> cls, String method, Object value) {
		Log.i("CallBackToJS", method + ":" + value);
	}
}
