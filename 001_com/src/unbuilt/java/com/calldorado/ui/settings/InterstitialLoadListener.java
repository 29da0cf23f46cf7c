/*
 * Listens to one interstitial loader's results for the settings screen and reaches activity state
 * through the EnterInterstitialCallback that created it. Success shows the ad only while the
 * screen is in the foreground and no timeout is flagged. Completion destroys the loader and
 * removes it from the shared list. Error hides the loading layout and sets the timeout flag, as
 * the callback's close path does.
 */
package com.calldorado.ui.settings;

import android.view.View;

import unnamed.ClogLogger;
import unnamed.InterstitialManager;
import unnamed.InterstitialSerialLoader;
import unnamed.NamedItemList;
import unnamed.ReportListener;

class InterstitialLoadListener implements ReportListener {
    final InterstitialSerialLoader loader;
    final NamedItemList list;
    final EnterInterstitialCallback callback;

    InterstitialLoadListener(EnterInterstitialCallback callback, InterstitialSerialLoader loader, NamedItemList list) {
        this.callback = callback;
        this.loader = loader;
        this.list = list;
    }

    @Override
    public void onComplete() {
        ClogLogger.debug(SettingsActivity.TAG, "Interstitial closed");
        // The loader is destroyed first, then removed from the list, so the list no longer holds a
        // destroyed loader.
        loader.destroy();
        list.remove(loader);
        callback.activity.interstitialLoadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        // Both conditions must hold; when the screen is in the background or timed out, the load
        // is dropped and enterInterstitialIsLoaded stays false.
        if (callback.activity.isScreenInForeground) {
            if (!callback.activity.interstitialTimeout) {
                boolean loaded = loader.show();

                ClogLogger.debug(SettingsActivity.TAG, "looooaded = " + loaded);
                // Set whatever show() returned; loaded only reaches the log.
                callback.activity.enterInterstitialIsLoaded = true;
            } else {
                ClogLogger.debug(SettingsActivity.TAG, "Interstitial timed out. Not showing interstitial");
            }
        }
    }

    @Override
    public void onError(int errorcode) {
        ClogLogger.error(SettingsActivity.TAG, "onAdFailedToLoad errorcode = " + errorcode);
        callback.activity.interstitialLoadLayout.setVisibility(View.GONE);
        // Flagging a timeout here stops any later success from this listener from showing the ad.
        callback.activity.interstitialTimeout = true;
        InterstitialSerialLoader enterLoader =
                InterstitialManager.getInstance(callback.activity).getLoader("aftercall_enter_interstitial");

        if (enterLoader != null && enterLoader.getCurrentInterstitial() != null) {
            enterLoader.getCurrentInterstitial().isResultReady();
        }
    }
}
