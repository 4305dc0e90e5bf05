package com.amap.api.services.poisearch;

/**
 * Stand-in for the AMap search SDK: a place's detail, only named by the search listener;
 * the stand-in makes no detail searches.
 */
public class PoiItemDetail {
}
