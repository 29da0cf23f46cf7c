/*
 * Binds the reminder page: a title field with its edit and clear views, a date and time picker,
 * seven colour check boxes, save, cancel and create buttons, a list of reminders, two constraint
 * groups and the root layout. Each is found once by id in the constructor and kept in a final
 * field. The two Group fields let callers switch whole sets of views at once, since a
 * ConstraintLayout Group applies its visibility to every view it references.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;

import com.calldorado.android.R;
import com.calldorado.ui.views.DateTimePicker;
import com.calldorado.ui.views.checkbox.RoundedCheckBox;
import com.calldorado.ui.views.custom.MaxHeightRecyclerView;
import androidx.appcompat.widget.AppCompatButton;

/**
 * Written by hand for cdo_viewpage_reminder.xml: finds the views by id.
 */
public class CdoViewpageReminderBinding extends HandWrittenBinding {
    public final EditText etTitle;
    public final DateTimePicker timePicker;
    public final RoundedCheckBox colorPicker1, colorPicker2, colorPicker3, colorPicker4, colorPicker5, colorPicker6, colorPicker7;
    public final AppCompatButton saveBtn;
    /**
     * Written with its full name because no Button type is imported here. This is the package's
     * own Button type, unlike the AppCompatButton fields around it.
     */
    public final com.calldorado.ui.views.custom.Button cancelBtn;
    public final AppCompatButton createNew;
    public final View editTitle;
    public final ImageView clearTitle;
    public final MaxHeightRecyclerView recyclerView;
    public final Group newReminderGroup;
    public final Group remindersListGroup;
    public final ConstraintLayout rootLayout;

    public CdoViewpageReminderBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        etTitle = root.findViewById(R.id.et_title);
        timePicker = root.findViewById(R.id.time_picker);
        // The seven colour boxes are found by ids numbered 1 to 7, matching the field numbers.
        colorPicker1 = root.findViewById(R.id.color_picker_1);
        colorPicker2 = root.findViewById(R.id.color_picker_2);
        colorPicker3 = root.findViewById(R.id.color_picker_3);
        colorPicker4 = root.findViewById(R.id.color_picker_4);
        colorPicker5 = root.findViewById(R.id.color_picker_5);
        colorPicker6 = root.findViewById(R.id.color_picker_6);
        colorPicker7 = root.findViewById(R.id.color_picker_7);
        saveBtn = root.findViewById(R.id.save_btn);
        cancelBtn = root.findViewById(R.id.cancel_btn);
        createNew = root.findViewById(R.id.create_new);
        editTitle = root.findViewById(R.id.edit_title);
        clearTitle = root.findViewById(R.id.clear_title);
        // The field is named recyclerView, while its id is recycler_view_reminders.
        recyclerView = root.findViewById(R.id.recycler_view_reminders);
        newReminderGroup = root.findViewById(R.id.new_reminder_group);
        remindersListGroup = root.findViewById(R.id.reminders_list_group);
        rootLayout = root.findViewById(R.id.root_layout);
    }
}
