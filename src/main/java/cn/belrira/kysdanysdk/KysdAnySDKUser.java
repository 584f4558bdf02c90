/*
 * Wires one game channel's login, logout and pay flows to the game server and reports each outcome
 * to the listener as a numeric code. init reads the channel and game ids from manifest metadata,
 * builds the key-sorted parameter map and the HTTP helper, then initializes the channel API;
 * login, pay and the lifecycle calls all rely on what it sets, so it must run first. After a
 * channel login, the uid and token go, signed, to the server, whose answer becomes code 3 or 7.
 * Pay first gets an order through getOrder and only then opens the channel's pay screen.
 */
package cn.belrira.kysdanysdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.belrira.kysdanysdk.domain.TokenResult;
import cn.belrira.kysdanysdk.domain.TokenResultData;
import cn.belrira.kysdanysdk.sdkinterface.KysdAnySDKListener;
import cn.belrira.kysdanysdk.utils.CrashLogUploader;
import cn.belrira.kysdanysdk.utils.JSONHelper;
import cn.belrira.kysdanysdk.utils.KysdAnySDKExeUri;
import cn.belrira.kysdanysdk.utils.KysdAnySDKUtil;
import cn.belrira.kysdanysdk.utils.MetaDataUtil;
import cn.belrira.kysdanysdk.utils.PermissionHelper;

import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLoginFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnLogoutFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.callback.OnPayFinishedListener;
import com.wandoujia.mariosdk.plugin.api.model.model.LoginFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.LogoutFinishType;
import com.wandoujia.mariosdk.plugin.api.model.model.PayResult;
import com.wandoujia.mariosdk.plugin.api.model.model.UnverifiedPlayer;

import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * 用户登陆管理类,单例类
 */
public class KysdAnySDKUser extends KysdAnySDKBaseUser {

	private KysdAnySDKUser() {
	}

	private static KysdAnySDKUser anySDKUser;

	/**
	 * 获取用户登陆管理类实例
	 */
	public static KysdAnySDKUser getInstance() {
		// Created on the first call and reused afterward.
		if (anySDKUser == null) {
			anySDKUser = new KysdAnySDKUser();
		}
		return anySDKUser;
	}

	private static final int INIT = 100;
	private static final int GAME_QUICK_SCREEN = 200;

	/**
	 * A Handler built from a Callback alone binds to the looper of the constructing thread, so the
	 * first getInstance call must come from a thread that has one, such as the main thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// init posts this 1000 ms after it runs, giving the caller time to call setListener;
			// code 1 then carries no user data.
			case INIT:

				if (mKysdAnySDKListener != null) {
					// 初始化SDK
					mKysdAnySDKListener.onCallBack(1,getUserInfo(null));
				} else {
					Toast.makeText(
							mContext,
							"初始化完成后，请立即设置监听！", Toast.LENGTH_LONG)
							.show();
				}

				break;

			 case GAME_QUICK_SCREEN:
			 // Starts the channel login, as login() does.
			 mLogining();
			 break;

			}
			return false;
		}
	});

	// 初始化anysdk
	private static void initApp(Context context) {
		// The API object is static and comes from the application class; the cast needs an
		// Activity context, or a ClassCastException follows.
		wandouGamesApi = KysdAnySDKApplication.getWandouGamesApi();
		wandouGamesApi.init((Activity) context);
	}

	private static WandouGamesApi wandouGamesApi;

	private void mInit() {
		initApp(mContext);
	}

	private void mLogining() {

		wandouGamesApi.login(new OnLoginFinishedListener() {

			@Override
			public void onLoginFinished(LoginFinishType type,
					UnverifiedPlayer unverifiedPlayer) {

				switch (type) {
				// A cancelled login gets code 7, the same code as a server rejection, so the
				// listener can't tell the two apart by code.
				case CANCEL:
					mKysdAnySDKListener.onCallBack(7,getUserInfo(null));
					break;

				default:

					String token = unverifiedPlayer.getToken();
					// For id 42 and token abc this gives "uid=42|token=abc".
					String channelData = "uid="+unverifiedPlayer.getId()+"|"+"token="+token;
					
					Log.i("kysd", "channelId"+mChannelId+"anySDKGameId"+mAnySDKGameId+"serverId"+mServerId);
					
					clientGetTokenAndServers(channelData);
					break;
				}
			}
		});
	}

	/**
	 * 让玩家登录SDK平台，登录网络联网进行登录
	 **/
	public void login(String serverId) {

		// Kept for the gameServerId request parameter and for the later logout report.
		mServerId = serverId;

		handler.sendEmptyMessageDelayed(1, 1);
		mLogining();
	}

