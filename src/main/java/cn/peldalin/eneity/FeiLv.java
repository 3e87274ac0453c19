/*
 * Bean for the fee query's answer: respCode, respDesc and a list of channel rates.
 */
package cn.peldalin.eneity;

import java.util.List;

/**
 * The answer of queryMerFeeInfo.
 */
public class FeiLv {

	private String respCode, respDesc;
	/**
	 * The channels, one FeiLvList each.
	 */
	private List<FeiLvList> merFeeInfo;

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

	public List<FeiLvList> getMerFeeInfo() {
		return merFeeInfo;
	}

	public void setMerFeeInfo(List<FeiLvList> merFeeInfo) {
		this.merFeeInfo = merFeeInfo;
	}
}
