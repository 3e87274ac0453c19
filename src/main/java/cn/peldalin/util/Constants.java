/*
 * Holds the app's fixed settings: its ids, two colour resources and the backend's address. Every
 * request URL is built by appending one of the path constants below to server_host, as
 * AppTestSupport does with server_host + server_login_url.
 */
package cn.peldalin.util;

import cn.peldalin.R;

/**
 * The app's settings: the agent it belongs to and where its backend answers.
 * server_host_http points at this machine, server_host at the backend's port 9999.
 */
public class Constants {

	public static final String APPID = "peldalin";
	/**
	 * Sent as the agentId parameter of the login request, as AppTestSupport.login does.
	 */
	public static final String server_agent_id = "1001";
	/**
	 * Both are resource ids, not colour values, so they must be resolved through the app's
	 * Resources before they can be drawn with.
	 */
	public static final int ALLCOlOR = R.color.yellow;
	public static final int title_color = R.color.whilte;

	public static final String server_host_http = "http://localhost";
	/**
	 * Derived from server_host_http, so changing that one field moves every endpoint along with
	 * the mall address.
	 */
	public static final String server_host = server_host_http + ":9999";
	/**
	 * The trailing "?" lets callers append query parameters straight after it.
	 */
	public static final String server_shangcheng = server_host + "/mall?";

	/**
	 * Each path starts with "/" and has no host; a call joins it to server_host, so server_host +
	 * server_login_url is the login endpoint on port 9999.
	 */
	public static final String server_alipayVerify_url = "/alipayVerify";
	public static final String server_applyAuthentication_url = "/applyAuthentication";
	public static final String server_bankCardBind_url = "/bankCardBind";
	public static final String server_createpay_url = "/createpay";
	public static final String server_createtgqrcode_url = "/createtgqrcode";
	public static final String server_doMerUpgrade_url = "/doMerUpgrade";
	public static final String server_doQrCode_url = "/doQrCode";
	public static final String server_doRecvQrCode_url = "/doRecvQrCode";
	public static final String server_doReg_url = "/doReg";
	public static final String server_dopay_url = "/dopay";
	public static final String server_extSysLogin_url = "/extSysLogin";
	public static final String server_login_url = "/login";
	public static final String server_queryAlipayVerify_url = "/queryAlipayVerify";
	public static final String server_queryClientImg_url = "/queryClientImg";
	public static final String server_queryFriendArticle_url = "/queryFriendArticle";
	public static final String server_queryHisPayAmt_url = "/queryHisPayAmt";
	public static final String server_queryMerBal_url = "/queryMerBal";
	public static final String server_queryMerFeeInfo_url = "/queryMerFeeInfo";
	public static final String server_queryMerInfo_url = "/queryMerInfo";
	public static final String server_queryMerLiqCard_url = "/queryMerLiqCard";
	public static final String server_queryMerTotRebate_url = "/queryMerTotRebate";
	public static final String server_queryMsgList_url = "/queryMsgList";
	public static final String server_queryPayList_url = "/queryPayList";
	public static final String server_queryRebateInList_url = "/queryRebateInList";
	public static final String server_uploadAttach_url = "/uploadAttach";
	public static final String server_uploadFaceImg_url = "/uploadFaceImg";
	public static final String server_version_url = "/version";
}
