/*
 * Checks what CustomTabActivity shows after each MainActivity choice: the two labelled tabs, which
 * fragment is on each page, the pager following the selected tab, back twice returning home, and
 * the banner ad starting to load.
 */
package com.pelterio.dkadu.secretmessage;

import static com.pelterio.dkadu.secretmessage.UserSteps.fragment;
import static com.pelterio.dkadu.secretmessage.UserSteps.idle;
import static com.pelterio.dkadu.secretmessage.UserSteps.openTabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void messageChoiceOpensHideAndSeekTabsThatThePagerFollows() {
        CustomTabActivity tabs = openTabs(R.id.textBtn);
        TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tab_layout);
        assertEquals(2, tabLayout.getTabCount());
        // The labels are read from each tab's custom view, not the tab's own text.
        assertEquals("HIDE", ((TextView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tabsText)).getText().toString());
        assertEquals("SEEK", ((TextView) tabLayout.getTabAt(1).getCustomView().findViewById(R.id.tabsText)).getText().toString());
        assertPages(tabs, EncodeFragment.class, DecodeFragment.class);

        ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);
        // Selecting the tab and idling the main looper lets the pager's listener move to page 1.
        tabLayout.getTabAt(1).select();
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void fileChoiceOpensTheFileTabs() {
        CustomTabActivity tabs = openTabs(R.id.fileBtn);
        assertPages(tabs, FileEncodeFragment.class, FileDecodeFragment.class);
    }

    /** HIDE is the pager's first page, SEEK the second. */
    private static void assertPages(CustomTabActivity tabs, Class<? extends Fragment> hide, Class<? extends Fragment> seek) {
        // Pages lie side by side, so the first starts at 0 and the second one pager width to the
        // right, e.g. a 320 px pager puts SEEK at left 320.
        assertEquals(0, fragment(tabs, hide).getView().getLeft());
        assertEquals(tabs.findViewById(R.id.pager).getWidth(), fragment(tabs, seek).getView().getLeft());
    }

    @Test
    public void backOnceWarnsAndBackTwiceReturnsToMainActivity() {
        CustomTabActivity tabs = openTabs(R.id.textBtn);
        // The first back only shows a toast and leaves the tabs open.
        tabs.onBackPressed();
        assertEquals("Press back again to EXIT", ShadowToast.getTextOfLatestToast());
        assertFalse(tabs.isFinishing());

        // The second back finishes the tabs and starts a new MainActivity, since MainActivity
        // finished itself when it opened them.
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
        Intent home = shadowOf(tabs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void bannerAdLoads() {
        CustomTabActivity tabs = openTabs(R.id.textBtn);
        assertTrue(((AdView) tabs.findViewById(R.id.adView)).isLoading());
    }
}
