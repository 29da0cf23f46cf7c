/*
 * Holds one call-log entry (number, duration, type, date) plus per-period call counts and
 * durations for day, week and month. setTimeSpanIndicator picks which period getCounter,
 * getDuration and the title and subtitle getters report. Until it is set the indicator is -1, so
 * counters and durations read as 0 and both texts as null.
 */
package com.calldorado.phone;

import android.content.Context;

import com.calldorado.translations.Translations;

public class CallLogObject {

    private String number;
    /**
     * The -1 defaults mark duration, type and date as unset when the no-argument constructor is
     * used.
     */
    private int duration = -1;
    private int type = -1;
    private long date = -1;
    private int dailyCounter = 0;
    private int weeklyCounter = 0;
    private int monthlyCounter = 0;
    private int restCounter = 0;
    private int dailyDuration = 0;
    private int weeklyDuration = 0;
    private int monthlyDuration = 0;
    // 0 = month, 1 = week, 2 = day
    private int timeSpanIndicator = -1;

    public CallLogObject(String number, int duration, int type, long date) {
        this.number = number;
        this.duration = duration;
        this.type = type;
        this.date = date;

    }

    public void setDailyCounter(int dailyCounter) {
        this.dailyCounter = dailyCounter;
    }

    public void setMonthlyCounter(int monthlyCounter) {
        this.monthlyCounter = monthlyCounter;
    }

    public CallLogObject() {
    }

    /**
     * Ignores the duration given to the constructor and returns the monthly, weekly or daily
     * duration chosen by timeSpanIndicator. For example, indicator 1 with setWeeklyDuration(90)
     * gives 90, and any indicator outside 0 to 2 gives 0.
     */
    public int getDuration() {
        int res = 0;

        switch (timeSpanIndicator) {
            case 0:
                return monthlyDuration;
            case 1:
                return weeklyDuration;
            case 2:
                return dailyDuration;
            default:
                break;
        }
        return res;
    }

    /**
     * Same selection as getDuration but over the call counters: 0 month, 1 week, 2 day, anything
     * else 0.
     */
    public int getCounter() {
        int res = 0;

        switch (timeSpanIndicator) {
            case 0:
                return monthlyCounter;
            case 1:
                return weeklyCounter;
            case 2:
                return dailyCounter;
            default:
                break;
        }
        return res;
    }

    public void setDailyDuration(int dailyDuration) {
        this.dailyDuration = dailyDuration;
    }

    public void setWeeklyDuration(int weeklyDuration) {
        this.weeklyDuration = weeklyDuration;
    }

    public void setMonthlyDuration(int monthlyDuration) {
        this.monthlyDuration = monthlyDuration;
    }

    public void setWeeklyCounter(int weeklyCounter) {
        this.weeklyCounter = weeklyCounter;
    }

    public int getRestCounter() {
        return  monthlyDuration;
    }

    @Override
    public String toString() {
        return "CallLogObject{" +
                "dailyCounter=" + dailyCounter +
                ", weeklyCounter=" + weeklyCounter +
                ", monthlyCounter=" + monthlyCounter +
                ", restCounter=" + restCounter +
                ", dailyDuration=" + dailyDuration +
                ", weeklyDuration=" + weeklyDuration +
                ", monthlyDuration=" + monthlyDuration +
                ", timeSpanIndicator=" + timeSpanIndicator +
                ", number='" + number + '\'' +
                ", duration=" + duration +
                ", type=" + type +
                ", date=" + date +
                '}';
    }

    /**
     * Looks up the localized month, week or day title from the Translations instance for the
     * context, and returns null when the indicator is outside 0 to 2.
     */
    public String getTimeSpanTitle(Context context) {
        String res = null;
        switch (timeSpanIndicator) {
            case 0:
                res = Translations.getInstance(context).monthTitle;
                break;
            case 1:
                res = Translations.getInstance(context).weekTitle;
                break;
            case 2:
                res = Translations.getInstance(context).dayTitle;
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Mirrors getTimeSpanTitle, using the subtitle texts.
     */
    public String getTimeSpanSubtitle(Context context) {

        String res = null;
        switch (timeSpanIndicator) {
            case 0:
                res = Translations.getInstance(context).monthSubtitle;
                break;
            case 1:
                res = Translations.getInstance(context).weekSubtitle;
                break;
            case 2:
                res = Translations.getInstance(context).daySubtitle;
                break;
            default:
                break;
        }

        return res;
    }

    /**
     * Expected values are 0 for month, 1 for week and 2 for day; any other value is stored without
     * a check.
     */
    public void setTimeSpanIndicator(int i) {
        this.timeSpanIndicator = i;
    }

    public String getNumber() {
        return number;
    }
}
