// Stand-in for the Baidu location SDK's LocationClient (a device). There is no positioning here: the
// position is the one configured on this machine through the system properties
// kingbed.location.latitude / kingbed.location.longitude (degrees), kingbed.location.city and
// kingbed.location.address. After start() or requestLocation() it is delivered once, on the main
// thread, to every registered listener; with no latitude/longitude configured nothing is delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String PROP_LATITUDE = "kingbed.location.latitude";
	public static final String PROP_LONGITUDE = "kingbed.location.longitude";
	public static final String PROP_CITY = "kingbed.location.city";
	public static final String PROP_ADDRESS = "kingbed.location.address";

	private Handler mHandler;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption;
	private boolean mStarted;

	public LocationClient(Context context) {
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			if (listener != null && !mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		deliver();
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		if (mStarted) {
			deliver();
		}
	}

	private void deliver() {
		mHandler.post(new Runnable() {
			public void run() {
				BDLocation location = readConfigured();
				if (!mStarted || location == null) {
					return;
				}
				List<BDLocationListener> listeners;
				synchronized (mListeners) {
					listeners = new ArrayList<BDLocationListener>(mListeners);
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private static BDLocation readConfigured() {
		String lat = System.getProperty(PROP_LATITUDE);
		String lon = System.getProperty(PROP_LONGITUDE);
		if (lat == null || lon == null) {
			return null;
		}
		try {
			return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lon.trim()),
					System.getProperty(PROP_CITY), System.getProperty(PROP_ADDRESS));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
