/*
 * Turns raw bytes into standard Base64 text through Android's own Base64 class.
 */
package com.dalvimex.tunisieemploi.utils;

/**
 * Base64 text of the photos sent to the web server.
 */
public class Base64 {

	/** Standard Base64 of bytes, on one line. */
	public static String encodeBytes(byte[] bytes) {
		return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
	}
}
