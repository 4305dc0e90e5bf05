package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Stand-in for the AMap location SDK (a device stand-in): it reads the device's last known
 * location from Android's LocationManager and names the place after the nearest entry of the
 * POI data file (a reverse look-up). The answer comes once, on the main thread.
 */
public class LocationManagerProxy {
	private static final String POI_FILE = "/com/amap/api/services/poisearch/pois.txt";
	private static final int ERROR_NO_LOCATION = 12;

	private final Context context;
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * provider: an Android provider name, or "lbs" for network (and GPS when enabled).
	 * The stand-in answers once whatever minTime is.
	 */
	public void requestLocationData(final String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		// minDistance is ignored as well, and nothing repeats; the AMap proxy keeps delivering
		// fixes until its updates are removed.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(locate(provider));
			}
		});
	}

	private AMapLocation locate(String provider) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location device = null;
		if (manager != null) {
			if (manager.getAllProviders().contains(provider)) {
				device = manager.getLastKnownLocation(provider);
			} else {
				device = newer(device, manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
				if (gpsEnable) {
					device = newer(device, manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
				}
			}
		}
		if (device == null) {
			return new AMapLocation(provider, ERROR_NO_LOCATION, "no location");
		}
		// District, road and adCode come from the nearest line of a bundled file with no distance
		// limit, and stay empty if the file is absent; AMap gets them from its reverse-geocoding
		// server.
		String[] place = nearestPlace(device.getLatitude(), device.getLongitude());
		if (place == null) {
			return new AMapLocation(device, "", "", "");
		}
		return new AMapLocation(device, place[5], place[6], place[7]);
	}

	private static Location newer(Location a, Location b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return b.getTime() > a.getTime() ? b : a;
	}

	// 逆地理：取最近的一条 title|snippet|lat|lng|city|district|road|adCode
	private static String[] nearestPlace(double lat, double lng) {
		String[] nearest = null;
		float best = Float.MAX_VALUE;
		float[] distance = new float[1];
		try {
			InputStream in = LocationManagerProxy.class.getResourceAsStream(POI_FILE);
			if (in == null) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.trim().split("\\|");
				if (line.startsWith("#") || f.length < 8) {
					continue;
				}
				Location.distanceBetween(lat, lng, Double.parseDouble(f[2]), Double.parseDouble(f[3]), distance);
				if (distance[0] < best) {
					best = distance[0];
					nearest = f;
				}
			}
			reader.close();
		} catch (IOException e) {
			return nearest;
		}
		return nearest;
	}
}
