// Plain stand-in for the cn.sharesdk share service, which can't be had (no registry serves it and
// it needs the vendor's app keys): platforms by name whose share() records what was shared and
// reports completion. Nothing leaves the device.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	// The real service registers the app here; the stand-in needs nothing.
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
