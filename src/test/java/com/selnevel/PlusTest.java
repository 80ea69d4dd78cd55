/*
 * Robolectric tests that act as the game script: each test starts MainActivity, calls Plus's
 * static methods, and reads the results from the log that ExportJavaFunction.CallBackToJS writes
 * under the tag "CallBackToJS" as "method:value". start() resets the sInstance singletons of Plus
 * and MyUtils and clears the log before building the activity, so answers never carry over from an
 * earlier start. Work that finishes off the main thread, such as RunTimer and createDownload, is
 * awaited by sleeping and idling the main looper. The activity field, the static log and the
 * singletons are shared by the helpers and the tests.
 */
package com.selnevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.igexin.sdk.PushManager;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the script's part: starts MainActivity, calls Plus and reads what CallBackToJS was given.
 */
@RunWith(RobolectricTestRunner.class)
public class PlusTest {
	/**
	 * The tests mask the view's visibility with these bits, so any other bits that happen to be
	 * set do not fail the comparison.
	 */
	private static final int FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	/**
	 * Set by start(); gameView() and the intent checks read it, so it stays null in tests that
	 * never call start.
	 */
	private MainActivity activity;

	/** Static singletons outlive a test, so each start gets a fresh Plus and MyUtils. */
	private MainActivity start(Intent intent) throws Exception {
		for (Class<?> c : new Class<?>[] { Plus.class, MyUtils.class }) {
			// getDeclaredField throws NoSuchFieldException if either class has no field named
			// sInstance, which fails every test that calls start.
			Field f = c.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Clearing here means answer() only sees callbacks made since this start;
		// getIntGivesLaunchDataOrEmpty depends on this because it starts twice.
		ShadowLog.clear();
		// setup() runs the create, start and resume steps, so all of onCreate has run before the
		// test goes on.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return activity;
	}

	private MainActivity start() throws Exception {
		// ACTION_MAIN carries no data, so getDataString is null and onCreate leaves strInt
		// unchanged.
		return start(new Intent(Intent.ACTION_MAIN));
	}

	/** The value of the latest callback to script under this method name, null when none. */
	private static String answer(String method) {
		// The loop keeps overwriting value, so the latest matching entry wins.
		String value = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CallBackToJS")) {
			// The ":" in the prefix stops one method name from matching another that merely starts
			// with it; for example, "get" does not match "getDitch:1001".
			if (item.msg.startsWith(method + ":")) {
				// For "getDitch:1001" the cut is 8 + 1 = 9 characters, which leaves "1001"; any
				// later colons stay in the value.
				value = item.msg.substring(method.length() + 1);
			}
		}
		return value;
	}

	private View gameView() {
		// Child 0 of the content frame is the view that onCreate passed to setContentView, or the
		// WebView while openWebIFrame is showing.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The loop allows at most 200 × 25 ms, about 5 seconds; on timeout it returns without
		// failing, so the assertion that follows reports the failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			// Idling runs whatever background threads have posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void startInitsPlusAndShowsTheGameView() throws Exception {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("selnevel://room/7")));
		Plus plus = Plus.getInstance();
		// The channel is expected to be "1001", the same value that getDitch later answers.
		assertEquals("1001", plus.channel);
		assertFalse(plus.macSerial.isEmpty());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertEquals("selnevel://room/7", plus.strInt);
		View game = gameView();
		// onCreate calls initView, which is expected to have applied every immersive flag.
		assertEquals(FLAGS, game.getSystemUiVisibility() & FLAGS);
		assertEquals(0f, game.getAlpha(), 0f);
		// 200 rounds of 25 ms comfortably cover the 1000 ms delay before RunTimer fires.
		for (int i = 0; i < 200 && game.getAlpha() < 1f; i++) {
			Thread.sleep(25);
			// RunTimer's thread leaves the view to the UI thread.
			assertEquals(0f, game.getAlpha(), 0f);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1f, game.getAlpha(), 0f);
	}

	@Test
	public void getMarkGetDitchAndGetMacAnswerScript() throws Exception {
		start();
		Plus.getMark();
		Plus.getDitch();
		Plus.getMac();
		// MARK is 1, so getMark answers "1".
		assertEquals(String.valueOf(MainActivity.MARK), answer("getMark"));
		assertEquals("1001", answer("getDitch"));
		// Accepts either six lowercase hex bytes joined by colons or a 32-character lowercase hex
		// string.
		assertTrue(answer("getMac").matches("([0-9a-f]{2}:){5}[0-9a-f]{2}|[0-9a-f]{32}"));
		assertEquals(1, Plus.getInstance().sound);
	}

