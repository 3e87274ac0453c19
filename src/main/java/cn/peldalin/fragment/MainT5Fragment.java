/*
 * Builds the merchant profile tab. It reads the login id, merchant id, name, type and
 * authentication status from the "pos" SharedPreferences into header badges and text, routes row
 * taps to other activities, and runs InitMerInfoTask to fetch and show the avatar URL. Changing
 * the avatar chains three activity results: a camera or gallery request, then a system crop
 * request, then the crop result. That result compresses upload/<merId>.jpg and starts
 * UploadFaceImgTask, which on success saves a copy and re-runs InitMerInfoTask. A DataEvent with
 * message "item_5" redraws the badges from the same preferences.
 */
package cn.peldalin.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dialog.CustomDialog;
import cn.peldalin.R;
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
import cn.peldalin.eneity.DataEvent;
import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.CommUtil;
import cn.peldalin.util.Constants;
import cn.peldalin.util.CropImageUtils;
import cn.peldalin.util.ToastUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One onClick serves both the fragment layout and the avatar popup, because init and initPw
 * register this fragment as the listener on every clickable view and the switch dispatches by view
 * id.
 */
public class MainT5Fragment extends Fragment implements View.OnClickListener {

	/**
	 * Shared by every instance. The avatar is cached in memory and on disk, shows the touxiang
	 * drawable while loading or when the URI is empty, and has its corners rounded with radius 90
	 * by RoundedBitmapDisplayer.
	 */
	private static DisplayImageOptions mOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.showImageForEmptyUri(R.drawable.touxiang).showImageOnLoading(R.drawable.touxiang)
			.displayer(new RoundedBitmapDisplayer(90)).cacheOnDisk(true).build();

	private View t5Layout;
	private Button mUserIconPhoteGraph;// 上傳頭像彈框：拍照
	private Button mUserIconPhote;// 上傳頭像彈框：選照片
	private Button mUserIconExit;// 上傳頭像彈框：退出
	private View mTransationLayout;// 上傳頭像彈框：點擊空白出退出彈框
	/**
	 * Row views found in init, each of which opens a screen or dialog through onClick.
	 */
	private View pwdMng, exit, main_zhanghu15_list, main_update_phone, main_update_phone1, main_t4_erweima,
			feilv_layout, feilv_layout1, feilv;
	private MainAct mainActivity;

	private TextView tv_name;

	/**
	 * iv_jp is set from merType and iv_rz from isAuthentication; iv_g is hidden whenever the
	 * status is not "S".
	 */
	private ImageView mUserImg, iv_jp, iv_rz, iv_g;
	private String login_phone, merName;
	private SharedPreferences sp;

	/**
	 * Output target for the camera and gallery requests. init sets it to a file Uri, and
	 * doHandlerPhoto replaces it with a FileProvider Uri above API 23. PIC_FROM_LOCALPHOTO
	 * handling requires it to be non-null.
	 */
	private Uri photoUri;// 照片位置
	/**
	 * Points at <merId>.jpg; it is the crop input for camera shots and the file UploadFaceImgTask
	 * sends as "attachPath".
	 */
	private File takeImageFile;// 本地圖片
	/**
	 * Downsampled decode written by CompressionPhoto; UploadFaceImgTask saves a copy and refreshes
	 * the merchant info only while this is non-null.
	 */
	private Bitmap miniBitmap = null;

	private PopupWindow popWindow;
	private View popView; // 彈框布局
	private ImageView imageView1;
	private TextView tv_type, tv_bank, tv_user_type, tv_rz;

	/**
	 * The three codes double as startActivityForResult request codes and as the cases
	 * onActivityResult switches on, so they must stay distinct.
	 */
	private final int PIC_FROM_SHOW = 0;// 相冊

	private final int PIC_FROM_CAMERA = 1;// 相機

	private final int PIC_FROM_LOCALPHOTO = 2;// 裁剪

	/**
	 * Static so the update dialog's button listener can read the download URL that VersionTask
	 * stored just before showing the dialog.
	 */
	private static String APPURL;

	/**
	 * File path from CropImageUtils.createImagePath, used as the crop output for camera shots.
	 */
	private String crop_image;

	protected ProgressDialog dialog;

	private String merId;

	private Uri outputUri;

	private TextView tv_title;

	/**
	 * Read from "isAuthentication" in init and onEvent; onClick branches on it for the card row.
	 */
	private String authStat;

	private CollapsingToolbarLayout collapsingToolbarLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view itself.
		t5Layout = inflater.inflate(R.layout.mian_t5_lay, container, false);

		mainActivity = (MainAct) this.getActivity();
		// Paired with unregister in onDestroy. EventBus rejects registering the same subscriber
		// twice, so a view created again keeps the one registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// initPw inflates through mainActivity, so it must run after mainActivity is assigned
		// above.
		initPw();

