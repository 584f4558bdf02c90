/*
 * Unlike the channel SDK, which works through its own service, this finishes every call at once on
 * the caller's thread: initPlugin only logs, login calls back before returning, pay answers from
 * the static paid flag, and startAccountActivity only shows a toast.
 */
package com.wandoujia.mariosdk.plugin.api.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.wandoujia.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLogoutFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.model.LoginFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.LogoutFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.PayResult;
import com.wandoujia.mariosdk.plugin.api.model.model.UnverifiedPlayer;

import java.util.Random;
import java.util.UUID;

/**
 * Stand-in for the channel SDK, whose sign-in and billing service can't be had here.
 * Login signs a player in with an id and a token that it makes; every payment is answered
 * unpaid unless a test's own call to setPaid says otherwise.
 */
public class WandouGamesApi {

	private static final String TAG = "WandouGamesApi";

	private static boolean paid = false;
	private static boolean cancelNextLogin = false;

	private final long appKey;
	private boolean logEnabled = false;
	private Activity activity;
	private UnverifiedPlayer player;

	/**
	 * For tests only: whether the following payments succeed.
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * For tests only: the player cancels the next login.
	 */
	public static void cancelNextLogin() {
		cancelNextLogin = true;
	}

	public static void initPlugin(Context context, long appKey, String securityKey) {
		Log.i(TAG, "initPlugin appKey=" + appKey + " securityKey=" + securityKey);
	}

	private WandouGamesApi(long appKey) {
		this.appKey = appKey;
	}

	public static class Builder {
		private final long appKey;

		public Builder(Context context, long appKey, String securityKey) {
			this.appKey = appKey;
		}

		public WandouGamesApi create() {
			return new WandouGamesApi(appKey);
		}
	}

	public void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public void init(Activity activity) {
		this.activity = activity;
		log("init appKey=" + appKey);
	}

	public void login(OnLoginFinishedListener listener) {
		if (cancelNextLogin) {
			cancelNextLogin = false;
			if (listener != null) {
				listener.onLoginFinished(LoginFinishType.CANCEL, null);
			}
			return;
		}
		player = new UnverifiedPlayer(String.valueOf(new Random().nextInt(1000000)), UUID.randomUUID().toString());
		log("login uid=" + player.getId());
		if (listener != null) {
			listener.onLoginFinished(LoginFinishType.LOGIN, player);
		}
	}

	public void logout(OnLogoutFinishedListener listener) {
		player = null;
		log("logout");
		listener.onLoginFinished(LogoutFinishType.LOGOUT);
	}

	public void startAccountActivity() {
		Toast.makeText(activity, player == null ? "未登录" : "账号 " + player.getId(), Toast.LENGTH_SHORT).show();
	}

	public void pay(Activity activity, String goodsName, long amount, String orderId, OnPayFinishedListener listener) {
		log("pay " + orderId + " " + goodsName + " " + amount);
		if (paid) {
			listener.onPaySuccess(new PayResult());
		} else {
			listener.onPayFail(new PayResult());
		}
	}

	public void onResume(Activity activity) {
		log("onResume " + activity.getClass().getSimpleName());
	}

	public void onPause(Activity activity) {
		log("onPause " + activity.getClass().getSimpleName());
	}

	private void log(String message) {
		if (logEnabled) {
			Log.i(TAG, message);
		}
	}
}
