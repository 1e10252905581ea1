/*
 * Hands the bytes to android.util.Base64 with DEFAULT flags, which give padded output broken by
 * line feeds.
 */
package com.daltedor.utils;

import android.util.Base64;

/**
 * Base64 for uploads, in lines of 76 characters.
 */
public class Base64Coder {

	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}
}