		sp = this.getActivity().getSharedPreferences("pos", Context.MODE_PRIVATE);
		login_phone = sp.getString("loginId", "");
		merName = sp.getString("merName", "");
		// This local merId shadows the field, which init assigns later from the same key.
		String merId = sp.getString("merId", "");

		// The task is started before init finds mUserImg. That is still in order, because
		// onPostExecute runs on the main thread only after this method has returned.
		if (CommUtil.isConnected(mainActivity)) {
			new InitMerInfoTask().execute(login_phone, merId);
		} else {
			Snackbar.make(t5Layout, "当前手机没有网络", Snackbar.LENGTH_LONG).show();
		}

		tv_title = (TextView) t5Layout.findViewById(R.id.tv_title);
		final Toolbar toolbar = (Toolbar) t5Layout.findViewById(R.id.toolbar);
		// The title stays transparent until the app bar is fully collapsed, for example a scroll
		// range of 300 with an offset of -300. The listener then turns it white and never sets it
		// back.
		toolbar.setTitleTextColor(Color.TRANSPARENT);
		if (isAdded()) {
			collapsingToolbarLayout = (CollapsingToolbarLayout) t5Layout.findViewById(R.id.collapsing_toolbar);
			collapsingToolbarLayout.setTitle("");
			collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
			collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.white));
			// This call overrides the white set on the line before, so the expanded title ends up
			// transparent.
			collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);
			AppBarLayout appBarLayout = (AppBarLayout) t5Layout.findViewById(R.id.appbar);
			appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
				@Override
				public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
					if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange())
						toolbar.setTitleTextColor(getResources().getColor(R.color.white));
				}
			});
		}

		init(t5Layout);
		return t5Layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the avatar popup so it is not left showing over the activity once the fragment
		// is gone.
		if (popWindow != null) {
			popWindow.dismiss();
		}
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Uses EventBus's default posting thread mode and updates views directly, so posts are
	 * expected from the main thread.
	 */
	@Subscribe
	public void onEvent(DataEvent event) {

		// Without a connection, only a toast is shown and the badges are not redrawn, even though
		// they come from local preferences.
		if (CommUtil.isConnected(mainActivity)) {
			if (event.message.equals("item_5")) {
				authStat = sp.getString("isAuthentication", "");
				// The mapping matches the one in init: "S" sets the verified look, and "I" and
				// every other value, including empty, hide iv_g and change tv_bank.
				if (authStat.equals("S")) {
					iv_rz.setImageResource(R.drawable.renzhengshenfen);
					tv_rz.setText("已认证");
				} else if (authStat.equals("I")) {
					iv_rz.setImageResource(R.drawable.weirenzhengshenfen);
					tv_rz.setText("正在审核中");
					iv_g.setVisibility(View.GONE);
					tv_bank.setText("实名认证");
				} else {
					iv_rz.setImageResource(R.drawable.weirenzhengshenfen);
					tv_rz.setText("未认证");
					iv_g.setVisibility(View.GONE);
					tv_bank.setText("实名认证");

				}
				// merType "A" and "M" show putonghuiyuan, "B" shows huangjinhuiyuan, and "C", "D"
				// and every other value, including empty, show bojinhuiyuan.
				String s = sp.getString("merType", "");
				String name = sp.getString("merTypeName", "");
				// merName was read once in onCreateView and is not re-read here.
				tv_name.setText(merName);
				tv_user_type.setText(name);
				tv_type.setText(login_phone);
				if (s.equals("A")) {
					iv_jp.setImageResource(R.drawable.putonghuiyuan);
				} else if (s.equals("B")) {
					iv_jp.setImageResource(R.drawable.huangjinhuiyuan);
				} else if (s.equals("C")) {
					iv_jp.setImageResource(R.drawable.bojinhuiyuan);
				} else if (s.equals("D")) {
					iv_jp.setImageResource(R.drawable.bojinhuiyuan);
				} else if (s.equals("M")) {
					iv_jp.setImageResource(R.drawable.putonghuiyuan);
				} else {
					iv_jp.setImageResource(R.drawable.bojinhuiyuan);
				}
			}
		} else {
			ToastUtils.showToast(mainActivity, "您当前手机没有网络");
		}
	}

	/**
	 * Called from onCreateView and again from every onResume. Each call repeats the view lookups,
	 * listener registration and preference reads, and rebuilds photoUri as a file Uri.
	 */
	private void init(View t5View) {

		mainActivity = (MainAct) this.getActivity();
		View tv_most_down = t5View.findViewById(R.id.main_t4_about);
		View tv_found = t5View.findViewById(R.id.main_t4_version);
		View tv_guanyu = t5View.findViewById(R.id.main_t4_use_manual);
		View tv_xieyi = t5View.findViewById(R.id.main_t4_agreement);
		iv_jp = (ImageView) t5View.findViewById(R.id.imageView2);
		iv_rz = (ImageView) t5View.findViewById(R.id.imageView3);
		iv_g = (ImageView) t5View.findViewById(R.id.imageView4);
		main_update_phone1 = t5View.findViewById(R.id.main_update_phone1);
		main_t4_erweima = t5View.findViewById(R.id.main_t4_erweima);
		feilv_layout1 = t5View.findViewById(R.id.feilv_layout1);
		feilv_layout1.setOnClickListener(this);
		main_t4_erweima.setOnClickListener(this);
		main_update_phone1.setOnClickListener(this);
		tv_user_type = (TextView) t5View.findViewById(R.id.textView2);
		tv_rz = (TextView) t5View.findViewById(R.id.textView3);
		feilv = t5View.findViewById(R.id.main_update_phone1s);
		feilv.setOnClickListener(this);
		tv_most_down.setOnClickListener(this);
		tv_found.setOnClickListener(this);
		tv_guanyu.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
		imageView1 = (ImageView) t5View.findViewById(R.id.imageView1);
		imageView1.setOnClickListener(this);
		tv_name = (TextView) t5View.findViewById(R.id.textView1);
		tv_type = (TextView) t5View.findViewById(R.id.tv_type);
		// If the package lookup fails, the error is only printed and the version text keeps its
		// layout value.
		try {
			PackageManager manager = mainActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(mainActivity.getApplication().getPackageName(), 0);
			String version = info.versionName;

			TextView tv_show_version = (TextView) t5View.findViewById(R.id.tv_show_version);
			tv_show_version.setText("v" + version);
		} catch (Exception e) {
			e.printStackTrace();
		}
		sp = this.getActivity().getSharedPreferences("pos", Context.MODE_PRIVATE);
		mainActivity = (MainAct) getActivity();
		pwdMng = t5View.findViewById(R.id.main_t3_pwd_mng);
		main_zhanghu15_list = t5View.findViewById(R.id.main_zhanghu15_list);
		exit = t5View.findViewById(R.id.main_t3_exit);
		feilv_layout = t5View.findViewById(R.id.feilv_layout);
		feilv_layout.setOnClickListener(this);
		main_update_phone = t5View.findViewById(R.id.main_update_phone);
		tv_bank = (TextView) t5View.findViewById(R.id.tv_bank);
		main_update_phone.setOnClickListener(this);
		pwdMng.setOnClickListener(this);
		main_zhanghu15_list.setOnClickListener(this);
		exit.setOnClickListener(this);
		login_phone = sp.getString("loginId", "");
		authStat = sp.getString("isAuthentication", "");
		// This badge mapping duplicates onEvent's, so any change to status or type codes has to be
		// made in both places.
		if (authStat.equals("S")) {
			iv_rz.setImageResource(R.drawable.renzhengshenfen);
			tv_rz.setText("已认证");
		} else if (authStat.equals("I")) {
			iv_rz.setImageResource(R.drawable.weirenzhengshenfen);
			tv_rz.setText("正在审核中");
			iv_g.setVisibility(View.GONE);
			tv_bank.setText("实名认证");
		} else {
			iv_rz.setImageResource(R.drawable.weirenzhengshenfen);
			tv_rz.setText("未认证");
			iv_g.setVisibility(View.GONE);
			tv_bank.setText("实名认证");

		}
		String s = sp.getString("merType", "");
		String name = sp.getString("merTypeName", "");
		tv_name.setText(merName);
		tv_user_type.setText(name);
		tv_type.setText(login_phone);
		if (s.equals("A")) {
			iv_jp.setImageResource(R.drawable.putonghuiyuan);
		} else if (s.equals("B")) {
			iv_jp.setImageResource(R.drawable.huangjinhuiyuan);
		} else if (s.equals("C")) {
			iv_jp.setImageResource(R.drawable.bojinhuiyuan);
		} else if (s.equals("D")) {
			iv_jp.setImageResource(R.drawable.bojinhuiyuan);
		} else if (s.equals("M")) {
			iv_jp.setImageResource(R.drawable.putonghuiyuan);
		} else {
			iv_jp.setImageResource(R.drawable.bojinhuiyuan);
		}
		mUserImg = (ImageView) t5View.findViewById(R.id.iv_user_img);
		mUserImg.setOnClickListener(this);
		// The field is used by the camera file name, the crop path and the QR-code URL; an empty
		// value yields a file named ".jpg".
		merId = sp.getString("merId", "");

		// 判断sd卡上是否有图片文件夹路径，如果没有就创建
		// 存放路径SDCard/upload/file
		File file = new File(Environment.getExternalStorageDirectory(), "/" + "upload");
		if (!file.exists()) {
			file.mkdirs();
		}
		// An empty placeholder is created so the file exists before any camera writes to it; an
		// IOException is only printed.
		takeImageFile = new File(file, merId + ".jpg");
		if (!takeImageFile.exists()) {
			try {
				takeImageFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		photoUri = Uri.fromFile(takeImageFile);
	}

	/**
	 * params[0] is the login id and params[1] the merchant id. The result map always carries
	 * respCode and respDesc, and on "000" it also carries merName and faceImgUrl.
	 */
	class InitMerInfoTask extends AsyncTask<String, Integer, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				HashMap<String, Object> merParam = new HashMap<String, Object>();
				merParam.put("loginId", params[0]);
				merParam.put("merId", params[1]);

				String result = HttpRequest.getResponse(Constants.server_host + Constants.server_queryMerInfo_url,
						merParam);
				// "999999" is the string HttpRequest.getResponse returns instead of a body; it is
				// mapped to the local code "999".
				if ("999999".equals(result)) {
					map.put("respCode", "999");
					map.put("respDesc", "网络异常");
					return map;
				}
				// A body that is not a JSON object throws ClassCastException, and a missing key
				// makes getString throw. Both end in the catch below with code "998".
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();

				String respCode = jsonObject.getString("respCode");
				String respDesc = jsonObject.getString("respDesc");
				map.put("respCode", respCode);
				map.put("respDesc", respDesc);
				if (!respCode.equals("000"))
					return map;

				// merName is stored in the map, but onPostExecute reads only faceImgUrl.
				map.put("merName", jsonObject.getString("merName"));
				map.put("faceImgUrl", jsonObject.getString("faceImgUrl"));
			} catch (Exception e) {
				e.printStackTrace();
				map.put("respCode", "998");
				map.put("respDesc", "系统异常");
			}
			return map;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> map) {

			String respCode = map.get("respCode");
			String respDesc = map.get("respDesc");

			// "008" sends the user to LoginActivity without a toast, and only while the fragment is
			// still attached.
			if ("008".equals(respCode)) {
				if (isAdded()) {
					Intent intent = new Intent(mainActivity, LoginActivity.class);
					startActivity(intent);
				}
				return;
			}
			// Every other code, including the local "999" and "998", shows the server or local
			// respDesc as a toast.
			if (!"000".equals(respCode)) {
				ToastUtils.showToast(mainActivity, respDesc);
				return;
			}

			// Only "000" reaches this point, since every other code has already returned.
			if ("000".equals(respCode)) {

				try {
					// commit writes synchronously, so the new URL is in preferences before the
					// image loader starts displaying it.
					SharedPreferences pref = mainActivity.getSharedPreferences("pos", Context.MODE_PRIVATE);
					SharedPreferences.Editor registerEditor = pref.edit();
					registerEditor.putString("faceImgUrl", map.get("faceImgUrl"));
					registerEditor.commit();

					ImageLoader.getInstance().displayImage(map.get("faceImgUrl"), mUserImg, mOptions);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}
	}

	/**
	 * The popup view is built once per view creation. Its full-screen background lay_1 and its
	 * three buttons all report to onClick.
	 */
	private void initPw() {
		popView = mainActivity.getLayoutInflater().inflate(R.layout.upload_usericon_dialog, null);
		mUserIconPhoteGraph = (Button) popView.findViewById(R.id.usericon_pw_photograph);// 相机
		mUserIconPhoteGraph.setOnClickListener(this);
		mUserIconPhote = (Button) popView.findViewById(R.id.usericon_pw_photo);// 相冊
		mUserIconPhote.setOnClickListener(this);
		mUserIconExit = (Button) popView.findViewById(R.id.usericon_pw_exit);// 退出
		mUserIconExit.setOnClickListener(this);
		mTransationLayout = popView.findViewById(R.id.lay_1);
		mTransationLayout.setOnClickListener(this);
		// Fills the whole window and is not focusable; tapping lay_1 or the exit button dismisses
		// it.
		popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		popWindow.setAnimationStyle(R.style.usericonPopupAnimation);
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.lay_1:// 屏蔽彈框的空白處
				popWindow.dismiss();
				break;
			case R.id.main_zhanghu15_list:
				// "S" opens card management, "I" shows a toast, and "A" or "F" offers the two
				// authentication screens. Any other value, including empty, does nothing.
				if ("S".equals(authStat)) {
					Intent intent = new Intent(mainActivity, CardManagerActivity.class);
					mainActivity.startActivity(intent);
				} else if ("I".equals(authStat)) {
					Toast.makeText(mainActivity, "您的实名正在审核中", Toast.LENGTH_LONG).show();
				} else if ("A".equals(authStat) || "F".equals(authStat)) {

					// The positive button opens Authentication1 and the negative one
					// AuthenticationActivity, and each dismisses the dialog after starting its
					// activity.
					CustomDialog.Builder ibuilder = new CustomDialog.Builder(mainActivity);
					ibuilder.setIsfalse(true);
					ibuilder.setTitle("提示");
					ibuilder.setMessage("您还未提交实名认证，请去实名！");
					ibuilder.setPositiveButton("自动扫描", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mainActivity, Authentication1.class);
							mainActivity.startActivity(intent);
							dialog.dismiss();
						}
					});
					ibuilder.setNegativeButton("手动输入", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(mainActivity, AuthenticationActivity.class);
							mainActivity.startActivity(intent);
							dialog.dismiss();
						}
					});
					ibuilder.create().show();
				}
				break;
			case R.id.imageView1:
				Intent intent11 = new Intent(mainActivity, AcctInfoActivity.class);
				mainActivity.startActivity(intent11);
				break;
			case R.id.main_t3_pwd_mng:
				Intent intent = new Intent(mainActivity, WebViewActivity.class);
				intent.putExtra("url", "http://www.loan.example");
				intent.putExtra("title", "借款");
				intent.putExtra("type", "1");
				mainActivity.startActivity(intent);
				break;
			case R.id.feilv_layout1:
				Intent intent3 = new Intent(mainActivity, WebViewActivity.class);
				// Built from server_host, server_doRecvQrCode_url and a query string. For example,
				// merId "123" gives
				// ...?agentId=<server_agent_id>&merId=123&liqType=T0&model=images.
				String qrCodeUrl = Constants.server_host + Constants.server_doRecvQrCode_url + "?agentId=" + Constants.server_agent_id + "&merId=" + merId
						+ "&liqType=T0&model=images";
				intent3.putExtra("url", qrCodeUrl);
				intent3.putExtra("title", "二维码收银");
				intent3.putExtra("type", "1");
				mainActivity.startActivity(intent3);
				break;
			case R.id.feilv_layout:
				Intent intent6 = new Intent(mainActivity, PwdMngActivity.class);
				mainActivity.startActivity(intent6);
				break;
			case R.id.main_update_phone:
				Intent intent7 = new Intent(mainActivity, UpdatePhoneActivity.class);
				mainActivity.startActivity(intent7);
				break;
			case R.id.main_t4_erweima:
				Intent intent4 = new Intent(mainActivity, YijianAct.class);
				mainActivity.startActivity(intent4);
				break;
			case R.id.main_t4_use_manual:

				Intent intent5 = new Intent(mainActivity, WebViewActivity.class);
				// The asset file name includes the agent id. For example, id "7" loads
				// agree7.html, so each agent id needs a matching asset.
				intent5.putExtra("url", "file:///android_asset/agree" + Constants.server_agent_id + ".html");
				intent5.putExtra("title", "用户协议");
				intent5.putExtra("type", "关于我们");
				mainActivity.startActivity(intent5);
				break;
			case R.id.main_update_phone1:
				Intent intent2 = new Intent(mainActivity, RateInformationActivity.class);
				mainActivity.startActivity(intent2);
				break;
			case R.id.main_update_phone1s:
				Intent intent1 = new Intent(mainActivity, WebViewActivity.class);
				intent1.putExtra("url", Constants.server_host + "/manual2");
				intent1.putExtra("type", "操作手册");
				intent1.putExtra("title", "操作手册");
				mainActivity.startActivity(intent1);
				break;
			case R.id.main_t4_version:
				// The check runs asynchronously; the outcome appears only as a toast or a dialog
				// from onPostExecute.
				new VersionTask().execute();

				break;
			case R.id.main_t4_about:
				Intent intent9 = new Intent(mainActivity, WebViewActivity.class);
				intent9.putExtra("url", "file:///android_asset/contact" + Constants.server_agent_id + ".html");
				intent9.putExtra("title", "关于我们");
				intent9.putExtra("type", "关于我们");
				mainActivity.startActivity(intent9);
				break;
			case R.id.main_t4_agreement:

				Intent intent8 = new Intent(mainActivity, KefuActivity.class);
				mainActivity.startActivity(intent8);
				break;
			case R.id.main_t3_exit:
				// The positive button only dismisses. The negative button opens LoginActivity and
				// then blanks "certId" in the "pos" preferences.
				AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
				builder.setTitle("提示");
				builder.setMessage("退出当前账号？");
				builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final Intent intent = new Intent(mainActivity, LoginActivity.class);
						startActivity(intent);

						SharedPreferences pref = mainActivity.getSharedPreferences("pos", Context.MODE_PRIVATE);
						SharedPreferences.Editor registerEditor = pref.edit();
						registerEditor.putString("certId", "");
						registerEditor.commit();
					}
				});
				builder.create().show();
				break;

			case R.id.iv_user_img:
				// The popup opens at the bottom of the window. collapsingToolbarLayout serves only
				// to supply the window token.
				popWindow.showAtLocation(collapsingToolbarLayout, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.usericon_pw_photograph:// 拍照
				// Disabling the button prevents a second request while one is pending; the
				// PIC_FROM_CAMERA result enables it again.
				mUserIconPhoteGraph.setEnabled(false);
				doHandlerPhoto(PIC_FROM_CAMERA);
				break;
			case R.id.usericon_pw_photo:
				// Enabled again by the PIC_FROM_SHOW result, or by the PIC_FROM_LOCALPHOTO result
				// after a crop.
				mUserIconPhote.setEnabled(false);
				doHandlerPhoto(PIC_FROM_SHOW);
				break;
			case R.id.usericon_pw_exit:
				popWindow.dismiss();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Re-running init here refreshes the badges from preferences, for example after an
	 * authentication screen has changed "isAuthentication".
	 */
	@Override
	public void onResume() {
		init(t5Layout);
		super.onResume();
	}

	/**
	 * 壓縮
	 * 
	 * @param srcPath
	 */
	private void CompressionPhoto(String srcPath) {

		// Any exception is swallowed, which leaves miniBitmap unchanged or null, for example when
		// decoding fails and compress hits a null bitmap.
		if (srcPath != null) {
			try {
				// The source is decoded before the output stream is opened. The stream truncates
				// upload/<merId>.jpg, which is the same path decodeUriAsBitmap passes in, so the
				// file is rewritten in place at JPEG quality 70.
				this.miniBitmap = getSmallBitmap(srcPath);

				String merId = sp.getString("merId", "");
				FileOutputStream out = new FileOutputStream(
						new File(Environment.getExternalStorageDirectory(), "/" + "upload/" + merId + ".jpg"));
				miniBitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
				out.close();

			} catch (Exception ex) {
			}

		}

	}

	/*******************************************************************************
	 * 動作：根據指定的圖像路徑和大小來獲取縮略圖
	 * <p>
	 * 第一次解碼只讀取寬度和高度，第二次按比例解碼得到縮略圖，佔用較小的內存空間。
	 *
	 * @param imagePath
	 *            圖像的路徑
	 * @return 生成的縮略圖
	 ******************************************************************************/
	public static Bitmap getSmallBitmap(String imagePath) {

		// The first decode allocates no pixels and only fills outWidth and outHeight. The second
		// decode uses the computed inSampleSize against a 480x800 target.
		final BitmapFactory.Options options = new BitmapFactory.Options();

		/*
		 * inJustDecodeBounds=true，表示僅僅只是解碼邊框
		 */
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, options);

		/* 計算並賦值新的比例值 */
		options.inSampleSize = calculateInSampleSize(options, 480, 800);

		/* 在次解碼 */
		options.inJustDecodeBounds = false;

		return BitmapFactory.decodeFile(imagePath, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidht, int reqHeight) {

		// For an undecodable file, outHeight and outWidth are not positive, so the check fails and
		// the method returns 1.
		final int heigth = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;

		// Example: a 1080x1920 image against 480x800 gives heightRatio round(2.4)=2 and widthRatio
		// round(2.25)=2, so 2. A 3000x4000 image gives 5 and 6, and the smaller value, 5, is kept
		// so neither side drops far below the target.
		if (heigth > reqHeight || width > reqWidht) {

			int heightRatio = Math.round((float) heigth / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidht);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

		}

		return inSampleSize;
	}

	/* 保存文件 */
	public void saveMyBitmap(Bitmap bitmap) {

		// Writes a full-quality JPEG copy to uploadTemp/<merId>.jpg, a separate folder from the
		// upload/ file that is sent. A failed createNewFile is only printed, and a failure to open
		// the stream returns without writing.
		String merId = sp.getString("merId", "");
		// 存放照片的文件夹
		File mFolderFile = new File(Environment.getExternalStorageDirectory(), "/uploadTemp");
		if (!mFolderFile.exists()) {
			mFolderFile.mkdirs();
		}
		File mCurrentPhotoFile = new File(mFolderFile, merId + ".jpg");
		// 將要保存圖片的路徑
		try {
			mCurrentPhotoFile.createNewFile();
		} catch (IOException e) {
			System.out.println("在保存图片时出错：" + e.toString());
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(mCurrentPhotoFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		try {
			fos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * PIC_FROM_SHOW starts the gallery picker. PIC_FROM_CAMERA points the capture at <merId>.jpg,
	 * under upload/ on external storage when CommUtil.existSDCard is true and otherwise under the
	 * data directory.
	 */
	private void doHandlerPhoto(int type) {
		try {
			if (type == PIC_FROM_SHOW) {
				getCropImageIntent();

			} else if (type == PIC_FROM_CAMERA) {
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 查询SD卡是否存在
				if (CommUtil.existSDCard()) {
					takeImageFile = new File(Environment.getExternalStorageDirectory(), "upload");
				} else {
					takeImageFile = Environment.getDataDirectory();
				}
				takeImageFile = new File(takeImageFile, merId + ".jpg");
				if (takeImageFile != null) {
					// Up to API 23 a plain file Uri is passed. Above that, a FileProvider content
					// Uri is used, and each activity that can handle the capture intent is granted
					// read and write on it, because other apps cannot open the content Uri without
					// a grant.
					if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M) {
						photoUri = Uri.fromFile(takeImageFile);
					} else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
						// 如果在Android7.0以上,使用FileProvider获取Uri
						photoUri = FileProvider.getUriForFile(mainActivity, CommUtil.getFileProviderName(mainActivity), takeImageFile);
						List<ResolveInfo> resInfoList = mainActivity.getPackageManager().queryIntentActivities(intentFromCapture,
								PackageManager.MATCH_DEFAULT_ONLY);
						for (ResolveInfo resolveInfo : resInfoList) {
							String packageName = resolveInfo.activityInfo.packageName;
							mainActivity.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
									| Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
					}

					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
					startActivityForResult(intentFromCapture, PIC_FROM_CAMERA);
				}
			}
		} catch (Exception e) {
			// No request was started, so no result will enable the button again.
			mUserIconPhote.setEnabled(true);
			mUserIconPhoteGraph.setEnabled(true);
		}

	}

	/**
	 * Results chain as follows: PIC_FROM_SHOW and PIC_FROM_CAMERA start a crop that reports as
	 * PIC_FROM_LOCALPHOTO, and that final result triggers compression and upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PIC_FROM_SHOW:
			mUserIconPhote.setEnabled(true);
			// Cancelled picks and captures re-enable their button and do nothing else.
			if (resultCode == Activity.RESULT_OK) {
				picImageUriByTakPhoto(data);
			}
			break;
		case PIC_FROM_CAMERA:
			try {
				mUserIconPhoteGraph.setEnabled(true);
				if (resultCode == Activity.RESULT_OK) {
					cropImageUriByTakePhoto();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PIC_FROM_LOCALPHOTO:
			try {
				mUserIconPhote.setEnabled(true);
				// A null data intent is treated as a cancelled crop, and a toast is shown instead
				// of uploading.
				if (photoUri != null && data != null) {
					popWindow.dismiss();
					// 截取后的图像
					decodeUriAsBitmap(photoUri);
				} else {
					Toast.makeText(mainActivity, "取消设置", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 激活系统图库，选择一张图片
	 */
	public void getCropImageIntent() {
		// The picked image's Uri comes back in the result intent's data, which
		// picImageUriByTakPhoto hands to the crop activity.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, PIC_FROM_SHOW);
	}

	/**
	 * 相册返回,调用系统裁剪功能
	 *
	 * @param data
	 *            返回的数据
	 */
	private void picImageUriByTakPhoto(Intent data) {
		// The crop reads the gallery Uri and writes to photoUri. Its result arrives under
		// PIC_FROM_LOCALPHOTO.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data.getData(), "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		setIntentParams(intent);
		startActivityForResult(intent, PIC_FROM_LOCALPHOTO);
	}

	/**
	 * 拍照返回,调用系统裁剪功能
	 */
	private void cropImageUriByTakePhoto() {
		// The parent folder is recreated if missing. On API 24 and up the crop input is a
		// FileProvider Uri with a read grant flag, while the output stays a file Uri built from
		// crop_image.
		if (!takeImageFile.getParentFile().exists())
			takeImageFile.getParentFile().mkdirs();
		crop_image = CropImageUtils.createImagePath(merId + ".jpg");
		Intent aintent = new Intent("com.android.camera.action.CROP");
		Uri input;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			aintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			input = FileProvider.getUriForFile(mainActivity, CommUtil.getFileProviderName(mainActivity), takeImageFile);
			outputUri = Uri.fromFile(new File(crop_image));
		} else {
			input = Uri.fromFile(takeImageFile);
			outputUri = Uri.fromFile(new File(crop_image));
		}
		aintent.setDataAndType(input, "image/*");
		aintent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		setIntentParams(aintent);
		startActivityForResult(aintent, PIC_FROM_LOCALPHOTO);
	}

	// 处理源文件,包括修改大小和格式
	private void decodeUriAsBitmap(Uri uri) {
		try {
			if (CommUtil.checkNetState(mainActivity)) {
				String merId = sp.getString("merId", "");

				CompressionPhoto(Environment.getExternalStorageDirectory() + "/" + "upload/" + merId + ".jpg");

				uploadIcon();
			} else {
				Toast.makeText(mainActivity, "网络异常", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 传递参数
	 *
	 * @param intent
	 *            意图
	 */
	private void setIntentParams(Intent intent) {
		// These extras are read by the crop activity: a 1:1 aspect ratio, 300x300 output and
		// scaling. return-data false makes it write to EXTRA_OUTPUT instead of returning a bitmap
		// in the result intent.
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outpuHY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true); // 黑边
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	private void uploadIcon() {
		// Re-reads merId from preferences at upload time instead of using the field.
		sp = this.getActivity().getSharedPreferences("pos", Context.MODE_PRIVATE);
		String merId = sp.getString("merId", "");
		new UploadFaceImgTask().execute(merId);
	}

	/**
	 * Sends merId as a form value and takeImageFile under "attachPath". It returns the same
	 * respCode and respDesc map shape as InitMerInfoTask, with "999" and "998" as local failure
	 * codes.
	 */
	class UploadFaceImgTask extends AsyncTask<String, Integer, HashMap<String, String>> {
		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			try {

				HashMap<String, Object> stringParam = new HashMap<String, Object>();
				stringParam.put("merId", params[0]);
				HashMap<String, File> imageParam = new HashMap<String, File>();

				imageParam.put("attachPath", takeImageFile);

				String result = HttpRequest.getResponse(Constants.server_host + Constants.server_uploadFaceImg_url,
						stringParam, imageParam);
				if ("999999".equals(result)) {
					map.put("respCode", "999");
					map.put("respDesc", "网络异常");
					return map;
				}
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();

				String respCode = jsonObject.getString("respCode");
				String respDesc = jsonObject.getString("respDesc");
				map.put("respCode", respCode);
				map.put("respDesc", respDesc);
				if (!respCode.equals("000"))
					return map;

			} catch (Exception e) {
				e.printStackTrace();
				map.put("respCode", "998");
				map.put("respDesc", "系统异常");
			}
			return map;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> map) {

			String respCode = map.get("respCode");

			Log.i("返回结果", map.get("respDesc"));
			if ("000".equals(respCode)) {

				// A success with a decoded bitmap saves the copy and re-runs InitMerInfoTask so
				// the new faceImgUrl is fetched and displayed. A success without one still clears
				// the cache and shows the success toast.
				if (miniBitmap != null) {
					saveMyBitmap(miniBitmap);
					login_phone = sp.getString("loginId", "");
					String merId = sp.getString("merId", "");
					new InitMerInfoTask().execute(login_phone, merId);
				}
				// Clears the cache of the app's own cn.peldalin.view.ImageLoader, not the
				// Universal Image Loader used for mUserImg.
				cn.peldalin.view.ImageLoader.getInstence(mainActivity).clearCache();
				Toast.makeText(mainActivity, "上传头像成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mainActivity, "上传头像失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 抓取网络图片方法
	 *
	 * @param url
	 * @return
	 * @throws Exception
	 */
	public Bitmap loadImageFromUrl(String url)
			throws Exception {
		// Blocking network call, so it must run off the main thread, where Android rejects network
		// access. A non-200 status or a missing entity is only logged and reading continues; any
		// exception propagates after the finally block closes both streams.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse response = httpClient.execute(httpRequest);
		int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK) {
			Log.e("PicShow", "Request URL failed, error code =" + statusCode);
		}
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			Log.e("PicShow", "HttpEntity is null");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is = null;
		try {
			is = entity.getContent();
			byte[] buff = new byte[1024];
			int hasRead = 0;
			while ((hasRead = is.read(buff)) != -1) {
				bos.write(buff, 0, hasRead);
			}
		} finally {
			if (bos != null) {
				bos.close();
			}
			if (is != null) {
				is.close();
			}
		}
		// Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
		// works here. decodeByteArray returns null when the bytes are not an image.
		byte[] data = bos.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	class VersionTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			try {

				HashMap<String, Object> merParam = new HashMap<String, Object>();
				merParam.put("agentId", Constants.server_agent_id);
				merParam.put("appType", "android");
				merParam.put("appId", Constants.APPID);

				String result = HttpRequest.getResponse(Constants.server_host + Constants.server_version_url,
						merParam);
				System.out.println("http:" + result);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return "999999";
			}

		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// Network failures end silently, with no toast.
				if ("999999".equals(result)) {
					return;
				}
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();

				String respCode = jsonObject.getString("respCode");
				String respDesc = jsonObject.getString("respDesc");
				// Every getString must find its key, or the JSONException is printed and nothing
				// is shown. respDesc and needUpate are read but not used.
				String versionId = jsonObject.getString("versionId");
				String needUpate = jsonObject.getString("needUpate");
				String appUrl = jsonObject.getString("appUrl");

				if ("000".equals(respCode)) {
					PackageManager manager = mainActivity.getPackageManager();
					PackageInfo info = manager.getPackageInfo(mainActivity.getApplication().getPackageName(), 0);
					String appName = info.applicationInfo.loadLabel(mainActivity.getPackageManager()).toString();
					String version = info.versionName;

					System.out.println("appName:" + appName);
					System.out.println("versionName:" + version);
					// The installed versionName is compared as a plain string. For example, "1.2"
					// against "1.2.0" counts as different and shows the update prompt.
					if (version.equals(versionId)) {
						Toast.makeText(mainActivity, "您已经是最新版本了！", Toast.LENGTH_LONG).show();
					} else {
						APPURL = appUrl;
						AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
						builder.setTitle("版本更新");
						builder.setMessage("存在最新的版本程序，确认是否更新！");
						builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens APPURL with ACTION_VIEW, so whatever app handles that URL,
								// usually a browser, performs the download.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(APPURL));
								startActivity(intent);
							}
						});
						builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
