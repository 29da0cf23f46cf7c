/*
 * Gathers the aftercall screen state into a Bundle and sends it, with the activity's search
 * object, through ScreenInfoHelper.
 */
package com.calldorado.android.ui;

import android.os.Bundle;

import com.calldorado.util.ScreenInfoHelper;

final class CallerIdActivity$27 implements Runnable {
    final CallerIdActivity callerIdActivity;

    CallerIdActivity$27(CallerIdActivity callerIdActivity) {
        this.callerIdActivity = callerIdActivity;
    }

    @Override
    public final void run() {
        Bundle bundle = new Bundle();
        // pendingCount is sent under the screen_type key.
        bundle.putInt("screen_type", this.callerIdActivity.pendingCount);
        bundle.putString("screenName", this.callerIdActivity.getCallType());
        // Both longs are copied from activity fields as they stand when this runs, not when it was
        // posted.
        bundle.putLong("aftercallTime", this.callerIdActivity.aftercallStartTime);
        bundle.putLong("callDuration", this.callerIdActivity.callDuration);
        bundle.putString("phoneNumber", this.callerIdActivity.phoneNumber);
        bundle.putString("contactViewName", this.callerIdActivity.contactName);
        bundle.putBoolean("isIncoming", this.callerIdActivity.isIncoming);
        bundle.putBoolean("completedCall", this.callerIdActivity.completedCall);
        ScreenInfoHelper.sendScreenInfo(this.callerIdActivity, this.callerIdActivity.search, bundle);
    }
}
