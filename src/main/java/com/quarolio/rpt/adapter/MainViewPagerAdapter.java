/*
 * Supplies the main pager's three fixed pages, creating a fresh fragment for each position.
 * FragmentStatePagerAdapter saves and drops off-screen pages, so getItem may run again for the
 * same position.
 */
package com.quarolio.rpt.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.quarolio.rpt.fragments.BaseFragment;
import com.quarolio.rpt.fragments.CurrentFragment;
import com.quarolio.rpt.fragments.DailyFragment;
import com.quarolio.rpt.fragments.RecordedFragment;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {
    private int pageCount = 3;

    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        // Position 0 maps to daily, 1 to current and 2 to recorded; any other position gives null,
        // and getCount keeps positions in 0 to 2.
        switch (position) {
        case 0:
            fragment = DailyFragment.newInstance();
            break;
        case 1:
            fragment = CurrentFragment.newInstance();
            break;
        case 2:
            fragment = RecordedFragment.newInstance();
            break;
        }
        return fragment;
    }
}
