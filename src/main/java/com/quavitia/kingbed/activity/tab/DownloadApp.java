/*
 * Opens other apps from the "more" page: it launches an installed package through an explicit
 * component or its launch intent, or downloads an APK and opens the installer. All launches go
 * through startApp, which adds FLAG_ACTIVITY_NEW_TASK and turns ActivityNotFoundException into
 * false. downlloadApp runs download on a background thread and posts the result to the main
 * looper, where it either opens the installer or shows a failure toast. When there is no cache
 * path, it hands the URL to whatever app handles ACTION_VIEW.
 */
package com.quavitia.kingbed.activity.tab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavitia.kingbed.TheApplication;
import com.quavitia.kingbed.custom.CustomToast;
import com.quavitia.kingbed.util.Tools;
import com.scliang.libs.util.SclTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 
 * @ClassName DownloadApp
 * 
 * @Description 更多页面里的其他应用：已安装则启动，未安装则下载apk并打开安装界面
 * 
 */
public class DownloadApp {
	private static final String DEBUG_TAG = "DownloadApp";
	private static final String YIQIWAN_PACKAGE = "com.quavitia.scliang.yiqiwan";

	/**
	 * 方法：启动已安装的应用的指定页面
	 */
	public static boolean startAppWithPackage(Context context, String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, className));
		return startApp(context, intent);
	}

	/**
	 * 方法：启动约起玩（48及以后的版本，按它自己的启动入口）
	 */
	public static boolean startYiqiwanApp(Context context) {
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher entry, which maps to false without trying to start anything.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(YIQIWAN_PACKAGE);
		if (intent == null) {
			return false;
		}
		return startApp(context, intent);
	}

	/**
	 * 方法：启动约起玩（48以前的版本，入口为MainActivity）
	 */
	public static boolean startYiqiwanAppv2(Context context) {
		// Uses the explicit MainActivity component, so if the installed package has no such class,
		// startActivity throws and this returns false.
		return startAppWithPackage(context, YIQIWAN_PACKAGE, YIQIWAN_PACKAGE + ".MainActivity");
	}

	private static boolean startApp(Context context, Intent intent) {
		// Needed because callers may pass the application context, as the download callback does,
		// and that context cannot start an activity outside a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException e) {
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "start app failed: " + intent.getComponent());
			return false;
		}
	}

	/**
	 * 方法：下载apk到缓存目录，完成后打开安装界面；没有缓存目录（外部存储不可用）时交给浏览器下载
	 */
	public static void downlloadApp(final Activity activity, final String url) {
		// An empty cache path falls back to ACTION_VIEW on the URL, leaving the download to
		// another app; the result of startApp is not checked.
		final String path = ((TheApplication) activity.getApplication()).getCachePath();
		if (SclTools.isEmpty(path)) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startApp(activity, intent);
			return;
		}
		// The application context is captured for the callback, so the toast and the installer
		// launch do not depend on the activity that started the download.
		final Context context = activity.getApplicationContext();
		// A handler on the main looper makes the post-download toast and installer launch run on
		// the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		final File file = new File(path, url.substring(url.lastIndexOf('/') + 1));
		CustomToast.show(activity, "正在下载，请稍候");
		new Thread(new Runnable() {

			@Override
			public void run() {
				final boolean ok = download(url, file);
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (ok) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							// The installer gets a file URI for the saved APK together with the
							// package-archive MIME type.
							intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
							startApp(context, intent);
						}
						else {
							CustomToast.show(context, "下载失败，请重试");
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns true only for an HTTP 200 response whose body is fully written without an exception.
	 * Any other status returns false before the file is created. Streams and the connection are
	 * closed in finally on every path, and close failures are ignored so they do not change the
	 * result.
	 */
	private static boolean download(String url, File file) {
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 15000 ms, so a stalled server ends in an
			// exception and a false result.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buff = new byte[10240];
			int length = 0;
			// read returns -1 at end of stream; until then the loop copies the body in chunks of
			// up to 10240 bytes.
			while ((length = is.read(buff)) > 0) {
				fos.write(buff, 0, length);
			}
			fos.flush();
			return true;
		}
		catch (Exception e) {
			if (Tools.DEBUG)
				Log.i(DEBUG_TAG, "download failed: " + url, e);
			// Deleting the partly written file keeps a truncated APK from being left in the cache
			// path.
			file.delete();
			return false;
		}
		finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
			catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
