package cn.peldalin.activity;

/**
 * A PlainActivity titled 转账 unless the caller passes a title.
 */
public class MyToZhuanZhangActivity extends PlainActivity {
	protected String defaultTitle() { return "转账"; }
}
