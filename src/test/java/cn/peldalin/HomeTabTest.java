/*
 * Robolectric tests for MainAct's home tab, MainT3Fragment, which fills its labels, reward ticker,
 * marquee and banner from background requests. Each test logs in through the shared support class,
 * launches MainAct with isAuthentication "S" and polls with waitFor until a label shows the
 * expected text. Started intents are read off the activity's shadow, skipping the component-less
 * permission request MainAct fires at launch. Server state is changed with payOnServer, or the
 * server is stopped, so the tests cover the loaded figures, the values kept in preferences, and
 * the toasts and defaults left when requests fail.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peldalin.activity.KefuActivity;
import cn.peldalin.activity.Liq1Activity;
import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.MainAct;
import cn.peldalin.activity.NorRecv1Activity;
import cn.peldalin.activity.PayListActivity;
import cn.peldalin.activity.PayTypeActivity;
import cn.peldalin.activity.PushMessageActivity;
import cn.peldalin.activity.RebateOutActivity;
import cn.peldalin.activity.ScoreDetailsAcitivty;
import cn.peldalin.activity.Statistics_Activity;
import cn.peldalin.activity.WebViewActivity;
import cn.peldalin.activity.YijianAct;
import cn.peldalin.eneity.DataEvent;
import cn.peldalin.fragment.MainT3Fragment;
import cn.peldalin.util.Constants;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class HomeTabTest extends AppTestSupport {

	/**
	 * The MainAct launched by home(); text(), started(), assertOpened() and pull() all read from
	 * it, so home() must run first in each test.
	 */
	private MainAct activity;

	private MainAct home() {
		// "S" is the isAuthentication value the login screen passes on, as LoginTest checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainAct.class).putExtra("isAuthentication", "S");
		// setup() takes the activity through create, start and resume; the tab's figures are not
		// assumed to be present yet, which is why callers wait for them.
		activity = Robolectric.buildActivity(MainAct.class, intent).setup().get();
		return activity;
	}

	private String text(int id) {
		// Casts to TextView, so the id must name a TextView in the current activity or this
		// throws.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void waitForText(final int id, final String expected) throws Exception {
		// Ends only on an exact match, including the currency sign, unit suffix and newline, so a
		// partly filled label keeps the wait going.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return expected.equals(text(id));
			}
		});
	}

	private Intent started() {
		// Each call consumes intents from the shadow's queue, so a later call sees only intents
		// that were not taken yet.
		Intent next = shadowOf(activity).getNextStartedActivity();
		while (next != null && next.getComponent() == null) { // the permission request
			next = shadowOf(activity).getNextStartedActivity();
		}
		// Null when the queue was empty or held only component-less intents.
		return next;
	}

	private void assertOpened(Class<?> screen, String title) {
		Intent next = started();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// A null expected title means the screen must open without a title extra, since
		// getStringExtra returns null when the extra is absent.
		assertEquals(title, next.getStringExtra("title"));
	}

	/** Drags the refresh layout down from its top and lets go. */
	private void pull() {
		View layout = activity.findViewById(R.id.refreshLayout);
		long t = SystemClock.uptimeMillis();
		// Four events at x 100, 50 ms apart: DOWN at y 10 (t), MOVE to 60 (t+50), MOVE to 400
		// (t+100) and UP at 400 (t+150), because the index into ys is capped at 2 for the last
		// event.
		float[] ys = {10, 60, 400};
		for (int i = 0; i < 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, 100, ys[Math.min(i, 2)], 0);
			layout.dispatchTouchEvent(e);
			// Events from obtain come from a pool, so each is recycled once it has been
			// dispatched.
			e.recycle();
		}
		// Runs the work posted by the release before callers check the result.
		idle();
	}


	@Test
	public void summaryFromTheSixRequestsTickerAndMarquee() throws Exception {
		login();
		home();
		// Only tv_ye is waited for; the other three labels are asserted straight away once it
		// shows its figure.
		waitForText(R.id.tv_ye, "￥1280.50元\n口袋");
		assertEquals("￥120.00元\n期权", text(R.id.tv_qq));
		assertEquals("1500\n积分", text(R.id.tv_jf));
		assertEquals("￥356.20元\n奖金", text(R.id.tv_jj));
		// Key and expected string for every value the summary requests store; the key is also the
		// assertion message, so a failure names the entry.
		String[][] stored = {{"PAY0_acctBal", "1280.50"}, {"PAY0_avlBal", "1200.50"}, {"RATE_acctBal", "356.20"},
				{"JF00_acctBal", "1500.00"}, {"bjStockNum", "120.00"}, {"totalNum", "1"}, {"merName", "张三便利店"},
				{"certId", "110101199001011234"}, {"totRebateAmt", "7.60"}, {"nowRebateAmt", "0.90"}, {"maxLiqAmt", "50000.00"}};
		for (String[] kv : stored) {
			assertEquals(kv[0], kv[1], prefs().getString(kv[0], null));
		}

		final ViewGroup ticker = (ViewGroup) activity.findViewById(R.id.todayReward);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Two rows once the rewards load: today's amount (nowRebateAmt 0.90) first, then
				// the running total (totRebateAmt 7.60), matching the stored values above.
				return ticker.getChildCount() == 2;
			}
		});
		assertEquals("今日奖励:0.90元", ((TextView) ticker.getChildAt(0)).getText().toString());
		assertEquals("历史奖励：7.60元", ((TextView) ticker.getChildAt(1)).getText().toString());
		waitForText(R.id.marqueeView, "今晚23:00至次日01:00系统维护，期间暂停收款。");
	}

	@Test
	public void pullToRefreshAndTheHomeTabEventReload() throws Exception {
		login();
		home();
		waitForText(R.id.tv_ye, "￥1280.50元\n口袋");
		payOnServer("pcyqbal", "100.00"); // 快捷支付 D+0, rate 0.55%: PAY0 grows by 99.45
		pull();
		// 1280.50 plus the 99.45 credited gives 1379.95, a figure that can only appear if the pull
		// reloaded from the server.
		waitForText(R.id.tv_ye, "￥1379.95元\n口袋");
		assertEquals("1379.95", prefs().getString("PAY0_acctBal", ""));
		payOnServer("pcyqbal", "100.00");
		// item_1 is the event MainAct posts when the home tab is selected; it reloads without a
		// pull, so 1379.95 + 99.45 = 1479.40.
		EventBus.getDefault().post(new DataEvent("item_1"));
		waitForText(R.id.tv_ye, "￥1479.40元\n口袋");
	}

	@Test
	public void bannerPagesOpenTheirRoutes() throws Exception {
		login();
		home();
		// The banner view's first child is taken to be its ViewPager.
		final ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(R.id.banner_1)).getChildAt(0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the adapter exists and holds three pages.
				return pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
			}
		});
		assertEquals("20240301100000", prefs().getString("banner_date0", ""));
		// Drains the launch-time intents so that each page's tap is the first intent read in the
		// loop.
		started();
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page, false);
			idle();
			for (int i = 0; i < pager.getChildCount(); i++) {
				// Several pages are attached at once; only the child whose left edge equals the
				// scroll offset is on screen, so only that one is clicked.
				if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
					pager.getChildAt(i).performClick();
				}
			}
			idle();
			Intent next = started();
			String[] expected = {Statistics_Activity.class.getName(), WebViewActivity.class.getName(), WebViewActivity.class.getName()};
			assertEquals(expected[page], next.getComponent().getClassName());
			// A second started intent would mean more than one page reacted to the tap.
			assertNull("one page tapped", started());
			if (page == 1) {
				assertEquals("二维码分享", next.getStringExtra("title"));
				// The share address carries the agentId, merId and loginId of the session set up
				// by login().
				assertEquals(Constants.server_host + "/createtgqrcode?agentId=1001&merId=M100100001&loginId=13800000000&appId=peldalin",
						next.getStringExtra("url"));
			} else if (page == 2) {
				assertEquals("伍卡富", next.getStringExtra("title"));
				assertEquals("http://localhost:9999/about.html", next.getStringExtra("url"));
			}
		}
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		login();
		home();
		// Each row is a view id, the screen it should open and its expected title extra, with null
		// where none is set; some titles repeat across tiles (tv_sm1 and main_fanyong,
		// main_daikuan and main_daedai), so the class column tells them apart.
		Object[][] tiles = {{R.id.tv_quick1, NorRecv1Activity.class, null}, {R.id.tv_sm1, Liq1Activity.class, "二维码收银"},
				{R.id.tv_mdm, WebViewActivity.class, "商户登记"}, {R.id.tv_sc, WebViewActivity.class, "商城"},
				{R.id.main_yue, PayTypeActivity.class, null}, {R.id.main_fanyong, WebViewActivity.class, "二维码收银"},
				{R.id.main_yue1, WebViewActivity.class, "奇还卡管家"}, {R.id.main_daikuan, WebViewActivity.class, "自己借"},
				{R.id.main_daedai, YijianAct.class, "自己借"}, {R.id.main_caipiao, WebViewActivity.class, "彩票"},
				{R.id.main_fanyong1, PayListActivity.class, null}, {R.id.main_huankuan1, KefuActivity.class, null},
				{R.id.tv_ye, Statistics_Activity.class, null}, {R.id.tv_jf, ScoreDetailsAcitivty.class, null},
				{R.id.tv_jj, RebateOutActivity.class, null}, {R.id.iv_right, PushMessageActivity.class, null}};
		// Drops the launch-time intents so the first tile's intent is the first one read.
		started();
		for (Object[] tile : tiles) {
			activity.findViewById((Integer) tile[0]).performClick();
			idle();
			assertOpened((Class<?>) tile[1], (String) tile[2]);
		}
		// Second taps check the built addresses: tv_sm1's carries liqType T0 and tv_sc's points at
		// the mall; the loop has already consumed its own intents, so started() returns these.
		activity.findViewById(R.id.tv_sm1).performClick();
		assertEquals(Constants.server_host + "/doRecvQrCode?agentId=1001&merId=M100100001&liqType=T0&model=images", started().getStringExtra("url"));
		activity.findViewById(R.id.tv_sc).performClick();
		assertEquals(Constants.server_host + "/mall?agentId=1001&merId=M100100001&chk=YOUR_MALL_CHK", started().getStringExtra("url"));
	}

	@Test
	public void expiredSessionOpensLogin() throws Exception {
		// the ad holds back MainAct's own message query: both "008"s come from the home tab
		prefs().edit().putString("merId", "M100100009").putString("sessionId", "expired").putString("popupStat", "Y").commit();
		home();
		final int[] logins = {0};
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Drains every queued intent on each poll and fails at once if any opens a screen
				// other than LoginActivity; the count lives in a one-element array so it carries
				// across polls.
				for (Intent next; (next = started()) != null; ) {
					assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
					logins[0]++;
				}
				return logins[0] == 2;
			}
		});
		// With every request rejected, the balance label keeps its zero default.
		assertEquals("￥0.00元\n口袋", text(R.id.tv_ye));
	}

	@Test
	public void serverDownOrNoNetworkToastsAndKeepsTheLabels() throws Exception {
		login();
		// With the server stopped before launch, every home-tab request fails.
		server.stop();
		prefs().edit().putString("popupStat", "Y").commit();
		home();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All four failure toasts must appear, in any order, including the raw 999999
				// answer.
				return ShadowToast.showedToast("网络异常") && ShadowToast.showedToast("数据请求失败")
						&& ShadowToast.showedToast("请检查网络") && ShadowToast.showedToast("999999");
			}
		});
		assertEquals("￥0.00元\n口袋", text(R.id.tv_ye));
		// The labels keep their placeholder text.
		assertEquals("消息提醒~", text(R.id.marqueeView));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports that there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Clearing earlier toasts means the latest one can only come from the pull.
		ShadowToast.reset();
		pull();
		assertEquals("您当前手机没有网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void viewCreatedAgainStillReloadsOnTheHomeTabEvent() throws Exception {
		login();
		home();
		waitForText(R.id.tv_ye, "￥1280.50元\n口袋");
		FragmentManager fm = activity.getSupportFragmentManager();
		for (Fragment f : fm.getFragments()) {
			if (f instanceof MainT3Fragment) {
				// Detaching and re-attaching with commitNow rebuilds the fragment's view while
				// keeping the same fragment instance.
				fm.beginTransaction().detach(f).commitNow();
				fm.beginTransaction().attach(f).commitNow();
			}
		}
		// Finishing the queued tasks before the payment means any load started by the rebuilt view
		// reads the old balance, so 1379.95 can only come from the item_1 reload.
		drainTasks();
		payOnServer("pcyqbal", "100.00");
		EventBus.getDefault().post(new DataEvent("item_1"));
		waitForText(R.id.tv_ye, "￥1379.95元\n口袋");
	}

	@Test
	public void rewardFailureAfterTheScreenClosedToastsWithoutACrash() throws Exception {
		login();
		server.stop();
		CountDownLatch hold = holdTasks(); // the app's tasks queue behind it
		// No isAuthentication extra is passed here.
		ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class).setup();
		// The screen is torn down while its requests are held, so their failures arrive after
		// destroy.
		main.pause().stop().destroy();
		hold.countDown();
		drainTasks();
		// The failure still toasts, and reaching this line means no callback threw on the
		// destroyed screen.
		assertTrue(ShadowToast.showedToast("数据请求失败"));
	}
}
