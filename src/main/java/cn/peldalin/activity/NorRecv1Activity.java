/*
 * A payment-collection screen: the user enters an amount and remark, picks one of four modes
 * (receivablesi "1" to "4") and a pay channel from a fee list loaded at start-up, then submits.
 * init binds the views and starts QueryMerFeeInfoTask, which fills itemArr and preselects the
 * first row's gateId and liqType. Submitting runs NorRecvTask, which creates the payment on the
 * server, then requests a QR code for it, and finally opens a page chosen from receivablesi and
 * gateId. Selections, the chosen channel and the scanned card number live in fields shared by the
 * click handler, the dialog and both tasks.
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
 * Every clickable view registers this activity as its listener, so one onClick switch on the view
 * id handles them all.
 */
public class NorRecv1Activity extends BaseActivity implements View.OnClickListener {
	private Button btnBack;
	private Button btnSubmit;
	private EditText editTransAmt;
	private String transAmt;
	private String ordRemark;
	private TextView editOrdRemark;
	/**
	 * Holds this activity so anonymous listeners and the inner tasks can pass it as the Context;
	 * set at the start of init.
	 */
	private NorRecv1Activity norRecv1Activity;
	private View putong_layout;
	private View duanxin_layout;
	private View erweima_layout;
	private View saomian_layout;
	private View downchoose_layout;
	private TextView textView6, textFeeInfo, tv_paychannel, tv_D0_T1, tv_jilu;
	private ImageView putong_type;
	private ImageView duanxin_type;
	private ImageView erweima_type;
	private ImageView saoma_type;
	/**
	 * The chosen mode as one of the literals "1" to "4", default "1". It is read again in
	 * NorRecvTask.onPostExecute after the network calls, so a tap during the request changes where
	 * the result is sent.
	 */
	private String receivablesi = "1";
	private Button btn_saoma;
	/**
	 * Channel id sent as the last task argument; null until the fee query selects a first row or
	 * the user picks one in the dialog.
	 */
	private String gateId;
	/**
	 * Rows backing the channel dialog, each with keys gateId, gateName, liqType, liqTypei,
	 * feeRateT0, maxAmt and t0Stat; one gate yields up to two rows. Only
	 * QueryMerFeeInfoTask.onPostExecute adds to it.
	 */
	private ArrayList<HashMap<String, String>> itemArr = new ArrayList<HashMap<String, String>>();
	final String TAG = getClass().getName();

