package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.search.CallData;
import com.calldorado.search.Search;
import com.calldorado.ui.wic.WicLayoutBase;

import unnamed.LocalizedStrings;
import unnamed.PhoneState;

/**
 * Base for pages shown in the WIC and Aftercall view pager. Subclasses supply the root view and
 * the icon; every lifecycle hook here is a no-op by default.
 */
@SuppressLint("AndroidLogDetector")
public abstract class CalldoradoFeatureView {
    private static final String TAG = "CalldoradoFeatureView";
    /**
     * Context that was provided when this FeatureView was created.
     */
    public Context context;
    /**
     * Whether or not this FeatureView is displayed in Aftercall.
     */
    protected boolean isAftercall;
    public Rect visibleRect;
    public boolean isNativeView = false;
    protected WicLayoutBase.FocusListener focusListener;
    /**
     * Starts empty rather than null, so getTabTag returns null only after setTabTag(null).
     */
    private String tabTag = "";

    /**
     * Uses a context to initialize the FeatureView
     *
     * @param context context to initialize the FeatureView with.
     */
    public CalldoradoFeatureView(Context context) {
        this.context = context;
    }

    /**
     * A wrapper for {@link LayoutInflater#inflate(int, ViewGroup, boolean)}, but with the ability to instead
     * return an empty container.
     *
     * @param context        Context to inflate.
     * @param collection     The ViewGroup we should inflate this layout into.
     * @param inflater       A LayoutInflater with corresponding context.
     * @param layoutID       An integer that references a layout file.
     * @param hasViewAttached Whether we should inflate the layout. If true, the layout in provided in layoutID is inflated.
     * @return A view that was created from `layoutID`, or just an empty, hidden ViewGroup, depending on `hasViewAttached`.
     */
    protected static View getRootView(Context context, ViewGroup collection, LayoutInflater inflater, int layoutID, boolean hasViewAttached) {
        if (hasViewAttached) {
            // The view is not attached here; attachToRoot is false, so the caller adds it. The
            // collection only provides layout params.
            return inflater.inflate(layoutID, collection, false);
        } else {
            // Returns a hidden, non-null placeholder so callers need no null check, and GONE keeps
            // it from taking any space.
            FrameLayout defaultView = new FrameLayout(context);
            defaultView.setVisibility(View.GONE);
            return defaultView;
        }
    }

    /**
     * Sets whether this FeatureView is displayed in Aftercall.
     *
     * @param show true if displayed in Aftercall.
     */
    public void setAftercall(boolean show) {
        isAftercall = show;
        ALog.INSTANCE.d(TAG, " STATE  : " + isAftercall);
    }

    public abstract boolean isActionTab();

    /**
     * Determines if this view should be visible to the user.
     *
     * @return true if this tab should be visible, otherwise false.
     */
    public boolean shouldShow() {
        return true;
    }

    /**
     * Returns the theme state.
     *
     * @return True if DarkMode is used.
     */
    public boolean isDarkMode() {
        // Read from the client config on every call and never cached, so a config change shows up
        // on the next call.
        return CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI();
    }

    /**
     * Called on resume.
     */
    public void onResume() {
    }

    /**
     * Called when Aftercall is destroyed.
     */
    public void aftercallDestroyed() {
    }

    /**
     * Called when Aftercall is paused.
     */
    public void aftercallPaused() {
    }

    /**
     * Called when the viewPager is scrolled.
     */
    public void onScrolled() {
    }

    public void onDarkModeChanged(boolean darkModeEnabled) {
    }

