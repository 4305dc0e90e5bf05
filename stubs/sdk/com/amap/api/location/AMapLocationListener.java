package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the AMap location SDK: a LocationListener that also takes AMap's located result.
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
