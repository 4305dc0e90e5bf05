/*
 * Each service keeps the last share text and image set on it; openShare lists the registry's
 * current platforms in a dialog with that text, and a tap logs the choice and closes it.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

import java.util.List;

/**
 * Stand-in for the Umeng share SDK (no share servers): openShare shows the platforms left in
 * the registry and the share content; picking one only logs it.
 */
public class UMSocialService {
	private String content;
	private UMImage media;

	UMSocialService() {
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	// needLogin: the stand-in signs in to nothing
	public void openShare(Activity activity, boolean needLogin) {
		final List<SHARE_MEDIA> platforms = getConfig().getPlatforms();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
		ListView list = new ListView(builder.getContext());
		list.setAdapter(new ArrayAdapter<SHARE_MEDIA>(builder.getContext(), android.R.layout.simple_list_item_1, platforms));
		final AlertDialog dialog = builder
				.setTitle("分享到")
				.setMessage(content)
				.setView(list)
				.setNegativeButton("取消", null)
				.create();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("UMSocialService", "share to " + platforms.get(position) + ": " + content
						+ (media == null ? "" : " " + media.getUrl()));
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
