/*
 * Loads a merchant's home-tab summary and launches feature pages from it. onCreateView inflates
 * the layout and registers with EventBus. cache() then reads ids from the "pos" preferences and
 * calls init3(), which binds views and starts three AsyncTasks, and initBanner() posts the banner
 * query. InitTask chains six server queries and stops at the first code other than "000"; on full
 * success it writes the results back to "pos" and fills the four summary fields. Pull-to-refresh
 * and a DataEvent of "item_1" re-run InitTask. onClick and the banner listener map a view id or
 * action keyword to an activity launch, mostly WebViewActivity with a URL built from Constants and
 * merId.
 */
package cn.peldalin.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.peldalin.R;
import cn.peldalin.activity.KefuActivity;
import cn.peldalin.activity.Liq1Activity;
import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.MainAct;
import cn.peldalin.activity.MyToZhuanZhangActivity;
import cn.peldalin.activity.NorRecv1Activity;
import cn.peldalin.activity.PayListActivity;
import cn.peldalin.activity.PayTypeActivity;
import cn.peldalin.activity.PushMessageActivity;
import cn.peldalin.activity.RebateOutActivity;
import cn.peldalin.activity.ScoreDetailsAcitivty;
import cn.peldalin.activity.Statistics_Activity;
import cn.peldalin.activity.WebViewActivity;
import cn.peldalin.activity.YijianAct;
import cn.peldalin.eneity.DataEvent;
import cn.peldalin.eneity.ImageList;
import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.CommUtil;
import cn.peldalin.util.Constants;
import cn.peldalin.util.ToastUtils;
import cn.peldalin.view.CircularAnimUtil;
import cn.peldalin.view.MarqueeTextView;
import cn.peldalin.view.MarqueeView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.scwang.smartrefresh.header.CircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.okhttp.Request;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZViewHolder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fragment implements the click, page-change and XBanner adapter callbacks itself, so one
 * instance is the listener for every clickable view, for the dot pager and for the banner image
 * loader.
 */
@SuppressLint({ "HandlerLeak", "InflateParams", "RtlHardcoded" })
public class MainT3Fragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener, XBanner.XBannerAdapter{

	// Shared by every BannerViewHolder because the field is static. Universal Image Loader caches
	// in memory and on disk and rounds corners with a radius of 20 pixels. It shows banner_default
	// while loading or when the URI is empty.
	private static DisplayImageOptions mOptions=new DisplayImageOptions.Builder()
			.cacheInMemory(true)//是否加载后缓存
			.showImageForEmptyUri(R.drawable.banner_default)//设置空值的URI
			.showImageOnLoading(R.drawable.banner_default)//设置正在加载
			.displayer(new RoundedBitmapDisplayer(20))//设置圆角
			.cacheOnDisk(true)//是否磁盘缓存
			.build();
	// Root view inflated in onCreateView. init3, initBanner and initBottomDots look up their views
	// through it, so each of them needs onCreateView to have set it first.
	private View t3Layout;
	private RefreshLayout refreshLayout;
	// Host activity, cast from getActivity() in onCreateView. It is the Context for intents,
	// preferences and toasts, including inside task callbacks that run after the network call
	// returns.
	private MainAct mainActivity;
	// InitTask.onPostExecute fills these with the PAY0 balance, the bjStockNum value, the JF00
	// balance and the RATE balance. init3 gives click handlers to all of them except tv_qq.
	private TextView tv_ye, tv_qq, tv_jf, tv_jj;
	// Of these, init3 binds lay_1 through lay_8 to the main_* menu items. onClick also passes each
	// one as the origin view of the circular reveal when it opens that item's page.
	private View lay_1, lay_2, lay_3, lay_4, lay_5, lay_6, lay_7, lay_8, lay_9, lay_10, lay_11, lay_12, lay_13,
			lay_14, lay_15, lay_16, lay_17, lay_18;
	private View main_t3_paylist;
	private String isAuthentication;
	// Handle on the "pos" preferences file, set by cache(). onEvent reads merId and loginId from
	// it again, so ids saved by a later login are used.
	private SharedPreferences sp;
	// Index of the dot currently disabled as the page marker. initBottomDots resets it to 0 and
	// setCurrentDot moves it.
	private int currentIndex;
	private LinearLayout ll;
	private ImageView[] dots;
	// Its size decides how many dots initBottomDots takes from the ll container. setCurrentDot
	// uses it as the upper bound of a valid page index.
	private List<Fragment> list;
	private ViewPager vp;
	private ImageView iv_message;
	private TextView tv_message, tv_zz;
	// Merchant id from the "pos" preferences, empty when the key is absent. Most requests and
	// built URLs in this class carry it.
	private String merId;
	private String sessionId;
	// Message query window, set by cache() and passed to ShowMessageTask as params[3] and
	// params[4].
	private String beginDate;
	private String endDate;
	// Sent as strings to ShowMessageTask. init3 requests page 1 with a page size of 10.
	private int pageNum=1;
	private String pageSize="10";
	private String loginId;
	private ImageView iv_close;
	private View view;
	// A new dialog is built on each btn_live click. The iv_close branch of onClick dismisses it,
	// so that branch relies on an earlier btn_live click having set this field.
	private Dialog Wxdialog;
	private TextView tv_mdm, tv_sc;
	private View tv_quick, tv_sm;
	// Banner view found in initBanner. onResume and onStop start and stop its auto-play, so
	// initBanner must run in onCreateView before the fragment resumes.
	private XBanner mAdView;
	private MZBannerView mMZBanner;
	private View view1;
	// API level, read once when the fragment is constructed. onCreateView compares it with KITKAT
	// to decide whether view1 is shown.
	private final int sdk = Build.VERSION.SDK_INT;
	//接口返回json
	private ImageList imageList;
	// Image paths in response order. Index i here and index i in imageList.getImageInfo() describe
	// the same slide, which lets loadBanner and the item click listener both rely on XBanner's
	// position.
	private List<String> bannerNames;
	private MarqueeTextView marqueeView;
		// Scratch URL reused by several onClick branches. Each branch rebuilds it before putting
		// it in its intent.
		private String url;
		private TextView tv_quick1, tv_qr_code1, tv_kjsk, tv_skm;
		private ImageView iv_live;
		private List<String> info = new ArrayList<String>();
		// First message text from ShowMessageTask, written in doInBackground and read in
		// onPostExecute; AsyncTask makes the background write visible to the main thread. The
		// field keeps its old value when a query returns no records.
		private String showMessage;
		
	//今日奖励
	private MarqueeView todayRewardView;
	// Lines for the reward ticker. GetFanyongTask fills them and passes the list to
	// todayRewardView.startWithList.
	private List<String> list_Reward = new ArrayList<String>();

