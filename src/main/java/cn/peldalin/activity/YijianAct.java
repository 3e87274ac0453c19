package cn.peldalin.activity;

/**
 * A PlainActivity titled 意见反馈 unless the caller passes a title.
 */
public class YijianAct extends PlainActivity {
	protected String defaultTitle() { return "意见反馈"; }
}
