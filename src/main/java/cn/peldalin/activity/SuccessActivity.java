/*
 * Shows a finished transaction's amount and order number, taken from the launching Intent's
 * "showMoey" and "transSeqId" extras. The button and the back image both start MainAct and finish
 * this screen.
 */
package cn.peldalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peldalin.R;

public class SuccessActivity extends BaseActivity {

	private Button button1;
	private SuccessActivity activity;
	private TextView tv_transSeqId;
	private TextView tv_money; // 显示钱的

	private ImageView Iv_back;//返回按钮

	private void init() {
		Intent intent = getIntent();
		// A missing extra yields null, which string concatenation below shows as "null".
		String showMoey = intent.getStringExtra("showMoey");
		String transSeqId = intent.getStringExtra("transSeqId");

		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_transSeqId = (TextView) findViewById(R.id.tv_transSeqId);
		Iv_back = (ImageView) findViewById(R.id.iv_back);

		tv_money.setText(showMoey + "元");
		tv_transSeqId.setText("订单号:" + transSeqId);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing after starting MainAct removes this screen from the back stack.
				startActivity(new Intent(activity, MainAct.class));
				finish();
			}
		});
		
		//返回按钮
		Iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, MainAct.class));
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_success);
		// Set before init because the click listeners use it as the Intent context.
		activity = SuccessActivity.this;
		allActivity.add(activity);
		init();

	}

}
