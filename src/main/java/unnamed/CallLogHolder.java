/*
 * Holds one call log entry: name, call state, number, duration and timestamp. It formats the
 * timestamp as date or time text following the device's settings through
 * android.text.format.DateFormat. The timestamp is stored both as epoch milliseconds and as a
 * java.sql.Date, and the full constructor and setLongDate set both together. The no-argument
 * constructor leaves date null until setLongDate is called.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import java.sql.Date;

public class CallLogHolder {

    private  String name;
    private  int callState;
    private  String number;
    private  String duration;
    private boolean selected = false;
    private Date date;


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

    /**
     * Only toString reads this field, and no method here sets it.
     */
    private View viewHolder;
    /**
     * setLongDate changes this field and the date used for the formatted date and time.
     */
    private long longDate = 0L;

    public CallLogHolder(String name, int callState, String number, long date, String duration) {
        this.name = name;
        this.callState = callState;
        this.number = number;
        this.date = toDate(date);
        this.longDate = date;
        this.duration = duration;
    }

    public CallLogHolder() {
    }

    /**
     * java.sql.Date is used as a plain java.util.Date here and keeps the full millisecond instant.
     */
    private Date toDate(long epochMillis) {
        return new Date(epochMillis);
    }

    /**
     * The date order follows the device's date format setting.
     */
    public String getDateText(Context context) {
        return DateFormat.getDateFormat(context)
                .format(date);
    }

    public String getTimeText(Context context) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    public long getLongDate() {
        return longDate;
    }

    public void setLongDate(long longDate) {
        this.longDate = longDate;
        this.date = toDate(longDate);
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
}
