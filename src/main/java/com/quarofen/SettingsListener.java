/*
 * A ContentObserver that, on each change it is registered for, sets the ADB finding through dtus
 * while ADB is enabled and clears bit 1 otherwise.
 */
package com.quarofen;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Re-evaluates ADB, as registerMonitors does, whenever a setting changes.
 */
class SettingsListener extends ContentObserver {

	private final skdb shield;

	SettingsListener(skdb shield, Handler handler) {
		super(handler);
		this.shield = shield;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (shield.isAdbEnabled()) {
			skdb.dtus();
		} else {
			// Only bit 1 is cleared, so other findings such as root (4) stay set.
			skdb.flags = skdb.flags & ~1;
		}
	}
}
