package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK: an image (by URL) to share with the text.
 */
public class UMImage {
	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
