package com.NorneTro.CyberMDM;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.NorneTro.CyberMDM.control.DownloadAppMsgManager;
import com.NorneTro.CyberMDM.control.SkipActivity;
import com.NorneTro.CyberMDM.data.ContactsHelper;
import com.NorneTro.CyberMDM.data.DataLoader;
import com.NorneTro.CyberMDM.data.FlowDataDetector;
import com.NorneTro.CyberMDM.handler.CacheHandler;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import stubs.ContactsProvider;
import stubs.Launch;
import stubs.MdmServer;

/**
 * Starts the stand-in server and contacts store once, points the app at them, and clears the
 * app's singletons so that each test starts as a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** Product type 1: may download every app. */
	protected static final String CODE = "13800000001";
	/** Product type 2: company apps need a new login. */
	protected static final String GROUP_CODE = "13800000002";
	protected static final String VISITOR = "00000000000";
	protected static final String SERVER = "https://mdm.example";

	protected static MdmServer server;
	protected Application app;

	@Before
	public void setUpApp() throws Exception {
		if (server == null) {
			server = new MdmServer(new File("stubs/data"));
		}
		server.useAsProxy();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		app = RuntimeEnvironment.getApplication();
		setStatic(DataLoader.class, "dataLoader", null);
		setStatic(DownloadAppMsgManager.class, "manager", null);
		setStatic(SkipActivity.class, "view", null);
		setStatic(FlowDataDetector.class, "detector", null);
		setStatic(ContactsHelper.class, "helper", null);
		Tip.saveTip = null;
		waitForBackgroundTasks();
		CacheHandler.hasReadArticleList = null;
		FlowDataDetector.getInstance().setApplicationContext(app);
		ContactsHelper.getInstance().setApplicationContext(app);
	}

	/** Waits until the background tasks started so far are done and have answered. */
	protected static void waitForBackgroundTasks() throws Exception {
		// background tasks run one after another: once this one is done, so are those before it
		AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		waitFor(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Holds the background tasks, which run one after another, until the latch is opened. */
	protected static AsyncTask<Void, Void, Void> holdBackgroundTasks(CountDownLatch hold) {
		return new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					hold.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return null;
			}
		}.execute();
	}

	/** Takes plain HTTP away, until server.useAsProxy() again: the server is reached over HTTPS. */
	protected static void plainHttpDown() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
	}

	/** Points the app at a port where nothing answers, until server.useAsProxy() again. */
	protected static void serverDown() throws Exception {
		plainHttpDown();
		System.setProperty("https.proxyPort", System.getProperty("http.proxyPort"));
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Saves the config a successful join leaves. */
	protected static void join(String code) {
		DataLoader.saveConfigs(SERVER, code);
		DataLoader.saveConfigs("true");
	}

	/**
	 * Runs the main looper, its clock moving 50 ms a round, and lets background tasks work until
	 * the condition holds.
	 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(20);
		}
	}

	protected static List<String> texts(View view) {
		return Launch.texts(view);
	}

	protected static List<String> texts(Activity activity) {
		return Launch.texts(activity.getWindow().getDecorView());
	}

	/** The first view under root, depth first, that is wanted. */
	private static View find(View root, Predicate<View> wanted) {
		if (wanted.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), wanted);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static <T extends View> T find(View root, Class<T> type) {
		return type.cast(find(root, view -> type.isInstance(view)));
	}

	protected static TextView findText(View root, String text) {
		return (TextView) find(root, view -> view instanceof TextView
				&& text.equals(((TextView) view).getText().toString()));
	}

	/** Waits for the app to ask Android to install a package. */
	protected void waitForInstall() throws Exception {
		waitFor(() -> {
			Intent started = nextStarted();
			return started != null
					&& "application/vnd.android.package-archive".equals(started.getType());
		});
	}

	/** Clicks the text, or the nearest clickable view holding it, as a finger would. */
	protected static void clickText(View root, String text) {
		View view = findText(root, text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	protected static View decor(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The next activity the app asked to start. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Drops the activities the app has asked to start so far. */
	protected void forgetStarted() {
		while (nextStarted() != null) {
			// each call takes one
		}
	}
}
