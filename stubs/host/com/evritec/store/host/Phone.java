/*
 * Runs the app under Robolectric by hand. open builds an activity through setup, then drains the
 * main looper. next polls the screen's queue of started intents, taking the first one off it, and
 * opens it, since Robolectric only records startActivity. waitFor alternates draining the looper
 * with 50 ms real sleeps until its condition holds or time runs out. texts and find walk the decor
 * view tree depth-first, and texts skips views that are not shown along with their children.
 */
package com.evritec.store.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evritec.store.R;
import com.evritec.store.server.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stand-in for the phone that hosts the app: it runs the app under Robolectric. It starts the shop server
 * stand-in, sets the device's location, launches the manifest's launcher activity and follows each screen
 * the app opens (starting the current tab's Intent, as the host does), printing each screen and saving a
 * PNG of it under target/screens. Tests use its helpers to run the app the same way.
 * Start: mvn -q test -Dtest=Phone -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Phone {
	/** 大连 中山区, the city LocationSelect searches */
	public static final double LATITUDE = 38.914;
	public static final double LONGITUDE = 121.614;
	private static int shots;

	@Test
	public void start() {
		serverUp();
		placeDevice(LATITUDE, LONGITUDE);
		Activity screen = launch();
		show(screen);
		screen = next(screen);
		show(screen);
		// 用户：翻到最后一页，点开始按钮
		android.support.v4.view.ViewPager pager = find(screen, android.support.v4.view.ViewPager.class);
		if (pager != null) {
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			idle();
			System.out.println("user: taps the guide's last button");
			screen.findViewById(R.id.goto_app).performClick();
		}
		screen = next(screen);
		show(screen);
		Activity tab = tab(screen);
		waitFor(() -> texts(tab).size() > 4, 10000);
		show(tab);
	}

	/** Starts the shop server stand-in (once per JVM) and reseeds its state. */
	public static void serverUp() {
		ShopServer.start();
		call("reset.php");
	}

	/** Calls the shop server stand-in by its own name and answers its body. */
	public static String call(String path) {
		try (InputStream in = new URL("http://api.store.example/port/" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(path, e);
		}
	}

	/** Sets where the device is, as Android's LocationManager knows it. */
	public static void placeDevice(double latitude, double longitude) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = new Location(provider);
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			location.setTime(System.currentTimeMillis());
			shadowOf(manager).setLastKnownLocation(provider, location);
		}
	}

	/** Launches the manifest's launcher activity. */
	public static Activity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return open(intent);
	}

	/** Opens the activity an intent names, as the host does. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits for the screen to start another one and opens it. */
	public static Activity next(Activity from) {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
		return open(started[0]);
	}

	/** Opens the current tab's activity of a TabActivity, as the host does. */
	public static Activity tab(Activity tabs) {
		ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(((TabActivity) tabs).getTabHost()).getCurrentTabSpec());
		return open(spec.getContentAsIntent());
	}

	/** Lets the main thread run what is posted to it. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (worker threads answer on real time). */
	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			SystemClock.sleep(50);
		}
	}

	/** The texts a person sees on the screen. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Prints the screen (activity and visible texts) and saves a PNG of it under target/screens. */
	public static void show(Activity activity) {
		System.out.println("screen: " + activity.getClass().getSimpleName() + " " + texts(activity));
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The first view of that class on the screen. */
	public static <T extends View> T find(Activity activity, Class<T> cls) {
		return find(activity.getWindow().getDecorView(), cls);
	}

	private static <T extends View> T find(View view, Class<T> cls) {
		if (cls.isInstance(view)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
