/*
 * Value object for one call-log row: name, call state, number, duration and call time. The time is
 * kept both as epoch milliseconds and as a java.sql.Date built from them. The constructor and
 * setLongDate each set both fields, so formatDate and formatTime always follow the latest
 * millisecond value.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import java.sql.Date;

public class CardCallLogHolder {
    private String name;
    private int callState;
    private String number;
    private String duration;
    private boolean selected = false;
    private Date date;
    private View viewHolder;
    /**
     * Stays 0, and date stays null, when the no-argument constructor is used, until setLongDate is
     * called.
     */
    private long longDate = 0;

    public CardCallLogHolder(String name, int callState, String number, long longDate,
                             String duration) {
        this.name = name;
        this.callState = callState;
        this.number = number;
        date = createDate(longDate);
        this.longDate = longDate;
        this.duration = duration;
    }

    /**
     * Leaves every field at its default, so setLongDate must be called before formatDate or
     * formatTime.
     */
    public CardCallLogHolder() {
    }

    private Date createDate(long millis) {
        return new Date(millis);
    }

    /**
     * Uses the short date format for the context's locale.
     */
    public String formatDate(Context context) {
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * Uses the time format for the context, which follows the user's 12- or 24-hour setting.
     */
    public String formatTime(Context context) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    public long getLongDate() {
        return longDate;
    }

    /**
     * Rebuilds date from the new value so the two time fields never disagree.
     */
    public void setLongDate(long longDate) {
        this.longDate = longDate;
        date = createDate(longDate);
    }

    public String getName() {
        return name;
    }

    public int getCallState() {
        return callState;
    }

    public String getNumber() {
        return number;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "CardCallLogHolder{" +
                "name='" + name + '\'' +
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
