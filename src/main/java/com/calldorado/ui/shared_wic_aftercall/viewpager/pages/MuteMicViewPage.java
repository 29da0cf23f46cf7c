/*
 * Action tab that toggles the platform microphone mute through AudioManager when selected. Its
 * icon is read from the same mute state, so each getIcon call reflects the current state.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.calldorado.android.R;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;

/**
 * Action tab: mutes the microphone, or unmutes it when it is muted. The icon shows the state.
 */
public class MuteMicViewPage extends CalldoradoFeatureView {
    private final AudioManager audioManager;

    public MuteMicViewPage(Context context) {
        super(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onSelected() {
        // Reads the current state and writes its inverse, so two selections return to where it
        // began. The state lives in the platform, not in this object.
        audioManager.setMicrophoneMute(!audioManager.isMicrophoneMute());
    }

    @Override
    public boolean isActionTab() {
        return true;
    }

    @Override
    public View getRootView() {
        return getRootView(context, null, null, 0, false);
    }

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, audioManager.isMicrophoneMute() ? R.drawable.cdo_ic_mic_off : R.drawable.cdo_ic_mic);
    }
}
