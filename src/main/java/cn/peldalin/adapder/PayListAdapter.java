package cn.peldalin.adapder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.peldalin.R;
import cn.peldalin.eneity.PayList;
import cn.peldalin.util.CommUtil;

/**
 * The trade records: channel, amount, order number, date and time, state.
 */
public class PayListAdapter extends BaseAdapter {

	private Context context;
	private List<PayList> list;

	public PayListAdapter(Context context, List<PayList> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_own_pay_list, parent, false);
		}
		PayList pay = list.get(position);
		((TextView) convertView.findViewById(R.id.own_pay_gate)).setText(pay.getGateName());
		((TextView) convertView.findViewById(R.id.own_pay_amt)).setText("￥" + pay.getTransAmt());
		((TextView) convertView.findViewById(R.id.own_pay_no)).setText("订单号：" + pay.getCredNo());
		((TextView) convertView.findViewById(R.id.own_pay_time)).setText(CommUtil.addBarToDateString(pay.getTransDate())
				+ " " + CommUtil.addColonToTimeString(pay.getTransTime()));
		((TextView) convertView.findViewById(R.id.own_pay_stat)).setText(stateName(pay.getTransStat()));
		return convertView;
	}

	private static String stateName(String stat) {
		if ("S".equals(stat)) {
			return "成功";
		} else if ("F".equals(stat)) {
			return "失败";
		} else if ("I".equals(stat)) {
			return "未付款";
		}
		return stat;
	}
}
