/*
 * Hashes a byte array with the platform MD5 MessageDigest and renders each digest byte as two
 * lowercase hex characters, giving 32 characters.
 */
package com.ng.custom.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 计算MD5摘要
	 *
	 * @return 32位小写十六进制字符串
	 */
	public static String encode(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			char[] chars = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The shift and the mask take the high and low four bits. For byte 0xff, (-1 >> 4)
				// & 0x0f is 15, giving 'f'. Without the mask, sign extension would give a negative
				// index.
				chars[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				chars[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(chars);
		} catch (NoSuchAlgorithmException e) {
			// MD5 is required on every Java platform, so the checked exception is turned into an
			// unchecked one.
			throw new IllegalStateException(e);
		}
	}
}
