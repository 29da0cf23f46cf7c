/*
 * Action tab that flips the mute flag held in the application's PhoneState and passes the new
 * value to CallLogHelper.muteCall. getIcon reads the same flag, so the shared PhoneState, not this
 * page, keeps the state between selections and across page instances.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;

import unnamed.CallLogHelper;
import unnamed.PhoneState;

/**
 * Action tab: silences the ringer for this call, or brings it back. The call service restores the
 * ring volume when the call ends. The icon shows the state.
 */
public class MuteRingtoneViewPage extends CalldoradoFeatureView {

    public MuteRingtoneViewPage(Context context) {
        super(context);
    }

    @Override
    public void onSelected() {
        PhoneState phoneState = CalldoradoApplication.getInstance(context).getPhoneState();
        // The flag is inverted and stored before muteCall runs, so the stored flag and the value
        // passed to muteCall always agree.
        boolean mute = !phoneState.isMutePressed();
        phoneState.setMutePressed(mute);
        CallLogHelper.getInstance(context).muteCall(mute);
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
        return AppCompatResources.getDrawable(context, CalldoradoApplication.getInstance(context).getPhoneState().isMutePressed()
                ? R.drawable.cdo_ic_ringtone_off : R.drawable.cdo_ic_ringtone);
    }
}
