/*
 * Keeps one instance per process, bound to the application context. clearCache empties the
 * Universal Image Loader caches at once and empties Glide's memory cache a little later on the
 * main thread.
 */
package cn.peldalin.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;

/**
 * Clears the app's image caches, so a changed avatar is fetched again.
 */
public class ImageLoader {

	private static ImageLoader instance;
	private final Context context;

	private ImageLoader(Context context) {
		// The application context is kept rather than the caller's, so this long-lived instance
		// never holds on to an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * synchronized, so two threads calling at once still create one instance; the context of the
	 * first call is the one kept.
	 */
	public static synchronized ImageLoader getInstence(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/** Universal Image Loader's memory and disk caches (when inited) and Glide's memory cache. */
	public void clearCache() {
		com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (uil.isInited()) {
			uil.clearMemoryCache();
			uil.clearDiskCache();
		}
		// Glide's clearMemory has to run on the main thread, so it is posted to the main looper
		// and runs after clearCache has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Glide.get(context).clearMemory();
			}
		});
	}
}
