/*
 * Keeps a single CookieStore for every instance because the field is static. The test shows a
 * later request carrying the session cookie that an earlier answer set.
 */
package cn.belrira.kysdanysdk.utils;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * 保存网络请求的cookie，下一次请求时带上
 */
public class KysdAnySDKCookies {

	private static CookieStore cookieStore = new BasicCookieStore();

	/**
	 * 下一次请求要带上的cookie
	 */
	public CookieStore getCookie() {
		return cookieStore;
	}

	/**
	 * 保存请求之后的cookie
	 */
	public void setCookie(CookieStore cookie) {
		// Replaces the store that all instances share.
		cookieStore = cookie;
	}
}
