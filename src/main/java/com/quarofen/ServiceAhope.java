/*
 * A bound Service whose binder answers the root question by scanning its own process's mount
 * table, /proc/self/mounts, line by line for the text magisk. The first matching line returns true
 * at once.
 */
package com.quarofen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Answers from its own process whether the device is rooted: a mount that names magisk counts.
 */
public class ServiceAhope extends Service {

	private final IRemoteService.Stub binder = new IRemoteService.Stub() {
		@Override
		public boolean isRooted() {
			// try-with-resources closes the reader on every path, including the early return on a
			// match.
			try (BufferedReader mounts = new BufferedReader(new FileReader("/proc/self/mounts"))) {
				String line;
				while ((line = mounts.readLine()) != null) {
					if (line.contains("magisk")) {
						return true;
					}
				}
			} catch (Exception e) {
			}
			// A missing file or a read error lands here as false, the same result as finding no
			// matching line.
			return false;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
