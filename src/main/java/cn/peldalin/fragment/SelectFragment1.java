/*
 * Shows the first upgrade screen and turns a tap on the upgrade text into either a toast or a
 * WebViewActivity launch for an upgrade page, chosen by the merchant type kept in the "pos"
 * SharedPreferences. onCreateView stores the host as MainAct and calls init, which loads the
 * preference values and wires the click listeners. onResume reads merType again so onClick acts on
 * the stored type. The inner BindingPaymentTask posts an order to the create-pay endpoint off the
 * main thread and, on success, opens the pay URL in WebViewActivity; it shares the fragment's sp
 * and dialog fields.
 */
package cn.peldalin.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peldalin.R;
import cn.peldalin.activity.MainAct;
import cn.peldalin.activity.WebViewActivity;
import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.CommUtil;
import cn.peldalin.util.Constants;
import cn.peldalin.util.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 会员升级页面
 *
 */
public class SelectFragment1 extends Fragment implements View.OnClickListener {
    /**
     * Host activity, cast to MainAct in onCreateView; a different host activity would throw
     * ClassCastException there. Used as the Context for preferences, intents and the progress
     * dialog.
     */
    private MainAct mainActivity;
    private View t1Layout;
    private Button btn_sj, btn_fx;
    private ImageView join;
    /**
     * Filled by init. update and BindingPaymentTask read merId and loginId from sp again instead
     * of from these fields, so they use the value stored at call time.
     */
    private String merId, loginId, merName, merType, memberName;
    private SharedPreferences sp;
    private double latitude, longitude;
    private TextView tv_shenji;
    private String url;
    private String regUrl;

    private Dialog Wxdialog;

    /**
     * Created in BindingPaymentTask.onPreExecute and hidden in onPostExecute; it stays null until
     * a task has started.
     */
    protected ProgressDialog dialog;
    private View view;

    /**
     * Values are read once per view creation. Later pref changes are not seen here until
     * onCreateView runs again, except merType, which onResume reads again.
     */
    private void init() {

        // All three upgrade fragments open this same private "pos" file, so they share one stored
        // merchant state; an absent key reads as "".
        sp = mainActivity.getSharedPreferences("pos", Context.MODE_PRIVATE);
        merName = sp.getString("merName", "");
        loginId = sp.getString("loginId", "");
        merId = sp.getString("merId", "");
        merType = sp.getString("merType", "");
        memberName = sp.getString("merTypeName", "");

        btn_fx = (Button) t1Layout.findViewById(R.id.btn_fx);
        btn_sj = (Button) t1Layout.findViewById(R.id.btn_sj);
        btn_sj.setOnClickListener(this);
        btn_fx.setOnClickListener(this);
        tv_shenji = (TextView) t1Layout.findViewById(R.id.tv_shengji);
        tv_shenji.setOnClickListener(this);
    }

