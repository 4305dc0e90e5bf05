/*
 * Shows one shop location on a 2D map. The latitude, longitude and address extras become a marker
 * titled with the address, and the camera moves onto it. MapView lifecycle calls are forwarded
 * from the activity's own.
 */
package com.evritec.store.map;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.evritec.store.R;
import com.evritec.store.base.BaseActivity;

/**
 * 商家位置地图
 */
public class SellMapAvtivity extends BaseActivity {
	private MapView mapView;
	private AMap aMap;
	private Button backButton;
	private String latitude, longitude, address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell_map);
		Bundle bundle = getIntent().getExtras();
		// Coordinates arrive as strings and must parse as doubles in mark(), or parseDouble
		// throws.
		latitude = bundle.getString("latitude");
		longitude = bundle.getString("longitude");
		address = bundle.getString("address");
		findViewById();
		// findViewById must run first so mapView is set, and the map is fetched only after
		// mapView.onCreate.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		mark();
	}

	@Override
	protected void findViewById() {
		mapView = (MapView) findViewById(R.id.sell_mapView);
		backButton = (Button) findViewById(R.id.map_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SellMapAvtivity.this.finish();
			}
		});
	}

	//在地图上标出商家位置
	private void mark() {
		LatLng latLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		// The snippet shows the raw coordinate strings joined by a comma.
		aMap.addMarker(new MarkerOptions().position(latLng).title(address)
				.snippet(latitude + "," + longitude));
		// changeLatLng recentres the map without changing the zoom.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
