/*
 * setup() drives TalaActivity through create, start and resume, and the values are only printed.
 * Nothing is asserted, so the test fails only if startup or a ZPJNI call throws.
 */
package gsn.game.zingplaynew3;

import gsn.zingplay.utils.ZPJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: Robolectric launches TalaActivity, and this prints what the game reads through ZPJNI. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(TalaActivity.class).setup();
		System.out.println("getPhoneModel: " + ZPJNI.getPhoneModel());
		System.out.println("getVersion: " + ZPJNI.getVersion());
		System.out.println("getOsVersion: " + ZPJNI.getOsVersion());
	}
}
