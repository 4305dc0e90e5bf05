package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Stand-in for the AMap POI search server: it searches the POI data file pois.txt beside it
 * (title|snippet|lat|lng|city|district|road|adCode) by keyword and city, one page at a time,
 * and answers on the main thread.
 */
public class PoiSearch {
	private static final String POI_FILE = "pois.txt";

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		// The file is read inside this posted Runnable, so the search itself runs on the main
		// thread; AMap searches in the background and only delivers the answer on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				ArrayList<PoiItem> found;
				try {
					found = search();
				} catch (IOException e) {
					listener.onPoiSearched(null, 1);
					return;
				}
				listener.onPoiSearched(new PoiResult(query, found), 0);
			}
		});
	}

	// 按关键字(名称或地址)和城市查找，再按页截取
	private ArrayList<PoiItem> search() throws IOException {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		String keyword = query.keyword == null ? "" : query.keyword.trim();
		String city = query.city == null ? "" : query.city.trim();
		if (keyword.length() == 0) {
			return found;
		}
		InputStream in = PoiSearch.class.getResourceAsStream(POI_FILE);
		if (in == null) {
			throw new IOException("no " + POI_FILE);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		int skip = query.pageNum * query.pageSize;
		String line;
		while ((line = reader.readLine()) != null && found.size() < query.pageSize) {
			String[] f = line.trim().split("\\|");
			if (line.startsWith("#") || f.length < 8) {
				continue;
			}
			// Query.type is never checked here, so it does not narrow the search the way AMap's
			// POI type does.
			boolean inCity = city.length() == 0 || f[4].startsWith(city) || city.startsWith(f[4]);
			if (inCity && (f[0].contains(keyword) || f[1].contains(keyword))) {
				if (skip > 0) {
					skip--;
				} else {
					LatLonPoint point = new LatLonPoint(Double.parseDouble(f[2]), Double.parseDouble(f[3]));
					found.add(new PoiItem(point, f[0], f[1]));
				}
			}
		}
		reader.close();
		return found;
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/**
	 * 查询条件：关键字、类型、城市，页码从0起
	 */
	public static class Query {
		private final String keyword;
		private final String type;
		private final String city;
		private int pageSize = 20;
		private int pageNum = 0;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query q = (Query) o;
			return same(keyword, q.keyword) && same(type, q.type) && same(city, q.city)
					&& pageSize == q.pageSize && pageNum == q.pageNum;
		}

		@Override
		public int hashCode() {
			return (keyword + "|" + type + "|" + city).hashCode() * 31 + pageNum;
		}

		private static boolean same(String a, String b) {
			return a == null ? b == null : a.equals(b);
		}
	}
}
