/*
 * Hosts the app's main screen: a bottom navigation bar whose tabs swap five content fragments in
 * one container, plus startup prompts. onCreate builds every fragment, shows the MainT3 one, and
 * may prompt for identity checks or request permissions. It then shows either a full-screen promo
 * image or, straight away, a query for recent messages. Tab taps and EventBus DataEvents both go
 * through setTabSelection to startFragmentAdd, which hides the current fragment and shows or adds
 * the chosen one. ShowMessageTask fetches messages off the UI thread and shares its result with
 * onPostExecute through the showMessage field.
 */
package cn.peldalin.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dialog.CustomDialog;
import cn.peldalin.R;
import cn.peldalin.eneity.DataEvent;
import cn.peldalin.fragment.MainT1Fragment;
import cn.peldalin.fragment.MainT2Fragment;
import cn.peldalin.fragment.MainT3Fragment;
import cn.peldalin.fragment.MainT4Fragment;
import cn.peldalin.fragment.MainT5Fragment;
import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.CommUtil;
import cn.peldalin.util.Constants;
import cn.peldalin.util.ToastUtils;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import pos.cn.mylibrary.activity.FriendsFragment1;

@SuppressWarnings("deprecation")
public class MainAct extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener{

    protected static final String APPURL = null;
    private MainAct mainActivity;
    /**
     * The fragment now visible in R.id.main_viewArea; null until the first startFragmentAdd call,
     * and compared by reference to decide whether a switch is needed.
     */
    private Fragment current_fragment;
    private MainT1Fragment mainT1Fragment;
    private MainT2Fragment mainT2Fragment;
    private MainT3Fragment mainT3Fragment;
    private MainT4Fragment mainT4Fragment;
    private MainT5Fragment mainT5Fragment;
    private FriendsFragment1 friendsFragment1;
    private BottomNavigationBar bottomNavigationBar;
    /**
     * Written by ShowMessageTask.doInBackground only when the server returns at least one message,
     * and read by onPostExecute to decide whether to show the dialog.
     */
    private String showMessage;
    private CustomDialog.Builder builder;
    /**
     * Sent as the string "1" for the page number; pageSize is already a string because AsyncTask
     * arguments are all strings.
     */
    private int pageNum = 1;
    private String pageSize = "10";
    /**
     * Both values are read from preferences in onCreate; popupPath is the image address that
     * showDialog loads.
     */
    private String popupStat;
    private String popupPath;
    private Dialog Wxdialog;
    private ImageView iv_live;
    private ImageView iv_close;
    private View view_dialog;

