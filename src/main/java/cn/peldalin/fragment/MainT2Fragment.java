/*
 * Tab page that reuses the plain title-bar layout and titles it 分享.
 */
package cn.peldalin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peldalin.R;

/**
 * The page MainAct shows on the "fenxiang" event: the title bar titled 分享.
 */
public class MainT2Fragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_plain, container, false);
		// The back button is hidden because this is a page inside MainAct, not a screen of its own
		// that finish could close.
		view.findViewById(R.id.button1).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_title)).setText("分享");
		return view;
	}
}
