package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Umeng share SDK: the one registry of share platforms; the WeChat handlers
 * add theirs, callers remove the ones they do not want.
 */
public class SocializeConfig {
	private static final SocializeConfig CONFIG = new SocializeConfig();

	private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(
			SHARE_MEDIA.SINA, SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SMS));

	public static SocializeConfig getSocializeConfig() {
		return CONFIG;
	}

	public synchronized void addPlatform(SHARE_MEDIA media) {
		if (!platforms.contains(media)) {
			platforms.add(media);
		}
	}

	public synchronized void removePlatform(SHARE_MEDIA... medias) {
		platforms.removeAll(Arrays.asList(medias));
	}

	public synchronized List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(platforms);
	}
}
