/*
 * On selection, reads the first item of the stored search result from the communication config. It
 * opens that item's first URL through IntentUtil.webPageIntent, and otherwise opens a web search
 * for the caller's number.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Url;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.IntentUtil;

/**
 * Action tab: opens the caller's first web address from the search result in the browser, or a
 * web search for the number when the result has none.
 */
public class BrowserLauncherViewPage extends CalldoradoFeatureView {

    public BrowserLauncherViewPage(Context context) {
        super(context);
    }

    @Override
    public void onSelected() {
        // getFirstItem's result is checked for null below, since the stored search may have no
        // items.
        Item item = Search.getFirstItem(CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getSearch());
        if (item != null && !item.getUrls().isEmpty()) {
            // The list is cast item by item to Url, and only the first address is used.
            IntentUtil.webPageIntent(context, ((Url) item.getUrls().get(0)).getAddress());
        } else {
            // Uri.encode escapes the number for the query string; for example "+45 12" becomes
            // "%2B45%2012".
            IntentUtil.webPageIntent(context, "https://www.google.com/search?q=" + Uri.encode(getCallData(context).getPhone()));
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
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_web);
    }
}
