/*
 * Hashes the text's UTF-8 bytes with MD5 and returns 32 lower-case hex digits.
 */
package cn.belrira.kysdanysdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 */
public class MD5Helper {

	/**
	 * 字符串UTF-8字节的MD5，小写十六进制
	 */
	public static String getMD5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				// The & 0xff keeps a negative byte from sign-extending, and %02x keeps the leading
				// zero, so a byte of -1 gives ff and a byte of 5 gives 05.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this exception is not expected.
			throw new IllegalStateException(e);
		}
	}
}
