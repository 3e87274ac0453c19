// Stand-in for com.zhy okhttputils (not served by any registry): the form POST chain the app calls,
// handed on to okhttp 2.7.5, with the callback run on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class OkHttpUtils {

	// One client for every call; its cookies live in the process's default store, which the app's
	// own HttpRequest uses too, so the server's cookies are kept across both.
	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	static {
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
		client.setCookieHandler(CookieHandler.getDefault());
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public static class PostFormBuilder {
		private String url;
		private final FormEncodingBuilder form = new FormEncodingBuilder();

		public PostFormBuilder url(String url) {
			this.url = url;
			return this;
		}

		public PostFormBuilder addParams(String key, String value) {
			form.add(key, value);
			return this;
		}

		public RequestCall build() {
			return new RequestCall(new Request.Builder().url(url).post(form.build()).build());
		}
	}

	public static class RequestCall {
		private final Request request;

		RequestCall(Request request) {
			this.request = request;
		}

		// Sends the request on okhttp's own thread; onResponse gets the body of a 2xx answer,
		// onError gets any failure or other status.
		public void execute(final StringCallback callback) {
			// Unlike okhttputils, which also calls the callback's onBefore before sending and its
			// onAfter once the result is in, this stub reports only through onResponse or onError.
			client.newCall(request).enqueue(new Callback() {
				@Override
				public void onFailure(Request req, IOException e) {
					error(e);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					if (!response.isSuccessful()) {
						response.body().close();
						error(new IOException("HTTP " + response.code()));
						return;
					}
					final String body = response.body().string();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onResponse(body);
						}
					});
				}

				private void error(final Exception e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(request, e);
						}
					});
				}
			});
		}
	}
}
