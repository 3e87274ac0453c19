/*
 * Common setup that every screen inherits. onCreate fills mContext, the "pos" preferences and a
 * ProgressDialog for subclasses, and initialises the image loader once for the whole process.
 * dispatchTouchEvent sees every touch before the views do, which lets it watch for a swipe from
 * the left edge and finish the screen; subclasses switch this off with setSwipeBackEnabled.
 * Subclasses must call super.onCreate before using sp or dialog, which stay null until then.
 */
package cn.peldalin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: prefs "pos", a shared progress dialog, toasts, and a swipe from the left
 * edge that closes the screen.
 */
public class BaseActivity extends AppCompatActivity {

	/**
	 * Static, so one list is shared by all screens of the process.
	 */
	public static List<Activity> allActivity = new ArrayList<Activity>();
	protected Activity mContext;
	protected SharedPreferences sp;
	protected ProgressDialog dialog;
	private boolean swipeBackEnabled = true;
	/**
	 * The x where the current touch began near the left edge, or -1 when no swipe back is in
	 * progress.
	 */
	private float swipeStartX = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		sp = getSharedPreferences("pos", MODE_PRIVATE);
		dialog = new ProgressDialog(this);
		// The loader is a process-wide singleton, so only the first screen to be created
		// initialises it.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** Draws the content under a translucent status bar (API 19 and up). */
	protected void translucentStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	protected void setSwipeBackEnabled(boolean enabled) {
		swipeBackEnabled = enabled;
	}

	/** A touch that starts within 20dp of the left edge and moves right by a third of the width closes the screen. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBackEnabled) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				// Only a down within 20dp of the edge arms the swipe. At density 3 that is 60px,
				// so a down at x=30 records 30 and a down at x=100 records -1.
				swipeStartX = ev.getX() < 20 * getResources().getDisplayMetrics().density ? ev.getX() : -1;
			} else if (swipeStartX >= 0 && ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f) {
				// Disarmed first, so events still arriving before the screen closes do not call
				// finish again.
				swipeStartX = -1;
				finish();
				// The triggering event is consumed and never reaches the views.
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
