/*
 * Base for the tests. Before each test it resets static state that would otherwise leak from the
 * previous test, launches TalaActivity through its lifecycle and waits until ZingPlay's background
 * load is done. Subclasses use install to make apps visible to the package manager, nextStarted to
 * see the intents the activity launched and logged to check log output.
 */
package gsn.game.zingplaynew3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.Request;
import com.facebook.Session;

import gsn.zingplay.ZingPlay;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import nativelib.NativeLibrary;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts TalaActivity as Android does, with the game's singletons and stand-ins fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartedGame {

	protected ActivityController<TalaActivity> game;
	protected TalaActivity activity;

	@Before
	public void start() throws Exception {
		// Nulls the private static ZingPlay singleton by reflection, so shared() builds a new one
		// that reads this test's preferences.
		Field zingPlay = ZingPlay.class.getDeclaredField("_inst");
		zingPlay.setAccessible(true);
		zingPlay.set(null, null);
		// The recorded native calls, the in-memory Graph data and the active Facebook session are
		// static as well, so each must start empty.
		NativeLibrary.calls.clear();
		Request.graph.clear();
		Session.setActiveSession(null);
		game = Robolectric.buildActivity(TalaActivity.class).setup();
		activity = game.get();
		// ZingPlay loads its cache on a thread of its own; params are the last value it reads
		waitFor(() -> ZingPlay.shared().getParams() != null);
	}

	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 10 ms for up to 5 seconds; a condition that never holds fails the test with
		// "timed out".
		long end = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Installs an app with a launcher activity. */
	protected void install(String packageName) {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	protected Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}
}
