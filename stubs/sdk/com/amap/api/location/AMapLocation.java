package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK: the device's location plus the district, road and
 * adCode found for it, or an error code when the device has no location.
 */
public class AMapLocation extends Location {
	private String district = "";
	private String road = "";
	private String adCode = "";
	private final AMapException exception;

	// 已定位
	AMapLocation(Location device, String district, String road, String adCode) {
		super(device);
		this.district = district;
		this.road = road;
		this.adCode = adCode;
		this.exception = new AMapException(0, "success");
	}

	// 定位失败，无坐标
	AMapLocation(String provider, int errorCode, String message) {
		super(provider);
		this.exception = new AMapException(errorCode, message);
	}

	public String getDistrict() {
		return district;
	}

	public String getRoad() {
		return road;
	}

	public String getAdCode() {
		return adCode;
	}

	public AMapException getAMapException() {
		return exception;
	}
}
