/*
 * Handles the result of the reminder dialog opened by a type-440 card in CallerIdActivity$13. A
 * chosen time starts a ReminderTask for the activity's first phone number and shows the saved
 * confirmation; cancelling does nothing.
 */
package com.calldorado.android.ui;

import android.os.AsyncTask;

import c.AppSettings;

import com.calldorado.android.DebugLog;
import com.calldorado.android.notifications.ReminderTask;
import com.calldorado.android.ui.Dialogs.DialogHandler;
import com.calldorado.util.BlockDialogs;

final class CallerIdActivity$13$1 implements DialogHandler.ReminderCallback {
    final /* synthetic */ CallerIdActivity$13 this$1;

    CallerIdActivity$13$1(CallerIdActivity$13 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void onReminderSelected(long millis) {
        DebugLog.debug(CallerIdActivity.TAG, "millis " + millis);
        ((AsyncTask) new ReminderTask(this$1.this$0, this$1.this$0.getPhone(0).getNumber(), millis, this$1.this$0.search)).execute(new Object[0]);
        BlockDialogs.showConfirmation(this$1.this$0, this$1.this$0.rootLayout, AppSettings.getInstance(this$1.this$0).reminderSaved);
    }

    @Override
    public final void onReminderCancelled() {
    }
}
