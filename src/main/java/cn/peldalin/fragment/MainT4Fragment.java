/*
 * Implements the marketing tab: it inflates the layout, reads the merchant's stored values from
 * the "pos" preferences and builds a registration link. It then routes clicks on its entry views,
 * the title-bar text and a bottom share sheet through the single onClick switch. Those clicks open
 * an article list, share the link through the WeChat platform, hand the text to QQ or prefill an
 * SMS. A second, paged transaction-list flow runs through initViewsForFind, getData and two
 * AsyncTasks. The popups and refresh listeners in that flow reset or advance the shared pageNum,
 * state and feilv fields before each fetch, and LoadTask either replaces or extends list_pay. init
 * must run from onCreateView before any click, because regUrl, the progress dialog and the root
 * view are set there.
 */
package cn.peldalin.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dialog.ProgressDialogUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.peldalin.R;
import cn.peldalin.activity.MainAct;
import cn.peldalin.activity.MerListActivity;
import cn.peldalin.adapder.PayFeiLvAdapter;
import cn.peldalin.adapder.PayListAdapter;
import cn.peldalin.adapder.PayStateAdapter;
import cn.peldalin.eneity.FeiLv;
import cn.peldalin.eneity.FeiLvList;
import cn.peldalin.eneity.Pay;
import cn.peldalin.eneity.PayList;
import cn.peldalin.eneity.PayState;
import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.CommUtil;
import cn.peldalin.util.Constants;
import cn.peldalin.util.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.scwang.smartrefresh.header.CircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pos.cn.mylibrary.activity.RecyclerViewExampleActivity;

/**
 * Acts as the click listener for every wired view and as the share-result listener for the WeChat
 * platform.
 */
