// Stand-in for com.scwang.smartrefresh's SmartRefreshLayout (not served by any registry): a vertical
// layout holding a header and the content from the layout XML (no custom XML attributes).
// A drag down while the content can't scroll up shows the header and, past a threshold, calls
// onRefresh; a drag up while it can't scroll down, or (auto load-more, on by default) scrolling
// its list to the last item, calls onLoadmore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.header.CircleHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

	private View header;
	private AbsListView list;
	private OnRefreshListener refreshListener;
	private OnLoadmoreListener loadmoreListener;
	private boolean autoLoadmore = true;
	private boolean refreshing, loading;
	private int lastLoadTotal = -1;
	private final int slop, trigger;
	private float downY;
	private int dragging; // 1 pulling down, -1 pulling up, 0 none

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The refresh threshold is fixed at 60 dp; none of the library's attributes or setters for
		// header height exist here.
		trigger = (int) (60 * getResources().getDisplayMetrics().density);
		setRefreshHeader(new CircleHeader(context));
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		list = findList(this);
		if (list != null) {
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int state) {
				}

				// Fires once per list length when a scrolled list shows its last item.
				@Override
				public void onScroll(AbsListView view, int first, int visible, int total) {
					if (autoLoadmore && first > 0 && first + visible >= total && total != lastLoadTotal) {
						lastLoadTotal = total;
						startLoadmore();
					}
				}
			});
		}
	}

	private static AbsListView findList(View v) {
		if (v instanceof AbsListView) {
			return (AbsListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AbsListView found = findList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// The view whose scroll position decides whether a drag pulls the layout.
	private View target() {
		return list != null ? list : getChildAt(getChildCount() > 1 ? 1 : 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			dragging = 0;
			super.dispatchTouchEvent(e);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - downY;
			if (dragging == 0 && !refreshing) {
				if (dy > slop && refreshListener != null && !target().canScrollVertically(-1)) {
					dragging = 1;
				} else if (dy < -slop && loadmoreListener != null && !loading && !target().canScrollVertically(1)) {
					dragging = -1;
				}
				if (dragging != 0) {
					MotionEvent cancel = MotionEvent.obtain(e);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
			}
			if (dragging == 1) {
				setHeaderHeight((int) Math.max(0, dy / 2));
			}
			if (dragging != 0) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = e.getActionMasked() == MotionEvent.ACTION_UP;
			int was = dragging;
			dragging = 0;
			if (was == 1) {
				if (up && header.getLayoutParams().height >= trigger) {
					refreshing = true;
					lastLoadTotal = -1;
					setHeaderHeight(trigger);
					refreshListener.onRefresh(this);
				} else if (!refreshing) {
					setHeaderHeight(0);
				}
				return true;
			}
			if (was == -1) {
				if (up && downY - e.getY() >= trigger) {
					startLoadmore();
				}
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(e);
	}

	/**
	 * Load-more shows nothing here: the library's layout also shows a footer while loading and
	 * hides it on finishLoadmore, whereas this one only sets and clears the loading flag.
	 */
	private void startLoadmore() {
		if (loadmoreListener != null && !loading) {
			loading = true;
			loadmoreListener.onLoadmore(this);
		}
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	@Override
	public void setRefreshHeader(View newHeader) {
		if (header != null) {
			removeView(header);
		}
		header = newHeader;
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, refreshing ? trigger : 0));
	}

	// The first colour is the header's background.
	@Override
	public void setPrimaryColorsId(int... colorIds) {
		// Ids after the first are ignored; the library passes the colours on to both header and
		// footer, reading the second as the accent colour.
		header.setBackgroundColor(ContextCompat.getColor(getContext(), colorIds[0]));
	}

	@Override
	public void setEnableAutoLoadmore(boolean enable) {
		autoLoadmore = enable;
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public void setOnLoadmoreListener(OnLoadmoreListener listener) {
		loadmoreListener = listener;
	}

	@Override
	public void finishRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	@Override
	public void finishLoadmore() {
		loading = false;
	}
}
