package cn.peldalin.activity;

/**
 * A PlainActivity titled 奖金转出 unless the caller passes a title.
 */
public class RebateOutActivity extends PlainActivity {
	protected String defaultTitle() { return "奖金转出"; }
}
