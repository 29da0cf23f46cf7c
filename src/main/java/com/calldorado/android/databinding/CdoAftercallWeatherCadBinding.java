/*
 * Collects the views of the after-call weather card into final fields, each found once by id in
 * the constructor. The attribution section is wrapped in its own binding. No field changes after
 * construction. An id the inflated layout lacks leaves its field null, since findViewById returns
 * null for it.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.airbnb.lottie.LottieAnimationView;
import com.calldorado.android.R;

/**
 * Binding for layout cdo_aftercall_weather_cad, written by hand in the shape the data binding
 * compiler gives (views found by id; the layout has no variables).
 */
public class CdoAftercallWeatherCadBinding extends HandWrittenBinding {
    public final TextView cardListitemTemp;
    public final TextView cardListitemTvbody;
    public final TextView cardListitemTvheader;
    /**
     * Typed only as View, so callers get no widget-specific methods without a cast.
     */
    public final View cardviewContentContainerBg;
    public final View cdoWeatherBckgnd;
    public final ImageView expandedCardWeather;
    /**
     * Holds the binding for the attribution block, built from the card's
     * feature_attribution_card_view rather than from the card root.
     */
    public final CdoAftercallWeatherCardAttributionBinding featureAttributionCardView;
    public final View featureCtbCardView;
    public final ImageView imageView;
    public final ImageView imageView2;
    public final LottieAnimationView lottianimation;
    public final TextView textView2;
    public final TextView textView5;
    public final TextView weatherCardFeelsLikeTxt;

    public CdoAftercallWeatherCadBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        cardListitemTemp = root.findViewById(R.id.card_listitem_temp);
        cardListitemTvbody = root.findViewById(R.id.card_listitem_tvbody);
        cardListitemTvheader = root.findViewById(R.id.card_listitem_tvheader);
        cardviewContentContainerBg = root.findViewById(R.id.cardview_content_container_bg);
        cdoWeatherBckgnd = root.findViewById(R.id.cdo_weather_bckgnd);
        expandedCardWeather = root.findViewById(R.id.expanded_card_weather);
        // The attribution binding's constructor calls findViewById on the view found here, so this
        // id must be present in the card layout.
        featureAttributionCardView = new CdoAftercallWeatherCardAttributionBinding(bindingComponent,
                root.findViewById(R.id.feature_attribution_card_view));
        featureCtbCardView = root.findViewById(R.id.feature_ctb_card_view);
        imageView = root.findViewById(R.id.imageView);
        imageView2 = root.findViewById(R.id.imageView2);
        lottianimation = root.findViewById(R.id.lottianimation);
        textView2 = root.findViewById(R.id.textView2);
        textView5 = root.findViewById(R.id.textView5);
        weatherCardFeelsLikeTxt = root.findViewById(R.id.weather_card_feels_like_txt);
    }
}
