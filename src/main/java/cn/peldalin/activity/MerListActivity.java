package cn.peldalin.activity;

/**
 * A PlainActivity titled 分享记录 unless the caller passes a title.
 */
public class MerListActivity extends PlainActivity {
	protected String defaultTitle() { return "分享记录"; }
}
