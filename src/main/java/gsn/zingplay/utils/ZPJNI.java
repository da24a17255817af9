/*
 * Static helpers that start intents (dialing, browser, in-app web view, SMS, email, support app),
 * read device and package details, and forward login data to tracking SDKs. Every method reaches
 * Android through the static TalaActivity.instance, so it must be set before any call. The
 * intent-launching helpers build the intent on the caller's thread and post only startActivity to
 * the UI or GL thread.
 */
package gsn.zingplay.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.gsn.tracker.GSNTracker;
import com.zing.zalo.devicetrackingsdk.AppUserDataCallback;
import com.zing.zalo.zalosdk.oauth.ZaloOAuth;

import gsn.game.zingplaynew3.TalaActivity;
import gsn.game.zingplaynew3.ZingPlayReferrer;
import gsn.game.zingplaynew3.ZingPlayWebview;
import gsn.zingplay.ZingPlay;

import java.util.List;

public class ZPJNI {

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, which requires the
	 * CALL_PHONE permission.
	 */
	public static void callPhoneNumber(final String number) {
		 String uri = "tel:" + number ;
		    final Intent intent = new Intent(Intent.ACTION_CALL);
		    intent.setData(Uri.parse(uri));
		    TalaActivity.instance.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					TalaActivity.instance.startActivity(intent);
				}
		    });
	}

	public static String getPhoneModel(){
		return TalaActivity.m_PhoneModel;
	}
	
	/**
	 * Opens URL in an external viewer; unlike most other launchers here, this one posts via
	 * runOnGLThread.
	 */
	public static void openURLUpdate(final String URL) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(URL));
		TalaActivity.instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				TalaActivity.instance.startActivity(intent);
			}
		});
	}
	/**
	 * Shows URL inside ZingPlayWebview, passed as the web_url extra.
	 */
	public static void openURL(String URL) {
		final Intent intent = new Intent(TalaActivity.instance.getApplicationContext(),ZingPlayWebview.class);
		intent.putExtra("web_url", URL);
		
		TalaActivity.instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				TalaActivity.instance.startActivity(intent);
			}
		});
	}
	
	/**
	 * Extra names under which openApp passes the report, this package name and the account.
	 */
	private static final String keyContent = "HoTroInterContent";
	private static final String keyAccount = "Account";
	private static final String keyMyPackage = "PackageName";
	private static final String packageHotro = "vng.cs.td.hotro";
	
	/**
	 * The packageHotro parameter shadows the static field of the same name, so only the argument
	 * is used; all the work runs on the UI thread.
	 */
	public static void openApp(final String packageHotro,
			final String userName) {
		TalaActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				PackageInfo pinfo = null;
				try {
					pinfo = TalaActivity.instance.getPackageManager()
							.getPackageInfo(
									TalaActivity.instance.getPackageName(), 0);
				} catch (Exception exception) {

				}
				// versionCode falls back to 0 when the lookup of this app's own package throws.
				int versionNumber = pinfo == null ? 0 : pinfo.versionCode;

				String name = "";
				Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
				launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				launcherIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

				List<ResolveInfo> resolveInfoList = TalaActivity.instance
						.getPackageManager().queryIntentActivities(launcherIntent, 0);
				// If several launcher activities match, the last one wins; name stays empty when
				// none does.
				for (ResolveInfo resolveInfo : resolveInfoList) {
					ActivityInfo info = resolveInfo.activityInfo;
					if (info.packageName.equalsIgnoreCase(packageHotro)) {
						name = info.name;
					}
				}

				// A package that cannot be launched is treated as not installed, so its store page
				// opens in a new task instead.
				if (!isAppInstalled(packageHotro)) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ packageHotro));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					TalaActivity.instance.startActivity(intent);

				} else {
					Intent supportIntent = new Intent(Intent.ACTION_MAIN);
					supportIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					supportIntent.setComponent(new ComponentName(packageHotro, name));
					supportIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Builds a fixed-format report; for example, versionCode 12 and user abc give
					// lines starting "GameVersion:  Tala_gg 12" and "Account: abc", while level
					// and memory are always 0.
					String sValue = "GameVersion: " + " Tala_gg " + versionNumber
							+ "\n";
					sValue += "Account: " + userName + "\n";
					sValue += "PlayerServer: " + "VietName" + "\n";
					sValue += "PlayerRole: " + "User" + "\n";
					sValue += "PlayerLevel: " + 0 + "\n";
					sValue += "DeviceType: " + Build.MODEL + "\n";
					sValue += "DeviceOS: " + "Android" + "\n";
					sValue += "OSVersion: "
							+ Build.VERSION.RELEASE + "\n";
					sValue += "AvailableMemory: " + 0 + "\n";
					sValue += "Description:" + "Loi game" + "\n";
					supportIntent.putExtra(keyContent, sValue);
					System.out.print(sValue);
					supportIntent.putExtra(keyMyPackage, TalaActivity.instance.getPackageName());
					supportIntent.putExtra(keyAccount, userName);
					TalaActivity.instance.startActivity(supportIntent);
				}
			}
		});

	}
	
	/**
	 * Counts a package as installed only if it has a launch intent, so an installed app without a
	 * launcher activity returns false.
	 */
	public static boolean isAppInstalled(String packageName) {
		PackageManager pm = TalaActivity.instance.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		if (launchIntent != null) {
			return true;
		} else {
			return false;
		}

	}
	
	
	
	public static String getGameCODE() {
		return "tala_gg";
	}
	
	
	/**
	 * Opens an SMS composer with the body filled in; the user still has to send it.
	 */
	public static void sendMessage(String phonenumber,final String msg){
		final Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri
				.parse("smsto:"+phonenumber));
		sendIntent.putExtra("sms_body", msg);
		
		
		TalaActivity.instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				TalaActivity.instance.startActivity(sendIntent);
			}
		});
		
		
	}
	
	public static void sendEmail(String addr,String subject,String body){
		  final Intent emailIntent = new Intent(
				  Intent.ACTION_SEND);
		  // The rfc822 type limits the chooser to apps that handle mail messages, and the titled
		  // chooser lets the user pick one each time.
		  emailIntent.setType("message/rfc822");
		  emailIntent.putExtra(Intent.EXTRA_EMAIL,
				  new String[] { addr });
		  emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		  emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		  
		  TalaActivity.instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				TalaActivity.instance.startActivity(Intent.createChooser(
						emailIntent, "Send Email"));
			}
		});
	}
	
	/**
	 * Returns the secure ANDROID_ID setting, not a hardware IMEI.
	 */
	public static String getIMEI(){
		return Settings.Secure.getString(
				TalaActivity.instance.getContentResolver(), Settings.Secure.ANDROID_ID);
		
	}
	
	public static String getAPP_ID(){
		return "YOUR_APP_ID";
	}
	
	public static void closeGame(){
		ZingPlay.shared().closeGame();
	}
	
	public static void vibrate(long milisecond){
		// Does nothing when the system returns no vibrator service.
		Vibrator v =(Vibrator) TalaActivity.instance.getSystemService(Context.VIBRATOR_SERVICE);
		if(v!=null)
			v.vibrate(milisecond);
	}
	
	public static String getRefer(){
		return ZingPlayReferrer.getFullReferrer();
	}
	
	public static String getMac() {
		WifiManager wimanager = (WifiManager) TalaActivity.instance.getSystemService(Context.WIFI_SERVICE); 
		String macAddress = wimanager.getConnectionInfo().getMacAddress(); 
		// Never returns null: a missing address is replaced by an explanatory message.
		if(macAddress==null)macAddress="Device don't have mac address or wi-fi is disabled"; 
		System.out.println("MAC ANDRESS : "+macAddress);
		return macAddress; 
		} 
		
	public static String getOsVersion() {
	// Returns the API level as a string, for example "19".
	return Build.VERSION.SDK;
	}
	
	/**
	 * Prefixes the versionName, so 1.2 becomes v1.2; a lookup failure is thrown to the caller.
	 */
	public static String getVersion() throws PackageManager.NameNotFoundException{
		PackageInfo pInfo = TalaActivity.instance.getPackageManager().getPackageInfo(TalaActivity.instance.getPackageName(), 0);
		return "v" + pInfo.versionName;
	}
	
	public static boolean checkInstallApp(String packageApp) {

		// Delegates to the activity's own isAppInstalled, not to the one in this class.
		return TalaActivity.instance.isAppInstalled(packageApp);

	}
	
	public static void sendLogin(String accountId, String accountPlatform, String platformName, String accountName){
		// Forwards the four values unchanged to the tracker.
		GSNTracker.login(accountId, accountPlatform, platformName, accountName);
	}
	
	public static void sendLoginZalo(String accountId, String accountPlatform, String platformName, String accountName){
		// The result is only printed; neither success nor failure reaches the caller.
		ZaloOAuth.Instance.submitAppUserData(accountId, accountPlatform, platformName, accountName, new AppUserDataCallback() { 
			@Override
			public void onResult(int status, String errorMessage) { 
				System.out.println("TRACK: "+ errorMessage +"ERROR : "+ status);
			} 
	});
}
}
