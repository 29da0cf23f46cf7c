/*
 * Receives the name typed into the identify-contact dialog, which a type-390 card opens. It
 * broadcasts the name, with the phone number from the application's call info, as a JSON
 * manual-contact extra and then shows a thanks confirmation. An empty name leaves the dialog open
 * and does nothing. The activity's contactUpdateSent flag limits the broadcast to once per
 * activity instance, while every non-empty submit shows the confirmation.
 */
package com.calldorado.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import c.AppSettings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.DebugLog;
import com.calldorado.android.ui.Dialogs.ContactNameCallback;
import com.calldorado.data.ManualContact;
import com.calldorado.util.BlockDialogs;

final class CallerIdActivity$13$2 implements ContactNameCallback {
    final /* synthetic */ CallerIdActivity$13 this$1;

    CallerIdActivity$13$2(CallerIdActivity$13 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public final void onNameEntered(Dialog dialog, String contactName) {
        // TextUtils.isEmpty treats null and "" alike, so neither one dismisses the dialog or sends
        // anything.
        if (!TextUtils.isEmpty(contactName)) {
            dialog.dismiss();
            CallerIdActivity activity = this$1.this$0;
            // The manual contact update is only broadcast once per activity
            if (!activity.contactUpdateSent) {
                // The flag is set before the broadcast, so a second name entered in the same
                // activity skips straight to the confirmation.
                activity.contactUpdateSent = true;
                Intent intent = new Intent();
                intent.setAction("com.calldorado.android.intent.CONTACT_MANUAL");
                ManualContact manualContact = new ManualContact();
                manualContact.setName(contactName);
                DebugLog.debug(CallerIdActivity.TAG, "Send update contact - Name: " + contactName);
                DebugLog.debug(CallerIdActivity.TAG, "Send update contact - Phone number: " + CalldoradoApplication.getInstance(activity).getCallInfo().getPhoneNumber());
                manualContact.setPhoneNumber(CalldoradoApplication.getInstance(activity).getCallInfo().getPhoneNumber());
                // The extra is the JSON text of the contact, so a receiver gets the entered name
                // and the call's number together in one string.
                intent.putExtra("contact-manual-data", ManualContact.toJson(manualContact).toString());
                activity.sendBroadcast(intent);
            }
            BlockDialogs.showConfirmation(this$1.this$0, this$1.this$0.rootLayout, AppSettings.getInstance(this$1.this$0).feedbackThanks);
        }
    }
}
