/*
 * Robolectric tests of skdb's start-up, signer hash, localized messages, notices, remote root
 * check, ADB, USB and emulator monitoring, and path watch. Each test first resets skdb's statics
 * in fresh. It then drives one path through the shadow package manager, settings, broadcasts or
 * the file system. Findings are read back as bits through qlkmn, and host codes through Tky.codes.
 * The bits as these tests use them are 1 for ADB, 4 for root, 8 for the native signer check and
 * 0x10 for the emulator.
 */
package com.quarofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.goggles.Tky;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SkdbTest {

	/**
	 * Gives each path-watch test an empty folder, which is removed afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private Application app;

	/** skdb keeps its state in statics, which outlive a test: each test starts from a fresh one. */
	@Before
	public void fresh() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// These are private, so reflection clears them; a leftover instance would make vhqp return
		// it and skip its checks.
		for (String name : new String[] { "instance", "signatureHash" }) {
			setStatic(name, null);
		}
		// Reset so that every test starts as if no cleanup had run yet.
		setStatic("cleanupDone", false);
		skdb.flags = 0;
		skdb.notified = false;
		skdb.notifyEnabled = false;
		// Defaults to true; the emulator test sets it to false to see the monitor thread set it
		// again.
		skdb.threadStarted = true;
		// Restores the default mode, since one test switches to sendToUser.
		skdb.useLocalShield = "APKSHIELD_USELOCALSHIELD";
		// Fixed to US, so getMessage picks the English array unless a test changes the locale.
		Locale.setDefault(Locale.US);
		Tky.codes.clear();
	}

	/**
	 * Writes a private static of skdb by reflection; an unknown field name throws
	 * NoSuchFieldException.
	 */
	private static void setStatic(String name, Object value) throws Exception {
		Field field = skdb.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private void install(String encodedName) {
		PackageInfo info = new PackageInfo();
		// The package lists hold Base64 names, so the name is decoded before it is installed.
		info.packageName = skdb.decodeBase64(encodedName);
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private void sign(String... certificates) {
		Signature[] signers = new Signature[certificates.length];
		for (int i = 0; i < certificates.length; i++) {
			signers[i] = new Signature(certificates[i]);
		}
		// Edits the installed PackageInfo of the app's own package, so later reads of its signers
		// see this array.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signers;
	}

	private static void idle() {
		// Runs everything queued on the main looper, such as bind callbacks, broadcasts and posted
		// Runnables.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notices() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void waitForNotice() throws InterruptedException {
		// Polls up to 100 times at 50 ms, about 5 s in all, because FileObserver events arrive on
		// another thread.
		for (int i = 0; i < 100 && notices().isEmpty(); i++) {
			Thread.sleep(50);
		}
	}

	private void sendUsbState(boolean connected) {
		// UsbListener reads the connected extra; the idle call that follows delivers the
		// broadcast.
		app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", connected));
		idle();
	}

	// start, detection bits and their report

	@Test
	public void watchedPackageSetsRootBitAndQpxtReportsIt() {
		// Installing the first watched package is enough for vhqp to set bit 4.
		install(skdb.watchedPackages[0]);
		skdb.vhqp(app);
		assertEquals(4, skdb.qlkmn() & 4);

		// With bit 4 set, qpxt hands code 2 and marks the library active.
		skdb.qpxt();
		assertTrue(Tky.codes.contains(2));
		assertTrue(skdb.active);
	}

	@Test
	public void qpxtWithNoBitHandsMinusOne() {
		// When no bit is set, qpxt hands exactly one code, -1.
		skdb.qpxt();
		assertEquals(Arrays.asList(-1), Tky.codes);
	}

	@Test
	public void vhqpRunsItsChecksOnceAnInstance() {
		skdb first = skdb.vhqp(app);
		// Flags are cleared to show that a second vhqp returns the same instance without rerunning
		// its checks, so they stay 0.
		skdb.flags = 0;
		assertSame(first, skdb.vhqp(app));
		assertEquals(0, skdb.qlkmn());
	}

	// signers

	@Test
	public void tnsIsTheFirstSignersSha256AndTheNativeCheckStaysInForce() throws Exception {
		sign("3082010a0282010100c1");
		skdb.vhqp(app);
		// The expected value is the SHA-256 of the signer's bytes, obtained by parsing the hex
		// through BigInteger, then formatted as 64 zero-padded lowercase hex digits.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(new BigInteger("3082010a0282010100c1", 16).toByteArray());
		assertEquals(String.format("%064x", new BigInteger(1, digest)), skdb.tns());
		// Bit 8 is set even when the hash is known; the next test shows the same for an unknown
		// signer.
		assertEquals(8, skdb.qlkmn() & 8);
	}

	@Test
	public void anUnknownExtraSignerLeavesTnsNull() {
		// With a second signer the library does not know, tns stays null.
		sign("3082010a0282010100c1", "3082010a0282010100c2");
		skdb.vhqp(app);
		assertNull(skdb.tns());
		assertEquals(8, skdb.qlkmn() & 8);
	}

	// messages and notices

	@Test
	public void getMessagePicksTheArrayByLanguageOnly() {
		// Korean and Traditional Chinese select the ko and zh arrays by language alone; French
		// falls back to English.
		Locale.setDefault(Locale.KOREA);
		assertSame(skdb.messagesKo[3], skdb.getMessage(3));
		Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		assertSame(skdb.messagesZh[3], skdb.getMessage(3));
		Locale.setDefault(Locale.FRANCE);
		assertSame(skdb.messagesEn[3], skdb.getMessage(3));
	}

	@Test
	public void rkyPostsOneNoticeThenStopsTheApp() {
		// The call posts its notice and then ends in a NullPointerException, which the test
		// expects.
		assertThrows(NullPointerException.class, () -> skdb.rky(app, 0, "", 0));
		List<Notification> posted = notices();
		assertEquals(1, posted.size());
		Notification notice = posted.get(0);
		assertEquals("appNo", notice.getChannelId());
		assertEquals("Example App", notice.extras.getString(Notification.EXTRA_TITLE));
		// Messages are stored Base64-encoded; the notice shows the decoded text.
		assertEquals(skdb.decodeBase64(skdb.getMessage(0)), notice.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2131623936, notice.getSmallIcon().getResId());
		assertEquals("drawable", app.getResources().getResourceTypeName(2131623936));

		// A second call with another code returns without throwing and posts nothing more.
		skdb.rky(app, 5, "", 0);
		assertEquals(1, notices().size());
	}

	@Test
	public void checkNetworkPostsNoticeFiveOnlyWhenNeitherNetworkIsUp() {
		skdb shield = skdb.vhqp(app);
		// With the default shadow networks, no notice is posted.
		shield.checkNetwork();
		assertEquals(0, notices().size());

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile absent but Wi-Fi connected still counts as being online.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shield.checkNetwork();
		assertEquals(0, notices().size());

		// With both networks disconnected, checkNetwork posts notice 5 and then throws, in the
		// same way rky does.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertThrows(NullPointerException.class, shield::checkNetwork);
		assertEquals(skdb.decodeBase64(skdb.getMessage(5)),
				notices().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aNoticeAfterStopAllIsStillPosted() {
		skdb shield = skdb.vhqp(app);
		// stopAll does not stop later notices from being posted.
		shield.stopAll();
		shield.showNotification(5);
		assertEquals(1, notices().size());
	}

	// remote root check

	@Test
	public void remoteCheckWithTheServiceUnbindsAndAddsNoFlag() {
		skdb shield = skdb.vhqp(app);
		int before = skdb.qlkmn();
		// A real ServiceAhope answers the bind; the assertion expects its scan to report no root
		// here, so the flags stay unchanged.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceAhope.class),
				Robolectric.setupService(ServiceAhope.class).onBind(null));
		shield.vhqs(app);
		idle();
		// After the check the connection is unbound exactly once.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		assertEquals(before, skdb.qlkmn());
	}

	@Test
	public void remoteRootFindingSetsRootBitAndPostsTheRootNotice() {
		skdb shield = skdb.vhqp(app);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServiceAhope.class),
				new IRemoteService.Stub() {
					@Override
					public boolean isRooted() {
						return true;
					}
				});
		shield.vhqs(app);
		// Idling delivers the connection; the callback posts the root notice and then ends in a
		// NullPointerException.
		assertThrows(NullPointerException.class, SkdbTest::idle);
		assertEquals(4, skdb.qlkmn() & 4);
		assertEquals(skdb.decodeBase64(skdb.getMessage(2)),
				notices().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	// ADB, USB and emulator monitoring

	@Test
	public void adbWithUsbConnectedSetsBitOneAndAdbOffClearsIt() {
		skdb.vhqp(app);
		// Enabling ADB and then sending a connected USB broadcast sets bit 1.
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
		sendUsbState(true);
		assertEquals(1, skdb.qlkmn() & 1);

		Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
		// notifyChange on the Global settings URI wakes SettingsListener, which clears bit 1 now
		// that ADB is off.
		app.getContentResolver().notifyChange(Settings.Global.CONTENT_URI, null);
		idle();
		assertEquals(0, skdb.qlkmn() & 1);
	}

	@Test
	public void sendToUserHandsOneOnlyOnceTheCleanupHasRun() {
		skdb.useLocalShield = "sendToUser";
		skdb.vhqp(app);
		// Drops any codes handed during vhqp, so only those from dtus are counted.
		Tky.codes.clear();
		skdb.dtus();
		idle();
		assertTrue(Tky.codes.isEmpty());

		// Once dela has run, dtus posts its notice, and idle delivers code 1 exactly once.
		skdb.dela();
		skdb.dtus();
		idle();
		assertEquals(Arrays.asList(1), Tky.codes);
	}

	@Test
	public void suspiciousPackageSetsEmulatorBitOnTheMonitorThread() throws Exception {
		install(skdb.suspiciousPackages[0]);
		// Cleared so the assertion proves the monitor thread ran; join waits up to 5 s for that
		// thread.
		skdb.threadStarted = false;
		skdb.vhqp(app).monitorThread.join(5000);
		assertTrue(skdb.threadStarted);
		assertEquals(0x10, skdb.qlkmn() & 0x10);
	}

	@Test
	public void stopAllUnregistersTheReceiverAndLetsVhqpRebuild() {
		skdb shield = skdb.vhqp(app);
		shield.stopAll();
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
		sendUsbState(true);
		// After stopAll the broadcast reaches no receiver, so bit 1 stays 0, and vhqp then builds
		// a fresh instance.
		assertEquals(0, skdb.qlkmn() & 1);
		assertNotSame(shield, skdb.vhqp(app));
	}

	// path watch

	@Test
	public void creatingTheWatchedFileSetsRootBitAndPostsTheRootNotice() throws Exception {
		File folder = temp.newFolder();
		// watchPath takes the full path; creating another file in the same folder sets nothing.
		skdb.vhqp(app).watchPath(folder + "/marker");
		assertTrue(new File(folder, "other").createNewFile());
		// Gives the observer thread time to deliver the event for the other file.
		Thread.sleep(500);
		assertEquals(0, skdb.qlkmn() & 4);

		assertTrue(new File(folder, "marker").createNewFile());
		// Creating marker sets bit 4 and posts notice 2 from the observer thread.
		waitForNotice();
		assertEquals(4, skdb.qlkmn() & 4);
		assertEquals(skdb.decodeBase64(skdb.getMessage(2)),
				notices().get(0).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void afterStopAllTheWatchedFileDoesNothing() throws Exception {
		File folder = temp.newFolder();
		skdb shield = skdb.vhqp(app);
		shield.watchPath(folder + "/marker");
		// After stopAll the watch no longer reacts, so creating marker leaves bit 4 clear.
		shield.stopAll();
		assertTrue(new File(folder, "marker").createNewFile());
		Thread.sleep(500);
		assertEquals(0, skdb.qlkmn() & 4);
	}
}
