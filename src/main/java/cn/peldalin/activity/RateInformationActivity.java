package cn.peldalin.activity;

/**
 * A PlainActivity titled 费率信息 unless the caller passes a title.
 */
public class RateInformationActivity extends PlainActivity {
	protected String defaultTitle() { return "费率信息"; }
}