	// Builds the extSysId 0020 login URL from the server host, agent id and merId and opens it in
	// WebViewActivity titled 自己借, revealing from the given view. The url parameter is reassigned
	// here, so its incoming value does not affect the page.
	private void openLoanPage(String url, View view) {
		Intent intent4 = new Intent(mainActivity, WebViewActivity.class);
		url = Constants.server_host + Constants.server_extSysLogin_url+ "?agentId="+Constants.server_agent_id
				+"&merId="+ merId+ "&extSysId=0020";
		intent4.putExtra("url", url);
		intent4.putExtra("title", "自己借");
		intent4.putExtra("type", "贷款");
		CircularAnimUtil.startActivity(mainActivity, intent4, view,
		// 设置背景颜色
				R.color.white);
	}

	// Loads session state from "pos" and then binds the view through init3, so it must run after
	// t3Layout and mainActivity are set. Missing keys read as empty strings, and the tasks send
	// them as they are.
	private void cache() {
		sp = mainActivity.getSharedPreferences("pos", Context.MODE_PRIVATE);

		loginId  = sp.getString("loginId", "");
		merId = sp.getString("merId", "");
		loginId = sp.getString("loginId", "");
		isAuthentication = sp.getString("isAuthentication", "");
		sessionId = sp.getString("sessionId", "");
		merId = sp.getString("merId", "");
		// The window spans 60 days: whatever day CommUtil.getDate() returns becomes endDate, and
		// beginDate is the day CommUtil.getNextDate reports 60 days before it.
		endDate = CommUtil.getDate();
		beginDate = CommUtil.getNextDate(endDate, -60);
		init3();
	}
	// View holder for an MZBannerView. createView inflates one banner_item page and keeps its
	// ImageView, and onBind loads the string data, an image URI, into that same view with
	// mOptions. Being static, it holds no reference to the fragment.
	public static class BannerViewHolder implements MZViewHolder<String>{
		private ImageView mImageView;

		@Override
		public View createView(Context context){
			// 返回页面布局文件
			View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
			mImageView = (ImageView) view.findViewById(R.id.banner_image);
			return view;
		}