	private void clientGetTokenAndServers(String channelData) {

		// The shared map is emptied by the request builder once the URL or form is built, so every
		// call refills it from scratch.
		map.put("channelId", mChannelId);
		map.put("gameId", mAnySDKGameId);
		map.put("gameServerId", mServerId);

		map.put("channelData", channelData);

		map.put("guid", uuid);

		// The signature is computed over the raw channelData; the Base64 form only replaces it
		// afterward, just before sending.
		map.put("sign", getMD5SignData(map, "sign_key", "ANYSDK_CLIENT_GET_TOKEN_SERVERS"));

		String kysdBase64 = KysdAnySDKUtil.getKysdBase64(channelData);

		map.remove("channelData");

		map.put("channelData", kysdBase64);

		// With a GET the sorted map becomes the query in key order, channelData first and sign
		// last.
		exeUri.asyncConnect(KYSD_ANYSDK_CLIENGETTOKENANDSERVERS_V2, map,
				KysdAnySDKExeUri.HttpMethod.GET, new KysdAnySDKExeUri.KysdAnySDKHttpConnectionCallback() {

					@Override
					public void execute(String json) {
						try {
							// A null body means the request failed or the status was not 200.
							if (json == null) {
								
								if (PermissionHelper.isNetworkAvailable(mContext)) {
									Toast.makeText(mContext, "您的网络不给力，请稍后再试", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(mContext, "网络不给力哦", Toast.LENGTH_LONG).show();
								}
								
							} else {
								TokenResult result = JSONHelper.parseObject(json,
										TokenResult.class);

								TokenResultData tokenResultData = result
										.getData();

								// The access token is stored whatever the status is. A failed status
								// may come without data.
								mAccessToken = tokenResultData == null ? null : tokenResultData
										.getAccessToken();

								// Status 1 is success and yields code 3 with the server's token
								// data.
								if (result.getStatus() == 1) {
									mKysdAnySDKListener	.onCallBack(3,getUserInfo(tokenResultData));
								} else {

									String msg = result.getMsgCode();
									Toast.makeText(
											mContext,
											msg,
											Toast.LENGTH_LONG).show();

									mKysdAnySDKListener.onCallBack(7,getUserInfo(tokenResultData));

								}
							}
						} catch (Exception e) {
							// An answer that can't be read fails the login with code 7.
							mKysdAnySDKListener.onCallBack(7,getUserInfo(null));
						}

					}
				});
	}

	/**
	 * 进入用户平台
	 **/
	public void enterPlatform() {

		wandouGamesApi.startAccountActivity();
	}

	/**
	 * 显示浮动按钮，此渠道无需处理
	 **/
	public void showFloatingView() {
		// 不需要调用

	}

	/**
	 * 隐藏浮动按钮，此渠道无需处理
	 **/
	public void hideFoatingView() {
		// 不需要调用

	}

	/**
	 * 弹出退出确认框，确认后注销并告知服务器
	 * @param channelUserId
	 */
	private void showLoginoutView(final String channelUserId) {

		// The dialog needs an Activity context to be shown.
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确认退出吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				wandouGamesApi
						.logout(new OnLogoutFinishedListener() {

							@Override
							public void onLoginFinished(LogoutFinishType type) {
								// The server is told of the exit whatever logout type comes back.
								anySDKExit(mChannelId, mAnySDKGameId, mServerId, channelUserId);
								
								mKysdAnySDKListener
								.onCallBack(8,getUserInfo(null));

							}
						});

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				// Code 9 reports that the user kept the session.
				mKysdAnySDKListener
				.onCallBack(9,getUserInfo(null));
			}
		});
		
		builder.create().show();

		
	}
	/**
	 * 用户注销
	 * 
	 * @param channelUserId
	 */
	public void loginOut(final String channelUserId) {

		showLoginoutView(channelUserId);

	}

	/**
	 * 提交登陆角色信息
	 **/
	public void submitLoginGameRole(Map<String,String> params) {

	}

	/**
	 * 实名注册，此渠道无需处理
	 */
	public void realNameRegister() {

	}

	/**
	 * 防沉迷查询，此渠道无需处理
	 */
	public void antiAddictionQuery(String code, String username) {

	}

	/**
	 * 退出游戏前调用
	 */
	public void release() {

	}

	/**
	 * Fields are set before mInit because the channel init and the delayed INIT message both read
	 * them.
	 */
	public void init(Context context) {
		mContext = context;
		uuid = KysdAnySDKUtil.getUUID();
		mChannelId = MetaDataUtil.getMetaDataValue("channelId", context);
		mAnySDKGameId = MetaDataUtil.getMetaDataValue("anySDKGameId", context);
		mGameVersion = KysdAnySDKUtil.getVersionCode(mContext);
		handler.sendEmptyMessageDelayed(INIT, 1000);
		// 按键名排序，用于生成签名
		map = new TreeMap<String, String>(new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				// Plain String order, so "channelData" sorts before "channelId" since 'D' (0x44)
				// is below 'I' (0x49).
				return lhs.compareTo(rhs);
			}
		});
		exeUri = new KysdAnySDKExeUri();
		getUserPhoneInfo();
		// A failed crash-log upload is only printed; init carries on.
		try {
			CrashLogUploader.uploadCrashLog(mContext);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mInit();
	}

	@Override
	public void onResume() {
		// Needs mContext from init, and it must be an Activity.
		wandouGamesApi.onResume((Activity) mContext);
	}

	@Override
	public void onPause() {
		wandouGamesApi.onPause((Activity) mContext);
	}

	@Override
	public void onDestroy() {
		// 暂不处理
	}

	/**
	 *	充值
	 */
	public void pay(final String token, final String channelUserId,final String serverId, final String goodsId, final String goodsName, final String goodsPrice, final String goodsNum, final String goodsData, final String amount, final String roleId, final String roleName, final String roleGrade, final String roleBalance) {

		getOrder(mContext, token, channelUserId, serverId, goodsId, goodsName, goodsPrice, goodsNum, goodsData, amount, roleId, roleName, roleGrade, roleBalance, new KysdAnySDKUserCallback() {
			
			@Override
			public void callBack() {
				// Runs only after getOrder calls back, reading mAnySDKOrder and mNotifyurl as they
				// are at that moment.
				anySDKPay(mContext,mAnySDKOrder,mNotifyurl, token, channelUserId, serverId, goodsId, goodsName, goodsPrice, goodsNum, goodsData, amount, roleId, roleName, roleGrade, roleBalance);
			}
		});
		
		
	}
	
	
	private void anySDKPay(Context context, String anySDKOrder,String notifyUrl,String token, String channelUserId,
			String serverId, String goodsId, String goodsName,
			String goodsPrice, String goodsNum, String goodsData,
			String amount, String roleId, String roleName,
			String roleGrade, String roleBalance) {

		Log.i("kysd", "anySdkOrder = "+anySDKOrder);
		Log.i("kysd", "amount = "+amount);
		
		// amount must be a whole-number string: "600" becomes 600L, while "6.00" throws
		// NumberFormatException.
		wandouGamesApi.pay((Activity)context, goodsName, Long.valueOf(amount), anySDKOrder,
				new OnPayFinishedListener() {

				@Override
				public void onPayFail(PayResult payResult) {

					// Failure reports 19 and success 18, neither with user data.
					mKysdAnySDKListener.onCallBack(19,getUserInfo(null));
				}

				@Override
				public void onPaySuccess(PayResult payResult) {
					mKysdAnySDKListener.onCallBack(18,getUserInfo(null));
				}
			});
		
	}

	public void setListener(KysdAnySDKListener listener) {
		// Later callbacks call the listener without a null check, so set it before the INIT
		// message fires and before logging in.
		mKysdAnySDKListener = listener;
	}

	/**
	 * 销毁浮动按钮
	 */
	public void destoryFloatButton() {

	}

	public void switchAccount() {

		// Logout reports code 16. Once it is done the new account logs in as login() does, with the
		// server token exchange.
		wandouGamesApi
				.logout(new OnLogoutFinishedListener() {

					@Override
					public void onLoginFinished(LogoutFinishType type) {
						mKysdAnySDKListener
								.onCallBack(16,getUserInfo(null));
						// Starts a fresh channel login, whose result goes through the same server
						// token exchange.
						mLogining();
					}
				});
	}

}
