// Stand-in for com.stx.xhb.xbanner's XBanner (not served by any registry): a FrameLayout holding a
// ViewPager with one ImageView page per model given to setData; the XBannerAdapter loads each
// page's image, a tap reports the page to the OnItemClickListener, and auto play moves to the next
// page every few seconds between startAutoPlay and stopAutoPlay while attached.
package com.stx.xhb.xbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.stx.xhb.xbanner.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {

	private static final long AUTO_PLAY_DELAY = 3000;

	public interface XBannerAdapter {
		void loadBanner(XBanner banner, Object model, View view, int position);
	}

	public interface OnItemClickListener {
		void onItemClick(XBanner banner, int position);
	}

	private final ViewPager pager;
	private List<?> models = new ArrayList<Object>();
	private XBannerAdapter mAdapter;
	private OnItemClickListener itemClickListener;
	private boolean playing;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			int count = models.size();
			if (count > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
			}
			postDelayed(this, AUTO_PLAY_DELAY);
		}
	};

	public XBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// tips: caption per page; the app passes none, so none is shown.
	public void setData(List<?> models, List<String> tips) {
		this.models = models;
		// Pages are bare ImageViews with no indicator dots or captions, unlike the library's
		// banner, which shows a row of page indicators.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return XBanner.this.models.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView image = new ImageView(getContext());
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (itemClickListener != null) {
							itemClickListener.onItemClick(XBanner.this, position);
						}
					}
				});
				container.addView(image);
				if (mAdapter != null) {
					mAdapter.loadBanner(XBanner.this, XBanner.this.models.get(position), image, position);
				}
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	public void setmAdapter(XBannerAdapter adapter) {
		mAdapter = adapter;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setPageTransformer(Transformer transformer) {
		pager.setPageTransformer(true, transformer.pageTransformer);
	}

	public void startAutoPlay() {
		playing = true;
		removeCallbacks(next);
		postDelayed(next, AUTO_PLAY_DELAY);
	}

	public void stopAutoPlay() {
		playing = false;
		removeCallbacks(next);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (playing) {
			startAutoPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
