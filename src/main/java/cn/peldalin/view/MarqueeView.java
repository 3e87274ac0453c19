/*
 * Turns a list of strings into one TextView each inside a ViewFlipper, which fades from line to
 * line every 3000 ms.
 */
package cn.peldalin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * Shows a list of lines one after another, each for a few seconds.
 */
public class MarqueeView extends ViewFlipper {

	public MarqueeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(3000);
		setInAnimation(context, android.R.anim.fade_in);
		setOutAnimation(context, android.R.anim.fade_out);
	}

	public void startWithList(List<String> lines) {
		// Stopping and clearing first lets the list be replaced at any time without old lines
		// staying in the flipper.
		stopFlipping();
		removeAllViews();
		for (String line : lines) {
			TextView text = new TextView(getContext());
			text.setText(line);
			text.setSingleLine(true);
			text.setGravity(Gravity.CENTER_VERTICAL);
			addView(text);
		}
		// One line has nothing to flip to, and an empty list leaves the view empty, so flipping
		// starts only with two or more lines.
		if (lines.size() > 1) {
			startFlipping();
		}
	}
}
