/*
 * ViewPager adapter over a list of fragments given at construction; the page count and the pages
 * come from that list.
 */
package cn.peldalin.adapder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments.
 */
public class ZxzcAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;

	public ZxzcAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter asks for a page only when it first creates it, and keeps it in the
		// FragmentManager afterwards.
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
