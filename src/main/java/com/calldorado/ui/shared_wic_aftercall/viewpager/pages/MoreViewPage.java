/*
 * Builds a page of six buttons and sends each click to one of the handlers below. Call back and
 * message go straight to IntentUtil with the caller's number from getCallData. Contacts, email,
 * calendar and web each build a fresh launcher page and fire it through launch. getRootView
 * inflates and wires the binding only once. changeViewIfNumberAdded relabels the contacts button
 * and needs that binding, so it does nothing until getRootView has run.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingUtil;

import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoViewpageMoreBinding;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalendarLauncherViewPage;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.IntentUtil;

import unnamed.LocalizedStrings;

/**
 * The page of further actions for the caller: call back, save or view the contact, message,
 * email, calendar and web. The last four do what their launcher pages do.
 */
public class MoreViewPage extends CalldoradoFeatureView {
    /**
     * Null until the first getRootView call. Both getRootView and changeViewIfNumberAdded use this
     * null check to tell whether the views exist yet.
     */
    private CdoViewpageMoreBinding binding;

    public MoreViewPage(Context context) {
        super(context);
    }

    public void onCallBackClicked() {
        // The number is looked up again on every click, so it always matches the current call
        // data.
        IntentUtil.callIntent(context, getCallData(context).getPhone(), null);
    }

    public void onContactClicked() {
        launch(new ContactLauncherViewPage(context));
    }

    public void onSmsClicked() {
        IntentUtil.smsIntent(context, getCallData(context).getPhone(), "");
    }

    public void onEmailClicked() {
        launch(new EmailLauncherViewPage(context));
    }

    public void onCalendarClicked() {
        launch(new CalendarLauncherViewPage(context));
    }

    public void onBrowserClicked() {
        launch(new BrowserLauncherViewPage(context));
    }

    /**
     * Copies this page's isAftercall value onto the new launcher before calling onSelected, so the
     * launcher sees the same flag as this page. Every launcher built here is used once and then
     * dropped.
     */
    private void launch(CalldoradoFeatureView launcher) {
        launcher.setAftercall(isAftercall);
        launcher.onSelected();
    }

    /**
     * The contacts button offers to save the number until a contact has it, then to view it.
     * Runs again when the screen resumes, e.g. after the contacts app saved the number.
     */
    public void changeViewIfNumberAdded() {
        // Before getRootView has inflated the layout there is no button to relabel, so an early
        // call from a resume path returns at once.
        if (binding == null) {
            return;
        }
        // Runs a fresh contact lookup on each call, and any non-null match counts as a saved
        // number.
        boolean inContacts = ContactApi.getApi().getContactByPhone(context, getCallData(context).getPhone()) != null;
        binding.buttonContacts.setText(inContacts ? LocalizedStrings.getInstance(context).viewContactButtonText
                : LocalizedStrings.getInstance(context).saveContactButtonText);
    }

    @Override
    public boolean isActionTab() {
        // Returns false, unlike the mute pages, which return true and do their work in onSelected.
        // This page instead supplies a full view through getRootView.
        return false;
    }

    @Override
    public View getRootView() {
        if (binding == null) {
            // Inflated without a parent and not attached, so the caller decides where the root
            // goes. Every later call returns this same root.
            binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.cdo_viewpage_more, null, false);
            LocalizedStrings.Base strings = LocalizedStrings.getInstance(context);
            binding.buttonCallback.setText(strings.callLabel);
            binding.buttonMessage.setText(strings.messageButtonText);
            binding.buttonEmail.setText(strings.emailButtonText);
            binding.buttonCalendar.setText(strings.calendarButtonText);
            binding.buttonWeb.setText(strings.webButtonText);
            binding.buttonCallback.setOnClickListener(v -> onCallBackClicked());
            binding.buttonContacts.setOnClickListener(v -> onContactClicked());
            binding.buttonMessage.setOnClickListener(v -> onSmsClicked());
            binding.buttonEmail.setOnClickListener(v -> onEmailClicked());
            binding.buttonCalendar.setOnClickListener(v -> onCalendarClicked());
            binding.buttonWeb.setOnClickListener(v -> onBrowserClicked());
            // The contacts label is set last because it depends on a contact lookup. The other
            // five buttons take fixed localized strings.
            changeViewIfNumberAdded();
        }
        return binding.getRoot();
    }

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_more);
    }
}
