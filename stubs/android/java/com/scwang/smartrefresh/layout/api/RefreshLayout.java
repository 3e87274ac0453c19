// Stand-in for com.scwang.smartrefresh's RefreshLayout (not served by any registry): what the app
// calls on its pull-to-refresh containers.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * These setters return void; the library's return the layout itself.
 */
public interface RefreshLayout {

	void setRefreshHeader(View header);

	void setPrimaryColorsId(int... colorIds);

	void setEnableAutoLoadmore(boolean enable);

	void setOnRefreshListener(OnRefreshListener listener);

	void setOnLoadmoreListener(OnLoadmoreListener listener);

	void finishRefresh();

	void finishLoadmore();
}
