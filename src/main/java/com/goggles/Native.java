/*
 * Declares the native signer-hash check and a helper that renders a byte array as lowercase hex
 * text.
 */
package com.goggles;

public class Native {

	/**
	 * The native engine's check of the signer hash against its own encoded hash. Only the engine
	 * implements it; this library does not load or rebuild it.
	 */
	public static native boolean callMethod(String mode, String nativeHash, String signatureHash);

	/**
	 * Two lowercase hex digits a byte.
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// The 0xff mask keeps each byte in 0 to 255, so byte -1 prints as ff and every byte
			// gives exactly two digits.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
