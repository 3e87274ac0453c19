/*
 * Tests the two collection screens against BackendServer. Each screen runs a fee query in the
 * background, lists the enabled channels in a dialog, and on submit creates an order and starts
 * the next screen for the chosen mode. The order fields the screens store in "pos" under
 * sms_recv_* are read back to check URLs and fees. Further cases cover the channel list arriving
 * while its dialog is open, the modes and card scan, and the closed, unverified, expired and
 * offline paths.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.peldalin.activity.AuthenticationActivity;
import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.NorRecv1Activity;
import cn.peldalin.activity.NorRecv2Activity;
import cn.peldalin.activity.PayListActivity;
import cn.peldalin.activity.SmsRecv1Activity;
import cn.peldalin.activity.WebViewActivity;
import cn.peldalin.util.Constants;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Quick collection (NorRecv1Activity) and collection (NorRecv2Activity). */
public class CollectionTest extends AppTestSupport {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the fee query has chosen the first channel. */
	private static <T extends Activity> T open(Class<T> cls) throws Exception {
		final T a = Robolectric.buildActivity(cls).setup().get();
		// The channel label shows a placeholder until the fee query answers and picks the first
		// channel, so its change means the channels have loaded.
		waitFor(() -> !"请选择通道".equals(text(a, R.id.tv_paychannel)));
		return a;
	}

