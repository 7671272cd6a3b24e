/*
 * Serves fragments to a pager from one list: getItem returns the fragment at that position and
 * getCount is the list size, so page order is exactly the order of the addFragment calls.
 */
package com.welrirel.zhijianjxc.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the scan screen, in the order they were added.
 */
public class ScanPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public ScanPagerAdapter(FragmentManager fm) {
        // With this behaviour only the page on screen is moved to the resumed state; the pages
        // kept alive beside it stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
