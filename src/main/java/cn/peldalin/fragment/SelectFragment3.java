/*
 * Shows the third upgrade screen: a tap on the upgrade text sends a type-C merchant to a 698.00
 * upgrade page and shows a toast for the other types. The btn_tx case requires the agreement
 * checkbox, then opens an upgrade page through initMoney for types A and B at 2198.00 and type C
 * at 2000.00. init loads merType and merId from the shared "pos" preferences and wires the
 * listeners; onResume reads merType again so clicks act on the stored type.
 */
package cn.peldalin.fragment;

import android.app.Dialog;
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

public class SelectFragment3 extends Fragment implements View.OnClickListener {

    private MainAct mainActivity;
    private View t1Layout;
    private Button btn_fx, btn_sj, btn_tijiao;
    /**
     * merType decides every branch in onClick; it is refreshed in onResume, while merId keeps the
     * value from init.
     */
    private String type, merId, merType;
    private SharedPreferences sp;
    private View view;
    private CheckBox bntRememberUserName;
    private Dialog Wxdialog;
    private String money_type;
    private String money, url;
    private ImageView imageView1;
    private TextView tv_shengji, tv_type;

    /**
     * The parameter shadows the field, and onCreateView passes the same layout. merType and merId
     * are read once per view creation, and merType again on every resume.
     */
    private void init(View t1Layout) {

        sp = mainActivity.getSharedPreferences("pos", Context.MODE_PRIVATE);
        merType = sp.getString("merType", "");
        merId = sp.getString("merId", "");

        btn_fx = (Button) t1Layout.findViewById(R.id.btn_fx);
        btn_sj = (Button) t1Layout.findViewById(R.id.btn_sj);
        btn_sj.setOnClickListener(this);
        btn_fx.setOnClickListener(this);
        tv_type = (TextView) t1Layout.findViewById(R.id.tv_type);
        tv_shengji = (TextView) t1Layout.findViewById(R.id.tv_shengji);
        tv_shengji.setOnClickListener(this);

    }

    private void initMoney() {
        Wxdialog.dismiss();

        // Uses gateId eposgicp. For type C this gives transAmt=2000.00, upgradeRemark=yzqb_cd, and
        // the merId read in init.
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
        // Read again at click time, so a merId saved after init is used.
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
                    if (merType.equals("C")) {
                        // Only type C gets this tier: transAmt=698.00, gateId=eposhybm,
                        // upgradeRemark=xzf_cd.
                        update("xzf_cd", "698.00");

                    } else if (merType.equals("A")) {

                        ToastUtils.showToast(getActivity(), "您现在的等级是员工，请从员工开始升级");

                    } else if (merType.equals("E")) {

                        ToastUtils.showToast(getActivity(), "您现在的等级是店员，请从店员开始升级");

                    } else if (merType.equals("B")) {

                        ToastUtils.showToast(getActivity(), "您现在的等级是店长，请从店长开始升级");

                    } else if (merType.equals("M")) {

                        ToastUtils.showToast(getActivity(), "请公众号联系客服");

                    } else {
                        // Also reached by type D and by the "" returned when merType was never
                        // stored.
                        ToastUtils.showToast(getActivity(), "您现在的等级是合伙人，无须升级");
                    }

                    break;
                case R.id.btn_tx:

                    // Here the agreement check sits inside the btn_tx case, so the other cases
                    // never consult the checkbox.
                    if (!bntRememberUserName.isChecked()) {
                        ToastUtils.showToast(mainActivity, "请同意协议！！");
                        return;
                    }

                    // A and B share the 2198.00 amount and differ only by remark (yzqb_ad,
                    // yzqb_bd); C pays 2000.00. The fields are set before initMoney because it
                    // reads them.
                    if (merType.equals("A")) {
                        money = "2198.00";
                        money_type = "yzqb_ad";
                        initMoney();
                    } else if (merType.equals("B")) {
                        money = "2198.00";
                        money_type = "yzqb_bd";
                        initMoney();
                    } else if (merType.equals("C")) {
                        money = "2000.00";
                        money_type = "yzqb_cd";
                        initMoney();
                    } else if (merType.equals("D")) {
                        ToastUtils.showToast(mainActivity, "无需升到当前等级");
                    } else if (merType.equals("E")) {
                        // Any type not matched, such as M or "", leaves this case with no action.
                        ToastUtils.showToast(mainActivity, "无需升到当前等级");
                    }

                    break;
                case R.id.imageView1:
                    //点击X关闭dialog
                    Wxdialog.dismiss();
                    break;
            }
        } catch (Exception e) {

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // mainActivity must be assigned before init, which reads preferences through it.
        t1Layout = inflater.inflate(R.layout.framwork3, null);
        mainActivity = (MainAct) getActivity();
        init(t1Layout);
        return t1Layout;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // sp was set by init during onCreateView, which precedes onResume, so this read sees the
        // type currently stored in the shared preferences.
        merType = sp.getString("merType", "");
    }


}
