/*
 * Drives the 我的 tab (MainT5Fragment) of MainAct under Robolectric against the backend server,
 * after the login() inherited from AppTestSupport. openMain builds the activity and empties its
 * queue of started activities. showMine selects bottom-bar tab 3 and keeps the fragment's view in
 * tab. click taps a view inside tab and returns the next started intent. openMain must run before
 * showMine, because both the helpers and the assertions read main. The avatar tests write pictures
 * into external storage, feed activity results back with receiveResult, and check toasts,
 * preferences and the uploaded file.
 */
package cn.peldalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.peldalin.activity.AcctInfoActivity;
import cn.peldalin.activity.Authentication1;
import cn.peldalin.activity.AuthenticationActivity;
import cn.peldalin.activity.CardManagerActivity;
import cn.peldalin.activity.KefuActivity;
import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.MainAct;
import cn.peldalin.activity.PwdMngActivity;
import cn.peldalin.activity.RateInformationActivity;
import cn.peldalin.activity.UpdatePhoneActivity;
import cn.peldalin.activity.WebViewActivity;
import cn.peldalin.activity.YijianAct;
import cn.peldalin.fragment.MainT5Fragment;
import cn.peldalin.util.Constants;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackendServer;

public class MineTabTest extends AppTestSupport {

	/**
	 * Set by openMain and read by every helper that looks up views or started activities, so
	 * openMain must run before anything else here.
	 */
	private MainAct main;
	/**
	 * Root view of the MainT5Fragment that showMine found; text and click search inside it. It
	 * goes stale once the fragment's view is rebuilt, which is why
	 * viewCreatedAgainKeepsOneRegistration reassigns it.
	 */
	private View tab;

	/** Opens MainAct after a login and lets the home tab and the message query finish. */
	private void openMain() throws Exception {
		login();
		// setup() takes the activity through create, start and resume, so the home tab is attached
		// and its work has been started before drainTasks runs.
		main = Robolectric.buildActivity(MainAct.class).setup().get();
		// Lets the background work begun on start-up finish before the started-activity queue is
		// emptied below.
		drainTasks();
		// Each getNextStartedActivity call in the condition removes one intent, so the empty body
		// is enough to clear the queue; later assertions then see only intents that the test
		// itself causes.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
	}

