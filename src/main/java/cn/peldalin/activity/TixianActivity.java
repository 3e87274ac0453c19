/*
 * Shows rebate amounts stored in shared preferences and opens the rebate record list or the
 * withdrawal screen. init reads the four values once in onCreate, so they stay fixed while the
 * screen is open.
 */
package cn.peldalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.peldalin.R;

public class TixianActivity extends BaseActivity implements View.OnClickListener {
        private Button btn_back,btn_tx;
        private TextView tv_title,tv_right;
        private TextView tv_jrfy,tv_zfy,tv_ktx,tv_byfy;
    private void init(){
        btn_back=(Button)findViewById(R.id.button1);
        tv_title=(TextView)findViewById(R.id.tv_title);
        tv_right=(TextView)findViewById(R.id.tv_right);
        btn_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        tv_title.setText("返佣");
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("返佣记录");
        btn_tx=(Button)findViewById(R.id.btn_tx);
        btn_tx.setOnClickListener(this);
        tv_jrfy=(TextView)findViewById(R.id.tv_jrsy);
        tv_zfy=(TextView)findViewById(R.id.tv_zsy);
        tv_ktx=(TextView)findViewById(R.id.tv_ktx);
        tv_byfy=(TextView)findViewById(R.id.tv_by);
        // Missing keys show as an empty string; the trailing +"" leaves the value unchanged.
        tv_ktx.setText(sp.getString("RATE_avlBal","")+"");
        tv_jrfy.setText(sp.getString("nowRebateAmt","")+"");
        tv_zfy.setText("总返佣\n"+sp.getString("totRebateAmt","")+"");
        tv_byfy.setText("昨日返佣\n"+sp.getString("yestdayRebateAmt","")+"");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_fanyong);
        init();


    }

    @Override
    public void onClick(View v) {
        // tv_right opens TestActivity and btn_tx opens RebateOutActivity, with this screen left
        // underneath; button1 finishes it.
        switch (v.getId()){
            case R.id.button1:
                finish();
                break;
            case R.id.tv_right:
                Intent it2=new Intent(TixianActivity.this,TestActivity.class);
                startActivity(it2);
                break;
            case R.id.btn_tx:
                Intent it=new Intent(TixianActivity.this,RebateOutActivity.class);
                startActivity(it);
                break;
            default:break;
        }

    }
}
