/*
 * Holds one recorded event. It records the screen and action, flags for business, incoming and
 * phonebook, a date string, a datasource id and a phone, plus a rating and review text meant for
 * REVIEW actions. Values are set only through the two constructors and read through final getters,
 * and toString assembles them for logging.
 */
package com.calldorado.android.db.dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventModel {

    public enum Screen {
        REDIAL,
        MISSED,
        COMPLETED,
        AUTOSUGGEST,
        SEARCH,
        UNKNOWN
    }

    public enum Action {
        PHONECALL,
        IMPRESSION,
        CALL,
        SAVE,
        REVIEW,
        REENGAGE,
        SPAM
    }

    /**
     * Date and time pattern with colons also between year, month and day. The US locale keeps its
     * output independent of the device language.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

    private Screen screen;
    private boolean business;
    private boolean incoming;
    private boolean phonebook;
    private Action action;
    private String datasourceId;
    private String date;
    /**
     * Stays 0, and review stays null, when the shorter constructor is used.
     */
    private int rating;
    private String phone;
    private String review;

    /**
     * The boolean arguments come in the order business, incoming, phonebook, and date comes before
     * datasource_id.
     */
    public EventModel(Screen screen, boolean bussiness, boolean incoming, boolean phonebook, Action action, String date, String datasource_id, String phone) {
        super();
        this.screen = screen;
        this.business = bussiness;
        this.phonebook = phonebook;
        this.incoming = incoming;
        this.action = action;
        this.datasourceId = datasource_id;
        this.date = date;
        this.phone = phone;
    }

    /**
     * Same as the shorter constructor, plus the rating and review that toString prints for REVIEW
     * actions.
     */
    public EventModel(Screen screen, boolean bussiness, boolean incoming, boolean phonebook, Action action, String date, String datasource_id, String phone, int rating, String review) {
        super();
        this.screen = screen;
        this.business = bussiness;
        this.phonebook = phonebook;
        this.incoming = incoming;
        this.action = action;
        this.datasourceId = datasource_id;
        this.date = date;
        this.rating = rating;
        this.phone = phone;
        this.review = review;
    }

    public final String getPhone() {
        return phone;
    }

    public final String getDatasourceId() {
        return datasourceId;
    }

    public final int getRating() {
        return rating;
    }

    public final String getDate() {
        return date;
    }

    public final Screen getScreen() {
        return screen;
    }

    public final boolean isBusiness() {
        return business;
    }

    public final boolean isIncoming() {
        return incoming;
    }

    public final boolean isPhonebook() {
        return phonebook;
    }

    public final Action getAction() {
        return action;
    }

    public final String getReview() {
        return review;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EventModel [screen=").append(this.screen).append(", action=").append(this.action).append(", business=").append(this.business).append(", incoming=").append(this.incoming).append(", phonebook=").append(this.phonebook).append(" ,date=").append(this.date).append(" ,datasource_id=").append(this.datasourceId).append(" ,phone=").append(this.phone);
        // Rating and review appear only for REVIEW actions, and they are appended straight after
        // the phone value with no separator.
        if (action == Action.REVIEW) {
            sb.append("rating=").append(this.rating);
            sb.append("review=").append(this.review);
        }
        sb.append("]");
        // The locale is read when toString runs, after the closing bracket, so it reflects the
        // device at print time rather than when the event was created.
        sb.append("Locale=").append(Locale.getDefault().getDisplayLanguage());
        return sb.toString();
    }
}
