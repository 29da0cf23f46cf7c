/*
 * Android calls onCreateView, which inflates the page's layout resource or passes null.
 * setupComposeView then returns the page's root view. onViewCreated next calls onLayoutReady and
 * then onPostCreate, in that order. The debug screen calls onPageSelected and onPageHidden as tabs
 * change, and getTitle names the tab.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calldorado.ui.debug_dialog_items.DebugActivity;

/**
 * A page of the debug screen: inflates its layout (or none, when the page builds its views in
 * code), lets the page fill it, and names the tab.
 */
public abstract class BaseDebugFragment extends Fragment {

    /**
     * A page that returns -1 (MATCH_PARENT) has no layout resource: setupComposeView gets null and
     * builds the whole view.
     */
    protected abstract int getLayoutResId();

    /**
     * Gets the root that setupComposeView returned, not necessarily the inflated layout.
     */
    protected abstract void onLayoutReady(View layout);

    public abstract String getTitle();

    /**
     * Runs after onLayoutReady, so a page can rely on its views being filled here.
     */
    protected void onPostCreate() {
    }

    /**
     * Gets the inflated layout or null, and must return the page's root view.
     */
    protected abstract View setupComposeView(View view);

    /**
     * Called by the debug screen each time the page is selected.
     */
    public void onPageSelected() {
    }

    public void onPageHidden() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with attachToRoot false, so the fragment manager attaches the
        // returned view to the container itself.
        View layout = getLayoutResId() == -1 ? null : inflater.inflate(getLayoutResId(), container, false);
        return setupComposeView(layout);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onLayoutReady(view);
        // onPostCreate runs last, after the page has set up its views.
        onPostCreate();
    }

    /**
     * A 2 px black line with 50 px vertical margins, in raw pixels rather than dp.
     */
    protected View drawSeparator() {
        View view = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        layoutParams.setMargins(0, 50, 0, 50);
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    /**
     * The cast holds only while the page is hosted by DebugActivity; before attach getActivity
     * returns null and so does this.
     */
    protected DebugActivity getDebugActivity() {
        return (DebugActivity) getActivity();
    }
}
