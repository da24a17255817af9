/*
 * Hosts the Google token flow: onCreate hands this activity to GoogleUtils and starts the fetch.
 * Results of screens that flow starts come back here and are passed on to GoogleUtils so it can go
 * on.
 */
package gsn.game.zingplaynew3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import gsn.zingplay.utils.social.GoogleUtils;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleUtils.initGoogleUtil(this);
		GoogleUtils.startGetAccesstoken();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GoogleUtils.onActivityResult(requestCode, resultCode, data);
	}
}
