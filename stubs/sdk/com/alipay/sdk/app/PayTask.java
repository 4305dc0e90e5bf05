package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK: a billing stand-in that answers unpaid ("6001") unless a test's
 * own call setPaid(true) makes it answer paid ("9000").
 */
public class PayTask {
	private static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public String pay(String orderInfo) {
		// This gives a bare code and never reads orderInfo; Alipay answers
		// resultStatus={code};memo=…;result=….
		return paid ? "9000" : "6001";
	}
}
