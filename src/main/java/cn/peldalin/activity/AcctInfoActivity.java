/*
 * A PlainActivity titled 账户信息 unless the caller passes a title.
 */
package cn.peldalin.activity;

public class AcctInfoActivity extends PlainActivity {
	protected String defaultTitle() { return "账户信息"; }
}