	@Test
	public void getDitchIsMinusOneWithoutChannel() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Removing the meta-data before start leaves no channel, and getDitch then answers "-1".
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		start();
		Plus.getDitch();
		assertEquals("-1", answer("getDitch"));
	}

	@Test
	public void getIntGivesLaunchDataOrEmpty() throws Exception {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("selnevel://room/7")));
		Plus.getInt();
		assertEquals("selnevel://room/7", answer("getInt"));
		start();
		Plus.getInt();
		// The second start cleared the log and had no intent data, so the answer is "" and not the
		// earlier URI.
		assertEquals("", answer("getInt"));
	}

	@Test
	public void showToastOnAndOffTheMainThread() throws Exception {
		start();
		Plus.showToast("on");
		assertEquals("on", ShadowToast.getTextOfLatestToast());
		// From a thread other than the main one, the toast is only posted, so it appears after
		// join and an idle.
		Thread other = new Thread(() -> Plus.showToast("off"));
		other.start();
		other.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("off", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showAlertAndItsListener() throws Exception {
		start();
		Plus.showAlert("hello");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("系统提示", shadowOf(dialog).getTitle());
		assertEquals("hello", shadowOf(dialog).getMessage());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		boolean[] clicked = { false };
		// With a listener, the dialog is expected to be non-cancelable, and its positive button
		// calls the listener.
		Plus.showAlert("sure?", (d, which) -> clicked[0] = true);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(clicked[0]);
	}

	@Test
	public void openlightSwitchesTheTorch() throws Exception {
		start();
		CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
		// Without a registered camera "0" there is no torch for openlight to switch.
		shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
		Plus.openlight(true);
		assertTrue(shadowOf(manager).getTorchMode("0"));
		Plus.openlight(false);
		assertFalse(shadowOf(manager).getTorchMode("0"));
	}

	@Test
	public void isApplicationExistAndLaunchApplication() throws Exception {
		start();
		// The test app's own package exists; an unknown package answers "false", and launching it
		// starts nothing.
		Plus.isApplicationExist("com.selnevel");
		assertEquals("true", answer("isApplicationExist"));
		Plus.isApplicationExist("no.such.app");
		assertEquals("false", answer("isApplicationExist"));
		Plus.launchApplication("no.such.app");
		assertNull(shadowOf(activity).getNextStartedActivity());
		Plus.launchApplication("com.selnevel");
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void copyToClipThenGetCopy() throws Exception {
		start();
		// An empty clipboard answers "".
		Plus.getCopy();
		assertEquals("", answer("getCopy"));
		Plus.copyToClip("邀请码 42");
		Plus.getCopy();
		assertEquals("邀请码 42", answer("getCopy"));
	}

	@Test
	public void createDownloadSavesTheImageOrReportsFalse() throws Exception {
		start();
		// Port 0 lets the system pick a free port, which the requests read back through
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves a 4×4 PNG at /4.png and an 8×8 PNG at /8.png.
		for (int size : new int[] { 4, 8 }) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
			server.createContext("/" + size + ".png", exchange -> {
				exchange.sendResponseHeaders(200, png.size());
				exchange.getResponseBody().write(png.toByteArray());
				exchange.close();
			});
		}
		server.start();
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// Only DCIM is created here; createDownload is expected to leave a .jpg in DCIM/Camera.
		camera.getParentFile().mkdirs();
		try {
			Plus.createDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/4.png");
			idleUntil(() -> answer("createDownload") != null);
			assertEquals("true", answer("createDownload"));
			assertTrue(camera.list()[0].endsWith(".jpg"));
			// Two downloads in quick succession each keep their own image.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			Plus.createDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/4.png");
			Plus.createDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/8.png");
			// Three callbacks in total, because the log still holds the first download's answer.
			idleUntil(() -> ShadowLog.getLogsForTag("CallBackToJS").size() >= 3);
			int[] widths = new int[3];
			for (File saved : camera.listFiles()) {
				// Width / 4 maps a 4 px image to slot 1 and an 8 px image to slot 2; two 4 px
				// files are expected, from the first and second downloads, plus one 8 px file.
				widths[BitmapFactory.decodeFile(saved.getPath()).getWidth() / 4]++;
			}
			assertEquals(2, widths[1]);
			assertEquals(1, widths[2]);
			ShadowLog.clear();
			// No context matches /missing.png, so the server answers 404 and the download reports
			// "false".
			Plus.createDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png");
			idleUntil(() -> answer("createDownload") != null);
			assertEquals("false", answer("createDownload"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void openIFrameSendsActionView() throws Exception {
		start();
		Plus.openIFrame("https://example.org/");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/", intent.getDataString());
	}

	@Test
	public void openWebIFrameLoadsClosesAndSendsOtherLinksOut() throws Exception {
		start();
		View game = gameView();
		Plus.openWebIFrame("https://example.org/page");
		// While the page is open, the WebView takes the game view's place as child 0.
		WebView web = (WebView) gameView();
		assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
		// A tel: link is not loaded in the WebView; it is handed to an ACTION_VIEW intent.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The close button is the first child of the second child of the content frame; clicking
		// it puts the original game view back.
		Button close = (Button) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
		assertEquals("关闭", close.getText());
		close.performClick();
		assertSame(game, gameView());
	}

	@Test
	public void writeFileReadFileAndTheirFailures() throws Exception {
		start();
		// A write followed by a read must round-trip non-ASCII text unchanged; a missing file
		// reads as "".
		Plus.writeFile("save.txt", "第一关 ok");
		assertEquals("true", answer("writeFile"));
		Plus.readFile("save.txt");
		assertEquals("第一关 ok", answer("readFile"));
		Plus.readFile("missing.txt");
		assertEquals("", answer("readFile"));
		// Writing under a directory that does not exist answers "false".
		Plus.writeFile("no/such.txt", "x");
		assertEquals("false", answer("writeFile"));
	}

	@Test
	public void md5OfTextAndOfNothing() {
		// This is the well-known lowercase hex MD5 digest of "abc"; empty and null input both give
		// "".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Plus.md5("abc"));
		assertEquals("", Plus.md5(""));
		assertEquals("", Plus.md5(null));
	}

	@Test
	public void hideGameBottomReappliesTheFlags() throws Exception {
		start();
		// Clearing the flags first shows that hideGameBottom sets them again.
		gameView().setSystemUiVisibility(0);
		Plus.hideGameBottom();
		assertEquals(FLAGS, gameView().getSystemUiVisibility() & FLAGS);
	}

	@Test
	public void isVpnUsedFollowsTunAndPpp() throws Exception {
		// The expected value is computed from the host's own interfaces: true only when tun0 or
		// ppp0 is up and has an address.
		boolean vpn = false;
		for (String name : new String[] { "tun0", "ppp0" }) {
			NetworkInterface intf = NetworkInterface.getByName(name);
			vpn |= intf != null && intf.isUp() && !intf.getInterfaceAddresses().isEmpty();
		}
		assertEquals(vpn, Plus.isVpnUsed());
	}

	@Test
	public void notHasLightSensorManagerWithAndWithoutOne() throws Exception {
		start();
		// The shadow starts with no light sensor; adding one flips the result.
		assertTrue(Plus.notHasLightSensorManager(activity));
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		assertFalse(Plus.notHasLightSensorManager(activity));
	}

	@Test
	public void notHasBlueToothByAdapterAndName() {
		// An adapter with an empty name counts the same as no Bluetooth, and so does an
		// unsupported adapter.
		BluetoothAdapter.getDefaultAdapter().setName("phone");
		assertFalse(Plus.notHasBlueTooth());
		BluetoothAdapter.getDefaultAdapter().setName("");
		assertTrue(Plus.notHasBlueTooth());
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		assertTrue(Plus.notHasBlueTooth());
	}

	@Test
	@SuppressWarnings("removal")
	public void gameExitEndsWithStatusZero() {
		int[] status = { -1 };
		// This manager permits everything except exit: it records the status code and throws, so
		// gameExit does not stop the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			Plus.gameExit();
		} catch (SecurityException expected) {
		} finally {
			// Removed in finally so that later tests run without the manager.
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
	}

	@Test
	public void crashHandlerLogsAThreadsException() throws Exception {
		start();
		// This thread has no handler of its own, so the default handler installed in onCreate
		// receives the exception and logs it under the tag "crash".
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		assertEquals("boom", ShadowLog.getLogsForTag("crash").get(0).throwable.getMessage());
	}

	@Test
	public void pushServiceIsRegisteredAndDeclared() throws Exception {
		start();
		// Starting the app is expected to register IntentService with PushManager and to declare
		// it as a service in the package.
		assertSame(IntentService.class, PushManager.getInstance().getIntentService());
		assertNotNull(activity.getPackageManager().getServiceInfo(new ComponentName(activity, IntentService.class), 0));
	}
}
