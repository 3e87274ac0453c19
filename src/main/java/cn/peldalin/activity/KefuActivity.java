package cn.peldalin.activity;

/**
 * A PlainActivity titled 客服中心 unless the caller passes a title.
 */
public class KefuActivity extends PlainActivity {
	protected String defaultTitle() { return "客服中心"; }
}
