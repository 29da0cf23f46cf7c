/*
 * Hosts the debug pages in a ViewPager that is kept in step with action bar tabs, and can open on
 * a chosen page from intent extras. onCreate builds the pager before the tabs and the content
 * layout, since both use viewPager and pagerAdapter. handleDeepLink runs last, so the pager
 * already exists when it selects a page. Swiping to a page selects the matching tab and calls that
 * page's onPageSelected; selecting a tab moves the pager to the same index.
 */
package com.calldorado.ui.debug_dialog_items;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.debug_dialog_items.debug_fragments.AdsSdkDebugFragment;

import java.text.SimpleDateFormat;

import com.calldorado.ui.debug_dialog_items.DebugPagerAdapter;

public class DebugActivity extends BaseActivity {

    private static final String TAG = AdsSdkDebugFragment.class.getSimpleName();
    public static boolean isVisible = false;

    private ActionBar actionBar;
    private DebugPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached because setupTabs and the page-change listener both use it, so the activity
        // relies on having a support action bar.
        this.actionBar = getSupportActionBar();

        setupViewPager();
        setupTabs();
        setContentView(createLayout());
        // Keeps the soft keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        handleDeepLink();
    }

    private void handleDeepLink() {
        // Without an intent there are no extras to read, and without the pager there is no page to
        // select.
        if (getIntent() == null || viewPager == null) {
            return;
        }

        if (getIntent().hasExtra("DEEPLINK_TAB_KEY")) {
            // The extra holds a page index; 0, the first page, is used if the value cannot be read
            // as an int.
            viewPager.setCurrentItem(getIntent().getIntExtra("DEEPLINK_TAB_KEY", 0));
        }

        // The toast is shown only when both the provider name and the timestamp are present.
        if (getIntent().hasExtra("DEEPLINK_PROVIDER_FAIL_KEY") && getIntent().hasExtra("DEEPLINK_TIMESTAMP_KEY")) {
            SimpleDateFormat formatter=new SimpleDateFormat("HH:mm");
            // The millisecond timestamp is shown as 24-hour time in the default time zone, so an
            // afternoon time would read like 13:05.
            String time = formatter.format(getIntent().getLongExtra("DEEPLINK_TIMESTAMP_KEY", 0L));
            String text = "Network error from "+getIntent().getStringExtra("DEEPLINK_PROVIDER_FAIL_KEY") + " at "+ time;
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();

        }
    }

    private View createLayout() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.setBackgroundColor(Color.WHITE);
        relativeLayout.addView(this.viewPager);
        return relativeLayout;
    }

    private void setupViewPager() {
        this.viewPager = new ViewPager(this);
        // A view created in code has no id; generateViewId assigns one that does not clash with
        // other generated ids.
        this.viewPager.setId(View.generateViewId());
        this.pagerAdapter = new DebugPagerAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar showing the page the user swiped to.
                DebugActivity.this.actionBar.setSelectedNavigationItem(position);
                // Lets the newly shown page refresh itself, for example the network page scrolling
                // its list.
                DebugActivity.this.pagerAdapter.getFragmentAt(position).onPageSelected();
            }
        });
    }

    private void setupTabs() {
        this.actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        this.actionBar.setDisplayShowHomeEnabled(false);
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        };
        // Exactly eight tabs are added, so this count is expected to equal the number of pages the
        // adapter provides.
        for (int i = 0; i < 8; i++) {
            // Tab index i doubles as the page index, because the tab listener passes
            // tab.getPosition() straight to setCurrentItem.
            actionBar.addTab(actionBar.newTab().setText(this.pagerAdapter.getPageTitle(i)).setTabListener(tabListener));
        }
    }
}
