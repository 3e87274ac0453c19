/*
 * A ProgressDialog built with the given theme and the message 加载中... preset.
 */
package cn.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog shown while a request runs.
 */
public class ProgressDialogUtil extends ProgressDialog {

	public ProgressDialogUtil(Context context, int theme) {
		super(context, theme);
		setMessage("加载中...");
	}
}
