/*
 * Test helper that logs in by typing into the real login screen and reads back the "info"
 * preferences the app writes.
 */
package com.evritec.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.evritec.store.host.Phone;
import com.evritec.store.ui.InputLoginActivity;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: logs a seed user in through the login screen, as a person would.
 */
public class Account {
	/** The seed user with orders, addresses, red packets, points and a balance. */
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "123456";

	/**
	 * Returns as soon as the click is made, while the login request may still be running, so
	 * callers wait for the outcome themselves.
	 */
	public static Activity login(String phone, String password) {
		Context context = RuntimeEnvironment.getApplication();
		Activity login = Phone.open(new Intent(context, InputLoginActivity.class));
		((EditText) login.findViewById(R.id.input_name_text)).setText(phone);
		((EditText) login.findViewById(R.id.input_pwd_text)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		return login;
	}

	/** Logs the seed user in and waits until the "info" preferences hold it. */
	public static void login() {
		final Activity login = login(PHONE, PASSWORD);
		// Waits, with the limit 10000 passed to Phone.waitFor, for the login screen to finish,
		// which the tests treat as the sign of a successful login.
		Phone.waitFor(() -> login.isFinishing(), 10000);
	}

	public static String info(String key) {
		// Missing keys read as "", so a logged-out state shows up as an empty userId.
		return RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE)
				.getString(key, "");
	}
}
