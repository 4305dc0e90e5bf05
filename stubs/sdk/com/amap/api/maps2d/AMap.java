package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Stand-in for the AMap 2D map SDK: the map of a MapView, holding its markers and centre.
 */
public class AMap {
	private final MapView view;
	final ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	LatLng center;

	AMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		markers.add(options);
		view.invalidate();
		// This Marker is tied to nothing; the Marker AMap returns can move or remove the one
		// drawn.
		return new Marker();
	}

	public void moveCamera(CameraUpdate update) {
		center = update.target;
		view.invalidate();
	}
}
