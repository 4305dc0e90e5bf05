/*
 * Lets the user pick a location either by searching points of interest as they type or by asking
 * for a fresh device fix. Each text change starts an asynchronous PoiSearch; onPoiSearched fills
 * four parallel lists and a LocationAdapter for the list view. Tapping a row, or a successful fix
 * in onLocationChanged, returns lat, lng and location extras to the caller with result code 0.
 * Backing out returns result code 2 with no extras, so callers can tell a cancel from a choice.
 */
package com.evritec.store.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.store.R;
import com.evritec.store.adapter.HistoryAdapter;
import com.evritec.store.adapter.LocationAdapter;
import com.evritec.store.base.BaseActivity;
import com.evritec.store.custom.ClearEditText;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class LocationSelect extends BaseActivity implements
		AMapLocationListener, PoiSearch.OnPoiSearchListener {

	private ClearEditText inputText;
	private Button backButton;
	private Button againButton;
	private String position;
	private SharedPreferences preferences;
	private LocationManagerProxy mLocationManagerProxy;
	private ListView locationList;
	private ListView historyList;
	private LocationAdapter locationAdapter;
	private HistoryAdapter historyAdapter;
	private List<PoiItem> poiItems;
	private PoiSearch poiSearch;
	private PoiSearch.Query query;// Poi查询条件类
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Always 0 here, since every keystroke resets it; only the first page of results is ever
	 * requested.
	 */
	private int currentPage = 0;
	private String lat;
	private String lng;
	private Intent intent;
	private TextView historyText;
	private View foot;
	private Button clearButton;
	/**
	 * lats, lngs, titles and messages are parallel lists: index i in each describes the same
	 * search result and matches list row i.
	 */
	private ArrayList<String> lats = new ArrayList<String>();
	private ArrayList<String> lngs = new ArrayList<String>();
	private ArrayList<String> titles = new ArrayList<String>();
	private ArrayList<String> messages = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_select);
		findViewById();
	}

	@Override
	protected void findViewById() {
		inputText = (ClearEditText) findViewById(R.id.location_input);
		backButton = (Button) findViewById(R.id.location_back);
		againButton = (Button) findViewById(R.id.again_location);
		locationList = (ListView) findViewById(R.id.location_list);
		
		backButton.setOnClickListener(clickListener);
		againButton.setOnClickListener(clickListener);
		inputText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each text change builds a new query with a page size of 20, limited to a fixed
				// city, and replaces query, so older searches can be told apart when their results
				// arrive.
				currentPage = 0;
				query = new PoiSearch.Query(inputText.getText().toString(), "",
						"大连");
				query.setPageSize(20);// 设置每页最多返回多少条poiitem
				query.setPageNum(currentPage);// 设置查第一页

				poiSearch = new PoiSearch(LocationSelect.this, query);
				poiSearch.setOnPoiSearchListener(LocationSelect.this);
				poiSearch.searchPOIAsyn();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row position indexes straight into the parallel lists that were filled by
				// the most recent accepted search.
				intent = new Intent();
				intent.putExtra("lat", lats.get(position));
				intent.putExtra("lng", lngs.get(position));
				intent.putExtra("location", titles.get(position));
				setResult(0, intent);
				finish();
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.location_back:
				intent = new Intent();
				// Result code 2 marks a cancel and carries no extras, both here and in
				// onBackPressed.
				setResult(2, intent);
				finish();
				break;
			case R.id.again_location:
				network();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		intent = new Intent();
		setResult(2, intent);
		finish();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// When rCode is not 0, nothing changes and the previous results stay on screen.
		if (rCode == 0) {
			// The lists are cleared before the query check, so a result for an older query still
			// empties them even though it is then ignored.
			clear();
			if (locationAdapter != null) {
				locationAdapter.notifyDataSetChanged();
			}
			if (result != null && result.getQuery() != null) {
				// Only the result of the newest query is used, which drops replies to earlier
				// keystrokes that arrive late.
				if (result.getQuery().equals(query)) {
					poiResult = result;
					query.setPageSize(20);
					poiItems = poiResult.getPois();

					if (poiItems != null && poiItems.size() > 0) {
						for (int i = 0; i < poiItems.size(); i++) {
							lats.add(poiItems.get(i).getLatLonPoint()
									.getLatitude()
									+ "");
							lngs.add(poiItems.get(i).getLatLonPoint()
									.getLongitude()
									+ "");
							titles.add(poiItems.get(i).getTitle());
							messages.add(poiItems.get(i).getSnippet());
						}
						
						locationList.setVisibility(View.VISIBLE);
						
						// A new adapter is built over the same list objects each time; the earlier
						// notifyDataSetChanged lets the old adapter see the cleared lists.
						locationAdapter = new LocationAdapter(this, titles,
								messages);
						locationAdapter.notifyDataSetChanged();
						locationList.setAdapter(locationAdapter);
					}
				}
			}
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

	}

	public void clear() {
		lats.clear();
		lngs.clear();
		titles.clear();
		messages.clear();
	}

	private void network() {
		// GPS is turned off and the "lbs" provider is requested, so the fix is network-based and
		// arrives in onLocationChanged(AMapLocation).
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData("lbs", -1, 15,
				this);
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// A fix counts as successful only when it exists and its error code is 0; the label is
		// then built as district, a space, and road.
		if (aMapLocation != null
				&& aMapLocation.getAMapException().getErrorCode() == 0) {
			String area = aMapLocation.getDistrict();
			String road = aMapLocation.getRoad();

			// position is a field, so after one successful fix a later failed fix still returns
			// that earlier position and coordinates.
			position = area + " " + road;
			lat = aMapLocation.getLatitude() + "";
			lng = aMapLocation.getLongitude() + "";
		} else {
			Log.e("AmapErr", "Location ERR:"
					+ (aMapLocation == null ? "null" : aMapLocation.getAMapException().getErrorCode()));
		}
		// 定位结果异步返回：有位置才带回首页
		if (position != null) {
			// Returns the fix with result code 0, the same code and extras a tapped search row
			// uses.
			intent = new Intent();
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			intent.putExtra("location", position);
			setResult(0, intent);
			finish();
		} else {
			DisPlay("重新定位失败");
		}
	}

}
