// Stand-in for mzbanner's MZBannerView (not served by any registry). The app only declares a field of
// this type and never fills it, so this is just a layout-usable container.
package com.zhouwei.mzbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Unlike mzbanner's banner, which builds a ViewPager of pages given through setPages, this stub is
 * an empty FrameLayout that does no paging.
 */
public class MZBannerView extends FrameLayout {

	public MZBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
