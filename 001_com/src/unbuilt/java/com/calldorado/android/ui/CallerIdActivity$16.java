/*
 * Lays out an ad overlay once the ad container has been measured. It loads the saved overlay list
 * and picks the entry whose name matches the ad result's profile name, ignoring case. From that
 * entry it takes a dismiss time and a cover fraction. It then stores the entry in the activity's
 * adModel, adds a clickable FrameLayout of that height to adContainer and starts its countdown.
 * The dismiss time goes to an activity helper right away if the device is interactive without a
 * keyguard; otherwise it is queued as a pending action that clears itself after it runs.
 */
package com.calldorado.android.ui;

import android.graphics.Color;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger2;
import com.calldorado.android.ad.AdResultSet;
import com.calldorado.data.AdOverlayList;
import com.calldorado.data.AdOverlayModel;
import com.calldorado.util.Country;
import com.calldorado.util.ViewUtils;

import java.util.Iterator;

final class CallerIdActivity$16 implements ViewTreeObserver.OnGlobalLayoutListener {
    final AdResultSet adResult;
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$16(CallerIdActivity callerIdActivity, AdResultSet adResultSet) {
        this.callerIdActivity = callerIdActivity;
        this.adResult = adResultSet;
    }

    @Override
    public final void onGlobalLayout() {
        Logger2.debug(CallerIdActivity.TAG, "adoverlay onGlobalLayout()");
        // Both values stay 0 unless an entry matches, so the overlay then gets zero height and the
        // helper gets a dismiss time of 0.
        int intValue = 0;
        double d = 0.0;
        AdOverlayList overlayList = AdOverlayList.load(this.callerIdActivity);
        if (overlayList.isEmpty()) {
            Logger2.debug(CallerIdActivity.TAG, "adoverlay onGlobalLayout: adOverlayList is empty");
        } else {
            Logger2.debug(CallerIdActivity.TAG, "adoverlay onGlobalLayout: adOverlayList is ok");
            // If the list is empty or this guard fails, adModel is not assigned here and keeps
            // whatever value it held before, so the later steps act on that older model with time
            // and fraction still 0.
            if (this.adResult == null || this.adResult.getProfileModel() == null || this.adResult.getProfileModel().getName() == null) {
                Logger2.debug(CallerIdActivity.TAG, "adoverlay onGlobalLayout: adResultset null or adprofilemodel invalid");
            } else {
                CallerIdActivity callerIdActivity = this.callerIdActivity;
                String profileName = this.adResult.getProfileModel().getName().toLowerCase();
                // Pick the overlay whose name matches the ad profile
                AdOverlayModel match = null;
                // The loop stops at the first matching entry, so with duplicate names only the
                // first in list order is used.
                if (profileName != null) {
                    Iterator iterator = overlayList.iterator();
                    while (iterator.hasNext()) {
                        AdOverlayModel model = (AdOverlayModel) iterator.next();
                        if (profileName.equalsIgnoreCase(model.getName())) {
                            match = model;
                            break;
                        }
                    }
                }
                // This is set even when nothing matched, which clears any earlier model to null.
                callerIdActivity.adModel = match;
                if (this.callerIdActivity.adModel != null) {
                    Country country = ViewUtils.getCountry(this.callerIdActivity);
                    Logger2.debug(CallerIdActivity.TAG, "adoverlay onGlobalLayout: countryCode = " + (country == null ? "" : country.countryCode));
                    // Debug builds with country code DK get a fixed 8000 in place of the entry's
                    // own dismiss time.
                    if (CalldoradoApplication.get(this.callerIdActivity).getClientConfig().isDebugMode() && country != null && country.countryCode != null && "DK".equals(country.countryCode.toUpperCase())) {
                        Logger2.debug(CallerIdActivity.TAG, "Setting ad overlay to 8s for debug mode");
                        intValue = 8000;
                    } else {
                        intValue = this.callerIdActivity.adModel.getTimeToDismiss();
                    }
                    // The fraction is multiplied straight into the container height below, so 0.25
                    // on a 600 px container gives a 150 px overlay.
                    d = this.callerIdActivity.adModel.getPercentageToCover();
                } else {
                    Logger2.debug(CallerIdActivity.TAG, "adoverlay onGlobalLayout: adOverModel is null");
                }
            }
        }
        if (this.callerIdActivity.adModel != null) {
            // A new view is created on each pass, so the overlay view is replaced every time this
            // listener runs.
            this.callerIdActivity.adModel.setOverlayView(new FrameLayout(this.callerIdActivity));
        }
        int height = this.callerIdActivity.adContainer.getHeight();
        double heightOfOverlay = height * d;
        Logger2.debug(CallerIdActivity.TAG, "Adoverlay onGlobalLayout: timeToDismiss = " + intValue + ",  percentageToCover = " + d + " currentHeight = " + height + ", heightOfOverlay = " + heightOfOverlay);
        // The cast truncates the height, so 150.9 px becomes 150.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, (int) heightOfOverlay);
        layoutParams.gravity = 80;
        if (this.callerIdActivity.adModel != null) {
            if (this.callerIdActivity.clientConfig.isDebugMode()) {
                this.callerIdActivity.adModel.getOverlayView().setBackgroundColor(Color.parseColor("#88ff0000"));
            }
            this.callerIdActivity.adModel.getOverlayView().setClickable(true);
            // The overlay is clickable with its own listener, so taps on it are handled here and
            // only reported as the mrect_overlay_clicked stat.
            this.callerIdActivity.adModel.getOverlayView().setOnClickListener(view -> {
                StatsReceiver.broadCastNoShow(this.callerIdActivity, "mrect_overlay_clicked");
                Logger2.debug(CallerIdActivity.TAG, "adoverlay onGlobalLayout stat recorded");
            });
            this.callerIdActivity.adContainer.addView(this.callerIdActivity.adModel.getOverlayView(), layoutParams);
            // The same value is both stored on the model and used to start its countdown, keeping
            // the two in step.
            this.callerIdActivity.adModel.setTimeToDismiss(intValue);
            this.callerIdActivity.adModel.startCountdown(intValue);
        }
        Logger2.debug(CallerIdActivity.TAG, "adoverlay onGlobalLayout: isDeviceInteractiveNoKeyguard = " + this.callerIdActivity.isDeviceInteractiveNoKeyguard());
        if (this.callerIdActivity.isDeviceInteractiveNoKeyguard()) {
            CallerIdActivity.access$7900(this.callerIdActivity, intValue, "Toggle global 1");
        } else {
            final int i2 = intValue;
            // The deferred action clears itself after running, so it fires at most once per
            // registration.
            this.callerIdActivity.setPendingAction(() -> {
                CallerIdActivity.access$7900(this.callerIdActivity, i2, "Toggle global 2");
                this.callerIdActivity.setPendingAction(null);
            });
        }
        // On API 16 and above the listener unregisters itself so it runs once; below that it stays
        // registered and runs again on every layout pass.
        if (Build.VERSION.SDK_INT >= 16) {
            this.callerIdActivity.adHolderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
