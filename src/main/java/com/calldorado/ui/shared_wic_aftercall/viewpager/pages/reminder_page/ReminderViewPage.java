/*
 * Shows a reminder page where the user lists, creates, edits and deletes reminders, and schedules
 * an alarm for each one. getRootView inflates the layout once into static fields, creates the
 * reminder list, and then builds the listeners in setupUi. After that the page switches between
 * two states: the list (showRemindersUi) and the create/edit form (showCreateNewUi). Saving or
 * editing a reminder writes it into the list and its adapter, then sets an AlarmManager broadcast
 * whose request code is the reminder id. Deleting a reminder archives it and cancels its alarm
 * after a delay, but only if it is still archived by then.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoViewpageReminderBinding;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import unnamed.LocalizedStrings;
import unnamed.SpacingItemDecoration;
import com.calldorado.ui.UiMarker;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.views.CdoEdgeEffectFactory;
import com.calldorado.ui.views.checkbox.RoundedCheckBox;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * This Page will contain the Reminder feature layout
 */
public class ReminderViewPage extends CalldoradoFeatureView {

    public static final String TAG = "ReminderViewPage";
    // Colors that represent each check
    public static int[] checkBoxesColors =
            {Color.parseColor("#3861ca"),
                    Color.parseColor("#8ed9c7"),
                    Color.parseColor("#c3d472"),
                    Color.parseColor("#f4b97a"),
                    Color.parseColor("#e37a7a"),
                    Color.parseColor("#c19ad7"),
                    Color.parseColor("#6881c4")};
    /**
     * root and binding are static, so every instance shares them. getRootView inflates only while
     * root is null, and aftercallDestroyed and onDarkModeChanged clear root so that the next call
     * inflates again.
     */
    @SuppressLint("StaticFieldLeak")
    private static ConstraintLayout root;
    @SuppressLint("StaticFieldLeak")
    private static CdoViewpageReminderBinding binding;
    /**
     * Reused in setupTitleEt for the backgrounds of three buttons in turn; after setup it holds
     * the createNew background.
     */
    GradientDrawable buttonBackground;
    /**
     * Filled in setupUi with the seven color boxes in layout order; an index in this list is also
     * an index into checkBoxesColors.
     */
    private ArrayList<RoundedCheckBox> checkBoxes = new ArrayList<>();
    private ReminderItemAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private ReminderPageList remindersList;
    /**
     * Updated by the time picker's listener and when an edit starts. The save paths read
     * binding.timePicker.getDate() directly instead.
     */
    private Calendar chosenTime;
    /**
     * True between onEditClicked and the next save or cancel; it decides which branch the save
     * button runs.
     */
    private boolean isEditMode = false;
    private Reminder editedReminder;
    private Context context;
    /**
     * Holds the currently chosen color box. Resetting unchecks it but keeps the reference, and
     * createNew sets it back to the first box.
     */
    private RoundedCheckBox selectedColor;
    private ColorCustomization colorCustomization;
    private InputMethodManager mInputMethodManager;
    /**
     * Normal and active edit icons; the text watcher switches between them depending on whether
     * the title is empty.
     */
    private Drawable titleEditdrawable;
    private Drawable titleEditdrawableActive;
    private UiMarker showSnackBarListener;
    /**
     * Created on the first delete and reused for the delayed alarm cancellations; runnable holds
     * the most recently posted one.
     */
    private Handler handler;
    private Runnable runnable;

