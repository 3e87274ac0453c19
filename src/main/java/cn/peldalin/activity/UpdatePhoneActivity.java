package cn.peldalin.activity;

/**
 * A PlainActivity titled 修改手机号 unless the caller passes a title.
 */
public class UpdatePhoneActivity extends PlainActivity {
	protected String defaultTitle() { return "修改手机号"; }
}
