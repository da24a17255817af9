// Stand-in for the game's native library: the native method of GoogleUtils.
package nativelib;

import gsn.zingplay.utils.social.GoogleUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleUtils.class)
public class ShadowGoogleUtils {

	@Implementation
	protected static void nativeGetAccessToken(String data) {
		// This is recorded under the same name as FacebookUtils' nativeGetAccessToken, so the two
		// can't be told apart in calls.
		NativeLibrary.record("nativeGetAccessToken", data);
	}
}
