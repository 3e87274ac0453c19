/*
 * Runs Authentication5, the last real-name step, under Robolectric. open starts it with name,
 * certificate and bank extras and copies both photos into the app's files directory. Tapping
 * button1 then runs a chain of uploads and server calls that ends by launching Alipay through a
 * VIEW intent. The tests feed Alipay's result back with receiveResult and answer the app's message
 * dialogs through their own_dialog ids. The missing-photo case also queries the server to show
 * which steps were already stored when the chain stopped.
 */
package cn.peldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import cn.peldalin.activity.Authentication5;
import cn.peldalin.activity.MainAct;
import cn.peldalin.util.Constants;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;

public class RealNameTest extends AppTestSupport {

	private static final String CERT_NO = "110101199001011234";
	private static final String BANK_NO = "6222020200112233445";
	/**
	 * Prefix of the Alipay launch URI; the rest is the URL-encoded address of the verification
	 * page.
	 */
	private static final String ALIPAY = "alipays://platformapi/startapp?appId=20000067&url=";
	private Authentication5 activity;

	/** Opens the screen as its caller would, with both photos in the app's files. */
	private void open(boolean alipayInstalled) throws Exception {
		login();
		if (alipayInstalled) {
			// Alipay is installed only when asked for, and that choice decides between launching
			// it and the download prompt.
			installAlipay();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Authentication5.class).putExtra("cardName", "张三")
				.putExtra("cardNo", CERT_NO).putExtra("bankNo", BANK_NO).putExtra("bankCode", "0102").putExtra("bankName", "中国工商银行");
		activity = Robolectric.buildActivity(Authentication5.class, intent).setup().get();
		// The photos are copied after setup, so they only need to exist before button1 is tapped.
		photo(Authentication5.cardImage);
		photo(Authentication5.bankImage);
	}

	private void photo(String name) throws Exception {
		// Maps the stored name to a served picture by turning .jpg into .png; e.g. a name "/a.jpg"
		// would be fetched from /img/a.png.
		InputStream in = new URL(BackendServer.HOST + "/img" + name.replace(".jpg", ".png")).openStream();
		Files.copy(in, new File(activity.getFilesDir(), name).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		in.close();
	}

	/** Taps 开始认证 and answers the Alipay request the chain ends in. */
	private Intent startVerify() throws Exception {
		activity.findViewById(R.id.button1).performClick();
		// Peeks until the chain has launched something, then consumes that intent.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent alipay = shadowOf(activity).getNextStartedActivity();
		assertTrue(alipay.getDataString().startsWith(ALIPAY));
		return alipay;
	}

	/** Waits for the app's message dialog with this text and taps one of its buttons. */
	private void answerDialog(String message, int button) throws Exception {
		// Matches on the exact message, so a dialog from an earlier step cannot be answered by
		// mistake.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.own_dialog_message)).getText().toString()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		idle();
	}

	@Test
	public void uploadsBindApplyAndPassedVerificationShowSuccess() throws Exception {
		open(true);
		Intent alipay = startVerify();
		// Launching Alipay leaves the activity open so it can receive the result.
		assertFalse(activity.isFinishing());
		// Alipay opens the verification page of this merchant; passing it there
		String page = URLDecoder.decode(alipay.getDataString().substring(ALIPAY.length()), "UTF-8");
		assertEquals(BackendServer.HOST + "/alipayVerify?merId=M100100001&certNo=" + CERT_NO + "&certName="
				+ URLEncoder.encode("张三", "UTF-8"), page);
		// Opening the page with pass=Y marks the verification as passed on the server before the
		// result is delivered.
		new URL(page + "&pass=Y").openStream().close();
		// The result code alone does not decide the outcome: RESULT_OK after a pass gives 认证成功,
		// while the next test gets a failure with RESULT_OK and no pass.
		shadowOf(activity).receiveResult(alipay, Activity.RESULT_OK, null);
		answerDialog("认证成功", R.id.own_dialog_positive);
		assertEquals(MainAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedVerificationOffersRetryOrLeave() throws Exception {
		open(true);
		Intent alipay = startVerify();
		shadowOf(activity).receiveResult(alipay, Activity.RESULT_CANCELED, null);
		// In the failure dialog the negative button retries and launches Alipay again; the
		// positive button leaves for MainAct.
		answerDialog("抱歉，认证失败", R.id.own_dialog_negative);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		alipay = shadowOf(activity).getNextStartedActivity();
		assertTrue(alipay.getDataString().startsWith(ALIPAY));
		shadowOf(activity).receiveResult(alipay, Activity.RESULT_OK, null);
		answerDialog("抱歉，认证失败", R.id.own_dialog_positive);
		assertEquals(MainAct.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingPhotoWrongPasswordOrNoAlipay() throws Exception {
		open(false);
		// Without the bank photo the chain stops with 网络异常, yet the queries below show that the
		// settlement card and status "S" were already stored.
		new File(activity.getFilesDir(), Authentication5.bankImage).delete();
		activity.findViewById(R.id.button1).performClick();
		waitForToast("网络异常");
		assertEquals("6217000010001234567", query(Constants.server_queryMerLiqCard_url).getJSONArray("liqCardInfo")
				.getJSONObject(0).getString("openAcctId"));
		assertEquals("S", query(Constants.server_queryMerInfo_url).getString("isAuthentication"));

		photo(Authentication5.bankImage);
		// A wrong stored login_pwd stops the chain with 密码错误 before anything is launched.
		prefs().edit().putString("login_pwd", "bad").commit();
		activity.findViewById(R.id.button1).performClick();
		waitForToast("密码错误");
		assertNull(shadowOf(activity).getNextStartedActivity());

		prefs().edit().putString("login_pwd", LOGIN_PWD).commit();
		activity.findViewById(R.id.button1).performClick();
		// With Alipay not installed, the chain ends in a platform AlertDialog. Its positive button
		// opens the Alipay site and its negative button finishes the activity.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "是否下载并安装支付宝完成认证?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		download.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("https://m.alipay.com", shadowOf(activity).getNextStartedActivity().getDataString());
		download.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}
}
