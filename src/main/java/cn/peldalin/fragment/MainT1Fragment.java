/*
 * Runs a merchant screen that shares a registration link and takes payments from an on-screen
 * keypad. onCreateView reads the merchant's details from the "pos" preferences, builds regUrl,
 * sets the pager page from merType and calls init, which wires the keypad and starts
 * QueryMerFeeInfoTask to load the fee rows into itemArr. To pay, the user types an amount into
 * editText through addNum and the TextWatcher, checks it with the pay button, and picks a channel
 * in dialog(). Picking a channel fills gateId and liqType and calls setPrice, which starts
 * NorRecvTask; that task creates the order, fetches a QR code and opens a WebViewActivity page
 * chosen from gateId and receivablesi. Both tasks share the progress dialog dg and the preferences
 * object sp.
 */
package cn.peldalin.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.dialog.ProgressDialogUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.peldalin.R;
import cn.peldalin.activity.LoginActivity;
import cn.peldalin.activity.MainAct;
import cn.peldalin.activity.MerListActivity;
import cn.peldalin.activity.PayListActivity;
import cn.peldalin.activity.RateInformationActivity;
import cn.peldalin.activity.WebViewActivity;
import cn.peldalin.adapder.ZxzcAdapter;
import cn.peldalin.eneity.DataEvent;
import cn.peldalin.http.HttpRequest;
import cn.peldalin.util.CommUtil;
import cn.peldalin.util.Constants;
import cn.peldalin.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The page-change and ShareSDK callback methods are empty, so the interfaces only let this
 * fragment be passed as a listener.
 */
public class MainT1Fragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener,PlatformActionListener{
	private View t1Layout; // 页面布局
	private MainAct mainActivity;
	private Button btn_back;
	private TextView tv_title,tv_right;
	private View lay_money,lay_qy,lay_ylms,lay_zx,lay_hx,lay_fl,lay_gr;
	private EditText editText;
	private QueryMerFeeInfoTask queryMerFeeInfoTask;
	private View ac,main_ac1;
	protected ProgressDialogUtil dg;
	private Button btn_money;
	private String carNo,showValue;
	private ImageView one,two,three,four,five,six,seven,eight,nine,zero,twozero,dian;
	private Dialog Wxdialog,dialog;
	/**
	 * Filled from the "pos" preferences in onCreateView; merType and merTypeName are read again
	 * when an "item_4" event arrives.
	 */
	private String merId,loginId,merType,merTypeName,regUrl;//商家信息
	private double longitude, latitude;//经纬度
	private View view1,zaixian_layout,jihuoma_layout;
	private TextView tv_yue,tv_hongbao,tv_jifen,tv_fx_wx,tv_fx_sm,tv_fx_dx,tv_fx_qq;
	//pupwindow布局
	private Button btn_zaixian,btn_jihuoma,btn_kt,btn_jihuo;
	private EditText ed_tgcode,ed_tgcodepwd;
	private TextView txt_name,txt_address,txt_phone,txt_user;
	private TextView tv_ktphone,tv_money;
	private View payee,record,viewdialog;//
	private ViewPager vp;//
	private List<Fragment> list;
	private boolean isOperation = false;
    /**
     * Holds the keypad digits typed so far and is the text that addNum, singleDelete and clear
     * write into editText; the TextWatcher writes it back when it trims the text.
     */
    private String tempnum="";
    private String ordRemark="货款";
    private ArrayList<HashMap<String, String>> itemArr=new ArrayList<HashMap<String,String>>();;
    private SharedPreferences sp;
	private String gateId;
	private String liqType;
	//实名认证信息
	private TextView txt_isAuthentication,tv_yongjing;
	/**
	 * Chooses the branch in NorRecvTask.onPostExecute; with "1" a gate not found in
	 * "weixin,alipay" opens the cashier page.
	 */
	private String receivablesi="1";
	private final int sdk = android.os.Build.VERSION.SDK_INT;
	private long exitTime = 0;

