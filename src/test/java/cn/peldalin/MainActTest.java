/*
 * Robolectric tests for MainAct, the screen that hosts the bottom navigation tabs. They cover
 * which fragment is visible, which DataEvent each tab posts on the EventBus, back-key handling,
 * the real-name prompt, the runtime permission request, and how the recent-message dialog waits
 * behind the popup ad. Helpers find the single visible fragment, collect the bar's tab views by
 * walking the view tree, and find shown dialogs by their message text. Each test logs in or seeds
 * preferences before it builds MainAct.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peldalin.activity.Authentication1;
import cn.peldalin.activity.AuthenticationActivity;
import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.MainAct;
import cn.peldalin.eneity.DataEvent;
import cn.peldalin.fragment.MainT1Fragment;
import cn.peldalin.fragment.MainT2Fragment;
import cn.peldalin.fragment.MainT3Fragment;
import cn.peldalin.fragment.MainT5Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pos.cn.mylibrary.activity.FriendsFragment1;

public class MainActTest extends AppTestSupport {

	private static final String RECENT = "今晚23:00至次日01:00系统维护，期间暂停收款。";
	private static final String REAL_NAME = "您未提交实名认证，是否立即实名！";

	/** Hears the tab events MainAct posts. */
	public static class Events {
		/**
		 * Cleared before each tap so it holds only the events that tap caused.
		 */
		final List<String> seen = new ArrayList<String>();

		@Subscribe
		public void on(DataEvent event) {
			// Only the message is kept, so repeated events show up as repeated entries, in order.
			seen.add(event.message);
		}
	}

	private static MainAct main(String isAuthentication) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainAct.class).putExtra("isAuthentication", isAuthentication);
		// setup() runs create, start and resume, and the permission request and real-name prompt
		// already appear during it.
		return Robolectric.buildActivity(MainAct.class, intent).setup().get();
	}

	private static Class<?> shown(MainAct activity) {
		Class<?> visible = null;
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				// Fails if a second fragment is visible; the method returns null when none is.
				assertNull("one tab at a time", visible);
				visible = f.getClass();
			}
		}
		return visible;
	}

	private static void tabs(View v, List<View> into) {
		// Tabs are matched by class-name suffix; the depth-first walk adds them in child order, so
		// list index i is bar position i.
		if (v.getClass().getName().endsWith("BottomNavigationTab")) {
			into.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				tabs(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	/** The newest shown CustomDialog whose message is the text, or null. */
	private static Dialog dialog(String message) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the end so the most recent dialog with that message wins; dialogs without
		// own_dialog_message are skipped.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			TextView text = (TextView) dialogs.get(i).findViewById(R.id.own_dialog_message);
			if (text != null && message.equals(text.getText().toString())) {
				return dialogs.get(i);
			}
		}
		return null;
	}

	private static Dialog waitForDialog(final String message) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialog(message) != null;
			}
		});
		return dialog(message);
	}

	private static String started(MainAct activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The class name for explicit intents, the action for component-less ones such as the
		// permission request, and null when the queue is empty.
		return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
	}

	@Test
	public void tabsShowTheirPagesPostTheirEventsAndBackGoesHome() throws Exception {
		login();
		Events events = new Events();
		EventBus.getDefault().register(events);
		try {
			MainAct activity = main("S");
			assertEquals(MainT3Fragment.class, shown(activity));
			List<View> bar = new ArrayList<View>();
			tabs(activity.findViewById(R.id.bottomNavigationBar), bar);
			assertEquals(4, bar.size());
			// Each row is a bar index, the fragment expected on screen and the event posted, in
			// click order; index 2 posts nothing, and the home tab at index 0 comes last so the
			// test ends on it.
			Object[][] expected = {{1, MainT1Fragment.class, "item_4"}, {2, FriendsFragment1.class, null},
					{3, MainT5Fragment.class, "item_5"}, {0, MainT3Fragment.class, "item_1"}};
			for (Object[] tab : expected) {
				events.seen.clear();
				bar.get((Integer) tab[0]).performClick();
				idle();
				assertEquals(tab[1], shown(activity));
				// The whole list is compared, so an extra or repeated event fails as well.
				assertEquals(tab[2] == null ? Arrays.asList() : Arrays.asList(tab[2]), events.seen);
			}
			// isAuthentication S brings no real-name prompt.
			assertNull(dialog(REAL_NAME));

			BottomNavigationBar navigation = (BottomNavigationBar) activity.findViewById(R.id.bottomNavigationBar);
			// shoukuan switches to MainT1Fragment and selects bar position 1, the same result as
			// tapping that tab.
			EventBus.getDefault().post(new DataEvent("shoukuan"));
			idle();
			assertEquals(MainT1Fragment.class, shown(activity));
			assertEquals(1, navigation.getCurrentSelectedPosition());
			bar.get(0).performClick();
			idle();
			// fenxiang shows MainT2Fragment, which no tab holds, while the bar stays on position
			// 1.
			EventBus.getDefault().post(new DataEvent("fenxiang"));
			idle();
			assertEquals(MainT2Fragment.class, shown(activity));
			assertEquals(1, navigation.getCurrentSelectedPosition());

			// Clears the launch intents so the back key's intent is the next one read.
			shadowOf(activity).clearNextStartedActivities();
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			idle();
			Intent home = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_MAIN, home.getAction());
			assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
			// Back starts the launcher through an ACTION_MAIN and CATEGORY_HOME intent instead of
			// finishing MainAct.
			assertFalse(activity.isFinishing());
		} finally {
			EventBus.getDefault().unregister(events);
		}
	}

	@Test
	public void recreatedScreenShowsOneTab() throws Exception {
		login();
		// recreate() restores the fragments from saved state; afterwards exactly one tab, the home
		// tab, must be visible.
		ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup().recreate();
		idle();
		assertEquals(MainT3Fragment.class, shown(controller.get()));
	}

	@Test
	public void recentMessageDialogWaitsForThePopupAd() throws Exception {
		login();
		main("S");
		// With no popup set up, the recent message appears on its own.
		Dialog recent = waitForDialog(RECENT);
		assertEquals("消息提示", ((TextView) recent.findViewById(R.id.own_dialog_title)).getText().toString());
		recent.findViewById(R.id.own_dialog_positive).performClick();
		assertFalse(recent.isShowing());

		// popupStat Y and a popupPath make MainAct show its ad first; the reset lets
		// getLatestDialog return that ad.
		prefs().edit().putString("popupStat", "Y").putString("popupPath", stubs.server.BackendServer.HOST + "/img/popup.png").commit();
		ShadowDialog.reset();
		final MainAct activity = main("S");
		final Dialog popup = ShadowDialog.getLatestDialog();
		assertNotNull(popup.findViewById(R.id.iv_live));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waiting for the home balance to load gives the message query time to answer, so
				// a missing dialog below means it is being held back.
				return ((TextView) activity.findViewById(R.id.tv_ye)).getText().toString().contains("1280.50");
			}
		});
		assertNull("no message before the ad closes", dialog(RECENT));
		// Closing the ad releases the held message.
		popup.findViewById(R.id.iv_close).performClick();
		assertFalse(popup.isShowing());
		waitForDialog(RECENT);
	}

	@Test
	public void realNamePromptForAOrFOpensEitherScreen() throws Exception {
		login();
		// Each case is the isAuthentication value, the button to press and the screen it should
		// open; A and F bring the same prompt with the same buttons.
		String[][] cases = {{"A", "自动扫描", Authentication1.class.getName()}, {"F", "我要实名", AuthenticationActivity.class.getName()}};
		for (String[] c : cases) {
			MainAct activity = main(c[0]);
			// Read right after setup with no wait, because the prompt appears during launch.
			Dialog prompt = dialog(REAL_NAME);
			assertEquals("提示", ((TextView) prompt.findViewById(R.id.own_dialog_title)).getText().toString());
			TextView positive = (TextView) prompt.findViewById(R.id.own_dialog_positive);
			TextView negative = (TextView) prompt.findViewById(R.id.own_dialog_negative);
			assertEquals("自动扫描", positive.getText().toString());
			assertEquals("我要实名", negative.getText().toString());
			(c[1].equals("自动扫描") ? positive : negative).performClick();
			assertFalse(prompt.isShowing());
			// The positive button opens Authentication1 and the negative one opens
			// AuthenticationActivity, both after dismissing the prompt.
			assertEquals(c[2], started(activity));
		}
	}

	@Test
	public void permissionRequestAndItsResults() throws Exception {
		login();
		MainAct activity = main("S");
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(101, request.requestCode);
		assertEquals(7, request.requestedPermissions.length);
		assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
		String[] perms = request.requestedPermissions;
		// A new int array is all zeros, which is PERMISSION_GRANTED, so this reports every
		// permission granted.
		int[] granted = new int[perms.length];
		activity.onRequestPermissionsResult(101, perms, granted);
		assertEquals("权限获取成功", ShadowToast.getTextOfLatestToast());

		int[] denied = granted.clone();
		denied[2] = PackageManager.PERMISSION_DENIED;
		for (String p : perms) {
			// With a rationale allowed for every permission, the denial counts as one the user can
			// still be asked about again.
			shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
		}
		activity.onRequestPermissionsResult(101, perms, denied);
		assertNull("a plain denial shows nothing", ShadowAlertDialog.getLatestAlertDialog());
		// Turning off the rationale for the denied permission marks it as refused for good, which
		// brings up the settings dialog.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perms[2], false);
		activity.onRequestPermissionsResult(101, perms, denied);
		AlertDialog setting = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("权限申请失败", shadowOf(setting).getTitle().toString());
		setting.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		// The positive button opens the app's details settings under request code 300.
		assertEquals(300, settings.requestCode);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// With only camera granted, a new MainAct makes no permission request.
		assertNull("camera granted: nothing asked", shadowOf(main("S")).getLastRequestedPermission());
	}

	@Test
	public void expiredSessionOpensLoginAndFailureToasts() throws Exception {
		// A seeded session that the server treats as expired, with no login() call.
		prefs().edit().putString("merId", "M100100001").putString("sessionId", "expired").commit();
		final MainAct activity = main("S");
		final List<String> opened = new ArrayList<String>();
		// MainAct's and the home tab's message queries both answer "008"
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String next; (next = started(activity)) != null; ) {
					opened.add(next);
				}
				// Counts LoginActivity among every intent seen, so the permission request's action
				// entry does not disturb the count.
				return Collections.frequency(opened, LoginActivity.class.getName()) == 2;
			}
		});

		login();
		// The second half needs a real session and a stopped server, with the ad shown.
		server.stop();
		prefs().edit().putString("popupStat", "Y").commit();
		ShadowDialog.reset();
		main("S");
		// the home tab's message query toasts the raw answer first; MainAct's waits for the ad
		Callable<Boolean> raw = new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("999999");
			}
		};
		waitFor(raw);
		// The reset clears the first 999999, so the second wait needs a new one, from MainAct's
		// own query after the ad closes.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
		waitFor(raw);
	}
}
