/*
 * Adapter that lists the PayState labels of the state filter, one text row each, using the same
 * row layout as the channel filter.
 */
package cn.peldalin.adapder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.peldalin.R;
import cn.peldalin.eneity.PayState;

/**
 * The trade states of the state filter: one row per label.
 */
public class PayStateAdapter extends BeanAdapter<PayState> {

	public PayStateAdapter(Context context, List<PayState> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Same row layout and text view as PayFeiLvAdapter, filled here from getPayName.
		convertView = inflate(R.layout.item_own_pop_text, convertView, parent);
		((TextView) convertView.findViewById(R.id.own_pop_text)).setText(list.get(position).getPayName());
		return convertView;
	}
}
