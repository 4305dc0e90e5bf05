/*
 * Holds a static helper for string checks.
 */
package com.evritec.store.jpush;

/**
 * 推送消息的工具方法
 */
public class ExampleUtil {

	// 为null或只有空白时返回true
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
