/*
 * Wraps a 24-hour TimePicker and keeps a Calendar. The Calendar's day comes from setDate, and its
 * hour and minute follow the picker. Each picker change updates the Calendar and reports getDate
 * to the listener.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * The reminders page's time picker: a clock picker on the day of the date it was given; tells its
 * listener the new time in epoch milliseconds.
 */
public class DateTimePicker extends FrameLayout {

    public interface OnDateChangeListener {
        void onDateChanged(long time);
    }

    private final TimePicker picker;
    /**
     * Holds the moment of construction until setDate replaces it. Picker changes only ever
     * overwrite its hour and minute.
     */
    private final Calendar date = Calendar.getInstance();
    private OnDateChangeListener listener;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new TimePicker(context);
        picker.setIs24HourView(true);
        addView(picker);
        picker.setOnTimeChangedListener((view, hour, minute) -> {
            date.set(Calendar.HOUR_OF_DAY, hour);
            date.set(Calendar.MINUTE, minute);
            if (listener != null) listener.onDateChanged(getDate());
        });
    }

    public long getDate() {
        return date.getTimeInMillis();
    }

    /**
     * Seconds and milliseconds of the given time are kept, since the picker changes only the hour
     * and minute.
     */
    public void setDate(long time) {
        date.setTimeInMillis(time);
        // The minute is taken before setHour runs. If setHour notifies the listener above, that
        // call writes the picker's still-old minute into date, and this copy keeps the intended
        // one.
        int minute = date.get(Calendar.MINUTE);
        picker.setHour(date.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(minute);
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        this.listener = listener;
    }
}
