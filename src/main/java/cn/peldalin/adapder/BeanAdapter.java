/*
 * Base list adapter that serves count, items and ids straight from a list of beans, leaving row
 * building to subclasses through getView and inflate.
 */
package cn.peldalin.adapder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over beans: one row layout per bean.
 */
public abstract class BeanAdapter<T> extends BaseAdapter {

	protected Context context;
	/**
	 * Held by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	protected List<T> list;

	public BeanAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	protected View inflate(int layout, View convertView, ViewGroup parent) {
		// A recycled row is returned as it is, so getView must reset every field; a new row takes
		// the parent's layout params without being attached.
		return convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
	}
}
