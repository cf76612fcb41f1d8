package com.norrizo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanviza.events.EventQueue;
import com.lanviza.model.Event;
import com.lanviza.network.EventSender;
import com.lanviza.session.Session;
import com.lanviza.stub.UploadServer;
import com.norrizo.client.AppDriver;
import com.norrizo.client.NorriZoApp;
import com.norrizo.client.splash.SplashWelcomeActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The session recorder as TestTools starts it for the app, against the upload server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecorderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private UploadServer server;

	private Application app;

	@Before
	public void setUp() throws Exception {
		server = new UploadServer(0, folder.getRoot());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void start(String url) {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(TestTools.SERVER_KEY, url);
		TestTools.startTestSDK(app);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** the data of the events of that type (for type 16, of that subtype) the server got */
	private List<JSONObject> events(int type, int subtype) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (String batch : server.batches) {
			JSONArray events = new JSONObject(batch).getJSONArray("events");
			for (int i = 0; i < events.length(); i++) {
				JSONObject data = events.getJSONObject(i).getJSONObject("data");
				if (events.getJSONObject(i).getInt("type") == type && (type != 16 || data.getInt("type") == subtype)) {
					found.add(data);
				}
			}
		}
		return found;
	}

	private File[] savedEvents() {
		return app.getFilesDir().listFiles((dir, name) -> name.startsWith("lanviza-events."));
	}

	@Test
	public void sessionOpensAndAppEventReachesServer() throws Exception {
		start(server.getUrl());
		TestTools.addEvent("Connected Internal");
		waitFor(() -> events(16, 1).toString().contains("\"name\":\"Connected Internal\""));
	}

	@Test
	public void touchOnActivityBecomesInputEvent() throws Exception {
		start(server.getUrl());
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		controller.get().setContentView(new LinearLayout(controller.get()));
		Activity activity = controller.start().resume().visible().get();
		activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
		waitFor(() -> events(3, 0).stream().anyMatch(touch -> touch.optInt("x") == 12 && touch.optInt("y") == 34));
	}

	/** The app, its recorder started by its own start, as on a device, with an upload server on a free port. */
	public static class RecordedApp extends NorriZoApp {
		static UploadServer server;

		@Override
		public void onCreate() {
			try {
				server = new UploadServer(0, Files.createTempDirectory("uploads").toFile());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData.putString(TestTools.SERVER_KEY, server.getUrl());
			super.onCreate();
		}
	}

	@Test
	@Config(application = RecordedApp.class)
	public void touchOnTheSplashAfterThePermissionAnswerBecomesInputEvent() throws Exception {
		server.stop();
		server = RecordedApp.server;
		new AppDriver(); // the app's Wi-Fi on this machine
		ActivityController<SplashWelcomeActivity> splash = Robolectric.buildActivity(SplashWelcomeActivity.class).setup();
		ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
		splash.pause(); // behind the platform's permission dialog
		shadowOf(app).grantPermissions(request.requestedPermissions);
		splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
		splash.resume();
		splash.get().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
		waitFor(() -> events(3, 0).stream().anyMatch(touch -> touch.optInt("x") == 12 && touch.optInt("y") == 34));
	}

	@Test
	public void uncaughtThrowableBecomesEventSavedWithPendingOnes() throws Exception {
		start(server.getUrl());
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		String recorded = server.batches.toString();
		for (File saved : savedEvents()) {
			recorded += new String(Files.readAllBytes(saved.toPath()));
		}
		assertTrue(recorded.contains("\"type\":24") && recorded.contains("IllegalStateException: boom"));
	}

	@Test
	public void attachedFileIsUploadedAndItsEventQueued() throws Exception {
		File file = folder.newFile("crashlog");
		Files.write(file.toPath(), "log".getBytes());
		start(server.getUrl());
		TestTools.core.notifyFile(file);
		waitFor(() -> events(16, 23).size() == 1);
		assertEquals("crashlog", events(16, 23).get(0).getString("name"));
		assertArrayEquals("log".getBytes(), Files.readAllBytes(new File(folder.getRoot(), "files/crashlog").toPath()));
	}

	@Test
	public void serverRequestForBuildInfoGetsIt() throws Exception {
		start(server.getUrl());
		waitFor(() -> server.buildInfo != null);
		assertTrue(server.buildInfo.get("permissions").contains("android.permission.INTERNET"));
		assertTrue(server.buildInfo.get("activities").contains("com.norrizo.client.MainActivity"));
		assertEquals("the app's icon", "icon.png", server.buildInfo.get("icon"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void screenCaptureMasksPasswordField() throws Exception {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		LinearLayout layout = new LinearLayout(controller.get());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		EditText name = new EditText(controller.get());
		EditText password = new EditText(controller.get());
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		for (EditText field : new EditText[] { name, password }) {
			field.setText("WWWWWW");
			field.setTextColor(Color.BLACK);
			field.setBackground(null);
			field.setCursorVisible(false);
			layout.addView(field);
		}
		controller.get().setContentView(layout);
		controller.start().resume().visible();
		start(server.getUrl());

		File screenshots = new File(folder.getRoot(), "screenshots");
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return screenshots.list() != null && screenshots.listFiles((dir, file) -> file.endsWith(".jpeg")).length > 0;
		});
		byte[] jpeg = Files.readAllBytes(screenshots.listFiles((dir, file) -> file.endsWith(".jpeg"))[0].toPath()); // beside the app's icon
		Bitmap screen = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertTrue(darkPixels(screen, name) > 0);
		assertEquals(0, darkPixels(screen, password));
	}

	private static int darkPixels(Bitmap screen, View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		int dark = 0;
		for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
			for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
				dark += Color.red(screen.getPixel(x, y)) < 100 ? 1 : 0;
			}
		}
		return dark;
	}

	@Test
	public void eventsKeptOnDiskWhileServerIsDownAreSentLater() throws Exception {
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		start("http://127.0.0.1:" + closed.getLocalPort() + "/");
		TestTools.addEvent("offline");
		waitFor(() -> savedEvents().length == 1);

		start(server.getUrl());
		waitFor(() -> events(16, 1).toString().contains("\"name\":\"offline\""));
		waitFor(() -> savedEvents().length == 0);
	}

	@Test
	public void sessionTakesAtMostFiveThrowablesAndFiveFiles() throws Exception {
		start(server.getUrl());
		for (int i = 0; i < 6; i++) {
			TestTools.core.notifyError(new Exception("error " + i));
			TestTools.core.notifyFile(folder.newFile("file" + i + ".txt"));
		}
		waitFor(() -> events(16, 24).size() == 5 && events(16, 23).size() == 5);
		assertEquals(5, new File(folder.getRoot(), "files").list().length);
		assertFalse(events(16, 24).toString().contains("error 5"));
	}

	private EventQueue queue(String url) throws Exception {
		EventSender sender = new EventSender(url);
		EventQueue queue = new EventQueue();
		queue.setStoragePath(folder.newFolder().getPath());
		queue.setTransport(sender);
		queue.start();
		queue.setSession(new Session(sender, "s"));
		return queue;
	}

	@Test
	public void batchesHoldAtMost64Events() throws Exception {
		EventQueue queue = queue(server.getUrl());
		for (int i = 0; i < 100; i++) {
			queue.addEvent(new Event(1, new HashMap()));
		}
		queue.flush();
		waitFor(() -> server.batches.size() == 2);
		queue.shutdown();
		assertEquals(64, new JSONObject(server.batches.get(0)).getJSONArray("events").length());
		assertEquals(36, new JSONObject(server.batches.get(1)).getJSONArray("events").length());
	}

	@Test
	public void failedUploadIsRetriedFromDiskAfterLongerWaits() throws Exception {
		final List<Long> attempts = new CopyOnWriteArrayList<Long>();
		final ServerSocket failing = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try {
				while (true) {
					failing.accept().close();
					attempts.add(System.currentTimeMillis());
				}
			} catch (Exception closed) {
				// done
			}
		}).start();
		EventQueue queue = queue("http://127.0.0.1:" + failing.getLocalPort() + "/");
		queue.addEvent(new Event(1, new HashMap()));
		queue.flush();
		waitFor(() -> attempts.size() >= 3);
		queue.shutdown();
		failing.close();
		assertTrue(attempts.get(2) - attempts.get(1) >= 1900);
	}
}
