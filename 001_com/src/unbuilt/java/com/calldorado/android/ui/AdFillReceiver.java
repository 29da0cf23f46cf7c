/*
 * Listens for the ad fill broadcast that the debug dialog registers. It logs the boolean "fill"
 * extra (false when missing) and makes the dialog rebuild its waterfall status text.
 */
package com.calldorado.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.android.Logger;

class AdFillReceiver extends BroadcastReceiver
{

    final DebugDialog dialog;

    AdFillReceiver(DebugDialog debugDialog)
    {
        dialog = debugDialog;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean adLoadStatus = intent.getBooleanExtra("fill", false);
        Logger.d("mAdReceiver", "Got Fill: " + adLoadStatus);

        dialog.updateWaterfallStatus();
    }
}
