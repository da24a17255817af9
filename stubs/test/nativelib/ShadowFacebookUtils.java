// Stand-in for the game's native library: the native methods of FacebookUtils that its Java code
// calls.
package nativelib;

import gsn.zingplay.utils.social.FacebookUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, each native method of FacebookUtils listed here is replaced by its namesake
 * below, which only records the call and its arguments in NativeLibrary.calls.
 */
@Implements(FacebookUtils.class)
public class ShadowFacebookUtils {

	@Implementation
	protected static void nativeGetAccessToken(String access_token) {
		NativeLibrary.record("nativeGetAccessToken", access_token);
	}

	@Implementation
	protected static void nativeReceiveMail(String json) {
		NativeLibrary.record("nativeReceiveMail", json);
	}

	@Implementation
	protected static void nativeRequestResult(String res) {
		NativeLibrary.record("nativeRequestResult", res);
	}

	@Implementation
	protected static void nativeLoginFailed() {
		NativeLibrary.record("nativeLoginFailed");
	}

	@Implementation
	protected static void nativeCallbackGetAvatarLink(String friendId, String user_name, String avatarLink) {
		NativeLibrary.record("nativeCallbackGetAvatarLink", friendId, user_name, avatarLink);
	}

	@Implementation
	protected static void nativeReceiveAppUser(String friendIds) {
		NativeLibrary.record("nativeReceiveAppUser", friendIds);
	}

	@Implementation
	protected static void nativeReceiveInvitableFriends(String friendIds) {
		NativeLibrary.record("nativeReceiveInvitableFriends", friendIds);
	}

	@Implementation
	protected static void nativeCallbackDeleteMail(String reID) {
		NativeLibrary.record("nativeCallbackDeleteMail", reID);
	}

	@Implementation
	protected static void onDialogShareResult(int resultCode) {
		NativeLibrary.record("onDialogShareResult", resultCode);
	}
}
