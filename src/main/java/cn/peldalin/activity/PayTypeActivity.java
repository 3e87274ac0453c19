package cn.peldalin.activity;

/**
 * A PlainActivity titled 支付方式 unless the caller passes a title.
 */
public class PayTypeActivity extends PlainActivity {
	protected String defaultTitle() { return "支付方式"; }
}
