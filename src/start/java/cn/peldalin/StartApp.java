/*
 * Drives the app from end to end under Robolectric. It starts BackendServer, fills in and submits
 * LoginActivity's own form, waits for the intent that login starts, and builds MainAct from that
 * intent. Once the balance view's text changes, it prints the home tab's four text views.
 */
package cn.peldalin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/**
 * Starts the program (README): the backend stand-in, the launcher activity under Robolectric, a login
 * as the stand-in's merchant, then MainAct; prints what the home tab shows. An example, not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_id)).setText("13800000000");
		((EditText) login.findViewById(R.id.et_login_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		Intent main = null;
		// The login answer arrives from a background thread. The main looper is idled every 20 ms
		// for at most 500 rounds, about 10 s, until an activity start has been recorded.
		for (int i = 0; i < 500 && main == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			main = shadowOf(login).getNextStartedActivity();
		}
		System.out.println("login: " + (main == null ? "failed" : "ok, opening " + main.getComponent().getShortClassName()));
		MainAct activity = Robolectric.buildActivity(MainAct.class, main).setup().get();
		TextView ye = (TextView) activity.findViewById(R.id.tv_ye);
		// This is the balance text before any answer. The loop stops as soon as the text differs
		// or after about 10 s, so a slow backend gets the old text printed.
		String before = ye.getText().toString();
		for (int i = 0; i < 500 && ye.getText().toString().equals(before); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("home tab:");
		// Line breaks are replaced by spaces so each view prints on one line.
		for (int id : new int[] {R.id.tv_ye, R.id.tv_qq, R.id.tv_jf, R.id.tv_jj}) {
			System.out.println("  " + ((TextView) activity.findViewById(id)).getText().toString().replace('\n', ' '));
		}
	}
}