	/** Opens the channel dialog and gives its list. */
	private static ListView channels(Activity a) {
		a.findViewById(R.id.downchoose_layout).performClick();
		idle();
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_data_rate);
	}

	/** Each row as the user reads it: name, settlement, rate, max amount. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Each row comes from the adapter's getView, so rows are read as the adapter renders them,
		// including rows not laid out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			android.view.View v = list.getAdapter().getView(i, null, list);
			StringBuilder row = new StringBuilder();
			for (int id : new int[] {R.id.tv_pay_type, R.id.tv_t0_t1, R.id.tv_rate, R.id.tv_rate1}) {
				// Fields are joined by single spaces with nothing after the last, as in "快捷支付 T+1
				// 0.48% 20000.00".
				row.append(((TextView) v.findViewById(id)).getText()).append(id == R.id.tv_rate1 ? "" : " ");
			}
			rows.add(row.toString());
		}
		return rows;
	}

	private static void pick(Activity a, int row) {
		ListView list = channels(a);
		// The row's view is passed with both position and id set to the row index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	private static void submit(Activity a, String amount) {
		((EditText) a.findViewById(R.id.nor_recv1_trans_amt)).setText(amount);
		a.findViewById(R.id.nor_recv1_btn_submit).performClick();
	}

	private static Intent started(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the intent, so the lambda keeps it in the array for the
		// return.
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static String pref(String key) {
		return prefs().getString(key, "");
	}

	@Test
	public void quickCollectionListsChannelsAndOpensThePayPage() throws Exception {
		login();
		NorRecv1Activity a = open(NorRecv1Activity.class);
		// Before any pick, the first channel is shown on its D+0 rate.
		assertEquals("快捷支付 D+0 0.55%", text(a, R.id.tv_paychannel) + " " + text(a, R.id.tv_D0_T1) + " " + text(a, R.id.nor_recv1_fee_info));
		// one row per settlement type that is on; zlnfc and the gate with both off are left out
		assertEquals(Arrays.asList("快捷支付 D+0 0.55% 20000.00", "快捷支付 T+1 0.48% 20000.00", "大额快捷 D+0 0.60% 50000.00",
				"积分快捷 T+1 0.55% 10000.00", "微信快捷 D+0 0.38% 5000.00", "微信快捷 T+1 0.30% 5000.00",
				"微信扫码 D+0 0.38% 3000.00", "微信扫码 T+1 0.35% 3000.00", "支付宝扫码 D+0 0.38% 3000.00"), rows(channels(a)));
		// The dialog is closed with its own close view before pick opens it again.
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
		pick(a, 1);
		assertEquals("T+1 0.48%", text(a, R.id.tv_D0_T1) + " " + text(a, R.id.nor_recv1_fee_info));

		// An empty amount shows a toast and creates no order.
		submit(a, "");
		idle();
		assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());

		submit(a, "12.5");
		Intent pay = started(a);
		assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("信用卡", pay.getStringExtra("type"));
		// The pay URL is built from the stored order's transSeqId and credNo; paySrc=nor marks
		// card mode.
		assertEquals(Constants.server_host + Constants.server_dopay_url + "?merId=M100100001&transSeqId=" + pref("sms_recv_transSeqId")
				+ "&credNo=" + pref("sms_recv_credNo") + "&paySrc=nor", pay.getStringExtra("url"));
		// the order is created on the T+1 rate of the chosen channel: 12.50 * 0.48%
		assertEquals("12.50 0.06", pref("sms_recv_transAmt") + " " + pref("sms_recv_transFee"));
	}

	@Test
	public void channelsReachAnOpenPickerOnlyOnTheMainThread() throws Exception {
		login();
		// Holding the queue keeps the fee query from running while the screen opens.
		CountDownLatch hold = holdTasks();
		NorRecv1Activity a = Robolectric.buildActivity(NorRecv1Activity.class).setup().get();
		// opened while the fee query has not answered yet
		ListView list = channels(a);
		hold.countDown();
		// The fee query's background work is done, but its answer has not yet been posted to the
		// main thread.
		awaitBackgroundWork();
		// ListView keeps the count from its last notifyDataSetChanged. If the adapter's list were
		// filled from the background thread, the two counts would differ here, and ListView would
		// throw IllegalStateException on its next layout.
		assertEquals("the list's rows change only with notice", list.getCount(), list.getAdapter().getCount());
		waitFor(() -> "快捷支付".equals(text(a, R.id.tv_paychannel)));
		// Reopening the dialog now shows all nine rows.
		assertEquals(9, rows(channels(a)).size());
	}

	@Test
	public void eachModeAndWalletGateOpensItsScreen() throws Exception {
		login();
		NorRecv1Activity a = open(NorRecv1Activity.class);
		// duanxin_layout picks SMS mode; the amount "20" arrives at SmsRecv1Activity formatted as
		// 20.00.
		a.findViewById(R.id.duanxin_layout).performClick();
		submit(a, "20");
		Intent sms = started(a);
		assertEquals(SmsRecv1Activity.class.getName(), sms.getComponent().getClassName());
		assertEquals("20.00 货款", sms.getStringExtra("showValue") + " " + sms.getStringExtra("ordRemark"));

		// erweima_layout picks QR mode, which opens WebViewActivity with paySrc=qr.
		a.findViewById(R.id.erweima_layout).performClick();
		submit(a, "30");
		Intent qr = started(a);
		assertEquals(WebViewActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals("30.00", qr.getStringExtra("showValue"));
		assertTrue(qr.getStringExtra("url"), qr.getStringExtra("url").endsWith("transSeqId=" + pref("sms_recv_transSeqId")
				+ "&credNo=" + pref("sms_recv_credNo") + "&paySrc=qr"));

		// a wallet gate opens the QR page even in card mode
		a.findViewById(R.id.putong_layout).performClick();
		// Row 6 is the first scan-code gate in the list above.
		pick(a, 6);
		submit(a, "40");
		assertTrue(started(a).getStringExtra("url").endsWith("&paySrc=qr"));
		assertEquals("40.00", pref("sms_recv_transAmt"));

		// the scan button picks scan mode; a cancelled scan shows no card; the order opens nothing
		pick(a, 0);
		a.findViewById(R.id.btn_saoma).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
		// A cancelled scan with no data leaves only the label prefix.
		shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertEquals("卡号：", text(a, R.id.resultTextView));
		submit(a, "50");
		// In scan mode the order is still created, with 50.00 stored, but no screen is started.
		waitFor(() -> "50.00".equals(pref("sms_recv_transAmt")));
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.jilu).performClick();
		assertEquals(PayListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.textView6).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		// The dial intent carries the service number from the string resources as a tel: Uri.
		assertEquals(Intent.ACTION_DIAL + " tel:4001234567", call.getAction() + " " + call.getData());
	}

	@Test
	public void collectionOffersOnlyItsFourGatesAndShowsTheScannedCard() throws Exception {
		login();
		// Only the first four gates' rows are listed, six in all.
		NorRecv2Activity a = open(NorRecv2Activity.class);
		// the T+1 rows carry their own max amount
		assertEquals(Arrays.asList("快捷支付 D+0 0.55% 20000.00", "快捷支付 T+1 0.48% 20000.00", "大额快捷 D+0 0.60% 50000.00",
				"积分快捷 T+1 0.55% 10000.00", "微信快捷 D+0 0.38% 5000.00", "微信快捷 T+1 0.30% 5000.00"), rows(channels(a)));
		ShadowDialog.getLatestDialog().dismiss();

		a.findViewById(R.id.btn_saoma).performClick();
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());
		// A scan result is delivered with a CreditCard under EXTRA_SCAN_RESULT; the screen shows
		// its number after the label.
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT,
				new CreditCard("4111111111111111", 12, 2030, null, null, null)));
		assertEquals("卡号：4111111111111111", text(a, R.id.resultTextView));

		// Row 5 is the 0.30% T+1 row; putong_layout then switches to card mode.
		pick(a, 5);
		a.findViewById(R.id.putong_layout).performClick();
		submit(a, "100");
		Intent pay = started(a);
		assertTrue(pay.getStringExtra("url"), pay.getStringExtra("url").endsWith("&paySrc=nor"));
		// 100.00 × 0.30% = 0.30.
		assertEquals("100.00 0.30", pref("sms_recv_transAmt") + " " + pref("sms_recv_transFee"));
	}

	private static Dialog dialogSaying(final String message) throws Exception {
		// Polls until the latest dialog is showing and its message view has the expected text; the
		// null check skips dialogs without that view.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.own_dialog_message) != null
				&& message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.own_dialog_message)).getText().toString()));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void closedCollectionExpiredSessionAndNetworkFailure() throws Exception {
		login();
		// Both settlement flags at "N" make the screen show the closed message, and its positive
		// button closes the screen.
		prefs().edit().putString("t0Stat", "N").putString("t1Stat", "N").commit();
		NorRecv1Activity closed = Robolectric.buildActivity(NorRecv1Activity.class).setup().get();
		dialogSaying("你的收银功能被关闭").findViewById(R.id.own_dialog_positive).performClick();
		assertTrue(closed.isFinishing());

		// With the flags removed, status "A" triggers the unverified dialog on NorRecv2Activity
		// too.
		prefs().edit().remove("t0Stat").remove("t1Stat").putString("isAuthentication", "A").commit();
		NorRecv2Activity unverified = Robolectric.buildActivity(NorRecv2Activity.class).setup().get();
		dialogSaying("您未提交实名认证，是否立即实名！").findViewById(R.id.own_dialog_negative).performClick();
		assertEquals(AuthenticationActivity.class.getName(), shadowOf(unverified).getNextStartedActivity().getComponent().getClassName());

		// Status "S" passes the authentication check, while the session id the server does not
		// know makes the order request answer with the timeout dialog.
		prefs().edit().putString("isAuthentication", "S").putString("sessionId", "expired").commit();
		NorRecv2Activity expired = open(NorRecv2Activity.class);
		submit(expired, "10");
		dialogSaying("登录已超时，请重新登录").findViewById(R.id.own_dialog_positive).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
		assertTrue(expired.isFinishing());

		// The screen finishes its fee query before the server stops, so only the submit fails.
		NorRecv1Activity offline = open(NorRecv1Activity.class);
		server.stop();
		submit(offline, "10");
		waitForToast("网络异常");
		// After the network failure nothing is started.
		assertNull(shadowOf(offline).getNextStartedActivity());
	}
}
