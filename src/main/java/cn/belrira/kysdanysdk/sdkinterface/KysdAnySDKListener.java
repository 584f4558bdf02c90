package cn.belrira.kysdanysdk.sdkinterface;

import cn.belrira.kysdanysdk.domain.UserInfo;

/**
 * SDK回调接口，游戏通过setListener传入
 */
public interface KysdAnySDKListener {

	/**
	 * @param code
	 *            回调码：1初始化完成，3登陆成功，7登陆失败，8注销，9取消注销，16切换账号，18支付成功，19支付失败，21没有网络
	 * @param userInfo
	 *            用户信息，登陆成功以外为空
	 */
	public void onCallBack(int code, UserInfo userInfo);
}
