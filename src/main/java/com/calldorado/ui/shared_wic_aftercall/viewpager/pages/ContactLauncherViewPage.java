/*
 * On selection, starts the system show-or-create-contact screen for the caller's number in a new
 * task.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.calldorado.android.R;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;

/**
 * Action tab: opens the caller's contact, or the new-contact screen for the number when it is in
 * no contact.
 */
public class ContactLauncherViewPage extends CalldoradoFeatureView {

    public ContactLauncherViewPage(Context context) {
        super(context);
    }

    @Override
    public void onSelected() {
        // The number goes into a tel: URI without encoding, for example "tel:555123". Android
        // shows a matching contact, or else offers to create one for the number.
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + getCallData(context).getPhone()));
        // Android requires this flag to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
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
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_contact);
    }
}
