/*
 * Shows the second upgrade screen: a tap on the upgrade text sends a type-B merchant to a 136.00
 * upgrade page and shows a toast for every other type. A second path, reached through the btn_tx
 * case, requires the agreement checkbox and then, for types A and B, opens a 198.00 page through
 * initMoney. initMoney differs from update by using gateId eposgicp and adding a "back" extra.
 * merType and merId are read from the shared "pos" preferences once, in init, called from
 * onCreateView, and onResume does not refresh them.
 */
package cn.peldalin.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peldalin.R;
import cn.peldalin.activity.MainAct;
import cn.peldalin.activity.WebViewActivity;
import cn.peldalin.util.Constants;
import cn.peldalin.util.ToastUtils;

public class SelectFragment2 extends Fragment implements View.OnClickListener {

    private MainAct mainActivity;
    /**
     * A snapshot taken in init; since onResume does not read them again, a type change is seen
     * here only after the view is recreated.
     */
    private String merId, merType;
    private Button btn_fx, btn_sj;
    private SharedPreferences sp;
    protected ProgressDialog dialog;
    private View view;
    private Dialog Wxdialog;
    private CheckBox bntRememberUserName;
    /**
     * Set by the btn_tx branch just before initMoney, which reads them, so both must be assigned
     * before that call.
     */
    private String money_type;
    private String money;
    private ImageView imageView1;
    private String url;
    private TextView tv_shengji;
    private Button btn_tijiao;

    private View t1Layout;

    private void init() {

        sp = mainActivity.getSharedPreferences("pos", Context.MODE_PRIVATE);
        merType = sp.getString("merType", "");
        merId = sp.getString("merId", "");
        btn_fx = (Button) t1Layout.findViewById(R.id.btn_fx);
        btn_sj = (Button) t1Layout.findViewById(R.id.btn_sj);
        btn_sj.setOnClickListener(this);
        btn_fx.setOnClickListener(this);
        tv_shengji = (TextView) t1Layout.findViewById(R.id.tv_shengji);
        tv_shengji.setOnClickListener(this);

    }

    private void initMoney() {
        Wxdialog.dismiss();

        // Uses the merId field from init, not a fresh read as in update. For type A this gives
        // transAmt=198.00, gateId=eposgicp, upgradeRemark=yzqb_ac.
        String url = Constants.server_host + Constants.server_doMerUpgrade_url + "?merId=" + merId
                + "&transAmt=" + money + "&gateId=eposgicp" + "&upgradeRemark="
                + money_type + "&appId=" + Constants.APPID;

        Intent intent = new Intent(mainActivity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "升级");
        intent.putExtra("showValue", money);
        intent.putExtra("back", "back");
        startActivity(intent);
    }

    private void update(String money_type, String money) {
        // Read again at click time, unlike initMoney, which uses the field.
        String merId = sp.getString("merId", "");
        String url = Constants.server_host + Constants.server_doMerUpgrade_url
                + "?merId=" + merId + "&transAmt=" + money + "&gateId=eposhybm"
                + "&upgradeRemark=" + money_type + "&appId=" + Constants.APPID;
        Intent intent = new Intent(mainActivity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "升级");
        intent.putExtra("showValue", money);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_shengji:
                    //点击升级

                    if (merType.equals("B")) {

                        // Only type B gets this tier: transAmt=136.00, gateId=eposhybm,
                        // upgradeRemark=xzf_bc.
                        update("xzf_bc", "136.00");

                    } else if (merType.equals("A")) {

                        ToastUtils.showToast(getActivity(), "您现在的等级是员工，请从员工开始升级");

                    } else if (merType.equals("E")) {

                        ToastUtils.showToast(getActivity(), "您现在的等级是店员，请从店员开始升级");

                    } else if (merType.equals("C")) {

                        ToastUtils.showToast(getActivity(), "您现在的等级是老板，请从老板开始升级");

                    } else if (merType.equals("M")) {

                        ToastUtils.showToast(getActivity(), "请公众号联系客服");

                    } else {
                        // Also reached by type D and by the "" returned when merType was never
                        // stored.
                        ToastUtils.showToast(getActivity(), "您现在的等级是合伙人，无须升级");
                    }

                    return;
                case R.id.btn_tx:
                    break;
                case R.id.imageView1:
                    //点击X关闭dialog
                    Wxdialog.dismiss();
                    return;

                default:
                    return;
            }

            // Only btn_tx breaks out of the switch and reaches this check. tv_shengji, imageView1
            // and any other view return before it.
            if (!bntRememberUserName.isChecked()) {
                ToastUtils.showToast(mainActivity, "请同意协议！！");
                return;
            }

            // Types A and B share the 198.00 amount and differ only by remark; C, D and E get a
            // toast, and any other type, including M and "", does nothing.
            if (merType.equals("A")) {
                money = "198.00";
                money_type = "yzqb_ac";
                initMoney();
            } else if (merType.equals("B")) {
                money = "198.00";
                money_type = "yzqb_bc";
                initMoney();
            } else if (merType.equals("C")) {
                ToastUtils.showToast(mainActivity, "无需升到当前等级");
            } else if (merType.equals("D")) {
                ToastUtils.showToast(mainActivity, "无需升到当前等级");
            } else if (merType.equals("E")) {
                ToastUtils.showToast(mainActivity, "无需升到当前等级");
            }
        } catch (Exception e) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with a null root, and init must run after mainActivity is set because it reads
        // preferences through it.
        t1Layout = inflater.inflate(R.layout.framwork2, null);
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
        // Only calls super, so merType keeps the value read in init.
        super.onResume();
    }


}