    @Override
    public void onTabSelected(int position) {
        // Maps bar positions to setTabSelection indexes, which are not in the same order: bar 0
        // (首页) shows MainT3, 1 (分享) shows MainT1, 2 (卡友圈) shows the friends fragment, and 3 (我的)
        // shows MainT5. The posted DataEvents also reach this class's own onEvent, which ignores
        // them because it only handles "shoukuan" and "fenxiang".
        switch (position) {
            case 0:
                setTabSelection(2);
                EventBus.getDefault().post(new DataEvent("item_1"));
                break;
            case 1:
                setTabSelection(0);
                EventBus.getDefault().post(new DataEvent("item_4"));
                break;
            case 2:
                setTabSelection(3);
                break;
            case 3:
                setTabSelection(4);
                EventBus.getDefault().post(new DataEvent("item_5"));
                break;
            case 4:
                setTabSelection(1);
                break;
        }
    }


    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }



    /**
     * String[]{session id,商户编号,登录帐户Id,开始日期,结束日期,当前页数,分页最大记录数}
     */

    class ShowMessageTask extends AsyncTask<String, Integer, HashMap<String, String>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected HashMap<String, String> doInBackground(String... arg) {
            // Argument order follows the array documented above the class; arg[2], the login id,
            // is not added to the request.
            HashMap<String, String> map = new HashMap<String, String>();
            try {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("sessionId", arg[0]);
                param.put("merId", arg[1]);
                param.put("beginDate", arg[3]);
                param.put("endDate", arg[4]);
                param.put("pageNum", arg[5]);
                param.put("pageSize", arg[6]);
                param.put("clientModel", Build.MODEL);
                map.put("pageNum", arg[5]);
                param.put("appId", Constants.APPID);
                String res = HttpRequest
                        .getResponse(Constants.server_host
                                + Constants.server_queryMsgList_url, param);
                String respDesc = "";
                String respCode = "";
                String recordSum = "";
                // The string "999999" from HttpRequest is turned into respCode "999", with that
                // string as respDesc, so onPostExecute toasts it rather than trying to parse it as
                // JSON.
                if ("999999".equals(res)) {
                    map.put("respCode", "999");
                    map.put("respDesc", res);
                    return map;
                }
                JSONTokener jsonParser = new JSONTokener(res);
                // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                // 如果此时的读取顺序不对，仍然会抛出异常。
                JSONObject josonobj = (JSONObject) jsonParser.nextValue();
                respCode = josonobj.getString("respCode");
                respDesc = josonobj.getString("respDesc");
                int num = 0;
                // Only respCode "000" with totalNum above zero reads the list; the first entry's
                // msgCon becomes the dialog text and recordSum becomes the array length. For
                // example, three entries give recordSum "3". Otherwise recordSum stays "0".
                if (respCode.equals("000") && Integer.parseInt(josonobj.getString("totalNum")) > 0) {
                    JSONArray arrayjo = josonobj.getJSONArray("ordersInfo");
                    JSONObject objmessage = arrayjo.getJSONObject(0);
                    num = arrayjo.length();
                    showMessage = objmessage.getString("msgCon");
                }
                recordSum = String.valueOf(num);
                map.put("respCode", respCode);
                map.put("respDesc", respDesc);
                map.put("recordSum", recordSum);
            } catch (Exception e) {
                e.printStackTrace();
                map.put("respCode", "999");
                map.put("respDesc", "");
                return map;
            }
            return map;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            String respCode = result.get("respCode");
            String respDesc = result.get("respDesc");
            // Code "008" opens LoginActivity. Any other code except "000" toasts respDesc. A "000"
            // result shows a dialog only when showMessage holds non-blank text.
            if ("008".equals(respCode)) {
                Intent i = new Intent(mainActivity, LoginActivity.class);
                startActivity(i);
            } else if (!"000".equals(respCode)) {
                Toast.makeText(mainActivity, respDesc, Toast.LENGTH_LONG).show();
            } else {
                if (showMessage != null
                        && showMessage.trim().equals("") != true) {
                    builder = new CustomDialog.Builder(mainActivity);
                    builder.setIsfalse(true);
                    builder.setTitle("消息提示");
                    builder.setMessage(showMessage);
                    builder.setPositiveButton("确认",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();

                }
            }
        }
    }

    /**
     * The fragments are built before setTabSelection(2), because that call dereferences
     * mainT3Fragment. EventBus registration here is paired with unregister in onDestroy.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: the tabs below are always created and added afresh.
        super.onCreate(null);
        setContentView(R.layout.main_act);
        mainActivity = this;
        setSwipeBackEnabled(false);
        EventBus.getDefault().register(this);
        translucentStatusBar();

        mainT3Fragment = new MainT3Fragment();
        mainT2Fragment = new MainT2Fragment();
        mainT4Fragment = new MainT4Fragment();
        mainT1Fragment = new MainT1Fragment();
        mainT5Fragment = new MainT5Fragment();
        String appUrl = Constants.server_host
                + Constants.server_queryFriendArticle_url;
        // The friends fragment gets the article-list address built from Constants plus fixed
        // labels and colours; setTabSelection index 3 shows it.
        friendsFragment1 = new FriendsFragment1(appUrl, Constants.server_agent_id, "peldalin", "卡友圈", R.color.yellow, R.color.whilte, false);
        setTabSelection(2);
        String isAuthentication = getIntent().getStringExtra("isAuthentication");
        // An isAuthentication extra of "A" or "F" prompts for identity checks. The positive button
        // opens Authentication1 and the negative one opens AuthenticationActivity; both dismiss
        // the dialog afterwards.
        if ("A".equals(isAuthentication) || "F".equals(isAuthentication)) {
            CustomDialog.Builder builder = new CustomDialog.Builder(mainActivity);
            builder.setIsfalse(true);
            builder.setTitle("提示");
            builder.setMessage("您未提交实名认证，是否立即实名！");
            builder.setPositiveButton("自动扫描",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            final Intent intent = new Intent(mainActivity, Authentication1.class);
                            mainActivity.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("我要实名", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    final Intent intent = new Intent(mainActivity, AuthenticationActivity.class);
                    mainActivity.startActivity(intent);
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }


        // Only CAMERA is checked, but when it is missing all seven permissions are requested under
        // code 101. The outcome arrives in onRequestPermissionsResult, which hands it to lisner.
        if (!AndPermission.hasPermission(mContext, Manifest.permission.CAMERA)) {
            AndPermission.with(mContext)
                    .requestCode(101)
                    .permission(
                            Manifest.permission.CAMERA,
                            Manifest.permission.SEND_SMS,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_CONTACTS,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .send();
        }

        // 初始化底部导航栏
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottomNavigationBar);
        BottomNavigationItem item1 = new BottomNavigationItem(R.drawable.shouyedj, "首页").setInactiveIconResource(R.drawable.shouye);
        BottomNavigationItem item2 = new BottomNavigationItem(R.drawable.fenxiangdj, "分享").setInactiveIconResource(R.drawable.fenxiang);
        BottomNavigationItem item3 = new BottomNavigationItem(R.drawable.yingxiaoquandj, "卡友圈").setInactiveIconResource(R.drawable.yingxiaoquan);
        BottomNavigationItem item4 = new BottomNavigationItem(R.drawable.wodedj, "我的").setInactiveIconResource(R.drawable.wode);
        // Position 0 is marked selected to match the MainT3 fragment already shown by
        // setTabSelection(2). The listener is attached after initialise, so this initial selection
        // does not call onTabSelected.
        bottomNavigationBar.addItem(item1).addItem(item2).addItem(item3).addItem(item4).
                setFirstSelectedPosition(0).initialise();
        bottomNavigationBar.setTabSelectedListener(this);

        popupStat = sp.getString("popupStat", "");
        popupPath = sp.getString("popupPath", "");
        // Any popupStat ending in "Y", such as "Y" or "NY", shows the promo image first. The
        // message query then runs only after the user closes it, so the two dialogs never overlap.
        if (popupStat.endsWith("Y")) {
            showDialog();
        } else {
            showMessage();
        }
        if (!CommUtil.isConnected(mainActivity)) {
            ToastUtils.showToast(mainActivity, "您当前手机没有网络");
        }
    }

    /**
     * Receives the results that onRequestPermissionsResult forwards through AndPermission. Code
     * 101 is the request made in onCreate.
     */
    private PermissionListener lisner = new PermissionListener() {
        /**
         * Successful callback.
         *
         * @param requestCode    Request code.
         * @param grantPermissions Response permissions.
         */
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            if (requestCode == 101) {
                ToastUtils.showToast(mContext, "权限获取成功");
            }
        }

        /**
         * Failed callback.
         *
         * @param requestCode      Request code.
         * @param deniedPermissions Response permissions.
         */
        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {

            // The settings dialog appears only when a denied permission was refused permanently.
            // An ordinary denial gives no feedback.
            if (AndPermission.hasAlwaysDeniedPermission(mContext, deniedPermissions)) {
                AndPermission.defaultSettingDialog(mContext, 300)
                        .setTitle("权限申请失败")
                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                        .setPositiveButton("好，去设置")
                        .show();
            }
        }

    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, lisner);
    }

    /**
     * Both events switch the fragment and also move the bar highlight to match. For "fenxiang" the
     * listener is not called, since onTabSelected(1) would show MainT1 in place of MainT2.
     */
    @Subscribe
    public void onEvent(DataEvent event) {
        // For "shoukuan", setTabSelection(0) shows MainT1, and selectTab(1) also fires
        // onTabSelected(1). That calls setTabSelection(0) again, which does nothing because MainT1
        // is already current, and posts "item_4".
        if (event.message.equals("shoukuan")) {
            setTabSelection(0);
            bottomNavigationBar.selectTab(1);
        } else if (event.message.equals("fenxiang")) {
            setTabSelection(1);
            bottomNavigationBar.selectTab(1, false);
        }
    }

    /* (non-Javadoc)
     * 返回按钮实现回到桌面
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sends the user to the home screen instead of finishing this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(home);
        }
        return false;
    }

    /**
     * Index 0 shows MainT1, 1 MainT2, 2 MainT3, 3 the friends fragment and 4 MainT5. Any other
     * index does nothing.
     */
    private void setTabSelection(int index) {
        switch (index) {
            case 0:
                startFragmentAdd(mainT1Fragment);
                break;
            case 1:
                startFragmentAdd(mainT2Fragment);
                break;
            case 2:
                startFragmentAdd(mainT3Fragment);
                break;
            case 3:
                startFragmentAdd(friendsFragment1);
                break;
            case 4:
                startFragmentAdd(mainT5Fragment);
                break;
        }

    }

    /**
     * Full-screen dialog that shows the popupPath image. setCancelable(false) means neither an
     * outside tap nor the back key closes it, so iv_close is the only way out.
     */
    private void showDialog() {
        view_dialog = LayoutInflater.from(mainActivity).inflate(R.layout.lay_live, null);
        //定义Dialog布局和参数
        Wxdialog = new Dialog(mainActivity, R.style.ActionSheetDialogStyle);
        Wxdialog.setCancelable(false);//设置点击空白处是否可以关闭弹窗
        iv_live = (ImageView) view_dialog.findViewById(R.id.iv_live);
        iv_close = (ImageView) view_dialog.findViewById(R.id.iv_close);

        // Caching is off both in memory and on disk, so the image is fetched again each time the
        // dialog is built.
        Glide.with(this).load(popupPath)//图片地址
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(R.drawable.bg_banner_default)//加载时占位图片
                .error(R.drawable.banner_default)//显示错误的图片
                .into(iv_live); //加载到控件

        // Closing the popup starts the message query, which onCreate skipped while the popup was
        // showing.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Wxdialog.dismiss();
                showMessage();
            }
        });
        Wxdialog.setContentView(view_dialog);
        //获得dialog的window窗口
        Window window = Wxdialog.getWindow();
        //设置dialog在屏幕左侧垂直居中
        window.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口高度为充满全屏
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.x = 0;// 新位置X坐标
        lp.y = 0;// 新位置Y坐标
        //将属性设置给窗口
        window.setAttributes(lp);
        Wxdialog.show();//显示对话框
    }

    /**
     * The seven arguments are in the order ShowMessageTask.doInBackground reads them by index,
     * with the end date being CommUtil's current date.
     */
    private void showMessage() {
        // 查询最近七天的消息，有消息时弹出提示
        String merId = sp.getString("merId", "");
        String sessionId = sp.getString("sessionId", "");
        String userId = sp.getString("loginId", "");
        String endTime = CommUtil.getDate();
        String beginTime = CommUtil.getNextDate(endTime, -7);
        new ShowMessageTask().execute(sessionId, merId, userId, beginTime, endTime, String.valueOf(pageNum), pageSize);
    }

    /**
     * 单击换显示的FRAGMENT。
     *
     * @param current_fragment
     */
    private void startFragmentAdd(Fragment current_fragment) {
        // One transaction is created per call and committed in at most one of the two branches
        // below. After the first branch runs, the fragments are equal, so the second branch is
        // skipped.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (this.current_fragment == null) {
            ft.add(R.id.main_viewArea, current_fragment).commit();
            this.current_fragment = current_fragment;
        }

        // Trace: the start adds MainT3. Tapping 分享 hides MainT3 and adds MainT1, since MainT1 is
        // not yet added. Tapping 首页 then hides MainT1 and shows MainT3, since MainT3 is already
        // added. Fragments are hidden rather than removed, so each keeps its view state.
        if (this.current_fragment != current_fragment) {
            if (!current_fragment.isAdded()) {
                ft.hide(this.current_fragment).add(R.id.main_viewArea, current_fragment).commit();
            } else {
                ft.hide(this.current_fragment).show(current_fragment).commit();
            }
            this.current_fragment = current_fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscription made in onCreate, so onEvent stops receiving DataEvents
        // once the activity is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
