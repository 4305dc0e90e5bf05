/*
 * Lists the title strings kept in the "titles" string set of the private "info" preferences file,
 * which is read once when the adapter is built. Each row shows one title. Row order follows the
 * set's iteration order, which a set does not fix.
 */
package com.evritec.store.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evritec.store.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class HistoryAdapter extends BaseAdapter {
	
	ArrayList<String> history_titles = new ArrayList<String>();
	ArrayList<String> history_messages = new ArrayList<String>();
	Context context;
	/**
	 * The empty sets serve as defaults when the preferences hold no such key, so the list starts
	 * empty rather than null.
	 */
	Set<String> titles = new HashSet<String>();
	Set<String> messages = new HashSet<String>();
	private LayoutInflater inflater;
	
	public HistoryAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context); 
		SharedPreferences sPreferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
			titles = sPreferences.getStringSet("titles", titles);
			messages = sPreferences.getStringSet("messages", messages);
			// Copying the set into a list gives getView the indexed access it needs, because a set
			// has no positions.
			for (Iterator<String> iterator = titles.iterator(); iterator.hasNext();) {
				String title = iterator.next();
				history_titles.add(title);
			}
			System.out.println(titles);
			System.out.println(messages);
			
	}

	@Override
	public int getCount() { 
		return history_titles.size(); 
	}

	@Override
	public Object getItem(int position) { 
		return position; 
	}

	@Override
	public long getItemId(int position) {
		return 0; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) { 
		Holder holder; 
		// A layout is inflated only for a new row. Recycled rows reuse the holder stored in their
		// tag.
		if (convertView == null) { 
			convertView = inflater.inflate(R.layout.location_select_item_none, null); 
			holder = new Holder(); 
			holder.titleText = (TextView)convertView.findViewById(R.id.history_title); 
			holder.messageText = (TextView)convertView.findViewById(R.id.history_message); 
			convertView.setTag(holder); 
		} else { 
			holder = (Holder)convertView.getTag(); 
		}
		holder.titleText.setText(history_titles.get(position)); 
		return convertView; 
	}
	public static class Holder { 
		private TextView titleText; 
		private TextView messageText;
	}

}
