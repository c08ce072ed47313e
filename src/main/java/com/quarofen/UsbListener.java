/*
 * A BroadcastReceiver for USB_STATE that keeps the connected extra on the instance, then sets the
 * ADB finding or clears bit 1 in the same way SettingsListener does.
 */
package com.quarofen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the USB state of each USB_STATE broadcast and re-evaluates ADB as registerMonitors does.
 */
class UsbListener extends BroadcastReceiver {

	private final skdb shield;

	UsbListener(skdb shield) {
		this.shield = shield;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the extra reads as false, which counts as disconnected.
		shield.usbConnected = intent.getBooleanExtra("connected", false);
		if (shield.isAdbEnabled()) {
			skdb.dtus();
		} else {
			skdb.flags = skdb.flags & ~1;
		}
	}
}