		@Override
		public void onBind(Context context, int position, String data){
			// 数据绑定
			ImageLoader.getInstance().displayImage(data,mImageView,mOptions);
		}
	}
	// Binds the clickable views to this fragment and sets up pull-to-refresh. When a network is
	// available it starts InitTask for the summary, GetFanyongTask for the ticker and
	// ShowMessageTask for the marquee. Without a network it only shows a toast, and nothing loads
	// until a refresh or an event.
	private void init3() {
		
		marqueeView = (MarqueeTextView) t3Layout.findViewById(R.id.marqueeView);

		refreshLayout = (RefreshLayout)t3Layout.findViewById(R.id.refreshLayout);

		//设置 Header 为圆圈
		refreshLayout.setRefreshHeader(new CircleHeader(getActivity()));
		refreshLayout.setPrimaryColorsId(R.color.yellow);

		tv_quick = t3Layout.findViewById(R.id.tv_quick1);
		tv_sm = t3Layout.findViewById(R.id.tv_sm1);
		tv_quick.setOnClickListener(this);
		tv_sm.setOnClickListener(this);
		lay_1 = t3Layout.findViewById(R.id.main_yue);
		lay_2 = t3Layout.findViewById(R.id.main_fanyong);
		lay_3 = t3Layout.findViewById(R.id.main_yue1);
		lay_4 = t3Layout.findViewById(R.id.main_daikuan);
		lay_5 = t3Layout.findViewById(R.id.main_daedai);
		lay_6 = t3Layout.findViewById(R.id.main_caipiao);
		lay_7 = t3Layout.findViewById(R.id.main_fanyong1);
		lay_8 = t3Layout.findViewById(R.id.main_huankuan1);
		lay_1.setOnClickListener(this);
		lay_2.setOnClickListener(this);
		lay_3.setOnClickListener(this);
		lay_4.setOnClickListener(this);
		lay_5.setOnClickListener(this);
		lay_6.setOnClickListener(this);
		lay_7.setOnClickListener(this);
		lay_8.setOnClickListener(this);
		iv_message = (ImageView) t3Layout.findViewById(R.id.iv_right);
		iv_message.setOnClickListener(this);
		tv_mdm = (TextView) t3Layout.findViewById(R.id.tv_mdm);
		tv_sc = (TextView) t3Layout.findViewById(R.id.tv_sc);
		tv_mdm.setOnClickListener(this);
		tv_sc.setOnClickListener(this);
		tv_ye = (TextView) t3Layout.findViewById(R.id.tv_ye);
		tv_qq = (TextView) t3Layout.findViewById(R.id.tv_qq);
		tv_jf = (TextView) t3Layout.findViewById(R.id.tv_jf);
		tv_jj = (TextView) t3Layout.findViewById(R.id.tv_jj);
		tv_ye.setOnClickListener(this);
		tv_jf.setOnClickListener(this);
		tv_jj.setOnClickListener(this);
		todayRewardView = (MarqueeView)t3Layout.findViewById(R.id.todayReward);
		//下拉刷新
		refreshLayout.setOnRefreshListener((new OnRefreshListener() {

			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// finishRefresh runs right after execute, so the spinner closes before InitTask
				// returns, and the new figures arrive later through onPostExecute. Only InitTask
				// is re-run here, not the ticker or the marquee task.
				if (CommUtil.isConnected(mainActivity)) {
					new InitTask().execute(merId, loginId, "J");
					refreshlayout.finishRefresh();
				} else {
					ToastUtils.showToast(mainActivity, "您当前手机没有网络");
					refreshlayout.finishRefresh();
				}
			}
		}));
		if (CommUtil.isConnected(mainActivity)) {
			new InitTask().execute(merId, loginId, "J");
			// GetFanyongTask's doInBackground reads none of its arguments, so the empty string
			// only fills the varargs call. The ShowMessageTask call below passes sessionId, merId,
			// loginId, beginDate, endDate, pageNum and pageSize as params[0] to params[6].
			new GetFanyongTask().execute("");
			//获取滚动消息
			new ShowMessageTask().execute(sessionId, merId, loginId, beginDate,  endDate, String.valueOf(pageNum), pageSize);

		} else {
			ToastUtils.showToast(mainActivity, "您当前手机没有网络");
		}
	}

	// Fetches the banner list with an asynchronous OkHttpUtils POST and wires the banner's adapter
	// and click listener at once. The slides appear only when onResponse calls setData. Until that
	// response, imageList is null and bannerNames is empty.
	private void initBanner() {
		bannerNames = new ArrayList<String>();
		mAdView = (XBanner) t3Layout.findViewById(R.id.banner_1);
		// This local sp shadows the field but opens the same "pos" file. The click listener below
		// reads ids from it at click time.
		final SharedPreferences sp = mainActivity.getSharedPreferences("pos", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = sp.edit();
		OkHttpUtils
				.post()
				.url(Constants.server_host + Constants.server_queryClientImg_url)
				.addParams("agentId", Constants.server_agent_id)
				.addParams("appId", Constants.APPID)
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Request request, Exception e) {
						// A failed request leaves bannerNames empty, so the banner shows no
						// slides.
						Toast.makeText(mainActivity,"请检查网络",Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onResponse(String bannerinfo) {
						Log.i("wang","banner:"+bannerinfo);
						// json字符串解析
						imageList = new ImageList();
						// A respCode other than "000" leaves the banner without data. A parse
						// failure or missing field is caught and only printed.
						try {
									imageList = JSON.parseObject(bannerinfo, ImageList.class);
										if(imageList.getRespCode().equals("000")){
										for(int i=0;i<imageList.getImageInfo().size();i++){
											// Each slide's date key is written only once. For
											// index 0 the key is banner_date0 and its value is
											// getImgDate() followed by getImgTime(). A later
											// response with a new date for that index leaves the
											// stored value as it is. apply() writes in the
											// background.
											if(TextUtils.isEmpty(sp.getString("banner_date"+i,""))){
												editor.putString("banner_date"+i,imageList.getImageInfo().get(i).getImgDate()
														+imageList.getImageInfo().get(i).getImgTime());
												editor.apply();
											}
											// Paths are added in server order, keeping bannerNames
											// index i aligned with getImageInfo().get(i).
											bannerNames.add(imageList.getImageInfo().get(i).getImgPath());
											Log.i("wang",imageList.getImageInfo().get(i).getImgPath());
										}
										//设置轮播图片
										mAdView.setData(bannerNames,null);//第二个参数为提示文字资源集合
										//设置轮播动画效果
										mAdView.setPageTransformer(Transformer.Default);}
								}
								catch (Exception e){ e.printStackTrace();}
							}
						});
				//加载banner
                mAdView.setmAdapter(this);
		//设置轮播点击事件
		mAdView.setOnItemClickListener(new XBanner.OnItemClickListener() {
			@Override
			public void onItemClick(XBanner banner, int position) {
				// Ids are read from preferences at click time, not from the fragment's fields, so
				// they reflect whatever the "pos" file holds at that moment.
				String merId =sp.getString("merId", "");
				String loginId = sp.getString("loginId", "");
				// An actionsPath containing "http" anywhere is opened directly as a page. Any
				// other value is matched against the fixed keywords below, and a value that
				// matches none of them does nothing.
				if (imageList.getImageInfo().get(position).getActionsPath().contains("http")){
					Intent intentweb = new Intent(mainActivity,WebViewActivity.class);
					intentweb.putExtra("url",imageList.getImageInfo().get(position).getActionsPath());
					intentweb.putExtra("type","关于我们");
					intentweb.putExtra("title","伍卡富");
					mainActivity.startActivity(intentweb);
				}
				else {
					String s =imageList.getImageInfo().get(position).getActionsPath();
					// The balance, commission and accumulate keywords open the same activities as
					// the tv_ye, tv_jj and tv_jf fields do in onClick.
					if (s.equals("balance")){
						Intent intent = new Intent(mainActivity, Statistics_Activity.class);
						mainActivity.startActivity(intent);
					}
					else if(s.equals("commission")){
						Intent intent = new Intent(mainActivity, RebateOutActivity.class);
						mainActivity.startActivity(intent);
					}
					else if (s.equals("located")){
						// Same extSysId 0017 page as the tv_mdm branch of onClick, under a
						// different title.
						Intent click = new Intent(mainActivity,WebViewActivity.class);
						String url1=Constants.server_host+ Constants.server_extSysLogin_url + "?agentId="+Constants.server_agent_id
								+"&merId="+ merId+ "&extSysId=0017";
						click.putExtra("url", url1);
						click.putExtra("type", "关于我们");
						click.putExtra("title", "门店登记");
						mainActivity.startActivity(click);
					}
					else if (s.equals("repayment")){
						Intent click = new Intent(mainActivity,WebViewActivity.class);
						String url1=Constants.server_host+ Constants.server_extSysLogin_url+ "?agentId="+Constants.server_agent_id
								+"&merId="+ merId+ "&extSysId=0012";
						click.putExtra("url", url1);
						click.putExtra("type","关于我们");
						click.putExtra("title","信用卡还款");
						mainActivity.startActivity(click);
					}
					else if (s.equals("apply")){
						String url1=Constants.server_host+ Constants.server_extSysLogin_url+ "?agentId="+Constants.server_agent_id
								+"&merId="+ merId+ "&extSysId=0035";
						// Started with getActivity() rather than mainActivity; both refer to the
						// same host while the fragment is attached.
						Intent intentbank = new Intent(getActivity(), WebViewActivity.class);
						intentbank.putExtra("url", url1);
						intentbank.putExtra("falg","xyk");
						intentbank.putExtra("title", "信用卡申请");
						mainActivity.startActivity(intentbank);
					}
					else if (s.equals("accumulate")){
						Intent intent = new Intent(mainActivity, ScoreDetailsAcitivty.class);
						mainActivity.startActivity(intent);
					}
					else if (s.equals("recharge")){
						Intent click = new Intent(mainActivity, WebViewActivity.class);
						String url1=Constants.server_host+ Constants.server_extSysLogin_url + "?agentId="+Constants.server_agent_id
								+"&merId="+ merId+ "&extSysId=0001";
						click.putExtra("url", url1);
						click.putExtra("type","关于我们");
						click.putExtra("title","手机充值");
						mainActivity.startActivity(click);
					}
					else if (s.equals("share")){
						// Unlike the extSysLogin branches, this URL uses the QR-code endpoint and
						// also carries loginId and the app id.
						Intent click = new Intent(mainActivity, WebViewActivity.class);
						String	url =Constants.server_host+ Constants.server_createtgqrcode_url+ "?agentId="+Constants.server_agent_id
								+"&merId="+ merId+"&loginId="+ loginId+"&appId="+ Constants.APPID;
						click.putExtra("url", url);
						click.putExtra("title", "二维码分享");
						mainActivity.startActivity(click);
					}
					else if (s.equals("instructions")){
						// The instructions, contact and agreement pages are fixed paths under
						// server_host and carry no merchant id.
						Intent click= new Intent(mainActivity,WebViewActivity.class);
						String url=Constants.server_host+"/manual";
						click.putExtra("url",url);
						click.putExtra("type","操作手册");
						click.putExtra("title","操作手册");
						mainActivity.startActivity(click);
					}
					else if (s.equals("contact")){
						Intent click= new Intent(mainActivity,WebViewActivity.class);
						String url=Constants.server_host+"/about.html";
						click.putExtra("url",url);
						click.putExtra("title","关于我们");
						click.putExtra("type","关于我们");
						mainActivity.startActivity(click);
					}
					else if (s.equals("agreement")){
						Intent click= new Intent(mainActivity,WebViewActivity.class);
						String url=Constants.server_host+"/xieyi.html";
						click.putExtra("url",url);
						click.putExtra("title","用户协议");
						click.putExtra("type","关于我们");
						mainActivity.startActivity(click);
					}
					else if (s.equals("cp")){
						String url1=Constants.server_host+ Constants.server_extSysLogin_url+ "?agentId="+Constants.server_agent_id
								+
								"&merId="+ merId+ "&extSysId=0032";
						Intent click= new Intent(mainActivity,WebViewActivity.class);
						click.putExtra("url",url1);
						click.putExtra("title","彩票");
						mainActivity.startActivity(click);
					}
					else if (s.equals("reward")){
						Intent intentbank= new Intent(mainActivity,WebViewActivity.class);
						String url1=Constants.server_host+ Constants.server_extSysLogin_url+ "?agentId="+Constants.server_agent_id
								+
								"&merId="+ merId+ "&extSysId=0040";
						intentbank.putExtra("url", url1);
						intentbank.putExtra("title", "鼓励金");
						intentbank.putExtra("type","贷款");
						mainActivity.startActivity(intentbank);
					}
					else if (s.equals("zjd")){
						// Builds the same extSysId 0020 URL as openLoanPage, but opens it with a
						// plain startActivity instead of the reveal animation.
						Intent intent4= new Intent(mainActivity,WebViewActivity.class);
						String url1=Constants.server_host+ Constants.server_extSysLogin_url + "?agentId="+Constants.server_agent_id
								+
								"&merId="+ merId+ "&extSysId=0020";
						intent4.putExtra("url", url1);
						intent4.putExtra("type", "关于我们");
						intent4.putExtra("title", "自己借");
						mainActivity.startActivity(intent4);
					}
					else if(s.equals("remittance")){
						Intent intent = new Intent(mainActivity, MyToZhuanZhangActivity.class);
						mainActivity.startActivity(intent);
					}
				}
			}
		});
	}

	// Treats the first list.size() children of ll as ImageView dots, tags each with its index and
	// sends its clicks to onClick. It then disables dot 0 to mark the first page. It requires list
	// to be set and ll to hold at least that many ImageView children.
	private void initBottomDots() {
		int len = list.size();
		ll = (LinearLayout) t3Layout.findViewById(R.id.ll);
		dots = new ImageView[len];
		for (int i = 0; i < len; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}

	// An index outside 0 to list.size()-1, or equal to the current one, is ignored. Otherwise the
	// new dot is disabled and the old one enabled. Example: with currentIndex 0 and position 2,
	// dots[2] is disabled, dots[0] is enabled and currentIndex becomes 2.
	private void setCurrentDot(int position) {
		if (position < 0 || position > list.size() - 1
				|| currentIndex == position) {
			return;
		}
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = position;
	}

	@Override
	public void onPageScrollStateChanged(int state){
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2){
	}

	// Keeps the dot marker in step with the page the ViewPager selects.
	@Override
	public void onPageSelected(int index){
		setCurrentDot(index);
	}

	// XBanner calls this for each slide, and position indexes bannerNames. Glide ties the load to
	// this fragment's lifecycle and shows banner_default while loading and on error. The cast
	// requires XBanner to pass an ImageView.
	@Override
	public void loadBanner(XBanner banner, Object model, View view, int position) {
		//在此方法中加载图片并展示
		Glide.with(this).load(bannerNames.get(position)).placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into((ImageView) view);
	}

	// Dispatches on the clicked view's id. Each case builds an intent and usually opens it with
	// CircularAnimUtil, revealing from the clicked view on a white background. The whole switch
	// sits in a try whose catch ignores the exception, so a branch that throws opens nothing.
	@Override
	public void onClick(View v){
		try{
			switch (v.getId()){
			//显示消息
			case R.id.iv_right:
				startActivity(new Intent(mainActivity, PushMessageActivity.class));
				break;
			case R.id.iv_close:
				Wxdialog.dismiss();
				break;
			// Each click inflates lay_live into a new ActionSheetDialogStyle dialog. The dialog is
			// stretched to full width and placed at the left, vertically centred, and its close
			// icon is wired back to this handler.
			case R.id.btn_live: //广播

				view = LayoutInflater.from(mainActivity).inflate(R.layout.lay_live,null);
				Wxdialog = new Dialog(mainActivity, R.style.ActionSheetDialogStyle);

				iv_close = (ImageView) view.findViewById(R.id.iv_close);

				iv_close.setOnClickListener(this);


				Wxdialog.setContentView(view);

				Window windowbf = Wxdialog.getWindow();
				windowbf.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				WindowManager.LayoutParams lpbf = windowbf.getAttributes();
				lpbf.width = WindowManager.LayoutParams.MATCH_PARENT;
				lpbf.x = 0;
				lpbf.y = 0;

				windowbf.setAttributes(lpbf);
				Wxdialog.show();
				break;
			case R.id.tv_quick1: // 快捷收款
				Intent intent = new Intent(mainActivity, NorRecv1Activity.class);
				// 设置左右进入退出动画
				CircularAnimUtil.startActivity(mainActivity, intent, tv_quick,
				// 设置背景颜色
						R.color.white);
				break;

			// The QR page gets a URL carrying merId, liqType T0 and model images, plus the type
			// extra "1".
			case R.id.tv_sm1: // 二维码
				Intent sm = new Intent(mainActivity, Liq1Activity.class);
				url = Constants.server_host
						+ Constants.server_doRecvQrCode_url + "?agentId="
						+ Constants.server_agent_id + "&merId=" + merId
						+ "&liqType=T0&model=images";
				sm.putExtra("url", url);
				sm.putExtra("title", "二维码收银");
				sm.putExtra("type", "1");
				CircularAnimUtil.startActivity(mainActivity, sm,
						tv_sm,
						R.color.white);
				break;

			case R.id.tv_mdm: //商户登记
				Intent mer = new Intent(mainActivity, WebViewActivity.class);
				url=Constants.server_host+ Constants.server_extSysLogin_url + "?agentId="+
						Constants.server_agent_id + "&merId="+ merId+ "&extSysId=0017";
				mer.putExtra("url", url);
				mer.putExtra("title", "商户登记");
				CircularAnimUtil.startActivity(mainActivity, mer,
						tv_mdm,
						R.color.white);
				break;
			case R.id.tv_sc: //商城
				Intent ordermall = new Intent(mainActivity, WebViewActivity.class);
				url=Constants.server_shangcheng+"agentId="+Constants.server_agent_id+"&merId="+merId+"&chk="+"YOUR_MALL_CHK";
				ordermall.putExtra("url", url);
				ordermall.putExtra("type", "信用卡还款");
				ordermall.putExtra("title", "商城");
				CircularAnimUtil.startActivity(mainActivity, ordermall,
						tv_sc,
						R.color.white);
				break;
			//Tab3功能菜单
			case R.id.main_yue:
				Intent fangwei= new Intent(mainActivity,PayTypeActivity.class);
				CircularAnimUtil.startActivity(mainActivity, fangwei,
						lay_1,
						R.color.white);
				break;
			// Unlike its neighbours, this item opens with a plain startActivity, and the order
			// page's merId is prefixed with "wkf_".
			case R.id.main_fanyong:
				Intent intentwx = new Intent(mainActivity, WebViewActivity.class);
				url = "https://order-portal.example/order/index.jsp?merId="+"wkf_"+merId;
				intentwx.putExtra("url",url);
				intentwx.putExtra("title", "二维码收银");
				intentwx.putExtra("type", "信用卡还款");
				mainActivity.startActivity(intentwx);
				break;
				
				//奇还卡管家
			case R.id.main_yue1:
				// Opens a fixed download page that carries no merchant id.
				Intent erwei = new Intent(mainActivity, WebViewActivity.class);
				erwei.putExtra("url", "http://test.app-download.example//page/share/download.html?plaId=8&appId=30");
				erwei.putExtra("title", "奇还卡管家");
				erwei.putExtra("type", "1");
				CircularAnimUtil.startActivity(mainActivity, erwei,
						lay_3,
						R.color.white);
				break;
			case R.id.main_fanyong1:
				Intent jiaoyi = new Intent(mainActivity, PayListActivity.class);
				CircularAnimUtil.startActivity(mainActivity, jiaoyi,
						lay_7,
						R.color.white);
				break;
				//我要贷款
			case R.id.main_daikuan:
				 Intent loan_loanIntent = new Intent(mainActivity, WebViewActivity.class);//跳转我要贷款
				loan_loanIntent.putExtra("url", "http://loans-portal.example/wxportal/loans/loansList?org_id=003300000000");
				loan_loanIntent.putExtra("title", "自己借");
				loan_loanIntent.putExtra("type", "信用卡还款");
				CircularAnimUtil.startActivity(mainActivity, loan_loanIntent,
						lay_4,
						R.color.white);
				break;
			// Opens YijianAct rather than WebViewActivity, passing the same extSysId 0020 URL that
			// openLoanPage uses.
			case R.id.main_daedai:
				Intent daiIntent1 = new Intent(mainActivity, YijianAct.class);//代还
				url = Constants.server_host + Constants.server_extSysLogin_url+ "?agentId="+Constants.server_agent_id
						+"&merId="+ merId+ "&extSysId=0020";
				daiIntent1.putExtra("url", url);
				daiIntent1.putExtra("type", "信用卡还款");
				daiIntent1.putExtra("title", "自己借");
				CircularAnimUtil.startActivity(mainActivity, daiIntent1,
						lay_5,
						R.color.white);
				break;
			case R.id.main_caipiao:
				Intent cpb = new Intent(mainActivity, WebViewActivity.class);//彩票宝
				url = Constants.server_host + Constants.server_extSysLogin_url+ "?agentId="+Constants.server_agent_id
						+"&merId="+ merId+ "&extSysId=0032";
				cpb.putExtra("url", url);
				cpb.putExtra("title", "彩票");
				CircularAnimUtil.startActivity(mainActivity, cpb,
						lay_6,
						R.color.white);
				break;
			// The main_huankuan1 item opens KefuActivity.
			case R.id.main_huankuan1:
				Intent kefu = new Intent(mainActivity, KefuActivity.class);//客服中心
				CircularAnimUtil.startActivity(mainActivity, kefu,
						lay_8,
						R.color.white);
				break;
			// tv_ye, tv_jf and tv_jj open Statistics_Activity, ScoreDetailsAcitivty and
			// RebateOutActivity. These are the same targets as the banner's balance, accumulate
			// and commission keywords.
			case R.id.tv_ye:
				Intent mainIntent = new Intent(mainActivity, Statistics_Activity.class);
				CircularAnimUtil.startActivity(mainActivity, mainIntent,
						tv_ye,
						R.color.white);
				break;
			case R.id.tv_jf:
				Intent intent2 = new Intent(mainActivity, ScoreDetailsAcitivty.class);
				CircularAnimUtil.startActivity(mainActivity, intent2,
						tv_jf,
						R.color.white);
				break;
			case R.id.tv_jj:
				Intent intent3 = new Intent(mainActivity, RebateOutActivity.class);
				CircularAnimUtil.startActivity(mainActivity, intent3,
							tv_jj,
							R.color.white);
				break;
			default:
				break;
			}
		}catch (Exception e){
		}
	}

	// Order matters here. The layout and host are set before cache(), whose init3 looks up views
	// and starts tasks. initBanner must run here so that mAdView exists before onResume. Inflating
	// with a null parent means the root's layout_* attributes are not applied.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState){
		t3Layout = inflater.inflate(R.layout.main_3_layout, null);
		mainActivity = (MainAct) getActivity();
		// Paired with the unregister call in onDestroy; a view created again keeps the one
		// registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		cache();
		initBanner();
		view1 = t3Layout.findViewById(R.id.view);
		// On API 19 and above, view1 is made visible; below that it keeps the visibility set in
		// main_3_layout.
		if (sdk>=Build.VERSION_CODES.KITKAT) {
			view1.setVisibility(View.VISIBLE);
		}
		return t3Layout;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// Reacts only to a message of "item_1", reloading merId and loginId from preferences before
	// re-running InitTask. With no network, any event, whatever its message, shows the offline
	// toast. EventBus calls this on the posting thread by default.
	@Subscribe
	public void onEvent(DataEvent event){
		if (CommUtil.isConnected(mainActivity)) {
			if (event.message.equals("item_1")){
				merId = sp.getString("merId", "");
				loginId =  sp.getString("loginId", "");
				new InitTask().execute(merId, loginId, "J");
			}
		} else {
			ToastUtils.showToast(mainActivity, "您当前手机没有网络");
		}
	}

	// Auto-play runs only while the fragment is resumed; onStop halts it.
	@Override
	public void onResume()
	{
		super.onResume();
		//开始轮播
		mAdView.startAutoPlay();
	}
	@Override
	public void onStop(){
		super.onStop();
		//暂停轮播
		mAdView.stopAutoPlay();}

	// Fetches the reward totals with an empty parameter map and, on "000", turns nowRebateAmt and
	// totRebateAmt into the two ticker lines. Every path puts a respCode in the map, so
	// onPostExecute compares it without a null check. The code is "999" for the raw "999999"
	// result or any exception, and otherwise the server's own code.
	class GetFanyongTask extends AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {


		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			String result = null;
			String respCode = null;
			try {
				HashMap<String, String> NameValuePairs15 = new HashMap<String, String>();
				result = HttpRequest.getResponse(Constants.server_host
							+ Constants.server_queryMerTotRebate_url, NameValuePairs15);
					Log.i("si", "获取的数据" + result);
					if ("999999".equals(result)) {
									map.put("respCode", "999");
									map.put("respDesc", result);
									return map;
								}
							JSONObject jsonobect15 = (JSONObject) new JSONTokener(result)
									.nextValue();
									respCode = jsonobect15.getString("respCode");
									String respDesc = jsonobect15.getString("respDesc");
							if (respCode.equals("000")) {
									// Each successful run fills a new list, so the ticker shows
									// the two lines once and the list it holds is not changed here.
									list_Reward = new ArrayList<String>();
									list_Reward.add("今日奖励:"+jsonobect15.getString("nowRebateAmt")+"元");
									list_Reward.add("历史奖励："+jsonobect15.getString("totRebateAmt")+"元");
							map.put("totRebateAmt", jsonobect15.getString("totRebateAmt"));
							map.put("nowRebateAmt", jsonobect15.getString("nowRebateAmt"));

							}
							map.put("respCode", respCode);
									map.put("respDesc", respDesc);
				} catch (Exception e) {
						e.printStackTrace();
									// 在这里进行异常处理
									map.put("respCode", "999");
									map.put("respDesc", "");
									return map;
								}
							return map;
						}

		@Override
					protected void onPostExecute(final HashMap<String, String> map) {
							super.onPostExecute(map);
							String respCode = map.get("respCode");
							String respDesc = map.get("respDesc");
								// On success the ticker starts with the list built in
								// doInBackground. Any other code, including 999, shows a generic
								// failure toast.
								if (respCode.equals("000")) {
									Log.i("wang", map.get("nowRebateAmt"));
									Log.i("wang", list_Reward.size() + "");
							todayRewardView.startWithList(list_Reward);

								} else {
											//最终还是失败了，提示客户
											Toast.makeText(mainActivity, "数据请求失败", Toast.LENGTH_SHORT).show();
								}
						}
		}
	// Runs six requests one after another on the background thread: queryMerLiqCard, queryMerInfo,
	// queryMerBal three times for PAY0, RATE and JF00, then queryMerTotRebate. Each step
	// overwrites respCode and respDesc and returns at the first code other than "000", so a final
	// "000" means all six succeeded and the map holds every field. The raw result "999999" yields
	// 999. Any exception, such as a missing JSON field, yields 998.
	class InitTask extends AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			HashMap<String, String> NameValuePairs14 = null;
				JSONObject jsonobect14 = null;
			String result = null;
			String respCode = null;
				try {
								NameValuePairs14 = new HashMap<String, String>();
								NameValuePairs14.put("merId", params[0]);
								// The params are merId, loginId and the card type; every caller in
								// this class passes "J" as the card type.
								NameValuePairs14.put("cardType", params[2]);
				NameValuePairs14.put("appId", Constants.APPID);
				result = HttpRequest.getResponse(Constants.server_host
								+ Constants.server_queryMerLiqCard_url, NameValuePairs14);
				if ("999999".equals(result)) {
					map.put("respCode", "999");
					map.put("respDesc", "网络异常");
					return map;
				}
				jsonobect14 = (JSONObject) new JSONTokener(result)
						.nextValue();
				respCode = jsonobect14.getString("respCode");
				String respDesc = jsonobect14.getString("respDesc");
													map.put("respCode", respCode);
													map.put("respDesc", respDesc);
												// 判断是否请求成功
												if (!respCode.equals("000")) {
													return map;
												}
												map.put("totalNum", jsonobect14.getString("totalNum"));
											} catch (Exception e) {
												e.printStackTrace();
												// 在这里进行异常处理
												map.put("respCode", "998");
												map.put("respDesc", "系统异常");
												return map;
											}

											// 第二步开始查询商户基本信息
											HashMap<String, String> NameValuePairs2 = null;
											JSONObject jsonobect2 = null;
											String result2 = null;
											String respCode2 = null;
											try {
												NameValuePairs2 = new HashMap<String, String>();
												NameValuePairs2.put("merId", params[0]);
												NameValuePairs2.put("loginId", params[1]);
												NameValuePairs2.put("appId", Constants.APPID);

												result2 = HttpRequest.getResponse(
														Constants.server_host
																+ Constants.server_queryMerInfo_url,
														NameValuePairs2);
												if ("999999".equals(result2)) {
													map.put("respCode", "999");
													map.put("respDesc", "网络异常");
													return map;
												}

												jsonobect2 = (JSONObject) new JSONTokener(result2)
														.nextValue();
												respCode2 = jsonobect2.getString("respCode");
												String respDesc2 = jsonobect2.getString("respDesc");
												// From here on, the map's code is that of the
												// merchant-info query, replacing the first step's
												// code.
												map.put("respCode", respCode2);
												map.put("respDesc", respDesc2);
												// 判断是否请求成功
												if (!respCode2.equals("000")) {
													return map;
												}
												map.put("merName", jsonobect2.getString("merName"));
												map.put("certId", jsonobect2.getString("certId"));
												map.put("chnlId", jsonobect2.getString("chnlId"));
												map.put("chnlName", jsonobect2.getString("chnlName"));
												map.put("highMerId", jsonobect2.getString("highMerId"));
												map.put("highMerName", jsonobect2.getString("highMerName"));
												map.put("tgSmSum", jsonobect2.getString("tgSmSum"));
												map.put("tgBalSum", jsonobect2.getString("tgBalSum"));
												map.put("tgRecordSum",
														jsonobect2.getString("tgRecordSum"));
												map.put("faceImgUrl",
														jsonobect2.getString("faceImgUrl"));
												map.put("feeRateLiq1",
														jsonobect2.getString("feeRateLiq1"));
												map.put("feeRateLiq2",
														jsonobect2.getString("feeRateLiq2"));
												map.put("feeRateLiq3",
														jsonobect2.getString("feeRateLiq3"));
												map.put("totAmtT1",
														jsonobect2.getString("totAmtT1"));
												map.put("openDate",
														jsonobect2.getString("openDate"));
												map.put("isAuthentication",
														jsonobect2.getString("isAuthentication"));
												map.put("isFirstTrans",
														jsonobect2.getString("isFirstTrans"));
												map.put("highMerId",
														jsonobect2.getString("highMerId"));
												map.put("liqStat",
														jsonobect2.getString("liqStat"));
												map.put("merType",
														jsonobect2.getString("merType"));
												map.put("merTypeName",
														jsonobect2.getString("merTypeName"));
												map.put("tgRecordSumLev1",
														jsonobect2.getString("tgRecordSumLev1"));
												map.put("tgRecordSumLev2",
														jsonobect2.getString("tgRecordSumLev2"));
												map.put("minLiqAmt",
														jsonobect2.getString("minLiqAmt"));
												map.put("maxLiqAmt",
														jsonobect2.getString("maxLiqAmt"));
												map.put("corpName",
														jsonobect2.getString("corpName"));
												map.put("bjStockNum",
														jsonobect2.getString("bjStockNum"));
											} catch (Exception e) {
												e.printStackTrace();
												// 在这里进行异常处理
												map.put("respCode", "998");
												map.put("respDesc", "系统异常");
												return map;
											}

											// 第三步开始查询商户余额PAY0
											HashMap<String, String> NameValuePairs3 = null;
											JSONObject jsonobect3 = null;
											String result3 = null;
											String respCode3 = null;
											try {
												NameValuePairs3 = new HashMap<String, String>();
												NameValuePairs3.put("merId", params[0]);
												// The three balance steps share the field names
												// acctBal, frzBal and avlBal. Each step stores them
												// under its acctType as a prefix, for example
												// PAY0_acctBal, RATE_acctBal and JF00_acctBal, so
												// that one does not overwrite another.
												NameValuePairs3.put("acctType", "PAY0");
												NameValuePairs3.put("appId", Constants.APPID);

												result3 = HttpRequest.getResponse(
														Constants.server_host
																+ Constants.server_queryMerBal_url,
														NameValuePairs3);
												if ("999999".equals(result3)) {
													map.put("respCode", "999");
													map.put("respDesc", "网络异常");
													return map;
												}

												jsonobect3 = (JSONObject) new JSONTokener(result3)
														.nextValue();
												respCode3 = jsonobect3.getString("respCode");
												String respDesc2 = jsonobect3.getString("respDesc");
												map.put("respCode", respCode3);
												map.put("respDesc", respDesc2);
												// 判断是否请求成功
												if (!respCode3.equals("000")) {
													return map;
												}

												map.put("PAY0_acctBal",
														jsonobect3.getString("acctBal"));
												map.put("PAY0_frzBal",
														jsonobect3.getString("frzBal"));
												map.put("PAY0_avlBal",
														jsonobect3.getString("avlBal"));
											} catch (Exception e) {
												e.printStackTrace();
												// 在这里进行异常处理
												map.put("respCode", "998");
												map.put("respDesc", "系统异常");
												return map;
											}

											// 第四步开始查询商户余额RATE
											HashMap<String, String> NameValuePairs4 = null;
											JSONObject jsonobect4 = null;
											String result4 = null;
											String respCode4 = null;
											try {
												NameValuePairs4 = new HashMap<String, String>();
												NameValuePairs4.put("merId", params[0]);
												NameValuePairs4.put("acctType", "RATE");
												NameValuePairs4.put("appId", Constants.APPID);

												result4 = HttpRequest.getResponse(
														Constants.server_host
																+ Constants.server_queryMerBal_url,
														NameValuePairs4);
												if ("999999".equals(result4)) {
													map.put("respCode", "999");
													map.put("respDesc", "网络异常");
													return map;
												}
												jsonobect4 = (JSONObject) new JSONTokener(result4)
														.nextValue();
												respCode4 = jsonobect4.getString("respCode");
												String respDesc2 = jsonobect4.getString("respDesc");

												map.put("respCode", respCode4);
												map.put("respDesc", respDesc2);

												// 判断是否请求成功
												if (!respCode4.equals("000")) {
													return map;
												}
												map.put("RATE_acctBal", jsonobect4.getString("acctBal"));
												map.put("RATE_frzBal", jsonobect4.getString("frzBal"));
												map.put("RATE_avlBal", jsonobect4.getString("avlBal"));
											} catch (Exception e) {
												e.printStackTrace();
												// 在这里进行异常处理
												map.put("respCode", "998");
												map.put("respDesc", "系统异常");
												return map;
											}

											// 第五步开始查询积分余额
											HashMap<String, String> NameValuePairs5 = null;
											JSONObject jsonobect5 = null;
											String result5 = null;
											String respCode5 = null;
											try {
												NameValuePairs5 = new HashMap<String, String>();
												NameValuePairs5.put("merId", params[0]);
												NameValuePairs5.put("acctType", "JF00");
												NameValuePairs5.put("appId", Constants.APPID);

												result5 = HttpRequest.getResponse(
														Constants.server_host
																+ Constants.server_queryMerBal_url,
														NameValuePairs5);
												if ("999999".equals(result5)) {
													map.put("respCode", "999");
													map.put("respDesc", "网络异常");
													return map;
												}
												jsonobect5 = (JSONObject) new JSONTokener(result5)
														.nextValue();
												respCode5 = jsonobect5.getString("respCode");
												String respDesc5 = jsonobect5.getString("respDesc");
												map.put("respCode", respCode5);
												map.put("respDesc", respDesc5);
												// 判断是否请求成功
												if (!respCode5.equals("000")) {
													return map;
												}
												map.put("JF00_acctBal", jsonobect5.getString("acctBal"));
												map.put("JF00_frzBal", jsonobect5.getString("frzBal"));
												map.put("JF00_avlBal", jsonobect5.getString("avlBal"));
											} catch (Exception e) {
												e.printStackTrace();
												// 在这里进行异常处理
												map.put("respCode", "998");
												map.put("respDesc", "系统异常");
												return map;
											}

			// 第六步开始查询商户奖励金额

											try {
												// Reuses the step-five variables. This request sends
												// only the app id, while GetFanyongTask sends the
												// same query with no parameters.
												NameValuePairs5 = new HashMap<String, String>();
												NameValuePairs5.put("appId", Constants.APPID);

												result5 = HttpRequest.getResponse(
														Constants.server_host
																+ Constants.server_queryMerTotRebate_url,
														NameValuePairs5);
												if ("999999".equals(result5)) {
													map.put("respCode", "999");
													map.put("respDesc", "网络异常");
													return map;
												}

												jsonobect5 = (JSONObject) new JSONTokener(result5)
														.nextValue();
												respCode5 = jsonobect5.getString("respCode");
												String respDesc2 = jsonobect5.getString("respDesc");
												map.put("respCode", respCode5);
												map.put("respDesc", respDesc2);
												// 判断是否请求成功
												if (!respCode5.equals("000")) {
													return map;
												}

												map.put("totRebateAmt", jsonobect5.getString("totRebateAmt"));
												map.put("nowRebateAmt", jsonobect5.getString("nowRebateAmt"));
												map.put("yestdayRebateAmt", jsonobect5.getString("yestdayRebateAmt"));
											} catch (Exception e) {
												e.printStackTrace();
												// 在这里进行异常处理
												map.put("respCode", "998");
												map.put("respDesc", "系统异常");
												return map;
											}
											return map;
										}

										/**
										 * Runs on the main thread with the final map. On "000" it
										 * saves the fields to "pos" with commit(), which writes
										 * synchronously, then formats the summary fields. Any
										 * other code except "008" is shown as a toast.
										 */
										@Override
										protected void onPostExecute(HashMap<String, String> map) {
											String respCode = map.get("respCode");
											String respDesc = map.get("respDesc");

											// "008" sends the user to LoginActivity, only while the
											// fragment is attached, since startActivity needs a
											// host.
											if ("008".equals(respCode)) {
												if (isAdded()) {
													Intent intent = new Intent(mainActivity, LoginActivity.class);
													startActivity(intent);
												}
											} else if ("000".equals(respCode)) {
												SharedPreferences sp = mainActivity
														.getSharedPreferences("pos", Context.MODE_PRIVATE);
												SharedPreferences.Editor editor = sp.edit();
												editor.putString("merName", map.get("merName"));
												editor.putString("certId", map.get("certId"));
												editor.putString("chnlId", map.get("chnlId"));
												editor.putString("chnlName", map.get("chnlName"));
												editor.putString("totalNum", map.get("totalNum"));
												editor.putString("feeRateT0", map.get("feeRateT0"));
												editor.putString("feeRateT1", map.get("feeRateT1"));
												editor.putString("tgSmSum", map.get("tgSmSum"));
												editor.putString("tgRecordSum", map.get("tgRecordSum"));
												editor.putString("tgBalSum", map.get("tgBalSum"));
												editor.putString("debitFeeRateT1",
														map.get("debitFeeRateT1"));
												editor.putString("feeRateLiq1", map.get("feeRateLiq1"));
												editor.putString("feeRateLiq2", map.get("feeRateLiq2"));
												editor.putString("feeRateLiq3", map.get("feeRateLiq3"));
												editor.putString("totAmtT1", map.get("totAmtT1"));
												editor.putString("openDate", map.get("openDate"));
												editor.putString("merType", map.get("merType"));
												editor.putString("merTypeName", map.get("merTypeName"));
												editor.putString("isAuthentication",
														map.get("isAuthentication"));
												editor.putString("isFirstTrans",
														map.get("isFirstTrans"));
												editor.putString("t0Stat", map.get("t0Stat"));
												editor.putString("t1Stat", map.get("t1Stat"));
												editor.putString("liqStat",
														map.get("liqStat"));
												editor.putString("tgRecordSumLev1",
														map.get("tgRecordSumLev1"));
												editor.putString("tgRecordSumLev2",
														map.get("tgRecordSumLev2"));
												editor.putString("PAY0_acctBal",
														map.get("PAY0_acctBal"));
												editor.putString("PAY0_frzBal", map.get("PAY0_frzBal"));
												editor.putString("PAY0_avlBal", map.get("PAY0_avlBal"));
												editor.putString("RATE_acctBal", map.get("RATE_acctBal"));
												editor.putString("RATE_frzBal", map.get("RATE_frzBal"));
												editor.putString("RATE_avlBal", map.get("RATE_avlBal"));
												editor.putString("JF00_acctBal", map.get("JF00_acctBal"));
												editor.putString("JF00_frzBal", map.get("JF00_frzBal"));
												editor.putString("JF00_avlBal", map.get("JF00_avlBal"));
												editor.putString("message", map.get("message"));
												editor.putString("minLiqAmt", map.get("minLiqAmt"));
												editor.putString("maxLiqAmt", map.get("maxLiqAmt"));
												editor.putString("faceImgUrl", map.get("faceImgUrl"));
												editor.putString("totTransAmt", map.get("totTransAmt"));
												editor.putString("corpName", map.get("corpName"));
												editor.putString("totRebateAmt", map.get("totRebateAmt"));
												editor.putString("nowRebateAmt", map.get("nowRebateAmt"));
												editor.putString("yestdayRebateAmt",	map.get("yestdayRebateAmt"));
												editor.putString("bjStockNum", map.get("bjStockNum"));
												editor.commit();
												// Example: a PAY0_acctBal of "12.50" shows as
												// "￥12.50元" with 口袋 on a second line. The JF00
												// balance goes through CommUtil.removeDecimal and
												// gets no currency sign.
												tv_ye.setText("￥" + map.get("PAY0_acctBal") + "元"+"\n口袋");
												tv_qq.setText("￥" + map.get("bjStockNum") + "元"+"\n期权");
												tv_jf.setText(CommUtil.removeDecimal(map.get("JF00_acctBal"))
														+ "\n积分");
												tv_jj.setText("￥" + map.get("RATE_acctBal") + "元"+"\n奖金");
											} else {
												// Codes 998 and 999 reach here with the descriptions
												// set in doInBackground, 系统异常 and 网络异常. Server codes
												// show the server's own respDesc.
												ToastUtils.showToast(mainActivity, respDesc);
											}
										}

									}
	// Queries the message list for the date window and page and keeps the first entry's msgCon in
	// showMessage. On "000" it puts that text in the marquee, falling back to 消息提醒~ when the text
	// is null or empty. params[2], loginId, is not sent.
	class ShowMessageTask extends AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> map = new HashMap<String, String>();
			HashMap<String, String> NameValuePairs8 = null;
			JSONObject jsonobect8 = null;
			String result = null;
			String respCode = null;
			int recordSum = 0;
			try {
				NameValuePairs8 = new HashMap<String, String>();
				NameValuePairs8.put("sessionId", params[0]);
				NameValuePairs8.put("merId", params[1]);
				NameValuePairs8.put("beginDate", params[3]);
				NameValuePairs8.put("endDate", params[4]);
				NameValuePairs8.put("pageNum", params[5]);
				NameValuePairs8.put("pageSize", params[6]);
				// The device model from Build.MODEL and the app id are sent alongside the caller's
				// values.
				NameValuePairs8.put("clientModel", Build.MODEL);
				NameValuePairs8.put("appId", Constants.APPID);
				//添加pageNum参数用于向下滚动更新
				map.put("pageNum", params[5]);
				result = HttpRequest.getResponse(Constants.server_host
								+ Constants.server_queryMsgList_url, NameValuePairs8);
				if ("999999".equals(result)) {
									map.put("respCode", "999");
									map.put("respDesc", result);
									return map;
								}
										jsonobect8 = (JSONObject) new JSONTokener(result).nextValue();
										respCode = jsonobect8.getString("respCode");
										String respDesc = jsonobect8.getString("respDesc");
								       // 判断是否请求成功
										if (respCode.equals("000")) {
									// totalNum is parsed as an int, and a non-numeric value
									// throws, so the catch returns 999. With 0 records the array
									// is not read, and showMessage keeps its previous value.
									int recordCount = Integer.parseInt(jsonobect8.getString("totalNum"));
									if (recordCount > 0) {
										JSONArray jsonarray = jsonobect8
												.getJSONArray("ordersInfo");

										for (int i = 0; i < jsonarray.length(); i++) {
											JSONObject objectjy = jsonarray.getJSONObject(i);
												//取jsonarray长度
												recordSum = jsonarray.length();
											if(i == 0){
												showMessage = objectjy.getString("msgCon");

													}
												}
												}
												}
									// respCode and respDesc are put only after parsing succeeds,
									// so a code other than "000" still reaches onPostExecute with
									// the server's description.
									map.put("respCode", respCode);
									map.put("respDesc", respDesc);
									map.put("recordSum", String.valueOf(recordSum));
													} catch (Exception e) {
												e.printStackTrace();
												// 在这里进行异常处理
												map.put("respCode", "999");
												map.put("respDesc", "");
												return map;
												}
										return map;
										}

		@Override
		protected void onPostExecute(final HashMap<String, String> map) {
			super.onPostExecute(map);
				String respCode = map.get("respCode");
				String respDesc = map.get("respDesc");
								if ("008".equals(respCode)) {
									if (isAdded()) {
										// 服务器返回008说明sessionId已经过期，要求用户重新登录
										Intent intent = new Intent(mainActivity, LoginActivity.class);
										startActivity(intent);
										}
									} else if ("000".equals(respCode)) {
																	// 显示查询成功后的消息
																	if (showMessage == null || showMessage.equals("")) {
										// Shown while showMessage is still null or empty, as when
										// no query so far has returned a record.
										marqueeView.setText("消息提醒~");
										 } else {
										marqueeView.setText(showMessage);
																			}
									// 最终还是失败了，提示客户
									} else {
									ToastUtils.showToast(mainActivity, respDesc);
				}
}

	}
}
