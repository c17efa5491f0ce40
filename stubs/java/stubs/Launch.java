package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's part in starting the app, and no more: `mvn -q test -Dtest=Launch
 * [-Dactivity=Name] [-Dextras=key=value,...]`. Starts the stand-in server and contacts store,
 * lets Robolectric create the application, creates and starts the service it asked for, starts
 * the activity as `am start` would, then each activity of the app that it starts in turn; after
 * background tasks have run, prints each screen's visible texts and writes it as a PNG under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	private static final String PACKAGE = "com.NorneTro.CyberMDM";

	@Test
	public void launch() throws Exception {
		MdmServer server = new MdmServer(new File("stubs/data"));
		server.useAsProxy();
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(Class.forName(service.getComponent().getClassName())
					.asSubclass(android.app.Service.class), service).create().startCommand(0, 1);
		}
		Intent intent = new Intent().setClassName(PACKAGE,
				PACKAGE + "." + System.getProperty("activity", "StartupActivity"));
		String extras = System.getProperty("extras", "");
		for (String pair : extras.split(",")) {
			if (pair.contains("=")) {
				intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		File screens = new File("target/screens");
		screens.mkdirs();
		for (int screen = 1; intent != null && screen <= 10; screen++) {
			String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
			if (name == null || !name.startsWith(PACKAGE)) {
				System.out.println("[outside the app] " + intent);
				break;
			}
			Activity activity = Robolectric.buildActivity(
					Class.forName(name).asSubclass(Activity.class), intent).setup().get();
			settle();
			System.out.println("=== screen " + screen + ": " + activity.getClass().getSimpleName());
			for (String text : texts(activity.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
			}
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
					Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File png = new File(screens, screen + "-" + activity.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  [picture] " + png);
			intent = shadowOf(activity).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(app).getNextStartedActivity();
			}
		}
		server.stop();
	}

	/** About three seconds for background tasks and the main looper's posted work. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(30);
		}
	}

	/** Every visible text under the view, in drawing order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
