package com.evritec.store.host;

import android.content.Context;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host stand-in for the phone's text toast: a device gives an app that targets below Android 11 a toast whose
 * getView() is the LinearLayout holding the message, which screens add an icon to; Robolectric's toast has no view.
 */
@Implements(Toast.class)
public class TextToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
			// This is a bare LinearLayout in the default horizontal orientation, with no
			// background or text style; the device's toast layout is vertical and styled.
			LinearLayout view = new LinearLayout(context);
			TextView message = new TextView(context);
			message.setId(android.R.id.message);
			message.setText(text);
			view.addView(message);
			toast.setView(view);
		}
		return toast;
	}
}
