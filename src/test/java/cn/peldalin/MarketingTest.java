/*
 * Robolectric tests for the marketing fragment, MainT4Fragment, which is added by hand to the
 * content area of a logged-in MainAct. Each test taps views in the fragment and reads the next
 * intent started on MainAct. share() opens the one-click share sheet dialog and taps one choice,
 * and the @After hook destroys MainAct at the end of every test.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.peldalin.activity.MainAct;
import cn.peldalin.activity.MerListActivity;
import cn.peldalin.fragment.MainT4Fragment;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import pos.cn.mylibrary.activity.RecyclerViewExampleActivity;

/** The marketing fragment (MainT4Fragment) hosted in MainAct. */
public class MarketingTest extends AppTestSupport {

	/**
	 * The registration link every share choice must carry, with agentId, the logged-in mobile
	 * number and appId.
	 */
	private static final String REG_URL = "http://localhost:9999/doReg?agentId=1001&mobile=13800000000&appId=peldalin";
	/**
	 * Built in openMarketing and destroyed in closeMain; tap() and the share checks read started
	 * intents from it.
	 */
	private ActivityController<MainAct> main;
	private MainT4Fragment marketing;

	/** Logs in, opens MainAct and shows the marketing fragment in its content area. */
	private void openMarketing() throws Exception {
		login();
		main = Robolectric.buildActivity(MainAct.class).setup();
		marketing = new MainT4Fragment();
		// commitNow attaches the fragment synchronously, so its view exists when the method
		// returns.
		main.get().getSupportFragmentManager().beginTransaction().add(R.id.main_viewArea, marketing).commitNow();
		idle();
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
			// the permission request MainAct makes on start
		}
	}

	@After
	public void closeMain() {
		// Null when a test fails before openMarketing builds the activity.
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	private Intent tap(int id) {
		marketing.getView().findViewById(id).performClick();
		idle();
		// Null when the tap started nothing.
		return shadowOf(main.get()).getNextStartedActivity();
	}

	/** Opens the one-click share sheet and taps one of its choices; returns the sheet. */
	private Dialog share(int choice) {
		tap(R.id.lay_fxzclj);
		Dialog sheet = ShadowDialog.getLatestDialog();
		// Fails early if the tap did not open the sheet.
		assertTrue(sheet.isShowing());
		sheet.findViewById(choice).performClick();
		idle();
		return sheet;
	}

	/** The title and text of the first article the copy screen lists (its list sits under the title bar). */
	private static String firstArticle(Activity screen) {
		ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// The content root holds the title bar at index 0 and the list at index 1, so this lookup
		// depends on that layout order.
		ListView list = (ListView) root.getChildAt(1);
		// Null until the articles arrive, which is the condition waitFor polls on.
		if (list.getCount() == 0) {
			return null;
		}
		// Row 0 is built through the adapter instead of reading laid-out children.
		View row = list.getAdapter().getView(0, null, list);
		// Title and body are joined with | so one string comparison checks both.
		return ((TextView) row.findViewById(android.R.id.text1)).getText() + "|" + ((TextView) row.findViewById(android.R.id.text2)).getText();
	}

	@Test
	public void marketingCopyAndShareRecords() throws Exception {
		openMarketing();
		assertEquals("营销圈", ((TextView) marketing.getView().findViewById(R.id.tv_title)).getText().toString());

		Intent copy = tap(R.id.lay_fxgzh);
		assertEquals(RecyclerViewExampleActivity.class.getName(), copy.getComponent().getClassName());
		assertEquals("营销文案", copy.getStringExtra("title"));
		// the copy screen lists the server's articles
		final RecyclerViewExampleActivity screen = Robolectric.buildActivity(RecyclerViewExampleActivity.class, copy).setup().get();
		waitFor(() -> firstArticle(screen) != null);
		assertEquals("收款小技巧：如何选择通道|D+0当日到账，T+1次个工作日到账，费率不同。", firstArticle(screen));

		assertEquals(MerListActivity.class.getName(), tap(R.id.tv_right).getComponent().getClassName());
	}

	@Test
	public void shareSheetChoices() throws Exception {
		openMarketing();
		// Cleared so a value left from an earlier share cannot pass the URL check.
		Platform.lastShared = null;
		Dialog sheet = share(R.id.share_wechat_layout);
		assertFalse(sheet.isShowing());
		// The first choice shares through the Wechat platform and closes the sheet.
		assertEquals(Wechat.NAME, Platform.lastPlatform);
		assertEquals(REG_URL, Platform.lastShared.url);

		sheet = share(R.id.share_wxfriend_layout);
		Intent sms = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith(REG_URL));
		assertTrue(sheet.isShowing()); // this choice leaves the sheet open
		sheet.findViewById(R.id.txt_cancel).performClick();
		assertFalse(sheet.isShowing());

		sheet = share(R.id.share_ewm_layout);
		assertFalse(sheet.isShowing());
		// The ewm choice closes the sheet and starts an ACTION_SENDTO intent.
		assertEquals(Intent.ACTION_SENDTO, shadowOf(main.get()).getNextStartedActivity().getAction());

		share(R.id.share_qq_layout);
		// The QQ choice starts a wrapper intent whose EXTRA_INTENT is the inner one, aimed at the
		// com.tencent.mobileqq package.
		Intent qq = shadowOf(main.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.tencent.mobileqq", qq.getPackage());
		assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).endsWith(REG_URL));
	}
}
