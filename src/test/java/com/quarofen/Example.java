/*
 * A Robolectric test of the host app's start sequence. It gives the package a signer, builds the
 * instance with vhqp, routes the bind to a real ServiceAhope, runs vhqs, drains the main looper,
 * reports through qpxt, then prints the flags and the signer hash.
 */
package com.quarofen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.Signature;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library's start, as a host app calls it: mvn test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		// The signer is set before vhqp, the same order SkdbTest follows, so it is in place when
		// the instance's checks run.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("3082010a0282010100c1") };

		skdb shield = skdb.vhqp(app);
		// Without this mapping the shadow application has no binder to hand to the service
		// connection.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceAhope.class),
				Robolectric.setupService(ServiceAhope.class).onBind(null));
		shield.vhqs(app);
		// Idling delivers the queued onServiceConnected, which runs the remote root check.
		shadowOf(Looper.getMainLooper()).idle();
		skdb.qpxt();

		System.out.println("qlkmn() = " + skdb.qlkmn());
		System.out.println("tns() = " + skdb.tns());
	}
}
