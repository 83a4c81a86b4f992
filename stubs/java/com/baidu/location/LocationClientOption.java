// Stand-in for the Baidu location SDK's LocationClientOption: holds the options the app sets; the
// stand-in device does not act on them.
package com.baidu.location;

public class LocationClientOption {

	private boolean mOpenGps;
	private String mCoorType;
	private String mAddrType;
	private int mPriority;
	private int mScanSpan;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setAddrType(String addrType) {
		mAddrType = addrType;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
