/*
 * Adapter that lists the gate names of FeiLvList channels, one text row each, for the channel
 * filter.
 */
package cn.peldalin.adapder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.peldalin.R;
import cn.peldalin.eneity.FeiLvList;

/**
 * The pay channels of the channel filter: one row per gate name.
 */
public class PayFeiLvAdapter extends BeanAdapter<FeiLvList> {

	public PayFeiLvAdapter(Context context, List<FeiLvList> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so the text is set on every call and an old row shows the current
		// gate.
		convertView = inflate(R.layout.item_own_pop_text, convertView, parent);
		((TextView) convertView.findViewById(R.id.own_pop_text)).setText(list.get(position).getGateName());
		return convertView;
	}
}
