/*
 * Lets the user pick a date range and requests the total transaction amount for it, with transStat
 * "S" and page 1. The two pickers write beginDate and endDate as yyyyMMdd strings and update their
 * labels. tongji reads merId, loginId and sessionId from preferences and starts a LoadTask1. The
 * task stores totalTransAmt in a field during doInBackground, and onPostExecute animates that
 * total into tv_money. onCreate adds the activity to allActivity.
 */
package cn.peldalin.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.dialog.CustomDialog;
import cn.peldalin.R;
import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.CommUtil;
import cn.peldalin.util.Constants;
import cn.peldalin.util.ToastUtils;
import cn.peldalin.view.NumberUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class TradingActivity extends BaseActivity implements View.OnClickListener{
    private Button back,btn_tongji;
    private TextView tv_gotime,tv_backtime;
    private NumberUtil tv_money;
    private String beginDate, endDate, merId, loginId, sessionId;
    /**
     * Sent as transStat with every request and not changed here.
     */
    private String transStat = "S";
    /**
     * Sent as the page number; nothing in this class changes it, so every request asks for page 1.
     */
    private int pageNum = 1;
    private String pageSize = "10";
    /**
     * Written on the background thread in doInBackground and read in onPostExecute. AsyncTask runs
     * onPostExecute after doInBackground returns, so the read sees the stored value.
     */
    private String totalTransAmt;
    private TradingActivity tradingActivity;
    private void Init(){
        tv_gotime=(TextView)findViewById(R.id.textView2);
        tv_backtime=(TextView)findViewById(R.id.textView4);
        tv_money=(NumberUtil) findViewById(R.id.tv_money);
        btn_tongji=(Button)findViewById(R.id.btn_tongji);
        back=(Button)findViewById(R.id.back);
        tv_gotime.setOnClickListener(this);
        tv_backtime.setOnClickListener(this);
        btn_tongji.setOnClickListener(this);
        back.setOnClickListener(this);
        // Labels and fields both start at the 60 days ending today, using CommUtil's date format
        // until a picker replaces a value.
        tv_gotime.setText(CommUtil.getNextDate(CommUtil.getDate(), -60));
        tv_backtime.setText(CommUtil.getDate());

        beginDate=CommUtil.getNextDate(CommUtil.getDate(), -60);
        endDate=CommUtil.getDate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_trading);

        tradingActivity = this;
        allActivity.add(tradingActivity);

        Init();
    }
    /**
     * Zero-pads to two digits: 5 gives "05" and 12 gives "12".
     */
    private String getTime(int i) {
        if (i < 10) {
            return "0" + String.valueOf(i);
        } else {
            return String.valueOf(i);
        }
    }
    /**
     * Opens a picker at today's date and stores the choice in beginDate. Calendar months are
     * 0-based, hence monthOfYear+1: month index 2 with day 7 gives "0307" after the year.
     */
    private void showDialogPick(final TextView tv){

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int monthOfYear = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(tradingActivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK, new DatePickerDialog.OnDateSetListener() {
            // 绑定监听器

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                beginDate=String.valueOf(year)+getTime(monthOfYear+1)+getTime(dayOfMonth);
                tv.setText(String.valueOf(year)+getTime(monthOfYear+1)+getTime(dayOfMonth));
            }
        }, year, monthOfYear, dayOfMonth).show();
    }
    /**
     * Same as showDialogPick, but the choice goes to endDate.
     */
    private void showDialogPick1(final TextView tv){

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int monthOfYear = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(tradingActivity, AlertDialog.THEME_DEVICE_DEFAULT_DARK, new DatePickerDialog.OnDateSetListener() {
            // 绑定监听器

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                endDate=String.valueOf(year)+getTime(monthOfYear+1)+getTime(dayOfMonth);
                tv.setText(String.valueOf(year)+getTime(monthOfYear+1)+getTime(dayOfMonth));
            }
        }, year, monthOfYear, dayOfMonth).show();
    }

    /**
     * The credentials are read again on each tap, so the latest stored values are sent.
     */
    private void tongji(){
        merId = sp.getString("merId", "");
        loginId = sp.getString("loginId", "");
        sessionId = sp.getString("sessionId", "");
        new LoadTask1().execute(new String[]{sessionId, merId, loginId, beginDate, endDate, transStat, String.valueOf(pageNum), pageSize});
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.textView2:
                showDialogPick(tv_gotime);
                break;
            case R.id.textView4:
                showDialogPick1(tv_backtime);
                break;
            case R.id.btn_tongji:
                tongji();
                break;
            default:break;
        }

    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(null!=dialog){
            dialog.dismiss();
        }
    }
    class LoadTask1 extends AsyncTask<String, Integer, HashMap<String, String>> {

        @Override
        protected HashMap<String, String> doInBackground(String... arg0) {
            HashMap<String, String> info = new HashMap<String, String>();
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("sessionId", arg0[0]);
                params.put("merId", arg0[1]);
                params.put("beginDate", arg0[3]);
                params.put("endDate", arg0[4]);
                params.put("transStat", arg0[5]);
                params.put("pageNum", arg0[6]);
                params.put("pageSize", arg0[7]);
                params.put("appId", Constants.APPID);
                params.put("clientModel", Build.MODEL);
                info.put("pageNum", arg0[6]);
                String result = HttpRequest.getResponse(Constants.server_host + Constants.server_queryPayList_url, params);

                // "999999" skips parsing, and respDesc is set to that response, which
                // onPostExecute shows as a toast.
                if ("999999".equals(result)) {
                    info.put("respCode", "999");
                    info.put("respDesc", result);
                }else{
                    JSONTokener jsonParser = new JSONTokener(result);
                    // nextValue returns the first JSON value; anything other than an object fails
                    // the cast, and the catch below turns that into respCode "999".
                    JSONObject jsonO = (JSONObject) jsonParser.nextValue();
                    String respCode = jsonO.getString("respCode");
                    String respDesc = jsonO.getString("respDesc");
                    if (respCode.equals("000")) {
                        info.put("respCode", respCode);
                        info.put("respDesc", respDesc);
                        // The total is stored only for "000"; other codes leave the previous value
                        // in the field.
                        totalTransAmt=jsonO.getString("totalTransAmt");
                        int recordSum = 0;
                    info.put("recordSum", String.valueOf(recordSum));
                }else{
                        info.put("respCode", respCode);
                        info.put("respDesc", respDesc);
                    }
                }
                return info;
            }catch (Exception e) {
                e.printStackTrace();
                info.put("respCode", "999");
                info.put("respDesc", "");
                return info;
            }
        }



        @Override
        protected void onPreExecute() {
            // Shows the inherited progress dialog before the request; onPostExecute hides it.
            dialog.show();
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            String respCode = result.get("respCode");
            String respDesc = result.get("respDesc");

            // hide keeps the dialog for the next tap, while onDestroy dismisses it.
            dialog.hide();
            // "008" opens a CustomDialog, built with setIsfalse(false), whose button starts
            // LoginActivity and finishes this screen.
            if ("008".equals(respCode)) {
                CustomDialog.Builder builder = new CustomDialog.Builder(tradingActivity);
                builder.setTitle("提示");
                builder.setIsfalse(false);
                builder.setMessage(respDesc);
                builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(tradingActivity, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.create().show();
            }
            else {
                if (!"000".equals(respCode)) {
                    ToastUtils.showToast(tradingActivity, respDesc);
                }else{
                    // Double.valueOf throws on a total that is not numeric. As a Formatter pattern,
                    // "%1$01.2f" shows 1234.5 as "1234.50".
                    tv_money.showNumberWithAnimation(Double.valueOf(totalTransAmt),"%1$01.2f");
                }
            }
        }
    }

}
