/*
 * Carries out the final identity-verification step. A button click starts AuthTask, which uploads
 * two image files from the app's files directory, binds the bank card and applies for
 * authentication, moving to each call only after the previous one returned respCode "000". On
 * success it logs in again with the stored credentials, asks the server for a verification URL and
 * opens that URL in the Alipay client through startActivityForResult with request code 1. When
 * that activity returns, onActivityResult asks the server for the verification outcome and shows a
 * success or failure dialog. Values from the launching intent and the shared preferences are read
 * once in init and kept in fields that all these steps use.
 */
package cn.peldalin.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dialog.CustomDialog;
import cn.peldalin.R;
import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.Constants;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 认证
 * 
 */
public class Authentication5 extends BaseActivity implements View.OnClickListener {

	/**
	 * File names that AuthTask appends to resourcePath to build the two files it uploads.
	 */
	public static String cardImage = "/cardImage.jpg";
	public static String bankImage = "/bankImage.jpg";
	private int scanRectOffset;
	private ImageView bankcardImageView;
	private EditText cardNumberTextView;
	private TextView bankNameTextView;
	private String bankCode;
	/**
	 * Set to the app's files directory in onCreate before init runs, so it is non-null by the time
	 * AuthTask builds the upload paths.
	 */
	private String resourcePath = null;
	/**
	 * Holds this instance so anonymous callbacks can use it as the Context for dialogs, intents
	 * and toasts.
	 */
	private Authentication5 activity;
	private String merId;
	private Button btn_face;
	private String bankName;

	private String certName;// 姓名
	private String certNo;// 身份证

	private String cardNo;
	private String bankNo;
	private String cardName;
	private Button bt_back;
	private Button bt_next;

