package cn.peldalin.activity;

public class AuthenticationActivity2 extends PlainActivity {
	protected String defaultTitle() { return "绑定结算卡"; }
}
