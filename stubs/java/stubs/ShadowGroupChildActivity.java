package stubs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/**
 * Stand-in for the device: Robolectric's getParent() answers only a parent that a test set, so a
 * page that LocalActivityManager started inside an ActivityGroup would not see its group. This
 * answers the parent that Android attached.
 */
@Implements(Activity.class)
public class ShadowGroupChildActivity extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected Activity getParent() {
		try {
			Field parent = Activity.class.getDeclaredField("mParent");
			parent.setAccessible(true);
			return (Activity) parent.get(realActivity);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
