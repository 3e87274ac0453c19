/*
 * Collects settlement-card details for the first binding step. The name and ID number are
 * prefilled from the "pos" preferences, the bank is picked from a list dialog and the card number
 * is typed in. toAuth validates these inputs, saves them to the "authenticationInfo" preferences
 * and starts AuthenticationActivity2 with the same values as extras.
 */
package cn.peldalin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.peldalin.R;
import cn.peldalin.util.CommUtil;

/**
 * 绑定结算卡第一步
 * 
 */
public class AuthenticationActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Store that toAuth writes the validated bank and card values to.
	 */
	private SharedPreferences authenticationInfo = null;
	private EditText textCardName;
	private TextView textBankName; // 银行卡开户行
	private EditText editCardNo; // 银行卡号
	private EditText editCertNo; // 身份证号码
	private Button back;
	private String bankCode; // 银行编码
	private String bankName; // 银行名称
	private TextView tv_title_name;
	private Button bt_next;
	/**
	 * The "pos" preferences, read only to prefill the name and ID fields.
	 */
	private SharedPreferences sp;

	private void init() {
		authenticationInfo = getSharedPreferences("authenticationInfo",
				MODE_PRIVATE);
		sp = getSharedPreferences("pos", MODE_PRIVATE);

		String cardName = sp.getString("merName", "");
		String cardNo = sp.getString("certId", "");
		bt_next = (Button) findViewById(R.id.btn_next);
		bt_next.setOnClickListener(this);
		back = (Button) findViewById(R.id.button1);
		back.setOnClickListener(this);
		tv_title_name = (TextView) findViewById(R.id.tv_title);
		tv_title_name.setText("绑定结算卡");
		editCertNo = (EditText) findViewById(R.id.reg2_edit_cert_no);
		textBankName = (TextView) findViewById(R.id.auth_text_bank_name);
		textBankName.setOnClickListener(this);
		textCardName = (EditText) findViewById(R.id.auth_text_card_name);
		textCardName.setOnClickListener(this);
		editCardNo = (EditText) findViewById(R.id.auth_edit_card_no);
		textCardName.setText(cardName);
		editCertNo.setText(cardNo);
	}

	/**
	 * <p>
	 * 显示银行信息
	 */
	private void showBankDialog() {

		// Both string arrays are read at the same position, so bank_name and bank_code must keep
		// the same length and order. For example, picking item 2 sets bankName to bank_name[2] and
		// bankCode to bank_code[2].
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setItems(R.array.bank_name,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bankName = getResources().getStringArray(
								R.array.bank_name)[which];
						bankCode = getResources().getStringArray(
								R.array.bank_code)[which];
						textBankName.setText(bankName);
					}
				});
		builder.show();
	}

	/**
	 * The checks run in order and stop at the first failure with a toast: bank chosen, ID filled,
	 * card number filled, card number numeric per CommUtil.isNumber, then ID length. Values are
	 * saved and the next screen opened only when every check passes.
	 */
	private void toAuth() {
		String cardName = textCardName.getText().toString(); // 户口名
		String cardNo = editCardNo.getText().toString(); // 银行卡号
		String certNo = editCertNo.getText().toString(); // 身份证号

		if (bankCode == null || "".equals(bankCode)) {
			Toast.makeText(this, "请选择结算银行！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (certNo == null || "".equals(certNo)) {
			Toast.makeText(this, "请填写身份证号！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (cardNo == null || "".equals(cardNo)) {
			Toast.makeText(this, "请填写结算卡号！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (certNo == null || "".equals(certNo)) {
			Toast.makeText(this, "请输入身份证号！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!CommUtil.isNumber(cardNo)) {
			Toast.makeText(this, "结算卡号格式不正确！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the length is checked here. For example, a 17-character ID is rejected, while 15 or
		// 18 characters pass.
		if (certNo.length() != 18 && certNo.length() != 15) {
			Toast.makeText(this, "请输入18位或15位正确的身份证号", Toast.LENGTH_SHORT).show();
			return;
		}

		// 保存基本信息
		SharedPreferences.Editor ad = authenticationInfo.edit();

		ad.putString("bankCode", bankCode);
		ad.putString("bankName", bankName);
		ad.putString("cardNo", cardNo);
		ad.putString("certNo", certNo);
		// commit writes synchronously, so the values are stored before the next activity starts.
		ad.commit();

		// 认证
		Intent intentNext = new Intent(this,
				cn.peldalin.activity.AuthenticationActivity2.class);
		// The chosen bankCode, not bankName, is forwarded, and cardName is passed exactly as shown
		// in the field.
		intentNext.putExtra("cardName", cardName);
		intentNext.putExtra("cardNo", cardNo);
		intentNext.putExtra("certNo", certNo);
		intentNext.putExtra("bankCode", bankCode);
		startActivity(intentNext);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.auth_text_bank_name:
			showBankDialog();
			break;
		case R.id.btn_next:
			toAuth();
			break;
		case R.id.button1:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authentication1_layout);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
