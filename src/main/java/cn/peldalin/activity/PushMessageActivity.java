package cn.peldalin.activity;

/**
 * A PlainActivity titled 消息 unless the caller passes a title.
 */
public class PushMessageActivity extends PlainActivity {
	protected String defaultTitle() { return "消息"; }
}