	/** Taps the 我的 tab as the bottom bar does. */
	private MainT5Fragment showMine() throws Exception {
		((BottomNavigationBar) main.findViewById(R.id.bottomNavigationBar)).selectTab(3);
		// Runs the looper so the tab switch's fragment transaction completes before the fragments
		// are searched.
		idle();
		// The first MainT5Fragment found is used; if none is attached after the switch, the
		// AssertionError below fails the test.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MainT5Fragment) {
				tab = f.getView();
				return (MainT5Fragment) f;
			}
		}
		throw new AssertionError("no mine tab");
	}

	private MainT5Fragment openMine() throws Exception {
		openMain();
		return showMine();
	}

	/**
	 * Throws ClassCastException when the id is not a TextView, and NullPointerException when it is
	 * not inside tab.
	 */
	private String text(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	/**
	 * Returns null when the click started nothing. The queue must be empty beforehand, or an older
	 * intent is returned instead of the one from this click.
	 */
	private Intent click(int id) {
		tab.findViewById(id).performClick();
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void headerFromPrefsAndMerInfoAndEachRowOpensItsScreen() throws Exception {
		openMine();
		// The header fields come from the values stored at login and from the merchant-info reply;
		// text reads each one's current text.
		assertEquals("张三便利店", text(R.id.textView1));
		assertEquals(LOGIN_ID, text(R.id.tv_type));
		assertEquals("店长", text(R.id.textView2));
		assertEquals("已认证", text(R.id.textView3));
		assertEquals("v1.0", text(R.id.tv_show_version));
		final ImageView avatar = (ImageView) tab.findViewById(R.id.iv_user_img);
		// the avatar from queryMerInfo's faceImgUrl, drawn rounded once loaded
		waitFor(() -> BackendServer.HOST.concat("/img/face.png").equals(prefs().getString("faceImgUrl", ""))
				&& avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// web is the manual page on Constants.server_host. asset is the app's assets folder, where
		// page names include the agent id, e.g. "agree" + server_agent_id + ".html".
		String web = Constants.server_host + "/manual2", asset = "file:///android_asset/";
		// Each row is: view id, expected target activity, expected "title" extra, expected "url"
		// extra. A null means the intent must carry no such extra, since getStringExtra returns
		// null for a missing key.
		Object[][] rows = {{R.id.main_zhanghu15_list, CardManagerActivity.class, null, null},
				{R.id.imageView1, AcctInfoActivity.class, null, null},
				{R.id.main_t3_pwd_mng, WebViewActivity.class, "借款", "http://www.loan.example"},
				{R.id.feilv_layout1, WebViewActivity.class, "二维码收银", Constants.server_host + Constants.server_doRecvQrCode_url
						+ "?agentId=" + Constants.server_agent_id + "&merId=M100100001&liqType=T0&model=images"},
				{R.id.feilv_layout, PwdMngActivity.class, null, null},
				{R.id.main_update_phone, UpdatePhoneActivity.class, null, null},
				{R.id.main_update_phone1, RateInformationActivity.class, null, null},
				{R.id.main_update_phone1s, WebViewActivity.class, "操作手册", web},
				{R.id.main_t4_erweima, YijianAct.class, null, null},
				{R.id.main_t4_use_manual, WebViewActivity.class, "用户协议", asset + "agree" + Constants.server_agent_id + ".html"},
				{R.id.main_t4_about, WebViewActivity.class, "关于我们", asset + "contact" + Constants.server_agent_id + ".html"},
				{R.id.main_t4_agreement, KefuActivity.class, null, null}};
		// Rows are clicked in order, and each click consumes only the intent it started. A row
		// that starts nothing makes next null, so next.getComponent() throws.
		for (Object[] row : rows) {
			Intent next = click((Integer) row[0]);
			assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
			assertEquals(row[2], next.getStringExtra("title"));
			assertEquals(row[3], next.getStringExtra("url"));
		}
	}

	@Test
	public void loadImageFromUrlDecodesTheServedPicture() throws Exception {
		MainT5Fragment mine = openMine();
		// Called directly on the test thread; the decoded bitmap must keep the served picture's
		// 240 by 120 size.
		Bitmap bitmap = mine.loadImageFromUrl(BackendServer.HOST + "/img/x");
		assertEquals(240, bitmap.getWidth());
		assertEquals(120, bitmap.getHeight());
	}

	@Test
	public void versionCheckAndSignOut() throws Exception {
		openMine();
		// Under the installed version name the server reports nothing newer, so the only effect is
		// the already-latest toast.
		click(R.id.main_t4_version);
		waitForToast("您已经是最新版本了！");
		// Lowering the package's versionName to 0.9 in the shadow package manager makes the same
		// check find a newer version and raise the update dialog.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "0.9";
		click(R.id.main_t4_version);
		AlertDialog update = latestDialog("存在最新的版本程序，确认是否更新！");
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The positive button hands the server's version URL to an ACTION_VIEW intent and does not
		// download anything itself.
		assertEquals(BackendServer.HOST + "/version?appType=android", download.getDataString());

		// certId is set beforehand so the sign-out can be seen blanking it.
		prefs().edit().putString("certId", "110101199001011234").commit();
		click(R.id.main_t3_exit);
		AlertDialog exit = latestDialog("退出当前账号？");
		// In this dialog the negative button is the sign-out. It opens LoginActivity, sets certId
		// to an empty string and leaves loginId in place.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs().getString("certId", null));
		assertEquals(LOGIN_ID, prefs().getString("loginId", null));
	}

	/**
	 * Polls until the latest dialog is a showing AlertDialog whose android.R.id.message text is
	 * exactly this message, so a dialog left over from earlier steps is never returned.
	 */
	private static AlertDialog latestDialog(final String message) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
				&& message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static File uploadFile() {
		// The same path serves as the camera output and the crop output; its file name is the
		// logged-in merId followed by .jpg.
		return new File(Environment.getExternalStorageDirectory(), "upload/M100100001.jpg");
	}

	/** Writes a picture the stand-in serves, as a camera or cropper would. */
	private static void writePicture(File file, String name) throws Exception {
		// Creates the parent folder first, e.g. "upload" under external storage, because
		// Files.copy fails when the target's folder is missing.
		file.getParentFile().mkdirs();
		InputStream in = new URL(BackendServer.HOST + "/img/" + name).openStream();
		// REPLACE_EXISTING lets the cropped picture overwrite the camera picture at the same path.
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
	}

	private View popupButton(int id) {
		// Takes the application's most recent popup, which must be the avatar chooser opened by
		// the last tap on iv_user_img; assertTrue fails if that popup has been dismissed.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(id);
	}

	@Test
	public void avatarFromCameraIsCroppedCompressedAndUploaded() throws Exception {
		// Storage is marked mounted before the flow starts, because every picture in this flow
		// lives there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openMine();
		click(R.id.iv_user_img);
		popupButton(R.id.usericon_pw_photograph).performClick();
		idle();
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The photograph button stays disabled while the camera request is pending and is enabled
		// again once its result arrives.
		assertFalse(popupButton(R.id.usericon_pw_photograph).isEnabled());
		// The camera result below carries no data, so the picture the crop step starts from must
		// already be at uploadFile.
		writePicture(uploadFile(), "camera.png");
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		assertTrue(popupButton(R.id.usericon_pw_photograph).isEnabled());
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request asks for a 1:1 aspect ratio and 300-pixel-wide output, written back to
		// uploadFile.
		assertEquals(1, crop.getIntExtra("aspectX", 0));
		assertEquals(300, crop.getIntExtra("outputX", 0));
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(uploadFile().getPath(), output.getPath());
		writePicture(new File(output.getPath()), "cropped.png");
		// A non-null result Intent marks the crop as finished; a null one is treated as a cancel,
		// as the gallery test checks.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitForToast("上传头像成功");
		// Once the upload succeeds, the server's file URL is stored as faceImgUrl and the chooser
		// popup is dismissed.
		waitFor(() -> prefs().getString("faceImgUrl", "").startsWith(BackendServer.HOST + "/file/"));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// the server holds the compressed picture, which is also kept in uploadTemp
		byte[] served = readAll(new URL(prefs().getString("faceImgUrl", "")).openStream());
		assertTrue(served.length > 0);
		// Equal bytes mean the file under upload now holds exactly the picture that was sent.
		assertArrayEquals(Files.readAllBytes(uploadFile().toPath()), served);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "uploadTemp/M100100001.jpg").length() > 0);
	}

	/** Picks a gallery picture and answers the crop request it leads to. */
	private Intent pickAndCrop(View photo) throws Exception {
		// photo is the popup's gallery button. Each call consumes its own pick and crop intents,
		// so one test can call this more than once.
		photo.performClick();
		idle();
		Intent pick = shadowOf(main).getNextStartedActivity();
		File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/p.png");
		writePicture(gallery, "gallery.png");
		// The pick result carries the picture's file Uri as data, and the crop request must reuse
		// that Uri as its input.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
		idle();
		Intent crop = shadowOf(main).getNextStartedActivity();
		assertEquals(Uri.fromFile(gallery), crop.getData());
		return crop;
	}

	@Test
	public void avatarFromGalleryCancelledOrUploadFailing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openMine();
		click(R.id.iv_user_img);
		View photo = popupButton(R.id.usericon_pw_photo);
		photo.performClick();
		idle();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		// A cancelled pick re-enables the gallery button and starts no crop request.
		shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
		idle();
		assertTrue(photo.isEnabled());
		assertNull(shadowOf(main).getNextStartedActivity());

		Intent crop = pickAndCrop(photo);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(uploadFile()), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A RESULT_OK crop with a null Intent counts as a cancel: the app toasts 取消设置 and leaves
		// the chooser open.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
		assertEquals("取消设置", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		crop = pickAndCrop(photo);
		writePicture(uploadFile(), "cropped.png");
		// Stopping the server makes the upload's connection fail, which leads to the failure
		// toast.
		server.stop();
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitForToast("上传头像失败");
	}

	@Test
	public void settlementCardRowFollowsTheAuthStatus() throws Exception {
		openMain();
		// The status is changed after MainAct opens but before the tab is shown, so the tab reads
		// the new value; "I" shows 正在审核中.
		prefs().edit().putString("isAuthentication", "I").commit();
		showMine();
		assertEquals("正在审核中", text(R.id.textView3));
		assertEquals("实名认证", text(R.id.tv_bank));
		assertEquals(View.GONE, tab.findViewById(R.id.imageView4).getVisibility());
		// While the status is under review, the settlement row starts nothing, only toasts, and
		// its imageView4 arrow is hidden.
		assertNull(click(R.id.main_zhanghu15_list));
		assertEquals("您的实名正在审核中", ShadowToast.getTextOfLatestToast());

		((BottomNavigationBar) main.findViewById(R.id.bottomNavigationBar)).selectTab(0);
		// Leaving for tab 0 and finishing its work makes the next showMine a fresh selection of
		// tab 3.
		drainTasks();
		prefs().edit().putString("isAuthentication", "A").commit();
		showMine();
		assertEquals("未认证", text(R.id.textView3));
		assertNull(click(R.id.main_zhanghu15_list));
		// This prompt uses the app's own dialog layout, so its buttons are found by their
		// own_dialog ids rather than through AlertDialog.getButton.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("您还未提交实名认证，请去实名！", ((TextView) prompt.findViewById(R.id.own_dialog_message)).getText().toString());
		// The negative button opens AuthenticationActivity; the positive button below opens
		// Authentication1.
		prompt.findViewById(R.id.own_dialog_negative).performClick();
		idle();
		assertEquals(AuthenticationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		prompt.findViewById(R.id.own_dialog_positive).performClick();
		idle();
		assertEquals(Authentication1.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expiredSessionOpensLoginAndNetworkFailureToasts() throws Exception {
		openMain();
		// With an unknown merId the merchant query reports an expired session, and the tab opens
		// LoginActivity.
		prefs().edit().putString("merId", "M999").commit();
		showMine();
		// peekNextStartedActivity waits without consuming, so the intent is still there for the
		// assertion that follows.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Opens a second MainAct in the same test and replaces main; login() runs again.
		openMain();
		server.stop();
		showMine();
		// showedToast matches any toast shown so far, not only the latest one.
		waitFor(() -> ShadowToast.showedToast("网络异常"));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void viewCreatedAgainKeepsOneRegistration() throws Exception {
		MainT5Fragment mine = openMine();
		FragmentManager fm = main.getSupportFragmentManager();
		// Detaching and then attaching destroys and recreates the fragment's view, so tab must be
		// reassigned before text reads it.
		fm.beginTransaction().detach(mine).commitNow();
		fm.beginTransaction().attach(mine).commitNow();
		tab = mine.getView();
		assertEquals("张三便利店", text(R.id.textView1));
	}

	@Test
	public void avatarUploadedWhenItsTempCopyCannotBeWritten() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A folder at the temp copy's path makes writing that copy fail, yet the upload must still
		// succeed.
		new File(Environment.getExternalStorageDirectory(), "uploadTemp/M100100001.jpg").mkdirs(); // a folder in its place
		openMine();
		click(R.id.iv_user_img);
		Intent crop = pickAndCrop(popupButton(R.id.usericon_pw_photo));
		writePicture(uploadFile(), "cropped.png");
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
		waitForToast("上传头像成功");
	}
}
