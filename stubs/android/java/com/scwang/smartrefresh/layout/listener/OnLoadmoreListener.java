// Stand-in for com.scwang.smartrefresh's OnLoadmoreListener: called when the user reaches the end
// of the list (scrolling to its last item, or pulling up at the end).
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {

	void onLoadmore(RefreshLayout refreshlayout);
}
