package cn.peldalin.adapder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.peldalin.R;
import cn.peldalin.eneity.PayState;

/**
 * The trade states of the state filter: one row per label.
 */
public class PayStateAdapter extends BaseAdapter {

	private Context context;
	private List<PayState> list;

	public PayStateAdapter(Context context, List<PayState> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_own_pop_text, parent, false);
		}
		((TextView) convertView.findViewById(R.id.own_pop_text)).setText(list.get(position).getPayName());
		return convertView;
	}
}
