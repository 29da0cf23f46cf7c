/*
 * Handles a tap on a card's call button: it dials the card's phone number, then reports a click
 * stat whose name depends on whether the activity is in search mode.
 */
package com.calldorado.android.ui;

import android.view.View;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.Logger2;

final class CallerIdActivity$17 implements View.OnClickListener {
    final int count;
    final CardList.Card card;
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$17(CallerIdActivity callerIdActivity, int i, CardList.Card card) {
        this.callerIdActivity = callerIdActivity;
        // The count is only written to the debug log.
        this.count = i;
        this.card = card;
    }

    @Override
    public final void onClick(View view) {
        Logger2.debug(CallerIdActivity.TAG, "count " + this.count);
        this.callerIdActivity.callNumber(this.card.getPhoneNumber());
        // The stat names differ only in their search or aftercall prefix.
        if (this.callerIdActivity.isSearchMode) {
            StatsReceiver.broadCastAfterCallClickEvent(this.callerIdActivity, "search_click_call_ab");
        } else {
            StatsReceiver.broadCastAfterCallClickEvent(this.callerIdActivity, "aftercall_click_call_ab");
        }
    }
}
