/*
 * Collects device details for upload, each read separately from Android system services, Build and
 * /sys files.
 */
package cn.belrira.kysdanysdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 手机信息工具类，设备拒绝提供的值（没有权限、没有文件）为空字符串
 */
public class KysdAnySDKUtil {

	/**
	 * 由设备的Build信息生成的手机唯一标识码，同一台手机不变
	 */
	public static String getUUID() {
		// A device whose Build values all match another's gets the same id.
		String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
		// Each int hash is sign-extended to a long, so a hash of -1 becomes ffffffffffffffff, and
		// the upper 32 bits of each half are always all zeros or all ones.
		return new UUID(device.hashCode(), Build.FINGERPRINT.hashCode()).toString();
	}

	/**
	 * AndroidManifest.xml中的versionCode
	 */
	public static String getVersionCode(Context context) {
		try {
			// If the package lookup fails, this returns an empty string.
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * UTF-8字节的base64，不换行
	 */
	public static String getKysdBase64(String text) {
		// Without NO_WRAP, Android's Base64 inserts a newline every 76 characters, which would
		// break values sent as request parameters.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * 网络运营商名称，没有SIM卡时为空
	 */
	public static String getSimType(Context context) {
		String name = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
		// Guards against null, so callers always get a string.
		return name == null ? "" : name;
	}

	/**
	 * @return 1 WAP，2 2G，3 3G及以上，4 WIFI，没有网络时为0
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// With no active or no connected network this returns 0; the test sets the active network
		// to null to get code 21.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Wi-Fi is checked first, so a Wi-Fi network always gives 4 whatever its extra info says.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 4;
		}
		// For mobile networks the extra info is the APN name, so any name containing wap, in any
		// case, gives 1.
		if (info.getExtraInfo() != null && info.getExtraInfo().toLowerCase().contains("wap")) {
			return 1;
		}
		// Only these five subtypes count as 2G; every other value, NETWORK_TYPE_UNKNOWN and LTE
		// included, gives 3.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		default:
			return 3;
		}
	}

	/**
	 * @return imei, iesi(imsi), mac, phoneType(手机型号)
	 */
	public static Map<String, String> getPhoneState(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		// The empty defaults keep both keys present when the permission is missing. A null
		// returned by the telephony calls is stored as null.
		map.put("imei", "");
		map.put("iesi", "");
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// If getSubscriberId throws after getDeviceId has succeeded, imei keeps its value and
			// iesi stays empty.
			map.put("imei", telephonyManager.getDeviceId());
			map.put("iesi", telephonyManager.getSubscriberId());
		} catch (SecurityException e) {
			// 没有读取手机状态的权限
		}
		// Taken from the application context, because a WifiManager obtained from an activity
		// context can leak it on older Android versions.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Since Android 6 this always returns 02:00:00:00:00:00 to apps.
		map.put("mac", wifiManager.getConnectionInfo().getMacAddress());
		map.put("phoneType", Build.MODEL);
		return map;
	}

	/**
	 * Each call queries ActivityManager afresh, so total and free memory come from two separate
	 * snapshots.
	 */
	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	/**
	 * 内存总数，字节
	 */
	public static long getTotalMemory(Context context) {
		return getMemoryInfo(context).totalMem;
	}

	/**
	 * 可用内存，字节
	 */
	public static long getFreeMemory(Context context) {
		return getMemoryInfo(context).availMem;
	}

	/**
	 * CPU最大频率，kHz
	 */
	public static String getMaxCpuFreq() {
		// Reads cpu0 only. The value is in kHz, so 1800000 means 1.8 GHz, and the result is empty
		// when the file is missing or unreadable.
		return readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
	}

	/**
	 * CPU当前频率，kHz
	 */
	public static String getCurCpuFreq() {
		return readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
	}

	private static String readFirstLine(String path) {
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line = reader.readLine();
			// The first line is trimmed; an empty file gives an empty string.
			return line == null ? "" : line.trim();
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Android系统版本
	 */
	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}
}
