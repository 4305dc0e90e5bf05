/*
 * Shows saved addresses from four parallel lists (names, addresses, phones and status codes) that
 * share one index per row. A status of "2" makes the row's default image visible. The row count
 * comes from names, so the other lists must be at least as long.
 */
package com.evritec.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evritec.store.R;

import java.util.ArrayList;

/**
 * 地址管理
 */
public class ManageAddressAdapter extends BaseAdapter {
    ArrayList<String> names;
    ArrayList<String> address;
    ArrayList<String> phones;
    ArrayList<String> status;
    Context context;
    LayoutInflater layoutInflater;
    public ManageAddressAdapter(Context context,ArrayList<String> names, ArrayList<String> address,
    		ArrayList<String> phones, ArrayList<String> status){
        this.context = context;
        this.names = names;
        this.address = address;
        this.phones = phones;
        this.status = status;
        layoutInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        // Both getItem and getItemId return the index itself.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        // The views are found once per inflated row and kept in the tag holder for reuse.
        if (view == null){
            view = layoutInflater.inflate(R.layout.address_manage_item,null);
            holder = new Holder();
            holder.personView = (TextView)view.findViewById(R.id.person_name_text);
            holder.addressView = (TextView)view.findViewById(R.id.full_ads_text);
            holder.phoneView = (TextView)view.findViewById(R.id.phone_text);
            holder.defaultImage = (ImageView)view.findViewById(R.id.default_add);
            view.setTag(holder);
        }else {
            holder = (Holder)view.getTag();
        }
        // Visibility is set in both branches because a recycled row may carry a visible marker
        // from an earlier address. GONE also removes the image's space from the layout. A null
        // status throws NullPointerException.
        if (status.get(i).equals("2")){
            holder.defaultImage.setVisibility(View.VISIBLE);
        }else {
            holder.defaultImage.setVisibility(View.GONE);
        }
        holder.personView.setText(names.get(i));
        holder.addressView.setText(address.get(i));
        holder.phoneView.setText(phones.get(i));
        return view;
    }
    
    public static class  Holder{
        public TextView personView;
        public TextView addressView;
        public TextView phoneView;
        public ImageView defaultImage;
    }
}
