/*
 * Login screen. The button checks that account and password are filled in, then posts them with
 * the agent id and device model to the login URL. On respCode "000" the answer's session fields
 * and the credentials go into the "pos" preferences, MainAct opens with isAuthentication as an
 * extra, and this screen finishes; any other code shows respDesc. A network error or an answer
 * that is not JSON only shows a toast, leaving the screen open for another try.
 */
package cn.peldalin.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.peldalin.R;
import cn.peldalin.util.Constants;

import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs the merchant in, keeps the session in prefs "pos" and opens MainAct.
 */
public class LoginActivity extends BaseActivity {

	private EditText et_login_id, et_login_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.tv_title)).setText("登录");
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_login_id = (EditText) findViewById(R.id.et_login_id);
		et_login_pwd = (EditText) findViewById(R.id.et_login_pwd);
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is trimmed, but the password is sent exactly as typed, spaces
				// included.
				String loginId = et_login_id.getText().toString().trim();
				String loginPwd = et_login_pwd.getText().toString();
				if (loginId.length() == 0) {
					showToast("请输入账号");
				} else if (loginPwd.length() == 0) {
					showToast("请输入密码");
				} else {
					login(loginId, loginPwd);
				}
			}
		});
	}

	private void login(final String loginId, final String loginPwd) {
		// Asynchronous: login returns at once, and the result arrives later in one of the
		// callbacks below.
		OkHttpUtils.post()
				.url(Constants.server_host + Constants.server_login_url)
				.addParams("agentId", Constants.server_agent_id)
				.addParams("loginId", loginId)
				.addParams("loginPwd", loginPwd)
				.addParams("clientModel", android.os.Build.MODEL).build()
				.execute(new StringCallback() {

					@Override
					public void onError(Request request, Exception e) {
						showToast("网络异常");
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Only the exact string "000" counts as success; a missing respCode
							// throws JSONException and lands in the catch below.
							if (!"000".equals(json.getString("respCode"))) {
								showToast(json.getString("respDesc"));
								return;
							}
							// The session, and what MainAct and the tabs read before their own queries answer.
							SharedPreferences.Editor editor = sp.edit().putString("loginId", loginId).putString("login_pwd", loginPwd);
							// optString stores "" for any key the answer lacks, so after a
							// successful login readers never find these keys missing.
							for (String key : new String[] {"merId", "sessionId", "merName", "merType", "merTypeName", "isAuthentication", "popupStat", "popupPath"}) {
								editor.putString(key, json.optString(key));
							}
							// commit writes synchronously, so the values are on disk before
							// MainAct starts.
							editor.commit();
							Intent intent = new Intent(LoginActivity.this, MainAct.class);
							intent.putExtra("isAuthentication", json.optString("isAuthentication"));
							startActivity(intent);
							// Finishing keeps the login screen off the back stack, so back from
							// MainAct does not return here.
							finish();
						} catch (JSONException e) {
							showToast("系统异常");
						}
					}
				});
	}
}
