package cn.peldalin.activity;

/**
 * A PlainActivity titled 短信收款 unless the caller passes a title.
 */
public class SmsRecv1Activity extends PlainActivity {
	protected String defaultTitle() { return "短信收款"; }
}
