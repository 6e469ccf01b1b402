/*
 * Supplies the message tabs' pages: position 0 builds a new EncodeFragment, position 1 a new
 * DecodeFragment, and any other position null; the tab count passes straight to FilePagerAdapter.
 */
package com.pelterio.dkadu.secretmessage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The message tabs: HIDE (EncodeFragment) and SEEK (DecodeFragment).
 */
public class TextPagerAdapter extends FilePagerAdapter {

    public TextPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm, NumOfTabs);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new EncodeFragment();
            case 1:
                return new DecodeFragment();
            default:
                return null;
        }
    }
}
