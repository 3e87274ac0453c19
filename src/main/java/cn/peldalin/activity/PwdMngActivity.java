package cn.peldalin.activity;

/**
 * A PlainActivity titled 密码管理 unless the caller passes a title.
 */
public class PwdMngActivity extends PlainActivity {
	protected String defaultTitle() { return "密码管理"; }
}
