package com.norrizo.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.InetAddresses;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import com.norrizo.client.cuInterface.connection.CuConnectionManager;
import com.norrizo.client.network.BroadcastManager;
import com.norrizo.client.splash.FullCUScanInWifi;
import com.norrizo.client.splash.SplashWelcomeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app in its Robolectric host as a user would: starts the launcher activity (the application's
 * onCreate first), follows the activities it starts, reads the texts the screen shows and taps views by text.
 * Wi-Fi is pointed at this machine (LOOPBACK), so the CU broadcast goes nowhere else.
 */
public class AppDriver {

	/** This machine's address that the app's Wi-Fi and the stand-ins use: 127.0.0.1 unless norrizo.loopback names another. */
	public static final String LOOPBACK = System.getProperty("norrizo.loopback", "127.0.0.1");

	public Activity activity;
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	private static AppDriver previous;
	private CuConnectionManager connection;

	/**
	 * What a new process starts without: the app of the test before ends (its screens, refresh, connection and searches),
	 * and the app's statics that outlive a Robolectric test (the connection kind, the scan and the splash's fragment, the
	 * local broadcasts) return to their first values.
	 */
	public static void newProcess() {
		if (previous != null) {
			for (ActivityController<? extends Activity> c : previous.controllers) {
				if (c.get() instanceof MainActivity) ((MainActivity) c.get()).stopRefreshTask();
				for (Runnable step : new Runnable[] {c::pause, c::stop, c::destroy})
					try {step.run();} catch (RuntimeException e) {/* already past that step */}
			}
			if (previous.connection != null) previous.connection.stop();
			previous = null;
		}
		CountDownLatch drained = new CountDownLatch(1); // the searches the last app left queued end first
		AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
		try {drained.await(15, TimeUnit.SECONDS);} catch (InterruptedException e) {/* go on */}
		try {shadowOf(Looper.getMainLooper()).idle();} catch (RuntimeException e) {/* what they posted to the ended screens */}
		ReflectionHelpers.setStaticField(FullCUScanInWifi.class, "ourInstance", ReflectionHelpers.callConstructor(FullCUScanInWifi.class));
		SplashWelcomeActivity.currentFragment = null;
		ReflectionHelpers.setStaticField(CuConnectionManager.class, "connectionType", CuConnectionManager.ConnectionType.TCP2Way);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		Globals.broadcastManager = new BroadcastManager(RuntimeEnvironment.getApplication()); // no search of the last app's left on it
	}

	public AppDriver() {
		newProcess();
		previous = this;
		connection = Globals.connectionManager;
		if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		DhcpInfo dhcp = new DhcpInfo();
		byte[] ip = InetAddresses.parseNumericAddress(LOOPBACK).getAddress();
		dhcp.ipAddress = (ip[3] & 0xFF) << 24 | (ip[2] & 0xFF) << 16 | (ip[1] & 0xFF) << 8 | (ip[0] & 0xFF); // as the platform stores it
		dhcp.netmask = 0xFFFFFFFF;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	/** Answers the permission request of the current activity by granting all it asked for, as the user would. */
	public boolean allowPermissions() {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null) return false;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		settle();
		return true;
	}

	/** Starts the launcher of the manifest, as a device does. */
	public AppDriver launch(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		if (intent == null) intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	private AppDriver start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			controllers.add(controller);
			activity = controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return this;
	}

	/**
	 * Runs the main looper and follows started activities until the screen shows the text, or the time is up: the time a
	 * device takes, three times over for a text, as this host may run slower.
	 */
	public boolean waitFor(String text, long millis) {
		long end = System.currentTimeMillis() + (text != null ? 3 * millis : millis);
		do {
			settle();
			if (text != null && screenTexts().contains(text)) return true;
			try {Thread.sleep(50);} catch (InterruptedException e) {return false;}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** Runs the main looper for a moment of the app's time (frames, posted work) and opens the activity started, if any. */
	public void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null && activity != null) next = shadowOf(activity).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			start(next);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The visible texts of the front dialog and the current activity. */
	public List<String> screenTexts() {
		List<String> texts = new ArrayList<>();
		for (View root : roots()) collect(root, texts);
		return texts;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
		if (activity != null && !activity.isFinishing()) roots.add(activity.getWindow().getDecorView());
		return roots;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
		else if (view.isClickable() && view.getId() > 0 && !(view instanceof ViewGroup)) texts.add("[" + idName(view) + "]");
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}

	private static String idName(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return String.valueOf(view.getId());
		}
	}

	/** Taps the visible view that shows the text, or whose id is given as [name] (in the front dialog first), once it shows. */
	public void tap(String text) {
		View view = shown(text);
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
		if (!view.isClickable() && view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else view.performClick();
		settle();
	}

	/** Types the text into the visible field whose id is given as [name], once it shows. */
	public void type(String field, String text) {
		View view = shown(field);
		if (!(view instanceof TextView)) throw new AssertionError("no field " + field + " on " + screenTexts());
		((TextView) view).setText(text);
	}

	/** The visible view that shows the text or has the [id], waited for while the app loads it (lists, answers of the CU). */
	private View shown(String text) {
		long end = System.currentTimeMillis() + 10000;
		do {
			for (View root : roots()) {
				View view = find(root, text);
				if (view != null) return view;
			}
			for (View root : roots()) scroll(root);
			waitFor(null, 100);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("nothing shows \"" + text + "\" on " + screenTexts());
	}

	/** Scrolls the lists shown a half page on, or back to their top from their end, as a user looks for a row further down. */
	private static void scroll(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			if (list.canScrollList(1)) list.scrollListBy(list.getHeight() / 2);
			else if (list.canScrollList(-1)) list.setSelection(0);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) scroll(group.getChildAt(i));
		}
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view.getId() > 0 && text.equals("[" + idName(view) + "]")) return view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Runs the app until the condition holds (work of other threads, answers of the stand-ins), or three times a device's time is up. */
	public boolean until(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + 3 * millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			waitFor(null, 100);
		}
		return true;
	}

	/** After the current activity has finished: back to the one below it, paused and resumed as the platform does. */
	public void resumePrevious() {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			if (!controllers.get(i).get().isFinishing()) {
				activity = controllers.get(i).pause().resume().get();
				settle();
				return;
			}
		}
	}

	/** Turns the device: the current activity is made again with its saved state, as the system does on a configuration change. */
	public void recreate() {
		activity = controllers.get(controllers.size() - 1).recreate().get();
		settle();
	}

	/** Pauses the activities still running, as when the user leaves the app: their refreshes of the CU stop. */
	public void pauseAll() {
		for (ActivityController<? extends Activity> controller : controllers)
			if (!controller.get().isFinishing()) controller.pause();
	}

	/** Pauses the activities behind the current one, as the system does when another comes to the front. */
	public void pauseBehind() {
		for (ActivityController<? extends Activity> c : controllers)
			if (c.get() != activity && c.get().isResumed()) c.pause();
	}
}
