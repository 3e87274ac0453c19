// Stand-in for xbanner's Transformer enum: the page animation given to XBanner.setPageTransformer.
package com.stx.xhb.xbanner.transformers;

import android.support.v4.view.ViewPager;

public enum Transformer {
	// ViewPager's own slide: no extra transformation.
	Default(null);

	public final ViewPager.PageTransformer pageTransformer;

	Transformer(ViewPager.PageTransformer pageTransformer) {
		this.pageTransformer = pageTransformer;
	}
}
