package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK: one place found by the POI search (name, address, point).
 */
public class PoiItem {
	private final String title;
	private final String snippet;
	private final LatLonPoint point;

	public PoiItem(LatLonPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
