/*
 * Adapter that renders each PayList order as a row: gate name, amount after "￥", order number,
 * formatted date and time, and a readable state.
 */
package cn.peldalin.adapder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.peldalin.R;
import cn.peldalin.eneity.PayList;
import cn.peldalin.util.CommUtil;

/**
 * The trade records: channel, amount, order number, date and time, state.
 */
public class PayListAdapter extends BeanAdapter<PayList> {

	public PayListAdapter(Context context, List<PayList> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = inflate(R.layout.item_own_pay_list, convertView, parent);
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