	@SuppressLint("InflateParams")
	private void DownChoosePayChanneDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.activity_rateinformation1,
				null);
		// show() returns the dialog, and it is final so the close button and the item listener can
		// both dismiss it.
		final AlertDialog dialog = builder.setView(dialogView).show();

		ListView list_data_rate = (ListView) dialogView
				.findViewById(R.id.list_data_rate);
		ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		// The feeRateT0 key feeds tv_rate for every row; T+1 rows store their feeRateT1 value
		// under that same key, so one column serves both kinds.
		SimpleAdapter adapter = new SimpleAdapter(this, itemArr,
				R.layout.list_item_rate, new String[] { "gateName", "liqType",
						"feeRateT0", "maxAmt" },
				new int[] { R.id.tv_pay_type, R.id.tv_t0_t1, R.id.tv_rate,
						R.id.tv_rate1 });
		list_data_rate.setAdapter(adapter);
		list_data_rate.setItemsCanFocus(false);
		list_data_rate.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list_data_rate.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> itemData = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				// A missing key would throw a NullPointerException here, but every row built by
				// QueryMerFeeInfoTask carries all the keys read below.
				gateId = itemData.get("gateId").toString();
				tv_paychannel.setText(itemData.get("gateName").toString());
				tv_D0_T1.setText(itemData.get("liqType").toString());
				textFeeInfo.setText(itemData.get("feeRateT0").toString());
				// liqType keeps the code "T0" or "T1" sent to the server, while tv_D0_T1 shows the
				// label "D+0" or "T+1".
				liqType = itemData.get("liqTypei").toString();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Binds the views and registers listeners, then checks the stored t0Stat and t1Stat flags. If
	 * both are "N" it shows a dialog whose button finishes the activity and returns early, so
	 * textFeeInfo is not bound and the fee query never starts.
	 */
	private void init() {
		norRecv1Activity = this;

		btnBack = (Button) findViewById(R.id.nor_recv1_btn_back);
		btnSubmit = (Button) findViewById(R.id.nor_recv1_btn_submit);
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		editTransAmt = (EditText) findViewById(R.id.nor_recv1_trans_amt);

		editOrdRemark = (TextView) findViewById(R.id.nor_recv1_ord_remark);
		// 收银类型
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

		tv_D0_T1 = (TextView) findViewById(R.id.tv_D0_T1);
		tv_D0_T1.setOnClickListener(this);

		// A missing value reads as "", which does not equal "N", so the lockout below fires only
		// when both flags are stored as "N".
		String t0Stat = sp.getString("t0Stat", "");
		String t1Stat = sp.getString("t1Stat", "");
		tv_jilu = (TextView) findViewById(R.id.jilu);
		tv_jilu.setOnClickListener(this);

		if ("N".equals(t1Stat) && "N".equals(t0Stat)) {
			CustomDialog.Builder builder = new CustomDialog.Builder(
					norRecv1Activity);
			builder.setTitle("提示");
			builder.setMessage("你的收银功能被关闭");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.create().show();
			return;
		}
		// Bound only past the lockout check, because it is needed only once fee rows can arrive.
		textFeeInfo = (TextView) findViewById(R.id.nor_recv1_fee_info);
		String merId = sp.getString("merId", "");
		// Runs asynchronously, so the channel fields stay unset until it completes; merId is "" if
		// it was never stored.
		QueryMerFeeInfoTask qmfTask = new QueryMerFeeInfoTask();
		qmfTask.execute(merId);

	}

	/**
	 * Settlement code "T0" or "T1" sent with the payment; null until the first fee row is
	 * selected.
	 */
	private String liqType;

	// 普通信用卡收款跳转
	private void norRecv() {
		// Reads the amount and remark; a non-empty amount is formatted and passed with six other
		// values to NorRecvTask, whose doInBackground reads them by position arg[0] to arg[7], so
		// the order here must match.
		transAmt = editTransAmt.getText().toString().trim();

		ordRemark = editOrdRemark.getText().toString().trim();
		// toString never returns null, so the empty test is the real check; trim makes an
		// all-space entry count as empty and brings up the toast.
		if (transAmt != null && !"".equals(transAmt)) {
			// The formatted value replaces transAmt, so the showValue extras set after the request
			// carry the formatted amount.
			transAmt = CommUtil.getCurrencyFormt(transAmt);
			// 类型/卡类型/收银类型/经度/纬度/支付通道
			NorRecvTask dopayTask = new NorRecvTask();
			// "X" goes out as cardType. longitude and latitude default to 0.0, so "0.0" is sent
			// unless getGPS has stored a fix.
			dopayTask.execute(transAmt, ordRemark, liqType, "X", receivablesi,
					longitude + "", latitude + "", gateId);
		} else {
			Toast.makeText(this, "请输入充值金额！", Toast.LENGTH_SHORT).show();
			editTransAmt.setFocusable(true);
		}
	}

	/**
	 * Filled only from a last known fix in getGPS; otherwise they stay at their default of 0.0.
	 */
	private double longitude;
	private double latitude;

	/**
	 * 获取手机当前的经度坐标和纬度坐标
	 **/
	void getGPS() {

		// With GPS enabled and at least one location permission granted, it stores the last known
		// GPS fix. Otherwise it registers a network listener (1000 ms, 0 m) that only logs, and
		// stores the last known network fix. Listener updates are never written to the fields.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

			// Returns with the fields unchanged when neither fine nor coarse location is granted.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat
							.checkSelfPermission(
									this,
									Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// getLastKnownLocation yields null when no fix is cached; the fields then keep their
			// earlier values.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} else {

			// This provider determines location using
			// network signals or other wireless signals
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0,
					new LocationListener() {

						@Override
						public void onStatusChanged(String provider,
								int status, Bundle extras) {

						}

						@Override
						public void onProviderEnabled(String provider) {

						}

						@Override
						public void onProviderDisabled(String provider) {

						}

						@Override
						public void onLocationChanged(Location location) {
							if (location != null) {
								// Logging only; latitude and longitude are not updated from here.
								Log.e("Map", "Location changed : Lat: "
										+ location.getLatitude() + " Lng: "
										+ location.getLongitude());
							}
						}
					});
			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
	}

	// 扫码功能------------------------
	private TextView resultTextView;
	/**
	 * Card number from the last successful scan with spaces removed; null until a scan returns. It
	 * is normalised to "" when mode "4" completes.
	 */
	private String carNo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode=" + requestCode);
		System.out.println("resultCode=" + resultCode);
		System.out.println("data=" + data);

		String resultDisplayStr;
		String cardnum = "没有扫描成功";

		if (data != null
				&& data.hasExtra(io.card.payment.CardIOActivity.EXTRA_SCAN_RESULT)) {
			CreditCard scanResult = data
					.getParcelableExtra(io.card.payment.CardIOActivity.EXTRA_SCAN_RESULT);

			// Never log a raw card number. Avoid displaying it, but if necessary
			// use getFormattedCardNumber()
			resultDisplayStr = "Card Number: "
					+ scanResult.getRedactedCardNumber() + "\n";
			cardnum = scanResult.getRedactedCardNumber();
			System.out.println("银行卡号格式化：" + scanResult.getRedactedCardNumber());
			System.out.println("银行卡号后四位："
					+ scanResult.getLastFourDigitsOfCardNumber());

			// For example "1234 5678 9012 3456" becomes "1234567890123456".
			carNo = scanResult.getFormattedCardNumber().replace(" ", "");
			// Html.fromHtml renders the font tag, so only the number appears in red after the
			// label.
			resultTextView.setText(Html.fromHtml("卡号：<font color=#FF2424>"
					+ carNo + "</font>"));

			CardType cardType = scanResult.getCardType();
			System.out.println(cardType.name + "，，，" + cardType.numberLength());

			// The scan intent does not require an expiry, so the date is appended only when the
			// scan produced a valid one.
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

		System.out.println("银行卡号省略：" + resultDisplayStr);
		System.out.println("银行卡号：" + cardnum);

	}

	/**
	 * Each mode has two targets, a layout and its icon, that do the same thing: set receivablesi
	 * and put shoukuaner09 on the chosen icon and shoukuaner10 on the other three. The whole
	 * switch sits in a try so any handler exception is printed instead of propagating.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.nor_recv1_btn_back:
				finish();
				break;

			case R.id.jilu:
				Intent intent7 = new Intent(norRecv1Activity,
						PayListActivity.class);
				startActivity(intent7);
				break;

			case R.id.downchoose_layout:
				// The layout and the channel text both open the same dialog.
				DownChoosePayChanneDialog();
				break;

			case R.id.tv_paychannel:
				DownChoosePayChanneDialog();
				break;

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
				// The scan starts first and the mode "4" selection follows at once; the card
				// number arrives later through onActivityResult.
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

			case R.id.nor_recv1_btn_submit:
				norRecv();
				break;
			case R.id.textView6:
				TelPhoneUtils.TelPhone(norRecv1Activity);

				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nor_recv1);
		allActivity.add(this);
		// 扫码-----------------
		resultTextView = (TextView) findViewById(R.id.resultTextView);
		init();
	}

	// 扫描结果默认使用Intent.setResult()
	public void onScanPress(View v) {
		// v is not used. The intent asks card.io for the card number only, since expiry, CVV and
		// postal code are not required, while still allowing manual entry and the camera; the
		// result comes back through onActivityResult.
		Intent scanIntent = new Intent(this, CardIOActivity.class);

		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
		scanIntent.putExtra(CardIOActivity.EXTRA_NO_CAMERA, false);

		startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
	}

	/**
	 * An instance initializer sets this when the object is built, so it is already 100 when
	 * onScanPress reads it, even though it is declared below that method.
	 */
	private int MY_SCAN_REQUEST_CODE = 100; // arbitrary int

	// ==========================
	// 普通收款方式时
	class NorRecvTask extends AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected HashMap<String, String> doInBackground(String... arg) {
			HashMap<String, String> resultMap = new HashMap<String, String>();
			// Login values are read from sp on the worker thread; any missing one is sent as "".
			String merId = sp.getString("merId", "");
			String loginId = sp.getString("loginId", "");
			String sessionId = sp.getString("sessionId", "");
			String url = Constants.server_host + Constants.server_createpay_url;
			HashMap<String, String> paramMap;
			String transSeqId;
			String credNo;
			String result;
			String errInfo;

			try {
				paramMap = new HashMap<String, String>();
				paramMap.put("merId", merId);
				paramMap.put("loginId", loginId);
				// The request's credNo comes from CommUtil.getTime(); the credNo actually used
				// afterwards is the one the server returns.
				paramMap.put("credNo", CommUtil.getTime());
				paramMap.put("sessionId", sessionId);
				paramMap.put("transAmt", arg[0]);
				paramMap.put("ordRemark", arg[1]);
				paramMap.put("liqType", arg[2]);
				paramMap.put("cardType", arg[3]);
				paramMap.put("receivablesi", arg[4]);
				paramMap.put("longitude", arg[5]);
				paramMap.put("latitude", arg[6]);
				paramMap.put("gateId", arg[7]);
				paramMap.put("clientModel", android.os.Build.MODEL);

				result = HttpRequest.getResponse(url, paramMap);

				// HttpRequest.getResponse reports a network failure with the string "999999",
				// which is mapped to code "999" before any JSON parsing.
				if ("999999".equals(result)) {
					resultMap.put("respCode", "999");
					resultMap.put("respDesc", "网络异常");
					return resultMap;
				}

				// A non-object response throws a ClassCastException, and a missing key makes
				// getString throw; both fall into the catch and become "998".
				JSONObject jb = (JSONObject) new JSONTokener(result)
						.nextValue();
				String respCode = jb.getString("respCode"); // 状态码
				String respDesc = jb.getString("respDesc"); // 状态码描述说明

				resultMap.put("respCode", respCode);
				resultMap.put("respDesc", respDesc);

				// Any code other than "000" is returned as is, so "008" later brings up the
				// re-login prompt.
				if (!respCode.equals("000")) {
					return resultMap;
				}

				resultMap.put("transSeqId", jb.getString("transSeqId"));
				resultMap.put("credNo", jb.getString("credNo"));
				resultMap.put("transAmt", jb.getString("transAmt"));
				resultMap.put("transFee", jb.getString("transFee"));

				// Each path that skips these assignments returns, so both are definitely assigned
				// before the second stage uses them.
				transSeqId = jb.getString("transSeqId");
				credNo = jb.getString("credNo");
			} catch (Exception e) {
				e.printStackTrace();
				resultMap.put("respCode", "998");
				resultMap.put("respDesc", "系统异常");
				return resultMap;
			}

			// The QR step runs for every mode and overwrites respCode and respDesc, so the final
			// code reflects this step; the first stage's transSeqId, credNo, transAmt and transFee
			// stay in the map.
			try {
				// 获取二维码
				paramMap = new HashMap<String, String>();
				paramMap.put("merId", merId);
				paramMap.put("transSeqId", transSeqId);
				paramMap.put("credNo", credNo);
				url = Constants.server_host + Constants.server_doQrCode_url;
				result = HttpRequest.getResponse(url, paramMap);

				if ("999999".equals(result)) {
					resultMap.put("respCode", "999");
					resultMap.put("respDesc", "请检查网络是否正常");
					return resultMap;
				}

				JSONObject jj = (JSONObject) new JSONTokener(result)
						.nextValue();
				String respcode = jj.getString("respCode"); // 状态码
				errInfo = jj.getString("respDesc");
				resultMap.put("respCode", respcode);
				resultMap.put("respDesc", errInfo);

				// A failed QR step makes onPostExecute show only a toast, even though the payment
				// was created by the first call.
				if (!respcode.equals("000")) {
					return resultMap;
				}
				resultMap.put("qrCodeUrl", jj.getString("qrCodeUrl"));
			} catch (Exception e) {
				e.printStackTrace();
				resultMap.put("respCode", "998");
				resultMap.put("respDesc", "系统异常");
				return resultMap;
			}
			return resultMap;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(HashMap<String, String> resultMap) {
			dialog.hide();
			String respCode = resultMap.get("respCode"); // 状态码
			String respDesc = resultMap.get("respDesc");
			// "008" shows a dialog whose button opens LoginActivity and finishes this screen;
			// nothing else in the result is used.
			if ("008".equals(respCode)) {// 未登陆
				CustomDialog.Builder builder = new CustomDialog.Builder(
						norRecv1Activity);
				builder.setTitle("提示");
				builder.setIsfalse(false);
				builder.setMessage(respDesc);
				builder.setPositiveButton("重新登录",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(norRecv1Activity,
										LoginActivity.class);
								startActivity(intent);
								finish();
								return;
							}
						});
				builder.create().show();
				return;
			} else {
				// Every other non-"000" code shows respDesc and stops, so the preference write and
				// the dispatch below run only after both calls succeed.
				if (!"000".equals(respCode)) {// 其他错误
					ToastUtils.showToast(norRecv1Activity, respDesc);
					return;
				}
			}
			try {
				// 数据存储
				SharedPreferences.Editor transEt = sp.edit();
				transEt.putString("sms_recv_transSeqId", resultMap.get("transSeqId"));
				transEt.putString("sms_recv_credNo", resultMap.get("credNo"));
				transEt.putString("sms_recv_transAmt", resultMap.get("transAmt"));
				transEt.putString("sms_recv_transFee", resultMap.get("transFee"));
				transEt.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String merId = sp.getString("merId", "");
			String transSeqId = resultMap.get("transSeqId");
			String credNo = resultMap.get("credNo");

			// Dispatch rules. Card mode "1" with a gate outside the wallet list (or no gate) opens the
			// card pay page. A gate in the wallet list always opens the QR page, whatever the mode.
			// Otherwise mode "2" opens SmsRecv1Activity, mode "3" opens the QR page, and mode "4"
			// only normalises carNo and opens nothing. The == checks on receivablesi match only
			// because the field is only ever assigned the literals "1" to "4" in this class.
			dialog.hide();

			// -----------------------------
			if (receivablesi == "1"
					&& !("weixin,alipay,swiftwx".indexOf(String.valueOf(gateId)) >= 0)) {
				// 普通
				try {
					// Card pay page: the server's dopay URL with merId, transSeqId and credNo
					// appended as they are, plus paySrc=nor, passed to WebViewActivity with a
					// "type" extra.
					String dopayUrl = Constants.server_host
							+ Constants.server_dopay_url + "?merId=" + merId
							+ "&transSeqId=" + transSeqId + "&credNo=" + credNo
							+ "&paySrc=" + "nor";
					Intent intent = new Intent(norRecv1Activity,
							WebViewActivity.class);
					intent.putExtra("type", "信用卡");
					intent.putExtra("url", dopayUrl);
					CircularAnimUtil.startActivity(norRecv1Activity, intent,
							btnSubmit, R.color.red);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("weixin,alipay,swiftwx".indexOf(String.valueOf(gateId)) >= 0) {
				// The QR link returned by the second call; for these gates the page shows it with
				// the amount.
				String qrCodeUrl = resultMap.get("qrCodeUrl");
				Intent intent = new Intent(norRecv1Activity,
						WebViewActivity.class);
				intent.putExtra("showValue", transAmt);
				intent.putExtra("url", qrCodeUrl);
				CircularAnimUtil.startActivity(norRecv1Activity, intent,
						btnSubmit, R.color.red);
			} else {
				// SmsRecv1Activity gets only the amount and remark as extras; the transaction ids
				// reach it only through the sms_recv_* preferences written above.
				if (receivablesi == "2") {
					Intent intent = new Intent(norRecv1Activity,
							SmsRecv1Activity.class);
					intent.putExtra("showValue", transAmt);
					intent.putExtra("ordRemark", ordRemark);
					CircularAnimUtil.startActivity(norRecv1Activity, intent,
							btnSubmit, R.color.red);
				} else if (receivablesi == "3") {
					String qrCodeUrl = resultMap.get("qrCodeUrl");
					Intent intent = new Intent(norRecv1Activity,
							WebViewActivity.class);
					intent.putExtra("showValue", transAmt);
					intent.putExtra("url", qrCodeUrl);
					CircularAnimUtil.startActivity(norRecv1Activity, intent,
							btnSubmit, R.color.red);
				} else if (receivablesi == "4") {
					// A "null" string and a null field both become "", and no activity is started
					// in this mode.
					if (carNo == null || "null".equals(carNo)) {
						carNo = "";
					}
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog is shown before the background work starts and hidden at the top of
			// onPostExecute.
			dialog.setMessage("系统处理中...");
			dialog.show();
		}
	}

	// -------------------------------------
	class QueryMerFeeInfoTask extends
			AsyncTask<String, Integer, HashMap<String, String>> {
		/** The rows parsed in the background; onPostExecute adds them to itemArr. */
		private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected HashMap<String, String> doInBackground(String... arg0) {
			HashMap<String, String> resultMap = new HashMap<String, String>();
			HashMap<String, String> paramMap;
			JSONArray list;
			String url = Constants.server_host
					+ Constants.server_queryMerFeeInfo_url;
			String result;
			int recordSum = 0;
			try {
				paramMap = new HashMap<String, String>();
				paramMap.put("merId", arg0[0]);
				result = HttpRequest.getResponse(url, paramMap);
				if ("999999".equals(result)) {
					resultMap.put("respCode", "999");
					resultMap.put("respDesc", "网络异常");
					return resultMap;
				}
				JSONObject jb = (JSONObject) new JSONTokener(result)
						.nextValue();
				String respCode = jb.getString("respCode"); // 状态码
				String respDesc = jb.getString("respDesc"); // 状态码描述说明
				if (respCode.equals("000")
						&& Integer.parseInt(jb.getString("totalNum")) > 0) {
					list = jb.getJSONArray("merFeeInfo");
					for (int i = 0; i < list.length(); i++) {
						JSONObject debitRateObject = list.getJSONObject(i);
						// Ends up as the number of gates, not rows: three gates producing five
						// rows give "3"; an empty array leaves 0.
						recordSum = list.length();
						HashMap<String, String> itemMap = new HashMap<String, String>();
						itemMap.put("gateId", debitRateObject.getString("gateId"));
						itemMap.put("liqType", "D+0");
						itemMap.put("liqTypei", "T0");
						itemMap.put("maxAmt", debitRateObject.getString("maxAmt"));
						itemMap.put("t0Stat",debitRateObject.getString("t0Stat"));
						itemMap.put("gateName",debitRateObject.getString("gateName"));
						// The rate gets a percent sign for display, so "0.6" shows as "0.6%".
						itemMap.put("feeRateT0", debitRateObject.getString("feeRateT0")+ "%");

						HashMap<String, String> itemMap1 = new HashMap<String, String>();
						itemMap1.put("gateId",debitRateObject.getString("gateId"));
						itemMap1.put("liqType", "T+1");
						itemMap1.put("liqTypei", "T1");
						itemMap1.put("maxAmt", debitRateObject.getString("maxAmt"));
						// The T+1 row stores t1Stat under the t0Stat key, so both kinds of row
						// share one key set.
						itemMap1.put("t0Stat",debitRateObject.getString("t1Stat"));
						itemMap1.put("gateName",debitRateObject.getString("gateName"));
						itemMap1.put("feeRateT0",debitRateObject.getString("feeRateT1")+ "%");

						// 判断商户是否支持D+0和T+1，支持的添加到界面展示
						String t0Stat = debitRateObject.getString("t0Stat");
						String t1Stat = debitRateObject.getString("t1Stat");
						// A gate with t0Stat "Y" and t1Stat "N" adds only its D+0 row; with both
						// "N" it adds nothing.
						if ("Y".equals(t0Stat)) {
							rows.add(itemMap);
						}
						if ("Y".equals(t1Stat)) {
							rows.add(itemMap1);
						}
					}

					// After each removal i is set to -1, and the loop increment brings it back to
					// 0, so the scan restarts. For [a, zlnfc, zlnfc, b] it removes index 1 twice
					// and ends with [a, b].
					for (int i = 0; i < rows.size(); i++) {
						String gatei = rows.get(i).get("gateId");
						if (gatei != null && gatei.equals("zlnfc")) {
							rows.remove(i);
							i = -1;
						}

					}
				}
				// Codes other than "000" are returned too, so onPostExecute can tell "008" apart
				// from other errors.
				resultMap.put("respCode", respCode);
				resultMap.put("respDesc", respDesc);
				resultMap.put("recordSum", String.valueOf(recordSum));// 商户支持的费率条数
			} catch (Exception e) {
				e.printStackTrace();
				resultMap.put("respCode", "998");
				resultMap.put("respDesc", "系统异常");
				return resultMap;
			}
			return resultMap;
		}

		@SuppressWarnings("static-access")
		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			super.onPostExecute(result);
			// Rows are appended before respCode is checked; any rows added before an exception
			// stopped the parse are appended as well.
			itemArr.addAll(rows);
			String respCode = result.get("respCode");
			String respDesc = result.get("respDesc");
			if ("008".equals(respCode)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						norRecv1Activity);
				builder.setTitle("提示");
				builder.setIsfalse(false);
				builder.setMessage(respDesc);
				builder.setPositiveButton("重新登录",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(norRecv1Activity,
										LoginActivity.class);
								startActivity(intent);
								finish();
								return;
							}
						});
				builder.create().show();
				return;
			} else {
				if (!"000".equals(respCode)) {
					ToastUtils.showToast(norRecv1Activity, respDesc);
					return;
				}
			}

			// itemArr is created with the activity and never reassigned, so only the size matters.
			// When it is empty the dialog appears, and the itemArr.get(0) below throws into the
			// catch, leaving no default selected.
			if (itemArr == null || itemArr.size() == 0) {

				CustomDialog.Builder builder = new CustomDialog.Builder(
						norRecv1Activity);
				builder.setIsfalse(false);
				builder.setTitle("提示");
				builder.setMessage("你的收银功能被关闭");
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.create().show();
			}
			try {
				// 数据存储
				SharedPreferences.Editor transEt = sp.edit();
				transEt.putString("gateId", result.get("gateId"));
				transEt.putString("gateName", result.get("gateName"));
				transEt.commit();

				// The first row becomes the default selection, setting the same fields and views
				// as a pick from the dialog.
				HashMap<String, String> itemData = itemArr.get(0);
				tv_paychannel.setText(itemData.get("gateName").toString());
				tv_D0_T1.setText(itemData.get("liqType").toString());
				textFeeInfo.setText(itemData.get("feeRateT0").toString());
				gateId = itemData.get("gateId").toString();
				liqType = itemData.get("liqTypei").toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
