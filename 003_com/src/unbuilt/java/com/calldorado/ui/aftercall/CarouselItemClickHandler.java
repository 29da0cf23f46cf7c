/*
 * Turns the after-call carousel's action callbacks into calls on the CallerIdActivity passed in,
 * reading and setting that activity's fields directly. Call, SMS, quick SMS, add-contact and
 * edit-contact each hand off to the activity.
 */
package com.calldorado.ui.aftercall;

import android.view.View;

import com.appvestor.android.stats.CalldoradoStats;
import com.calldorado.ui.views.CarouselView;
import com.calldorado.util.TelephonyUtil;

class CarouselItemClickHandler implements CarouselView.CarousellItemClickListener {
    final CallerIdActivity callerIdActivity;

    CarouselItemClickHandler(CallerIdActivity callerIdActivity) {
        this.callerIdActivity = callerIdActivity;
    }

    @Override
    public void onCall() {
        TelephonyUtil.handleCallClick(callerIdActivity, callerIdActivity.phoneNumber);
        // The call-click stat is dispatched only when the screen was not opened by a manual
        // search.
        if (!callerIdActivity.isManualSearch) {
            CalldoradoStats.dispatchCDOEvent(callerIdActivity, "aftercall_click_call");
        }
    }

    @Override
    public void onSms() {
        callerIdActivity.openSmsApp();
    }

    @Override
    public void onQuickSms() {
        callerIdActivity.showQuickSmsDialog2();
    }

    @Override
    public void onAddContact() {
        // Both contact actions set isSaveClicked on the activity before handing off to it.
        callerIdActivity.isSaveClicked = true;
        callerIdActivity.saveContact();
    }

    @Override
    public void onEditContact() {
        callerIdActivity.isSaveClicked = true;
        callerIdActivity.editContact();
    }

    @Override
    public void onBlock(View view) {

    }

    @Override
    public void onRemind() {

    }

    @Override
    public void onShare() {

    }
}
