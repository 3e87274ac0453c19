// Stand-in for the maker's pos.cn.mylibrary FriendsFragment1 (not served by any registry): the
// article list (see ArticleList) as a tab fragment. flag: whether the title bar has a back button
// that closes the host activity.
package pos.cn.mylibrary.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FriendsFragment1 extends Fragment {

	private final String url, agentId, cacheName, title;
	private final int titleColorRes, textColorRes;
	private final boolean flag;

	public FriendsFragment1(String url, String agentId, String cacheName, String title, int titleColorRes,
			int textColorRes, boolean flag) {
		this.url = url;
		this.agentId = agentId;
		this.cacheName = cacheName;
		this.title = title;
		this.titleColorRes = titleColorRes;
		this.textColorRes = textColorRes;
		this.flag = flag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View.OnClickListener back = !flag ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		};
		return ArticleList.create(getActivity(), url, agentId, cacheName, title, titleColorRes, textColorRes, back);
	}
}
