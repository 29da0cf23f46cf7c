/*
 * Builds a full-size dimmed overlay holding a white card with a title, a 24-hour TimePicker set to
 * the current hour and minute, and a row with a close button and a confirm button. Confirm turns
 * the picked time into a delay in milliseconds, measured from the hour and minute captured when
 * the layout was built, and into a zero-padded HH:mm string, then passes both to the TimeListener;
 * close calls its onCancel. All views are made once in init, called from the constructor, and the
 * picker colours are then set by API level, below Lollipop through reflection on the NumberPicker
 * children. ReflectionDumper prints TimePicker's declared fields to standard output.
 */
package com.calldorado.ui.wic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calldorado.log.ClogLogger;
import com.calldorado.translations.Translations;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

public class TimePickerLayout extends FrameLayout {
    private static final String TAG = "TimePickerLayout";
    private Context context;
    /**
     * May be null; both click handlers check it before calling, so a null listener makes the
     * buttons do nothing.
     */
    private final TimeListener timeListener;


    /**
     * Created in init and read later by the confirm handler and the colour methods, so it must be
     * set before any of them run.
     */
    private TimePicker timePicker;

    public TimePickerLayout(Context context,
                            TimeListener timeListener) {
        super(context);
        this.context = context;
        this.timeListener = timeListener;
        // init runs last because it reads context, and the click handlers it creates read
        // timeListener.
        init();
    }


