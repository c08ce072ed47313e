/*
 * Runs on its own thread and touches only skdb's static state, so the instance passed in is not
 * kept.
 */
package com.quarofen;

/**
 * The monitor thread: runs the emulator check and reports a finding (code 7) when notices are on.
 */
class MonitorTask implements Runnable {

	/** Started by the given instance; the checks it runs are static. */
	MonitorTask(skdb shield) {
	}

	@Override
	public void run() {
		// Set before the check, so anyone waiting on this flag sees the thread began even if the
		// check later throws.
		skdb.threadStarted = true;
		skdb.checkLauncherApps();
		// Reports only when bit 0x10 is set and notices are enabled.
		if ((skdb.flags & 0x10) != 0 && skdb.notifyEnabled) {
			skdb.notifyCode(7);
		}
	}
}
