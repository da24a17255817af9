/*
 * Connects a Cocos2d-x game to the Facebook Android SDK session API. It handles login, logout and
 * permission requests, shows request dialogs, runs Graph queries for friends, app requests and
 * avatars, deletes requests, and shows a photo share dialog. Results go back to the game through
 * static native methods, often as JSON text carrying an "error" field. initSessionSocial must run
 * first, because nearly every method dereferences the static m_Activity. Work usually hops to the
 * UI thread, Graph calls run through executeBatchAsync, and onActivityResult must be forwarded so
 * that login and permission flows can finish.
 */
package gsn.zingplay.utils.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import gsn.game.zingplaynew3.TalaActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtils {

	/**
	 * Activity used for UI-thread hops, dialogs and session building; it is assigned only in
	 * initSessionSocial.
	 */
	static Activity m_Activity;
	private static Bundle m_SavedInstance;
	/**
	 * Shared status callback used by login and loginWithPermission; passing this one instance lets
	 * every flow report to native in the same way.
	 */
	public static SessionStatusCallback m_StatusCallback = new SessionStatusCallback();

	public static class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// Checks session.getState() rather than the state argument; any state other than
			// OPENED or CLOSED_LOGIN_FAILED, such as OPENING, produces no native call at all.
			System.out.println("FACEBOOK SESSION STATUS : " + session.getState());
			if (session.getState() == SessionState.OPENED) {
				String accessToken = session.getAccessToken();
				Log.i("ACCESSTOKEN", "access token received");
				nativeGetAccessToken(accessToken);
			} else if (session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
				Log.i("LOGINFB", "LOGIN CANCELED");
				nativeLoginFailed();
			}
		}
	}

	/**
	 * Precondition for the rest of the class; calling any other method before this one
	 * dereferences a null activity.
	 */
	public static void initSessionSocial(Activity activity, Bundle b) {
		m_SavedInstance = b;
		m_Activity = activity;
	}

	/**
	 * The token is not returned here; it arrives later through nativeGetAccessToken once the
	 * session reaches OPENED.
	 */
	public static void getAccessToken() {
		newLogin();
	}

	/**
	 * Always builds a fresh session and allows the login UI, asking only for user_friends; the
	 * inline callback mirrors SessionStatusCallback.
	 */
	public static void newLogin() {
		openActiveSession(m_Activity, true,
				Arrays.asList("user_friends"),
				new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state,
							Exception exception) {
						System.out.println("FACEBOOK SESSION STATUS : " + session.getState());
						if (session.getState() == SessionState.OPENED) {
							String accessToken = session.getAccessToken();
							Log.i("ACCESSTOKEN", "access token received");
							nativeGetAccessToken(accessToken);
						} else if (session.getState() == SessionState.CLOSED_LOGIN_FAILED) {
							Log.i("LOGINFB", "LOGIN CANCELED");
							nativeLoginFailed();
						}
					}
				});
	}
	
	/**
	 * Builds a new Session on each call; it becomes the active session and is opened for read only
	 * if a cached token was loaded or the login UI is allowed, and otherwise null is returned and
	 * the previous active session stays.
	 */
	private static Session openActiveSession(Activity activity, boolean allowLoginUI, List permissions,
	      Session.StatusCallback callback) {
	    Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
	    Session session = new Session.Builder(activity).build();
	    if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
	        Session.setActiveSession(session);
	        session.openForRead(openRequest);
	        return session;
	    }
	    return null;
	}

	/**
	 * Requires an active session to exist. A session that is not yet open is opened for read on
	 * the UI thread with user_friends; an open one goes through openActiveSession with the login
	 * UI allowed.
	 */
	public static void login() {
		Log.i("HUHU", "Login ne");
		final Session session = Session.getActiveSession();
		if (!session.isOpened()) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("HUHU", "Lay cai moi ne");
					Session.OpenRequest request = new Session.OpenRequest(
							m_Activity).setCallback(m_StatusCallback);
					request.setPermissions("user_friends");
					session.openForRead(request);
				}
			});
		} else {
			Log.i("HUHU", "Session da ton tai");
			Session.openActiveSession(m_Activity, true, m_StatusCallback);
		}
	}

	// true if the active session already holds every given permission
	private static boolean permissionContain(String... permissions) {
		// The active session is looked up again on each pass; an empty argument list returns true.
		for (String permis : permissions) {
			if (!Session.getActiveSession().getPermissions().contains(permis)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Three paths: an open session missing any listed permission asks for them as new publish
	 * permissions; an open session that already has them all, or a closed one, goes through
	 * openActiveSession; any other state, such as CREATED, opens for publish on the UI thread.
	 * Example: an open session holding user_friends, called with publish_actions, takes the first
	 * path.
	 */
	public static void loginWithPermission(final String... permissions) {
		Session session = Session.getActiveSession();
		if (session.isOpened() || session.isClosed()) {
			if (session.isOpened() && !permissionContain(permissions)) {
				Session.getActiveSession().requestNewPublishPermissions(
						new Session.NewPermissionsRequest(m_Activity, Arrays
								.asList(permissions)));
			} else {
				Session.openActiveSession(m_Activity, true, m_StatusCallback);
			}
		} else {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final Session.OpenRequest openRequest = new Session.OpenRequest(
							m_Activity);
					openRequest.setPermissions(Arrays.asList(permissions));
					openRequest.setCallback(m_StatusCallback);
					session.openForPublish(openRequest);
				}
			});
		}
	}

	public static void logout() {
		final Session session = Session.getActiveSession();
		// An already closed session is left untouched; otherwise the close and token clearing run
		// on the UI thread.
		if (!session.isClosed()) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					session.closeAndClearTokenInformation();
				}
			});
		}
	}

	/**
	 * typeSend 0 marks a message and 1 an invite, so the game can tell them apart in the
	 * nativeRequestResult JSON.
	 */
	public static void sendMessage(String listFriends, String message) {
		Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("data", "Hi");
		params.putString("to", listFriends);
		openRequestDialog(params, 0);
	}

	public static void sendInvite(String ids, String message) {
		Bundle params = new Bundle();
		params.putString("method", "apprequests");
		params.putString("message", message);
		params.putString("to", ids);
		openRequestDialog(params, 1);
	}

	/**
	 * Implemented in the game's native library; the callbacks here invoke them from whichever
	 * thread the SDK callback runs on.
	 */
	public static native void nativeGetAccessToken(String access_token);

	public static native void nativeReceiveMail(String json);

	public static native void nativeRequestResult(String res);

	public static native void nativeLoginFailed();

	/**
	 * Nothing is shown and no result is sent unless the active session is open. The result JSON is
	 * {"error":0,"number":n,"type":t} when a request id comes back, and {"error":-1,"type":t}
	 * otherwise.
	 */
	public static void openRequestDialog(final Bundle params, final int typeSend) {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			m_Activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WebDialog requestDialog = (new WebDialog.RequestsDialogBuilder(
							m_Activity, Session.getActiveSession(), params))
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {
								public void onComplete(Bundle values,
										FacebookException error) {
									int _error = -1;
									JSONObject obj = new JSONObject();
									if (error != null) {
										// A user cancel reports -1 with no toast; any other error
										// shows a toast and also reports -1.
										if (error instanceof FacebookOperationCanceledException) {
										} else {
											Toast.makeText(
													m_Activity
															.getApplicationContext(),
													"Yêu cầu đã bị hủy",
													Toast.LENGTH_SHORT).show();
										}
									} else {
										final String requestId = values
												.getString("request");
										// A completion with no error and no request id also stays
										// at -1 and shows no toast.
										if (requestId != null) {
											_error = 0;
											try {
												// Counts the returned keys other than the request
												// id. Example: request, to[0] and to[1] give size 3,
												// so number is 2.
												obj.put("number",
														(values.size() - 1));
											} catch (JSONException e) {
												e.printStackTrace();
											}
											Toast.makeText(
													m_Activity
															.getApplicationContext(),
													"Yêu cầu đã được gửi",
													Toast.LENGTH_SHORT).show();
										}
									}

									try {
										obj.put("error", _error);
										obj.put("type", typeSend);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									nativeRequestResult(obj.toString());
								}
							}).build();
					requestDialog.show();
				}
			});
		}
	}

	public static native void nativeCallbackGetAvatarLink(String friendId,
			String user_name, String avatarLink);

	public static native void nativeReceiveAppUser(String friendIds);

	public static native void nativeReceiveInvitableFriends(String friendIds);

	public static native void nativeCallbackSendHeart(boolean success);

	public static native void nativeCallbackAskFriendHelp(boolean success);

	/**
	 * The session argument is ignored in favour of the active session; the callback only logs the
	 * user id.
	 */
	public static void sendRequestMeInfo(Session session) {
		Request.newMeRequest(Session.getActiveSession(),
				new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null) {
							Log.i("USER ID", user.getId());
						}
					}
				}).executeAsync();
	}

	// get app users
	public static void getAppUsers() {
		// Runs on the UI thread; with no open session, nothing is sent and native never gets a
		// reply.
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					String graphPath = "/me/friends";
					Bundle params = new Bundle();
					params.putString("fields", "id,name,picture");
					// Asks for up to 5000 friends in one page; further pages are not followed.
					params.putString("limit", "5000");
					Request request = new Request(Session.getActiveSession(),
							graphPath, params, HttpMethod.GET,
							new Request.Callback() {
								public void onCompleted(Response response) {
									GraphObject gO = response.getGraphObject();
									FacebookRequestError error = response
											.getError();
									// Native gets {"error":0,"data":[...]} on success, or
									// {"error":1} when the graph object is missing, the response
									// has an error, or "data" cannot be read.
									if (gO != null && error == null) {
										final JSONObject jObj = gO
												.getInnerJSONObject();
										try {
											JSONArray data = jObj
													.getJSONArray("data");
											JSONObject jO = new JSONObject();
											try {
												jO.put("error", 0);
												jO.put("data", data);
											} catch (JSONException e) {
											}
											nativeReceiveAppUser(jO.toString());
										} catch (Exception e) {
											JSONObject jO = new JSONObject();
											try {
												jO.put("error", 1);
											} catch (JSONException ee) {
											}
											nativeReceiveAppUser(jO.toString());
										}
									} else {
										JSONObject jO = new JSONObject();
										try {
											jO.put("error", 1);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										nativeReceiveAppUser(jO.toString());
									}
								}
							});
					// Single request sent as a one-item asynchronous batch; the callback runs
					// later, after this Runnable has returned.
					Request.executeBatchAsync(request);
				}
			}
		});
	}

	// get invitable friends
	public static void getInvitableFriends() {
		// Same flow and JSON shape as getAppUsers, but for invitable friends, delivered through
		// nativeReceiveInvitableFriends.
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					String graphPath = "/me/invitable_friends";
					Bundle params = new Bundle();
					params.putString("fields", "id,name,picture");
					params.putString("limit", "5000");
					Request request = new Request(Session.getActiveSession(),
							graphPath, params, HttpMethod.GET,
							new Request.Callback() {
								public void onCompleted(Response response) {
									GraphObject gO = response.getGraphObject();
									FacebookRequestError error = response
											.getError();
									if (gO != null && error == null) {
										final JSONObject jObj = gO
												.getInnerJSONObject();
										try {
											JSONArray data = jObj
													.getJSONArray("data");
											JSONObject jO = new JSONObject();
											try {
												jO.put("error", 0);
												jO.put("data", data);
											} catch (JSONException e) {
											}
											nativeReceiveInvitableFriends(jO
													.toString());
										} catch (Exception e) {
											JSONObject jO = new JSONObject();
											try {
												jO.put("error", 1);
											} catch (JSONException ee) {
											}
											nativeReceiveInvitableFriends(jO
													.toString());
										}
									} else {
										JSONObject jO = new JSONObject();
										try {
											jO.put("error", 1);
										} catch (JSONException e) {
											e.printStackTrace();
										}
										nativeReceiveInvitableFriends(jO
												.toString());
									}
								}
							});
					Request.executeBatchAsync(request);
				}
			}
		});
	}

	// send request get notifications
	public static void sendRequestGetAppRequests() {
		// Takes no query parameters; the reply is parsed by progressResponse inside the request
		// callback.
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					final String graphPath = "/me/apprequests";
					final Request request = new Request(Session
							.getActiveSession(), graphPath, null,
							HttpMethod.GET, new Request.Callback() {
								public void onCompleted(Response response) {
									progressResponse(response);
								}
							});
					Request.executeBatchAsync(request);
				}
			}
		});
	}

	/**
	 * Keeps the data entries whose application id equals the fixed id string and passes their JSON
	 * array text to nativeReceiveMail. Example: three requests, two of them matching, give
	 * "[{...},{...}]"; no matches give "[]". A missing graph object only logs, and native gets
	 * nothing.
	 */
	public static void progressResponse(Response response) {
		final GraphObject gO = response.getGraphObject();
		final FacebookRequestError error = response.getError();

		if (gO != null) {
			final JSONObject jObj = gO.getInnerJSONObject();
			try {
				final JSONArray data = jObj.getJSONArray("data");
				final List<JSONObject> arrayZPCaro = new ArrayList<JSONObject>();
				// keep only the requests sent from this app
				for (int i = 0; i < data.length(); i++) {
					JSONObject jO = data.getJSONObject(i);
					// The application field is read as text and then parsed again as an object; an
					// entry without it throws, which aborts the whole loop so native receives
					// nothing.
					final JSONObject jData = new JSONObject(jO.getString("application"));
					if (jData.getString("id").equals("YOUR_FACEBOOK_APP_ID")) {
						arrayZPCaro.add(jO);
					}
				}
				final String mailRequest = arrayZPCaro.toString();
				nativeReceiveMail(mailRequest);
			} catch (Exception e) {
				Log.i("ERROR", e.toString());
			}
		} else if (error != null) {
			Log.e("ERROR RESPONSE", error.getErrorMessage());
		}
	}

	// delete the given requests in one batch
	public static void deleteRequest(final String[] requestIDs) {
		// Builds one DELETE per id and sends them all in a single batch; an empty array sends an
		// empty batch.
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<Request> requests = new ArrayList<Request>();
				for (final String _requestID : requestIDs) {
					Request request = new Request(Session.getActiveSession(),
							"/" + _requestID, null, HttpMethod.DELETE,
							new Request.Callback() {
								public void onCompleted(Response response) {
									Log.i("DELELE REQUEST", response.toString());
									// Each callback reports either the deleted id or "-1" on
									// error, so a failure does not say which id failed.
									String _id = "-1";
									FacebookRequestError error = response
											.getError();
									if (error == null) {
										_id = _requestID;
									}
									nativeCallbackDeleteMail(_id);
								}
							});
					requests.add(request);
				}
				Request.executeBatchAsync(requests);
			}
		});
	}
	
	public static native void nativeCallbackDeleteMail(String reID);

	/**
	 * Builds one GET per friend for username and picture and sends them in a single batch; each
	 * friend gets its own callback to nativeCallbackGetAvatarLink.
	 */
	public static void getAvatarLink(final String[] friendIDs) {
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				List<Request> requests = new ArrayList<Request>();
				for (final String friendID : friendIDs) {
					String graphPath = "/" + friendID;
					Bundle params = new Bundle();
					params.putString("fields", "username,picture");
					Request request = new Request(Session.getActiveSession(),
							graphPath, params, HttpMethod.GET,
							new Request.Callback() {
								public void onCompleted(Response response) {
									final GraphObject obj = response
											.getGraphObject();
									final FacebookRequestError error = response
											.getError();
									if (obj != null) {
										JSONObject jObj = obj
												.getInnerJSONObject();
										// Username falls back to "" when the field is absent.
										String username = "";
										try {
											username = jObj
													.getString("username");
										} catch (JSONException e) {
										}
										// The url is "" when picture lacks data or url. If picture
										// is absent or cannot be parsed, that friend gets no
										// callback at all.
										if (jObj.has("picture")) {
											try {
												JSONObject jO = new JSONObject(
														jObj.get("picture")
																.toString());
												if (jO.has("data")) {
													try {
														JSONObject jData = new JSONObject(
																jO.get("data")
																		.toString());
														if (jData.has("url")) {
															nativeCallbackGetAvatarLink(
																	friendID,
																	username,
																	jData.getString("url"));
														} else {
															nativeCallbackGetAvatarLink(
																	friendID,
																	username,
																	"");
														}
													} catch (JSONException e) {
														nativeCallbackGetAvatarLink(
																friendID,
																username, "");
													}
												} else {
													nativeCallbackGetAvatarLink(
															friendID, username,
															"");
												}
											} catch (JSONException e) {
											}
										}
									} else if (error != null) {
										// A failed request with no graph object reports the friend
										// id with an empty name and url.
										nativeCallbackGetAvatarLink(friendID, "", "");
									}
								}
							});
					requests.add(request);
				}
				Request.executeBatchAsync(requests);
			}
		});
	}
	
	public static void onStart() {
	}

	public static void onStop() {
	}

	/**
	 * Must be called from the activity's own onActivityResult so that the login and permission
	 * screens finish and the status callbacks fire; it assumes an active session exists.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Session.getActiveSession().onActivityResult(m_Activity, requestCode,
				resultCode, data);
	}

	public static void onSaveInstanceState(Bundle outState) {
	}
	
	public static void openDialogSharePhoto(final String photo) {
		((Cocos2dxActivity)m_Activity).runOnGLThread(new Runnable() {
			
			@Override
			public void run() {
				if (FacebookDialog.canPresentShareDialog(m_Activity.getApplicationContext(),
		                FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
					// Decodes the image file at the given path into the single photo to share.
					Bitmap screenshot = BitmapFactory.decodeFile(photo);
		            FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder(
		            	m_Activity)
		                .addPhotos(Arrays.asList(screenshot))
		                .build();
		            // The pending dialog call is tracked by TalaActivity.uiHelper, which is what
		            // later delivers the dialog's result.
		            TalaActivity.uiHelper.trackPendingDialogCall(shareDialog.present());
		        } else {
		            // When the share dialog cannot be presented, native is told at once with -1.
		            onDialogShareResult(-1);
		        }
			}
		});
	}

	public static native void onDialogShareResult(int resultCode);
}