    private void init() {

        FrameLayout dialogLayout = new FrameLayout(context);
        dialogLayout.setLayoutParams(new LayoutParams(-1, -1));
        // The outer layer fills the parent with black passed through ViewUtil.adjustAlpha at 0.5f,
        // and the 20dp padding keeps the card off the edges.
        dialogLayout.setBackgroundColor(ViewUtil.adjustAlpha(Color.BLACK, 0.5f));
        int padding = CustomizationUtil.convertDpToPixel(20, context);
        dialogLayout.setPadding(padding, padding, padding, padding);
        // The card takes the full padded width, wraps its height and is centred vertically by
        // Gravity.CENTER.
        FrameLayout.LayoutParams ddialogLayoutParams = new FrameLayout.LayoutParams(-1, -2);
        ddialogLayoutParams.gravity = Gravity.CENTER;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        TextView titleTextView = DialogHandler.createTitleView(context, Translations.getInstance(context).timePickerTitle);
        titleTextView.setTextColor(Color.BLACK);
        layout.addView(titleTextView);

        LinearLayout.LayoutParams lpp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        timePicker = new TimePicker(context);
        timePicker.setEnabled(true);
        // A 24-hour view keeps getCurrentHour in 0 to 23, the same range as Calendar.HOUR_OF_DAY
        // used for the start time.
        timePicker.setIs24HourView(Boolean.TRUE);
        // The current time is read once here; it is both the picker's initial value and the
        // reference for the delay.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        layout.addView(timePicker, lpp);

        ViewGroup btnLayout = DialogHandler.createButtonRow(context);
        btnLayout.addView(DialogHandler.createActionButton(context));
        btnLayout.addView(DialogHandler.createNamedButton(context,
                Translations.getInstance(context).confirmText));
        layout.addView(btnLayout);

        // The indices follow the order of the two addView calls above: close first, confirm
        // second.
        Button closeBtn = (Button) btnLayout.getChildAt(0);
        Button confirmBtn = (Button) btnLayout.getChildAt(1);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timeListener != null) {
                    timeListener.onCancel();
                }
            }
        });
        // The start time is frozen at build time, so the delay ignores time spent in the dialog:
        // opened at 10:00, confirmed at 10:05 with 11:00 picked, the delay is 3,600,000 ms, not
        // 3,300,000.
        final int finalHour = hour;
        final int finalMin = minute;
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int hourOfDay = timePicker.getCurrentHour();
                int minute = timePicker.getCurrentMinute();
                ClogLogger.logInfo(TAG, "onTimeChanged hourOfDay: " + hourOfDay);
                ClogLogger.logInfo(TAG, "onTimeChanged minute: " + minute);
                // Both totals fit in an int; the largest, 23:59, is 23*3,600,000 + 59*60,000 =
                // 86,340,000 ms.
                int totalCurrentMillis = finalHour *60*60*1000 + finalMin*60*1000;
                int totalPickedMillis = hourOfDay * 60 * 60 * 1000 + (minute * 60 * 1000);
                String formattedTime = null;

                // Each part below 10 gets a leading zero: 7 and 5 give "07:05", 14 and 3 give
                // "14:03", 9 and 30 give "09:30".
                if(hourOfDay < 10 && minute < 10){
                    formattedTime = "0" + hourOfDay + ":0" + minute;
                } else if(hourOfDay < 10) {
                    formattedTime = "0" + hourOfDay + ":" + minute;
                } else if(minute < 10){
                    formattedTime = hourOfDay + ":0" + minute;
                } else {
                    formattedTime = hourOfDay + ":" + minute;
                }

                // A time earlier than the open time wraps to the next day, for example open 22:00
                // and pick 06:00 gives -57,600,000 + 86,400,000 = 28,800,000.
                int totalDelayMillis = totalPickedMillis - totalCurrentMillis;
                // Only a negative difference wraps, so picking the same time as the start gives a
                // delay of 0, not a full day.
                if (totalDelayMillis < 0) {
                    totalDelayMillis += 24*60*60*1000;
                }
                ClogLogger.logDebug(TAG, "totalPickedMillis" + totalPickedMillis + ", totalCurrentMillis" + totalCurrentMillis + ", totalDelayMillis " + totalDelayMillis);
                if (timeListener != null) {
                    // The int delay widens to the long parameter of onTimeSet.
                    timeListener.onTimeSet(totalDelayMillis, formattedTime);
                }
            }
        });

        // Lollipop and later only get a dark grey picker background; older versions recolour the
        // NumberPicker text through reflection.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTimepickerColour();
        } else {
            setTimepickerLegacyColour();
        }

        dialogLayout.addView(layout, ddialogLayoutParams);
        addView(dialogLayout);
    }

    @TargetApi(21)
    private void setTimepickerColour() {
        Resources system = Resources.getSystem();
        system.getIdentifier("radial_picker", "id", "android");
        timePicker.setBackgroundColor(Color.DKGRAY);

        ReflectionDumper.dumpFields(TimePicker.class);
    }

    private void setTimepickerLegacyColour() {
        Resources system = Resources.getSystem();
        // The framework ids are looked up by name; only when all three views are found as
        // NumberPicker are they recoloured, otherwise the picker keeps its default colours.
        int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
        int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
        int ampmNumberPickerId = system.getIdentifier("amPm", "id", "android");
        if (timePicker.findViewById(hourNumberPickerId) instanceof NumberPicker && timePicker.findViewById(minuteNumberPickerId) instanceof NumberPicker && timePicker.findViewById(ampmNumberPickerId) instanceof NumberPicker) {
            NumberPicker hourNumberPicker = (NumberPicker) timePicker.findViewById(hourNumberPickerId);
            NumberPicker minuteNumberPicker = (NumberPicker) timePicker.findViewById(minuteNumberPickerId);
            NumberPicker ampmNumberPicker = (NumberPicker) timePicker.findViewById(ampmNumberPickerId);
            setNumberpickerTextColour(hourNumberPicker);
            setNumberpickerTextColour(minuteNumberPicker);
            setNumberpickerTextColour(ampmNumberPicker);
        }
    }

    private void setNumberpickerTextColour(NumberPicker numberPicker) {
        // A null picker is ignored, so callers need not check.
        if (numberPicker == null)
            return;
        int count = numberPicker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);
            // Only EditText children trigger the recolour, which sets both the wheel paint and
            // that child's text to dark grey.
            if (child instanceof EditText) {
                try {
                    // getDeclaredField searches only the picker's exact runtime class, so a class
                    // without this private field throws NoSuchFieldException, which is logged
                    // below.
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(Color.DKGRAY);
                    ((EditText) child).setTextColor(Color.DKGRAY);
                    // invalidate makes the picker redraw with the changed paint colour.
                    numberPicker.invalidate();
                } catch (NoSuchFieldException e) {
                    // Each reflection failure is logged as a warning and the picker keeps its
                    // default colours.
                    ClogLogger.logWarnException(TAG, "setNumberPickerTextColor", e);
                } catch (IllegalAccessException e) {
                    ClogLogger.logWarnException(TAG, "setNumberPickerTextColor", e);
                } catch (IllegalArgumentException e) {
                    ClogLogger.logWarnException(TAG, "setNumberPickerTextColor", e);
                }
            }
        }
    }

    /**
     * Receives the confirmed delay until the picked time together with its HH:mm text, or onCancel
     * when the close button is pressed.
     */
    public interface TimeListener {

        void onTimeSet(long delayMillis, String timeString);

        void onCancel();
    }

    public abstract static class ReflectionDumper {
        /**
         * Prints the number of declared fields of the given class, then one line per field with
         * its modifiers, simple type name and name.
         */
        static void dumpFields(Class c) {
            Field[] fields = c.getDeclaredFields();
            if (fields != null) {
                System.out.printf("%d fields:%n", fields.length);
                for (Field field : fields) {
                    Field fieldFinal = field;
                    System.out.printf("%s %s %s%n", Modifier.toString(field.getModifiers()),
                            field.getType().getSimpleName(), field.getName());

                    if (fieldFinal.getName().equals("mDelegate")) {

                        Field[] fields2 = field.getClass().getDeclaredFields();

                        for (Field field2 : fields2) {
                            System.out.printf("%s %s %s%n", Modifier.toString(field2.getModifiers()),
                                    field2.getType().getSimpleName(), field2.getName());
                        }

                    }
                }
            }
        }
    }

}
