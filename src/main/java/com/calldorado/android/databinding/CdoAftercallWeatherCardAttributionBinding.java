/*
 * Holds the icon and two text views of the weather attribution block, found by id inside the view
 * passed in. When CdoAftercallWeatherCadBinding builds it, that view is the card's
 * feature_attribution_card_view, so the lookups never reach outside it.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.calldorado.android.R;

/**
 * Binding for layout cdo_aftercall_weather_card_attribution, written by hand in the shape the data
 * binding compiler gives (views found by id; the layout has no variables).
 */
public class CdoAftercallWeatherCardAttributionBinding extends HandWrittenBinding {
    public final ImageView weatherAttributionIcon;
    public final TextView weatherAttributionText;
    public final TextView weatherAttributionUrl;

    public CdoAftercallWeatherCardAttributionBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        weatherAttributionIcon = root.findViewById(R.id.weather_attribution_icon);
        weatherAttributionText = root.findViewById(R.id.weather_attribution_text);
        weatherAttributionUrl = root.findViewById(R.id.weather_attribution_url);
    }
}
