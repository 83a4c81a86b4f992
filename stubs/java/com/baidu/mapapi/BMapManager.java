// Stand-in for the Baidu map SDK's BMapManager (a renderer's engine manager). The stand-in MapView
// needs no engine, so this only holds the key and listener it is given.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private Context mContext;
	private String mKey;
	private MKGeneralListener mListener;

	public BMapManager(Context context) {
		mContext = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		mKey = key;
		mListener = listener;
		return true;
	}

	public boolean start() {
		return mContext != null;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
		mKey = null;
		mListener = null;
		mContext = null;
	}
}
