/*
 * A RecyclerView that configures itself in every constructor. It gets a LinearLayoutManager and an
 * edge effect factory of type CdoEdgeEffectFactory. It also loads a divider drawable and tints it
 * with the customization's text color.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;

public class CdoRecyclerView extends RecyclerView {
    public CdoRecyclerView(@NonNull Context context) {
        super(context);
        configure();
    }

    public CdoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        configure();
    }

    public CdoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configure();
    }

    private void configure(){
        // LinearLayoutManager built from a context alone lays items out vertically.
        setLayoutManager(new LinearLayoutManager(getContext()));
        Drawable drawable = AppCompatResources.getDrawable(getContext(), R.drawable.cdo_divider_white);
        // Wrapping lets DrawableCompat.setTint apply on older platform levels too.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable, CalldoradoApplication.getInstance(getContext()).getColorCustomization().getTextColor());

        setEdgeEffectFactory(new CdoEdgeEffectFactory());
    }
}
