/*
 * An identity mapping: every code goes out exactly as it comes in.
 */
package com.quarofen;

/**
 * Maps a message code to the code handed to the host app. The message codes (-1, 0 to 7) are the
 * only numbering there is, so each is handed on unchanged.
 */
final class CodeMapper {

	static int map(int code) {
		return code;
	}
}
