package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A page of the debug screen: inflates its layout, lets the page fill it, and names the tab.
 */
public abstract class BaseDebugFragment extends Fragment {

    protected abstract int getLayoutResId();

    protected abstract void onLayoutReady(View layout);

    public abstract String getTitle();

    protected abstract void onPostCreate();

    protected abstract View setupComposeView(View view);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(getLayoutResId(), container, false);
        onLayoutReady(layout);
        return setupComposeView(layout);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onPostCreate();
    }
}
