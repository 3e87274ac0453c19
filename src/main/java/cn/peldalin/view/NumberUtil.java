/*
 * Animates a TextView's text from 0 up to a number over one second, writing each step through a
 * format string.
 */
package cn.peldalin.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts up from 0 to a number.
 */
public class NumberUtil extends TextView {

	public NumberUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows number, counting up to it; each step is written with format, e.g. "%1$01.2f". The
	 * last step shows number itself, to the cent however large it is.
	 */
	public void showNumberWithAnimation(final double number, final String format) {
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame shows number times the fraction done. For example, number 250 with
				// "%1$01.2f" shows "125.00" at fraction 0.5 and "250.00" at 1. The format must
				// take one double argument.
				setText(String.format(format, number * animation.getAnimatedFraction()));
			}
		});
		animator.start();
	}
}
