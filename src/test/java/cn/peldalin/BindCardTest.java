package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import cn.peldalin.activity.AuthenticationActivity;
import cn.peldalin.activity.AuthenticationActivity2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class BindCardTest extends AppTestSupport {

	private static final String CERT_NO = "110101199001011234";
	private AuthenticationActivity activity;

	private AuthenticationActivity open() throws Exception {
		login();
		prefs().edit().putString("certId", CERT_NO).commit();
		activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		return activity;
	}

	private void pickBank(int index) {
		activity.findViewById(R.id.auth_text_bank_name).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	private void set(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps 下一步 and answers the toast it shows, or null. */
	private String next() {
		ShadowToast.reset();
		activity.findViewById(R.id.btn_next).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void pickedBankAndCardAreSavedAndHandedOn() throws Exception {
		open();
		assertEquals("张三便利店", ((TextView) activity.findViewById(R.id.auth_text_card_name)).getText().toString());
		assertEquals(CERT_NO, ((TextView) activity.findViewById(R.id.reg2_edit_cert_no)).getText().toString());
		pickBank(2);
		String bankName = activity.getResources().getStringArray(R.array.bank_name)[2];
		String bankCode = activity.getResources().getStringArray(R.array.bank_code)[2];
		assertEquals(bankName, ((TextView) activity.findViewById(R.id.auth_text_bank_name)).getText().toString());
		set(R.id.auth_edit_card_no, "6217000010001234567");
		assertNull(next());

		SharedPreferences saved = activity.getSharedPreferences("authenticationInfo", Context.MODE_PRIVATE);
		assertEquals(bankCode, saved.getString("bankCode", null));
		assertEquals(bankName, saved.getString("bankName", null));
		assertEquals("6217000010001234567", saved.getString("cardNo", null));
		assertEquals(CERT_NO, saved.getString("certNo", null));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AuthenticationActivity2.class.getName(), started.getComponent().getClassName());
		assertEquals("张三便利店", started.getStringExtra("cardName"));
		assertEquals("6217000010001234567", started.getStringExtra("cardNo"));
		assertEquals(CERT_NO, started.getStringExtra("certNo"));
		assertEquals(bankCode, started.getStringExtra("bankCode"));
	}

	@Test
	public void fieldsAreCheckedInOrder() throws Exception {
		open();
		set(R.id.auth_edit_card_no, "62abc");
		assertEquals("请选择结算银行！", next());
		pickBank(0);
		set(R.id.reg2_edit_cert_no, "");
		assertEquals("请填写身份证号！", next());
		set(R.id.reg2_edit_cert_no, "11010119900101123");
		set(R.id.auth_edit_card_no, "");
		assertEquals("请填写结算卡号！", next());
		set(R.id.auth_edit_card_no, "62abc");
		assertEquals("结算卡号格式不正确！", next());
		set(R.id.auth_edit_card_no, "6217000010001234567");
		assertEquals("请输入18位或15位正确的身份证号", next());
		set(R.id.reg2_edit_cert_no, "110101900101123");
		assertNull(next());
		assertEquals("110101900101123", shadowOf(activity).getNextStartedActivity().getStringExtra("certNo"));
		activity.findViewById(R.id.button1).performClick();
		assertEquals(true, activity.isFinishing());
	}
}
