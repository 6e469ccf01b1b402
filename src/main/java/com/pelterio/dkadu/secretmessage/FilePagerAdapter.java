/*
 * Supplies the two file tabs to a view pager: position 0 gets a new FileEncodeFragment and
 * position 1 a new FileDecodeFragment, and the page count is the number given to the constructor.
 */
package com.pelterio.dkadu.secretmessage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class FilePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Tab count returned by getCount; the pager only asks getItem for positions below it.
     */
    int mNumOfTabs;
    public FilePagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new FileEncodeFragment();
                break;
            case 1:
                return new FileDecodeFragment();
            default:
                fragment = null;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
