package cn.peldalin.activity;

/**
 * A PlainActivity titled 交易记录 unless the caller passes a title.
 */
public class PayListActivity extends PlainActivity {
	protected String defaultTitle() { return "交易记录"; }
}
