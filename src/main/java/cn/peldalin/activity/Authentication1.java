/*
 * A PlainActivity titled 实名认证 unless the caller passes a title.
 */
package cn.peldalin.activity;

public class Authentication1 extends PlainActivity {
	protected String defaultTitle() { return "实名认证"; }
}
