/*
 * An activity that shows a two-tab screen, "HIDE" and "SEEK", over a ViewPager, with a banner ad
 * loaded at start-up. The "purpose" intent extra chooses the pager adapter. Fragments register
 * back-press and tab-change listeners through the public setters. The tag field records the
 * selected page index as a string, and back presses and tab selections go to the enc listeners on
 * page 0 or the dec listeners on page 1. All four listeners are cleared in onDestroy so the
 * activity stops holding the fragments.
 */
package com.pelterio.dkadu.secretmessage;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CustomTabActivity extends FragmentActivity {
	private Context myContext;
	/**
	 * tag holds "0" or "1" and starts at "0", so before any tab is selected, back presses go to
	 * the enc listener.
	 */
	private String tag = "0", purposeStr;
    private int tabNo = 0;
	private TabLayout textTabLayout;
	protected OnBackPressedListener encOnBackPressedListener;
	protected OnBackPressedListener decOnBackPressedListener;
	protected TabChangedListener encTabChangedListener;
	protected TabChangedListener decTabChangedListener;
	View textTabView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

		// set the layout view
		setContentView(R.layout.activity_custom_tab);

		myContext = this;
		// May be null when the extra is absent; the null-safe "FILE".equals check below then picks
		// TextPagerAdapter.
		purposeStr = getIntent().getStringExtra("purpose");

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

          // Keeps the screen in portrait but lets the sensor choose between normal and upside-down
          // portrait.
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

	// add tabs
	textTabView =  findViewById(R.id.custom_text_tab);
        textTabLayout = (TabLayout)textTabView.findViewById(R.id.tab_layout);
        textTabLayout.addTab(textTabLayout.newTab().setCustomView(createTabView(myContext,"HIDE")));
        textTabLayout.addTab(textTabLayout.newTab().setCustomView(createTabView(myContext,"SEEK")));
        textTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = (ViewPager)textTabView.findViewById(R.id.pager);
        // TextPagerAdapter can be stored in a FilePagerAdapter variable, so it is a subtype. The
        // page count equals the tab count, which is 2.
        FilePagerAdapter adapter = "FILE".equals(purposeStr) ? new FilePagerAdapter
            (getSupportFragmentManager(), textTabLayout.getTabCount()) : new TextPagerAdapter
            (getSupportFragmentManager(), textTabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Keeps the selected tab in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(textTabLayout));
		  // tabNo is still 0 here, so the pager always opens on the HIDE page.
		  viewPager.setCurrentItem(tabNo);


          textTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
				  // tag is read back from the pager after moving it, so it matches the tab
				  // position. Only the newly selected page's listener is refreshed, and only if it
				  // has been registered.
				  tabNo = tab.getPosition();
				  viewPager.setCurrentItem(tabNo);
				  tag = String.valueOf(viewPager.getCurrentItem());
				  if (encTabChangedListener != null && tag.equals("0")) {
					  encTabChangedListener.doRefreshScreen();
				  } else if (decTabChangedListener != null && tag.equals("1")) {
					  decTabChangedListener.doRefreshScreen();
				  }
                }
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }
                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
    }
    // Take xml file to load view into tabs
    private static View createTabView(final Context context, final String text) {
        // Inflated with no parent because TabLayout attaches the view as the tab's custom view.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        return view;
    }

	/**
	 * A later call replaces the earlier listener, and passing null unregisters it, which restores
	 * the default back behaviour on page 0.
	 */
	public void setEncOnBackPressedListener(final OnBackPressedListener
												 onBackPressedLister) {
		encOnBackPressedListener = onBackPressedLister;
	}
	public void setDecOnBackPressedListener(final OnBackPressedListener
													 onBackPressedLister) {
		decOnBackPressedListener = onBackPressedLister;
	}

	public void setEncTabChangedListener(final TabChangedListener
													 tabChangedListener) {
		encTabChangedListener = tabChangedListener;
	}
	public void setDecTabChangedListener(final TabChangedListener
														tabChangedListener) {
		decTabChangedListener = tabChangedListener;
	}

	@Override
	public void onBackPressed() {
		// If the current page has no registered listener, the default handling runs, which
		// finishes the activity.
		if (encOnBackPressedListener != null && tag.equals("0")) {
			encOnBackPressedListener.doBack();
		} else if (decOnBackPressedListener != null && tag.equals("1")) {
			decOnBackPressedListener.doBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping these references keeps the destroyed activity from pointing at fragments, which
		// may be gone by then.
		encOnBackPressedListener = null;
		decOnBackPressedListener = null;
		encTabChangedListener = null;
		decTabChangedListener = null;
		super.onDestroy();
	}
}
