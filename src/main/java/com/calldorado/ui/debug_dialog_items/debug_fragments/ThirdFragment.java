/*
 * Builds its view in code like StatsFragment. Each selection rebuilds one text block from the
 * app's configs and the library state check.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.graphics.Color;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.configs.Configs;

import com.calldorado.ui.debug_dialog_items.DebugUtils;

/**
 * Debug page with the state of the third-party libraries: the server switches and Tutela's running
 * state. Read again each time the page is selected.
 */
public class ThirdFragment extends BaseDebugFragment {

    private TextView statesText;

    public static ThirdFragment newInstance() {
        return new ThirdFragment();
    }

    @Override
    protected int getLayoutResId() {
        return -1;
    }

    @Override
    protected View setupComposeView(View view) {
        // The view argument is always null here because getLayoutResId returns -1.
        ScrollView scrollView = DebugUtils.createScrollContainer(getContext());
        statesText = new TextView(getContext());
        statesText.setTextColor(Color.BLACK);
        scrollView.addView(statesText);
        return scrollView;
    }

    @Override
    protected void onLayoutReady(View layout) {
        // Fills the text on first display, before any page selection.
        onPageSelected();
    }

    @Override
    public void onPageSelected() {
        // Skips the work before the view exists or once the fragment has no context, since both
        // configs and the state lookup need one.
        if (statesText == null || getContext() == null) {
            return;
        }
        Configs configs = CalldoradoApplication.getInstance(getContext()).getConfigs();
        // The four values are joined one per line, each as a label followed by its value, such as
        // "Tutela enabled: true".
        statesText.setText("Tutela enabled: " + configs.getPermissionsConfig().isTutelaEnabled()
                + "\nTutela state: " + ThirdPartyLibraries.getTutelaState(getContext())
                + "\nUmlaut enabled: " + configs.getCommunicationConfig().isUmlautEnabled()
                + "\nTenjin enabled: " + configs.getCommunicationConfig().isTenjinEnabled());
    }

    @Override
    public String getTitle() {
        return "Third";
    }
}
