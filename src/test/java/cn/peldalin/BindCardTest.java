/*
 * Walks the bank-card binding flow. AuthenticationActivity takes bank, card number and ID number;
 * AuthenticationActivity2 takes two camera photos; Authentication5 submits everything. Each screen
 * is built by hand from the intent the previous screen started. The first test then checks what
 * reached BackendServer: the photo bytes, the bound card and the pending authentication. The
 * second test checks the order in which the first screen checks its fields.
 */
package cn.peldalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peldalin.activity.Authentication5;
import cn.peldalin.activity.AuthenticationActivity;
import cn.peldalin.activity.AuthenticationActivity2;
import cn.peldalin.util.Constants;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

public class BindCardTest extends AppTestSupport {

	/**
	 * An 18-digit ID number; fieldsAreCheckedInOrder also tries a 17-digit one, which fails, and a
	 * 15-digit one, which passes.
	 */
	private static final String CERT_NO = "110101199001011234";
	private static final String BANK_NO = "6222020200112233445";
	private AuthenticationActivity activity;

	private AuthenticationActivity open() throws Exception {
		login();
		// certId is committed before the screen is built, so the ID field starts filled with it.
		prefs().edit().putString("certId", CERT_NO).commit();
		activity = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
		return activity;
	}

	private void pickBank(int index) {
		activity.findViewById(R.id.auth_text_bank_name).performClick();
		idle();
		// Tapping the bank field opens an AlertDialog list. clickOnItem picks by index, and idle
		// runs the UI work that follows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	private void set(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps 下一步 and answers the toast it shows, or null. */
	private String next() {
		// The reset keeps an older toast from being mistaken for this tap's; a null result means
		// no check failed.
		ShadowToast.reset();
		activity.findViewById(R.id.btn_next).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Answers the camera request of this photo view with a small JPEG at its EXTRA_OUTPUT file. */
	private static byte[] takePhoto(Activity screen, int id, int rgb) throws Exception {
		screen.findViewById(id).performClick();
		idle();
		// The photo view's click starts a capture intent whose EXTRA_OUTPUT Uri is where the
		// screen expects the file.
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// An 8×8 image with one pixel coloured; the two calls use different colours, so their JPEG
		// bytes differ and can be told apart on the server.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, rgb);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", jpeg);
		// The test stands in for the camera by writing the JPEG through the content resolver to
		// the screen's own Uri.
		OutputStream out = screen.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		out.write(jpeg.toByteArray());
		out.close();
		// RESULT_OK with no data, so the screen has to load the photo from its file; the non-null
		// drawable checked next shows that it did.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		assertNotNull(((ImageView) screen.findViewById(id)).getDrawable());
		return jpeg.toByteArray();
	}

	@Test
	public void bindCardStepsReachVerificationWithCardBound() throws Exception {
		installAlipay();
		open();
		assertEquals("张三便利店", ((TextView) activity.findViewById(R.id.auth_text_card_name)).getText().toString());
		assertEquals(CERT_NO, ((TextView) activity.findViewById(R.id.reg2_edit_cert_no)).getText().toString());
		// bank_name and bank_code are parallel arrays, so index 2 of each belong together.
		pickBank(2);
		String bankName = activity.getResources().getStringArray(R.array.bank_name)[2];
		String bankCode = activity.getResources().getStringArray(R.array.bank_code)[2];
		assertEquals(bankName, ((TextView) activity.findViewById(R.id.auth_text_bank_name)).getText().toString());
		set(R.id.auth_edit_card_no, BANK_NO);
		assertNull(next());
		// The first step saves its fields in a separate "authenticationInfo" preferences file, not
		// in "pos".
		SharedPreferences saved = activity.getSharedPreferences("authenticationInfo", Context.MODE_PRIVATE);
		assertEquals(bankCode, saved.getString("bankCode", null));
		assertEquals(bankName, saved.getString("bankName", null));
		assertEquals(BANK_NO, saved.getString("cardNo", null));
		assertEquals(CERT_NO, saved.getString("certNo", null));

		// step 2: the two photos, then the real-name screen
		AuthenticationActivity2 photos = Robolectric.buildActivity(AuthenticationActivity2.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		byte[] cardPhoto = takePhoto(photos, R.id.auth2_img_card, 0xFF0000);
		byte[] bankPhoto = takePhoto(photos, R.id.auth2_img_bank, 0x0000FF);
		photos.findViewById(R.id.btn_next).performClick();
		Authentication5 verify = Robolectric.buildActivity(Authentication5.class,
				shadowOf(photos).getNextStartedActivity()).setup().get();
		verify.findViewById(R.id.button1).performClick();
		// The submit goes through background work, so the test polls until an activity start
		// appears.
		waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
		// Only the URL-encoded form is looked for, which means certNo=... sits inside one
		// parameter of the data URL.
		assertTrue(shadowOf(verify).getNextStartedActivity().getDataString().contains(
				URLEncoder.encode("certNo=" + CERT_NO, "UTF-8")));

		// the stand-in holds both photos (after its seed orders' numbers), the card and the application
		int seedOrders = new JSONObject(new String(readAll(BackendServer.class.getResourceAsStream("/backend-seed.json")),
				"UTF-8")).getJSONArray("orders").length();
		assertArrayEquals(cardPhoto, readAll(new URL(BackendServer.HOST + "/file/" + (seedOrders + 1)).openStream()));
		assertArrayEquals(bankPhoto, readAll(new URL(BackendServer.HOST + "/file/" + (seedOrders + 2)).openStream()));
		JSONObject card = query(Constants.server_queryMerLiqCard_url).getJSONArray("liqCardInfo").getJSONObject(0);
		assertEquals(BANK_NO, card.getString("openAcctId"));
		assertEquals(bankCode, card.getString("openBankId"));
		assertEquals("张三便利店", card.getString("openAcctName"));
		JSONObject mer = query(Constants.server_queryMerInfo_url);
		// The same "I" status that BalanceTest seeds for its under-review dialog.
		assertEquals("I", mer.getString("isAuthentication"));
		assertEquals(CERT_NO, mer.getString("certId"));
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
		// The certNo extra carries the value typed in the field, not the one seeded in
		// preferences.
		assertEquals("110101900101123", shadowOf(activity).getNextStartedActivity().getStringExtra("certNo"));
		activity.findViewById(R.id.button1).performClick();
		assertEquals(true, activity.isFinishing());
	}
}
