/*
 * Exercises the 分享 tab (MainT1Fragment) of MainAct: share buttons, whose last share is read from
 * Platform's static fields, record screens, and the amount keypad that leads to a channel dialog
 * and a pay page. openMain logs in and builds MainAct. openShareTab selects tab 1, waits until no
 * progress dialog shows, empties the started-activity queue and finds the fragment. closeMain
 * tears the activity down after each test. collect chains clearing, typing, the 收款 tap and a
 * channel pick, so one call drives a whole collection.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.MainAct;
import cn.peldalin.activity.MerListActivity;
import cn.peldalin.activity.PayListActivity;
import cn.peldalin.activity.WebViewActivity;
import cn.peldalin.fragment.MainT1Fragment;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share tab of MainAct (MainT1Fragment): shares, records, keypad collection (its upgrade pager: UpgradeTest). */
public class ShareTabTest extends AppTestSupport {

	/**
	 * The registration link that every share must end with.
	 */
	private static final String REG_URL = "http://localhost:9999/doReg?agentId=1001&mobile=13800000000&appId=peldalin";
	/**
	 * Indexed by digit. DIGITS[3] is button_three, but index 0 holds button_dian, so typing '0'
	 * taps button_dian.
	 */
	private static final int[] DIGITS = {R.id.button_dian, R.id.button_one, R.id.button_two, R.id.button_three,
			R.id.button_four, R.id.button_five, R.id.button_six, R.id.button_seven, R.id.button_eight, R.id.button_nine};
	/**
	 * The controller is kept so that closeMain can drive the activity's lifecycle.
	 */
	private ActivityController<MainAct> main;
	private Fragment tab;

	private void openMain() throws Exception {
		login();
		main = Robolectric.buildActivity(MainAct.class).setup();
	}

