/*
 * Checks each SDK call the way a game makes it, under Robolectric. setUp starts a fresh gateway on
 * this machine and points the SDK's URLs at it, start() runs init and waits for code 1, and each
 * test then makes its own calls and checks the codes received, the gateway's recorded requests,
 * toasts, dialogs and the channel's log. Answers arrive on network threads and are posted to the
 * main looper, so settle() must run after every request or the codes never arrive. tearDown resets
 * the channel's static paid flag so that tests stay independent.
 */
package cn.belrira.kysdanysdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.belrira.kysdanysdk.domain.UserInfo;
import cn.belrira.kysdanysdk.utils.CrashLogUploader;
import cn.belrira.kysdanysdk.utils.KysdAnySDKExeUri;

import com.wandoujia.mariosdk.plugin.api.api.WandouGamesApi;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sdkgateway.SdkGateway;

/**
 * Each job of KysdAnySDKUser as a game runs it, against the gateway and channel SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class KysdAnySDKUserTest {

	/**
	 * Codes in arrival order; userInfo keeps only the last UserInfo passed.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	private UserInfo userInfo;
	private SdkGateway gateway;
	private Activity activity;
	private final KysdAnySDKUser user = KysdAnySDKUser.getInstance();

	@Before
	public void setUp() throws Exception {
		gateway = new SdkGateway();
		gateway.use();
		// setup() takes the activity through create, start and resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		gateway.stop();
		WandouGamesApi.setPaid(false);
	}

	/** init as a game calls it; code 1 comes one second later. */
	private void start() throws Exception {
		user.init(activity);
		// Set after init; code 1 is not delivered until a second later, so it still reaches this
		// listener.
		user.setListener((code, info) -> {
			codes.add(code);
			userInfo = info;
		});
		// First runs the answers to init's own requests, then moves the clock one second to fire
		// code 1.
		settle();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList(1), codes);
		// Cleared so each test's assertions see only the codes its own calls produce.
		codes.clear();
	}

	/** Waits until a request's answer has been posted to the main looper, and runs it. */
	private void settle() throws InterruptedException {
		ShadowLooper looper = shadowOf(getMainLooper());
		// Sleeps for up to 5 s while nothing is queued; if nothing ever comes, idle() still runs
		// and the test's assertions fail.
		for (int i = 0; i < 500 && looper.isIdle(); i++) {
			Thread.sleep(10);
		}
		looper.idle();
	}

	private void pay(String amount) throws Exception {
		// await returns the first match, so earlier requests are cleared to make it find this
		// payment's order.
		gateway.requests.clear();
		user.pay("token", "u1", "s1", "g1", "gold", "6", "1", "gold", amount, "r1", "role", "1", "0");
		settle();
	}

	private static String channelLog() {
		StringBuilder text = new StringBuilder();
		// Collects everything the channel logged under its tag, one line per entry.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WandouGamesApi")) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	@Test
	public void appStartHandsTheConfigToTheChannelSdk() {
		assertNotNull(KysdAnySDKApplication.getWandouGamesApi());
		// The appKey is the one from the app's configuration, read when the application starts.
		assertTrue(channelLog().contains("initPlugin appKey=100000001 securityKey=YOUR_SECURITY_KEY"));
	}

	@Test
	public void initReportsTheDeviceAndTheCrashLogs() throws Exception {
		// Written before start() so that init's crash upload finds the file.
		File log = new File(activity.getFilesDir(), CrashLogUploader.CRASH_LOG_DIR + "/1.log");
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "崩溃 NullPointerException".getBytes("UTF-8"));
		start();
		SdkGateway.Request report = gateway.await("OpenGameMobileInformation");
		// Status 1 means the gateway accepted the device report's sign.
		assertEquals(1, report.status);
		assertEquals("1", report.params.get("gameVersion"));
		// deviceInformation is base64-encoded JSON; Robolectric's display gives a width above 0.
		assertTrue(new JSONObject(new String(Base64.getDecoder().decode(report.params.get("deviceInformation"))))
				.getInt("screenWidth") > 0);
		SdkGateway.Request crash = gateway.await("RecordGameException");
		// Both uploads carry the same device guid.
		assertEquals(report.params.get("guid"), crash.params.get("guid"));
		assertTrue(new String(Base64.getDecoder().decode(crash.params.get("exceptionInfo")), "UTF-8")
				.contains("崩溃 NullPointerException"));
		// The file is deleted only after the answer arrives on another thread, so the test polls
		// for up to 5 s.
		for (int i = 0; i < 500 && log.exists(); i++) {
			Thread.sleep(10);
		}
		assertFalse(log.exists());
	}

	@Test
	public void loginGivesCode3WithTheToken() throws Exception {
		start();
		user.login("s1");
		settle();
		assertEquals(Arrays.asList(3), codes);
		// 32 characters: the MD5 hex digits the gateway makes from uid:token.
		assertEquals(32, userInfo.accessToken.length());
		assertTrue(userInfo.channelData.matches("uid=\\d+\\|token=.+"));
		assertEquals("s1", userInfo.userLastServer);
		// Thirteen digits, a timestamp in milliseconds.
		assertTrue(userInfo.userLastTime.matches("\\d{13}"));
		assertEquals("s1", userInfo.serverId);
		// The channel and game ids come from the app's configuration, not from the answer.
		assertEquals("12", userInfo.channelld);
		assertEquals("1001", userInfo.gameId);
	}

	@Test
	public void payOrdersThenTheChannelPays() throws Exception {
		start();
		// The channel answers unpaid until setPaid(true), so this first payment ends with 19.
		pay("600");
		// The price of 600 becomes an order amount of 6.
		assertEquals("6", gateway.await("CreateAnySdkOrder").params.get("amount"));
		// The channel is charged the unconverted 600, for the goods name gold.
		assertTrue(channelLog().contains(" gold 600\n"));
		WandouGamesApi.setPaid(true);
		pay("600");
		assertEquals(Arrays.asList(19, 18), codes);
	}

	@Test
	public void loginOutAsksFirst() throws Exception {
		start();
		user.loginOut("u1");
		// The negative button cancels the logout and gives 9; the positive button below gives 8
		// and sends Logout with the userId.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		user.loginOut("u1");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList(9, 8), codes);
		assertEquals("u1", gateway.await("Logout").params.get("userId"));
	}

	@Test
	public void switchAccountLogsOutAndSignsInAgain() throws Exception {
		start();
		user.login("s1");
		settle();
		user.switchAccount();
		settle();
		// A switch gives 16 and then a fresh code 3 from signing in again.
		assertEquals(Arrays.asList(3, 16, 3), codes);
	}

	@Test
	public void enterPlatformOpensTheAccountScreen() throws Exception {
		start();
		user.login("s1");
		// No settle is needed, because the channel's login sets its player before it returns, so
		// the toast can already name it.
		user.enterPlatform();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("账号 "));
	}

	@Test
	public void resumeAndPauseReachTheChannelSdk() throws Exception {
		start();
		user.onResume();
		user.onPause();
		// endsWith checks that these were the last two calls to reach the channel.
		assertTrue(channelLog().endsWith("onResume Activity\nonPause Activity\n"));
	}

	@Test
	public void loginFailsWithCode7() throws Exception {
		start();
		// The cancelled login gives 7; the login with an empty server id gives 7 too, and its
		// toast shows the gateway's message.
		WandouGamesApi.cancelNextLogin();
		user.login("s1");
		user.login("");
		settle();
		assertEquals(Arrays.asList(7, 7), codes);
		assertEquals("missing gameServerId", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payFailsWithoutAnOrder() throws Exception {
		start();
		// 50 converts to 0, which the gateway rejects with status 4.
		pay("50");
		assertEquals(4, gateway.await("CreateAnySdkOrder").status);
		// With the gateway stopped, the request fails, a toast appears, and the result is 19.
		gateway.stop();
		pay("600");
		assertEquals("网络不给力，请稍后重试", ShadowToast.getTextOfLatestToast());
		// With no network, the result is 21.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		pay("600");
		assertEquals(Arrays.asList(19, 19, 21), codes);
	}

	/** A callback that notes the request's name, whether it ran on the main looper, and the answer. */
	private static KysdAnySDKExeUri.KysdAnySDKHttpConnectionCallback note(List<String> answers, String name) {
		// Records the thread an answer arrived on, to check that callbacks run on the main looper.
		return json -> answers.add(name + (Looper.myLooper() == getMainLooper() ? " main " : " worker ") + json);
	}

	@Test
	public void exeUriAnswersEachRequestOnItsThreadAndKeepsCookies() throws Exception {
		KysdAnySDKExeUri exeUri = new KysdAnySDKExeUri();
		List<String> answers = new CopyOnWriteArrayList<String>();
		// The value holds a space and an ampersand, so it is only received intact if the request
		// encodes it.
		Map<String, String> map = new TreeMap<String, String>(Map.of("userId", "a b&c"));
		exeUri.asyncConnect(gateway.url() + "/Loginv2/Logout", map, KysdAnySDKExeUri.HttpMethod.POST, note(answers, "post"));
		exeUri.asyncConnect(gateway.url() + "/nowhere", KysdAnySDKExeUri.HttpMethod.GET, note(answers, "get"));
		for (int i = 0; i < 500 && answers.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		// A set is used because the two requests may finish in either order; the unknown path
		// answers 404 with no body, which reaches the callback as null.
		assertEquals(Set.of("post main {\"status\":1,\"msgCode\":\"success\"}", "get main null"), Set.copyOf(answers));
		// asyncConnect empties the map it is given.
		assertTrue(map.isEmpty());
		assertEquals("a b&c", gateway.await("Logout").params.get("userId"));
		map.put("userId", "a b&c+中");
		// The parameters are added to a query string the URL already has; the plus sign and the
		// Chinese character must come through unchanged.
		exeUri.asyncConnect(gateway.url() + "/Loginv2/Logout?channelId=12", map, KysdAnySDKExeUri.HttpMethod.GET, note(answers, "get"));
		settle();
		// With an empty map, the URL's own query is all that is sent.
		exeUri.asyncConnect(gateway.url() + "/Loginv2/Logout?gameId=1001", new TreeMap<String, String>(), KysdAnySDKExeUri.HttpMethod.GET, note(answers, "get"));
		settle();
		assertEquals(Map.of("channelId", "12", "userId", "a b&c+中"), gateway.requests.get(2).params);
		assertEquals(Map.of("gameId", "1001"), gateway.requests.get(3).params);
		// The session cookie set by an earlier answer is sent with a later request.
		assertTrue(gateway.requests.get(3).cookie.startsWith("session="));
	}

	@Test
	public void signSplitAndValuationRules() {
		Map<String, String> params = new TreeMap<String, String>(Map.of("b", "X", "a", "1"));
		assertEquals("9758484a5e52931c8ed842d7794b28bb", KysdAnySDKBaseUser.getMD5SignData(params, "key", "K"));
		// Signing leaves the caller's map unchanged, with still two entries.
		assertEquals(2, params.size());
		assertEquals(Map.of("uid", "7", "token", "a"), user.spliteString("uid=7|token=a"));
		// The price is divided by 100 and rounded down: 699 gives 6.
		assertEquals("6", user.conversionValuation("699"));
		// parseSDKConfigXML reads through this static context, so the context is set first.
		KysdAnySDKBaseUser.mContext = activity;
		assertEquals("100000001", KysdAnySDKBaseUser.parseSDKConfigXML("appKey"));
	}
}
