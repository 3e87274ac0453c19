/*
 * Bean for one order, all strings; PayListAdapter turns it into a row.
 */
package cn.peldalin.eneity;

/**
 * One order of queryPayList.
 */
public class PayList {

	/**
	 * The adapter reads transDate as yyyyMMdd, transTime as HHmmss and transStat as S, F or I;
	 * values of any other shape are shown raw.
	 */
	private String credNo, transAmt, transDate, transTime, transStat, gateName;

	public String getCredNo() {
		return credNo;
	}

	public void setCredNo(String credNo) {
		this.credNo = credNo;
	}

	public String getTransAmt() {
		return transAmt;
	}

	public void setTransAmt(String transAmt) {
		this.transAmt = transAmt;
	}

	public String getTransDate() {
		return transDate;
	}

	public void setTransDate(String transDate) {
		this.transDate = transDate;
	}

	public String getTransTime() {
		return transTime;
	}

	public void setTransTime(String transTime) {
		this.transTime = transTime;
	}

	public String getTransStat() {
		return transStat;
	}

	public void setTransStat(String transStat) {
		this.transStat = transStat;
	}

	public String getGateName() {
		return gateName;
	}

	public void setGateName(String gateName) {
		this.gateName = gateName;
	}
}
