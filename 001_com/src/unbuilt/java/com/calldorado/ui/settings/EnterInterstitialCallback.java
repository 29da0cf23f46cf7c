/*
 * Reacts to the settings screen's enter interstitial becoming ready or closing. When it is ready,
 * it marks the activity as having shown it and attaches an InterstitialLoadListener to the loader
 * stored under the given key, so load results drive the display. On close it hides the loading
 * layout, sets the timeout flag and calls isResultReady on the aftercall enter loader's current
 * interstitial.
 */
package com.calldorado.ui.settings;

import android.view.View;

import unnamed.ClogLogger;
import unnamed.EventCallback;
import unnamed.InterstitialManager;
import unnamed.InterstitialSerialLoader;
import unnamed.NamedItemList;

class EnterInterstitialCallback implements EventCallback {
    final SettingsActivity activity;
    final InterstitialManager manager;
    final String key;


    EnterInterstitialCallback(SettingsActivity activity, InterstitialManager manager, String key) {
        this.activity = activity;
        this.manager = manager;
        this.key = key;
    }

    @Override
    public void onEvent() {
        ClogLogger.info(SettingsActivity.TAG, "Enter interstitial ready");
        // Set before the loader lookup, so the flag is true even when no loader is found.
        activity.haveShownEnterInterstitial = true;


        NamedItemList interstitials = manager.getLoaderList();

        // The key selects the loader; when none matches, only an error is logged and no listener
        // is attached.
        InterstitialSerialLoader isl = interstitials.findByKey(key);
        if (isl != null) {
            ClogLogger.debug(SettingsActivity.TAG, "List not null, setting interface");
            isl.setInterstitialListener(new InterstitialLoadListener(this, isl, interstitials));

        } else {
            ClogLogger.error(SettingsActivity.TAG, "ISL = null");
        }
    }

    @Override
    public void onClose() {
        activity.interstitialLoadLayout.setVisibility(View.GONE);
        // Setting interstitialTimeout makes InterstitialLoadListener.onSuccess skip showing an ad
        // that loads late.
        activity.interstitialTimeout = true;
        // The loader is looked up by a fixed name, not by key; both null checks guard the
        // isResultReady call, whose return value is discarded.
        InterstitialSerialLoader enterLoader =
                InterstitialManager.getInstance(activity).getLoader("aftercall_enter_interstitial");

        if (enterLoader != null && enterLoader.getCurrentInterstitial() != null) {
            enterLoader.getCurrentInterstitial().isResultReady();
        }
    }
}
