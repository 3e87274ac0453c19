/*
 * Pair of a filter label and its state code; PayStateAdapter shows the label.
 */
package cn.peldalin.eneity;

/**
 * A trade-state filter: its label and the transStat code it asks for ("" for all).
 */
public class PayState {

	/**
	 * Set only by the constructor, since there are no setters.
	 */
	private String payName, payCode;

	public PayState(String payName, String payCode) {
		this.payName = payName;
		this.payCode = payCode;
	}

	public String getPayName() {
		return payName;
	}

	public String getPayCode() {
		return payCode;
	}
}
