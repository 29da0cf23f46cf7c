/*
 * Binds a page of six action buttons and its scroll container, each found once by id.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.Button;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;

import com.calldorado.android.R;

/**
 * Written by hand for cdo_viewpage_more.xml: finds the views by id.
 */
public class CdoViewpageMoreBinding extends HandWrittenBinding {
    public final Button buttonCalendar;
    public final Button buttonCallback;
    public final Button buttonContacts;
    public final Button buttonEmail;
    public final Button buttonMessage;
    public final Button buttonWeb;
    public final NestedScrollView scrollview;

    public CdoViewpageMoreBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        buttonCalendar = root.findViewById(R.id.button_calendar);
        buttonCallback = root.findViewById(R.id.button_callback);
        buttonContacts = root.findViewById(R.id.button_contacts);
        buttonEmail = root.findViewById(R.id.button_email);
        buttonMessage = root.findViewById(R.id.button_message);
        buttonWeb = root.findViewById(R.id.button_web);
        // The field name differs from the id: scrollview is looked up as more_scrollview, so
        // renaming either one must keep this line in step.
        scrollview = root.findViewById(R.id.more_scrollview);
    }
}
