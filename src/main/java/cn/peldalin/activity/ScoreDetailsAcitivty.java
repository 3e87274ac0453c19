package cn.peldalin.activity;

/**
 * A PlainActivity titled 积分明细 unless the caller passes a title.
 */
public class ScoreDetailsAcitivty extends PlainActivity {
	protected String defaultTitle() { return "积分明细"; }
}