    /**
     * 立即升级
     */
    private void update(String money_type, String money) {
        // This local copy shadows the field, so a merId saved after init is still picked up.
        String merId = sp.getString("merId", "");

        // Values are joined into the query exactly as given.
        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(Constants.server_host);
        sBuffer.append(Constants.server_doMerUpgrade_url);
        sBuffer.append("?merId=" + merId);
        sBuffer.append("&transAmt=" + money);
        sBuffer.append("&gateId=eposhybm");
        sBuffer.append("&upgradeRemark=" + money_type);
        sBuffer.append("&appId=" + Constants.APPID);
        String url = sBuffer.toString();

        // Passes url, title and the amount as showValue; unlike the pay flow below, no "back"
        // extra is added.
        Intent intent = new Intent(mainActivity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "升级");
        intent.putExtra("showValue", money);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        try {
            // Only tv_shengji has a case; the other views registered in init match nothing and the
            // click has no effect.
            switch (v.getId()) {
                case R.id.tv_shengji:
                    //点击升级按钮

                    if (merType.equals("A") || merType.equals("E")) {

                        // Types A and E share the first tier: merType "A" yields transAmt=36.00,
                        // gateId=eposhybm, upgradeRemark=xzf_ab.
                        update("xzf_ab", "36.00");

                    } else if (merType.equals("B")) {

                        ToastUtils.showToast(getActivity(), "您现在的等级是店长，请从店长开始升级");

                    } else if (merType.equals("C")) {

                        ToastUtils.showToast(getActivity(), "您现在的等级是老板，请从老板开始升级");

                    } else if (merType.equals("M")) {

                        ToastUtils.showToast(getActivity(), "请公众号联系客服");

                    } else {
                        // Reached for any type not matched above, including the "" returned when
                        // merType was never stored.
                        ToastUtils.showToast(getActivity(), "您现在的等级是合伙人，无须升级");
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null root means the container's layout params are not applied to the
        // XML root.
        t1Layout = inflater.inflate(R.layout.framwork1, null);
        mainActivity = (MainAct) getActivity();
        init();
        return t1Layout;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // sp is non-null here because onCreateView, which calls init, runs before onResume in the
        // fragment lifecycle.
        merType = sp.getString("merType", "");
    }

    /**
     * execute needs seven strings, indexes 0 to 6: transAmt, ordRemark, liqType, cardType,
     * longitude, latitude, gateId. Fewer raises an index exception inside the try and yields code
     * 998. The result map always holds respCode and respDesc.
     */
    class BindingPaymentTask extends
            AsyncTask<String, Integer, HashMap<String, String>> {

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            // "000" is success; 999 and 998 come from doInBackground, and any other value is a
            // server code. Every non-000 result hides the dialog and shows respDesc.
            String respCode = result.get("respCode");
            String respDesc = result.get("respDesc");

            if (!"000".equals(respCode)) {
                dialog.hide();
                ToastUtils.showToast(mainActivity, respDesc);

            } else {
                // transSeqId and credNo come from the server response, not from the credNo
                // generated for the request.
                String merId = sp.getString("merId", "");
                String transSeqId = result.get("transSeqId");
                String credNo = result.get("credNo");
                dialog.hide();

                try {

                    // For merId M1, transSeqId T1 and credNo C1 the query is
                    // ?merId=M1&transSeqId=T1&credNo=C1&paySrc=nor.
                    String url = Constants.server_host + Constants.server_dopay_url + "?merId=" + merId
                            + "&transSeqId=" + transSeqId + "&credNo=" + credNo + "&paySrc=nor";

                    Intent intent = new Intent(mainActivity, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "会员升级");
                    intent.putExtra("back", "back");
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; each run replaces the shared dialog
            // field with a new ProgressDialog.
            dialog = new ProgressDialog(mainActivity);
            dialog.setMessage("系统处理中...");
            dialog.show();
        }

        @Override
        protected HashMap<String, String> doInBackground(String... params) {
            // Runs on a worker thread and reads credentials straight from sp, so the values used
            // are those stored when the task runs.
            HashMap<String, String> result = new HashMap<String, String>();
            String merId = sp.getString("merId", "");
            String loginId = sp.getString("loginId", "");
            String sessionId = sp.getString("sessionId", "");

            try {
                // The result of CommUtil.getTime is sent as this request's credNo.
                String credNo = CommUtil.getTime();
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("merId", merId);
                dataMap.put("loginId", loginId);
                dataMap.put("credNo", credNo);
                dataMap.put("sessionId", sessionId);

                dataMap.put("transAmt", params[0]);
                dataMap.put("ordRemark", params[1]);
                dataMap.put("liqType", params[2]);
                dataMap.put("cardType", params[3]);
                dataMap.put("longitude", params[4]);
                dataMap.put("latitude", params[5]);
                dataMap.put("gateId", params[6]);
                dataMap.put("clientModel", Build.MODEL);

                String response = HttpRequest.getResponse(
                        Constants.server_host + Constants.server_createpay_url, dataMap);

                // The literal response "999999" is mapped to code 999 with 网络异常 before any JSON
                // parsing.
                if ("999999".equals(response)) {
                    result.put("respCode", "999");
                    result.put("respDesc", "网络异常");
                    return result;
                }

                // A reply that is not a JSON object fails the cast and, like malformed JSON, ends
                // in the 998 branch.
                JSONObject jsonObj = (JSONObject) new JSONTokener(response)
                        .nextValue();
                String respCode = jsonObj.getString("respCode");
                String respDesc = jsonObj.getString("respDesc");
                result.put("respCode", respCode);
                result.put("respDesc", respDesc);

                // The success fields are read only for "000", so other codes return just respCode
                // and respDesc.
                if (!respCode.equals("000")) {
                    return result;
                }

                // A missing field throws JSONException; the catch then overwrites the "000"
                // already stored with 998, so onPostExecute treats it as a failure.
                String transSeqId = jsonObj.getString("transSeqId");
                result.put("transSeqId", transSeqId);
                result.put("credNo", jsonObj.getString("credNo"));
                String transAmt = jsonObj.getString("transAmt");
                result.put("transAmt", transAmt);
                String transFee = jsonObj.getString("transFee");
                result.put("transFee", transFee);

            } catch (Exception e) {
                e.printStackTrace();
                result.put("respCode", "998");
                result.put("respDesc", "系统异常");
            }

            return result;
        }

    }
}
