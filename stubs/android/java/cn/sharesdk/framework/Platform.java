// Plain stand-in for a cn.sharesdk share platform (see ShareSDK): share() records its params in
// lastShared / lastPlatform and reports onComplete to the listener on the main thread.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	// The action code passed to the listener for a share.
	public static final int ACTION_SHARE = 9;

	// What was shared last, and on which platform: readable by anyone (tests included).
	public static volatile ShareParams lastShared;
	public static volatile String lastPlatform;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Nothing is sent and the listener only ever hears onComplete here; the library's platform
	 * reports onError or onCancel when a share fails or is cancelled.
	 */
	public void share(ShareParams params) {
		lastShared = params;
		lastPlatform = name;
		final PlatformActionListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}

	public static class ShareParams {
		public int shareType;
		public String title, text, url;
		public Bitmap imageData;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}
	}
}
