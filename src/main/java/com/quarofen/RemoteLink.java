/*
 * The connection callback for the bind to ServiceAhope: on connect it stores the proxy, marks the
 * link bound and runs checkRemote; on disconnect it clears both.
 */
package com.quarofen;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands ServiceAhope's binder to checkRemote once the bind connects.
 */
class RemoteLink implements ServiceConnection {

	private final skdb shield;

	RemoteLink(skdb shield) {
		this.shield = shield;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The proxy and bound flag are set before checkRemote is called, so they are already in
		// place when it runs.
		shield.remoteService = IRemoteService.Stub.asInterface(binder);
		shield.bound = true;
		shield.checkRemote();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		shield.bound = false;
		shield.remoteService = null;
	}
}
