/*
 * Base class for the Robolectric tests. Each test gets a running, freshly reset BackendServer and
 * helpers that log in and query it through the app's own HttpRequest. It also has waits that pump
 * the main looper while AsyncTask and okhttp work runs on real threads. login stores the session
 * in the "pos" preferences that the screens read, so it has to run before a screen that needs a
 * merchant is built. holdTasks, awaitBackgroundWork and drainTasks all rely on AsyncTask.execute
 * running tasks one at a time, in the order they were queued.
 */
package cn.peldalin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

/** Starts the backend stand-in, resets it before each test and waits for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * The merchant BackendServer answers for; StartApp types the same pair into the login form.
	 */
	protected static final String LOGIN_ID = "13800000000";
	protected static final String LOGIN_PWD = "123456";
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		// reset runs before every test so each one starts from the same server state, whatever the
		// previous test did.
		server = BackendServer.start();
		server.reset();
	}

	/** Lets the test's queued AsyncTasks answer now, so none answers into the next test. */
	@After
	public void finishTasks() throws Exception {
		drainTasks();
	}

	/** FileProvider keeps its roots per authority in a static map, but each test has its own data dirs. */
	@After
	public void forgetFileProviderRoots() throws Exception {
		// The field is private, so it is reached by reflection; clearing it makes the next test
		// work out its roots again against its own data dirs.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	protected static SharedPreferences prefs() {
		// The "pos" file is where login keeps the session and where tests seed and read the
		// screens' cached figures.
		return RuntimeEnvironment.getApplication().getSharedPreferences("pos", Context.MODE_PRIVATE);
	}

	/** Logs in through the app's own HttpRequest and keeps the session as LoginActivity does. */
	protected static JSONObject login() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("agentId", Constants.server_agent_id);
		params.put("loginId", LOGIN_ID);
		params.put("loginPwd", LOGIN_PWD);
		// The URL is built the same way the app builds it. Every key copied below must be in the
		// answer, or getString throws JSONException and the test fails here.
		JSONObject json = new JSONObject(HttpRequest.getResponse(Constants.server_host + Constants.server_login_url, params));
		SharedPreferences.Editor editor = prefs().edit().putString("loginId", LOGIN_ID).putString("login_pwd", LOGIN_PWD);
		for (String key : new String[] {"merId", "sessionId", "merName", "merType", "merTypeName", "isAuthentication"}) {
			editor.putString(key, json.getString(key));
		}
		// commit writes synchronously, so an activity built right after this call already sees the
		// session.
		editor.commit();
		return json;
	}

	/** Asks the stand-in's JSON API about the logged-in merchant. */
	protected static JSONObject query(String path) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		// merId is empty if login has not run, and the query goes out with it empty.
		params.put("merId", prefs().getString("merId", ""));
		return new JSONObject(HttpRequest.getResponse(Constants.server_host + path, params));
	}

	/** Makes the package manager resolve alipays:// links, as with Alipay installed. */
	protected static void installAlipay() {
		ResolveInfo alipay = new ResolveInfo();
		alipay.activityInfo = new ActivityInfo();
		alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
		alipay.activityInfo.name = "com.alipay.mobile.quinox.SchemeLauncherActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("alipays://")), alipay);
	}

	/** Creates an order of the amount on the gate (D+0) and pays it on the server. */
	protected static void payOnServer(String gateId, String amount) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionId", prefs().getString("sessionId", ""));
		// The merchant id is fixed rather than read from preferences. It matches the merId that
		// the tests see after login.
		params.put("merId", "M100100001");
		params.put("gateId", gateId);
		// T0 is the D+0 settlement named in the method comment.
		params.put("liqType", "T0");
		params.put("transAmt", amount);
		JSONObject order = new JSONObject(HttpRequest.getResponse(Constants.server_host + Constants.server_createpay_url, params));
		params.clear();
		params.put("merId", "M100100001");
		// The second request pays the order created by the first one, identified by the transSeqId
		// it returned.
		params.put("transSeqId", order.getString("transSeqId"));
		params.put("pay", "Y");
		// Success is judged by a substring of the page the server returns; any other page fails
		// the calling test.
		if (!HttpRequest.getResponse(Constants.server_host + Constants.server_dopay_url, params).contains("支付成功")) {
			throw new AssertionError("order not paid");
		}
	}

	protected static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// With a non-empty buffer, read returns at least one byte or -1, so stopping at anything
		// not above zero ends at end of stream. The stream is closed here, so callers hand it
		// over.
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (background tasks and okhttp answer on real threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// A 10 s deadline. The condition is checked right after each idle, so one that already
		// holds returns without sleeping.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// The sleep gives background threads time to finish before the next idle delivers
			// their results.
			Thread.sleep(20);
		}
	}

	/** Waits until the AsyncTasks queued so far (they run one after another) have answered. */
	protected static void drainTasks() throws Exception {
		// An array, so the anonymous task below can set the flag.
		final boolean[] done = {false};
		// An empty task queued behind the others. It completes after them, and its onPostExecute
		// is posted after theirs, so when done is true their answers have reached the main thread.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				return null;
			}

			protected void onPostExecute(Void v) {
				done[0] = true;
			}
		}.execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** Holds the AsyncTask queue until the returned latch is counted down. */
	protected static CountDownLatch holdTasks() {
		final CountDownLatch release = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) {
				try {
					// The head of the queue blocks here for at most 10 s. A forgotten countDown
					// delays later tasks but cannot hang the run.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		return release;
	}

	/** Waits until the AsyncTasks queued so far have done their background work, before their answers reach the main thread. */
	protected static void awaitBackgroundWork() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			// This runs only after earlier tasks' doInBackground calls have returned. Counting
			// down here, not in onPostExecute, leaves their results queued on the main looper,
			// which this method never idles.
			protected Void doInBackground(Void... v) {
				done.countDown();
				return null;
			}
		}.execute();
		if (!done.await(10, TimeUnit.SECONDS)) {
			throw new AssertionError("background work not done in time");
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an earlier toast with the same text does
				// not count.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
