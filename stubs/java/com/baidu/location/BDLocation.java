// Stand-in for the Baidu location SDK's BDLocation: one position fix with its city and address.
package com.baidu.location;

public class BDLocation {

	private double mLatitude;
	private double mLongitude;
	private String mCity;
	private String mAddrStr;

	BDLocation(double latitude, double longitude, String city, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
