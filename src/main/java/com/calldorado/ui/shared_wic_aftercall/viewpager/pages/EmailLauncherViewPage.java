/*
 * On selection, reads the first item of the stored search result. It passes that item's first
 * email address, or an empty one, to IntentUtil.emailIntent with an empty subject and body.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Email;
import com.calldorado.search.data_models.Item;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.IntentUtil;

/**
 * Action tab: opens the email app addressed to the caller's first email from the search result,
 * or with no recipient when the result has none.
 */
public class EmailLauncherViewPage extends CalldoradoFeatureView {

    public EmailLauncherViewPage(Context context) {
        super(context);
    }

    @Override
    public void onSelected() {
        Item item = Search.getFirstItem(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getSearch());
        // Stays empty when there is no item or it has no emails, so the email app opens with no
        // recipient.
        String address = "";
        if (item != null && !item.getEmails().isEmpty()) {
            // The list is cast item by item to Email, and only the first address is used.
            address = ((Email) item.getEmails().get(0)).getAddress();
        }
        IntentUtil.emailIntent(context, address, "", "");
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
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_email);
    }
}
