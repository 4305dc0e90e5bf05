package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng share SDK: the share platforms, named as the share list shows them.
 */
public enum SHARE_MEDIA {
	SINA("新浪微博"),
	QZONE("QQ空间"),
	QQ("QQ"),
	TENCENT("腾讯微博"),
	SMS("短信"),
	WEIXIN("微信"),
	WEIXIN_CIRCLE("微信朋友圈");

	private final String showName;

	SHARE_MEDIA(String showName) {
		this.showName = showName;
	}

	@Override
	public String toString() {
		return showName;
	}
}
