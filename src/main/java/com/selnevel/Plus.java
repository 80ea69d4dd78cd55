/*
 * Bridges the game's script side to Android services through a Plus singleton whose state the
 * static methods read. Methods that report a result to the script do so through
 * ExportJavaFunction.CallBackToJS, keyed by the script-facing method's name, instead of returning
 * it. init must run first, with an Activity, because it sets mContext, the device id, the channel
 * and the clipboard manager that the other methods use, and several of them cast mContext to
 * Activity. createDownload moves data across threads: Task fetches the bitmap off the main thread,
 * onPostExecute sends it to the static handler as message 291, and handleMessage passes it to
 * saveImage, which writes it and reports the outcome.
 */
package com.selnevel;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;

import layaair.game.browser.ExportJavaFunction;

import org.apache.http.util.EncodingUtils;

public class Plus {
	/**
	 * volatile makes the instance written inside the lock in getInstance visible to threads that
	 * read it outside the lock.
	 */
	private volatile static Plus sInstance;
	private Context mContext;
	private View gameView;
	private WebView webView;
	private ClipboardManager cm;
	/**
	 * Reported by getDitch; init overwrites it with the value from ChannelUtil.
	 */
	public String channel = "-1";
	/**
	 * Device id reported by getMac: the trimmed wlan0 address, or an MD5 hex of IMEI plus
	 * ANDROID_ID when that read gives nothing.
	 */
	public String macSerial = "";
	public int systemversion = 0;
	public int sound = 0;
	/**
	 * Set from init's argument on the first init only, and reported by getMark.
	 */
	public int mark = 0;

	private Plus() {
	}

