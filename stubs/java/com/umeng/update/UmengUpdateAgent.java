// Stand-in for the Umeng update SDK's UmengUpdateAgent (an app-store update service). There is no
// update service here: update() asks nothing and no answer or download ever comes; the settings and
// listeners it is given are held.
package com.umeng.update;

import android.content.Context;

/**
 * The setters only store their values, and wifi-only starts as true; update has an empty body.
 */
public class UmengUpdateAgent {

	private static boolean sUpdateOnlyWifi = true;
	private static UmengUpdateListener sUpdateListener;
	private static UmengDownloadListener sDownloadListener;

	public static void update(Context context) {
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		sUpdateOnlyWifi = updateOnlyWifi;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setOnDownloadListener(UmengDownloadListener listener) {
		sDownloadListener = listener;
	}
}
