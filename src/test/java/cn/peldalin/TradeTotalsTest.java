/*
 * Checks the trade totals screen against the seeded trades on the test server. The default window
 * runs from 60 days before today to today, tapping 统计 sums only successful trades inside the
 * window, and picking either end date in the date picker narrows that sum. It also checks that a
 * six-figure total keeps its last cent, that an expired session brings up the login dialog, and
 * that a network failure gives a toast and leaves the total at 0.00. The helpers read labels,
 * format days the way the labels show them, drive the date dialog and wait for the counted total.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.TradingActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The trade totals screen (TradingActivity). */
public class TradeTotalsTest extends AppTestSupport {

	private static String text(TradingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String day(int daysAgo) {
		// Formats as yyyyMMdd with no separators, the form the two date labels show; daysAgo 0 is
		// today by the JVM's default clock and zone.
		return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** Taps 统计 and lets the total count up until it shows the expected figure. */
	private static void total(final TradingActivity a, final String expected) throws Exception {
		a.findViewById(R.id.btn_tongji).performClick();
		waitFor(() -> {
			// Each round moves the main looper 200 ms of fake time on so the counting display can
			// advance; intermediate figures fail the exact string match, so the wait ends only on
			// the final total.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return expected.equals(text(a, R.id.tv_money));
		});
	}

	private static void pickDate(TradingActivity a, int label, int daysAgo) {
		a.findViewById(label).performClick();
		idle();
		LocalDate d = LocalDate.now().minusDays(daysAgo);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months run from 0 to 11 while LocalDate's run from 1 to 12, hence the
		// minus one.
		picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void totalsSuccessfulTradesInTheChosenWindow() throws Exception {
		login();
		TradingActivity a = Robolectric.buildActivity(TradingActivity.class).setup().get();
		// The two labels start at 60 days ago and today; the trade 90 days ago is therefore
		// outside the window.
		assertEquals(day(60) + " " + day(0), text(a, R.id.textView2) + " " + text(a, R.id.textView4));
		// successful trades 0, 3 and 20 days ago; the failed one and the one 90 days ago are left out
		total(a, "3480.00");

		pickDate(a, R.id.textView2, 5);
		assertEquals(day(5), text(a, R.id.textView2));
		// Moving the start to 5 days ago drops the trade from 20 days ago: 3480.00 - 2600.00
		// leaves 880.00 as that trade's amount.
		total(a, "2600.00");
		pickDate(a, R.id.textView4, 1);
		assertEquals(day(1), text(a, R.id.textView4));
		// Ending the window yesterday drops today's trade, 2600.00 - 2500.00 = 100.00, so the
		// trade from 3 days ago alone gives 2500.00.
		total(a, "2500.00");
	}

	@Test
	public void largeTotalKeepsItsCents() throws Exception {
		login();
		// six paid orders of 50000.00 and one of 0.01 today, beside the seed's 3480.00
		for (int i = 0; i < 7; i++) {
			payOnServer("pcyqbal1", i < 6 ? "50000.00" : "0.01");
		}
		// 6 × 50000.00 + 0.01 + 3480.00 = 303480.01; the cent must survive both the summing and
		// the formatting at this size.
		total(Robolectric.buildActivity(TradingActivity.class).setup().get(), "303480.01");
	}

	@Test
	public void expiredSessionAsksForLoginAndNetworkFailureToasts() throws Exception {
		login();
		// Overwriting the stored session id makes the server reject the next request as timed out.
		prefs().edit().putString("sessionId", "expired").commit();
		TradingActivity a = Robolectric.buildActivity(TradingActivity.class).setup().get();
		a.findViewById(R.id.btn_tongji).performClick();
		// The totals request completes asynchronously, so the test polls until the app's own
		// dialog with its message view has appeared.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.own_dialog_message) != null);
		assertEquals("登录已超时，请重新登录",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.own_dialog_message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.own_dialog_positive).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());

		login();
		TradingActivity offline = Robolectric.buildActivity(TradingActivity.class).setup().get();
		// With the server stopped the next request cannot connect at all.
		server.stop();
		offline.findViewById(R.id.btn_tongji).performClick();
		// the failure marker itself is the toast text
		waitForToast("999999");
		// The label keeps its starting 0.00 when the request fails.
		assertEquals("0.00", text(offline, R.id.tv_money));
	}
}
