/*
 * Robolectric tests for LoginActivity. enter() builds the screen, types the login id and password
 * into their fields and taps the login button, and each test then checks which screen opened and
 * what was stored or toasted.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.MainAct;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestSupport {

	private LoginActivity enter(String loginId, String pwd) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_login_id)).setText(loginId);
		((EditText) activity.findViewById(R.id.et_login_pwd)).setText(pwd);
		activity.findViewById(R.id.btn_login).performClick();
		return activity;
	}

	@Test
	public void goodCredentialsOpenMainAndKeepTheSession() throws Exception {
		final LoginActivity activity = enter(LOGIN_ID, LOGIN_PWD);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A successful login finishes the login screen, which marks the answer as handled.
				return activity.isFinishing();
			}
		});
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
		assertEquals("S", next.getStringExtra("isAuthentication"));
		// login() stores the merchant id and a non-empty session id in preferences for later
		// screens to read.
		assertEquals("M100100001", prefs().getString("merId", ""));
		assertTrue(prefs().getString("sessionId", "").length() > 0);
	}

	@Test
	public void wrongPasswordOrEmptyFieldToasts() throws Exception {
		LoginActivity activity = enter(LOGIN_ID, "bad");
		waitForToast("密码错误");
		// A rejected password leaves the user on the login screen.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		enter("", LOGIN_PWD);
		// The empty-id toast is checked after a single idle(), with no waitFor.
		idle();
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
	}
}
