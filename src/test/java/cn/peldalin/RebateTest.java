/*
 * Checks two screens: the rebate summary, which shows only figures saved in preferences, and the
 * rebate record list, which loads pages from the server per user level. The helpers read
 * TextViews, render list rows through the adapter, and send a touch sequence to trigger
 * pull-to-refresh. The list tests cover paging past the last record, level filters that replace
 * the rows, refresh, and a filter tapped before the first load answers. That last case checks that
 * only the later request's rows reach the adapter, and only with notice to the list.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.RebateOutActivity;
import cn.peldalin.activity.TestActivity;
import cn.peldalin.activity.TixianActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rebate summary (TixianActivity) and rebate records (the app's TestActivity). */
public class RebateTest extends AppTestSupport {

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The list's rows as shown: merchant, time, trade amount, rate, rebate. */
	private static String row(ListView list, int i) {
		// A null convertView makes the adapter build a fresh row on each call, so the result does
		// not depend on what is on screen.
		View v = list.getAdapter().getView(i, null, list);
		return text(v, R.id.tv_jy) + " " + text(v, R.id.tv_time) + " " + text(v, R.id.tv_ed) + " " + text(v, R.id.tv_type) + " " + text(v, R.id.tv_lr);
	}

	/** A finger drag on the list container from one height to another. */
	private static void drag(View v, float fromY, float toY) {
		// Every event shares the down time t. The five moves step evenly, e.g. from 50 to 400 in
		// steps of 70, ten milliseconds apart.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
		}
		// ACTION_UP ends the gesture at toY; idle then runs whatever the release posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
		idle();
	}

	@Test
	public void summaryShowsStoredFiguresAndOpensRecordsAndTransfer() {
		// The summary reads only these preferences, so no login or server is needed.
		prefs().edit().putString("RATE_avlBal", "356.20").putString("nowRebateAmt", "0.90").putString("totRebateAmt", "7.60")
				.putString("yestdayRebateAmt", "1.64").commit();
		TixianActivity a = Robolectric.buildActivity(TixianActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		assertEquals("返佣 返佣记录", text(root, R.id.tv_title) + " " + text(root, R.id.tv_right));
		// Some TextViews hold a label and a value on two lines, e.g. tv_zsy shows 总返佣 and then
		// 7.60.
		assertEquals("0.90|总返佣\n7.60|昨日返佣\n1.64|356.20",
				text(root, R.id.tv_jrsy) + "|" + text(root, R.id.tv_zsy) + "|" + text(root, R.id.tv_by) + "|" + text(root, R.id.tv_ktx));
		a.findViewById(R.id.tv_right).performClick();
		assertEquals(TestActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.btn_tx).performClick();
		assertEquals(RebateOutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordsByLevelWithRefreshAndLoadMore() throws Exception {
		login();
		// tgRecordSum supplies the shared-user count shown in tv_all.
		prefs().edit().putString("tgRecordSum", "5").commit();
		final TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listView_fanyong);
		final TextView header = (TextView) a.findViewById(R.id.tv_oneshare);
		assertEquals("共分享5用户", text(a.getWindow().getDecorView(), R.id.tv_all));
		// The first page holds all 8 records across levels; the header shows the record count and
		// the total rebate.
		waitFor(() -> header.getText().toString().equals("全部用户8笔\n累计返佣7.60元") && list.getAdapter().getCount() == 8);
		String today = LocalDate.now().format(DateTimeFormatter.ISO_LOCAL_DATE);
		assertEquals("赵* " + today + " 11:11:11 500.00 0.08 0.40", row(list, 0));
		// scrolled to its end, the list asks for page 2, which is empty
		list.setSelection(7);
		waitForToast("已无更多记录!");
		// The empty page 2 leaves the existing 8 rows untouched.
		assertEquals(8, list.getAdapter().getCount());

		// dj_yh and yi_yh each load page 1 of their own level, and its rows replace the previous
		// ones.
		a.findViewById(R.id.dj_yh).performClick();
		waitFor(() -> header.getText().toString().equals("合伙人4笔\n累计返佣5.00元") && list.getAdapter().getCount() == 4);
		assertEquals("王** " + today + " 10:10:10 1000.00 0.05 0.50", row(list, 0));
		a.findViewById(R.id.yi_yh).performClick();
		waitFor(() -> header.getText().toString().equals("会员用户3笔\n累计返佣2.00元") && list.getAdapter().getCount() == 3);

		// pull down: page 1 of the same level again, replacing the old rows
		header.setText("");
		// header was cleared so the wait below passes only once the refresh has rewritten it;
		// dragging the swipe container from y 50 down to 400 is the pull.
		drag(a.findViewById(R.id.swipe_container), 50, 400);
		waitFor(() -> header.getText().toString().equals("会员用户3笔\n累计返佣2.00元"));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void filterDropsTheEarlierRequestAndRowsReachTheListOnTheMainThread() throws Exception {
		login();
		// Background work is held until hold is counted down, so the filter tap lands while the
		// first load is still pending.
		CountDownLatch hold = holdTasks();
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView_fanyong);
		TextView header = (TextView) a.findViewById(R.id.tv_oneshare);
		// tapped while the first load has not answered yet
		a.findViewById(R.id.dj_yh).performClick();
		hold.countDown();
		awaitBackgroundWork();
		// The ListView's count changes only when the adapter notifies it, so a mismatch would mean
		// rows changed without notifyDataSetChanged.
		assertEquals("the list's rows change only with notice", list.getCount(), list.getAdapter().getCount());
		waitFor(() -> header.getText().toString().equals("合伙人4笔\n累计返佣5.00元"));
		drainTasks();
		// Only the later filter's 4 rows remain; the earlier request's 8 rows never reach the
		// list.
		assertEquals(4, list.getAdapter().getCount());
	}

	@Test
	public void expiredSessionAsksForLoginAndNetworkFailureToasts() throws Exception {
		// Without login(), and with an unknown merId, the server treats the session as not logged
		// in.
		prefs().edit().putString("merId", "M999999999").commit();
		final TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("商户未登录，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The dialog's positive button opens LoginActivity and finishes the records screen.
		assertTrue(a.isFinishing());

		server.stop();
		// A second records screen opened with the server stopped gets only the error toast.
		Robolectric.buildActivity(TestActivity.class).setup();
		waitForToast("获取信息异常!");
	}
}
