/*
 * Provides a reminders page: a list of saved reminders plus a form for creating or editing one
 * with a title, a date and time, and one of seven colours, each scheduled as an exact alarm.
 * getRootView builds the layout lazily and keeps it in static fields, so instances share one
 * binding and root until aftercallDestroyed or onDarkModeChanged sets root to null and the next
 * call rebuilds it. Two layouts toggle through showRemindersUi and showCreateNewUi. Save either
 * adds a new entry through the adapter or rewrites the entry being edited, then cancels and
 * re-arms its alarm by the entry's id. Deleting removes the entry at once, but its alarm is
 * cancelled only after a delay.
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

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoViewpageReminderBinding;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.views.checkbox.RoundedCheckBox;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import unnamed.TitledEntry;
import unnamed.ReminderList;
import unnamed.LocalizedStrings;
import unnamed.SpacingItemDecoration2;
import unnamed.CdoEdgeEffectFactory;
import unnamed.ShowSnackBarListener;

public class ReminderViewPage extends CalldoradoFeatureView {
    public static final String TAG = "ReminderViewPage";

    /**
     * Static, so every instance reads and writes the same binding; it is replaced whenever
     * getRootView inflates again.
     */
    private static CdoViewpageReminderBinding binding;
    @SuppressLint("StaticFieldLeak")
    private static ConstraintLayout root;

    private RecyclerView.LayoutManager layoutManager;
    private ReminderItemAdapter adapter;
    /**
     * Filled in setupUi in the order colorPicker1 to colorPicker7, so a box's index here is also
     * its index into checkBoxesColors.
     */
    private ArrayList<RoundedCheckBox> checkBoxes = new ArrayList<>();
    /**
     * Seven fixed colours, one per colour box by index; a reminder stores the colour value itself,
     * and getColorIndex maps it back to a box.
     */
    public static int[] checkBoxesColors;
    static {
        int one = Color.parseColor("#3861ca");
        int two = Color.parseColor("#8ed9c7");
        int three = Color.parseColor("#c3d472");
        int four = Color.parseColor("#f4b97a");
        int five = Color.parseColor("#e37a7a");
        int six = Color.parseColor("#c19ad7");
        int seven = Color.parseColor("#6881c4");
        checkBoxesColors = new int[]{one, two, three, four, five, six, seven};
    }


    private ReminderList remindersList;

    private Context context;
    private Calendar chosenTime;
    /**
     * True while the form edits an existing entry; the save button checks it to choose between
     * updating and creating.
     */
    private boolean isEditMode = false;
    private TitledEntry editedReminder;

    private ColorCustomization cc;

    private InputMethodManager mInputMethodManager;

    /**
     * Edit icon shown while the title is empty; setupDrawables makes it the same object as the one
     * set at alpha 95.
     */
    private Drawable titleEditdrawable;
    /**
     * Fully opaque copy of the edit icon, shown while the title has text.
     */
    private Drawable titleEditdrawableActive;
    private ShowSnackBarListener showSnackBarListener;

    /**
     * The colour box that is currently checked. It must be non-null before any box is clicked;
     * both routes into showCreateNewUi, where the click listeners are set, assign it first.
     */
    private RoundedCheckBox selectedColor;
    /**
     * Moves the single checked state: unchecks the old box, then checks the clicked one.
     */
    View.OnClickListener onColorPicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedColor.setChecked(false);
            selectedColor = (RoundedCheckBox) v;
            selectedColor.setChecked(true);
        }
    };

    /**
     * Fetches the colour scheme and input manager once; the layout itself is not built until
     * getRootView.
     */
    public ReminderViewPage(Context context) {
        super(context);
        this.context = context;
        cc = CalldoradoApplication.getInstance(context).getColorCustomization();
        mInputMethodManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    private void setStrings() {
        binding.createNew.setText(LocalizedStrings.getInstance(context).createNewReminder);
        binding.saveBtn.setText(LocalizedStrings.getInstance(context).save);
    }


    private void setupUi() {
        setupTitleEt();
        setupRecyclerView();

        // Save closes the form on both paths. Editing writes the form back into editedReminder and
        // re-arms its alarm; otherwise a new entry is created.
        binding.saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditMode) {
                    isEditMode = false;
                    // The date is read from the picker itself, not from chosenTime.
                    editedReminder.setDate(binding.timePicker.getDate());
                    ALog.INSTANCE.d(TAG, "onClick: "+binding.timePicker.getDate());
                    // If selectedColor is null or not one of the boxes, indexOf returns -1,
                    // indexing the array throws, and the catch falls back to the first colour.
                    try {
                        editedReminder.setColor(checkBoxesColors[checkBoxes.indexOf(selectedColor)]);
                    } catch (Exception e) {
                        editedReminder.setColor(checkBoxesColors[0]);
                    }

                    editedReminder.setTitle(binding.etTitle.getText().toString());

                    // Keeps one copy of the entry in the list: it is replaced where found and
                    // appended otherwise.
                    if (remindersList.contains(editedReminder)) {
                        remindersList.set(remindersList.indexOf(editedReminder), editedReminder);
                    } else {
                        remindersList.add(editedReminder);
                    }

                    adapter.notifyItemChanged(remindersList.indexOf(editedReminder));
                    // The old alarm is cancelled before the new one is set, so an edited reminder
                    // fires only at its new time.
                    cancelReminder(editedReminder);
                    scheduleReminder(editedReminder);
                    // Must follow the cancel and schedule calls because it sets editedReminder to
                    // null.
                    resetNewReminderLayout();
                    showRemindersUi();

                } else {
                    ALog.INSTANCE.d(TAG, "Clicked on Reminder???");
                    saveNewReminder();
                    resetNewReminderLayout();
                    showRemindersUi();
                    if (isAftercall) {
                        hideKeyboard();
                    }
                }

                // Failures while hiding the soft keyboard are logged and ignored so the click
                // still completes.
                try {
                    mInputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);
                } catch (Exception e) {

                    ALog.INSTANCE.d(TAG, "onClick: "+e.getMessage());
                }
            }
        });

        binding.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAftercall) {
                    CalldoradoStats.dispatchCDOEvent(context,
                            "aftercall_click_reminder_cancel");
                }
                try {
                    mInputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), 0);
                } catch (Exception e) {
                    ALog.INSTANCE.d(TAG, "onClick: "+e.getMessage());
                }
                // Discards any unsaved edit; the entry in the list keeps its old values and alarm.
                isEditMode = false;
                resetNewReminderLayout();
                showRemindersUi();
                if (isAftercall) {
                    hideKeyboard();
                }
            }
        });

        // Cleared first so a repeated setupUi after re-inflation does not keep boxes from the old
        // layout.
        checkBoxes.clear();
        checkBoxes.add(binding.colorPicker1);
        checkBoxes.add(binding.colorPicker2);
        checkBoxes.add(binding.colorPicker3);
        checkBoxes.add(binding.colorPicker4);
        checkBoxes.add(binding.colorPicker5);
        checkBoxes.add(binding.colorPicker6);
        checkBoxes.add(binding.colorPicker7);

        binding.createNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new reminder always starts with the first colour selected.
                selectedColor = checkBoxes.get(0);
                showCreateNewUi();

                if(isAftercall) {
                    CalldoradoStats.dispatchCDOEvent(context,
                            "ac_reminder_create");
                }
            }
        });
        binding.createNew.setTransformationMethod(null);

        // The picker's callback mirrors every change into chosenTime.
        binding.timePicker.setOnDateChangeListener(time ->
                chosenTime.setTimeInMillis(time));
        setupDrawables();
    }

    private void setupDrawables() {
        // The same drawable object is tinted and later given alpha 95, so d, d2 and
        // titleEditdrawable are all the faded icon, while d3 is a separate full-alpha clone.
        Drawable d = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_edit);
        Drawable d2 = d;
        ViewUtil.changeDrawableColor(d2, cc.getTextColor());

        Drawable d3 = ViewUtil.cloneDrawable(d,
                cc.getTextColor());
        d2.setAlpha(95);
        d3.setAlpha(255);

        titleEditdrawable = d;
        titleEditdrawableActive = d3;

        binding.editTitle.setBackgroundDrawable(d2);
    }

    /**
     * Styles the title field and the three buttons from the colour scheme and installs the title's
     * touch and text listeners.
     */
    private void setupTitleEt() {
        binding.etTitle.setHorizontallyScrolling(true);
        binding.etTitle.setHintTextColor(
                ColorUtils.setAlphaComponent(
                        cc.getTextColor(),
                        95));

        binding.etTitle.setTextColor(cc.getTextColor()
        );

        cc.getBackgroundColor();
        int titleEtColor = cc.getButtonTextColor();
        binding.cancelBtn.setBackgroundResource(R.drawable.cdo_button_with_border);
        // getBackground is read right after setBackgroundResource so the GradientDrawable from
        // that resource can be recoloured. The field is reused for each of the three buttons in
        // turn.
        buttonBackground = (GradientDrawable) binding.cancelBtn.getBackground();
        binding.cancelBtn.setStrokeColor(cc.getAccentColor(context));
        buttonBackground.setColor(cc.getBackgroundColor());
        binding.saveBtn.setBackgroundResource(R.drawable.cdo_rounded_corners_btn);
        buttonBackground = (GradientDrawable) binding.saveBtn.getBackground();
        buttonBackground.setColor(cc.getAccentColor(context));
        binding.cancelBtn.setTextColor(cc.getAccentColor(context));
        binding.saveBtn.setTextColor(titleEtColor);
        binding.createNew.setTextColor(titleEtColor);
        binding.createNew.setBackgroundResource(R.drawable.cdo_rounded_corners_btn);
        buttonBackground = (GradientDrawable) binding.createNew.getBackground();
        buttonBackground.setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        binding.createNew.setBackgroundDrawable(buttonBackground);


        binding.etTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When the client config asks for a keyboard and the title is empty, any touch
                // event requests the keyboard.
                if (CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().shouldRequestKeyboard(context)
                        && TextUtils.isEmpty(binding.etTitle.getText().toString())) {
                    ALog.INSTANCE.d(TAG, "onTouch: Getting focus");
                    getKeyboard();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                        && !TextUtils.isEmpty(binding.etTitle.getText().toString())) {
                    // A touch on the right end of the field clears the title
                    if (motionEvent.getRawX() >= (binding.etTitle.getRight() - CustomizationUtil.dpToPx(context, 40))) {
                        binding.etTitle.setText("");
                    }
                }

                // Returning false lets the EditText still process the touch, so focus and cursor
                // placement keep working.
                return false;
            }
        });

        binding.etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ALog.INSTANCE.d(TAG, "onTextChanged: ");
                // Non-empty text shows the tinted clear icon and the opaque edit icon; empty text
                // restores the faded icon and hides the clear icon.
                if (charSequence != null && charSequence.length() > 0) {
                    binding.clearTitle.setVisibility(View.VISIBLE);

                    Drawable d = AppCompatResources.getDrawable(context,
                            R.drawable.ic_clear_text);

                    Drawable wrappedDrawable = DrawableCompat.wrap(d);
                    DrawableCompat.setTint(wrappedDrawable, cc.getTextColor());

                    binding.clearTitle.setImageDrawable(wrappedDrawable);
                    binding.editTitle.setBackgroundDrawable(titleEditdrawableActive);

                } else if (charSequence != null && charSequence.length() == 0) {
                    binding.editTitle.setBackgroundDrawable(titleEditdrawable);
                    binding.clearTitle.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }


    GradientDrawable buttonBackground;


    /**
     * Returns the form to its defaults. setText("") fires the text watcher, which needs
     * titleEditdrawable, so setupDrawables must have run first.
     */
    private void resetNewReminderLayout() {
        ALog.INSTANCE.d(TAG, "resetNewReminderLayout: ");
        binding.etTitle.setText("");
        editedReminder = null;

        // The default time is 30 minutes ahead: 1000 * 60 * 30 = 1,800,000 ms added to now.
        binding.timePicker.setDate(System.currentTimeMillis() + 1000 * 60 * 30);

        // Resets chosenTime to the current time rather than the picker's value.
        chosenTime = Calendar.getInstance();
        if (selectedColor != null) {
            selectedColor.setChecked(false);
        }
    }

    /**
     * Builds a new entry from the form, falling back to the localized default title and the first
     * colour, then adds it to the list and sets its alarm.
     */
    private void saveNewReminder() {
        if (TextUtils.isEmpty(binding.etTitle.getText().toString())) {
            binding.etTitle.setText(LocalizedStrings.getInstance(context).reminderDefaultTitle);

        }
        if (selectedColor == null) {
            selectedColor = checkBoxes.get(0);
        }

        ALog.INSTANCE.d(TAG, "saveNewReminder: "+binding.timePicker.getDate());
        // The last argument is false, so a new entry starts with its visible flag cleared.
        TitledEntry te = new TitledEntry(binding.etTitle.getText().toString(),
                binding.timePicker.getDate(),
                checkBoxesColors[checkBoxes.indexOf(selectedColor)],
                getUniqueId(),
                false);
        adapter.addItem(te);
        // Scrolls to position 0 to show the new entry.
        binding.recyclerView.smoothScrollToPosition(0);
        scheduleReminder(te);
    }

    /**
     * Picks a random id in 0 to 99,999 and redraws by recursion until no listed item has that id
     * as its position. The id also serves as the alarm's request code, so it must be distinct from
     * those of other listed reminders.
     */
    private int getUniqueId() {
        Random rand = new Random();
        int id = rand.nextInt(100000);

        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItem(i) != null && adapter.getItem(i).getPosition() == id) {
                return getUniqueId();
            }
        }
        return id;
    }

    /**
     * Switches to the form. The colour boxes are styled and given click listeners here, and the
     * selected box is checked again because resetNewReminderLayout unchecks it.
     */
    private void showCreateNewUi() {
        ALog.INSTANCE.d(TAG, "showCreateNewUi");

        binding.timePicker.setVisibility(View.VISIBLE);
        binding.remindersListGroup.setVisibility(View.GONE);
        binding.newReminderGroup.setVisibility(View.VISIBLE);
        binding.saveBtn.setVisibility(View.VISIBLE);
        binding.cancelBtn.setVisibility(View.VISIBLE);
        binding.saveBtn.setText(LocalizedStrings.getInstance(context).save);
        setupCheckBoxes();

        if (selectedColor != null) {
            ALog.INSTANCE.d(TAG, "showCreateNewUi: selectedColor!=null");
            selectedColor.setChecked(true);
        }

        // An edit shows the entry's stored time; a new reminder again defaults to now plus 30
        // minutes.
        if (editedReminder != null) {
            binding.timePicker.setDate(editedReminder.getDate());
        } else {
            binding.timePicker.setDate(System.currentTimeMillis() + 1000 * 60 * 30);
        }
    }

    private void setupCheckBoxes() {
        for (RoundedCheckBox i : checkBoxes) {
            i.setInverted(true);
            i.setStrokeWidth(CustomizationUtil.dpToPx(context, 2));
            i.setInnerSizeFactor(0.9f);
            // Each box's inner colour is the colour at its own index, which keeps box and stored
            // colour matched.
            i.setInnerColor(checkBoxesColors[checkBoxes.indexOf(i)]);
            i.setStrokeColor(cc.getTextColor());
            i.setOnClickListener(onColorPicked);
        }
    }

    private void showRemindersUi() {
        ALog.INSTANCE.d(TAG, "showRemindersUi");
        // Clears editedReminder, so any edit in progress is dropped.
        editedReminder = null;


        binding.etTitle.setVisibility(View.GONE);
        binding.remindersListGroup.setVisibility(View.VISIBLE);
        binding.newReminderGroup.setVisibility(View.GONE);
        binding.saveBtn.setVisibility(View.GONE);
        binding.cancelBtn.setVisibility(View.GONE);
        binding.timePicker.setVisibility(View.GONE);
    }

    /**
     * Binds the adapter to the shared remindersList, so a change made here to the list has to be
     * followed by the matching adapter notify call.
     */
    private void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        binding.recyclerView.setLayoutManager(layoutManager);
        adapter = new ReminderItemAdapter(context,
                remindersList,
                new ReminderItemAdapter.ItemActionListener() {
            @Override
            public void onEditClicked(int position) {
                // Edit mode is set even when the position is out of range; in that case the form
                // is not opened.
                isEditMode = true;
                if (position >= 0 && position < remindersList.size()) {
                    editedReminder = (TitledEntry) remindersList.get(position);
                    // chosenTime, the picker and the title are all filled from the chosen entry
                    // before the form is shown.
                    chosenTime.setTimeInMillis(editedReminder.getDate());
                    ALog.INSTANCE.d(TAG, "onEditClicked: "+editedReminder.getDate());
                    binding.timePicker.setDate(editedReminder.getDate());
                    binding.etTitle.setText(editedReminder.getTitle());

                    // A stored colour that is not in checkBoxesColors gives -1, so the first box
                    // is chosen.
                    int index = getColorIndex(editedReminder.getColor());
                    if (index >= 0 && index < checkBoxes.size()) {
                        selectedColor = checkBoxes.get(index);
                    } else {
                        selectedColor = checkBoxes.get(0);
                    }

                    showCreateNewUi();
                }
            }

            @Override
            public void onDeleteClicked(int position) {
                // The entry is taken before removal; the runnable keeps a reference to it after it
                // leaves the list.
                TitledEntry deleted = (TitledEntry) remindersList.get(position);
                deleted.setVisible(true);

                if (handler == null) {
                    // Created on first delete, bound to the looper of the thread that calls it,
                    // and reused afterwards.
                    handler = new Handler();
                }
                // The alarm is cancelled 5100 ms after deletion, and only if the entry is still
                // flagged visible. Clearing that flag within the window keeps the alarm. Each
                // deletion posts its own runnable, so earlier pending ones still run.
                runnable = () -> {
                    if (deleted.isVisible()) {
                        cancelReminder(deleted);
                    }
                };
                handler.postDelayed(runnable, 5100);

                remindersList.remove(position);
                adapter.notifyItemRemoved(position);
            }
        });

        binding.recyclerView.setAdapter(adapter);

        // An empty list starts with the RecyclerView hidden.
        if (adapter.getItemCount() == 0) {
            binding.recyclerView.setVisibility(View.GONE);
        }

        binding.recyclerView
                .addItemDecoration(new SpacingItemDecoration2(CustomizationUtil.convertDpToPixel(8, context)));
        binding.recyclerView.setEdgeEffectFactory(new CdoEdgeEffectFactory());
    }

    /**
     * Linear search of the seven colours; returns -1 when none matches exactly.
     */
    private int getColorIndex(int color) {
        for (int i = 0; i < checkBoxesColors.length; i++) {
            if (checkBoxesColors[i] == color) {
                return i;
            }
        }
        return -1;
    }


    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the token of the current binding's root layout.
        inputMethodManager.hideSoftInputFromWindow(binding.rootLayout.getWindowToken(), 0);
    }


    /**
     * Sets an RTC_WAKEUP alarm for the entry's wall-clock time. setAndAllowWhileIdle lets it fire
     * even in idle mode.
     */
    private void scheduleReminder(TitledEntry task) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReminderBroadcastReceiver.class);
        intent.putExtra("reminder_content", task.getTitle());
        intent.putExtra("reminder_id", task.getPosition());

        // The request code is the entry's id, so entries with different ids get separate alarms.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                task.getPosition(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                task.getDate(),
                pendingIntent);
    }


    /**
     * Rebuilds the pending intent with the same component and request code as scheduleReminder.
     * Extras are not part of PendingIntent matching, so this finds the alarm set for that id.
     */
    private void cancelReminder(TitledEntry task) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, ReminderBroadcastReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                task.getPosition(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        alarmManager.cancel(pendingIntent);
    }


    @Override
    public boolean isActionTab() {
        return false;
    }

    public void setShowSnackBarListener(ShowSnackBarListener showSnackBarListener) {

    }

    @Override
    public void aftercallDestroyed() {
        ALog.INSTANCE.d(TAG, "aftercallDestroyed: ");
        super.aftercallDestroyed();
        root = null;
    }

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_reminder);
    }



    /**
     * Builds everything in order on first use. The list and chosenTime are created before setupUi
     * because the adapter and the picker listener use them. resetNewReminderLayout runs last
     * because it relies on the drawables set in setupUi.
     */
    @Override
    public View getRootView() {
        if (root == null) {
            ALog.INSTANCE.d(TAG, "getView: ");
            binding = DataBindingUtil.inflate((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                    R.layout.cdo_viewpage_reminder,
                    null,
                    false);

            remindersList = new ReminderList(context, "cdo_reminders_list");


            chosenTime = Calendar.getInstance();
            root = binding.rootLayout;

            setStrings();
            showRemindersUi();
            setupUi();
            resetNewReminderLayout();
        }

        return root;
    }

    @Override
    public void onDarkModeChanged(boolean dark) {
        super.onDarkModeChanged(dark);
        root = null;
    }

    /**
     * Holds only the most recently posted delete runnable; earlier ones stay queued on the
     * handler.
     */
    private Runnable runnable;
    private Handler handler;
}
