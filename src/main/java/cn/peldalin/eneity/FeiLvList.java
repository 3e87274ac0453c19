/*
 * Bean for one pay channel: its id, its name, the two fee rates and their states, all held as
 * strings.
 */
package cn.peldalin.eneity;

/**
 * One pay channel (gate) of queryMerFeeInfo with its D+0 and T+1 rates and states.
 */
public class FeiLvList {

	/**
	 * Rates and states are strings, and nothing here parses or checks them.
	 */
	private String gateId, gateName, feeRateT0, feeRateT1, t0Stat, t1Stat;

	/**
	 * Lets the bean be made empty and filled through the setters; the other constructor sets all
	 * six fields at once.
	 */
	public FeiLvList() {
	}

	public FeiLvList(String gateId, String gateName, String feeRateT0, String feeRateT1, String t0Stat,
			String t1Stat) {
		this.gateId = gateId;
		this.gateName = gateName;
		this.feeRateT0 = feeRateT0;
		this.feeRateT1 = feeRateT1;
		this.t0Stat = t0Stat;
		this.t1Stat = t1Stat;
	}

	public String getGateId() {
		return gateId;
	}

	public void setGateId(String gateId) {
		this.gateId = gateId;
	}

	public String getGateName() {
		return gateName;
	}

	public void setGateName(String gateName) {
		this.gateName = gateName;
	}

	public String getFeeRateT0() {
		return feeRateT0;
	}

	public void setFeeRateT0(String feeRateT0) {
		this.feeRateT0 = feeRateT0;
	}

	public String getFeeRateT1() {
		return feeRateT1;
	}

	public void setFeeRateT1(String feeRateT1) {
		this.feeRateT1 = feeRateT1;
	}

	public String getT0Stat() {
		return t0Stat;
	}

	public void setT0Stat(String t0Stat) {
		this.t0Stat = t0Stat;
	}

	public String getT1Stat() {
		return t1Stat;
	}

	public void setT1Stat(String t1Stat) {
		this.t1Stat = t1Stat;
	}
}
