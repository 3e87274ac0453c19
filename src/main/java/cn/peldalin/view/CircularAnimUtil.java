/*
 * Starts the given intent from the given activity, with no animation between the two screens.
 */
package cn.peldalin.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens a screen from a tapped view. The reveal animation is left out: the screen just starts.
 */
public class CircularAnimUtil {

	public static void startActivity(Activity activity, Intent intent, View triggerView, int colorRes) {
		activity.startActivity(intent);
	}
}
