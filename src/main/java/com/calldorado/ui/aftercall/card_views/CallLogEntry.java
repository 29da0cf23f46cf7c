/*
 * Holds one call-log row for the aftercall card: caller name, call state, a number string, a
 * duration string and the call's time. The time is kept both as epoch milliseconds and as a
 * java.sql.Date built from the same value. The five-argument constructor and setLongDate keep the
 * two time fields in step. getFormattedDate and getFormattedTime render that Date with the
 * device's locale date and time patterns, taken from a Context.
 */
package com.calldorado.ui.aftercall.card_views;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import java.sql.Date;

public class CallLogEntry {


    private String callerName;
    private int callState;
    private String number;
    private String duration;
    private boolean selected = false;
    private Date date;
    private View viewHolder;

    /**
     * Stays 0 for an entry made with the no-arg constructor until setLongDate runs, just as date
     * stays null.
     */
    private long longDate = 0;


    public CallLogEntry(String callerName, int callState, String number, long date, String duration) {
        this.callerName = callerName;
        this.callState = callState;
        this.number = number;
        // Both time fields come from one millisecond value, so getLongDate and the formatted
        // strings describe the same instant.
        this.date = toDate(date);
        this.longDate = date;
        this.duration = duration;

    }

    public CallLogEntry() {

    }

    private Date toDate(long timestamp) {

        return new Date(timestamp);
    }


    /**
     * Uses the device's locale date pattern; needs a date, which the no-arg constructor leaves
     * null until setLongDate is called.
     */
    public String getFormattedDate(Context c) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(c);
        return dateFormat.format(this.date);
    }


    /**
     * Has the same null-date limit as getFormattedDate; the pattern follows the device's 12- or
     * 24-hour setting through the Context.
     */
    public String getFormattedTime(Context c) {
        java.text.DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(c);
        return dateFormat.format(this.date);

    }

    public long getLongDate() {
        return this.longDate;
    }

    /**
     * Changes the millisecond value and the date used for the formatted date and time.
     */
    public void setLongDate(long longDate) {

        this.longDate = longDate;
        this.date = toDate(longDate);
    }

    public String getNumber() {
        return number;
    }

    public int getCallState() {
        return callState;
    }


    public String getDuration() {
        return this.duration;
    }

    public void setCallerName(String callerName) {
        this.callerName= callerName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "CardCallLogHolder{" +
                "name='" + callerName + '\'' +
                ", callState=" + callState +
                ", number='" + number + '\'' +
                ", duration='" + duration + '\'' +
                ", selected=" + selected +
                ", date=" + date +
                ", viewHolder=" + viewHolder +
                ", longDate=" + longDate +
                '}';
    }
}
