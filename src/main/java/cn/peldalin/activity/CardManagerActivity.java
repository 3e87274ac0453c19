package cn.peldalin.activity;

/**
 * A PlainActivity titled 结算卡管理 unless the caller passes a title.
 */
public class CardManagerActivity extends PlainActivity {
	protected String defaultTitle() { return "结算卡管理"; }
}
