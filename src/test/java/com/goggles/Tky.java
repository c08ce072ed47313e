/*
 * Records every code that skdb hands to the host app, so tests can inspect the codes and clear
 * them.
 */
package com.goggles;

import java.util.ArrayList;
import java.util.List;

/**
 * The host app's receiver, which skdb.notifyCode finds by reflection: prints each code and keeps
 * it for tests.
 */
public class Tky {

	/**
	 * Static and shared by all tests; SkdbTest.fresh empties it before each one.
	 */
	public static final List<Integer> codes = new ArrayList<>();

	public static void ryz(int code) {
		System.out.println("Tky.ryz(" + code + ")");
		codes.add(code);
	}
}
