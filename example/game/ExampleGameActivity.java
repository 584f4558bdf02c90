/*
 * Everything here runs from the listener's codes: onCreate starts the SDK and registers one
 * listener, code 1 leads to login, and code 3 leads straight to a purchase made with that login's
 * token.
 */
package game;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.belrira.kysdanysdk.KysdAnySDKUser;
import cn.belrira.kysdanysdk.domain.UserInfo;
import cn.belrira.kysdanysdk.sdkinterface.KysdAnySDKListener;
import cn.belrira.kysdanysdk.utils.JSONHelper;

/**
 * An example game: it starts the SDK, signs the player in once the SDK is ready, and buys 60 gold
 * (6 yuan) once the player is signed in.
 */
public class ExampleGameActivity extends Activity {

	private final KysdAnySDKUser sdk = KysdAnySDKUser.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk.init(this);
		sdk.setListener(new KysdAnySDKListener() {
			@Override
			public void onCallBack(int code, UserInfo userInfo) {
				Log.i("game", "callback " + code + " " + JSONHelper.toJSON(userInfo));
				if (code == 1) {
					sdk.login("1");
				} else if (code == 3) {
					// channelData comes as uid=<id>|token=<token>, and spliteString turns it into
					// a map, so uid=7|token=a gives uid 7.
					String uid = sdk.spliteString(userInfo.channelData).get("uid");
					// 600 is what the channel is charged, while the order sent to the gateway gets
					// 6, since conversionValuation drops the last two digits (699 gives 6).
					sdk.pay(userInfo.accessToken, uid, "1", "gold60", "60金币", "600", "1", "60金币", "600", "role1", "勇者", "10", "0");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume();
	}

	@Override
	protected void onPause() {
		sdk.onPause();
		super.onPause();
	}
}
