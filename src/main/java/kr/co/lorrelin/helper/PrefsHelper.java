package kr.co.lorrelin.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preference store for the whole app. A key written by a put method is read by the get
 * method of the same type.
 */
public class PrefsHelper {
	private static final String PREFS_NAME = "pref";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	// Same as getBoolean, under the name the serial-authorisation checks call.
	public static boolean getBoolean2(Context context, String key, boolean defValue) {
		return getBoolean(context, key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		prefs(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	public static void putFloat(Context context, String key, float value) {
		prefs(context).edit().putFloat(key, value).commit();
	}

	public static float getFloat(Context context, String key, float defValue) {
		return prefs(context).getFloat(key, defValue);
	}
}
