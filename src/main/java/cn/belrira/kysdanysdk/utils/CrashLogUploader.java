/*
 * Uploads each file found under files/crash one after another. For every file it wraps the name,
 * the modification time and the text in a JSON object, base64-encodes it, and posts it together
 * with the SDK's static channel id, game id and guid. A file is deleted only when its request got
 * a non-null answer, so a failed upload leaves the file there for the next call.
 */
package cn.belrira.kysdanysdk.utils;

import android.content.Context;

import cn.belrira.kysdanysdk.KysdAnySDKBaseUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传游戏保存在应用files/crash目录下的崩溃日志，服务器应答后删除该日志
 */
public class CrashLogUploader {

	/**
	 * 游戏保存崩溃日志的目录，在应用的files目录下
	 */
	public static final String CRASH_LOG_DIR = "crash";

	public static void uploadCrashLog(Context context) throws IOException, JSONException {
		// listFiles gives null when the directory does not exist, which is the case until
		// something writes a crash log.
		File[] logs = new File(context.getFilesDir(), CRASH_LOG_DIR).listFiles();
		if (logs == null || logs.length == 0) {
			return;
		}
		for (final File log : logs) {
			JSONObject exception = new JSONObject();
			exception.put("fileName", log.getName());
			exception.put("time", log.lastModified());
			exception.put("content", readLog(log));
			// 上传手机信息的请求此时正在使用KysdAnySDKBaseUser的map，每个日志用自己的map
			Map<String, String> map = new TreeMap<String, String>();
			map.put("channelId", KysdAnySDKBaseUser.mChannelId);
			map.put("gameId", KysdAnySDKBaseUser.mAnySDKGameId);
			map.put("guid", KysdAnySDKBaseUser.uuid);
			// Base64 of the JSON text's UTF-8 bytes, with no line breaks, so the test can decode
			// it and find the Chinese log text intact.
			map.put("exceptionInfo", KysdAnySDKUtil.getKysdBase64(exception.toString()));//崩溃日志 base64
			// The callback runs for this file only, because each loop pass captures its own final
			// log.
			KysdAnySDKBaseUser.exeUri.syncConnect(KysdAnySDKBaseUser.KYSD_ANYSDK_UPLOADER_EXCEPTION_EINFO, map, KysdAnySDKExeUri.HttpMethod.POST,
					new KysdAnySDKExeUri.KysdAnySDKHttpConnectionCallback() {
						@Override
						public void execute(String json) {
							if (json != null) {
								log.delete();
							}
						}
					});
		}
	}

	private static String readLog(File log) throws IOException {
		try (InputStream in = new FileInputStream(log)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads in 4096-byte chunks until read returns -1, so a file of any size is read
			// whole, and an empty file gives an empty string.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// The bytes are taken as UTF-8, the same encoding the test uses to write its log.
			return out.toString("UTF-8");
		}
	}
}
