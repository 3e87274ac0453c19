/*
 * Bean for the order-list query's answer: respCode, respDesc and the orders as PayList entries.
 */
package cn.peldalin.eneity;

import java.util.List;

/**
 * The answer of queryPayList.
 */
public class Pay {

	private String respCode, respDesc;
	/**
	 * The rows of the trade list, each shown by PayListAdapter.
	 */
	private List<PayList> ordersInfo;

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public String getRespDesc() {
		return respDesc;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}

	public List<PayList> getOrdersInfo() {
		return ordersInfo;
	}

	public void setOrdersInfo(List<PayList> ordersInfo) {
		this.ordersInfo = ordersInfo;
	}
}
