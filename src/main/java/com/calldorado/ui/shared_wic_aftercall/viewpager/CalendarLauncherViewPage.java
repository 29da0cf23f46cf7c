/*
 * On selection, builds a calendar insert intent from the current call data and starts it in a new
 * task. Then, only in the WIC, it minimizes the overlay.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.CalendarContract;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.calldorado.android.R;
import com.calldorado.search.CallData;

import unnamed.LocalizedStrings;

/**
 * Action tab: opens the calendar's new-event screen for calling the caller back. In the WIC the
 * overlay is minimized so the calendar shows.
 */
public class CalendarLauncherViewPage extends CalldoradoFeatureView {

    public CalendarLauncherViewPage(Context context) {
        super(context);
    }

    @Override
    public void onSelected() {
        // Both the event title and the description come from this call data.
        CallData callData = getCallData(context);
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        // The title is the localized reminder title plus a space and the caller's display name,
        // for example "Call back Anna".
        intent.putExtra(CalendarContract.Events.TITLE, LocalizedStrings.getInstance(context).reminderDefaultTitle + " " + callData.getContactViewName());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, callData.getPhone());
        // Android requires this flag to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // isAftercall is false in the WIC, so the overlay minimizes only there.
        if (!isAftercall) {
            minimizeWic();
        }
    }

    @Override
    public boolean isActionTab() {
        return true;
    }

    @Override
    public View getRootView() {
        return getRootView(context, null, null, 0, false);
    }

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_calendar);
    }
}
