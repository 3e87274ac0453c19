// Stand-in for com.yanzhenjie.permission's AndPermission (no served version has the
// onRequestPermissionsResult(int, String[], int[], PermissionListener) the app calls): runtime
// permission requests on ActivityCompat/ContextCompat, and a dialog that leads to the app's
// settings page.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AndPermission {

	public static boolean hasPermission(Context context, String... permissions) {
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	// True when one of the denied permissions may no longer be asked for (the system shows no
	// dialog for it, so only the settings page can grant it).
	public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
		for (String p : deniedPermissions) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
				return true;
			}
		}
		return false;
	}

	public static Request with(Activity activity) {
		return new Request(activity);
	}

	// The activity forwards its result here; the listener hears all granted, or the denied ones.
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
			PermissionListener listener) {
		List<String> granted = new ArrayList<String>();
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			(grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
		}
		if (denied.isEmpty()) {
			listener.onSucceed(requestCode, granted);
		} else {
			listener.onFailed(requestCode, denied);
		}
	}

	public static SettingDialog defaultSettingDialog(Activity activity, int requestCode) {
		return new SettingDialog(activity, requestCode);
	}

	public static class Request {
		private final Activity activity;
		private int requestCode;
		private String[] permissions = new String[0];

		Request(Activity activity) {
			this.activity = activity;
		}

		public Request requestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public Request permission(String... permissions) {
			this.permissions = permissions;
			return this;
		}

		// The answer arrives in the activity's onRequestPermissionsResult.
		public void send() {
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
		}
	}

	// Confirm opens the app's settings page (with requestCode for the result); cancel closes.
	public static class SettingDialog {
		private final Activity activity;
		private final int requestCode;
		private String title = "权限申请失败";
		private String message = "请到设置页面手动授权";
		private String positive = "去设置";

		SettingDialog(Activity activity, int requestCode) {
			this.activity = activity;
			this.requestCode = requestCode;
		}

		public SettingDialog setTitle(String title) {
			this.title = title;
			return this;
		}

		public SettingDialog setMessage(String message) {
			this.message = message;
			return this;
		}

		public SettingDialog setPositiveButton(String text) {
			positive = text;
			return this;
		}

		public void show() {
			new AlertDialog.Builder(activity)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.fromParts("package", activity.getPackageName(), null));
							activity.startActivityForResult(intent, requestCode);
						}
					})
					.setNegativeButton("取消", null)
					.show();
		}
	}
}
