package com.amap.api.maps2d.model;

/**
 * Stand-in for the AMap 2D map SDK: a marker added to the map (callers make no calls on it).
 */
public class Marker {
}
