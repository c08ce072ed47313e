/*
 * A FileObserver over one folder that, when an event names the watched file, sets skdb's root bit
 * 4 and posts notice 2.
 */
package com.quarofen;

import android.os.FileObserver;

/**
 * Watches one folder and treats the creation of the watched file as a root finding.
 */
class PathWatcher extends FileObserver {

	private final skdb shield;
	private final String name;

	PathWatcher(skdb shield, String folder, int mask, String name) {
		super(folder, mask);
		this.shield = shield;
		this.name = name;
	}

	@Override
	public void onEvent(int event, String path) {
		// FileObserver hands a path relative to the watched folder, so name is a bare file name;
		// events on other files, or with a null path, never match.
		if (name.equals(path)) {
			skdb.flags = skdb.flags | 4;
			shield.showNotification(2);
		}
	}
}
