/*
 * Runs a payment-collection screen. On start it either prompts for identity verification or loads
 * the merchant's settlement channels. It then takes an amount, submits it to the server and opens
 * the next page for the chosen collection mode. QueryMerFeeInfoTask fills the shared itemArr and
 * preselects its first row; the channel dialog can replace that pick, and norRecv passes the
 * selected gateId and liqType with the amount to NorRecvTask. NorRecvTask creates the payment and
 * then fetches its QR link, and its result together with receivablesi decides which activity
 * opens.
 */
package cn.peldalin.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.dialog.CustomDialog;
import cn.peldalin.R;
import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.CommUtil;
import cn.peldalin.util.Constants;
import cn.peldalin.util.TelPhoneUtils;
import cn.peldalin.util.ToastUtils;
import cn.peldalin.view.CircularAnimUtil;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Every bound view routes its clicks to the single onClick below. sp, dialog and allActivity are
 * used but not declared in this class, so they come from its superclass chain.
 */
public class NorRecv2Activity extends BaseActivity implements View.OnClickListener {
	final String TAG = getClass().getName();
	private Button btnBack, btnSubmit;
	private EditText editTransAmt;
	private TextView editOrdRemark;
	/**
	 * gateId and liqType hold the selected channel: the first loaded row sets them, dialog picks
	 * overwrite them, and norRecv sends them. Both stay null until one of those runs. carNo is set
	 * only by a handled card scan result.
	 */
	private String transAmt, ordRemark, carNo, liqType, gateId;
	private TextView textFeeInfo;
	private double longitude;// 经度
	private double latitude;// 纬度
	/**
	 * Channel rows shared by QueryMerFeeInfoTask, which appends to the list, and the channel
	 * dialog's adapter. Each row maps gateId, gateName, liqType (display label), liqTypei (value
	 * sent), maxAmt, t0Stat and feeRateT0 (already carrying a percent sign).
	 */
	private ArrayList<HashMap<String, String>> itemArr = new ArrayList<HashMap<String, String>>();
	private View putong_layout, duanxin_layout, erweima_layout, saomian_layout,downchoose_layout;
	private ImageView putong_type, duanxin_type, erweima_type, saoma_type;
	private String receivablesi = "1";// 收款类型--普通-1-短信2-二维码3-扫码4
	private NorRecv2Activity norRecv2Activity;
	private Button btn_saoma;
	private TextView resultTextView,tv_paychannel,tv_D0_T1,tv_jilu;
	private int MY_SCAN_REQUEST_CODE = 100; // arbitrary int
	private TextView textView6;

