/*
 * Checks the four upgrade pages held in MainT1Fragment's pager, reached through the second bottom
 * tab of MainAct. For each stored merType the pager opens on a set page (A on 0, B on 1, C on 2, M
 * and D on 3). Tapping 立即升级 on the allowed page starts WebViewActivity with the upgrade URL, while
 * the other pages only show a toast giving the reason. openShareTab must run before tapUpgrade and
 * assertUpgradePage, since it sets main, pager and tab; every MainAct it opens is kept in opened
 * and torn down after each test.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import cn.peldalin.activity.MainAct;
import cn.peldalin.activity.WebViewActivity;
import cn.peldalin.fragment.MainT1Fragment;
import cn.peldalin.fragment.SelectFragment1;
import cn.peldalin.fragment.SelectFragment2;
import cn.peldalin.fragment.SelectFragment3;
import cn.peldalin.fragment.SelectFragment4;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The upgrade pages (SelectFragment1-4) in the share tab's pager, per merchant type. */
public class UpgradeTest extends AppTestSupport {

	/**
	 * Indexed by pager position, so tapUpgrade can tell which child fragment belongs to the page
	 * it moved to.
	 */
	private static final Class<?>[] PAGES = {SelectFragment1.class, SelectFragment2.class, SelectFragment3.class, SelectFragment4.class};
	/**
	 * One entry per openShareTab call; a test may open several MainActs, and all are closed in
	 * closeMain.
	 */
	private final List<ActivityController<MainAct>> opened = new ArrayList<ActivityController<MainAct>>();
	private MainAct main;
	private ViewPager pager;
	private Fragment tab;

	/**
	 * Opens MainAct, lets its home tab store the merchant from the server, then stores the given
	 * type (the stand-in holds one merchant, of type B) and taps the 分享 tab.
	 */
	private void openShareTab(String merType) throws Exception {
		ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
		opened.add(controller);
		main = controller.get();
		drainTasks();
		// Running the queued tasks lets the home tab store the server's merchant type; checking
		// for B proves that write has landed, so it cannot later overwrite the type the test
		// stores next.
		assertEquals("B", prefs().getString("merType", ""));
		prefs().edit().putString("merType", merType).commit();
		((BottomNavigationBar) main.findViewById(R.id.bottomNavigationBar)).selectTab(1);
		idle();
		// Each call pops one recorded start, so looping until null empties the queue and later
		// checks see only starts caused by taps.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the permission request MainAct makes on start
		}
		// Scans every fragment and keeps the last MainT1Fragment found; its view exists only
		// because the tab was selected above.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MainT1Fragment) {
				tab = f;
			}
		}
		pager = (ViewPager) tab.getView().findViewById(R.id.vp_pager);
	}

	@After
	public void closeMain() {
		for (ActivityController<MainAct> controller : opened) {
			controller.pause().stop().destroy();
		}
	}

	/** Swipes the pager to the page and taps its 立即升级. */
	private void tapUpgrade(int page) {
		// Setting the item and idling lets the pager create that page's fragment before it is
		// searched for.
		pager.setCurrentItem(page);
		idle();
		// Cleared so the latest toast read afterwards can only come from this tap.
		ShadowToast.reset();
		// If no attached child fragment matches the page's class, nothing is tapped and no toast
		// or start follows.
		for (Fragment f : tab.getChildFragmentManager().getFragments()) {
			if (PAGES[page].isInstance(f)) {
				f.getView().findViewById(R.id.tv_shengji).performClick();
				idle();
			}
		}
	}

	private void assertUpgradePage(String amount, String remark) {
		// Popping the next start also removes it, so a later assertNull sees only what came after.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("升级", next.getStringExtra("title"));
		assertEquals(amount, next.getStringExtra("showValue"));
		// The URL carries the seed merchant's id with the step's amount and remark, for example
		// 136.00 and xzf_bc for B.
		assertEquals("http://localhost:9999/doMerUpgrade?merId=M100100001&transAmt=" + amount
				+ "&gateId=eposhybm&upgradeRemark=" + remark + "&appId=peldalin", next.getStringExtra("url"));
	}

	@Test
	public void shopManagerUpgradesOnTheSecondPageOnly() throws Exception {
		login(); // the seed merchant is a 店长
		openShareTab("B");
		assertEquals(1, pager.getCurrentItem());
		tapUpgrade(1);
		assertUpgradePage("136.00", "xzf_bc");

		tapUpgrade(0);
		// Pages on either side of a 店长's own page refuse with the same message, while the last
		// page reports that 合伙人 needs no upgrade.
		assertEquals("您现在的等级是店长，请从店长开始升级", ShadowToast.getTextOfLatestToast());
		tapUpgrade(2);
		assertEquals("您现在的等级是店长，请从店长开始升级", ShadowToast.getTextOfLatestToast());
		tapUpgrade(3);
		assertEquals("您现在的等级是合伙人，无须升级", ShadowToast.getTextOfLatestToast());
		// None of the refused taps started an activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void eachOtherTypeStartsOnItsPage() throws Exception {
		login();
		openShareTab("A");
		assertEquals(0, pager.getCurrentItem());
		tapUpgrade(0);
		assertUpgradePage("36.00", "xzf_ab");

		// A second MainAct is opened; main, pager and tab now refer to it, while the first waits
		// in opened for closeMain.
		openShareTab("C");
		assertEquals(2, pager.getCurrentItem());
		tapUpgrade(2);
		assertUpgradePage("698.00", "xzf_cd");

		openShareTab("M");
		assertEquals(3, pager.getCurrentItem());
		tapUpgrade(1);
		// Type M opens on the last page, yet a tap on page 1 gives the customer-service message
		// rather than an upgrade.
		assertEquals("请公众号联系客服", ShadowToast.getTextOfLatestToast());

		openShareTab("D");
		assertEquals(3, pager.getCurrentItem());
		tapUpgrade(3);
		assertEquals("您现在的等级是合伙人，无须升级", ShadowToast.getTextOfLatestToast());
		tapUpgrade(0);
		assertEquals("您现在的等级是合伙人，无须升级", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aTypeStoredWhileAwayIsUsedOnReturn() throws Exception {
		login();
		openShareTab("B");
		prefs().edit().putString("merType", "C").commit(); // upgraded meanwhile
		// Cycling the first MainAct through pause, stop, start and resume makes it read the stored
		// type again, so it now behaves as type C.
		opened.get(0).pause().stop().start().resume();
		tapUpgrade(0);
		// As type C, page 0 refuses with the 老板 message and page 2 now offers the C upgrade.
		assertEquals("您现在的等级是老板，请从老板开始升级", ShadowToast.getTextOfLatestToast());
		tapUpgrade(2);
		assertUpgradePage("698.00", "xzf_cd");
	}
}
