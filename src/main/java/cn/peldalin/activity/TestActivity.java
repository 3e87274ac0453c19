/*
 * Shows a paged list of rebate records for the 60 days ending today, filtered by one of three
 * buttons that set rebateLevel. Each load starts a new RebateListTask with merId, the date range,
 * the page number and the page size. The task reads rebateLevel from the activity while it runs in
 * the background and parses one page into its own rows. onPostExecute then appends those rows to
 * the shared itemArr and notifies simpleAdapter. Switching the filter or pulling to refresh resets
 * pageNum to 1, clears itemArr and cancels the running task before starting a new one. Loading
 * more raises pageNum and starts another task without clearing.
 */
package cn.peldalin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.peldalin.R;
import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.CommUtil;
import cn.peldalin.util.Constants;
import cn.peldalin.util.ToastUtils;

import com.scwang.smartrefresh.header.CircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Backing list of simpleAdapter. Rows are added only in onPostExecute and removed only by
     * clear() in the click and refresh handlers, so every change happens on the UI thread.
     */
    private ArrayList<HashMap<String,String>> itemArr=new ArrayList();
    private RefreshLayout refreshLayout;
    private SimpleAdapter simpleAdapter;
    /**
     * Sent as the pageSize parameter, so each request asks for 10 rows.
     */
    private String pageSize = "10";
    /**
     * 1-based page index sent with each request. It is reset to 1 on a filter change or
     * pull-to-refresh, and raised by one before each load-more or onRefresh request.
     */
    private int pageNum = 1;

    private String merId;
    /**
     * Set once in onCreate, together with endDate, to the range returned by CommUtil for the last
     * 60 days, and sent unchanged with every page request.
     */
    private String beginDate;
    private String endDate;

    private TextView tv_title_name;
    private Button back,btn_dl,btn_dj,btn_yj;
    private TextView tv_onetype;
    /**
     * Prefix of the totals header written in onPostExecute; it follows the last chosen filter.
     */
    private String typename;
    /**
     * Latest started task, kept so it can be cancelled. An AsyncTask instance can execute only
     * once, so every new load assigns a fresh instance here.
     */
    private RebateListTask mRebateListTask=new RebateListTask();
    /**
     * Sent as rebateLevel: "0" after dj_yh, "1" after yi_yh and empty after rd_dl or at start. It
     * must be set before execute, because doInBackground reads it when it builds the request.
     */
    private String rebateLevel="";

    @Override
    public void onClick(View v) {
        // Exceptions from any branch are caught and dropped without a message.
        try {
            switch (v.getId()) {
                case R.id.button1:
                    finish();
                    break;
                // Each filter branch keeps the same order: set rebateLevel and typename, go back
                // to page 1, clear the rows, highlight only the chosen button, then replace the
                // running task with one for page 1.
                case R.id.dj_yh://合伙人
                    rebateLevel="0";
                    typename = "合伙人";
                    pageNum=1;
                    itemArr.clear();
                    // Shows the empty list at once. The request still running is cancelled, so only
                    // rows for the new filter appear when onPostExecute notifies the adapter again.
                    simpleAdapter.notifyDataSetChanged();
                    btn_dl.setBackgroundResource(R.color.whilte);
                    btn_yj.setBackgroundResource(R.color.whilte);
                    btn_dj.setBackgroundResource(R.color.bg_color);
                    // cancel(true) may also interrupt the worker thread while it waits on the
                    // request.
                    mRebateListTask.cancel(true);
                    mRebateListTask=new RebateListTask();
                    mRebateListTask.execute(new String[]{merId, beginDate, endDate, String.valueOf(pageNum), pageSize});
                    break;
                case R.id.yi_yh://会员用户
                    rebateLevel="1";
                    typename = "会员用户";
                    pageNum=1;
                    itemArr.clear();
                    simpleAdapter.notifyDataSetChanged();
                    btn_dl.setBackgroundResource(R.color.whilte);
                    btn_yj.setBackgroundResource(R.color.bg_color);
                    btn_dj.setBackgroundResource(R.color.whilte);
                    mRebateListTask.cancel(true);
                    mRebateListTask=new RebateListTask();
                    mRebateListTask.execute(new String[]{merId, beginDate, endDate, String.valueOf(pageNum), pageSize});
                    break;

                case R.id.rd_dl://全部用户
                    rebateLevel="";
                    typename = "全部用户";
                    pageNum=1;
                    itemArr.clear();
                    simpleAdapter.notifyDataSetChanged();
                    btn_dl.setBackgroundResource(R.color.bg_color);
                    btn_yj.setBackgroundResource(R.color.whilte);
                    btn_dj.setBackgroundResource(R.color.whilte);
                    mRebateListTask.cancel(true);
                    mRebateListTask=new RebateListTask();
                    mRebateListTask.execute(new String[]{merId, beginDate, endDate, String.valueOf(pageNum), pageSize});
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.test);
        CommUtil.TitleBar(mContext, R.color.yellow);
        back = (Button) findViewById(R.id.button1);
        back.setOnClickListener(this);

        tv_title_name=(TextView)findViewById(R.id.tv_title);
        tv_title_name.setText("返佣记录");
        refreshLayout = (RefreshLayout) findViewById(R.id.swipe_container);

        refreshLayout.setRefreshHeader(new CircleHeader(this));
        refreshLayout.setPrimaryColorsId(R.color.yellow);
        TextView tv_all = (TextView) findViewById(R.id.tv_all);
        // merId comes from the sp preferences, empty when absent, and is sent as is.
        merId = sp.getString("merId", "");

        ListView listView = (ListView) findViewById(R.id.listView_fanyong);
        // tgRecordSum is shown as stored in preferences; no request here updates this label.
        tv_all.setText("共分享" + sp.getString("tgRecordSum", "") + "用户");
        tv_onetype = (TextView) findViewById(R.id.tv_oneshare);
        typename = "全部用户";

        btn_dl=(Button)findViewById(R.id.rd_dl);
        btn_yj=(Button)findViewById(R.id.yi_yh);
        btn_dj=(Button)findViewById(R.id.dj_yh);
        btn_dj.setOnClickListener(this);
        btn_dl.setOnClickListener(this);
        btn_yj.setOnClickListener(this);
        endDate = CommUtil.getDate();
        // beginDate is 60 days before endDate, so the first request covers the last 60 days up to
        // today.
        beginDate = CommUtil.getNextDate(endDate, -60);

        // Maps the five keys each row gets in doInBackground to the views of item_fanyong, in the
        // same order.
        simpleAdapter = new SimpleAdapter(this, itemArr, R.layout.item_fanyong,
                new String[]{"transDate", "transAmt","rebateAmt", "transMerName", "rebateRate"},
                new int[]{R.id.tv_time, R.id.tv_ed, R.id.tv_lr, R.id.tv_jy, R.id.tv_type});
        listView.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();
        // First load: page 1 with rebateLevel still empty, so it lists all users.
        mRebateListTask.execute(new String[]{merId, beginDate, endDate, String.valueOf(pageNum), pageSize});
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                try {
                    // Pull-to-refresh resets to page 1, clears old rows and cancels the request still
                    // running before the new request appends its rows.
                    pageNum = 1;
                    itemArr.clear();
                    mRebateListTask.cancel(true);
                    mRebateListTask=new RebateListTask();
                    mRebateListTask.execute(new String[]{merId, beginDate, endDate, String.valueOf(pageNum), pageSize});
                    simpleAdapter.notifyDataSetChanged();
                    // finishRefresh runs right after the task starts, so the header closes before
                    // the new rows arrive.
                    refreshlayout.finishRefresh();
                }catch (Exception e){}
            }
        });
        // Load more does not clear itemArr, so the next page's rows are appended below the current
        // ones. Example: after page 1, pageNum becomes 2 and page 2 is requested with pageSize 10.
        refreshLayout.setOnLoadmoreListener(refreshlayout -> {
            try {
                pageNum++;
                mRebateListTask=new RebateListTask();
                mRebateListTask.execute(new String[]{merId, beginDate, endDate, String.valueOf(pageNum), pageSize});
                simpleAdapter.notifyDataSetChanged();
                refreshlayout.finishLoadmore();
            }catch (Exception e){}

        });
    }

    public void myOnclick(View v) {
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancelling stops the last task from delivering a result to the finished activity. dialog
        // is inherited, and it is dismissed only if it was created.
        mRebateListTask.cancel(true);
        if(null!=dialog) {
            dialog.dismiss();
        }
    }
    @Override
    public void onRefresh() {
        // SwipeRefreshLayout callback. It advances to the next page and starts its task after 1000
        // ms through a Handler created on the calling thread.
        pageNum++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRebateListTask=new RebateListTask();
                mRebateListTask.execute(new String[]{merId, beginDate, endDate, String.valueOf(pageNum), pageSize});
            }
        }, 1000);
    }

    /**
     * Fetches one page of rebate rows and returns a summary map for onPostExecute, which appends
     * the rows to itemArr.
     */
    private class RebateListTask extends AsyncTask<String, Integer, HashMap<String, String>> {
        /** This page's rows, parsed in the background and added to itemArr in onPostExecute. */
        private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected HashMap<String, String> doInBackground(String... arg0) {
            // Every path through the loop returns, so each task sends its request once. null comes
            // back only after cancellation, and then AsyncTask calls onCancelled instead of
            // onPostExecute.
            while (!isCancelled()) {
                // info carries the summary to onPostExecute. pageNum is put in before the request
                // so every returned map has it, letting onPostExecute tell page 1 from later
                // pages.
                HashMap<String, String> info = new HashMap<String, String>();

                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("merId", arg0[0]);
                    params.put("beginDate", arg0[1]);
                    params.put("endDate", arg0[2]);
                    params.put("pageNum", arg0[3]);
                    params.put("pageSize", arg0[4]);
                    // rebateLevel is read from the activity at this point rather than passed in
                    // arg0.
                    params.put("rebateLevel", rebateLevel);

                    params.put("clientModel", Build.MODEL);
                    params.put("appId", Constants.APPID);
                    info.put("pageNum", arg0[3]);
                    String result = HttpRequest.getResponse(Constants.server_host + Constants.server_queryRebateInList_url, params);

                    // A response equal to "999999" skips parsing and yields respCode "999" with a
                    // message that onPostExecute shows as a toast.
                    if ("999999".equals(result)) {
                        info.put("respCode", "999");
                        info.put("respDesc", "获取信息异常!");
                        return info;
                    }

                    JSONObject jsonO = new JSONObject(result);

                    String respCode = jsonO.getString("respCode");
                    String respDesc = jsonO.getString("respDesc");
                    String recordSum = "0";
                    // Rows are parsed only for "000" with a positive totalNum. A totalNum that is
                    // not numeric throws NumberFormatException and ends as respCode "999".
                    if (respCode.equals("000") && Integer.parseInt(jsonO.getString("totalNum")) > 0) {

                        JSONArray orderArr = jsonO.getJSONArray("ordersInfo");
                        for (int i = 0; i < orderArr.length(); i++) {
                            HashMap<String, String> item = new HashMap<String, String>();
                            JSONObject order = orderArr.getJSONObject(i);
                            // recordSum ends as the size of this page and stays "0" when no rows
                            // are parsed. Example: 7 orders give "7".
                            recordSum = orderArr.length() + "";
                            // The shown date joins the date and the time, each formatted by
                            // CommUtil, with a space.
                            item.put("transDate", CommUtil.addBarToDateString(order.getString("transDate")) + " " + CommUtil.addColonToTimeString(order.getString("transTime")));
                            item.put("transAmt", order.getString("transAmt"));
                            item.put("rebateAmt", order.getString("rebateAmt"));
                            item.put("transMerName", CommUtil.addUser(order.getString("transMerName")));
                            item.put("rebateRate", order.getString("rebateRate"));
                            rows.add(item);
                        }
                    }
                    // These keys are read for every response code. If either is missing, getString
                    // throws JSONException and the result becomes respCode "999" with an empty
                    // respDesc.
                    String totalRebateAmt = jsonO.getString("totalRebateAmt");
                    String totalNum = jsonO.getString("totalNum");
                    info.put("totalRebateAmt", totalRebateAmt);

                    info.put("totalNum", totalNum);
                    info.put("respCode", respCode);
                    info.put("respDesc", respDesc);
                    info.put("recordSum", recordSum + "");

                    return info;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    info.put("respCode", "999");
                    info.put("respDesc", "");
                    return info;
                } catch (JSONException e) {
                    e.printStackTrace();
                    info.put("respCode", "999");
                    info.put("respDesc", "");
                    return info;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            super.onPostExecute(result);
            String respCode = result.get("respCode");
            String respDesc = result.get("respDesc");
            String orderSize = result.get("recordSum");
            String pageNums = result.get("pageNum");
            String totalNum = result.get("totalNum");
            String totalRebateAmt = result.get("totalRebateAmt");
            // The header is written for every result that carries totals, before respCode is
            // checked.
            if (totalNum != null) {
                tv_onetype.setText(typename + totalNum + "笔\n累计返佣" + totalRebateAmt + "元");
            }
            // "008" opens a dialog whose only button starts LoginActivity and finishes this
            // screen.
            if ("008".equals(respCode)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TestActivity.this);
                builder.setTitle("提示");
                builder.setMessage(respDesc);
                builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(TestActivity.this, LoginActivity.class);

                        startActivity(intent);
                        finish();
                    }
                });
                builder.create().show();
            } else {
                // Any code other than "000" shows respDesc as a toast and leaves itemArr
                // unchanged.
                if (!"000".equals(respCode)) {
                    ToastUtils.showToast(TestActivity.this, respDesc);
                } else {
                    itemArr.addAll(rows);
                    simpleAdapter.notifyDataSetChanged();
                    // An empty page 1 means there are no records; an empty later page means the
                    // end was reached. Example: page 3 with recordSum "0" shows the no-more toast.
                    if (pageNums.equals("1")) {
                        if ("0".equals(orderSize)) {
                            showToast("还没有返佣记录");
                        }
                    } else {
                        if ("0".equals(orderSize)) {
                            showToast("已无更多记录!");
                        }
                    }


                }
            }
        }
    }

}
