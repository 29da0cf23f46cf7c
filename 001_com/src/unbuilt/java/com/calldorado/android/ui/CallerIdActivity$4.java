/*
 * Handles the caller info card. A phone tap dials the activity's current phone number and reports
 * a search or aftercall click stat. A contact tap opens DebugActivity only in debug mode and does
 * nothing otherwise.
 */
package com.calldorado.android.ui;

import android.content.Intent;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.ui.CardViews.CardCallerInfo;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;

final class CallerIdActivity$4 implements CardCallerInfo.AcContentViewListener {
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$4(CallerIdActivity callerIdActivity) {
        this.callerIdActivity = callerIdActivity;
    }

    @Override
    public final void onPhoneClicked() {
        // The number dialed is the activity's phoneNumber field, not one carried by the card.
        this.callerIdActivity.callNumber(this.callerIdActivity.phoneNumber);
        if (this.callerIdActivity.isSearchMode) {
            StatsReceiver.broadCastAfterCallClickEvent(this.callerIdActivity, "search_click_call");
        } else {
            StatsReceiver.broadCastAfterCallClickEvent(this.callerIdActivity, "aftercall_click_call");
        }
    }

    @Override
    public final void onContactClicked() {
        if (this.callerIdActivity.application.getClientConfig().isDebugMode()) {
            Intent intent = new Intent(this.callerIdActivity, DebugActivity.class);
            intent.addFlags(343932928);
            // The ad profile model is attached only when an ad result exists, so DebugActivity may
            // start without this extra.
            if (this.callerIdActivity.adResult != null) {
                intent.putExtra("AD_DEBUG_BROADCAST_EXTRA", this.callerIdActivity.adResult.getProfileModel());
            }
            this.callerIdActivity.startActivity(intent);
        }
    }
}