	public static Plus getInstance() {
		if (sInstance == null) {
			synchronized (Plus.class) {
				if (sInstance == null) {
					sInstance = new Plus();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Only the first call does anything: once mContext is set, later calls, including ones with a
	 * different _mark, are ignored.
	 */
	public void init(Context context, int _mark) {
		if (mContext == null) {
			mark = _mark;
			mContext = context;
			channel = ChannelUtil.getChannel(getInstance().mContext);
			if (channel == "") {
				channel = "-1";
			}
			
			String line = "";
			try{ 
			    // Reads the wlan0 MAC address through a shell cat; only the first line of output
			    // is kept.
			    Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");//查mac地址
				
				InputStreamReader ir = new InputStreamReader(pp.getInputStream());
				LineNumberReader input = new LineNumberReader(ir);
			    
				// The loop ends at the first line, or at end of stream when the command prints
				// nothing.
				while (line != null) {
					line = input.readLine();
					if (line != null) {
						macSerial = line.trim();
						break;
					}
				} 
				input.close();
				pp.destroy();
			} 
			catch(IOException ex) { 
			ex.printStackTrace();
			} 
			// When no line was read, macSerial still holds its initial empty string, so the
			// fallback builds a hashed id instead.
			if(macSerial == ""){
			 
			 TelephonyManager tm = (TelephonyManager) getInstance().mContext
			 .getSystemService(Context.TELEPHONY_SERVICE);// IMEI
			 macSerial = tm.getDeviceId();
			 // A null IMEI becomes "" so that the text "null" doesn't enter the hash.
			 if (macSerial == null) {
			     macSerial = "";
			}
			 
			 macSerial += Settings.System.getString(getInstance().mContext.getContentResolver(),
			 Settings.Secure.ANDROID_ID);// AndroidID
			 
			 // md5 turns the concatenated ids into 32 hex characters.
			 macSerial = md5(macSerial);
			 
			}
			 
			// Push setup uses the application context and routes push events to IntentService.
			PushManager.getInstance().initialize(mContext.getApplicationContext(), null);
			PushManager.getInstance().registerPushIntentService(mContext.getApplicationContext(), IntentService.class);
			 // cm is set only here, so copyToClip and getCopy need init to have run.
			 cm = (ClipboardManager)getInstance().mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
			
		}

	}

	/**
	 * Stores the view for hideGameBottom and enters sticky immersive mode, hiding the status and
	 * navigation bars while the layout stays full-screen.
	 */
	public void initView(View _gameView) {
		gameView = _gameView;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			 gameView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	
	public static void getMark() {
		ExportJavaFunction.CallBackToJS(Plus.class, "getMark",
				getInstance().mark);
	}

	public static void showToast(String msg) {
		
		Log.v("Test", msg);
		MyUtils.showToast((Activity) getInstance().mContext, msg);
	}

	public static void showAlert(String msg) {
		MyUtils.showAlert((Activity) getInstance().mContext, msg);
	}

	public static void showAlert(String msg, DialogInterface.OnClickListener listener) {
		MyUtils.showAlert((Activity) getInstance().mContext, msg, listener);
	}

	public static void openlight(boolean bOpen) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				CameraManager manager = (CameraManager) getInstance().mContext
						.getSystemService(Context.CAMERA_SERVICE);
				// Uses the first camera id; setTorchMode needs API 23, so older devices do
				// nothing, and a device with no camera throws on the empty id list and lands in
				// the catch.
				manager.setTorchMode(manager.getCameraIdList()[0], bOpen);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports true only when the package has a launch intent, so an installed app without a
	 * launcher activity reports false.
	 */
	public static void isApplicationExist(String packageName) {
		PackageManager packageManager = getInstance().mContext
				.getPackageManager();
		Intent intent = null;
		try {
			intent = packageManager.getLaunchIntentForPackage(packageName);
		} catch (Exception e) {
		}
		if (intent != null)
			ExportJavaFunction.CallBackToJS(Plus.class, "isApplicationExist",
					true);
		else
			ExportJavaFunction.CallBackToJS(Plus.class, "isApplicationExist",
					false);
	}

	public static void launchApplication(String packageName) {
		PackageManager packageManager = getInstance().mContext
				.getPackageManager();
		Intent intent = null;
		try {
			intent = packageManager.getLaunchIntentForPackage(packageName);
		} catch (Exception e) {
		}
		if (intent != null)
		getInstance().mContext.startActivity(intent);
	}

	public static void copyToClip(String txt) {
		getInstance().cm.setText(txt);
	}

	 public static void getCopy() {
	 CharSequence data = getInstance().cm.getText();
	 // An empty clipboard gives null, sent as "".
	 ExportJavaFunction.CallBackToJS(Plus.class, "getCopy", data == null ? "" : data.toString());
	 }

	public static void createDownload(String imageurl) {
		// Task is an inner class, so it is created on the singleton and calls that instance's
		// getImageBitmap.
		getInstance().new Task().execute(imageurl);
	}

	/**
	 * Returns null when the URL is malformed, the connection fails or the stream isn't a decodable
	 * image; errors are only printed.
	 */
	public Bitmap getImageBitmap(String imageurl) {
		URL url;
		HttpURLConnection connection = null;
		Bitmap bitmap = null;
		try {
			url = new URL(imageurl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(6000); // 超时设置
			connection.setDoInput(true);
			connection.setUseCaches(false); // 设置不使用缓存
			InputStream inputStream = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return bitmap;

	}
	 /**
	  * Writes path/<current millis>.jpg as JPEG, quality 100. mkdir makes only the last folder; a
	  * missing parent fails the open and reports false.
	  */
	 public void saveImage(Bitmap bitmap,String path) {  
	        File file=new File(path);  
	        FileOutputStream fileOutputStream=null;  
	        long time = System.currentTimeMillis();
	        String filen = time+".jpg";
	        // A second save in the same millisecond gets _1, _2... instead of overwriting.
	        for (int i = 1; new File(file, filen).exists(); i++) {
	        	filen = time+"_"+i+".jpg";
	        }
	        
	        //文件夹不存在，则创建它  
	        if(!file.exists()){
	        	
	        file.mkdir();
	        }
	        
	        try {
				fileOutputStream = new FileOutputStream(path+"/"+filen);
				// A null bitmap from a failed download throws here and ends in the catch, which
				// reports false.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream); 
				fileOutputStream.close();
				
				Log.i("test",file.getAbsolutePath()+"/"+filen);
				// The media scan runs asynchronously; success is reported to the script without
				// waiting for the scan to finish.
				MediaScannerConnection.scanFile(getInstance().mContext, 
						new String[] { file.getAbsolutePath()+"/"+filen }, null, 
		        new MediaScannerConnection.OnScanCompletedListener() { 
		            @Override
		            public void onScanCompleted(String path, Uri uri) {
		            	
		            	
		            } 
		            }); 
				  ExportJavaFunction.CallBackToJS(Plus.class, "createDownload",
			    	    				true);
				
			} catch (Exception e) {  
	            e.printStackTrace();  
	            if (fileOutputStream != null) {
	            	try {
	            		fileOutputStream.close();
	            	} catch (IOException e1) {
	            	}
	            }
	            ExportJavaFunction.CallBackToJS(Plus.class, "createDownload",
		    	    				false);
	            
	        }
	       
	        
	    } 

	/**
	 * Hands each download's bitmap to handler in its own message, which saves it.
	 */
	class Task extends AsyncTask<String, Integer, Bitmap> {
		// javascript调用此方法，启动线程
		// 方法参数会传递到doInBackground方法中

		// 当doInBackground方法完成后，系统会自动调用此方法，并将doInBackground方法
		// 返回值作为参数传递到此方法中，可以使用返回的数据来更新UI等
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// 发送消息给提取消息机制，提取消息机制会调用handleMessage方法。
			// 此时运行在主线程
			Message message = new Message();
			// 291 must match the case in handler.handleMessage, or the bitmap is never saved.
			message.what = 291;
			message.obj = result;
			handler.sendMessage(message);

		}

		// 此方法会在执行方法后自动调用
		// 线程启动后在这里直接拿到传递过来的图片url进行相应操作就OK了
		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs off the main thread; only the first URL passed to execute is used.
			return getImageBitmap(params[0]);
		}
	}

	// 消息提取机制，处理接收到的消息，发消息使用Handler中的sendMessage（）
	static Handler handler = new Handler() {
		// The no-argument Handler constructor binds handler to the Looper of the thread that first
		// loads Plus; only code 291 is handled, saving the bitmap under external storage's
		// DCIM/Camera.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291:
				getInstance().saveImage((Bitmap) msg.obj,Environment.getExternalStorageDirectory().getPath()+ "/DCIM/Camera");
				break;
			}

		}
	};

	public static void openIFrame(String url) {
		
		//获得访问地址 
		Uri uri = Uri.parse(url); 
		// With no app that handles ACTION_VIEW for this URI, startActivity throws
		// ActivityNotFoundException, which is not caught here.
		Intent intent = new Intent(Intent.ACTION_VIEW,uri); 
		getInstance().mContext.startActivity(intent);
	}

	/**
	 * Urlable must run on the UI thread because it swaps the Activity's content view; it builds
	 * its own WebView, so the webView passed in is replaced.
	 */
	public static void openWebIFrame(String url) {
		((Activity)getInstance().mContext).runOnUiThread(new Urlable(url, getInstance().webView, getInstance().mContext));
	}

	public static void writeFile(String fileName, String writestr) {
		try {
			// MODE_PRIVATE replaces any existing file of that name in the app's private storage;
			// getBytes uses the platform default charset.
			FileOutputStream fout = getInstance().mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
			ExportJavaFunction.CallBackToJS(Plus.class, "writeFile", true);
		} catch (Exception e) {
			e.printStackTrace();
			ExportJavaFunction
		.CallBackToJS(Plus.class, "writeFile", false);
		}
	}

	public static void readFile(String fileName) {
		String res = "";
		try {
			FileInputStream fin = getInstance().mContext.openFileInput(fileName);
			if (fin != null) {
				// available() is taken as the whole length and read in one call, then decoded as
				// UTF-8; a missing file throws and the catch replies "", the same as an empty
				// file.
				int length = fin.available();
				byte[] buffer = new byte[length];
				fin.read(buffer);

				res = EncodingUtils.getString(buffer, "UTF-8");

				fin.close();
				ExportJavaFunction.CallBackToJS(Plus.class, "readFile", res);
				Log.v("Test1111", res);
				
			}else{
				ExportJavaFunction.CallBackToJS(Plus.class, "readFile", res);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			ExportJavaFunction.CallBackToJS(Plus.class, "readFile", res);
		}
	}

	public static void getMac() {
		// Also sets sound to 1 before replying with macSerial.
		getInstance().sound = 1;
		ExportJavaFunction.CallBackToJS(Plus.class, "getMac",
				getInstance().macSerial);
	}

	public static void getDitch() {
		ExportJavaFunction.CallBackToJS(Plus.class, "getDitch",
				getInstance().channel);
	}

	public static String md5(String string) {
		String s = "";
		// Null or empty input returns "" without hashing.
		if (TextUtils.isEmpty(string)) {
			return s;
		}
		try {

			MessageDigest md5 = MessageDigest.getInstance("MD5");

			byte[] bytes = md5.digest(string.getBytes());

			for (byte b : bytes) {

				// b & 0xff maps the signed byte to 0..255, so byte -1 becomes "ff" rather than
				// "ffffffff"; byte 10 gives "a", which is padded to "0a", so 16 digest bytes
				// always yield 32 hex characters.
				String temp = Integer.toHexString(b & 0xff);

				if (temp.length() == 1) {

					temp = "0" + temp;

				}

				s += temp;

			}

		} catch (NoSuchAlgorithmException e) {

			// Without MD5 support the loop never runs and "" is returned.
			e.printStackTrace();

		}
		return s;

	}

	public static void gameExit() {
		// Ends the whole process with status 0.
		System.exit(0);
	}

	public String strInt = "";

	public static void hideGameBottom() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
		 // Reapplies initView's flags; gameView is null until initView has run.
		 getInstance().gameView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		 Log.i("test","22222222222222222222222:::::");
		
		}
	}

	public static void getInt() {

		ExportJavaFunction.CallBackToJS(Plus.class, "getInt",
				getInstance().strInt);
	}

	public static boolean isVpnUsed() {
		try {
			Enumeration<NetworkInterface> niList = NetworkInterface
					.getNetworkInterfaces();
			if (niList != null) {
				for (NetworkInterface intf : Collections.list(niList)) {
					// Interfaces that are down or have no address are skipped, so only an active
					// tunnel counts.
					if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
						continue;
					}
					Log.d("TAG", "isVpnUsed() NetworkInterface Name: "
							+ intf.getName());
					// Only the names tun0 and ppp0 count as a VPN; any exception ends the search,
					// and the method returns false.
					if ("tun0".equals(intf.getName())
							|| "ppp0".equals(intf.getName())) {
						return true; // The VPN is up
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	public static Boolean notHasLightSensorManager(Context context) {
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		// getDefaultSensor returns null when the device has no light sensor, which gives true.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (null == sensor) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断该设备是否支持蓝牙功能
	 */
	public static boolean notHasBlueTooth() {
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		// Both no adapter at all and an adapter with an empty name count as no Bluetooth.
		if (ba != null) {
			String name = ba.getName();
			if (TextUtils.isEmpty(name)) {
				return true;
			}
			return false;
		}
		return true;
	}
}