public class
  MainT4Fragment
  extends Fragment
  implements View.OnClickListener, PlatformActionListener {
  // 服务中间息
  private SharedPreferences sp;
  /**
   * Set in onCreateView by casting the host activity, so the fragment must be hosted by MainAct.
   */
  private MainAct mainActivity;
  private RefreshLayout refreshLayout;
  // 菜单框
  private ImageView txt_cancel;
  /**
   * Rows of the share sheet; these fields are looked up again each time the sheet is built in
   * onClick.
   */
  private RelativeLayout zongshijb_layout, rumenjb_layout, dashijb_layout,
    share_qq_layout, share_wxfriend_layout, share_wechat_layout,
    share_ewm_layout;
  private PayListAdapter payListAdapter;
  private ProgressDialogUtil dialog;
  // 费率弹框
  private PopupWindow pop_feilv, pop_state;
  // 费率状态弹框
  private ListView feiLvListView, payStateListView;
  // 费率集合
  private List<FeiLvList> list_feilv = new ArrayList<FeiLvList>();
  // 交易状态
  private List<PayState> list_pay_state = new ArrayList<PayState>();
  // 交易记录集合
  private List<PayList> list_pay = new ArrayList<PayList>();
  private ListView pay_list_data_list;
  private Button btn_feilv, btnBack, btn_back;
  private TextView txt_pay_state, tv_title;
  // 筛选交易状态
  private String state = "";
  /**
   * Holds the gate id of the selected fee channel, sent as gateId on every list fetch; it starts
   * empty. pageSize is sent to the server as the string "10".
   */
  private String feilv = "",
    pageSize = "10";
  /**
   * The list page is 1-based: page 1 replaces the transaction list, and any higher page is
   * appended to it.
   */
  private int pageNum = 1;
  private TextView tv_right;
  private String memberName,
    regUrl;
  private String merId, loginId, merName, merTypeName;
  /**
   * The root view from onCreateView is also reused: opening the share sheet reassigns view to the
   * inflated share layout.
   */
  private View view, view1, lay_ewm, lay_yxq, lay_fx, share_record;
  private Dialog Wxdialog;
  // 判断sdk版本
  private int sdk = android.os.Build.VERSION.SDK_INT;

  // 交易记录
  class LoadTask
    extends AsyncTask < String, Integer, Pay > {
    /**
     * Shows the shared progress dialog on the UI thread before the request; onPostExecute
     * dismisses it whatever the outcome.
     */
    @ Override
    protected void onPreExecute() {
      dialog.show();
    }

    @ Override
    protected Pay doInBackground(String...params) {
      // Expects the nine-element array built by getData: sessionId, merId, loginId, begin date,
      // end date, state, gateId, page and pageSize. Index 2 (loginId) is not put into the request.
      // Any exception becomes respCode "999" with an empty description.
      Pay pay = new Pay();
      try {
        Map < String, Object > paramsData = new HashMap < String, Object > ();
        paramsData.put("sessionId", params[0]);
        paramsData.put("merId", params[1]);
        paramsData.put("beginDate", params[3]);
        paramsData.put("endDate", params[4]);
        paramsData.put("transStat", params[5]);
        paramsData.put("gateId", params[6]);
        paramsData.put("pageNum", params[7]);
        paramsData.put("pageSize", params[8]);
        paramsData.put("clientModel", android.os.Build.MODEL);
        String payString = HttpRequest.getResponse(
          Constants.server_host + Constants.server_queryPayList_url, paramsData);
        // A body of "999999" from HttpRequest is treated as failure, and that raw string becomes
        // the description shown in the toast.
        if (
          "999999".equals(payString)
        ) {
          pay.setRespCode("999");
          pay.setRespDesc(payString);
          return pay;
        }
        return JSON.parseObject(payString, Pay.class);
      } catch (Exception e) {
        e.printStackTrace();
        pay.setRespCode("999");
        pay.setRespDesc("");
        return pay;
      }
    }

    @ Override
    protected void onPostExecute(Pay pay) {
      super.onPostExecute(pay);
      dialog.dismiss();
      try {
        if (
          pay.getRespCode().equals(
            "000")
        ) {
          // On page 1 a new adapter wraps the returned list; later pages append to list_pay and
          // notify the existing adapter. For example, page 2 with ten orders grows a 10-row list
          // to 20.
          if (
            pageNum == 1
          ) {
            list_pay = pay.getOrdersInfo();
            payListAdapter = new PayListAdapter(mainActivity, list_pay);
            pay_list_data_list.setAdapter(payListAdapter);
          } else {
            list_pay.addAll(pay.getOrdersInfo());
            payListAdapter.notifyDataSetChanged();
          }
        } else {
          // The empty catch also absorbs a null respCode, a null description or a null orders
          // list.
          ToastUtils.showToast(getActivity(), pay.getRespDesc().toString());
        }
      } catch (Exception e) {}
    }
  }

  // 获得费率
  class QueryMerFeeInfoTask
    extends AsyncTask < String, Integer, FeiLv > {
    @ Override
    protected void onPreExecute() {
      dialog.show();
    }

    @ Override
    protected FeiLv doInBackground(String...params) {
      // params[0] is the merchant id. Code "999" marks the network sentinel and "998" marks any
      // thrown exception, each with its own message.
      FeiLv feiLv = new FeiLv();
      try {
        Map < String, Object > paramsData = new HashMap < String, Object > ();
        paramsData.put("merId", params[0]);
        String feiLvString = HttpRequest.getResponse(
          Constants.server_host +
          Constants.server_queryMerFeeInfo_url, paramsData);
        System.out.println(feiLvString);
        if (
          "999999".equals(feiLvString)
        ) {
          feiLv.setRespCode("999");
          feiLv.setRespDesc("网络异常");
          return feiLv;
        }
        return JSON.parseObject(feiLvString, FeiLv.class);
      } catch (Exception e) {
        e.printStackTrace();
        feiLv.setRespCode("998");
        feiLv.setRespDesc("系统异常");
        return feiLv;
      }
    }

    @ Override
    protected void onPostExecute(FeiLv result) {
      super.onPostExecute(result);
      String respCode = result.getRespCode();
      String respDesc = result.getRespDesc();
      dialog.dismiss();
      // On success, channels whose T0 and T1 status are both "N" are dropped. The i-- re-checks
      // the slot that shifted down after a removal: for [A(N,N), B(N,N), C], A and B are both
      // removed and only C remains.
      if (
        "000".equals(respCode)
      ) {
        list_feilv = result.getMerFeeInfo();
        for (int i = 0; i < list_feilv.size(); i++) {
          if (
            list_feilv.get(i).getT0Stat().equals("N") &&
            list_feilv.get(i).getT1Stat().equals("N")
          ) {
            list_feilv.remove(i);
            i--;
          }
        }
        // Inserts an "all channels" row with empty fields at position 0. The fee button only gets
        // its click handler after a successful load, so it opens nothing before then.
        list_feilv.add(0, new FeiLvList("", "全部通道", "", "", "", ""));
        btn_feilv.setOnClickListener(new View.OnClickListener() {
          @ Override
          public void onClick(View v) {
            showFeiLvPowWindow();
          }
        });

      } else {
        Toast.makeText(mainActivity, respDesc, Toast.LENGTH_SHORT).show();
      }
    }
  }

  @ Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // Inflated without a parent; the result is kept in view so init can look up children.
    view = inflater.inflate(R.layout.lay_three_fragment, null);
    view1 = view.findViewById(R.id.view);
    mainActivity = (MainAct) getActivity();
    ShareSDK.initSDK(mainActivity);
    // view1 is made visible only on API 19 and above; otherwise it keeps the visibility set in the
    // layout.
    if (
      sdk >= android.os.Build.VERSION_CODES.KITKAT
    ) {
      view1.setVisibility(View.VISIBLE);
    }
    init();
    return view;
  }

  /**
   * 服务中间息参数的获取
   */
  private void init() {
    // Every value defaults to an empty string when absent, so regUrl can carry an empty mobile
    // parameter.
    sp = getActivity().getSharedPreferences(
      "pos", Context.MODE_PRIVATE);
    merTypeName = sp.getString("merTypeName", "");
    merName = sp.getString("merName", "");
    merId = sp.getString("merId", "");
    loginId = sp.getString("loginId", "");
    // The registration link embeds the login id as mobile. It ends the share text and is the
    // WeChat share URL.
    regUrl = Constants.server_host + Constants.server_doReg_url + "?agentId=" + Constants.server_agent_id + "&mobile=" + loginId + "&appId=" + Constants.APPID;
    dialog = new ProgressDialogUtil(
      getActivity(), R.style.ProgressDialog);
    lay_ewm = view.findViewById(R.id.lay_fxewm);
    lay_yxq = view.findViewById(R.id.lay_fxgzh);
    lay_fx = view.findViewById(R.id.lay_fxzclj);
    lay_ewm.setOnClickListener(this);
    lay_yxq.setOnClickListener(this);
    lay_fx.setOnClickListener(this);
    // This screen hides the back button and sets a fixed title; tv_right opens the merchant list
    // through onClick.
    btn_back = (Button) view.findViewById(R.id.button1);
    btn_back.setVisibility(View.GONE);
    tv_title = (TextView) view.findViewById(R.id.tv_title);
    tv_title.setText("营销圈");
    tv_right = (TextView) view.findViewById(R.id.tv_right);
    tv_right.setOnClickListener(this);
  }

  @ Override
  public void onClick(View v) {
    // text is rebuilt on every click: app name, two slogans, then regUrl appended directly after
    // them.
    final String title = getString(
      R.string.app_name1);
    String text = "" + title + "-全球领先无卡收银创业平台" +
      title + "-刷卡秒到账0.32，分润秒结，上万创业者正在使用，月入过万不是梦！" +
      regUrl;
    switch (v.getId()) {
      // 营销文案
      case R.id.lay_fxgzh:
        {
          Intent intent = new Intent(mainActivity, RecyclerViewExampleActivity.class);
          intent.putExtra("url", Constants.server_host + Constants.server_queryFriendArticle_url);
          intent.putExtra("agentId", Constants.server_agent_id);
          intent.putExtra("file_path", "jingxianpos_cache");
          intent.putExtra("ALLCOlOR", Constants.ALLCOlOR);
          intent.putExtra("title_color", Constants.title_color);
          intent.putExtra("title", "营销文案");
          intent.putExtra("refresh_type", "2");
          startActivity(intent);
        }
        break;
      // 一键分享
      case R.id.lay_fxzclj:
        {
          // Builds a new share sheet on each open; its rows and cancel icon call back into this
          // same onClick. The dialog window sits at the bottom-left with full width and zero
          // offsets.
          view = LayoutInflater.from(mainActivity).inflate(R.layout.share, null);
          share_wechat_layout = (RelativeLayout) view.findViewById(R.id.share_wechat_layout);
          share_wxfriend_layout = (RelativeLayout) view.findViewById(R.id.share_wxfriend_layout);
          share_ewm_layout = (RelativeLayout) view.findViewById(R.id.share_ewm_layout);
          share_qq_layout = (RelativeLayout) view.findViewById(R.id.share_qq_layout);
          txt_cancel = (ImageView) view.findViewById(R.id.txt_cancel);
          share_wechat_layout.setOnClickListener(this);
          share_wxfriend_layout.setOnClickListener(this);
          share_ewm_layout.setOnClickListener(this);
          share_qq_layout.setOnClickListener(this);
          txt_cancel.setOnClickListener(this);
          Wxdialog = new Dialog(mainActivity, R.style.ActionSheetDialogStyle);
          Wxdialog.setContentView(view);
          Window dialogWindow = Wxdialog.getWindow();
          dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
          WindowManager.LayoutParams lp = dialogWindow.getAttributes();
          lp.width = WindowManager.LayoutParams.MATCH_PARENT;
          lp.x = 0;
          lp.y = 0;
          dialogWindow.setAttributes(lp);
          Wxdialog.show();
        }
        break;

      case R.id.main_t2_share_2:
        Wxdialog.dismiss();
        sendSms(mainActivity, text);
        break;
      // 设置
      case R.id.tv_right:
        // Opens the merchant list screen with no extras.
        Intent intent2 = new Intent(mainActivity, MerListActivity.class);
        startActivity(intent2);
        break;
      // 微信
      case R.id.share_wechat_layout:
        // Shares a webpage card through ShareSDK's WeChat platform with the launcher icon as the
        // image. The listener callbacks below are empty, so the outcome is not acted on.
        Wxdialog.dismiss();
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(title + "-全球领先无卡收银创业平台");
        shareParams.setText(title + "-刷卡秒到账0.32，分润秒结，上万创业者正在使用，月入过万" +
          "不是梦！");
        shareParams.setUrl(regUrl);
        shareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
        // 微信平台
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(this);
        // 执行图文分享
        wechat.share(shareParams);
        break;
      // 朋友圈
      case R.id.share_wxfriend_layout:
        // Sends the same text through the SMS composer.
        sendSms(mainActivity, text);
        break;
      case R.id.share_ewm_layout:
        Wxdialog.dismiss();
        sendSms(mainActivity, text);
        break;
      // qq分享
      case R.id.share_qq_layout:
        Wxdialog.dismiss();
        // Closes the sheet first, then hands the text to QQ through a chooser titled with the app
        // name.
        initShareIntent(title, text);
        break;
      case R.id.txt_cancel:
        Wxdialog.dismiss();
        break;
      default:
        break;
    }
  }

  // qq分享
  private void initShareIntent(String title1, String text) {
    // A plain-text ACTION_SEND limited to the QQ package; the chooser shows only activities in
    // that package that accept it.
    Intent share = new Intent(Intent.ACTION_SEND);
    share.setType("text/plain");
    // 要分享的应用
    share.setPackage("com.tencent.mobileqq");
    share.putExtra(Intent.EXTRA_SUBJECT, "分享");
    share.putExtra(Intent.EXTRA_TEXT, text);
    startActivity(Intent.createChooser(share, title1));
  }

  // 交易列表视图初始化
  private void initViewsForFind() {
    // Sets up the transaction list, which needs view to still hold the layout with these ids. It
    // creates its own preferences handle and progress dialog.
    sp = getActivity().getSharedPreferences(
      "pos", Context.MODE_PRIVATE);
    dialog = new ProgressDialogUtil(
      getActivity(), R.style.ProgressDialog);
    txt_pay_state = (TextView) view.findViewById(R.id.txt_pay_state);
    pay_list_data_list = (ListView) view.findViewById(R.id.lv_listdate);
    refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
    refreshLayout.setRefreshHeader(new CircleHeader(getActivity()));
    refreshLayout.setEnableAutoLoadmore(false);

    refreshLayout.setPrimaryColorsId(R.color.yellow);
    btn_feilv = (Button) view.findViewById(R.id.btn_feilv);
    btnBack = (Button) view.findViewById(R.id.pay_list_btn_back);
    btnBack.setVisibility(View.GONE);
    // 获取费率
    QueryMerFeeInfoTask queryMerFeeTask = new QueryMerFeeInfoTask();
    // Starts the fee-channel query with the stored merchant id; btn_feilv becomes active when it
    // returns.
    queryMerFeeTask.execute(sp.getString(
      "merId", ""));
    // 交易状态
    list_pay_state.add(new PayState("全部交易", ""));
    list_pay_state.add(new PayState("成功交易", "S"));
    list_pay_state.add(new PayState("失败交易", "F"));
    list_pay_state.add(new PayState("未付款交易", "I"));
    txt_pay_state.setOnClickListener(new View.OnClickListener() {
      @ Override
      public void onClick(View v) {
        showPayStatePowWindow();
      }
    });

    // Pull-to-refresh resets to page 1 and clears the list, then fetches with the current filters.
    // getData is asynchronous, so the notify and finishRefresh run before the new rows arrive.
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @ Override
      public void onRefresh(RefreshLayout refreshLayout) {
        pageNum = 1;
        list_pay.clear();
        getData(state, feilv, pageNum);
        payListAdapter.notifyDataSetChanged();
        refreshLayout.finishRefresh();
      }
    });
    // Load-more requests the next page with the same filters, and LoadTask appends its rows. The
    // spinner is finished at once rather than when the data arrives.
    refreshLayout.setOnLoadmoreListener((refreshLayout1) -> {
      pageNum += 1;
      getData(state, feilv, pageNum);
      payListAdapter.notifyDataSetChanged();
      refreshLayout1.finishLoadmore();
    });

  }

  // 获取交易列表
  private void getData(String state, String feilvId, int page) {
    // Stored values are read on each call. The window ends at CommUtil.getDate() and begins 60
    // days earlier via getNextDate(stop, -60).
    String merId = sp.getString("merId", "");
    String loginId = sp.getString("loginId", "");
    String sessionId = sp.getString("sessionId", "");
    String stop = CommUtil.getDate();
    String begain = CommUtil.getNextDate(stop, -60);
    LoadTask loadTask = new LoadTask();
    loadTask.execute(new String[] {
      sessionId, merId, loginId, begain, stop, state, feilvId,
        page + "", pageSize
    });
  }

  // 费率窗口
  private void showFeiLvPowWindow() {
    // The popup is a third of the screen wide and tall and is focusable. Its touch interceptor
    // returns false, so touches are handled normally.
    View view = LayoutInflater.from(mainActivity).inflate(
      R.layout.popwindow_layout, null);
    feiLvListView = (ListView) view.findViewById(R.id.pop_listview);
    feiLvListView.setAdapter(
      new PayFeiLvAdapter(mainActivity, list_feilv));
    pop_feilv = new PopupWindow(
      view, getScreenWidth(mainActivity) / 3,
      getScreenHeight(mainActivity) / 3, true);
    pop_feilv.setTouchable(true);
    pop_feilv.setTouchInterceptor(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @ Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });
    pop_feilv.setBackgroundDrawable(getResources().getDrawable(
      R.drawable.tanchukuang));
    // Anchored below txt_pay_state, shifted right by a quarter of the screen width and 26 pixels
    // down.
    pop_feilv.showAsDropDown(txt_pay_state, getScreenWidth(mainActivity) / 4, 26);
    feiLvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @ Override
      public void onItemClick(AdapterView < ?> parent, View view, int position,
        long id) {
        // Choosing a channel restarts at page 1 with an empty list. The gate id is also stored in
        // the field so refresh, load-more and the state filter reuse it.
        pop_feilv.dismiss();
        pageNum = 1;
        list_pay.clear();
        String feilv = list_feilv.get(position).getGateId();
        // The local variable shadows the field, which is why the qualified this is needed.
        MainT4Fragment.this.feilv = feilv;
        getData(state, feilv, pageNum);
      }
    });
  }

  /**
   * Shows the status filter list in a popup a third of the screen wide and a fifth tall, shifted
   * left of txt_pay_state by a thirteenth of the screen width.
   */
  private void showPayStatePowWindow() {
    View view = LayoutInflater.from(mainActivity).inflate(
      R.layout.popwindow_layout, null);
    payStateListView = (ListView) view.findViewById(R.id.pop_listview);
    payStateListView.setAdapter(
      new PayStateAdapter(mainActivity, list_pay_state));
    pop_state = new PopupWindow(
      view, getScreenWidth(mainActivity) / 3,
      getScreenHeight(mainActivity) / 5, true);
    pop_state.setTouchable(true);
    pop_state.setTouchInterceptor(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @ Override
      public boolean onTouch(View v, MotionEvent event) {
        return false;
      }
    });
    pop_state.setBackgroundDrawable(getResources().getDrawable(R.drawable.tanchukuang));
    pop_state.showAsDropDown(txt_pay_state, -getScreenWidth(mainActivity) / 13, 26);
    payStateListView
      .setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @ Override
        public void onItemClick(AdapterView < ?> parent, View view, int position,
          long id) {
          pop_state.dismiss();
          pageNum = 1;
          list_pay.clear();
          // The chosen status code becomes the shared state filter, and its label replaces the
          // text of the trigger view.
          state = list_pay_state.get(position).getPayCode();
          txt_pay_state.setText(list_pay_state.get(position).getPayName());
          getData(state, feilv, pageNum);
        }
      });

  }

  /**
   * Both helpers return the default display's size in pixels through the older Display getters.
   */
  private static int getScreenWidth(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    return display.getWidth();
  }

  private static int getScreenHeight(Context context) {
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    return display.getHeight();
  }

  /**
   * Share results, cancellations and errors from ShareSDK are all ignored.
   */
  @ Override
  public void onComplete(Platform platform, int action, HashMap < String, Object > data) {}

  @ Override
  public void onCancel(Platform platform, int action) {}

  @ Override
  public void onError(Platform platform, int action, Throwable throwable) {}

  /**
   * Opens an SMS composer with no recipient and the text in the sms_body extra, started from the
   * given context.
   */
  private void sendSms(Context context, String text) {
    Intent intent = new Intent(
      Intent.ACTION_SENDTO);
    intent.setData(Uri.parse("smsto:"));
    intent.putExtra("sms_body", text);
    context.startActivity(intent);
  }

}