	/** Taps the 分享 tab of MainAct; waits for the fee channels to load. */
	private void openShareTab() throws Exception {
		((BottomNavigationBar) main.get().findViewById(R.id.bottomNavigationBar)).selectTab(1);
		// The tab counts as loaded once no ProgressDialog is showing.
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return true;
		});
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
			// the permission request MainAct makes on start
		}
		// The last MainT1Fragment found is used; if none is found, tab keeps its earlier value.
		for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof MainT1Fragment) {
				tab = f;
			}
		}
	}

	@After
	public void closeMain() {
		if (main != null) {
			// Pauses, stops and destroys the activity so that none of it outlives its test.
			main.pause().stop().destroy();
		}
	}

	private void click(int id) {
		tab.getView().findViewById(id).performClick();
		idle();
	}

	/** Taps the keypad: digits, '.' and 'C' (the 00 key). */
	private void type(String keys) {
		for (char c : keys.toCharArray()) {
			// '.' taps button_zero and 'C' taps button_zero1; any other character must be a digit,
			// or the array index fails. E.g. "1C" types 1 then 00, giving 100.
			click(c == '.' ? R.id.button_zero : c == 'C' ? R.id.button_zero1 : DIGITS[c - '0']);
		}
	}

	private String price() {
		return ((EditText) tab.getView().findViewById(R.id.tv_price)).getText().toString();
	}

	private Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it removes, since a lambda cannot
		// assign a local variable.
		waitFor(() -> (next[0] = shadowOf(main.get()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Taps 收款 and picks the channel row whose gateId and liqType match in the dialog it opens. */
	private ListView collect(String amount, String gateId, String liqType) {
		// main_ac1 clears the amount first, so each call starts from an empty field.
		click(R.id.main_ac1);
		type(amount);
		click(R.id.main_t1_skan);
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_data_rate);
		// Every matching row is clicked. When none matches, no row is clicked and the list is
		// still returned, which the last test uses with empty ids to count rows.
		for (int i = 0; i < list.getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
			if (row.get("gateId").equals(gateId) && row.get("liqType").equals(liqType)) {
				shadowOf(list).performItemClick(i);
				idle();
			}
		}
		return list;
	}

	@Test
	public void sharesAndRecords() throws Exception {
		openMain();
		openShareTab();
		assertEquals("分享", ((TextView) tab.getView().findViewById(R.id.tv_title)).getText().toString());

		// Cleared so that the assertions see only a share made by this click.
		Platform.lastShared = null;
		click(R.id.tv_fx_wx);
		assertEquals(Wechat.NAME, Platform.lastPlatform);
		assertEquals(REG_URL, Platform.lastShared.url);
		assertEquals(Platform.SHARE_WEBPAGE, Platform.lastShared.shareType);

		click(R.id.tv_fx_sm);
		Intent qr = next();
		assertEquals(WebViewActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals("二维码分享", qr.getStringExtra("title"));
		assertEquals("http://localhost:9999/createtgqrcode?agentId=1001&merId=M100100001&loginId=13800000000&appId=peldalin",
				qr.getStringExtra("url"));

		click(R.id.tv_fx_dx);
		Intent sms = next();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS intent names no recipient, and the registration link ends its body.
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").endsWith(REG_URL));

		click(R.id.tv_fx_qq);
		Intent chooser = next();
		// The QQ intent comes wrapped in a chooser; the real target is its EXTRA_INTENT.
		Intent qq = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("com.tencent.mobileqq", qq.getPackage());
		assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).endsWith(REG_URL));

		assertEquals("分享记录", ((TextView) tab.getView().findViewById(R.id.tv_right)).getText().toString());
		click(R.id.tv_right);
		assertEquals(MerListActivity.class.getName(), next().getComponent().getClassName());
		click(R.id.main_t1_record);
		Intent records = next();
		assertEquals(PayListActivity.class.getName(), records.getComponent().getClassName());
		assertEquals("money1", records.getStringExtra("Money_type"));
	}

	@Test
	public void keypadAmountRules() throws Exception {
		openMain();
		openShareTab();
		click(R.id.main_t1_skan);
		// With an empty amount the 收款 tap only toasts.
		assertEquals("请输入充值金额！", ShadowToast.getTextOfLatestToast());

		// A leading '.' gets a 0 in front of it.
		type(".");
		assertEquals("0.", price());
		type("5");
		assertEquals("0.5", price());
		click(R.id.main_t1_skan);
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet.isShowing());
		assertTrue(sheet.findViewById(R.id.list_data_rate).isShown());
		sheet.dismiss();
		// After clearing, a lone 0 and then 0.00 are each refused with their own toast.
		click(R.id.main_ac1);
		assertEquals("", price());
		type("0");
		click(R.id.main_t1_skan);
		assertEquals("输入的金额不能为0", ShadowToast.getTextOfLatestToast());
		type(".00");
		click(R.id.main_t1_skan);
		assertEquals("输入的金额不能为0.00", ShadowToast.getTextOfLatestToast());

		click(R.id.main_ac1);
		// A third decimal is dropped with a toast, so 12.345 stays 12.34; main_ac then deletes the
		// last character.
		type("12.345");
		assertEquals("12.34", price());
		assertEquals("您输入的价格保留两位小数", ShadowToast.getTextOfLatestToast());
		click(R.id.main_ac);
		assertEquals("12.3", price());

		click(R.id.main_ac1);
		// Each C adds two zeros, so five of them give ten characters; the 1 is refused at the
		// ten-character limit, and main_ac removes one zero.
		type("CCCCC1");
		assertEquals("0000000000", price());
		assertEquals("金额不可大于10位！", ShadowToast.getTextOfLatestToast());
		click(R.id.main_ac);
		assertEquals("000000000", price());

		// "00" passes the keypad check; the channel pick refuses it
		collect("C", "pcyqbal", "D+0");
		assertEquals("输入金额不能为0", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void channelDialogAndCollectionOpenThePayPage() throws Exception {
		openMain();
		openShareTab();
		ListView list = collect("1C", "pcyqbal", "T+1");
		// rows by t0Stat/t1Stat, the zlnfc gate left out: 9 rows from 8 gates
		assertEquals(9, list.getCount());
		// No row may come from the zlnfc gate.
		for (int i = 0; i < list.getCount(); i++) {
			assertFalse("zlnfc".equals(((Map<?, ?>) list.getItemAtPosition(i)).get("gateId")));
		}
		// Renders the second row on its own; its rate column shows 0.48%.
		TextView rate = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_rate);
		assertEquals("0.48%", rate.getText().toString());

		Intent pay = next();
		assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
		// "1C" typed gives 100, which is passed as showValue. The pay URL is built from the
		// transaction sequence and credential numbers saved in prefs, and this channel's fee on
		// 100.00 is stored as 0.48.
		assertEquals("100", pay.getStringExtra("showValue"));
		String seq = prefs().getString("sms_recv_transSeqId", "");
		assertEquals("http://localhost:9999/dopay?merId=M100100001&transSeqId=" + seq + "&credNo="
				+ prefs().getString("sms_recv_credNo", "") + "&paySrc=nor", pay.getStringExtra("url"));
		assertEquals("100.00", prefs().getString("sms_recv_transAmt", ""));
		assertEquals("0.48", prefs().getString("sms_recv_transFee", ""));

		// a scan-code gate opens the order's QR page
		collect("5C", "weixin", "D+0");
		// "5C" gives 500. On this gate the fee is 1.90, and the URL ends with paySrc=qr instead of
		// nor.
		Intent qr = next();
		assertEquals(WebViewActivity.class.getName(), qr.getComponent().getClassName());
		assertTrue(qr.getStringExtra("url").endsWith("&paySrc=qr"));
		assertEquals("1.90", prefs().getString("sms_recv_transFee", ""));
	}

	@Test
	public void collectionErrorsToastAndOpenNothing() throws Exception {
		openMain();
		openShareTab();
		// "5CC1" types 500001, over the channel's single-payment limit, so the server's limit
		// message is toasted.
		collect("5CC1", "weixin", "T+1");
		waitForToast("超过单笔限额3000.00元");

		server.reset(); // the session is gone
		collect("1", "weixin", "T+1");
		waitForToast("登录已超时，请重新登录");

		server.stop();
		// With the server stopped, the collection only toasts and starts nothing.
		collect("2", "weixin", "T+1");
		waitForToast("网络异常");
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}

	@Test
	public void unknownMerchantOnTheFeeQueryOpensLogin() throws Exception {
		openMain();
		// MainAct's start-up work is finished and its permission request consumed before merId
		// changes, so only the share tab's fee query sees the unknown merchant.
		drainTasks();
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
			// the permission request
		}
		prefs().edit().putString("merId", "M999").commit();
		((BottomNavigationBar) main.get().findViewById(R.id.bottomNavigationBar)).selectTab(1);
		// The fee query for the unknown merchant sends the user to LoginActivity.
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void viewCreatedAgainKeepsOneRegistrationAndOneSetOfChannels() throws Exception {
		openMain();
		openShareTab();
		FragmentManager fm = main.get().getSupportFragmentManager();
		fm.beginTransaction().detach(tab).commitNow();
		fm.beginTransaction().attach(tab).commitNow();
		// Reopening the tab refreshes the tab field and waits for any reload to finish.
		openShareTab();
		// Empty ids match no row, so collect only opens the dialog; 9 rows means the channels were
		// not added a second time when the view was rebuilt.
		assertEquals(9, collect("1", "", "").getCount());
	}
}
