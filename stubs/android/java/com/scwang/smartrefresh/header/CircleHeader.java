// Stand-in for com.scwang.smartrefresh's CircleHeader: the header shown above the content while it
// is pulled down or refreshing; a circle drawn on the layout's primary colour.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CircleHeader extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleHeader(Context context) {
		super(context);
		// A static white circle; the library's header animates while pulled.
		paint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 4f, paint);
	}
}
