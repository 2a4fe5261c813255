/*
 * Static helpers and shared state for the app: request codes, the running HomeMenu instance,
 * selected VIN info vectors and a video URI, plus readers for app version, display metrics, OS
 * release, carrier name, a device ID string and network status. The three display-metric methods
 * cast appContext to an Activity, so appContext must be set to a running activity first. If it is
 * not, the exception is swallowed and the method returns the zero default of a fresh
 * DisplayMetrics.
 */
package com.eldalin.deus.myusedcar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.eldalin.deus.myusedcar.screens.HomeMenu;

import java.util.Random;
import java.util.Vector;

public class Utils {

	public static final int CAMERA_PIC_REQUEST = 1337;
	public static final int VIDEO_CAPTURED = 1;
	public static Uri videoPath = null;
	public static HomeMenu appContext;
	public static Vector selectedVinInfo;
	public static Vector selectedManualVinInfo;
	public static final int VIN_SCAN_REQUEST=121;
	public Utils() {

	}

	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * Falls back to "No Version" when the package lookup throws or returns null, but can still
	 * return null if the package has no versionName.
	 */
	public static String getAppversion(Context mContext) {
		String version = "No Version";
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);

			if (pInfo != null) {
				version = pInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public static int getDeviceDisplayDensity() {
		DisplayMetrics dm = new DisplayMetrics();

		try {
			((Activity) getAppContext()).getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
		} catch (Exception e) {
		}

		return dm.densityDpi;
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();

		try {
			((Activity) getAppContext()).getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
		} catch (Exception e) {
		}

		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();

		try {
			((Activity) getAppContext()).getWindowManager()
					.getDefaultDisplay().getMetrics(dm);
		} catch (Exception e) {
		}

		return dm.heightPixels;
	}

	/**
	 * Returns an empty string when the telephony service is unavailable, so callers never receive
	 * null from this branch.
	 */
	public static String getOperatorName(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		if (manager != null) {
			return manager.getNetworkOperatorName();
		}

		return "";
	}

	/**
	 * Appends "myUsedCar" to the Settings.Secure ANDROID_ID. The random-number fallback runs only
	 * when the combined string is empty, so both paths return a string ending in "myUsedCar".
	 */
	public static String getDeviceId(Context context) {
		String encodedId = null;
		String andoid_id;
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		androidId = androidId + "myUsedCar";
		andoid_id = androidId;
		if (andoid_id.length() == 0) {
			andoid_id = String.valueOf((new Random()).nextInt())
					+ "myUsedCar";
		}
		encodedId = andoid_id;
		return encodedId;
	}

	/**
	 * Checks every network the manager reports and returns true at the first one in the CONNECTED
	 * state. It returns false when the service, the array or all connections are missing.
	 */
	public static boolean isConnectedToInternet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
