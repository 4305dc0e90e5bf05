/*
 * Shows a search screen whose list is filled from the fixed goods array through an inner
 * BaseAdapter, with a footer button that empties the list and a back button that closes the
 * screen. onCreate sets the layout first and then calls the no-argument findViewById, which looks
 * up the views and wires the adapter, footer and listeners, so those lookups depend on the layout
 * already being set.
 */
package com.evritec.store.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evritec.store.R;
import com.evritec.store.base.BaseActivity;

public class SearchActivity extends BaseActivity {
	private Button backbutton;
	private ListView listView;
	private Button clearButton;
	private LayoutInflater layoutInflater;
	private View footer;
	/**
	 * Fixed entries shown by SearchAdapter; getCount returns this array's length, so the list
	 * always has five rows.
	 */
	String[] goods = { "海飞丝", "麻辣烫", "海飞丝", "麻辣烫", "海飞丝" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		findViewById();

	}

	@Override
	protected void findViewById() {
		backbutton = (Button) findViewById(R.id.return_button);
		listView = (ListView) findViewById(R.id.search_list);
		listView.setAdapter(new SearchAdapter());
		footer = LayoutInflater.from(this).inflate(
				R.layout.search_footview, null);
		clearButton = (Button) footer.findViewById(R.id.clear_btn);
		listView.addFooterView(footer);
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the adapter empties the list, and the footer is then hidden so the
				// clear button disappears as well.
				listView.setAdapter(null);
				footer.setVisibility(View.GONE);
			}
		});
		backbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 自定义一个适配器对listview进行渲染
	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return goods.length;
		}

		@Override
		public Object getItem(int position) {
			return goods[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			layoutInflater = LayoutInflater.from(SearchActivity.this);
			Holder holder;
			// A recycled row already carries its Holder in its tag, so only new rows are inflated
			// and searched for their text view.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.search_list_item, null);
				holder = new Holder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.search_text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.textView.setText(goods[position]);
			return convertView;
		}

	}

	public static class Holder {
		TextView textView;
	}
}
