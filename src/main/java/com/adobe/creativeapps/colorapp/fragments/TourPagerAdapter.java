/*
 * Feeds a pager with three tour pages, creating a TourPageFragment for each position and giving it
 * that position as its page number, which selects its content.
 */
package com.adobe.creativeapps.colorapp.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TourPagerAdapter extends FragmentPagerAdapter {

    private static final int FIRST_PAGE = 0;
    private static final int TOUR_TOTAL_PAGES = 3;


    public TourPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new TourPageFragment();
        ((TourPageFragment) fragment).setPageNumber(position);
        return fragment;
    }

    @Override
    public int getCount() {
        return TOUR_TOTAL_PAGES;
    }
}
