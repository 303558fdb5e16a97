package com.bhc.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dordero.activitys.GPSProvider;
import com.dordero.activitys.PositionProvider;
import com.dordero.activitys.WelcomeActivity;
import com.dordero.util.SysUtils;
import com.dordero.util.Utils;
import com.zenletia.activity_fragment.MainTabActivity;
import com.zenletia.model.VCodeFileHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import zuo.biao.library.base.BaseActivity;

/** Test harness: the app as a user on a phone starts and feeds it. */
public final class App {
	private App() {
	}

	/** {@link #start(Intent)} with the intent of a tap on the launcher icon. */
	public static MainTabActivity start() {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
	}

	/**
	 * Starts WelcomeActivity with the intent (storage and location granted, as a user does), waits for
	 * its worker thread, then builds the MainTabActivity it opens and returns it shown on the map tab.
	 */
	public static MainTabActivity start(Intent intent) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Statics outlive a test under Robolectric: those the start reads are set as a new process has them.
		ReflectionHelpers.setStaticField(SysUtils.class, "instance", ReflectionHelpers.callConstructor(SysUtils.class));
		ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", -500L);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		} // screens opened before: the wait below looks for the one WelcomeActivity opens
		PositionProvider.getInstance().end(); // the last start's position timer
		PositionProvider.getInstance().mCallback = null;
		ReflectionHelpers.setField(PositionProvider.getInstance(), "mContext", null);
		ReflectionHelpers.setField(PositionProvider.getInstance(), "mGpsProvider", null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		Intent next = null;
		for (int i = 0; i < 600 && next == null; i++) {
			LockSupport.parkNanos(50_000_000);
			idle();
			next = shadowOf(welcome).getNextStartedActivity();
		}
		assertNotNull("WelcomeActivity opened no screen", next);
		ReflectionHelpers.setStaticField(VCodeFileHandle.class, "instance", new VCodeFileHandle()); // licence state
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		idle();
		return main;
	}

	/** Runs what is due on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given time pass on the main thread's clock, running what falls due. */
	public static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * One second later, the phone's GPS reports 8 satellites (6 used in the fix) and a fix; they reach
	 * the app's GPSProvider through its LocationManager listeners.
	 */
	public static void gpsFix(double lon, double lat, double altitude, float speed, float bearing, float accuracy) {
		LocationManager lm = ReflectionHelpers.getField(GPSProvider.getInstance(), "mlocManager");
		pass(1000);
		GnssStatus.Builder sats = new GnssStatus.Builder();
		for (int i = 1; i <= 8; i++) {
			sats.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 20 + 3 * i, 10 * i, 45 * i, true, true, i <= 6,
					false, 0, false, 0);
		}
		shadowOf(lm).simulateGnssStatus(sats.build());
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(lat);
		l.setAltitude(altitude);
		l.setSpeed(speed);
		l.setBearing(bearing);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis() + SystemClock.elapsedRealtime()); // the GPS clock moves with pass()
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		idle();
	}

	/** Waits up to ms of real time (worker and timer threads), running the main thread, for cond. */
	public static boolean within(long ms, BooleanSupplier cond) {
		for (long end = System.nanoTime() + ms * 1_000_000; System.nanoTime() < end && !cond.getAsBoolean();) {
			LockSupport.parkNanos(50_000_000);
			idle();
		}
		return cond.getAsBoolean();
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static File screen(Activity a, String name) {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		// the second frame shows what the views learnt while drawing the first (the map's scale bar)
		for (int frame = 0; frame < 2; frame++) {
			idle();
			v.draw(new Canvas(b));
		}
		File f = new File("target/screens/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	public static final Map<Activity, Intent> REQ = new IdentityHashMap<>();
	static final Instrumentation INS = InstrumentationRegistry.getInstrumentation();

	/** Waits until the screen's worker threads have shown their data. */
	public static void settle(Activity a) {
		for (int i = 0; i < 500; i++) {
			idle();
			if ((!(a instanceof BaseActivity) || ReflectionHelpers.getField(a, "progressDialog") == null) && !busy())
				return;
			LockSupport.parkNanos(10_000_000);
		}
		fail("still loading");
	}

	/** Whether another thread is running the app's code now (loads that overlap share one dialog). */
	static boolean busy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread.State st = e.getKey().getState();
			if (e.getKey() == Thread.currentThread() || st == Thread.State.WAITING || st == Thread.State.TIMED_WAITING)
				continue;
			for (StackTraceElement f : e.getValue())
				if (f.getClassName().startsWith("com.zenletia.") || f.getClassName().startsWith("com.dordero.")) return true;
		}
		return false;
	}

	/** Builds the screen the caller started last for a result; it must be of class cls. */
	public static <T extends Activity> T open(Activity caller, Class<T> cls) {
		ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
		assertNotNull("nothing started", r);
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		INS.callActivityOnPause(caller);
		INS.callActivityOnStop(caller);
		T a = Robolectric.buildActivity(cls, r.intent).setup().get();
		REQ.put(a, r.intent);
		settle(a);
		return a;
	}

	/** Hands the closed child's result back to its caller. */
	public static void back(Activity caller, Activity child) {
		assertTrue(child + " still open", child.isFinishing());
		INS.callActivityOnRestart(caller);
		INS.callActivityOnStart(caller);
		shadowOf(caller).receiveResult(REQ.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		INS.callActivityOnResume(caller);
		settle(caller);
	}

	/** The first view of this type in the tree under v. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
