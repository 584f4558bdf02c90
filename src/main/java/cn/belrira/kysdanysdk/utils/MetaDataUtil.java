/*
 * Reads one meta-data entry from the application's manifest entry and returns it as text.
 */
package cn.belrira.kysdanysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取AndroidManifest.xml中application的meta-data
 */
public class MetaDataUtil {

	/**
	 * @return meta-data的值，没有时为null
	 */
	public static String getMetaDataValue(String name, Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the application declares no meta-data at all.
			if (info.metaData != null && info.metaData.get(name) != null) {
				// Numeric manifest values come back as Integer or Float, so String.valueOf turns a
				// value such as 100000001 back into text.
				return String.valueOf(info.metaData.get(name));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The failure is only printed, and the method falls through to null.
			e.printStackTrace();
		}
		return null;
	}
}