    /**
     * Requests from Android to start the activity with the provided intent
     *
     * @param intent to start an activity with
     */
    public void startActivity(Intent intent) {
        // Context.startActivity throws when no app handles the intent. It also throws when called
        // from a non-Activity context without FLAG_ACTIVITY_NEW_TASK.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                // Showing the Toast can fail too, for example on a thread without a Looper, so
                // that failure is swallowed as well.
                Toast.makeText(context, "No supported app found.", Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Called when this viewpager item gets selected.
     */
    public void onSelected() {
    }

    /**
     * Called when this viewpager item gets unselected.
     */
    public void onUnselected() {
    }

    /**
     * Called with updated {@link Search} data; may be overridden with your own logic.
     */
    public void update(Search callerID) {
    }

    /**
     * Hides the reveal view while Aftercall is not shown yet.
     */
    public void hideRevealView() {
        // Acts only while Aftercall is not yet shown. Once it is shown, this call does nothing.
        if (!CalldoradoApplication.getInstance(context).getWicController().isAcShown()) {
            ALog.INSTANCE.d(TAG, "AC not show yet");
            CalldoradoApplication.getInstance(context).getWicController().hideRevealView();
        }
    }

    /**
     * Minimizes the WIC while Aftercall is not shown yet.
     */
    public void minimizeWic() {
        // Acts only before Aftercall is shown. The true argument asks the overlay controller to
        // minimize.
        if (!CalldoradoApplication.getInstance(context).getWicController().isAcShown()) {
            ALog.INSTANCE.d(TAG, "AC not show yet");
            CalldoradoApplication.getInstance(context).getWicController().minimizeOrExpand(true);
        }
    }

    public void setTabTag(String tabTag) {
        this.tabTag = tabTag;
    }

    public String getTabTag() {
        return tabTag;
    }

    /**
     * A null last search is replaced by an empty one so that its accessors can be called. A
     * missing contact falls back to the localized default name. A missing first item counts as not
     * verified.
     */
    public CallData getCallData(Context context) {
        PhoneState phoneState = CalldoradoApplication.getInstance(context).getPhoneState();
        Search search = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getSearch();
        if (search == null) {
            ALog.INSTANCE.d(TAG, "getCallData: search is null, creating empty");
            search = Search.createEmpty();
        }

        return new CallData(phoneState.getPhoneNumber(), phoneState.getFormattedNumber(), search.getCallState(phoneState.isIncomingCall(), phoneState.isLastCallSuccessful())
                , search.getCountryZipCode(), search.isFlagged(), search.isManualSearch(), phoneState.isLastCallSuccessful(), search.getContact() == null ? LocalizedStrings.getInstance(context).emptyNameText : search.getContact().getName(),
                Search.getFirstItem(search) == null ? false : Search.getFirstItem(search).isBusiness(), phoneState.isIncomingCall(), search.isFromContact(),
                phoneState.getPhoneState());

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
    }

    /**
     * Used to set a {@link WicLayoutBase.FocusListener} to the {@link CalldoradoFeatureView}.
     *
     * @param focusListener The listener to assign
     */
    public void setFocusListener(WicLayoutBase.FocusListener focusListener) {
        ALog.INSTANCE.d(TAG, "setFocusListener: " + focusListener);
        this.focusListener = focusListener;
    }

    /**
     * Notifies the {@link #focusListener}, if set, that focus is needed.
     */
    public void getKeyboard() {
        ALog.INSTANCE.d(TAG, "getKeyboard: " + focusListener);
        // The listener is optional. Exceptions it throws are swallowed so that a failing listener
        // never reaches the caller.
        if (focusListener != null) {
            try {
                focusListener.onFocusGained();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns an Android view to be attached to the Aftercall artifacts.
     *
     * @return root view of the UI element.
     */

    public abstract View getRootView();

    /**
     * Gets the icon for this view.
     *
     * @return icon which will be used in the aftercall "carousel".
     */
    public abstract Drawable getIcon();

    /**
     * Replaces the {@link Context} used by this {@link CalldoradoFeatureView}.
     *
     * @param context the new context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets the visible area of this view.
     *
     * @param rect the visible area
     */
    public void setVisibleRect(Rect rect) {
        // The rect must be non-null, because its fields are read before it is stored. The stored
        // reference is the caller's object, so later changes to it show up here.
        ALog.INSTANCE.d(TAG, "setVisibleRect: "
                + rect.top + ", " + rect.left + ", " + rect.bottom + ", " + rect.right);
        visibleRect = rect;
    }
}
