/*
 * Holds one call log entry (number, duration, type and date) along with per-period call counts and
 * durations. timeSpanIndicator picks the period that getCounter, getDuration, getSpanTitle and
 * getSpanSummary report: 0 selects monthly, 1 weekly and 2 daily. Any other value, including the
 * default -1, makes the numeric getters return 0 and the text getters return null. Callers
 * therefore need to set the indicator before reading these values.
 */
package unnamed;

import android.content.Context;

public class CallLogObject {

    private int dailyCounter = 0;
    private int weeklyCounter = 0;
    private int monthlyCounter = 0;
    private int restCounter = 0;

    private int dailyDuration = 0;
    private int weeklyDuration = 0;
    private int monthlyDuration = 0;

    /**
     * -1 means no period has been chosen yet.
     */
    private int timeSpanIndicator = -1;

    private String number;
    /**
     * With the no-argument constructor these entry fields stay at -1 and number stays null.
     */
    private int duration = -1;
    private int type = -1;
    private long date = -1;

    public CallLogObject() {
    }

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

    /**
     * Example: after setTimeSpanIndicator(2) this returns dailyDuration; with the indicator left
     * at -1 it returns 0.
     */
    public int getDuration() {
        switch (timeSpanIndicator) {
            case 0:
                return monthlyDuration;
            case 1:
                return weeklyDuration;
            case 2:
                return dailyDuration;
        }
        return 0;
    }

    /**
     * Uses the same mapping as getDuration: indicator 1 returns weeklyCounter, while 3 returns 0.
     */
    public int getCounter() {
        switch (timeSpanIndicator) {
            case 0:
                return monthlyCounter;
            case 1:
                return weeklyCounter;
            case 2:
                return dailyCounter;
        }
        return 0;
    }

    public void setDailyDuration(int dailyDuration) {
        this.dailyDuration = dailyDuration;
    }

    public void setMonthlyDuration(int weeklyDuration) {
        this.weeklyDuration = weeklyDuration;
    }

    public void setRestCounter(int monthlyDuration) {
        this.monthlyDuration = monthlyDuration;
    }

    public void setWeeklyCounter(int weeklyCounter) {
        this.weeklyCounter = weeklyCounter;
    }

    public int getRestCounter() {
        return monthlyDuration;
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
     * Looks up the localized strings for the given context and picks the title for the indicator;
     * any value outside 0 to 2 gives null.
     */
    public String getSpanTitle(Context c) {
        switch (timeSpanIndicator) {
            case 0:
                return LocalizedStrings.getInstance(c).monthlySpanTitle;
            case 1:
                return LocalizedStrings.getInstance(c).weeklySpanTitle;
            case 2:
                return LocalizedStrings.getInstance(c).dailySpanTitle;
        }
        return null;
    }

    public String getSpanSummary(Context c) {
        switch (timeSpanIndicator) {
            case 0:
                return LocalizedStrings.getInstance(c).monthlySpanSummary;
            case 1:
                return LocalizedStrings.getInstance(c).weeklySpanSummary;
            case 2:
                return LocalizedStrings.getInstance(c).dailySpanSummary;
        }
        return null;
    }

    /**
     * No range check is made; any value other than 0, 1 or 2 sends the period getters to their
     * fallback results.
     */
    public void setTimeSpanIndicator(int i) {
        timeSpanIndicator = i;
    }

    public String getNumber() {
        return number;
    }
}