    public ReminderViewPage(Context context) {
        super(context);
        this.context = context;
        // Color customization and the input method manager are looked up once here and used by
        // every later styling and keyboard call.
        colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    /**
     * Retrieve strings from Translation Manager
     */
    private void setStrings() {
        binding.createNew.setText(LocalizedStrings.getInstance(context).createNew);
        binding.saveBtn.setText(LocalizedStrings.getInstance(context).save);
    }

    /**
     * setUp the layout Manager and  create instances of variables here
     */
    private void setupUi() {
        setupTitleEt();
        setupRecyclerView();
        // In edit mode the reminder object is changed in place and its alarm is rescheduled under
        // the same id. Otherwise a new reminder is created. Both branches then clear the form and
        // return to the list.
        binding.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditMode) {
                    isEditMode = false;
                    editedReminder.setDate(binding.timePicker.getDate());
                    ClogLogger.logDebug(TAG, "onClick: " + binding.timePicker.getDate());
                    try {
                        // If selectedColor is not in checkBoxes, indexOf returns -1 and the array
                        // access throws, so the catch falls back to the first color.
                        editedReminder.setColor(checkBoxesColors[checkBoxes.indexOf(selectedColor)]);
                    } catch (Exception e) {
                        editedReminder.setColor(checkBoxesColors[0]);
                    }
                    editedReminder.setTitle(binding.etTitle.getText().toString());

                    // Replaces the entry when the list already holds this reminder and appends it
                    // otherwise, so the changed row can be notified by its index.
                    if (remindersList.contains(editedReminder)) {
                        remindersList.set(remindersList.indexOf(editedReminder), editedReminder);
                    } else {
                        remindersList.add(editedReminder);
                    }

                    adapter.notifyItemChanged(remindersList.indexOf(editedReminder));
                    // The old alarm is cancelled before the new one is set, so a changed date does
                    // not leave the earlier time scheduled.
                    cancelReminder(editedReminder);
                    scheduleReminder(editedReminder);
                    resetNewReminderLayout();
                    showRemindersUi();
                } else {
                    ClogLogger.logDebug(TAG, "Clicked on Reminder???");
                    saveNewReminder();
                    resetNewReminderLayout();
                    showRemindersUi();
                    if (isAftercall) {
                        hideKeyboard();
                    }
                }
                // root is null after aftercallDestroyed, so this call can throw; the catch only
                // logs the message.
                try {
                    mInputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);
                } catch (Exception e) {
                    ClogLogger.logDebug(TAG, "onClick: " + e.getMessage());
                }

            }
        });

        binding.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAftercall) {
                    StatsReceiver.broadCastWicClickEvent(context, "aftercall_click_reminder_cancel");
                }
                try {
                    mInputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);
                } catch (Exception e) {
                    ClogLogger.logDebug(TAG, "onClick: " + e.getMessage());
                }
                // Leaves edit mode without writing anything, so any changes made in the form are
                // dropped and the stored reminder keeps its old values.
                isEditMode = false;
                resetNewReminderLayout();
                showRemindersUi();
                if (isAftercall) {
                    hideKeyboard();
                }
            }
        });

        // Clearing first keeps the list at exactly seven boxes if setupUi runs again after the
        // layout is inflated a second time.
        checkBoxes.clear();
        checkBoxes.add(binding.colorPicker1);
        checkBoxes.add(binding.colorPicker2);
        checkBoxes.add(binding.colorPicker3);
        checkBoxes.add(binding.colorPicker4);
        checkBoxes.add(binding.colorPicker5);
        checkBoxes.add(binding.colorPicker6);
        checkBoxes.add(binding.colorPicker7);


        // A new reminder always starts with the first color selected, even if an earlier form left
        // another box selected.
        binding.createNew.setOnClickListener(view -> {
            selectedColor = checkBoxes.get(0);
            showCreateNewUi();
            if (isAftercall) {
                StatsReceiver.broadCastAfterCallClickEvent(context, "ac_reminder_create");
            }

        });

        // Removes any text transformation, such as a button's default all-caps, so the localized
        // label appears as written.
        binding.createNew.setTransformationMethod(null);

        binding.timePicker.setOnDateChangeListener(time -> {
            chosenTime.setTimeInMillis(time);
        });
        setupDrawables();
    }

    private void setupDrawables() {
        // drawable2 is the same object as drawable, so the text-color tint and alpha 95 both apply
        // to titleEditdrawable and to the initial edit background. The icon from
        // ViewUtil.cloneDrawable is given full alpha (255) and becomes the active icon.
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_edit);
        Drawable drawable2 = drawable;
        ViewUtil.changeDrawableColor(drawable2, colorCustomization.getTextColor());
        Drawable drawable3 = ViewUtil.cloneDrawable(drawable, colorCustomization.getTextColor());
        drawable2.setAlpha(95);
        drawable3.setAlpha(255);
        titleEditdrawable = drawable;
        titleEditdrawableActive = drawable3;
        binding.editTitle.setBackgroundDrawable(drawable2);
    }

    /**
     * Change the [EditText] attributes
     */
    private void setupTitleEt() {
        binding.etTitle.setHorizontallyScrolling(true);
        // Alpha 95 out of 255 makes the hint about 37% opaque in the text color.
        binding.etTitle.setHintTextColor(ColorUtils
                .setAlphaComponent(colorCustomization.getTextColor(), 95));
        binding.etTitle.setTextColor(colorCustomization.getTextColor());
        int overlayColor = colorCustomization.getDialogBackground();
        int textColor = colorCustomization.getDialogButtonTextColor();

        binding.cancelBtn.setBackgroundResource(R.drawable.cdo_button_with_border);
        // The cast requires cdo_button_with_border to inflate as a GradientDrawable; setColor then
        // fills the background that getBackground returned.
        buttonBackground =
                (GradientDrawable) binding.cancelBtn.getBackground();
        binding.cancelBtn.setStrokeColor(colorCustomization.getAccentColor(context));
        buttonBackground.setColor(overlayColor);


        binding.saveBtn.setBackgroundResource(R.drawable.cdo_rounded_corners_btn);
        buttonBackground =
                (GradientDrawable) binding.saveBtn.getBackground();
        buttonBackground.setColor(colorCustomization.getAccentColor(context));

        binding.cancelBtn.setTextColor(colorCustomization.getAccentColor(context));
        binding.saveBtn.setTextColor(textColor);
        binding.createNew.setTextColor(textColor);

        binding.createNew.setBackgroundResource(R.drawable.cdo_rounded_corners_btn);
        buttonBackground =
                (GradientDrawable) binding.createNew.getBackground();
        // Same accent color as the save button; the background that was just recolored is assigned
        // again.
        buttonBackground.setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        binding.createNew.setBackgroundDrawable(buttonBackground);

        binding.etTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When the client config asks for the keyboard and the title is empty, the
                // keyboard is requested and the clear-area check below is skipped. Returning false
                // lets the EditText handle the touch as usual.
                if (CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().shouldShowKeyboard(context) && TextUtils.isEmpty(binding.etTitle.getText().toString())) {
                    ClogLogger.logDebug(TAG, "onTouch: Getting focus");
                    getKeyboard();
                    return false;
                }
                // A tap on the clear icon at the right end empties the title
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!TextUtils.isEmpty(binding.etTitle.getText().toString())) {
                        // Example: with getRight at 1000 px and 40 dp at density 2 (80 px), an
                        // ACTION_UP at raw x 920 or more empties the title.
                        if (motionEvent.getRawX() >= (binding.etTitle.getRight()
                                - CustomizationUtil.dpToPx(context, 40))) {
                            binding.etTitle.setText("");
                        }
                    }
                }
                return false;
            }
        });

        binding.etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ClogLogger.logDebug(TAG, "onTextChanged: ");
                // A non-empty title shows the clear icon tinted with the text color and the active
                // edit icon. An empty title hides the clear icon with INVISIBLE, so it keeps its
                // space, and brings back the dim icon.
                if (s != null && s.length() > 0) {
                    binding.clearTitle.setVisibility(View.VISIBLE);
                    Drawable wrappedDrawable = DrawableCompat
                            .wrap(AppCompatResources
                                    .getDrawable(context, R.drawable.ic_clear_text));
                    DrawableCompat.setTint(wrappedDrawable, colorCustomization.getTextColor());
                    binding.clearTitle.setImageDrawable(wrappedDrawable);
                    binding.editTitle.setBackgroundDrawable(titleEditdrawableActive);
                } else if (s != null && s.length() == 0) {
                    binding.editTitle.setBackgroundDrawable(titleEditdrawable);
                    binding.clearTitle.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Reset create_new reminder layout to default
     */
    private void resetNewReminderLayout() {
        ClogLogger.logDebug(TAG, "resetNewReminderLayout: ");
        binding.etTitle.setText("");
        editedReminder = null;
        // Default time is now plus 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes ahead.
        binding.timePicker.setDate(System.currentTimeMillis() + 30 * 60 * 1000);
        // A fresh Calendar set to the current time, so a time chosen earlier does not carry over
        // into the next form.
        chosenTime = Calendar.getInstance();
        if (selectedColor != null) {
            selectedColor.setChecked(false);
        }

    }

    /**
     * Save New reminder settings
     */
    private void saveNewReminder() {

        // An empty title is replaced with the localized default title before it is read, so no
        // reminder is saved untitled.
        if (TextUtils.isEmpty(binding.etTitle.getText().toString())) {
            binding.etTitle.setText(LocalizedStrings.getInstance(context).reminderDefaultTitle);
        }
        if (selectedColor == null) {
            selectedColor = checkBoxes.get(0);
        }
        ClogLogger.logDebug(TAG, "saveNewReminder: " + binding.timePicker.getDate());
        // The reminder starts unarchived, with a random id that no current adapter item uses. Its
        // color comes from the selected box's index.
        Reminder reminder = new Reminder(binding.etTitle.getText().toString(),
                binding.timePicker.getDate(), checkBoxesColors[checkBoxes.indexOf(selectedColor)], getUniqueId(), false);
        adapter.addReminder(reminder);
        // Scrolls the list back to its first item after the add.
        binding.recyclerView.smoothScrollToPosition(0);
        scheduleReminder(reminder);
    }

    private int getUniqueId() {
        // Draws from 0 to 99999 and checks the draw against every adapter item; on a match it
        // recurses with a new draw. With n reminders, each draw collides with a chance of n in
        // 100000.
        int idForAdd = new Random().nextInt(100000);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getReminder(i) != null && adapter.getReminder(i).getReminderId() == idForAdd) {
                return getUniqueId();
            }
        }
        return idForAdd;
    }

    /**
     * Sets the layout to [CreateNew] State
     */
    private void showCreateNewUi() {
        ClogLogger.logDebug(TAG, "showCreateNewUi");

        // The title field is not made visible here.
        binding.timePicker.setVisibility(View.VISIBLE);
        binding.remindersListGroup.setVisibility(View.GONE);
        binding.newReminderGroup.setVisibility(View.VISIBLE);
        binding.saveBtn.setVisibility(View.VISIBLE);
        binding.cancelBtn.setVisibility(View.VISIBLE);
        binding.saveBtn.setText(LocalizedStrings.getInstance(context).save);
        // Styles the boxes on every entry into the form, then checks the current box so that it
        // shows as selected.
        setupCheckBoxes();
        if (selectedColor != null) {
            ClogLogger.logDebug(TAG, "showCreateNewUi: selectedColor!=null");
            selectedColor.setChecked(true);
        }

        // In edit mode the picker shows the stored date; a new reminder defaults to 30 minutes
        // from now.
        if (editedReminder != null) {
            binding.timePicker.setDate(editedReminder.getDate());
        } else {
            binding.timePicker.setDate(System.currentTimeMillis() + (30 * 60 * 1000));
        }

    }

    /**
     * Setup the colors of checkBoxes
     */
    private void setupCheckBoxes() {
        for (final RoundedCheckBox rcb : checkBoxes) {
            // Each box uses an inner fill of its own color from checkBoxesColors, a 2 dp stroke in
            // the text color, and the shared onColorPicked listener.
            rcb.setInverted(true);
            rcb.setStrokeWidth(CustomizationUtil.dpToPx(context, 2));
            rcb.setInnerSizeFactor(0.9f);
            rcb.setInnerColor(checkBoxesColors[checkBoxes.indexOf(rcb)]);
            rcb.setStrokeColor(colorCustomization.getTextColor());
            rcb.setOnClickListener(onColorPicked);
        }

    }

    /**
     * Moves the single checked state to the tapped box: it unchecks the previous box and checks
     * the new one, so only one color is checked at a time.
     */
    View.OnClickListener onColorPicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedColor.setChecked(false);
            selectedColor = (RoundedCheckBox) view;
            selectedColor.setChecked(true);
        }
    };


    /**
     * Sets the layout to [Reminders] State
     */
    private void showRemindersUi() {
        ClogLogger.logDebug(TAG, "showRemindersUi");
        // Leaving the form always drops the reference to the edited reminder, so the next save
        // treats the form as new unless edit is clicked again.
        editedReminder = null;
        binding.etTitle.setVisibility(View.GONE);
        binding.remindersListGroup.setVisibility(View.VISIBLE);
        binding.newReminderGroup.setVisibility(View.GONE);
        binding.saveBtn.setVisibility(View.GONE);
        binding.cancelBtn.setVisibility(View.GONE);
        binding.timePicker.setVisibility(View.GONE);

    }

    /**
     * sets up the [Recycler View]
     */

    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        binding.recyclerView.setLayoutManager(layoutManager);
        // The adapter and this page share remindersList, so changes made through either one are
        // followed by a notify call on the adapter.
        adapter = new ReminderItemAdapter(context, remindersList, new ReminderItemAdapter.ItemActionListener() {
            @Override
            public void onEditClicked(int position) {
                isEditMode = true;
                editedReminder = remindersList.get(position);
                // Fills the form from the reminder's stored values before showCreateNewUi reads
                // editedReminder to set the picker.
                chosenTime.setTimeInMillis(editedReminder.getDate());
                ClogLogger.logDebug(TAG, "onEditClicked: " + editedReminder.getDate());
                binding.timePicker.setDate(editedReminder.getDate());
                binding.etTitle.setText(editedReminder.getTitle());
                try {
                    // If the stored color is not one of the seven, getColorIndex returns -1, get
                    // throws, and the catch keeps the previous selection.
                    selectedColor = checkBoxes.get(getColorIndex(editedReminder.getColor()));
                } catch (Exception e) {
                    ClogLogger.logDebug(TAG, "setupRecyclerView: " + e.getMessage());
                }
                showCreateNewUi();
            }

            @Override
            public void onDeleteClicked(int position) {
                Reminder reminder = remindersList.get(position);
                reminder.setArchived(true);
                if (handler == null) {
                    // One handler is reused. Each delete posts its own delayed cancel, and earlier
                    // ones stay pending.
                    handler = new Handler();
                }
                // The alarm is only cancelled if the reminder is still archived after the delay
                runnable = () -> {
                    // If the reminder is no longer archived when this runs 5100 ms later, its
                    // alarm is kept.
                    if (reminder.isArchived()) {
                        cancelReminder(reminder);
                    }
                };
                handler.postDelayed(runnable,5100);
                // The row is removed right away, while the alarm cancellation waits for the
                // delayed check.
                remindersList.remove(position);
                adapter.notifyItemRemoved(position);
            }
        });
        binding.recyclerView.setAdapter(adapter);
        if (isAftercall) {
            // The maximum height depends on isAftercall; getRootView reapplies the aftercall value
            // each time it is called.
            binding.recyclerView.setMaxHeight(10000);
        } else {
            binding.recyclerView.setMaxHeight(100);
        }
        // An empty list hides the RecyclerView at setup time.
        if (adapter.getItemCount() == 0) {
            binding.recyclerView.setVisibility(View.GONE);
        }
        binding.recyclerView.addItemDecoration(new SpacingItemDecoration(CustomizationUtil.convertDpToPixel(8, context)));

        // The custom edge effect factory is only set on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding.recyclerView.setEdgeEffectFactory(new CdoEdgeEffectFactory());
        }
    }

    /**
     * retrieves the index of the check box that has the given color
     *
     * @param color The color to be matched
     * @return The index of the color, or -1 if it is not found
     */
    private int getColorIndex(int color) {
        // A linear search by exact int match; it returns the first index found, or -1.
        for (int i = 0; i < checkBoxesColors.length; i++) {
            if (checkBoxesColors[i] == color) {
                return i;
            }
        }
        return -1;
    }

    private void hideKeyboard() {
        // Uses the application context's input method service and the token of the bound root
        // layout.
        InputMethodManager inputManager = (InputMethodManager) context
                .getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(binding.rootLayout.getWindowToken(), 0);
    }

    /**
     * schedules the reminder for a certain reminder
     *
     * @param reminder The reminder to be scheduled
     */
    private void scheduleReminder(Reminder reminder) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code is the reminder id, so each reminder gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the current title and
        // id.
        Intent alarmIntent = new Intent(context, ReminderBroadcastReceiver.class);
        alarmIntent.putExtra("reminder_content", reminder.getTitle());
        alarmIntent.putExtra("reminder_id", reminder.getReminderId());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                reminder.getReminderId(),
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // From Marshmallow on, setAndAllowWhileIdle lets the alarm fire even in Doze. RTC_WAKEUP
        // treats the date as wall-clock milliseconds and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, reminder.getDate(),
                    pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    reminder.getDate(), pendingIntent);
        }
    }

    /**
     * Cancels the reminder for a certain reminder
     *
     * @param reminder The reminder to be canceled
     */
    private void cancelReminder(Reminder reminder) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Matches the scheduled alarm by component and request code, because intent matching
        // ignores extras, so the title and id extras are not needed here.
        Intent alarmIntent = new Intent(context, ReminderBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                reminder.getReminderId(),
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }


    public void setShowSnackBarListener(UiMarker onShowSnackBarListener) {
    }


    @Override
    public void aftercallDestroyed() {
        ClogLogger.logDebug(TAG, "aftercallDestroyed: ");
        super.aftercallDestroyed();
        root = null;
    }

    @Override
    public boolean isActionTab() {
        return false;
    }

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_reminder);
    }

    /**
     * On first use this creates the list and chosenTime before setupUi, because the adapter and
     * listeners built there use both. resetNewReminderLayout then sets the picker's default time.
     */
    @Override
    public View getRootView() {
        if (root == null) {
            ClogLogger.logDebug(TAG, "getView: ");

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
            binding = DataBindingUtil.inflate(inflater, R.layout.cdo_viewpage_reminder, null, false);
            remindersList = new ReminderPageList(context, "cdo_reminders_list");
            chosenTime = Calendar.getInstance();
            root = binding.rootLayout;
            setStrings();
            showRemindersUi();
            setupUi();
            resetNewReminderLayout();
        }
        // Runs even when the cached root is returned, so the aftercall height and a redraw are
        // applied on every call.
        if (isAftercall) {
            binding.recyclerView.setMaxHeight(10000);
            root.invalidate();
        }


        return root;
    }
    @Override
    public void onDarkModeChanged(boolean isDarkMode) {
        super.onDarkModeChanged(isDarkMode);
        // Dropping the cached root makes the next getRootView inflate the page again and apply the
        // colors for the new mode.
        root = null;
    }
}
