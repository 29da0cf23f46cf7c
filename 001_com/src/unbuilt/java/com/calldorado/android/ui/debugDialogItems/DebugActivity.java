/*
 * Debug screen that shows a set of fragment pages in a ViewPager built in code, kept in step with
 * action-bar tabs in both directions. A swipe selects the matching tab and tells that page's
 * fragment it was selected; a tab tap moves the pager. The pager adapter must exist before
 * setupTabs runs, because the tab titles come from it. Intent extras can open a given tab on
 * launch and show a toast naming a failed provider and the time of the failure.
 */
package com.calldorado.android.ui.debugDialogItems;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calldorado.android.ui.debugDialogItems.debugFragments.AdFragment;

import java.text.SimpleDateFormat;

public class DebugActivity extends AppCompatActivity {

    DebugPagerAdapter pagerAdapter;
    private static final String adFragmentTag = AdFragment.class.getSimpleName();
    private ViewPager viewPager;
    /**
     * Public static flag, so its value is shared across the whole process rather than held per
     * activity.
     */
    public static boolean debugEnabled = false;
    ActionBar actionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field so the page-change listener and setupTabs can both drive the tabs.
        actionBar = getSupportActionBar();




        viewPager = new ViewPager(this);
        // View.generateViewId exists only from API 17, so ViewIdGenerator supplies ids below that.
        // The pager needs a real id because its fragment adapter adds pages into it as a
        // container.
        if (Build.VERSION.SDK_INT < 17) {
            viewPager.setId(ViewIdGenerator.generateViewId());
        } else {
            viewPager.setId(View.generateViewId());
        }


        // View Pager's adapter
        pagerAdapter = new DebugPagerAdapter(getSupportFragmentManager());


        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // on changing the page
                // make respected tab selected
                actionBar.setSelectedNavigationItem(position);
                // Lets the newly shown page fragment react when it comes into view.
                pagerAdapter.getPageFragment(position).onPageSelected();
            }
        });
        // Must run after pagerAdapter is created, since every tab title is read from it.
        setupTabs();
        RelativeLayout root = new RelativeLayout(this);
        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
                .MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.WHITE);
        root.addView(viewPager);
        setContentView(root);

        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        if (getIntent() != null && viewPager != null)
        {
            if (getIntent().hasExtra("DEEPLINK_TAB_KEY"))
            {
                // Opens the requested tab; the default of 0 is the first page.
                viewPager.setCurrentItem(getIntent().getIntExtra("DEEPLINK_TAB_KEY", 0));
            }

            // The toast needs both extras. The timestamp is epoch milliseconds shown as HH:mm in
            // the device's time zone, e.g. a failure at 14:05 local reads "at 14:05".
            if (getIntent().hasExtra("DEEPLINK_PROVIDER_FAIL_KEY")
                    && getIntent().hasExtra("DEEPLINK_TIMESTAMP_KEY"))
            {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                String printTime = simpleDateFormat.format(getIntent().getLongExtra("DEEPLINK_TIMESTAMP_KEY", 0));
                Toast.makeText(this, "Network error from " + getIntent().getStringExtra("DEEPLINK_PROVIDER_FAIL_KEY") + " at " + printTime, Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * setup the action bar for tabs
     */
    private void setupTabs() {

        // Specify that tabs should be displayed in the action bars
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        actionBar.setDisplayShowHomeEnabled(false);

        // Create a tab listener that is called when the user changes tabs.
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {

            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Moves the pager to the tapped tab. The pager's listener then selects that same
                // tab, which keeps the two in step.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

            }
        };

        // Add 6 tabs to the action bar
        for (int i = 0; i < 6; i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            // Set the tab text
                            .setText(pagerAdapter.getPageTitle(i))
                            .setTabListener(tabListener));

        }
    }

}
