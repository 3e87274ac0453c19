package cn.peldalin.activity;

/**
 * A PlainActivity titled 提现 unless the caller passes a title.
 */
public class Liq1Activity extends PlainActivity {
	protected String defaultTitle() { return "提现"; }
}
