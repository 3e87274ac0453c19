/*
 * Opens the phone's dialer already filled with the service number from the string resources;
 * ACTION_DIAL only opens the dialer, and the user still places the call.
 */
package cn.peldalin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.peldalin.R;

public class TelPhoneUtils {

	/** Opens the dialer on the service number. */
	public static void TelPhone(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.getString(R.string.service_phone)));
		activity.startActivity(intent);
	}
}
