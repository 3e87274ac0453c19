// Plain stand-in for cn.sharesdk's WeChat platform (see ShareSDK): only its name is used.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";
}
