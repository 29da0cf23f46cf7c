/*
 * Adapts a list of CalldoradoFeatureView pages to a WrapContentViewPager, using each page's root
 * view itself as the page key: it is added on instantiation and removed on destruction. setPages
 * swaps the list, and because getItemPosition always reports POSITION_NONE, every page is rebuilt
 * on the next update. setPrimaryItem passes the selected page view to the pager only when the
 * position changes, tracked in currentPosition.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.ui.views.custom.WrapContentViewPager;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    public static final String TAG = "ViewPagerAdapter";
    private Context context;
    private ArrayList<CalldoradoFeatureView> pages;
    private WrapContentViewPager pager;
    /**
     * -1 means nothing is selected yet, so the first setPrimaryItem call for any position,
     * including 0, passes the change check.
     */
    private int currentPosition = -1;
    private ArrayList<String> pageSlots = new ArrayList<>();

    public ViewPagerAdapter(Context context, ArrayList<CalldoradoFeatureView> pages, WrapContentViewPager pager) {
        this.context = context;
        this.pages = pages;
        this.pager = pager;

        for (int i = 0; i < pages.size(); i++) {
            pageSlots.add(null);
        }
        // The drag listener only logs; returning false reports each drag event as not handled.
        pager.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                ALog.INSTANCE.d(TAG, "onDrag: ");
                return false;
            }
        });
    }

    public void setPages(ArrayList<CalldoradoFeatureView> pages) {
        this.pages = pages;
        // Resetting makes the page now at the old selected index get reported again; for example,
        // after replacing pages while index 1 is shown, index 1 still reaches setCurrentView.
        currentPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ALog.INSTANCE.d(TAG, "instantiateItem: ");

        CalldoradoFeatureView currentView = pages.get(position);
        View view = currentView.getRootView();
        // A feature with no view still gets an empty 10x10 placeholder, so positions keep matching
        // the pages list.
        if (view == null) {
            view = new LinearLayout(context);
            view.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
        }

        // A view can have only one parent, and a root view kept from an earlier instantiation may
        // still be attached, which would make addView throw.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        collection.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Items are recreated after notifyDataSetChanged so that a new page list is shown.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity because instantiateItem returns the view itself as the key.
        return view == object;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ALog.INSTANCE.d(TAG, "destroyItem: ");
        container.removeView((View) object);
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Skips repeat calls for the same position so the pager is only told when the selection
        // changes.
        if (position != currentPosition) {
            ViewGroup pageView = (ViewGroup) object;
            WrapContentViewPager pager = (WrapContentViewPager) container;
            if (pageView != null) {
                currentPosition = position;
                pager.setCurrentView(pageView);
            }
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);

    }
}
