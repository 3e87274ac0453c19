/*
 * Stateless static helpers. They check the network through ConnectivityManager, build and shift
 * date strings with a Calendar and SimpleDateFormat in the China locale, and round amounts with
 * BigDecimal. They format dates, times, mobile numbers and names for display by slicing at fixed
 * widths, and they also supply a FileProvider authority and colour the status bar. The slicing
 * formatters return their input unchanged when its length does not match, so unexpected data is
 * shown raw instead of throwing.
 */
package cn.peldalin.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers for network state, dates, amounts and display strings.
 */
public class CommUtil {

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both a missing manager and no active network count as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean checkNetState(Context context) {
		// Gives the same answer as isConnected.
		return isConnected(context);
	}

	private static String format(String pattern, Date date) {
		// A new formatter per call keeps calls on different threads apart, because
		// SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Today as yyyyMMdd. */
	public static String getDate() {
		return format("yyyyMMdd", new Date());
	}

	/** The yyyyMMdd date that lies the given number of days from date (negative: earlier). */
	public static String getNextDate(String date, int days) {
		Calendar c = Calendar.getInstance();
		try {
			// Parsing is lenient by default, so an out-of-range month or day rolls over instead of
			// failing; an unparseable string is returned unchanged.
			c.setTime(new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			return date;
		}
		// Adding days carries across month and year ends, so the last day of a month plus 1 gives
		// the first of the next.
		c.add(Calendar.DAY_OF_MONTH, days);
		return format("yyyyMMdd", c.getTime());
	}

	/** Now as yyyyMMddHHmmss. */
	public static String getTime() {
		return format("yyyyMMddHHmmss", new Date());
	}

	public static boolean isNumber(String s) {
		// Accepts only digits, at least one of them: "", "-1" and null all fail.
		return s != null && s.matches("\\d+");
	}

	/** Digits with an optional decimal part: "12", "12.", "12.5". */
	public static boolean isNumberCanWithDot(String s) {
		// ".5", "1.2.3" and null fail.
		return s != null && s.matches("\\d+(\\.\\d*)?");
	}

	/** The amount with two decimals: "5" -> "5.00", "0.5" -> "0.50". */
	public static String getCurrencyFormt(String amount) {
		try {
			// Rounds HALF_UP on the exact decimal, so "1.005" gives "1.01" and "1.004" gives
			// "1.00"; text that is not a number is returned unchanged.
			return new BigDecimal(amount.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return amount;
		}
	}

	/** yyyyMMdd -> yyyy-MM-dd */
	public static String addBarToDateString(String date) {
		if (date == null || date.length() != 8) {
			return date;
		}
		// Only 8-character strings are split, so "123" comes back as it is.
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
	}

	/** HHmmss -> HH:mm:ss */
	public static String addColonToTimeString(String time) {
		if (time == null || time.length() != 6) {
			return time;
		}
		return time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4);
	}

	/** 13812345678 -> 138-1234-5678 */
	public static String addBarToMobile(String mobile) {
		// Only 11-character strings are split; anything else is returned unchanged.
		if (mobile == null || mobile.length() != 11) {
			return mobile;
		}
		return mobile.substring(0, 3) + "-" + mobile.substring(3, 7) + "-" + mobile.substring(7);
	}

	/** A user's name with all but its first character masked: "张三丰" -> "张**". */
	public static String addUser(String name) {
		// Null and single-character names are returned unmasked.
		if (name == null || name.length() < 2) {
			return name;
		}
		StringBuilder sb = new StringBuilder(name.substring(0, 1));
		// One star for each remaining character keeps the name's length.
		for (int i = 1; i < name.length(); i++) {
			sb.append('*');
		}
		return sb.toString();
	}

	/** "12.00" -> "12" */
	public static String removeDecimal(String s) {
		if (s == null || s.indexOf('.') < 0) {
			return s;
		}
		// Cuts at the first dot without rounding, so "12.99" gives "12".
		return s.substring(0, s.indexOf('.'));
	}

	public static boolean existSDCard() {
		// True only when external storage is mounted read-write; a read-only mount reports a
		// different state.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The authority of the app's FileProvider. */
	public static String getFileProviderName(Context context) {
		// Must match the FileProvider authority declared in the manifest, or getUriForFile throws.
		return context.getPackageName() + ".fileprovider";
	}

	/** Colours the status bar of an Activity (API 21 and up). */
	public static void TitleBar(Context context, int colorRes) {
		if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Activity activity = (Activity) context;
			// The status-bar colour takes effect only with this flag set; for a context that is
			// not an Activity, or below API 21, nothing changes.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(ContextCompat.getColor(context, colorRes));
		}
	}
}