	/*** 收款步骤1-输入交易金额 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nor_recv2);
		allActivity.add(this);
		resultTextView = (TextView) findViewById(R.id.resultTextView);
		
		init();
	}
	

	/** 初始化界面参数 */
	private void init() {
		norRecv2Activity = NorRecv2Activity.this;
		btnBack = (Button) findViewById(R.id.nor_recv1_btn_back);
		btnSubmit = (Button) findViewById(R.id.nor_recv1_btn_submit);
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		editTransAmt = (EditText) findViewById(R.id.nor_recv1_trans_amt);
		editOrdRemark = (TextView) findViewById(R.id.nor_recv1_ord_remark);
		putong_layout = findViewById(R.id.putong_layout);
		duanxin_layout = findViewById(R.id.duanxin_layout);
		erweima_layout = findViewById(R.id.erweima_layout);
		saomian_layout = findViewById(R.id.saomian_layout);
		textView6 = (TextView) findViewById(R.id.textView6);
		textView6.setOnClickListener(this);
		putong_layout.setOnClickListener(this);
		duanxin_layout.setOnClickListener(this);
		erweima_layout.setOnClickListener(this);
		saomian_layout.setOnClickListener(this);
		putong_type = (ImageView) findViewById(R.id.putong_type);
		duanxin_type = (ImageView) findViewById(R.id.duanxin_type);
		erweima_type = (ImageView) findViewById(R.id.erweima_type);
		saoma_type = (ImageView) findViewById(R.id.saoma_type);
		putong_type.setOnClickListener(this);
		duanxin_type.setOnClickListener(this);
		erweima_type.setOnClickListener(this);
		saoma_type.setOnClickListener(this);
		tv_paychannel = (TextView) findViewById(R.id.tv_paychannel);
		tv_paychannel.setOnClickListener(this);
		downchoose_layout = findViewById(R.id.downchoose_layout);
		downchoose_layout.setOnClickListener(this);
		
		btn_saoma = (Button) findViewById(R.id.btn_saoma);
		btn_saoma.setOnClickListener(this);
		tv_D0_T1=(TextView) findViewById(R.id.tv_D0_T1);
		tv_D0_T1.setOnClickListener(this);
		tv_jilu =(TextView) findViewById(R.id.jilu);
		tv_jilu.setOnClickListener(this);
		/*
		 * 判断是否实名1-是未实名
		 */
		String isAuthentication = sp.getString("isAuthentication", "");
		// Only "A" and "F" trigger the prompt. Any other value, including the empty default when
		// the key is missing, loads the fee info instead.
		if ("A".equals(isAuthentication) || "F".equals(isAuthentication)) {

			CustomDialog.Builder builder = new CustomDialog.Builder(
					norRecv2Activity);
			builder.setIsfalse(true);
			builder.setTitle("提示");
			builder.setMessage("您未提交实名认证，是否立即实名！");
			// 是的：
			builder.setPositiveButton("暂不实名",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			// 否的：
			builder.setNegativeButton("我要实名",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(norRecv2Activity,
									AuthenticationActivity.class);
							norRecv2Activity.startActivity(intent);
							dialog.dismiss();
						}
					});
			builder.create().show();

		} else {
			// textFeeInfo is bound only in this branch. Under the verification prompt it stays
			// null, no fee task runs, and itemArr stays empty.
			textFeeInfo = (TextView) findViewById(R.id.nor_recv1_fee_info);
			String merId = sp.getString("merId", "");
			// An AsyncTask instance can execute only once, so a fresh task is built here.
			QueryMerFeeInfoTask task = new QueryMerFeeInfoTask();
			task.execute(merId);
		}
	}
	

	/*
	 * 展示支付通道选择对话框
	 */
	@SuppressLint("InflateParams")
	private void DownChoosePayChanneDialog() {

		// A new dialog and adapter are built each time the dialog opens, so the list reflects
		// itemArr as it stands then. show() returns the dialog that the close icon and item clicks
		// dismiss.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);// 获取LayoutInflater对象
		View layout = inflater.inflate(R.layout.activity_rateinformation1, null);
		AlertDialog dialog = builder.setView(layout).show();
		// 声明并实例化一个下拉列表对象
		ListView datalist_rate = (ListView) layout
				.findViewById(R.id.list_data_rate);
		ImageView iv_close = (ImageView) layout.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Each key in the from array fills the view at the same index: gateName to tv_pay_type,
		// liqType to tv_t0_t1, feeRateT0 to tv_rate and maxAmt to tv_rate1.
		SimpleAdapter adapter = new SimpleAdapter(this, itemArr,
				R.layout.list_item_rate, new String[] { "gateName","liqType","feeRateT0","maxAmt" },
				new int[] { R.id.tv_pay_type,R.id.tv_t0_t1, R.id.tv_rate,R.id.tv_rate1 });
		datalist_rate.setAdapter(adapter);
		// Multiple-choice mode affects only checked state. An item click still dismisses the
		// dialog at once, so one channel is applied per opening.
		datalist_rate.setItemsCanFocus(false);
		// 设置列表样式
		datalist_rate.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		// 选中通道后更新界面信息
		datalist_rate
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						HashMap<String, String> tempItem = (HashMap<String, String>) parent
								.getItemAtPosition(position);
						gateId = tempItem.get("gateId").toString();
						tv_paychannel.setText(tempItem.get("gateName").toString());
						tv_D0_T1.setText(tempItem.get("liqType").toString());
						textFeeInfo.setText(tempItem.get("feeRateT0").toString());
						// The label view gets liqType, but the field gets liqTypei, which norRecv
						// sends. For example, picking a T+1 row shows "T+1" in tv_D0_T1 and sets
						// liqType to "T1".
						liqType = tempItem.get("liqTypei").toString();
						dialog.dismiss();
					}
				});

	}

	/**
	 * 普通收款提交前台
	 */
	private void norRecv() {
		// trim() strips surrounding spaces, so an amount of only spaces counts as empty and is
		// rejected with a toast without calling the server.
		transAmt = editTransAmt.getText().toString().trim();
		ordRemark = editOrdRemark.getText().toString().trim();
		if (transAmt == null || "".equals(transAmt)) {
			Toast.makeText(this, "请输入充值金额！", Toast.LENGTH_SHORT).show();
			editTransAmt.setFocusable(true);
		} else {
			// The formatted amount replaces transAmt, and that same field is later passed to the
			// next page as showValue.
			transAmt = CommUtil.getCurrencyFormt(transAmt);
			// Argument order must match the params indices read in NorRecvTask.doInBackground:
			// amount, remark, settlement type, the fixed card type "X", mode, longitude, latitude,
			// gateId. Coordinates are passed as text, so with no stored fix they go as "0.0".
			NorRecvTask task = new NorRecvTask();
			task.execute(transAmt, ordRemark, liqType, "X", receivablesi,
					longitude + "", latitude + "", gateId);
		}
	}

	/** 获取经纬度，GPS未开启时使用网络定位 */
	void getGPS() {
		// Coordinates come only from the chosen provider's last known location. If neither
		// location permission is granted, the method returns early and the fields keep their
		// previous values (0.0 before any fix).
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} else {
			// This listener only logs. It never writes latitude or longitude, so the registered
			// updates do not change the values sent with a payment.
			LocationListener locationListener = new LocationListener() {

				@Override
				public void onLocationChanged(Location location) {
					if (location != null) {
						Log.e("Map", "Location changed : Lat: "
								+ location.getLatitude() + " Lng: "
								+ location.getLongitude());
					}
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}
			};
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(this,
							Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			// Updates are requested every 1000 ms with no minimum distance. The last known network
			// fix read right after may be null, and then the fields stay as they were.
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000L, 0f, locationListener);
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
	}

	/** 查询商户费率信息 */
	class QueryMerFeeInfoTask extends
			AsyncTask<String, Integer, HashMap<String, String>> {
		/** The rows parsed in the background; onPostExecute adds them to itemArr. */
		private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> resultMap = new HashMap<String, String>();
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);// 商户号
				String url = Constants.server_host
						+ Constants.server_queryMerFeeInfo_url;
				String result = HttpRequest.getResponse(url, map);
				if ("999999".equals(result)) {
					resultMap.put("respCode", "999");
					resultMap.put("respDesc", "网络异常");
					return resultMap;
				}
				JSONTokener jsonParser = new JSONTokener(result);
				// If the response is not a JSON object this cast fails, and a missing respCode,
				// respDesc or totalNum throws. Both cases land in the catch below.
				JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
				String respCode = jsonObject.getString("respCode");
				String respDesc = jsonObject.getString("respDesc");
				int recordSum = 0;
				// 查询结果以总条数不为零为基准
				if (respCode.equals("000")
						&& Integer.parseInt(jsonObject.getString("totalNum")) > 0) {
					JSONArray arr = jsonObject.getJSONArray("merFeeInfo");
					recordSum = 0;
					for (int i = 0; i < arr.length(); i++) {
					
						JSONObject obj = arr.getJSONObject(i);
						// recordSum is the raw entry count of merFeeInfo, not the number of rows
						// kept after filtering. For example, three entries give recordSum 3 even
						// if only two rows pass.
						recordSum = arr.length();
						// 单结和T1都展示
						HashMap<String, String> t0 = new HashMap<String, String>();
						t0.put("gateId", obj.getString("gateId"));
						t0.put("liqType", "D+0");
						t0.put("liqTypei", "T0");
						t0.put("maxAmt", obj.getString("maxAmt"));
						t0.put("t0Stat", obj.getString("t0Stat"));
						t0.put("gateName", obj.getString("gateName"));
						t0.put("feeRateT0", obj.getString("feeRateT0") + "%");
						HashMap<String, String> t1 = new HashMap<String, String>();
						t1.put("gateId", obj.getString("gateId"));
						t1.put("liqType", "T+1");
						t1.put("liqTypei", "T1");
						t1.put("maxAmt", obj.getString("maxAmt"));
						t1.put("t0Stat", obj.getString("t1Stat"));
						t1.put("gateName", obj.getString("gateName"));
						t1.put("feeRateT0", obj.getString("feeRateT1") + "%");
						String t0Stat = obj.getString("t0Stat");// D0-T+0-带时间
						String t1Stat = obj.getString("t1Stat");
						String gateId = obj.getString("gateId");
						// A row is kept only when its own status is "Y" and its gateId is one of
						// the four listed. For example, pcyqbwx with t0Stat "Y" and t1Stat "N"
						// adds only its D+0 row. T0 rows are added before T1 rows for each entry.
						if ("Y".equals(t0Stat)
								&&(gateId.equals("pcyqbal")||gateId.equals("pcyqbal2")||gateId.equals("pcyqbal1") ||gateId.equals("pcyqbwx"))) {
							rows.add(t0);
						}
						if ("Y".equals(t1Stat)
								&&(gateId.equals("pcyqbal")||gateId.equals("pcyqbal2")||gateId.equals("pcyqbal1") ||gateId.equals("pcyqbwx"))) {
							rows.add(t1);
						}
					}
					// 去除zlnfc通道
					for (int i = 0; i < rows.size(); i++) {
						HashMap<String, String> hashMap = rows
								.get(i);
						String arg = hashMap.get("gateId");
						if (arg != null && arg.equals("zlnfc")) {
							rows.remove(i);
							// Setting i to -1 makes the loop's i++ restart the scan at index 0
							// after each removal, so the shift left by remove() skips no element.
							i = -1;
						}
					}
				}
				resultMap.put("respCode", respCode);
				resultMap.put("respDesc", respDesc);
				resultMap.put("recordSum", String.valueOf(recordSum));
			} catch (Exception e) {
				// Any missing key or bad value ends up here as 998. Rows parsed before the failure
				// still reach the list.
				e.printStackTrace();
				resultMap.put("respCode", "998");
				resultMap.put("respDesc", "系统异常");
				return resultMap;
			}
			return resultMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			// Rows are appended before the response code is checked, so they reach itemArr even on
			// the error and re-login paths.
			itemArr.addAll(rows);
			String respCode = result.get("respCode");
			String respDesc = result.get("respDesc");
			// 008-用户未登录/超时需要重新登录
			if ("008".equals(respCode)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						norRecv2Activity);
				builder.setTitle("提示");
				builder.setIsfalse(false);
				builder.setMessage(respDesc);
				builder.setPositiveButton("重新登录",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(norRecv2Activity,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
						});
				builder.create().show();
				return;
			}
			// 000-交易成功001-不支持该操作
			else if (!"000".equals(respCode)) {
				ToastUtils.showToast(norRecv2Activity, respDesc);
				return;
			} else {

			// After a 000 response, an empty list shows a dialog whose button finishes this
			// screen. itemArr is assigned once at declaration, so the null test never fires.
			if(itemArr==null||itemArr.size()==0){
				CustomDialog.Builder builder = new CustomDialog.Builder(
						norRecv2Activity);
				builder.setIsfalse(false);
				builder.setTitle("提示");
				builder.setMessage("你的收银功能被关闭");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.create().show();
			}
			try {
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("gateId", result.get("gateId"));
					editor.putString("gateName", result.get("gateName"));
					editor.commit();
					// With an empty list, get(0) throws and the catch swallows it, so nothing is
					// preselected. Otherwise the first row sets the channel fields and labels; it
					// is a D+0 row whenever the first kept gate has T0 enabled.
					HashMap<String, String> data = itemArr
							.get(0);
					tv_paychannel.setText(data.get("gateName").toString());
					tv_D0_T1.setText(data.get("liqType").toString());
					textFeeInfo.setText(data.get("feeRateT0").toString());
					gateId =data.get("gateId").toString();
					liqType=data.get("liqTypei").toString();
				} catch (Exception e) {
					e.printStackTrace();

				}
			
			}
		}
	}

	/**
	 * 普通收款提交后台 createpay + doQrCode 一个方法中先后执行两个任务
	 */
	class NorRecvTask extends
			AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("系统处理中...");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			// The result always carries respCode and respDesc. Payment fields are added only when
			// createpay returns 000, and qrCodeUrl only when doQrCode also returns 000.
			HashMap<String, String> result = new HashMap<String, String>();
			String merId = sp.getString("merId", "");
			String loginId = sp.getString("loginId", "");
			String sessionId = sp.getString("sessionId", "");
			try {
				// Create Parameters
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", merId);
				map.put("loginId", loginId);
				// The credNo sent here comes from CommUtil.getTime(). The credNo later used for
				// doQrCode and saved to preferences is the one echoed back in the createpay
				// response.
				map.put("credNo", CommUtil.getTime());
				map.put("sessionId", sessionId);
				map.put("transAmt", params[0]);// 交易金额
				map.put("ordRemark", params[1]);// 备注说明
				map.put("liqType", params[2]);// 清算类型
				map.put("cardType", params[3]);
				map.put("receivablesi", params[4]);// 收款类型
				map.put("longitude", params[5]);// 经度
				map.put("latitude", params[6]);// 纬度
				map.put("gateId", params[7]);// 交易通道--可选
				map.put("clientModel", Build.MODEL);
				// Get data from server
				String url = Constants.server_host
						+ Constants.server_createpay_url;
				String response = HttpRequest.getResponse(url, map);
				if ("999999".equals(response)) {
					result.put("respCode", "999");
					result.put("respDesc", "网络异常");
					return result;
				}
				JSONTokener JSONParser = new JSONTokener(response);
				JSONObject jsonObject = (JSONObject) JSONParser.nextValue();
				String ret_code = jsonObject.getString("respCode");
				String ret_msg = jsonObject.getString("respDesc");
				result.put("respCode", ret_code);
				result.put("respDesc", ret_msg);
				if (ret_code.equals("000")) {
					result.put("transSeqId", jsonObject.getString("transSeqId"));
					result.put("credNo", jsonObject.getString("credNo"));
					result.put("transAmt", jsonObject.getString("transAmt"));
					result.put("transFee", jsonObject.getString("transFee"));
					String transSeqId = jsonObject.getString("transSeqId");
					String credNo = jsonObject.getString("credNo");
					// doQrCode runs after every successful createpay, whatever the collection
					// mode, and its respCode and respDesc overwrite those of createpay. For
					// example, createpay 000 followed by doQrCode 001 yields 001, so onPostExecute
					// shows a toast and opens no page, even in card mode.
					try { 
						HashMap<String, String> map2 = new HashMap<String, String>();
						map2.put("merId", merId);
						map2.put("transSeqId", transSeqId);
						map2.put("credNo", credNo);

						// Get data from server
						String url2 = Constants.server_host
								+ Constants.server_doQrCode_url;
						String response2 = HttpRequest.getResponse(url2, map2);
						if ("999999".equals(response2)) {
							// On this network failure the createpay fields already put in the map
							// stay there, but the 999 code stops onPostExecute before it reads
							// them.
							result.put("respCode", "999");
							result.put("respDesc", "请检查网络是否正常");
							return result;
						}

						JSONTokener JSONParser2 = new JSONTokener(response2);
						JSONObject jsonObject2 = (JSONObject) JSONParser2
								.nextValue();
						String ret_code2 = jsonObject2.getString("respCode");
						String ret_msg2 = jsonObject2.getString("respDesc");
						result.put("respCode", ret_code2);
						result.put("respDesc", ret_msg2);
						if (ret_code2.equals("000")) {
							result.put("qrCodeUrl",
									jsonObject2.getString("qrCodeUrl"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						result.put("respCode", "998");
						result.put("respDesc", "系统异常");
						return result;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.put("respCode", "998");
				result.put("respDesc", "系统异常");
				return result;
			}
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {

			// hide() comes first, so the progress dialog closes on every path, including the early
			// returns below.
			dialog.hide();
			String respCode = result.get("respCode");
			String respDesc = result.get("respDesc");
			// 008-用户未登录/超时需要重新登录
			if ("008".equals(respCode)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						norRecv2Activity);
				builder.setTitle("提示");
				builder.setIsfalse(false);
				builder.setMessage(respDesc);
				builder.setPositiveButton("重新登录",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(norRecv2Activity,
										LoginActivity.class);
								startActivity(intent);
								finish();
							}
						});
				builder.create().show();
				return;
			}
			// 000-交易成功001-不支持该操作
			else if (!"000".equals(respCode)) {
				ToastUtils.showToast(norRecv2Activity, respDesc);
				return;
			} else {
				// 保存交易信息
				try {
					// These sms_recv_ keys are stored after every 000 result, not only in SMS
					// mode.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("sms_recv_transSeqId",
							result.get("transSeqId"));
					editor.putString("sms_recv_credNo", result.get("credNo"));
					editor.putString("sms_recv_transAmt",
							result.get("transAmt"));
					editor.putString("sms_recv_transFee",
							result.get("transFee"));
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String merId = sp.getString("merId", "");
				String transSeqId = result.get("transSeqId");
				String credNo = result.get("credNo");
				dialog.hide();
				
					   // indexOf searches the whole string "weixin,alipay,swiftwx", so any
					   // substring of it matches as a gateId; no gateId (no channel) is searched
					   // as "null", which matches none. The first branch handles mode "1"
					   // with a card gate. The next branch handles the listed gates in any mode,
					   // ahead of the SMS and QR checks, so those gates always go to the QR page.
					   if(receivablesi=="1"&&"weixin,alipay,swiftwx".indexOf(String.valueOf(gateId)) < 0){
						   try {
								// The card payment page gets merId, transSeqId and credNo as query
								// parameters plus the fixed paySrc=nor. qrCodeUrl is not used on
								// this path.
								String url = Constants.server_host
										+ Constants.server_dopay_url
										+ "?merId="
										+ merId
										+ "&transSeqId="
										+ transSeqId
										+ "&credNo="
										+ credNo+"&paySrc=nor";
								
								Intent intent = new Intent(
										norRecv2Activity, WebViewActivity.class);
								intent.putExtra("type", "信用卡");
								intent.putExtra("url", url);
								// 传送数据实现跳转与跳转动画实现
								CircularAnimUtil.startActivity(
										norRecv2Activity, intent, btnSubmit,
										R.color.red);
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
					   else if(("weixin,alipay,swiftwx").indexOf(String.valueOf(gateId)) >= 0){

						Intent intent = new Intent(norRecv2Activity,
								WebViewActivity.class);
						// qrCodeUrl is present here because a final 000 means doQrCode also
						// returned 000.
						String url = result.get("qrCodeUrl");
						intent.putExtra("showValue",transAmt);
						intent.putExtra("url", url);
						CircularAnimUtil.startActivity(norRecv2Activity,
								intent, btnSubmit, R.color.red);
					} 
				else if (receivablesi=="2") {
					Intent intent = new Intent(norRecv2Activity,
							SmsRecv1Activity.class);
					// transSeqId and credNo are not put in this intent; they were saved to the
					// sms_recv_ preferences above.
					intent.putExtra("showValue", transAmt);
					intent.putExtra("ordRemark", ordRemark);
					CircularAnimUtil.startActivity(norRecv2Activity,
							intent, btnSubmit, R.color.red);
				} else if (receivablesi=="3") {
					Intent intent = new Intent(norRecv2Activity,
							WebViewActivity.class);
					String url = result.get("qrCodeUrl");
					intent.putExtra("showValue", transAmt);
					intent.putExtra("url", url);
					CircularAnimUtil.startActivity(norRecv2Activity,
							intent, btnSubmit, R.color.red);
				} else if (receivablesi=="4") {
					// carNo is null until onActivityResult handles a scan; the literal text "null"
					// is also mapped to empty.
					if(carNo==null|| "null".equals(carNo)){
						carNo="";
					}
				}
			}
		}
	}

	/**
	 * 处理银行卡扫描结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// requestCode and resultCode are not checked, so any returning activity whose data carries
		// EXTRA_SCAN_RESULT is handled as a card scan. Without that extra, the cancel text is
		// used.
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode=" + requestCode);
		System.out.println("resultCode=" + resultCode);
		System.out.println("data=" + data);
		String cardNumber = "没有扫描成功", resultDisplayStr = "";
		if (data != null
				&& data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
			CreditCard scanResult = data
					.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

			// Never log a raw card number. Avoid displaying it, but if
			// necessary use
			// getFormattedCardNumber()
			resultDisplayStr = "Card Number: "
					+ scanResult.getRedactedCardNumber() + "\n";
			cardNumber = scanResult.getRedactedCardNumber();
			System.out.println("银行卡号格式化："
					+ scanResult.getRedactedCardNumber());

			System.out.println("银行卡号后四位："
					+ scanResult.getLastFourDigitsOfCardNumber());

			// carNo takes the full formatted number with spaces removed, so "1234 5678" becomes
			// "12345678", and resultTextView shows it in red.
			carNo = scanResult.getFormattedCardNumber();
			carNo = carNo.replace(" ", "");
			resultTextView.setText(Html
					.fromHtml("卡号：<font color=#FF2424>" + carNo + "</font>"));

			CardType cardType = scanResult.getCardType();
			System.out.println(cardType.name + "，，，" + cardType.numberLength());

			if (scanResult.isExpiryValid()) {
				resultDisplayStr += "Expiration Date: " + scanResult.expiryMonth
						+ "/" + scanResult.expiryYear + "\n";
			}

			if (scanResult.cvv != null) {
				// Never log or display a CVV
				resultDisplayStr += "CVV has " + scanResult.cvv.length()
						+ " digits.\n";
			}

			if (scanResult.postalCode != null) {
				resultDisplayStr += "Postal Code: " + scanResult.postalCode
						+ "\n";
			}
		} else {
			resultDisplayStr = "扫面被取消";
		}
		// resultDisplayStr and cardNumber are only printed to standard output; neither is shown in
		// the UI.
		System.out.println("银行卡号省略：" + resultDisplayStr);
		System.out.println("银行卡号：" + cardNumber);

	}

	/**
	 * 启动银行卡扫描。
	 *
	 * @param unused_view
	 */
	public void onScanPress(View unused_view) {
		Intent scanIntent = new Intent(this, CardIOActivity.class);
		// These false extras make expiry, CVV and postal code optional and keep manual entry and
		// the camera enabled. The result returns to onActivityResult with request code 100.
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_NO_CAMERA, false);
		startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
	}

	@Override
	public void onClick(View v) {
		// Any exception thrown by a handler is caught and printed, so a failed click leaves the
		// screen open.
		try {
			switch (v.getId()) {
			case R.id.nor_recv1_btn_back:// 返回
				finish();
				break;
			case R.id.jilu:
				Intent it = new Intent(norRecv2Activity,PayListActivity.class);
				startActivity(it);
				break;
			// Both the drop-down row and the channel label open the same channel dialog.
			case R.id.downchoose_layout:
				DownChoosePayChanneDialog();
				break;
			case R.id.tv_paychannel:
				DownChoosePayChanneDialog();
				break;
			// Each mode has a row and an icon that behave the same: they set receivablesi to the
			// mode number, give the picked icon shoukuaner09 and give the other three
			// shoukuaner10.
			case R.id.putong_layout:
				receivablesi = "1";
				putong_type.setImageResource(R.drawable.shoukuaner09);
				duanxin_type.setImageResource(R.drawable.shoukuaner10);
				erweima_type.setImageResource(R.drawable.shoukuaner10);
				saoma_type.setImageResource(R.drawable.shoukuaner10);
				break;
			case R.id.putong_type:
				receivablesi = "1";
				putong_type.setImageResource(R.drawable.shoukuaner09);
				duanxin_type.setImageResource(R.drawable.shoukuaner10);
				erweima_type.setImageResource(R.drawable.shoukuaner10);
				saoma_type.setImageResource(R.drawable.shoukuaner10);
				break;
			case R.id.duanxin_layout:
				receivablesi = "2";
				duanxin_type.setImageResource(R.drawable.shoukuaner09);
				putong_type.setImageResource(R.drawable.shoukuaner10);
				erweima_type.setImageResource(R.drawable.shoukuaner10);
				saoma_type.setImageResource(R.drawable.shoukuaner10);
				break;
			case R.id.duanxin_type:
				receivablesi = "2";
				duanxin_type.setImageResource(R.drawable.shoukuaner09);
				putong_type.setImageResource(R.drawable.shoukuaner10);
				erweima_type.setImageResource(R.drawable.shoukuaner10);
				saoma_type.setImageResource(R.drawable.shoukuaner10);
				break;
			case R.id.erweima_layout:
				receivablesi = "3";
				erweima_type.setImageResource(R.drawable.shoukuaner09);
				duanxin_type.setImageResource(R.drawable.shoukuaner10);
				putong_type.setImageResource(R.drawable.shoukuaner10);
				saoma_type.setImageResource(R.drawable.shoukuaner10);
				break;
			case R.id.erweima_type:
				receivablesi = "3";
				erweima_type.setImageResource(R.drawable.shoukuaner09);
				duanxin_type.setImageResource(R.drawable.shoukuaner10);
				putong_type.setImageResource(R.drawable.shoukuaner10);
				saoma_type.setImageResource(R.drawable.shoukuaner10);
				break;
			case R.id.saomian_layout:
				receivablesi = "4";
				saoma_type.setImageResource(R.drawable.shoukuaner09);
				duanxin_type.setImageResource(R.drawable.shoukuaner10);
				putong_type.setImageResource(R.drawable.shoukuaner10);
				erweima_type.setImageResource(R.drawable.shoukuaner10);
				break;
			case R.id.btn_saoma:
				// startActivityForResult returns at once, so mode 4 is selected before any scan
				// result arrives.
				onScanPress(saomian_layout);
				receivablesi = "4";
				saoma_type.setImageResource(R.drawable.shoukuaner09);
				duanxin_type.setImageResource(R.drawable.shoukuaner10);
				putong_type.setImageResource(R.drawable.shoukuaner10);
				erweima_type.setImageResource(R.drawable.shoukuaner10);
				break;
			case R.id.saoma_type:
				receivablesi = "4";
				saoma_type.setImageResource(R.drawable.shoukuaner09);
				duanxin_type.setImageResource(R.drawable.shoukuaner10);
				putong_type.setImageResource(R.drawable.shoukuaner10);
				erweima_type.setImageResource(R.drawable.shoukuaner10);
				break;
			case R.id.nor_recv1_btn_submit:// 下一步
				norRecv();
				break;
			case R.id.textView6:
				TelPhoneUtils.TelPhone(norRecv2Activity);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
