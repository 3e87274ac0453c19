package cn.peldalin.adapder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.peldalin.R;
import cn.peldalin.eneity.FeiLvList;

/**
 * The pay channels of the channel filter: one row per gate name.
 */
public class PayFeiLvAdapter extends BaseAdapter {

	private Context context;
	private List<FeiLvList> list;

	public PayFeiLvAdapter(Context context, List<FeiLvList> list) {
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
		((TextView) convertView.findViewById(R.id.own_pop_text)).setText(list.get(position).getGateName());
		return convertView;
	}
}
