/*
 * Gives a RecyclerView a new CdoEdgeEffect, built from the list's own context, for each edge,
 * whatever the direction.
 */
package com.calldorado.ui.views;

import android.widget.EdgeEffect;

import androidx.recyclerview.widget.RecyclerView;

public class CdoEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {

    @Override
    protected EdgeEffect createEdgeEffect(RecyclerView view, int direction) {
        return new CdoEdgeEffect(view.getContext());
    }
}
