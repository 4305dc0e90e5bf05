package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.Locale;

/**
 * Stand-in for the AMap 2D map SDK (no map tiles): a plain view that draws a background,
 * a dot for each marker and the marked place's title, snippet and coordinates.
 */
public class MapView extends View {
	// 视图宽度约对应的经纬度跨度
	private static final double SPAN_DEGREES = 0.02;

	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * These lifecycle calls do nothing; the AMap MapView needs them to create, pause and free its
	 * map, while this view only paints in onDraw.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public AMap getMap() {
		return map;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xEE, 0xEA, 0xE0));
		LatLng center = map.center;
		if (center == null && !map.markers.isEmpty()) {
			center = map.markers.get(0).getPosition();
		}
		if (center == null) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		double scale = getWidth() / SPAN_DEGREES;
		double lngScale = scale * Math.cos(Math.toRadians(center.latitude));
		for (MarkerOptions marker : map.markers) {
			LatLng p = marker.getPosition();
			if (p == null) {
				continue;
			}
			float x = (float) (getWidth() / 2 + (p.longitude - center.longitude) * lngScale);
			float y = (float) (getHeight() / 2 - (p.latitude - center.latitude) * scale);
			paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
			canvas.drawCircle(x, y, 8 * density, paint);
			paint.setColor(Color.rgb(0x33, 0x33, 0x33));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(16 * density);
			float line = y + 30 * density;
			if (marker.getTitle() != null) {
				canvas.drawText(marker.getTitle(), x, line, paint);
				line += 20 * density;
			}
			paint.setTextSize(13 * density);
			if (marker.getSnippet() != null) {
				canvas.drawText(marker.getSnippet(), x, line, paint);
				line += 18 * density;
			}
			canvas.drawText(String.format(Locale.US, "%.6f, %.6f", p.latitude, p.longitude), x, line, paint);
		}
	}
}
