/*
 * Handles the app icon tap. When isNewsShown is set it acts as a back press. Otherwise it starts
 * the host package's launch intent, marked with onAppIconClick, and finishes this activity.
 */
package com.calldorado.android.ui;

import android.content.Intent;
import android.view.View;

import com.calldorado.android.Logger2;

final class CallerIdActivity$28 implements View.OnClickListener {
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$28(CallerIdActivity callerIdActivity) {
        this.callerIdActivity = callerIdActivity;
    }

    @Override
    public final void onClick(View view) {
        Logger2.debug(CallerIdActivity.TAG, "isTriggeredFromHost " + this.callerIdActivity.isNewsShown);
        try {
            if (this.callerIdActivity.isNewsShown) {
                this.callerIdActivity.onBackPressed();
                // Returning here skips the launch and finish below.
                return;
            }
            // If the package has no launch intent this is null; the resulting exception is only
            // printed, and the activity stays open.
            Intent launchIntentForPackage = this.callerIdActivity.getPackageManager().getLaunchIntentForPackage(this.callerIdActivity.getPackageName());
            launchIntentForPackage.putExtra("onAppIconClick", true);
            this.callerIdActivity.startActivity(launchIntentForPackage);
            this.callerIdActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