	/**
	 * Opens the verification URL inside the Alipay client by passing it, URL-encoded, as the url
	 * parameter of an alipays link. Request code 1 is the value onActivityResult matches before
	 * calling checkAuthResult. If no client is installed, the dialog offers the mobile site
	 * instead, and declining finishes the activity.
	 */
	private void doVerify(String url) {
		if (hasApplication()) {
			Intent action = new Intent(Intent.ACTION_VIEW);
			StringBuilder builder = new StringBuilder();
			builder.append("alipays://platformapi/startapp?");
			builder.append("appId=20000067&url=");
			// Encoding is needed because the verification URL has its own query string, which
			// would otherwise merge into the outer link's parameters.
			builder.append(URLEncoder.encode(url));
			action.setData(Uri.parse(builder.toString()));
			startActivityForResult(action, 1);
		} else {
			new AlertDialog.Builder(activity).setMessage("是否下载并安装支付宝完成认证?")
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent action = new Intent(Intent.ACTION_VIEW);
							action.setData(Uri.parse("https://m.alipay.com"));
							startActivity(action);
						}
					}).setNegativeButton("算了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).show();
		}
	}

	/**
	 * Requests a verification URL for this merchant's certNo and certName. Only respCode "000"
	 * passes data.url on to doVerify. Any other code shows respDesc, and a body that is not valid
	 * JSON or lacks a field is only logged.
	 */
	private void faceAu() {
		OkHttpUtils.post()
				.url(Constants.server_host + Constants.server_alipayVerify_url)
				.addParams("agentId", Constants.server_agent_id)
				.addParams("merId", merId).addParams("certNo", certNo)
				.addParams("certName", certName).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Request arg0, Exception arg1) {
						showToast("网络异常");
					}

					@Override
					public void onResponse(String response) {
						try {
							Log.i("dev1", response);
							JSONObject jsonObject = new JSONObject(response);
							String respCode = jsonObject.getString("respCode");
							String respDesc = jsonObject.getString("respDesc");
							if (respCode.equals("000")) {
								Log.i("dev1", jsonObject.getJSONObject("data")
										.getString("url"));
								doVerify(jsonObject.getJSONObject("data")
										.getString("url"));
							} else {
								showToast(respDesc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 判断支付宝wallet客户端是否存在，用来展示不同的界面内容。
	 * 
	 * @return 是否存在
	 */
	private boolean hasApplication() {
		// Detects the client by resolving a bare alipays view intent. A non-empty match list means
		// at least one activity can open the scheme.
		PackageManager manager = getPackageManager();
		Intent action = new Intent(Intent.ACTION_VIEW);
		action.setData(Uri.parse("alipays://"));
		List<ResolveInfo> list = manager.queryIntentActivities(action,
				PackageManager.GET_RESOLVED_FILTER);
		if (list != null && list.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Reads the merchant id from the shared preferences and the card and bank fields from the
	 * launching intent, then makes the face-verification button run AuthTask.
	 */
	private void init() {
		bt_back = (Button) findViewById(R.id.btn_back);
		bt_back.setOnClickListener(this);
		merId = sp.getString("merId", "");
		// certNo and certName are read from the same extras as cardNo and cardName below, so the
		// two pairs hold the same values until certName is encoded.
		certNo = getIntent().getStringExtra("cardNo");
		certName = getIntent().getStringExtra("cardName");
		btn_face = (Button) findViewById(R.id.button1);
		Intent intent = this.getIntent();
		cardName = intent.getStringExtra("cardName");
		cardNo = intent.getStringExtra("cardNo");
		bankName = intent.getStringExtra("bankName");
		bankNo = intent.getStringExtra("bankNo");
		bankCode = intent.getStringExtra("bankCode");
		// bankName is replaced by the bank code, so AuthTask sends the code as openBankId.
		bankName = bankCode;
		try {
			// Only certName, which faceAu sends, is GBK URL-encoded. cardName stays raw for
			// AuthTask.
			certName = URLEncoder.encode(certName, "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		btn_face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AuthTask authTask = new AuthTask();
				// The order of the arguments matters to doInBackground: 0 merId, 1 bank code, 2
				// bankNo, 3 cardName, 4 cardNo, 5 card type "J".
				authTask.execute(merId, bankName, bankNo, cardName, cardNo, "J");
			}
		});
	}

	/**
	 * Logs in with the given credentials and continues to faceAu only on respCode "000", so the
	 * verification request always follows a successful fresh login.
	 */
	private void login1(String loginId, String loginPwd) {
		OkHttpUtils.post()
				.url(Constants.server_host + Constants.server_login_url)
				.addParams("agentId", Constants.server_agent_id)
				.addParams("loginId", loginId)
				.addParams("loginPwd", loginPwd)
				.addParams("clientModel", android.os.Build.MODEL).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Request arg0, Exception arg1) {
						showToast("网络异常");
					}

					@Override
					public void onResponse(String response) {

						JSONTokener jsonTokener = new JSONTokener(response);
						try {
							JSONObject jsonObject = (JSONObject) jsonTokener
									.nextValue();
							String respCode = jsonObject.getString("respCode");
							String respdesc = jsonObject.getString("respDesc");
							Log.i("dev2", respCode);
							if (respCode.equals("000")) {
								faceAu();
							} else {
								showToast(respdesc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Asks the server whether verification passed. With respCode "000", isVerify "N" shows a
	 * failure dialog whose buttons either go to MainAct or retry through faceAu. Any other
	 * respCode shows respDesc.
	 */
	public void checkAuthResult(String agentId, String merId) {
		OkHttpUtils.post()
				.url(Constants.server_host
						+ Constants.server_queryAlipayVerify_url)
				.addParams("agentId", agentId).addParams("merId", merId)
				.build().execute(new StringCallback() {

					@Override
					public void onError(Request arg0, Exception arg1) {
						showToast("网络异常");
					}

					@Override
					public void onResponse(String response) {
						try {
							Log.i("dev1", response);
							JSONObject jsonObject = new JSONObject(response);
							String respCode = jsonObject.getString("respCode");
							String respDesc = jsonObject.getString("respDesc");
							if (respCode.equals("000")) {
								String isVerify = jsonObject
										.getString("isVerify");
								// Only the literal "N" counts as failure. Any other isVerify
								// value, such as "Y" or an empty string, takes the success branch.
								if (isVerify.equals("N")) {
									CustomDialog.Builder builder = new CustomDialog.Builder(
											mContext);
									builder.setTitle("温馨提示");
									builder.setMessage("抱歉，认证失败");
									builder.setPositiveButton("暂不实名",
											new DialogInterface.OnClickListener() {
												// 此处为返回按钮
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															activity,
															MainAct.class);
													startActivity(intent);
													dialog.dismiss();
												}
											});

									builder.setNegativeButton("重新尝试",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													faceAu();
													dialog.dismiss();
												}
											});
									builder.create().show();
								} else {
									CustomDialog.Builder builder = new CustomDialog.Builder(
											mContext);
									builder.setTitle("温馨提示");
									builder.setMessage("认证成功");
									builder.setPositiveButton("返回首页",
											new DialogInterface.OnClickListener() {
												// 此处为返回按钮
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent(
															activity,
															MainAct.class);
													startActivity(intent);
													dialog.dismiss();
												}
											});
									builder.create().show();
								}
							} else {
								showToast(respDesc);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Runs the three-step submission off the main thread and returns the last respCode and
	 * respDesc as a map. The progress dialog is shown in onPreExecute and dismissed in
	 * onPostExecute.
	 */
	class AuthTask extends AsyncTask<String, Integer, HashMap<String, String>> {
		protected void onPreExecute() {
			dialog.setMessage("提交中...");
			dialog.show();
		}

		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> resultMap = new HashMap<String, String>();
			try {
				boolean isFlow = false;
				// Makes two passes. i = 0 uploads the ID card image and i = 1 the bank card image.
				// A failure on the first pass skips the second pass and every later call.
				for (int i = 0; i < 2; i++) {
					String url = Constants.server_host
							+ Constants.server_uploadAttach_url;
					HashMap<String, String> param = new HashMap<String, String>();
					HashMap<String, File> postParam = new HashMap<String, File>();
					param.put("merId", params[0]);
					if (i == 0) {
						param.put("attachName", "身份证正面.jpg");
						File f = new File(resourcePath + cardImage);
						postParam.put("attachPath", f);
					} else if (i == 1) {
						param.put("attachName", "银行卡正面.jpg");
						File f = new File(resourcePath + bankImage);
						postParam.put("attachPath", f);
					}
					String responsJson = HttpRequest.getResponse(url, param,
							postParam);
					// The string "999999" from HttpRequest.getResponse is treated as a transport
					// failure and reported as code "999" with "网络异常".
					if ("999999".equals(responsJson)) {
						resultMap.put("respCode", "999");
						resultMap.put("respDesc", "网络异常");
						return resultMap;
					}
					JSONTokener jsonTokener = new JSONTokener(responsJson);
					JSONObject jsonObject = (JSONObject) jsonTokener
							.nextValue();
					String respCode = jsonObject.getString("respCode");
					String respDesc = jsonObject.getString("respDesc");
					resultMap.put("respCode", respCode);
					resultMap.put("respDesc", respDesc);
					// Each respCode overwrites the map, so when the task stops early the map holds
					// the failing step's code and description.
					isFlow = respCode.equals("000");
					if (!isFlow) {
						return resultMap;
					}
				}

				// Binds the bank card using openBankId, openAcctId, openAcctName and cardType
				// taken from params 1, 2, 3 and 5.
				String url = Constants.server_host
						+ Constants.server_bankCardBind_url;
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("merId", params[0]);
				param.put("openBankId", params[1]);
				param.put("openAcctId", params[2]);
				param.put("openAcctName", params[3]);
				param.put("cardType", params[5]);
				String responsJson = HttpRequest.getResponse(url, param);
				if ("999999".equals(responsJson)) {
					resultMap.put("respCode", "999");
					resultMap.put("respDesc", "网络异常");
					return resultMap;
				}
				JSONTokener jsonTokener1 = new JSONTokener(responsJson);
				JSONObject jsonObject1 = (JSONObject) jsonTokener1.nextValue();
				String respCode = jsonObject1.getString("respCode");
				String respDesc = jsonObject1.getString("respDesc");
				resultMap.put("respCode", respCode);
				resultMap.put("respDesc", respDesc);
				isFlow = respCode.equals("000");
				if (!isFlow) {
					return resultMap;
				}

				// Applies for authentication with merName from params[3] and certId from
				// params[4]. Whatever respCode this call returns becomes the task's final result.
				url = Constants.server_host
						+ Constants.server_applyAuthentication_url;
				param = new HashMap<String, String>();
				param.put("merId", params[0]);
				param.put("merName", params[3]);
				param.put("certId", params[4]);
				responsJson = HttpRequest.getResponse(url, param);
				if ("999999".equals(responsJson)) {
					resultMap.put("respCode", "999");
					resultMap.put("respDesc", "网络异常");
					return resultMap;
				}
				JSONTokener jsonTokener3 = new JSONTokener(responsJson);
				JSONObject jsonObject3 = (JSONObject) jsonTokener3.nextValue();
				respCode = jsonObject3.getString("respCode");
				respDesc = jsonObject3.getString("respDesc");
				resultMap.put("respCode", respCode);
				resultMap.put("respDesc", respDesc);
			} catch (Exception e) {
				e.printStackTrace();
				resultMap.put("respCode", "998");
				resultMap.put("respDesc", "系统异常");
				return resultMap;
			}
			return resultMap;
		}

		/**
		 * On "000" it chains to login1 with loginId and login_pwd from the preferences. Otherwise
		 * it toasts respDesc; for example, a "999" result shows "网络异常".
		 */
		protected void onPostExecute(HashMap<String, String> result) {
			String respCode = result.get("respCode");
			String respDesc = result.get("respDesc");
			dialog.dismiss();
			if ("000".equals(respCode)) {
				String loginId = sp.getString("loginId", "");
				String loginPwd = sp.getString("login_pwd", "");
				login1(loginId, loginPwd);
				return;
			}
			dialog.hide();
			Toast.makeText(activity, respDesc, Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the activity started with request code 1 triggers the status query,
		// whatever resultCode is, because the outcome is read from the server.
		if (requestCode == 1) {
			checkAuthResult(Constants.server_agent_id, merId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication5);

		// Must be set before init and before any AuthTask, because the upload paths are built from
		// it.
		resourcePath = this.getFilesDir().getPath();
		activity = this;
		init();

	}
}
