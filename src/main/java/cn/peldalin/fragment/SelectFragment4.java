/*
 * Upgrade page whose upgrade button only tells the user, by a toast, that the current level is
 * partner and needs no upgrade.
 */
package cn.peldalin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.peldalin.R;
import cn.peldalin.util.ToastUtils;

/**
 * Fourth upgrade page (partner level): nothing to upgrade to.
 */
public class SelectFragment4 extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.framwork4, container, false);
		view.findViewById(R.id.tv_shengji).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast uses the hosting activity, looked up at the moment of the tap.
				ToastUtils.showToast(getActivity(), "您现在的等级是合伙人，无须升级");
			}
		});
		return view;
	}
}
