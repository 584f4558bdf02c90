package cn.belrira.kysdanysdk.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 网络连接类
 */
public class KysdAnySDKExeUri {
	
	/**
	 * 网络请求方式
	 */
	public enum HttpMethod {
		GET, POST;
	}
	
	/**
	 * 网络回调接口
	 */
	public static interface KysdAnySDKHttpConnectionCallback {
		
		/**
		 * 网络请求完成回调，失败时 json 为 null
		 * 
		 * @param json
		 */
		public void execute(String json);
	}
	
	/**
	 * Runs on the thread that created this object and hands each request's result, which the
	 * message carries with its callback, to that callback there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Object[] answer = (Object[]) msg.obj;
				((KysdAnySDKHttpConnectionCallback) answer[0]).execute((String) answer[1]);
				break;
			}
			return false;
		}
	});
	/**
	 * Set by asyncConnect. It picks handler delivery over a direct call on the worker thread, and
	 * syncConnect takes it for its request and resets it before the request starts.
	 */
	private boolean async = false;

	private HttpUriRequest getRequest(String url, Map<String, String> map,
			HttpMethod method) {

		HttpUriRequest request = null;
		// POST sends the entries form-encoded in the body. The map is cleared in finally, even
		// when encoding fails.
		if (method.equals(HttpMethod.POST)) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

			if (map != null) {
				for (String key : map.keySet()) {
					params.add(new BasicNameValuePair(key, map.get(key)));
				}
			}

			try {
				UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(
						params);
				HttpPost post = new HttpPost(url);
				post.setEntity(httpEntity);

				request = post;

			} catch (UnsupportedEncodingException e) {
				// This escapes the IOException handlers. finally still delivers null before the
				// thread ends.
				throw new RuntimeException(e.getMessage(), e);
			} finally {
				if (map != null) {
					map.clear();
				}
			}

		} else {

			if (url.indexOf("?") < 0) {
				url += "?";
			} else {
				url += "&";
			}

			if (map != null) {
				for (String key : map.keySet()) {
					url += key + "=" + Uri.encode(map.get(key)) + "&";
				}
			}
			url = url.substring(0, url.length() - 1);

			request = new HttpGet(url);

			if (map != null) {

				// The caller's map is emptied after use.
				map.clear();
			}

		}

		return request;
	}

	public void syncConnect(String url, HttpMethod method,
			KysdAnySDKHttpConnectionCallback callback) {

		syncConnect(url, null, method, callback);

	}

	/**
	 * 
	 * @param url
	 *            请求的接口地址
	 * @param map
	 *            传送的参数
	 * @param method
	 *            请求方式，POST,GET两种方式
	 * @param callback
	 *            回调接口
	 */
	public void syncConnect(final String url, final Map<String, String> map, final HttpMethod method,
			final KysdAnySDKHttpConnectionCallback callback) {

		final boolean deliverAsync = async;
		async = false;

		new Thread(new Runnable() {

			public void run() {
				String result = null;

				BufferedReader reader = null;

				DefaultHttpClient httpClient = null;

				try {

					MyHttpClient client = new MyHttpClient();
					// Connect timeout is 5000 ms and read timeout is 30000 ms.
					httpClient = client.getHttpClient(5000, 30000);

					KysdAnySDKCookies cookies = new KysdAnySDKCookies();

					// Stored cookies are loaded before the request and saved back after it.
					httpClient.setCookieStore(cookies.getCookie());

					HttpUriRequest request = getRequest(url, map, method);

					HttpResponse response = httpClient.execute(request);

					cookies.setCookie(httpClient.getCookieStore());

					int statusCode = response.getStatusLine().getStatusCode();

					// Any status other than 200 leaves result null.
					if (statusCode == HttpStatus.SC_OK) {
						reader = new BufferedReader(new InputStreamReader(
								response.getEntity().getContent()));

						StringBuilder builder = new StringBuilder();
						// readLine drops line breaks, so the body is joined into one line.
						String line = reader.readLine();
						while (line != null) {
							builder.append(line);
							line = reader.readLine();
						}

						result = builder.toString();
					}

				} catch (ClientProtocolException e) {
					// 出错时 result 为 null，在 finally 中回调
				} catch (IOException e) {
					// 出错时 result 为 null，在 finally 中回调
				} finally {

					try {

						// In async mode the result is posted to the handler's thread. Otherwise
						// the callback runs on this worker thread.
						if (deliverAsync) {
							handler.obtainMessage(1, new Object[] { callback, result }).sendToTarget();
						} else {
							callback.execute(result);
						}

						if (reader != null) {
							reader.close();
						}

					} catch (IOException ex) {
					}

					// Closes this request's connections, read or not.
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
				}

			}
		}).start();
	}
	
	/**
	 * 异步网络请求
	 * 
	 * @param url
	 *            请求的接口地址
	 * @param method
	 *            请求方式，POST,GET两种方式
	 * @param callback
	 *            回调接口
	 */
	public void asyncConnect(String url, HttpMethod method, KysdAnySDKHttpConnectionCallback callback) {

		asyncConnect(url, null, method, callback);
	}

	/**
	 * 
	 * @param url
	 *            请求的接口地址
	 * @param map
	 *            传送的参数
	 * @param method
	 *            请求方式，POST,GET两种方式
	 * @param callback
	 *            回调接口
	 */
	public void asyncConnect(final String url, final Map<String, String> map, final HttpMethod method, final KysdAnySDKHttpConnectionCallback callback) {

		async = true;
		syncConnect(url, map, method, callback);
	}

	public class MyHttpClient extends DefaultHttpClient {

		/**
		 * Returns a new client with these timeouts, not this instance.
		 */
		public DefaultHttpClient getHttpClient(int timeout, int socketTimeout) {
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
			return new DefaultHttpClient(httpParams);
		}

	}

}
