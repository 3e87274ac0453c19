// Stand-in for com.zhy okhttputils' StringCallback: what OkHttpUtils' calls report to, on the main thread.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;

/**
 * In okhttputils, StringCallback extends the library's generic Callback, which has onBefore,
 * onAfter and progress hooks; this stub has only these two methods.
 */
public abstract class StringCallback {

	public abstract void onError(Request request, Exception e);

	public abstract void onResponse(String response);
}
