/*
 * Shows a merchant's total, daily and monthly transaction amounts and available balance. It first
 * fills them from values cached in the "pos" SharedPreferences, then refreshes them with InitTask,
 * which queries two server endpoints in turn and merges both replies into one map. onPostExecute
 * updates the TextViews and writes the fresh values back to the same preferences, so the next
 * opening starts with them. Meanwhile the stored authentication status may raise a dialog that
 * closes the screen or leads to authentication, and the activity itself handles clicks on the
 * withdraw view and the back button.
 */
package cn.peldalin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dialog.CustomDialog;
import cn.peldalin.R;
import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.Constants;
import cn.peldalin.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 统计数据的类
 */
public class Statistics_Activity extends BaseActivity implements View.OnClickListener {

	/**
	 * tv_z shows the total amount, tv_by the monthly amount, and btn_tx is the withdraw view;
	 * InitTask rewrites these views after the server replies.
	 */
	private TextView tv_today, tv_z, tv_by, btn_tx;
	private TextView tv_list;
	private TextView tv_yue;// 余额的
	/**
	 * Keeps this instance as the context for the dialog builders and the anonymous click
	 * listeners.
	 */
	private Statistics_Activity sActivity;
	private TextView tv_title_name;
	private String merId;
	private SharedPreferences sp;
	private Button back;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_sctivity);
		allActivity.add(this);
		sActivity=this;
		init();
	}

	/** 为控件开始绑定数据 */
	private void init() {
		sp = getSharedPreferences("pos", MODE_PRIVATE);  
		// An empty string is used when no merchant id is stored, and it is sent to the server
		// unchanged.
		merId=sp.getString("merId", "");
		
		tv_today = (TextView) findViewById(R.id.tv_today);
		tv_today.setText(sp.getString("dayTransAmt", ""));
		tv_z = (TextView) findViewById(R.id.tv_zs);
		tv_by = (TextView) findViewById(R.id.tv_by);
		tv_by.setText(sp.getString("monthTransAmt", ""));
		tv_yue = (TextView) findViewById(R.id.tv_yue);
		// The cached balance is shown with a 元 suffix, so with no cached value only "元" appears
		// until the task finishes.
		tv_yue.setText(sp.getString("PAY0_avlBal", "")+"元");
		tv_z.setText(sp.getString("totTransAmt", ""));
		btn_tx = (TextView) findViewById(R.id.textView9);// 这个按钮是提现的 跟余额有关系的
		btn_tx.setOnClickListener(this);
		back = (Button) findViewById(R.id.button1);//返回按钮
		back.setOnClickListener(this);
		tv_title_name = (TextView) findViewById(R.id.tv_title);
		tv_title_name.setText("口袋");
		//交易列表
		tv_list = (TextView) findViewById(R.id.tv_right);
		tv_list.setOnClickListener(this);
		// *********查一下余额************* 第一次打开这个界面 就要显示 所以去服务器查询一下
		// 同时去查询累计的交易笔数和日累计交易金额 都是总的
		new InitTask().execute(merId);
		

		// **************判断是否实名认证*****************
		String authStatus = sp.getString("isAuthentication", "");
		// "I" gets a single-button dialog whose only action closes the screen; any other value
		// except "S", including a missing one, falls to the next branch; "S" shows no dialog.
		if ("I".equals(authStatus)) {
			//审核进行中提示
			CustomDialog.Builder builder = new CustomDialog.Builder(sActivity);
			builder.setIsfalse(false);
			builder.setTitle("提示");
			builder.setMessage("您实名认证正在审核中，暂不可以转出！");
			builder.setPositiveButton("返回",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});

			builder.create().show();
		} else if (!"S".equals(authStatus)) {
			//未认证提示框，显示2个按钮
			CustomDialog.Builder builder = new CustomDialog.Builder(sActivity);
			builder.setIsfalse(true);
			builder.setTitle("提示");
			builder.setMessage("您未提交实名认证，是否立即实名！");
			builder.setPositiveButton("暂不实名",
				new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
								
							}
			});
			// Opens authentication without finishing this activity, so returning from it lands
			// back here.
			builder.setNegativeButton("我要实名",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(sActivity,
									AuthenticationActivity.class);
							sActivity.startActivity(intent);
							dialog.dismiss();
						}
					});
			builder.create().show();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the dismiss so that destruction does not fail when no dialog was set.
		if(dialog!=null){
			 dialog.dismiss();
		}
	}

	/**
	 * 查余额 累计交易笔数 日累计交易金额
	 */
	class InitTask extends AsyncTask<String, Integer, HashMap<String, String>> {

		/**
		 * The two queries run in order and each failure returns early, so the balance query runs
		 * only after the totals query returned "000"; "999" marks a "999999" network reply and
		 * "998" any exception, such as a missing JSON key.
		 */
		@Override
		protected HashMap<String, String> doInBackground(String... arg0) {

			HashMap<String, String> result = new HashMap<String, String>();

			try {
				// **********查询累计交易笔数 累计交易金额 日累计交易金额*****************
				HashMap<String, String> params = new HashMap<String, String>();
				// arg0[0] is the merId passed to execute in init.
				params.put("merId", arg0[0]);
				params.put("payType", "tot");//查询所有的
				params.put("appId", Constants.APPID);
				// 上送信息
				String data = HttpRequest.getResponse(
						Constants.server_host
								+ Constants.server_queryHisPayAmt_url, params);
				if ("999999".equals(data)) {
					result.put("respCode", "999");
					result.put("respDesc", "网络异常");
					return result;
				}
				// 强转类型
				JSONObject json = (JSONObject) new JSONTokener(data)
						.nextValue();
				String respCode = json.getString("respCode");
				String respDesc = json.getString("respDesc");
				result.put("respCode", respCode);
				result.put("respDesc", respDesc);
				if (!respCode.equals("000")) {
					// 接口返回失败
					return result;
				}
				result.put("totTransAmt", json.getString("totTransAmt")); // 累计交易金额
				result.put("dayTransAmt", json.getString("dayTransAmt")); // 日累计交易金额
				result.put("monthTransAmt", json.getString("monthTransAmt")); // 月累计交易金额
			} catch (Exception e) {
				e.printStackTrace();
				result.put("respCode", "998");
				result.put("respDesc", "系统异常");
				return result;
			}

			// respCode and respDesc from this call overwrite those of the first, so a full success
			// ends with the balance query's "000".
			try {
				// ******************************
				// 查询余额
				String acctType = "PAY0";
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("merId", arg0[0]);
				params.put("acctType", acctType);
				params.put("appId", Constants.APPID);
				// 上送信息
				String data = HttpRequest.getResponse(Constants.server_host
						+ Constants.server_queryMerBal_url, params);
				if ("999999".equals(data)) {
					result.put("respCode", "999");
					result.put("respDesc", "网络异常");
					return result;
				}
				// 强转类型
				JSONObject json = (JSONObject) new JSONTokener(data)
						.nextValue();
				String respCode = json.getString("respCode");
				String respDesc = json.getString("respDesc");
				result.put("respCode", respCode);
				result.put("respDesc", respDesc);
				if (!respCode.equals("000")) {
					// 接口返回失败
					return result;
				}
				// The keys are prefixed with acctType, e.g. "PAY0_avlBal", which match the
				// preference keys read in init and written in onPostExecute.
				result.put(acctType + "_acctBal", json.getString("acctBal")); // 账户金额
				result.put(acctType + "_frzBal", json.getString("frzBal"));// 冻结金额
				result.put(acctType + "_avlBal", json.getString("avlBal"));// 可用金额
			} catch (Exception e) {
				e.printStackTrace();
				result.put("respCode", "998");
				result.put("respDesc", "系统异常");
				return result;

			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the dialog is visible for the whole
			// request.
			dialog.show();
		}

		@Override
		protected void onPostExecute(HashMap<String,String> result) {
			//结果返回后的处理
			dialog.hide();
			String respCode = result.get("respCode");
			String respDesc = result.get("respDesc");
			// "008" comes from the server's respCode; LoginActivity is started while this activity
			// stays open.
			if ("008".equals(respCode)) {
				// 会话过期或已退出 跳转到登录页面
				Intent intent = new Intent(Statistics_Activity.this, LoginActivity.class);
				startActivity(intent);
				
				return;
			}

			// Every other code other than "000", including the local "998" and "999", shows the
			// same toast and leaves the views and cache unchanged.
			if (!"000".equals(respCode)) {
				ToastUtils.showToast(Statistics_Activity.this, "网络异常");
				return;
			}

			
			tv_today.setText(result.get("dayTransAmt"));
			tv_by.setText(result.get("monthTransAmt"));
			tv_yue.setText(result.get("PAY0_avlBal") + "元");
			tv_z.setText(result.get("totTransAmt"));

			// 把余额存到本地
			try {
				// commit writes synchronously; the catch keeps a storage failure from affecting
				// the views already updated above.
				SharedPreferences.Editor editor = getSharedPreferences("pos", MODE_PRIVATE).edit();
				editor.putString("PAY0_acctBal", result.get("PAY0_acctBal"));
				editor.putString("PAY0_frzBal", result.get("PAY0_frzBal"));
				editor.putString("PAY0_avlBal", result.get("PAY0_avlBal"));
				editor.putString("monthTransAmt", result.get("monthTransAmt"));
				editor.putString("dayTransAmt", result.get("dayTransAmt"));
				editor.putString("totTransAmt", result.get("totTransAmt"));
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View btn_tx) {// 这个按钮是提现的
		try {
			// One handler serves both views and picks the action by view id; other ids do nothing.
			switch (btn_tx.getId()) {
			case R.id.textView9:// 这个按钮是提现的 的
				Intent intent = new Intent(Statistics_Activity.this,
						Liq1Activity.class);
				startActivity(intent);
				break;
			case R.id.button1:// 返回按钮
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
