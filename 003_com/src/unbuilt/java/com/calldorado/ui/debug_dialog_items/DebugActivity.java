/*
 * Hosts a swipeable set of debug pages with a matching row of action bar tabs, all built in code.
 * onCreate runs the setup in a fixed order. It captures the action bar first. It then creates the
 * pager and its adapter and adds tabs from the adapter's page titles. Only after that is the pager
 * placed in the root layout. Two listeners keep tab selection and page swipes in step, and each
 * selected page has its fragment's setup run. Intent extras can then jump to a tab and show a
 * toast about a failed provider.
 */
package com.calldorado.ui.debug_dialog_items;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.calldorado.ui.BaseActivity;

import java.text.SimpleDateFormat;

import unnamed.MainPagerAdapter;

public class DebugActivity extends BaseActivity {

    /**
     * Captured in onCreate before any other setup; both the page listener and setupTabs
     * dereference it, so the activity needs a support action bar.
     */
    private ActionBar actionBar;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;

    /**
     * Runs last in onCreate, once the pager exists. The toast needs both the provider and
     * timestamp extras; with only one of them nothing is shown.
     */
    private void handleDeepLink() {

        if (getIntent() != null && viewPager != null) {
            if (getIntent().hasExtra("DEEPLINK_TAB_KEY")) {
                // Moving the pager fires onPageSelected, which also selects the matching tab and
                // runs that page's setup.
                viewPager.setCurrentItem(getIntent().getIntExtra("DEEPLINK_TAB_KEY", 0));
            }

            if (getIntent().hasExtra("DEEPLINK_PROVIDER_FAIL_KEY") &&
                    getIntent().hasExtra("DEEPLINK_TIMESTAMP_KEY")) {
                // The timestamp extra is read as epoch milliseconds and printed as 24-hour hour
                // and minute in the default time zone, so provider "X" failing at 14:05 local
                // gives "Network error from X at 14:05".
                String timeStamp = new SimpleDateFormat("HH:mm").format(getIntent().getLongExtra("DEEPLINK_TIMESTAMP_KEY", 0));
                String toastString = "Network error from " + getIntent().getStringExtra("DEEPLINK_PROVIDER_FAIL_KEY") + " at " + timeStamp;

                Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
            }
        }
    }

    @NonNull
    private View buildLayout() {
        final WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        // This will make status bar's text dark
        windowInsetsController.setAppearanceLightStatusBars(true);

        RelativeLayout relativeLayout = new RelativeLayout(this);

        //Define the size of the root view
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        //Sets the background of the root view
        relativeLayout.setBackgroundColor(Color.WHITE);

        //Adds the view pager to this view
        relativeLayout.addView(viewPager);

        // Lets the root take system window insets as padding so the pager is not drawn under the
        // status bar.
        relativeLayout.setFitsSystemWindows(true);
        return relativeLayout;
    }

    private void setupViewPager() {
        viewPager = new ViewPager(this);
        // The pager is created in code rather than inflated, so it is given a runtime-generated
        // view id.
        viewPager.setId(View.generateViewId());

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                // Keeps the tab row in step with swipes, then calls setup on the fragment now
                // shown; this also fires for programmatic moves such as the deep link.
                actionBar.setSelectedNavigationItem(position);
                pagerAdapter.getFragment(position).setup();
            }
        });
    }

    /**
     * Must run after setupViewPager, since tab titles come from pagerAdapter and the listener
     * drives viewPager.
     */
    private void setupTabs() {
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowHomeEnabled(false);

        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
                // A tap moves the pager to the tab's index, which in turn fires onPageSelected.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {

            }

            @Override
            public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {

            }
        };

        // Tabs are made for positions 0 to 4 only, each titled by the adapter's getPageTitle for
        // that index.
        int pagerCount = 5;

        for (int i = 0; i < pagerCount; i++) {

            actionBar.addTab(actionBar.newTab()
                    .setText(pagerAdapter.getPageTitle(
                            i
                    ))
                    .setTabListener(tabListener)
            );
        }
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        // The action bar is fetched before setupViewPager and setupTabs because both use it, and
        // buildLayout comes after setupViewPager because it adds the pager.
        actionBar = getSupportActionBar();

        setupViewPager();
        setupTabs();
        setContentView(buildLayout());
        // Keeps the soft keyboard hidden when the activity opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        handleDeepLink();

    }
}