	/**
	 * The order sets the index the upgrade chooser passes: index 0 pays with gateId "merbal",
	 * index 1 with an empty gateId.
	 */
	private String item[] = { "零钱缴费","刷卡缴费" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied.
		t1Layout = inflater.inflate(R.layout.main_shenji, null);
		mainActivity = (MainAct) getActivity();
		//-- 进度对话框 --//
		dg = new ProgressDialogUtil(mainActivity, R.style.ProgressDialog);
		dg.setCanceledOnTouchOutside(false);
		// This registration is undone in onDestroy; a view created again keeps the one registration.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		ShareSDK.initSDK(mainActivity);
		// Every merchant value used on this screen comes from this "pos" preferences file, so
		// missing keys fall back to empty strings.
		sp = mainActivity.getSharedPreferences("pos",Context.MODE_PRIVATE);
		//商家类型
		merType = sp.getString("merType", "");
		loginId = sp.getString("loginId", "");
		merId = sp.getString("merId", "");
		merTypeName = sp.getString("merTypeName", "");
		// Puts loginId into the registration link; that link is used by WeChat, SMS and the other
		// share texts, so it must be built before any share button is clicked.
		regUrl=Constants.server_host+Constants.server_doReg_url+ "?agentId="
				+ Constants.server_agent_id + "&mobile=" + loginId + "&appId="
				+ Constants.APPID;
		//SDK 19及以上显示该视图
		view1 =t1Layout.findViewById(R.id.view);
		// KITKAT is API 19; on older devices the view keeps the visibility set in the layout.
		if (sdk >=android.os.Build.VERSION_CODES.KITKAT) {
			view1.setVisibility(View.VISIBLE);
		}
		btn_back =(Button) t1Layout.findViewById(R.id.button1) ;
		btn_back.setVisibility(View.GONE);
		tv_title = (TextView) t1Layout.findViewById(R.id.tv_title);
		tv_title.setText("分享");
		tv_right= (TextView) t1Layout.findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		tv_right.setText("分享记录");
		tv_fx_wx = (TextView) t1Layout.findViewById(R.id.tv_fx_wx);
		tv_fx_dx = (TextView) t1Layout.findViewById(R.id.tv_fx_dx);
		tv_fx_sm = (TextView) t1Layout.findViewById(R.id.tv_fx_sm);
		tv_fx_qq = (TextView) t1Layout.findViewById(R.id.tv_fx_qq);
		tv_fx_wx.setOnClickListener(this);
		tv_fx_dx.setOnClickListener(this);
		tv_fx_sm.setOnClickListener(this);
		tv_fx_qq.setOnClickListener(this);
		vp = (ViewPager) t1Layout.findViewById(R.id.vp_pager);
		list = new ArrayList<Fragment>();
		SelectFragment1 selectFragment1 = new SelectFragment1();
		SelectFragment2 selectFragment2 = new SelectFragment2();
		SelectFragment3 selectFragment3 = new SelectFragment3();
		SelectFragment4 selectFragment4 = new SelectFragment4();

		list.add(selectFragment1);
		list.add(selectFragment2);
		list.add(selectFragment3);
		list.add(selectFragment4);
		ZxzcAdapter adapter = new ZxzcAdapter(getChildFragmentManager(), list);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);
		adapter.notifyDataSetChanged();//刷新
		// Types "A", "B" and "C" open pages 0, 1 and 2; any other value, including an empty
		// string, opens page 3.
		if (merType.equals("A")) {
			vp.setCurrentItem(0);
		} else if (merType.equals("B")) {
			vp.setCurrentItem(1);
		}else if (merType.equals("C")) {
			vp.setCurrentItem(2);
		}else{
			vp.setCurrentItem(3);
		}
		init();
		return t1Layout;
	}

	@Override
	public void onDestroy() {
		// Unregisters before super so no DataEvent reaches a destroyed fragment.
		EventBus.getDefault().unregister(this);
		// A running fee query is cancelled, which keeps its onPostExecute from touching dg and
		// itemArr after the fragment is gone.
		if (queryMerFeeInfoTask != null&& queryMerFeeInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
			queryMerFeeInfoTask.cancel(true);
		}
		super.onDestroy();
	}
	@Subscribe
	public void onEvent(DataEvent event) {
		// Only with a network does an "item_4" event reload the merchant type; the pager page set
		// in onCreateView is not changed.
		if (CommUtil.isConnected(mainActivity)) {
			if(event.message.equals("item_4")){
				merType = sp.getString("merType", "");
				merTypeName = sp.getString("merTypeName", "");
			}
		}
	}
	//发送短信息，分享
	private void sendSms(Context context, String string) {
		 	// An "smsto:" URI with no number lets the user pick the recipient, and the text goes
		 	// in the sms_body extra.
		 	Intent intent =new Intent(Intent.ACTION_SENDTO);
	        intent.setData(Uri.parse("smsto:"));
	        intent.putExtra("sms_body",string);
	        context.startActivity(intent);
	}
	//开通弹窗
	private void pupwindow() {
		// Builds a bottom sheet with two tabs, an online tab and an activation-code tab; its
		// buttons are handled in onClick through the btn_zaixian, btn_jihuoma, btn_kt and
		// btn_jihuo cases.
		viewdialog = LayoutInflater.from(mainActivity).inflate(R.layout.pupwindow, null);
		zaixian_layout = viewdialog.findViewById(R.id.layout_zaixian);
		jihuoma_layout = viewdialog.findViewById(R.id.jihuoma_layout);
		btn_zaixian = (Button) viewdialog.findViewById(R.id.btn_zaixian);
		btn_jihuoma = (Button) viewdialog.findViewById(R.id.btn_jihuoma);
		ed_tgcode = (EditText) viewdialog.findViewById(R.id.et_tgcode);
		ed_tgcodepwd = (EditText) viewdialog.findViewById(R.id.et_tgcodepwd);
		btn_kt = (Button) viewdialog.findViewById(R.id.btn_kt);
		tv_money = (TextView) viewdialog.findViewById(R.id.tv_money);
		btn_kt.setOnClickListener(this);
		btn_jihuo = (Button) viewdialog.findViewById(R.id.btn_jihuo);
		btn_jihuo.setOnClickListener(this);
		btn_jihuoma.setOnClickListener(this);
		btn_zaixian.setOnClickListener(this);
		// This amount matches the 980.00 that the btn_kt choices pass to sjtype.
		tv_money.setText("980.00");
		tv_ktphone = (TextView) viewdialog.findViewById(R.id.tv_ktphone);
		tv_ktphone.setText(CommUtil.addBarToMobile(loginId));
		Wxdialog = new Dialog(mainActivity, R.style.ActionSheetDialogStyle);
		Wxdialog.setContentView(viewdialog);
		Window dialogWindow = Wxdialog.getWindow();
		// Left and bottom gravity with x and y at zero, plus full width, pins the sheet to the
		// bottom edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.FILL_PARENT; // 宽度
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		Wxdialog.show();
	}
	@Override
	public void onClick(final View v) {
		// Built on every click so each share case gets the same title and body; shareContent ends
		// with regUrl so the link travels in plain-text shares.
		final String tsmz="全球领先无卡收银创业平台";
		final String app_name=getString(R.string.app_name1);
		final String shareTitle=app_name+"-"+tsmz;
		final String shareContent=app_name+"-"+tsmz+app_name+"-刷卡秒到账0.32，分润秒结，上万创业者正在使用，月入过万不是梦！"+regUrl;
		try {
			// Any exception thrown inside a case is caught by the empty catch at the end, so a
			// failed launch leaves the screen as it was.
			switch (v.getId()) {
			case R.id.tv_right:
				Intent it=new Intent(mainActivity, MerListActivity.class);
				it.putExtra("merType", "");
				startActivity(it);
				break;
			case R.id.main_t1_record:
				Intent intent = new Intent(mainActivity, PayListActivity.class);
				intent.putExtra("Money_type", "money1");
				startActivity(intent);
				break;
				//1
			case R.id.button_one:
				addNum("1");
				setIsOperationTrue();
				break;
				//4
			case R.id.button_four:
				addNum("4");
				setIsOperationTrue();
				break;
				//7
			case R.id.button_seven:
				addNum("7");
				setIsOperationTrue();
				break;
				//0
			case R.id.button_dian:
				addNum("0");
				setIsOperationTrue();
				break;
				//2
			case R.id.button_two:
				addNum("2");
				setIsOperationTrue();
				break;
				//5
			case R.id.button_five:
				addNum("5");
				setIsOperationTrue();
				break;
				//8
			case R.id.button_eight:
				addNum("8");
				setIsOperationTrue();
				break;
				//..
			case R.id.button_zero:
				addNum(".");
				setIsOperationTrue();
				break;
				//3
			case R.id.button_three:
				addNum("3");
				setIsOperationTrue();
				break;
				//6
			case R.id.button_six:
				addNum("6");
				setIsOperationTrue();
				break;
				//9
			case R.id.button_nine:
				addNum("9");
				setIsOperationTrue();
				break;
				//00
			case R.id.button_zero1:
				addNum("00");
				setIsOperationTrue();
				break;
				//-
			case R.id.main_ac:
				// Removes the last typed character; on an empty amount singleDelete only logs the
				// failed substring.
				singleDelete();
				break;
				//C
			case R.id.main_ac1:
				clear();
				break;
				//付款
			case R.id.main_t1_skan:
				// Rejects an empty amount, a value CommUtil does not accept as a number, and the
				// exact strings "0" and "0.00"; each rejection shakes the amount row and stops
				// before the channel dialog opens.
				showValue = editText.getText().toString();
				if (showValue==null || "".equals(showValue)) {
					Toast.makeText(mainActivity, "请输入充值金额！",Toast.LENGTH_SHORT).show();
					editText.setFocusable(true);
					Animation shake = AnimationUtils.loadAnimation(mainActivity,R.anim.myanim);
					lay_money.startAnimation(shake);
					return;
				}
				if (!CommUtil.isNumberCanWithDot(showValue)) {
					Toast.makeText(mainActivity, "充值的金额不是标准的金额格式！", Toast.LENGTH_SHORT).show();
					editText.setFocusable(true);
					Animation shake = AnimationUtils.loadAnimation(mainActivity,R.anim.myanim);
					lay_money.startAnimation(shake);
					return;
				}
				if ("0".equals(showValue)) {
					ToastUtils.showToast(mainActivity, "输入的金额不能为0");
					Animation shake = AnimationUtils.loadAnimation(mainActivity,R.anim.myanim);
					lay_money.startAnimation(shake);
					return;
				}
				if ("0.00".equals(showValue)) {
					ToastUtils.showToast(mainActivity, "输入的金额不能为0.00");
					Animation shake = AnimationUtils.loadAnimation(mainActivity,R.anim.myanim);
					lay_money.startAnimation(shake);
					return;
				}
				// Opens the channel list; the payment only starts when a row is picked, and
				// setPrice then checks the amount again.
				dialog();
				break;
			case R.id.tv_fx_wx://微信分享
				// Shares a web page card to WeChat with the launcher icon as its image; the
				// callbacks go to onComplete, onError and onCancel below.
				Platform.ShareParams shareParams = new Platform.ShareParams();
				shareParams.setShareType(Platform.SHARE_WEBPAGE);
				shareParams.setTitle(shareTitle);
				shareParams.setText(app_name+"-刷卡秒到账0.32，分润秒结，上万创业者正在使用，月入过万不是梦！");
				shareParams.setUrl(regUrl);
				shareParams.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
				wechat.setPlatformActionListener(this); // 设置分享事件回调
				// 执行图文分享
				wechat.share(shareParams);
				break;
			case R.id.tv_fx_sm://二维码分享
				Intent it2=new Intent(getActivity(),WebViewActivity.class);
				// The QR page is built by the server from merId and loginId and shown in a
				// WebViewActivity.
				it2.putExtra("url", Constants.server_host+Constants.server_createtgqrcode_url + "?agentId="
						+ Constants.server_agent_id + "&merId=" + merId + "&loginId="
						+ loginId + "&appId=" + Constants.APPID);
				it2.putExtra("title", "二维码分享");
				getActivity().startActivity(it2);
				break;
			case R.id.tv_fx_dx:
				sendSms(mainActivity, shareContent);
				break;
			case R.id.tv_fx_qq:
				// app_name becomes the chooser title; the body is the full shareContent with the
				// link.
				initShareIntent(app_name, shareContent);
				break;
				//盈利模式说明
			case R.id.feilv_layout:
				Intent it5=new Intent(mainActivity, WebViewActivity.class);
				it5.putExtra("url","http://share.example:9999/yl.html");
				it5.putExtra("title", "盈利模式说明");
				startActivity(it5);
			break;
			case R.id.main_t4_erweima:
				startActivity(new Intent(mainActivity, RateInformationActivity.class));
				break;
			// The two tab buttons switch which layout of the sheet is visible and swap the green
			// and gray styles between them.
			case R.id.btn_zaixian:
				zaixian_layout.setVisibility(View.VISIBLE);
				jihuoma_layout.setVisibility(View.GONE);
				btn_zaixian.setBackgroundResource(R.drawable.btn_green_line3);
				btn_zaixian.setTextColor(Color.parseColor("#09BB06"));
				btn_jihuoma.setTextColor(Color.parseColor("#000000"));
				btn_jihuoma.setBackgroundResource(R.drawable.btn_gray_line);
				break;
				//激活码
			case R.id.btn_jihuoma:
				zaixian_layout.setVisibility(View.GONE);
				jihuoma_layout.setVisibility(View.VISIBLE);
				btn_zaixian.setTextColor(Color.parseColor("#000000"));
				btn_jihuoma.setTextColor(Color.parseColor("#09BB06"));
				btn_zaixian.setBackgroundResource(R.drawable.btn_gray_line);
				btn_jihuoma.setBackgroundResource(R.drawable.btn_green_line3);
				break;
				//立即开通
			case R.id.btn_kt:
				// Offers the two payment choices from item; both open the upgrade page for 980.00
				// with remark zsmf_d and differ only in gateId.
				new AlertDialog.Builder(mainActivity).setTitle("提示")
						.setCancelable(true)
						.setItems(item, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										sjtype("980.00","zsmf_d","merbal");
										break;
									case 1:
										sjtype("980.00","zsmf_d","");
										break;
									default:
										break;
								}
							}
						}).create().show();
				break;
				//升级激活
			case R.id.btn_jihuo:
				setjihuoma();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}
	//通过QQ分享文本
    private void initShareIntent(String shareTitle,String content) {  
        // The package set on the intent limits the send to that single app, and the chooser shows
        // the title passed in.
        Intent shareIntent = new Intent();  
        shareIntent.setAction(Intent.ACTION_SEND);  
        shareIntent.setType("text/plain");  
        shareIntent.setPackage("com.tencent.mobileqq");  
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);//要发送的内容
        startActivity(Intent.createChooser(shareIntent, shareTitle));  
    }
	/**
	 * ViewPage界面 滑动
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(final int arg0) {
	}

	// 输入框监听器
			TextWatcher mTextWatcher = new TextWatcher() {
				public void afterTextChanged(Editable s) {

				}
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				// Mirrors the text into the pay button, then keeps at most two decimals and turns
				// a lone dot into "0.".
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// 输入框有输入金额的话，触发改变金额函数
					btn_money.setText("去收银￥    "+s);
					if (s.toString().contains(".")) {
						// The count of characters after the dot is length - 1 - indexOf("."); for
						// "12.345" that is 6 - 1 - 2 = 3, so the text is cut to index 5, giving
						// "12.34".
						if (s.length() - 1 - s.toString().indexOf(".") > 2) {
							s = s.toString().subSequence(0,
									s.toString().indexOf(".") + 3);
							// setText fires this watcher again, but the cut text now passes both
							// checks, so the second call only updates the button.
							editText.setText(s);
							tempnum = s.toString();
							editText.setSelection(s.length());
							Toast.makeText(mainActivity, "您输入的价格保留两位小数",
									Toast.LENGTH_SHORT).show();
							Animation shake = AnimationUtils.loadAnimation(mainActivity,
									R.anim.myanim);
							lay_money.startAnimation(shake);
						}

					}

					// A dot typed first becomes "0.", and the cursor is put after it at position
					// 2.
					if (s.toString().trim().equals(".")) {
						s = "0" + s;
						editText.setText(s);
						tempnum = s.toString();
						editText.setSelection(2);
					}
				}
			};
			/**
			 * Must run after t1Layout is inflated and after mainActivity is set, since it finds
			 * views in the layout and uses the activity for preferences and the task.
			 */
			private void init() {
				editText = (EditText) t1Layout.findViewById(R.id.tv_price);
				editText.addTextChangedListener(mTextWatcher);
				sp = mainActivity.getSharedPreferences("pos", Context.MODE_PRIVATE);
				one = (ImageView) t1Layout.findViewById(R.id.button_one);
				two = (ImageView) t1Layout.findViewById(R.id.button_two);
				three = (ImageView) t1Layout.findViewById(R.id.button_three);
				four = (ImageView) t1Layout.findViewById(R.id.button_four);
				five = (ImageView) t1Layout.findViewById(R.id.button_five);
				six = (ImageView) t1Layout.findViewById(R.id.button_six);
				seven = (ImageView) t1Layout.findViewById(R.id.button_seven);
				eight = (ImageView) t1Layout.findViewById(R.id.button_eight);
				nine = (ImageView) t1Layout.findViewById(R.id.button_nine);
				zero = (ImageView) t1Layout.findViewById(R.id.button_zero);
				dian = (ImageView) t1Layout.findViewById(R.id.button_dian);
				twozero = (ImageView) t1Layout.findViewById(R.id.button_zero1);
				btn_money = (Button) t1Layout.findViewById(R.id.btn_money);
				ac = t1Layout.findViewById(R.id.main_ac);
				main_ac1 = t1Layout.findViewById(R.id.main_ac1);
				payee = t1Layout.findViewById(R.id.main_t1_skan);//付款
				record = t1Layout.findViewById(R.id.main_t1_record);
				lay_money = t1Layout.findViewById(R.id.lay_money);
				//按键
				record.setOnClickListener(this);
				one.setOnClickListener(this);
				two.setOnClickListener(this);
				three.setOnClickListener(this);
				four.setOnClickListener(this);
				five.setOnClickListener(this);
				six.setOnClickListener(this);
				seven.setOnClickListener(this);
				eight.setOnClickListener(this);
				nine.setOnClickListener(this);
				zero.setOnClickListener(this);
				dian.setOnClickListener(this);
				twozero.setOnClickListener(this);
				ac.setOnClickListener(this);
				main_ac1.setOnClickListener(this);
				payee.setOnClickListener(this);
				// The query uses the merId just read from the preferences.
				String merId = sp.getString("merId", "");
				btn_back=(Button)t1Layout.findViewById(R.id.button1);
				btn_back.setVisibility(View.GONE);
				btn_back.setOnClickListener(this);

				// 获取网络状态
				if (CommUtil.isConnected(mainActivity)) {
					// The fee rows are loaded once per view; without a network the list stays
					// empty and picking a channel in dialog() has no rows to show.
					queryMerFeeInfoTask = new QueryMerFeeInfoTask();
					queryMerFeeInfoTask.execute(merId);
				} else {
					ToastUtils.showToast(mainActivity, "您当前手机没有网络");
				}

			}
			/**
			 * Lists the loaded fee rows in a bottom sheet; picking one sets the channel and starts
			 * the payment through setPrice.
			 */
			private void dialog(){
				WindowManager m = mainActivity.getWindowManager();
				int screenHeight = m.getDefaultDisplay().getHeight(); // 屏幕高（像素，如：800p）
				View inflate = View.inflate(mainActivity, R.layout.dialog, null);
				dialog = new Dialog(mainActivity, R.style.ActionSheetDialogStyle);
				dialog.setContentView(inflate);
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				lp.width = WindowManager.LayoutParams.FILL_PARENT; // 宽度
				// On a screen 800 pixels high the sheet is 800 / 2 + 150 = 550 pixels high.
				lp.height = screenHeight/2+150; // 高度
				lp.x = 0; // 新位置X坐标
				lp.y = 0; // 新位置Y坐标
				dialogWindow.setAttributes(lp);
				dialog.show();
				Button share_delect=(Button)inflate.findViewById(R.id.share_delect);
				ListView list=(ListView)inflate.findViewById(R.id.list_data_rate);
				share_delect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				// Each row shows the gate name, the settlement label (D+0 or T+1), the rate with
				// its percent sign and the maximum amount.
				list.setAdapter(new SimpleAdapter(mainActivity,itemArr, 
						R.layout.list_item_rate, 
						new String[] {"gateName","liqType","feeRateT0","maxAmt"}, 
						new int[] {R.id.tv_pay_type,R.id.tv_t0_t1,R.id.tv_rate,R.id.tv_rate1,}));
				list.setItemsCanFocus(false);  
				list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//设置多选模式
				list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int position, long id) {
						// The row map is the one built by QueryMerFeeInfoTask, so liqTypei holds
						// T0 or T1, and that is the value sent as liqType.
						HashMap<String, String> paytype=(HashMap<String, String>) parent.getItemAtPosition(position);
						gateId=paytype.get("gateId").toString();
					    liqType=paytype.get("liqTypei").toString();
						setPrice();
						dialog.dismiss();
					}
				});
			}
			//点击单个数字的操作
			private void addNum(String string) {
				// A digit is added only while tempnum is not exactly 10 characters long; at 10 the
				// row shakes and nothing changes.
				if (tempnum.length() == 10) {
					Toast.makeText(mainActivity, "金额不可大于10位！",
							Toast.LENGTH_SHORT).show();
					Animation shake = AnimationUtils.loadAnimation(mainActivity,
							R.anim.myanim);
					lay_money.startAnimation(shake);
					return;
				}
				tempnum = tempnum + string;
				setMyShowValue(tempnum);
			}
			//清空textView中内容
			private void clear() {
				tempnum = "";
				setMyShowValue("");
			}
			 /**
			  * Setting the text runs mTextWatcher, so the pay button label and the two-decimal
			  * limit follow each key press.
			  */
			 private void setMyShowValue(String setString) {
				editText.setText(setString);
			}
			//输入框删除代码
		    private void singleDelete() {
				try {
		            // On an empty amount, substring(0, -1) throws; the catch logs the error and
		            // tempnum stays empty.
		            tempnum = tempnum.substring(0,tempnum.length() - 1);
					setMyShowValue(tempnum);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("dddd", e.getMessage());
				}
			}
			//设置已经操作的参数
			private void setIsOperationTrue() {
				this.isOperation = true;
			}
			/**
			 * 查询手续费率信息（异步线程）
			 *
			 */
			class QueryMerFeeInfoTask extends AsyncTask<String, Integer, HashMap<String, String>> {
				/** The rows parsed in the background; onPostExecute puts them in place of itemArr. */
				private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

				/**
				 * Returns a map with respCode and respDesc, while the parsed rows go into the
				 * task's rows list; code 999 means the transport returned "999999", and 998 means
				 * parsing or any other step threw.
				 */
				@SuppressWarnings("unchecked")
				protected HashMap<String, String> doInBackground(String... params) {
					
					HashMap<String, String> resultMap = new HashMap<String, String>();
					try {
						// 请求参数
						HashMap<String, String> mapParam = new HashMap<String, String>();
						mapParam.put("merId", params[0]);
						String responseString = HttpRequest.getResponse(Constants.server_host+Constants.server_queryMerFeeInfo_url, mapParam);
						// HttpRequest signals a transport failure by returning the string
						// "999999", so that is checked before parsing.
						if("999999".equals(responseString)){
							//网络异常
							resultMap.put("respCode", "999");
							resultMap.put("respDesc", "网络异常");
							return resultMap;
						}
						// 创建一个json对象
						JSONTokener jsonParser = new JSONTokener(responseString);
						JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
						String respCode	= jsonObject.getString("respCode");
						String respDesc	= jsonObject.getString("respDesc");
						int num=0;
						if("000".equals(respCode)){
							String totalNum = jsonObject.getString("totalNum");
							// totalNum must parse as an integer; a non-numeric value throws and
							// the result becomes 998.
							if(Integer.parseInt(totalNum) > 0){
								JSONArray infoListObj = jsonObject.getJSONArray("merFeeInfo");
								for (int i = 0; i < infoListObj.length(); i++) {
									JSONObject itemObj	= infoListObj.getJSONObject(i);
									num =infoListObj.length();
									HashMap<String, String> listItem1=new HashMap<String, String>();
									listItem1.put("gateId",itemObj.getString("gateId"));
									// Each gate can give two rows that share gateId, gateName and
									// maxAmt: a D+0 row for T0 and a T+1 row for T1, each with its
									// own status and rate.
									listItem1.put("liqType", "D+0");
									listItem1.put("liqTypei", "T0");
									listItem1.put("t0Stat", itemObj.getString("t0Stat"));
									listItem1.put("gateName", itemObj.getString("gateName"));
									listItem1.put("maxAmt", itemObj.getString("maxAmt"));
									// Both rows keep their rate under the key feeRateT0, so the
									// single rate column in dialog() shows T0 or T1 rates as the
									// row requires.
									listItem1.put("feeRateT0", itemObj.getString("feeRateT0")+"%");

									HashMap<String, String> listItem2=new HashMap<String, String>();
									listItem2.put("gateId",itemObj.getString("gateId"));
									listItem2.put("liqType", "T+1");
									listItem2.put("liqTypei", "T1");
									listItem2.put("t0Stat", itemObj.getString("t1Stat"));
									listItem2.put("gateName", itemObj.getString("gateName"));
									listItem2.put("maxAmt", itemObj.getString("maxAmt"));
									listItem2.put("feeRateT0", itemObj.getString("feeRateT1")+"%");

									// A row is listed only when its own status is "Y"; for example
									// t0Stat "Y" and t1Stat "N" give just the D+0 row.
									String t0Stat=itemObj.getString("t0Stat");
									String t1Stat=itemObj.getString("t1Stat");
									if("Y".equals(t0Stat)){
										rows.add(listItem1);
									}
									if("Y".equals(t1Stat)){
										rows.add(listItem2);
									}
								}
								// After a removal i is set to -1, and the loop's i++ restarts the
								// scan at 0, so every "zlnfc" row is removed, even adjacent ones.
								for (int i = 0; i < rows.size(); i++) {
									String gateId=rows.get(i).get("gateId");
									if(gateId!=null){
										if(gateId.equals("zlnfc")){
											rows.remove(i);
											i=-1;
										}
									}
								}
							}
						}
						resultMap.put("respCode", respCode);
						resultMap.put("respDesc", respDesc);
						// recordSum counts gate entries in the answer, not listed rows, and stays
						// 0 when the code is not "000" or the list is empty.
						resultMap.put("recordSum",String.valueOf(num));
					} catch (Exception e) {
						e.printStackTrace();
						resultMap.put("respCode",  "998");
						resultMap.put("respDesc", "系统异常");
						return resultMap;
					}
					return resultMap;
				}
				@Override
				protected void onPostExecute(HashMap<String, String> resultMap) {
					super.onPostExecute(resultMap);
					String respCode = resultMap.get("respCode");
					String respDesc = resultMap.get("respDesc");
					dg.dismiss();//关闭进度条
					// Code "008" opens the login screen without a toast; any other code besides
					// "000" shows respDesc and keeps the old rows.
					if("008".equals(respCode)){
						Intent intent = new Intent(mainActivity, LoginActivity.class);
						startActivity(intent);
					}else if(!"000".equals(respCode)){
						ToastUtils.showToast(mainActivity, respDesc);
						return;
					}else{
						// Each answer replaces the list, so a query run again lists each channel once.
						itemArr = rows;
						try {
							// 保存数据
							SharedPreferences.Editor editor=sp.edit();
							editor.putString("gateId", resultMap.get("gateId"));
							editor.putString("gateName", resultMap.get("gateName"));
							editor.commit();
							// The first listed row is the default channel; with no rows, get(0)
							// throws, the catch keeps the earlier gateId and liqType, and itemArr
							// is still replaced.
							HashMap<String, String> gateidMap=itemArr.get(0);
							gateId=gateidMap.get("gateId").toString();
							liqType=gateidMap.get("liqTypei").toString();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				protected void onPreExecute() {
					dg.show();//显示进度条
				}
			}
			/**
			 * Called from a row click in dialog(), after gateId and liqType are set; it checks the
			 * amount again and starts NorRecvTask.
			 */
			public void setPrice() {
				String showData = editText.getText().toString();
				if (showData==null || "".equals(showData)) {
					Toast.makeText(mainActivity, "请输入充值金额！",Toast.LENGTH_SHORT).show();
					editText.setFocusable(true);
					Animation shake = AnimationUtils.loadAnimation(mainActivity,R.anim.myanim);
					lay_money.startAnimation(shake);
					return;
				}
				// "00" is caught here because the "00" key can produce it and the pay button check
				// only rejects "0" and "0.00".
				if ("0".equals(showData) || "00".equals(showData)) {
					Toast.makeText(mainActivity, "输入金额不能为0",Toast.LENGTH_SHORT).show();
					Animation shake = AnimationUtils.loadAnimation(mainActivity, R.anim.myanim);
					lay_money.startAnimation(shake);
					return;
				}
				// Compares the formatted amount with "0.00", which also covers forms the exact
				// string checks above would miss.
				if ("0.00".equals(CommUtil.getCurrencyFormt(showData))) {
					ToastUtils.showToast(mainActivity, "输入的金额不能为0.00");
					Animation shake = AnimationUtils.loadAnimation(mainActivity,R.anim.myanim);
					lay_money.startAnimation(shake);
					return;
				}
				if (!CommUtil.isNumberCanWithDot(showData)) {
					Toast.makeText(mainActivity, "充值金额不是标准的金额格式",Toast.LENGTH_SHORT).show();
					editText.setFocusable(true);
					Animation shake = AnimationUtils.loadAnimation(mainActivity,
							R.anim.myanim);
					lay_money.startAnimation(shake);
					return;
				}
				// 完整金额字符串
				final String transAmt = CommUtil.getCurrencyFormt(showData);
				if (CommUtil.isConnected(mainActivity)) {
					// The order of these eight values must match the params indexes read in
					// NorRecvTask.doInBackground; "X" goes as cardType.
					new NorRecvTask().execute(transAmt, ordRemark,liqType,"X",receivablesi,""+longitude,""+latitude,gateId);// 收款
				} else {
					ToastUtils.showToast(mainActivity, "您当前手机没网络");
				}
			}
			/**
			 * 普通收款（异步线程）
			 */
			class NorRecvTask extends AsyncTask<String, Integer, HashMap<String, String>> {
				// 可变长的输入参数，与AsyncTask.exucute()对应
				@SuppressWarnings("unchecked")
				protected HashMap<String, String> doInBackground(String... params) {
					HashMap<String, String> reseltMap = new HashMap<String, String>();
					// 交易流水ID
					String transSeqId=null;
					// 订单号
					String credNo=null;

					String merId = sp.getString("merId", "");
					String loginId = sp.getString("loginId", "");
					String sessionId = sp.getString("sessionId", "");
					try {
						// 请求参数
						HashMap<String, String> mapParam = new HashMap<String, String>();
						mapParam.put("merId", merId);
						mapParam.put("loginId", loginId);
						// credNo is taken from CommUtil.getTime() on the client; the answer's
						// credNo is the one kept for later steps.
						mapParam.put("credNo", CommUtil.getTime());
						mapParam.put("sessionId", sessionId);
						mapParam.put("transAmt", params[0]);
						mapParam.put("ordRemark", params[1]);
						mapParam.put("liqType",  params[2]);
						mapParam.put("cardType", params[3]);
						mapParam.put("receivablesi", params[4]);
						mapParam.put("longitude", params[5]);
						mapParam.put("latitude", params[6]);
						mapParam.put("gateId", params[7]);
						mapParam.put("clientModel", android.os.Build.MODEL);
						// The merchant, login and session values are read from preferences here,
						// not passed in, so they are the ones saved at the time the task runs.
						String responseString = HttpRequest.getResponse(Constants.server_host+Constants.server_createpay_url, mapParam);
						if("999999".equals(responseString)){
							//网络异常
							reseltMap.put("respCode", "999");
							reseltMap.put("respDesc", "网络异常");
							return reseltMap;
						}
						// 创建一个json对象
						JSONTokener jsonParser = new JSONTokener(responseString);
						JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
						String respCode	= jsonObject.getString("respCode");
						String respDesc	= jsonObject.getString("respDesc");
						reseltMap.put("respCode", respCode);
						reseltMap.put("respDesc", respDesc);
						// Order details are stored only on success, so onPostExecute finds
						// transSeqId and the other values only when respCode is "000".
						if(!"000".equals(respCode)){
							return reseltMap;
						}
						reseltMap.put("transSeqId",		jsonObject.getString("transSeqId"));
						reseltMap.put("credNo",			jsonObject.getString("credNo"));
						reseltMap.put("transAmt",		jsonObject.getString("transAmt"));
						reseltMap.put("transFee",		jsonObject.getString("transFee"));
						transSeqId = jsonObject.getString("transSeqId");
						credNo = jsonObject.getString("credNo");
					} catch (Exception e) {
						e.printStackTrace();
						reseltMap.put("respCode",  "998");
						reseltMap.put("respDesc", "系统异常");
						return reseltMap;
					}
					// 获取二维码
					try {
						// 请求参数
						HashMap<String, String> mapParam = new HashMap<String, String>();
						mapParam.put("merId", merId);
						mapParam.put("transSeqId", transSeqId);
						mapParam.put("credNo", credNo);
						
						// This request can only run once the first step succeeded, since it sends
						// that step's transSeqId and credNo.
						String responseString = HttpRequest.getResponse(Constants.server_host+Constants.server_doQrCode_url, mapParam);
						if("999999".equals(responseString)){
							//网络异常
							reseltMap.put("respCode", "999");
							reseltMap.put("respDesc", "请检查网络是否正常");
							return reseltMap;
						}
						// 创建一个json对象
						JSONTokener jsonParser = new JSONTokener(responseString);
						JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
						String respCode	= jsonObject.getString("respCode");
						String respDesc	= jsonObject.getString("respDesc");
						// The QR answer's code and text replace the order step's, so onPostExecute
						// sees the result of the last step run.
						reseltMap.put("respCode", respCode);
						reseltMap.put("respDesc", respDesc);
						if(!"000".equals(respCode)){
							return reseltMap;
						}
						reseltMap.put("qrCodeUrl",jsonObject.getString("qrCodeUrl"));
					} catch (Exception e) {
						e.printStackTrace();
						reseltMap.put("respCode",  "998");
						reseltMap.put("respDesc", "系统异常");
						return reseltMap;
					}
					return reseltMap;
				}
				// 当doInBackground完成之后系统会自动调用，并且将doInBackground的返回值作为参数传递给此方法。
				protected void onPostExecute(HashMap<String, String> resultMap) {
					// 取出原始数据进行解析
					String respCode = resultMap.get("respCode");
					String respDesc = resultMap.get("respDesc");
					// The progress dialog is closed before any branch, so a failure toast appears
					// with the screen free.
					dg.dismiss();//关闭进度条
					if (!"000".equals(respCode)) {
						Toast.makeText(mainActivity, respDesc,Toast.LENGTH_SHORT).show();
						return;
					}
					try {
						// The order's id, number, amount and fee are kept under sms_recv_ keys in
						// the "pos" preferences.
						SharedPreferences.Editor editor=sp.edit();
						// 交易流水ID
						editor.putString("sms_recv_transSeqId",resultMap.get("transSeqId"));
						// 订单号
						editor.putString("sms_recv_credNo",resultMap.get("credNo"));
						editor.putString("sms_recv_transAmt", resultMap.get("transAmt"));
						editor.putString("sms_recv_transFee", resultMap.get("transFee"));
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
					//-----------------------------支付参数------------------------------
					String sm = sp.getString("merId", "");// 商铺号
					String transSeqId = resultMap.get("transSeqId");
					String credNo = resultMap.get("credNo");
					
					// 调用收银台页面
					if (receivablesi == "1" && ("weixin,alipay").indexOf(gateId)<0) {
						try {
							String url =Constants.server_host + Constants.server_dopay_url+"?merId="+ sm
						            +"&transSeqId="+transSeqId+"&credNo="+credNo+"&paySrc=nor";
							Intent intent = new Intent(mainActivity,WebViewActivity.class);
							intent.putExtra("type", url);
							intent.putExtra("showValue", showValue);
							intent.putExtra("url", url);
							mainActivity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
					  // Gates found in "weixin,alipay" open the QR code page from the second
					  // request; for other gates the branches for "2" and "3" do nothing.
					  if(("weixin,alipay").indexOf(gateId)>=0){
						    String qrCodeUrl=resultMap.get("qrCodeUrl");
							Intent intentrecy = new Intent(mainActivity,WebViewActivity.class);
							intentrecy.putExtra("type", "type"); 
							intentrecy.putExtra("showValue", showValue);
							intentrecy.putExtra("url", qrCodeUrl);
							mainActivity.startActivity(intentrecy);
						} else if (receivablesi == "2") {
					} else if (receivablesi == "3") {
					} else if (receivablesi == "4") {
							// With receivablesi "4" the cashier link also carries carNo as cardNo.
							String url =Constants.server_host + Constants.server_dopay_url+"?merId="+sm
									+"&transSeqId="+transSeqId+"&credNo="+credNo+"&paySrc=nor&cardNo="+carNo;
							Intent intent = new Intent(mainActivity,WebViewActivity.class);
							intent.putExtra("type", url);
							intent.putExtra("showValue", showValue);
							intent.putExtra("url", url);
							mainActivity.startActivity(intent);
					
					}
				}
				@Override
				protected void onPreExecute() {
					//显示进度条
					dg.show();
				}
			}
			  /**
			   * The share callbacks are empty, so a finished, failed or cancelled WeChat share
			   * gives no feedback on this screen.
			   */
			  @Override
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
			}

			@Override
			public void onCancel(Platform platform, int i) {
			}
			/**
			 * The code is trimmed first, so a code of only spaces counts as empty and shows the
			 * toast.
			 */
			private void setjihuoma() {
				String tgCode = ed_tgcode.getText().toString().trim();
				if (tgCode.equals("") || tgCode == null) {
					Toast.makeText(mainActivity, "激活码不能为空！", Toast.LENGTH_LONG).show();
					return;
				}
			}
			/**
			 * Opens the upgrade payment in a WebViewActivity; the URL carries merId from
			 * preferences, the amount, gateId, the remark and the app id, and money is also passed
			 * as showValue.
			 */
			private void sjtype(final String money,String remark,String gateId) {
				String merId = sp.getString("merId", "");
				String url=Constants.server_host+ Constants.server_doMerUpgrade_url+
						"?merId="+ merId+"&transAmt="+money+"&gateId="+gateId+"&upgradeRemark="+remark+
						"&appId="+ Constants.APPID;
				Intent intent = new Intent(mainActivity,WebViewActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "升级");
				intent.putExtra("showValue", money);
				intent.putExtra("back", "back");
				startActivity(intent);
			}
}
