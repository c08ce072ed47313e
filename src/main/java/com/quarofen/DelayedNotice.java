/*
 * Holds no state, so each posted instance reports the same code.
 */
package com.quarofen;

/**
 * Posted on the main thread by dtus in "sendToUser" mode: reports the ADB finding (code 1).
 */
class DelayedNotice implements Runnable {

	@Override
	public void run() {
		skdb.notifyCode(1);
	}
}
