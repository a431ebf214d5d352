/*
 * Converts text to an uppercase hex string of its UTF-8 bytes and back, so the pair round-trips
 * any string; null becomes an empty string either way.
 */
package com.brideza.kafeiattendance.util;

import java.nio.charset.Charset;

/**
 * 上传数据的编码：文字按 UTF-8 字节转成十六进制大写串，服务器与界面用 pashDataFormat 还原
 */
public class DataFormatUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	// 编码
	public static String dataFormat(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : str.getBytes(UTF8)) {
			// The & 0xF drops sign extension: byte 0xC3 (-61) shifted right by 4 is -4, and -4 &
			// 0xF is 12, which gives "C".
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return sb.toString();
	}

	// 解码
	public static String pashDataFormat(String hex) {
		if (hex == null) {
			return "";
		}
		// Two characters make one byte, so an odd trailing character is ignored; a pair that is
		// not hex makes parseInt throw NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(bytes, UTF8);
	}

	// 取时间中的时:分
	public static String getHour(String time) {
		return TimeUtils.getHourAndMinute(time);
	}
}
