/*
 * Checks the payment success screen: started with an amount and an order number as extras, it
 * shows both with their labels, and either the confirm button or the back arrow starts MainAct and
 * finishes the screen. The loop builds a fresh activity for each button, because the first click
 * already finishes the screen it was made on.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.peldalin.activity.MainAct;
import cn.peldalin.activity.SuccessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SuccessTest extends AppTestSupport {

	@Test
	public void showsAmountAndOrderAndBothButtonsOpenMain() throws Exception {
		for (int button : new int[] {R.id.button1, R.id.iv_back}) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuccessActivity.class)
					.putExtra("showMoey", "100.00").putExtra("transSeqId", "202401011200000001");
			SuccessActivity activity = Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
			// The money label appends 元 to the extra as passed, and the order label prefixes 订单号:
			// to it, with no reformatting of either string.
			assertEquals("100.00元", ((TextView) activity.findViewById(R.id.tv_money)).getText().toString());
			assertEquals("订单号:202401011200000001", ((TextView) activity.findViewById(R.id.tv_transSeqId)).getText().toString());
			activity.findViewById(button).performClick();
			idle();
			assertEquals(MainAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		}
	}
}
