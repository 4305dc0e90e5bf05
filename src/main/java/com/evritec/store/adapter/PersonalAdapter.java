/*
 * Supplies the rows of a personal menu list: seven entries, each an icon, a label and a trailing
 * icon from three parallel arrays, plus one spacer row at position 5. getItemViewType marks the
 * spacer as its own type, so the list hands getView recycled views of the matching layout only.
 * For rows after the spacer, getView shifts the array index down by one.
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

public class PersonalAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/*自定义的类型为2*/
    private final int TYPE_COUNT = 2;
    /*Item第一种类型*/
    private final int FIRST_TYPE = 0;
    /*Item第二种类型*/
    private final int SECOND_TYPE = 1;
	/**
	 * imagesstar, text1 and imagesend are parallel: index i describes one menu entry, so they must
	 * keep the same length, and getCount reads the length from imagesstar.
	 */
	private Integer[] imagesstar = {
			                R.drawable.address,R.drawable.order,R.drawable.balance,
			                R.drawable.rob_red,R.drawable.share_icon,R.drawable.about_us,
			                R.drawable.phone
			                }; 
	private String[] text1 = {
			"地址管理","订单管理","我的余额","抢红包","分享APP","商业合作","客服电话"
	};

	private Integer[] imagesend = {
            R.drawable.android_list_idex,R.drawable.android_list_idex,R.drawable.android_list_idex,
            R.drawable.android_list_idex,R.drawable.click,R.drawable.android_list_idex,
            R.drawable.android_list_idex
            }; 
	
	Context context;
	public PersonalAdapter(Context c){
		this.context=c;
		mInflater = LayoutInflater.from(c);
	}
	
	@Override
	public int getCount() {
		// One extra row for the spacer: 7 entries give 8 rows.
		return imagesstar.length+1;
	}

	@Override
	public int getItemViewType(int position) {
		 // Position 5 is the spacer row; every other position is a menu entry.
		 if(position == 5){
	            return FIRST_TYPE;
	        }else{
	            return SECOND_TYPE;
	        }
	}
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override 
	public Object getItem(int position) {
		return imagesstar[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		Holder spholder=null;
		//如果程序第一次进入，我们还没有储存的控件
		int currentType = getItemViewType(position);
		// The tag cast matches because getViewTypeCount reports two types, so convertView comes
		// from a row of the same type.
		if(currentType== FIRST_TYPE){
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.find_list_space_item, null);				
				spholder = new Holder();
				spholder.spaceView = (ImageView) convertView.findViewById(R.id.space_image);
				convertView.setTag(spholder);
			}else {
				spholder = (Holder) convertView.getTag();
			}
				spholder.spaceView.setImageResource(R.color.grayish);
		}else{
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.find_list_item, null);				
				holder = new ViewHolder();
				holder.image1 = (ImageView) convertView.findViewById(R.id.imageItem1);
				holder.image2=(ImageView) convertView.findViewById(R.id.imageItem2);
				holder.text= (TextView) convertView.findViewById(R.id.textItem);
				convertView.setTag(holder);
			}else {
				//如果不是第一次，则直接将控件中的内容赋值给ViewHolder对象
				holder = (ViewHolder) convertView.getTag();
			}
			//为控件设置数据
			if (position>5) {
				// Rows after the spacer step back one index: position 6 reads index 5 (商业合作) and
				// position 7 reads index 6 (客服电话).
				holder.image1.setImageResource(imagesstar[position-1]);
				holder.image2.setImageResource(imagesend[position-1]);
				holder.text.setText(text1[position-1]);
			} else {
				holder.image1.setImageResource(imagesstar[position]);
				holder.image2.setImageResource(imagesend[position]);
				holder.text.setText(text1[position]);
			}
			// Position 4 is the 分享APP entry, whose trailing click icon is sized 100 by 100 pixels;
			// the else branch resets the size to 50 because a recycled row may carry the larger
			// one.
			if (position==4) {
				ViewGroup.LayoutParams vParams = holder.image2.getLayoutParams();
				vParams.width=100;
				vParams.height=100;
				holder.image2.setLayoutParams(vParams);
			}else {
				ViewGroup.LayoutParams vParams = holder.image2.getLayoutParams();
				vParams.width=50;
				vParams.height=50;
				holder.image2.setLayoutParams(vParams);
			}
			
		}
		return convertView;
	}
	
	/**
	 * 防止ListView重用，错乱问题，优化
	 */
	public static class ViewHolder {
		ImageView image1,image2;
		TextView text;
	}
	
	public static class Holder {
		ImageView spaceView;
	}

}
