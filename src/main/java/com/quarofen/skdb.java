/*
 * Runs device and app integrity checks and records each finding as a bit in the static flags
 * field, then reports findings through notifyCode or a system notification. vhqp creates the
 * single instance and, on that first call, runs package lookups, native-library hashing, signature
 * hashing, a native hash comparison and a native call, in that order; it may then call
 * registerMonitors, which starts a thread, a USB-state receiver and a settings observer. qpxt
 * later turns each set bit into a code for notifyCode. showNotification builds a localized notice
 * from Base64 text and, depending on the code and the string settings, tears monitoring down
 * through stopAll and stopServices. The static fields instance, appContext, flags, notifyEnabled,
 * notified and signatureHash are shared by all of these methods.
 */
package com.quarofen;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

import com.goggles.Native;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class skdb {

	/**
	 * vhqp sets notifyEnabled only when this exactly equals "sendToUser".
	 */
	public static String useLocalShield = "APKSHIELD_USELOCALSHIELD";
	private static String alertOnUser = "true"; // true: exit, false or others: notification
	private static String showRootAlert = "true"; // true: show root alert, false: disabled
	/**
	 * Tested with contains("true") together with magiskHideKey. With the values shown, pureAppOnly
	 * matches but magiskHideKey does not, so vhqp calls registerMonitors and unbindAndCheck does
	 * not.
	 */
	private static String pureAppOnly = "true";
	private static String pureAppOnlyKey = "APKSHIELD_NOT_PUREAPP_ONLY";
	private static String magiskHideKey = "APKSHIELD_IS_MAGISK_HIDE_DETECT_ENABLED";
	private static String stopOnForgery = "true"; // true: exit when the app is forged, otherwise keep running
	/**
	 * showNotification skips posting a code-3 notice only when this contains "NOTI_CHECK_SIG".
	 * "true" does not, so code 3 is posted.
	 */
	private static String checkSigKey = "true";
	/**
	 * Semicolon-separated lowercase hex SHA-256 digests. String.split drops the trailing empty
	 * entry, so splitting gives exactly the listed digests.
	 */
	private static String trustedLibHashes = "5ba0e5a671cbb5e421df872c56973474057717b865ccb56bcdbc65553eb86cb3;c489c5c63a0007870b72af7670e07e7bcf570495965e8aeac5bf9932667479df;";
	/**
	 * Shared singleton, created by vhqp or rky and cleared by stopAll so that the next vhqp call
	 * rebuilds it and reruns the checks.
	 */
	private static skdb instance = null;
	/**
	 * When true, each check calls notifyCode as soon as it finds something. Otherwise findings
	 * only accumulate in flags until qpxt reports them.
	 */
	static boolean notifyEnabled = false;
	/**
	 * While true, showNotification returns at once, so at most one notice is shown until a code
	 * path clears this.
	 */
	static boolean notified = false;

	/**
	 * Set by dela. With notifyEnabled on, dtus posts DelayedNotice only after dela has run at
	 * least once.
	 */
	private static boolean cleanupDone = false;

	/**
	 * registerMonitors starts monitorThread only while this is false.
	 */
	static boolean threadStarted = false;
	/**
	 * Must be set through vhqp or rky before any method that reads it runs.
	 */
	static Context appContext;

	public skdb() {
	};

	/**
	 * Stores the context in a static field, so every instance and all static methods use the last
	 * context given.
	 */
	private skdb(Context context) {
		appContext = context;
	}

	@SuppressLint("NewApi")
	static final String tagLabel = null;

	static final int CODE_ROOT = 0;
	static final int CODE_ADB = 0;
	static final int CODE_MAGISK = 0;
	static final int CODE_HOOK = 0;
	static final int CODE_USB = 0;
	static final int CODE_SIGNATURE = 0;
	static final int CODE_PACKAGE = 0;
	static final int CODE_NETWORK = 0;
	static final int CODE_FORGED = 0;
	static final int CODE_EMULATOR = 0;
	static final int CODE_DEBUG = 0;
	/**
	 * Base64-encoded package names, decoded with decodeBase64 at lookup time in checkPackages.
	 */
	public static final String watchedPackages[] = new String[] { "Y29tLm5vc2h1Zm91LmFuZHJvaWQuc3U=",
			"Y29tLm5vc2h1Zm91LmFuZHJvaWQuc3UuZWxpdGU=", "ZXUuY2hhaW5maXJlLnN1cGVyc3U=",
			"Y29tLmtvdXNoaWtkdXR0YS5zdXBlcnVzZXI=", "Y29tLnRoaXJkcGFydHkuc3VwZXJ1c2Vy",
			"Y29tLnllbGxvd2VzLnN1", "Y29tLnRvcGpvaG53dS5tYWdpc2s=" };

	static File markerFile = null;

	/**
	 * The three message arrays run in parallel and are indexed by code in getMessage. Each has
	 * eight entries, so codes 0 to 7 are valid.
	 */
	static String[] messagesKo = new String[] { "65SU67KE6re4IOyLnOuPhOulvCDrsJzqsqztlZjsmIDsirXri4jri6QuIOyVseydhCDsooXro4ztlanri4jri6Qu",
			"VVNCIOuUlOuyhOq5heydhCDtmZzshLHtmZTtlZwg7IOB7YOc66GcIFVTQuqwgCDsl7DqsrDrkJjsl4jsirXri4jri6QuIFVTQiDrlJTrsoTquYXsnYQg67mE7Zmc7ISx7ZmU7ZWY6rOgIOyVseydhCDsnqzqtazrj5kg7ZW07KO87IS47JqULg==",
			"66Oo7YyF65CcIOuLqOunkOyeheuLiOuLpC4g7JWx7J2EIOyiheujjO2VqeuLiOuLpC4=",
			"7KCV7IOB7JWx7J20IOyVhOuLmeuLiOuLpC4g7JWx7J2EIOyerOyEpOy5mCDrsJTrno3ri4jri6Qu",
			"7JWxIOy0iOq4sO2ZlCDsmKTrpZgsIOygleyDgSDslbHsnbQg7JWE64uZ64uI64ukLiDslbHsnYQg7J6s7ISk7LmYIOuwlOuejeuLiOuLpC4=",
			"7J247YSw64S37JeQIOyXsOqysO2VoCDsiJgg7JeG7Iq164uI64ukLiDsnbjthLDrhLcg7IOB7YOc66W8IO2ZleyduO2VmOqzoCDslbHsnYQg7J6s6rWs64+ZIO2VtOyjvOyEuOyalC4=",
			"7ISc67KE7JmAIOygleyDgSDsl7DqsrDsnYQg7ZWgIOyImCDsl4bsirXri4jri6QuIOyeoOyLnCDtm4Qg7JWx7J2EIOyerOq1rOuPmSDtlbTso7zshLjsmpQu",
			"7JeQ666s66CI7J207YSw7JeQ7IScIOyVseydhCDsgqzsmqntlaAg7IiYIOyXhuyKteuLiOuLpC4g7JWx7J2EIOyiheujjO2VqeuLiOuLpC4=" };
	static String[] messagesEn = new String[] { "VGhlIGFwcCBleGl0ZWQgYmVjYXVzZSBvZiB0aGUgZGVidWdnaW5nIGF0dGFjay4=",
			"VGhlIGFwcCBleGl0ZWQgYmVjYXVzZSBvZiB0aGUgVVNCIGRlYnVnZ2luZy4gUGxlYXNlIGRpc2FibGUgdGhlIFVTQiBkZWJ1Z2dpbmcgYW5kIHJldHJ5Lg==",
			"VGhlIGFwcCBleGl0ZWQgYmVjYXVzZSB0aGUgZGV2aWNlIHdhcyByb290ZWQu",
			"VGhlIGFwcCB3YXMgZm9yZ2VkLiBQbGVhc2UgaW5zdGFsbCB0aGUgYXBwIGZyb20gdGhlIHZhbGlkIHNvdXJjZS4=",
			"VGhlIGFwcCB3YXMgZm9yZ2VkLiBQbGVhc2UgaW5zdGFsbCB0aGUgYXBwIGZyb20gdGhlIHZhbGlkIHNvdXJjZS4=",
			"VGhlIGFwcCBjYW5ub3QgY29ubmVjdCB0byB0aGUgSW50ZXJuZXQuIFBsZWFzZSBjaGVjayB0aGUgSW50ZXJuZXQgY29ubmVjdGlvbiBhbmQgcmV0cnku",
			"VGhlIGFwcCBjYW5ub3QgY29ubmVjdCB0byB0aGUgU2VydmVyLiBQbGVhc2UgcmV0cnkgYWZ0ZXIgYSBmZXcgbWludXRlcy4=",
			"VGhlIGFwcCBpcyBub3QgYXZhaWxhYmxlIG9uIHRoZSBlbXVsYXRvci4gUXVpdCB0aGUgYXBwLg==" };
	static String[] messagesZh = new String[] { "5Y+R546wRGVidWfmlLvlh7vvvIznqIvluo/lsIbnu5PmnZ/ov5DooYw=",
			"5b2T5YmN5Li65byA5ZCvVVNC6LCD6K+V5qih5byP54q25oCB77yM6K+35YWz6ZetVVNC6LCD6K+V5qih5byP5ZCO6YeN5paw6L+Q6KGM56iL5bqP",
			"5pys57uI56uv5Li65beycm9vdGluZ+eahOe7iOerr++8jOeoi+W6j+Wwhue7k+adn+i/kOihjA==",
			"5q2k56iL5bqP5Li66Z2e5q2j5bi456iL5bqP77yM6K+36YeN5paw5a6J6KOF5bm26L+Q6KGM",
			"6L2v5Lu25Yid5aeL5YyW6ZSZ6K+v77yM6Z2e5q2j5bi46L2v5Lu244CC6K+36YeN5paw5a6J6KOF6L2v5Lu2",
			"5peg5rOV6L+e5o6l5Yiw5LqS6IGU572R77yM6K+35qOA5p+l5LqS6IGU572R6L+e5o6l5ZCO77yM6YeN5paw6L+Q6KGM",
			"5LiO5pyN5Yqh5Zmo5LiN6IO95q2j5bi46L+e5o6l77yM5Zug5q2k56iN5ZCO5YaN5ZCv5Yqo6L2v5Lu2",
			"5oKo5Y+v5Lul5Zyo5qih5ouf5Zmo5Lit5L2/55So6K+l5bqU55So56iL5bqP44CC6YCA5Ye65bqU55So56iL5bqP44CC" };
	/**
	 * Base64-encoded package names. checkLauncherApps sets bit 0x10 on the first one that is
	 * installed.
	 */
	static String[] suspiciousPackages = new String[] { "Y29tLmthb3B1MDAxLnRpYW50aWFuc2VydmVy",
			"Y29tLmtwenMuaGVscGVyY2VudGVy", "Y29tLmthb3B1MDAxLnRpYW50aWFuaW1l",
			"Y29tLmFuZHJvaWQuZGV2ZWxvcG1lbnRfc2V0dGluZ3M=", "Y29tLmdlbnltb3Rpb24uc3VwZXJ1c2Vy",
			"Y29tLmdlbnltb3Rpb24uY2xpcGJvYXJkcHJveHk=", "Y29tLm1pY3JvdmlydC5ndWlkZQ==", "Y29tLm1pY3JvdmlydC5tYXJrZXQ=",
			"Y29tLm1pY3JvdmlydC5tZW11aW1l", "Y29tLndpbmRyb3kubGF1bmNoZXI=", "Y29tLndpbmRyb3kuc3VwZXJ1c2Vy",
			"Y29tLndpbmRyb3kuaW1l", "Y29tLnRpYW50aWFuLmltZQ==", "Y29tLm1pY3JvdmlydC5sYXVuY2hlcg==",
			"Y29tLnZwaG9uZS5oZWxwZXI=", "Y29tLnZwaG9uZS5sYXVuY2hlcg==", "Y29tLmFuZHJvaWQubGQubW1zdG9yZQ==",
			"Y29tLmFuZHJvaWQubGQuYXBwc3RvcmU=", "Y29tLnBrLnBlYWsubGF1bmNoZXIz",
			"b3JnLmdyZWF0ZnJ1aXQuYW5keS5hcHBtb25pdG9y", "b3JnLmdyZWF0ZnJ1aXQuYW5keS5pbnB1dHNlcnZpY2U=",
			"b3JnLmdyZWF0ZnJ1aXQuYW5keS53YWxscGFwZXI=", "b3JnLmdyZWF0ZnJ1aXQuYW5keS5wcmVzZXR0aW5n",
			"b3JnLmdyZWF0ZnJ1aXQuYW5keS5nZnhkcml2ZXI=", "b3JnLmdyZWF0ZnJ1aXQuYW5keS5sYXlvdXRzd2l0Y2hlcg==",
			"b3JnLmdyZWF0ZnJ1aXQuYW5keS5pbWU=", "b3JnLmdyZWF0ZnJ1aXQuYW5keS5jbGlwYm9hcmQ=",
			"b3JnLmdyZWF0ZnJ1aXQuYW5keS53aWZpbWFuYWdlcg==", "b3JnLmdyZWF0ZnJ1aXQuYW5keS5zaG9ydGN1dHRlcg==" };
	/**
	 * Base64-encoded package names that checkLauncherApps tests for a launch intent.
	 */
	static String[] launcherPackages = new String[] { "Y29tLmJsdWVzdGFja3MuYXBwbWFydA==",
			"Y29tLmJsdWVzdGFja3MuaG9tZQ==", "Y29tLmJsdWVzdGFja3MuYXBwZ3VpZGFuY2U=",
			"Y29tLmJsdWVzdGFja3MuZ2FtZXBvcGhvbWU=" };

	/**
	 * qpxt sets this to true when any flag bit is set, and to false otherwise.
	 */
	public static boolean active = false;
	/**
	 * checkRemote reads this only while bound is true.
	 */
	IRemoteService remoteService;
	ContentObserver observer;
	boolean bound = false;
	boolean watching = false;
	/**
	 * The same connection object must be passed to bindService in vhqs and to unbindService in
	 * unbindAndCheck.
	 */
	private final ServiceConnection serviceConnection = new RemoteLink(this);
	BroadcastReceiver usbReceiver = null;
	boolean receiverRegistered = false;
	boolean usbConnected = false;
	/**
	 * Created with each instance but started only in registerMonitors.
	 */
	Thread monitorThread = new Thread(new MonitorTask(this));
	/**
	 * Holds every PathWatcher started by watchPath, so stopWatching can reach each one.
	 */
	ArrayList<PathWatcher> watchers = new ArrayList<>();
	/**
	 * Hex SHA-256 of the first signer. verifySignatures sets it; checkNativeHash and tns read it.
	 */
	private static String signatureHash;
	/**
	 * Picks the array by the default locale's language: "ko" gives Korean, "zh" gives Chinese,
	 * anything else gives English. The result is still Base64, and a code outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getMessage(int code) {
		String language = Locale.getDefault().getLanguage();
		if(language.equals("ko")) {
			return messagesKo[code];
		}			
		else if(language.equals("zh")) {
			return messagesZh[code];
		}			
		else {
			return messagesEn[code];
		}
			
	}

	/**
	 * Sets bit 4 if any listed package is installed or if the output of a command contains a
	 * marker. NameNotFoundException means the package is absent.
	 */
	private void checkPackages(String[] packages) {
		boolean detected = false;
		PackageManager manager = appContext.getPackageManager();

		for (String s : packages) {
			try {
				manager.getPackageInfo(decodeBase64(s), 0);
				detected = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		try {
			// The command and the marker are both Base64-decoded. Any exception, including a
			// failure to start the process, is swallowed, and the check passes silently.
			Process process = Runtime.getRuntime().exec(decodeBase64("cHMgfCBncmVwIHN1"));
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "EUC-KR"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains(decodeBase64("L3N5c3RlbS94YmluL3N1"))) {
					flags = flags | 4;
					if (notifyEnabled) {
						notifyCode(2);
					}
					break;
				}
			}
			reader.close();
			process.destroy();
		} catch (Exception e) {
		}

		// The package result is applied after the process scan, so a hit from both sources calls
		// notifyCode(2) twice when notifyEnabled is on.
		try {
			if (detected) {
				flags = flags | 4;
				if (notifyEnabled) {
					notifyCode(2);
				}
			}
		} catch (UnsatisfiedLinkError e) {

		}
	}

	/**
	 * Decodes with Base64 DEFAULT, then as UTF-8. UTF-8 is always supported, so the catch cannot
	 * fire. Input that is not valid Base64 throws IllegalArgumentException, which is not caught
	 * here.
	 */
	public static String decodeBase64(String target) {
		String decoded = null;
		try {
			decoded = new String(android.util.Base64.decode(target, android.util.Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return decoded;
	}

	static native void callMethodc();
	public static native void callMethodd();
	static native void callMethodt();
	static native void callMethodz();

	public static void dela() {

		// Set before the native calls; dtus checks it to decide whether to post its notice.
		cleanupDone = true;
		callMethodz();

		callMethodd();

		// opaque filler loop, has no effect
		int step = 100;
		while (step > 0 && step + 7 != 90) {
			if (step == 100) {
				if (UTFDataFormatException.class.getName() == null) {
					int sum = 0;
					for (int i = 0; i < "TranportationLayer".length(); i++) {
						char ch = "TranportationLayer".charAt(i);
						int offset = "TranportationLayer".length() + i;
						sum += (ch - offset) * (ch + offset);
					}
				}
				step = 8;
				continue;
			}
			if (step < 10) {
				step = 83;
				continue;
			}
			step = 0;
		}
	}

	/**
	 * Records bit 1. With notifyEnabled off it only runs dela. With it on, the method returns
	 * early until dela has run once; after that it reruns dela and posts DelayedNotice.
	 */
	public static void dtus() {
		flags = flags | 1;
		if (!notifyEnabled) {
			dela();
			return;
		}

		if (!cleanupDone) {
			return;
		}

		dela();

		// Using the main looper makes DelayedNotice run on the UI thread, whichever thread called
		// dtus.
		Handler handler = new Handler(Looper.getMainLooper());
		DelayedNotice task = new DelayedNotice();

		handler.post(task);

	}

	/**
	 * Stops each service class named in a semicolon-separated list, printing any failure, then
	 * calls native t.
	 */
	static void stopServices() {
		try {
			if ("".length() > 0) {
				for (String sv : "".split(";")) {
					appContext.stopService(new Intent(appContext, Class.forName(sv)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		callMethodt();

		// opaque filler loop, has no effect
		int step = 8;
		while (step > 0 && step + 7 != 90) {
			if (step < 10) {
				step = 83;
				continue;
			}
			step = 0;
		}

		markerFile.isFile();

	}

	/**
	 * Makes three ordered checks and sets bit 0x10 on the first hit, then returns: installed
	 * suspicious packages, a marker in a command's output, and launch intents for
	 * launcherPackages. It never notifies; qpxt reports bit 0x10 as code 7.
	 */
	static void checkLauncherApps() {
		PackageManager manager = appContext.getPackageManager();
		for (String s : suspiciousPackages) {
			try {
				manager.getPackageInfo(decodeBase64(s), 0);
				flags = flags | 0x10;
				return;
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		try {
			Process process = Runtime.getRuntime().exec(decodeBase64("bHMgL3N5c3RlbS9wcml2LWFwcC8="));
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "EUC-KR"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.contains(decodeBase64("Y29tLmJsdWVzdGFja3Mu"))) {
					flags = flags | 0x10;
					// The early return skips the cleanup below, so the reader and process are
					// closed here.
					reader.close();
					process.destroy();
					return;
				}
			}
			reader.close();
			process.destroy();
		} catch (Exception e) {
		}

		for (String s : launcherPackages) {

			// Returns null when the package is absent or has no launcher activity.
			if (manager.getLaunchIntentForPackage(decodeBase64(s)) != null) {
				flags = flags | 0x10;
				return;
			}
		}
	}

	/**
	 * Unbinds first. When both strings contain "true", it registers monitors on the shared
	 * instance rather than on this object, then runs dela.
	 */
	private void unbindAndCheck() {
		appContext.unbindService(serviceConnection);
		if (pureAppOnly.contains("true") && magiskHideKey.contains("true")) {
			instance.registerMonitors();
			dela();

		}
	}

	/**
	 * Does nothing unless bound. A rooted answer sets bit 4 and shows code 2; every outcome,
	 * including RemoteException, ends in unbindAndCheck.
	 */
	final void checkRemote() {
		if (bound) {
			try {

				if (remoteService.isRooted()) {
					flags = flags | 4;
					showNotification(2);
					unbindAndCheck();
				} else {
					unbindAndCheck();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				unbindAndCheck();
			}
		}
	}

	/**
	 * Runs getprop for ro.debuggable and returns true only when the first output line is exactly
	 * "1".
	 */
	private boolean isDebuggable() {
		Process process = null;
		BufferedReader reader = null;
		String val = null;
		try {
			process = Runtime.getRuntime().exec("getprop ro.debuggable");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			val = reader.readLine();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return val.equals("1");
	}

	/**
	 * Hashes every file in nativeLibraryDir into one SHA-256 digest and sets bit 8 if the hex
	 * result is not in trustedLibHashes. An empty directory returns with no finding, and any
	 * exception leaves flags unchanged.
	 */
	private void verifyNativeLibs() {
		try {
			ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), 0);
			String path = appInfo.nativeLibraryDir;
			File appLibs = new File(path);
			String[] files = appLibs.list();
			if (files.length == 0) {
				return;
			}
			// The digest covers file contents in name order, so sorting makes it independent of
			// the order in which list() returns names.
			Arrays.sort(files);
			MessageDigest sha = MessageDigest.getInstance("SHA-256");

			for (String file : files) {
				byte[] buff = new byte[8192];
				int len;
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(path + File.separator + file));
				while ((len = bis.read(buff)) > 0) {
					sha.update(buff, 0, len);
				}
				bis.close();
			}
			byte[] obtainedHash = sha.digest();
			StringBuffer hexStringBuffer = new StringBuffer();
			for (int i = 0; i < obtainedHash.length; i++) {
				// Adding 0x100 forces three hex digits, and substring(1) keeps the last two. For
				// example 0x0a becomes 266, which is "10a", giving "0a"; byte -1 becomes 511,
				// which is "1ff", giving "ff".
				hexStringBuffer.append(Integer.toString((obtainedHash[i] & 0xff) + 0x100, 16).substring(1));
			}
			String finalHash = hexStringBuffer.toString();
			if (!Arrays.asList(trustedLibHashes.split(";")).contains(finalHash)) {
				flags = flags | 8;
				if (notifyEnabled) {
					notifyCode(3);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Returns the accumulated bit mask.
	 */
	public static int qlkmn() {
		return flags;
	}

	/**
	 * The bits are 1 for ADB or a debuggable build, 4 for root, 8 for tampering of libraries,
	 * signature or native hash, and 0x10 for emulator packages. qpxt also reads bit 2.
	 */
	static int flags = 0;

	@SuppressLint("NewApi")
	final boolean isAdbEnabled() {
		int adbValue = 0;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			adbValue = Settings.Global.getInt(appContext.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
		} else {
			adbValue = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
		}
		// opaque filler, never runs
		try {
			if (Class.forName("java.lang.Object") == null) {
				for (Method method : Class.forName("android.app.Application").getDeclaredMethods()) {
					if (method.getName() == "access") {
						method.invoke("value", "flag");
					}
				}
			}
		} catch (Exception e) {
		}
		boolean result = (usbConnected && adbValue == 1);

		if (!result) {
			if ("a".equals("b")) {
				if ("".equals("google")) {
					"".replace("noki", "google");
				} else if ("".equals("LD")) {
					"".replace("Visual", "Apple");
				} else if ("".equals("samsun")) {
					"".split(",");
				}
			}
		}
		return result;
	}

	/**
	 * Reports set bits in the fixed order 2, 8, 4, 1, 0x10 as codes 0, 3, 2, 1, 7. For example
	 * flags 0x14 sends notifyCode(2) and then notifyCode(7). With no bits set it sends -1.
	 */
	public static void qpxt() {
		active = false;
		if (flags != 0) {
			// opaque filler, never runs
			if (10 == "value".length()) {
				int k = "system.permission".length() > 0 ? 1 : 0;
				for (int i = 0; i < 10; i++) {
					k += "system.permission".substring(i, i + 1).charAt(0);
				}
			}

			if ((flags & 2) != 0) {
				notifyCode(0);
			}
			if ((flags & 8) != 0) {
				notifyCode(3);
			}
			if ((flags & 4) != 0) {
				notifyCode(2);
			}
			if ((flags & 1) != 0) {
				notifyCode(1);
			}
			if ((flags & 0x10) != 0) {
				notifyCode(7);
			}
			active = true;
		} else {
			// opaque filler, never runs
			for (int i = 0; i < 1; i++) {
				if (i > 10) {
					int[] values = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 8, 7, 6, 5, 4, 3, 2, 1 };
					int acc = 7;
					for (int j = 0; j < values.length; j++) {
						int half = acc * values[j] / 2;
						acc = values[j] % 2 != 0 ? half << values[j] : half >> values[j];
					}
				}
			}
			notifyCode(-1);
		}
	}

	/**
	 * Creates the instance from ctx if there is none and shows the notice for code. Unlike vhqp,
	 * it runs none of the checks.
	 */
	public static void rky(Context ctx, int code, String str, int flag) {
		if (instance == null) {
			instance = new skdb(ctx);
		}
		instance.showNotification(code);
	}

	/**
	 * Invokes a static method ryz(int) on a class looked up by name, passing CodeMapper.map(code).
	 * Any failure, including the class being absent, is ignored.
	 */
	public static void notifyCode(int code) {
		try {
			Method method = Class.forName("com.goggles.Tky").getDeclaredMethod("ryz", int.class);
			method.invoke(null, CodeMapper.map(code));
		} catch (Exception e) {
		}
		// opaque filler, never runs
		try {
			if (Class.forName("java.lang.Object") == null) {
				Method[] arrayOfMethod = Class.forName("android.app.Application").getDeclaredMethods();
				int i = arrayOfMethod.length;
				int j = 0;
				while (j < i) {
					Method localMethod = arrayOfMethod[j];

					if (localMethod.getName() == "access") {
						localMethod.invoke("value", "flag");
					}
					j++;
				}
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Returns null until verifySignatures has hashed the first signer.
	 */
	public static String tns() {
		if (signatureHash == null) {
			return null;			
		}
		return signatureHash;
	}

	/**
	 * Only the first call runs the checks; later calls return the existing instance. notifyEnabled
	 * is set before the checks so they can notify immediately. verifySignatures must run before
	 * checkNativeHash, which treats a null signatureHash as a mismatch.
	 */
	public static skdb vhqp(Context context) {
		if (useLocalShield.equals("sendToUser")) {
			notifyEnabled = true;
		}
		if (instance == null) {
			instance = new skdb(context);
			instance.checkPackages(watchedPackages);
			instance.verifyNativeLibs();
			// opaque filler, never runs
			if (UTFDataFormatException.class.getName() == null) {
				int sum = 0;
				for (int i = 0; i < "TranportationLayer".length(); i++) {
					char ch = "TranportationLayer".charAt(i);
					int offset = "TranportationLayer".length() + i;
					sum += (ch - offset) * (ch + offset);
				}
			}
			instance.verifySignatures();
			instance.checkNativeHash();
			instance.callMethodx();
			// opaque filler, never runs
			for (int i = 0; i < 1; i++) {
				if (i > 10) {
					String text = "server";
					if ("server".length() > 10 && "value".length() > 20) {
						text = "";
					}
					int acc = 0;
					for (int j = 0; j < text.length() + "value".length(); j++) {
						acc = (acc + text.length() + "value".length()) * (text.length() + "value".length());
					}
				}
			}
			if (pureAppOnly.contains("true") && !magiskHideKey.contains("true")) {
				instance.registerMonitors();
			}
		}
		return instance;
	}

	/**
	 * Unregisters the receiver and observer, stops the path watchers and clears instance, so the
	 * next vhqp call starts over.
	 */
	public void stopAll() {
		if (usbReceiver != null && receiverRegistered) {
			appContext.unregisterReceiver(usbReceiver);
		}
		if (observer != null) {
			appContext.getContentResolver().unregisterContentObserver(observer);
		}
		if (watching) {
			stopWatching();
		}
		instance = null;
	}

	/**
	 * Splits path at its last slash and watches the directory for CREATE events on that name. For
	 * example "/data/x/f" watches "/data/x" for "f". The path must contain a slash; otherwise
	 * substring(0, -1) throws.
	 */
	public void watchPath(String path) {
		// opaque filler, never runs
		for (int i = 0; i < 1; i++) {
			if (i > 10) {
				String text = "This Value is not Correct";
				if ("This Value is not Correct".length() > 10 && "Please modify this value".length() > 20) {
					text = "";
				}
				int acc = 0;
				for (int j = 0; j < text.length() + "Please modify this value".length(); j++) {
					acc = (acc + text.length() + "Please modify this value".length())
							* (text.length() + "Please modify this value".length());
				}
			}
		}
		int slash = path.lastIndexOf("/");
		int start = slash + 1;

		// For "/f" the slash is at 0, so the directory becomes "/" and the name "f".
		if (slash == 0) {
			slash = 1;
			start = 1;
		}
		String filePath = path.substring(0, slash);
		String fileName = path.substring(start);
		try {
			if (Class.forName("java.lang.String") == null) {
				String PreferKey = "abcdfghijklmopqrstuvwyz";
				for (int i = 1, j = 0, val = PreferKey.length(); i < val; i++) {
					if (i > 3) {
						i++;
					}
					if ((PreferKey.charAt(i) - PreferKey.charAt(i - 1)) > 1) {
						j = j + (PreferKey.charAt(i) - 1);
					}
				}
			}
		} catch (ClassNotFoundException e) {
		}
		if ("Activity".equals("ActivIty")) {
			int localization = 1;
			for (int flag = 1; flag < 100; flag++) {
				localization += (flag + 1) * flag;
				if (localization > 20) {
					localization++;
				}
			}
		}
		// Each watcher is added to watchers so stopWatching can stop it later.
		PathWatcher watchInstance = new PathWatcher(this, filePath, FileObserver.CREATE, fileName);
		watchInstance.startWatching();
		watching = true;
		watchers.add(watchInstance);
	}

	/**
	 * registerMonitors returns the last sticky USB_STATE intent, so usbConnected reflects the
	 * current connection at once. It sets bit 1 or clears it from isAdbEnabled, then observes the
	 * whole Global or Secure settings tree, including descendants.
	 */
	public void registerMonitors() {
		if (!threadStarted) {
			monitorThread.start();
		}
		IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_STATE");
		usbReceiver = new UsbListener(this);
		Intent usbState = appContext.registerReceiver(usbReceiver, filter);
		receiverRegistered = true;
		if (usbState != null) {
			usbConnected = usbState.getBooleanExtra("connected", false);
		}
		if (isAdbEnabled()) {
			dtus();
		} else {
			// Clears bit 1 so an earlier ADB finding does not persist once ADB or USB is off.
			flags = flags & ~1;
		}

		ContentResolver resolver = appContext.getContentResolver();
		observer = new SettingsListener(this, new Handler());
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			resolver.registerContentObserver(Settings.Global.CONTENT_URI, true, observer);
		} else {
			resolver.registerContentObserver(Settings.Secure.CONTENT_URI, true, observer);
		}
		boolean chk = false;
		int adbValue = 0;
		// Below API 11, the Secure ADB setting alone triggers dtus, without the USB condition.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			adbValue = Settings.Secure.getInt(appContext.getContentResolver(), Settings.Secure.ADB_ENABLED, 0);
			chk = adbValue == 1;
		}
		if (chk || isDebuggable()) {
			dtus();
		}
	}

	/**
	 * Stops each watcher but leaves the list and the watching flag unchanged.
	 */
	public void stopWatching() {
		for (PathWatcher watchInstance : watchers) {
			watchInstance.stopWatching();
		}
	}

	native String[] callMethodp();

	native void callMethodx();

	/**
	 * Passes a fixed hex string and signatureHash to Native.callMethod with "R". A false result or
	 * a null signatureHash sets bit 8; exceptions are printed and leave flags unchanged.
	 */
	void checkNativeHash() {
		try {
			String nativeHash = "44222140f84860092522ed3a572aa9ca981ab98d1df4f525fac6aa9ab108ad14d0c8aa8f2e3c206e8da4f227248084453e3a85ee62ce434f27fa59ba2b3f28de08bfb6608ef4bd59b316e4ad0f348fc8e7cc2de85e9a13bd17e921e75e14ba15db6a6ca61776e18594cf70ac1a715f154217e6553b5d0d0c2b5747cb40de29a9e43e2d43aa378dbe229d4e22aee3b8a897659730ad7b1cfbf8b19b3e691336c6ed091cf263235a3adfeb049a247c30fb8ba65e4235b7ab4e58198f1352bb78abeab33ae7baa0648264382e465380a2a15f2d875c4354bb5c65f88deb85beeeeaa41e2f66f035868f2b8a168577d41a813b1abebc449f942f963b5178dbc38fbb";
			if (signatureHash == null || !Native.callMethod("R", nativeHash, signatureHash)) {
				flags = flags | 8;
				if (notifyEnabled) {
					notifyCode(3);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Verifies extra signers before storing the first signer's hash.
	 */
	void verifySignatures() {
		try {
			PackageManager pm = appContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(appContext.getApplicationInfo().packageName,
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = pi.signatures;
			String extraSignerHashes[] = new String[] {
					"cb840b6042af1ab3a0b2727f9d0bb4a2bd79f54679ffbe5188cc0542da50328f",
					"7865e1e512d0df7424b2bc51d1f62738ce870d45ea27c29ea865937bf4553e27" };
			// Each extra signer i is compared with extraSignerHashes[i - 1]. A mismatch returns
			// before signatureHash is set, so checkNativeHash also flags bit 8.
			if (signatures.length > 1) {
				// With more than three signers, extraSignerHashes is indexed out of range. The
				// catch below handles the exception, leaving signatureHash null, so
				// checkNativeHash sets bit 8.
				for (int i = 1; i < signatures.length; i++) {
					MessageDigest md = MessageDigest.getInstance("SHA-256");
					md.update(signatures[i].toByteArray());
					byte[] mdbytes = md.digest();
					String newHash = Native.bytesToHex(mdbytes);
					if (!newHash.equals(extraSignerHashes[i - 1])) {
						flags = flags | 8;
						if (notifyEnabled) {
							notifyCode(3);
						}
						return;
					}
				}
			}
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(signatures[0].toByteArray());
			byte[] mdbytes = md.digest();
			signatureHash = Native.bytesToHex(mdbytes);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void checkNetwork() {
		// Code 5 is not 2, so when an instance exists showNotification goes on to call stopAll and
		// stopServices.
		ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isConnected = (mobile != null && mobile.isConnectedOrConnecting())
				|| (wifi != null && wifi.isConnectedOrConnecting());
		// Shows the network message only if no notification has been shown yet. Either mobile or
		// Wi-Fi connecting counts as connected; a device without one of them has no info for it.
		if (!isConnected && !notified) {
			showNotification(5);
		}

	}

	@SuppressLint("NewApi")
	public void showNotification(int code) {

		if (notified) {
			return;
		}
		// Every code sets notified except code 2 when alertOnUser lacks "true".
		if (code != 2 || (code == 2 && alertOnUser.contains("true"))) {
			notified = true;
		}
		NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent contentIntent = null;
		int immutableFlag = 0;
		// Adds FLAG_IMMUTABLE on API 30 and up. An empty Intent is wrapped as the notice's content
		// intent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			immutableFlag = PendingIntent.FLAG_IMMUTABLE;
		}
		Intent penIntent = new Intent();
		contentIntent = PendingIntent.getActivity(appContext, 0, penIntent, immutableFlag);

		String message;
		// Three cases: the special root warning when showRootAlert holds "true" and alertOnUser
		// does not; no notice for code 2 when showRootAlert lacks "true"; otherwise the table
		// message.
		if (code == 2 && showRootAlert.contains("true") && !alertOnUser.contains("true")) {
			String language = Locale.getDefault().getLanguage();
			if (language.equals("ko")) {
				message = "67O07JWI7JeQIOy3qOyVve2VnCDro6jtjIXrkJwg64uo66eQ7J6F64uI64ukLiDslbEg7Iuk7ZaJ7IucIOyjvOydmO2VmOyLnOq4sCDrsJTrno3ri4jri6Qu";
			} 
			else if (language.equals("zh")) {
				message = "5a6J5YWo5o+Q56S677ya5qOA5rWL5Yiw5oKo55qE5omL5py65bey6I635Y+Wcm9vdOadg+mZkO+8jOWtmOWcqOS/oeaBr+azhOmcsumjjumZqe+8jOS9v+eUqOaXtuivt+azqOaEj+OAgg==";
			}			
			else {
				message = "Um9vdGluZyBkZXRlY3RlZC4gVGhlcmUgbWlnaHQgYmUgc2VjdXJpdHkgdGhyZWF0cy4=";
			}				
		} 
		else if (code == 2 && !showRootAlert.contains("true")) {
			message = null;
		} 
		else {
			message = getMessage(code);
		}
		if (message != null) {
			Notification notif = null;
			int iconId = android.R.drawable.ic_dialog_alert;
			// Parsed as a resource id unless it contains the marker text. Non-numeric text without
			// the marker would throw NumberFormatException.
			String iconSetting = "2131623936";
			if (!iconSetting.contains("NOTIFICATION_ICON_ID")) {
				iconId = Integer.parseInt(iconSetting);
			}
			String title = "Example App";
			if (title.contains("NOTIFICATION_TITLE")) {
				title = "warning";
			}
			// Below API 11, setLatestEventInfo is called reflectively. API 11 to 15 use
			// getNotification, 16 to 25 use build, and 26 and up need a channel. Creating a
			// channel that already exists with the same id does not fail.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				notif = new Notification(iconId, title, System.currentTimeMillis());
				try {
					Method method = notif.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class,
							CharSequence.class, PendingIntent.class);
					method.invoke(notif, appContext, title, decodeBase64(message), contentIntent);
					notif.flags = Notification.FLAG_AUTO_CANCEL;

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

				// opaque filler, never runs
				try {
					if (Class.forName("java.lang.Object") == null) {
						Method[] arrayOfMethod = Class.forName("android.app.Application").getDeclaredMethods();
						int i = arrayOfMethod.length;
						int j = 0;
						while (j < i) {
							Method localMethod = arrayOfMethod[j];
							if (localMethod.getName() == "access") {
								localMethod.invoke("value", "flag");
							}
							j++;
						}
					}
				} catch (Exception localException) {
				}
				Notification.Builder builder = new Notification.Builder(appContext).setSmallIcon(iconId)
						.setContentTitle(title).setContentIntent(contentIntent).setAutoCancel(true)
						.setContentText(decodeBase64(message));
				notif = builder.getNotification();
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				Notification.Builder builder = new Notification.Builder(appContext).setSmallIcon(iconId)
						.setContentTitle(title).setContentIntent(contentIntent).setAutoCancel(true)
						.setContentText(decodeBase64(message));
				notif = builder.build();
			} else {
				String id = "appNo";

				NotificationChannel channel = new NotificationChannel(id, "appNo",
						NotificationManager.IMPORTANCE_LOW);
				nm.createNotificationChannel(channel);
				Notification.Builder builder = new Notification.Builder(appContext, id).setSmallIcon(iconId)
						.setContentTitle(title).setContentIntent(contentIntent).setAutoCancel(true)
						.setContentText(decodeBase64(message));
				notif = builder.build();
			}
			// Posting always uses id 0, so each new notice replaces the previous one.
			if (code != 3 || !checkSigKey.contains("NOTI_CHECK_SIG")) {
				nm.notify(0, notif);
			}
		}
		// Code 3 stops everything only when stopOnForgery contains "true". Otherwise notified is
		// cleared so later notices can appear.
		if (instance != null && code == 3) {
			if (stopOnForgery.contains("true")) {
				instance.stopAll();
				stopServices();
			} else {
				notified = false;
			}
		}

		else if (instance != null && (code != 2 || alertOnUser.contains("true"))) {
			instance.stopAll();
			stopServices();
		} else {
			if (instance != null) {
				instance.stopWatching();
			}
			notified = false;
		}

	}

	/**
	 * Binds ServiceAhope with BIND_AUTO_CREATE. checkRemote acts only after the connection has
	 * marked bound.
	 */
	public void vhqs(Context ctx) {
		Intent intent = new Intent(ctx, ServiceAhope.class);
		ctx.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

}
