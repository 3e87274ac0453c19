/*
 * Tests Statistics_Activity against BackendServer. Cached figures are seeded in the "pos"
 * preferences before the screen is built, so the tests can tell a server refresh from the cache.
 * The authentication status in preferences picks one of the dialogs. An unknown merchant leads to
 * login, and a stopped server leaves the cached figures on screen.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import cn.peldalin.activity.AuthenticationActivity;
import cn.peldalin.activity.Liq1Activity;
import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.Statistics_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The balance screen (Statistics_Activity). */
public class BalanceTest extends AppTestSupport {

	private static String text(Statistics_Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** today / month / total / balance, as the screen shows them. */
	private static String figures(Statistics_Activity a) {
		return text(a, R.id.tv_today) + " " + text(a, R.id.tv_by) + " " + text(a, R.id.tv_zs) + " " + text(a, R.id.tv_yue);
	}

	/**
	 * cached holds key, value pairs, each committed before the activity is built so its onCreate
	 * reads them. An odd count throws ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Statistics_Activity open(String... cached) {
		for (int i = 0; i < cached.length; i += 2) {
			prefs().edit().putString(cached[i], cached[i + 1]).commit();
		}
		return Robolectric.buildActivity(Statistics_Activity.class).setup().get();
	}

	private static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView message = d == null ? null : (TextView) d.findViewById(R.id.own_dialog_message);
		// Returns null when there is no dialog, when it lacks the message view or when it has been
		// dismissed.
		return message == null || !d.isShowing() ? null : message.getText().toString();
	}

	@Test
	public void refreshesAndStoresTheFiguresAndOpensWithdraw() throws Exception {
		login();
		// The seeded values differ from the server's, so the figures changing proves the refresh
		// answered.
		final Statistics_Activity a = open("dayTransAmt", "1.00", "monthTransAmt", "2.00", "totTransAmt", "3.00", "PAY0_avlBal", "4.00");
		assertEquals("口袋", text(a, R.id.tv_title));
		// balance = 1280.50 - 80.00 frozen; successful trades: 100.00 today, 8480.00 in all
		waitFor(() -> text(a, R.id.tv_yue).equals("1200.50元"));
		// The month figure depends on the current date, so it is read back from preferences
		// instead of being fixed.
		String month = prefs().getString("monthTransAmt", "");
		assertEquals("100.00 " + month + " 8480.00 1200.50元", figures(a));
		assertTrue(month, month.matches("\\d+\\.\\d\\d") && !month.equals("2.00"));
		// The stored figures are plain numbers, with the unit suffix added only in the view. The
		// stored account and frozen balances give the available one: 1280.50 - 80.00 = 1200.50.
		assertEquals("100.00 8480.00 1200.50 1280.50 80.00", prefs().getString("dayTransAmt", "") + " " + prefs().getString("totTransAmt", "")
				+ " " + prefs().getString("PAY0_avlBal", "") + " " + prefs().getString("PAY0_acctBal", "") + " " + prefs().getString("PAY0_frzBal", ""));
		// The status stored by login shows no dialog at all.
		assertEquals(null, dialogMessage());

		a.findViewById(R.id.textView9).performClick();
		assertEquals(Liq1Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.button1).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void authStatusDialogs() throws Exception {
		login();
		// Status "I" shows the under-review message, and its only button closes the screen.
		Statistics_Activity pending = open("isAuthentication", "I");
		assertEquals("您实名认证正在审核中，暂不可以转出！", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.own_dialog_positive).performClick();
		assertTrue(pending.isFinishing());

		// Status "A" offers authentication. The negative button opens AuthenticationActivity and
		// keeps this screen open.
		Statistics_Activity none = open("isAuthentication", "A");
		assertEquals("您未提交实名认证，是否立即实名！", dialogMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.own_dialog_negative).performClick();
		assertEquals(AuthenticationActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		assertFalse(none.isFinishing());
		// With no pairs given, the "A" stored just above still holds, since preferences last for
		// the whole test.
		none = open();
		ShadowDialog.getLatestDialog().findViewById(R.id.own_dialog_positive).performClick();
		assertTrue(none.isFinishing());
	}

	@Test
	public void expiredSessionOpensLoginAndNetworkFailureKeepsTheCache() throws Exception {
		login();
		// An unknown merId gets the refresh rejected, and the screen then starts LoginActivity.
		final Statistics_Activity expired = open("merId", "M999999999");
		waitFor(() -> shadowOf(expired).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());

		server.stop();
		// merId is put back to the logged-in merchant, so only the stopped server differs from the
		// first test.
		Statistics_Activity offline = open("merId", "M100100001", "dayTransAmt", "1.00", "monthTransAmt", "2.00", "totTransAmt", "3.00", "PAY0_avlBal", "4.00");
		waitForToast("网络异常");
		// the figures stored by the last refresh stay on screen
		assertEquals("1.00 2.00 3.00 4.00元", figures(offline));
		// A failed refresh leaves the stored figures as they were.
		assertEquals("4.00", prefs().getString("PAY0_avlBal", ""));
	}
}
