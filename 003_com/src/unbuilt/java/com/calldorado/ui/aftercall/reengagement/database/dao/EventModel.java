/*
 * Holds one recorded call-screen event: which screen, which action, the call's flags, a date
 * string, a data-source id and a phone number. Rating and review apply only to REVIEW actions and
 * are set through the longer constructor. EventDao turns these objects into table rows and back,
 * storing both enums by name, and EventDatabase logs and serializes them.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Class / POJO to hold information about a specific event that will be stored in the local database
 * for later use
 *
 */
public class EventModel {
    /**
     * Locale.US keeps the digits and separators of formatted dates the same whatever the device
     * locale is.
     */
    public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);

    private Screen screen;
    private boolean business;
    private boolean phonebook;
    private boolean incoming;
    private String date;
    private String datasourceId;
    private Action action;
    /**
     * When the shorter constructor is used, rating stays 0 and review stays null.
     */
    private int rating;
    private String review;
    private String phone;

    /**
     * For non-REVIEW events. The parameter order is business, incoming, phonebook, which differs
     * from the field order, so callers must match it.
     */
    public EventModel(Screen screen, boolean business, boolean incoming, boolean phonebook, Action action, String date, String datasourceId, String phone) {
        this.screen = screen;
        this.business = business;
        this.phonebook = phonebook;
        this.incoming = incoming;
        this.action = action;
        this.datasourceId = datasourceId;
        this.date = date;
        this.phone = phone;
    }

    /**
     * For REVIEW events. It takes the same leading arguments plus the rating and review text.
     */
    public EventModel(Screen screen, boolean business, boolean incoming, boolean phonebook, Action action, String date, String datasourceId, String phone, int rating, String review) {
        this.screen = screen;
        this.business = business;
        this.phonebook = phonebook;
        this.incoming = incoming;
        this.action = action;
        this.datasourceId = datasourceId;
        this.date = date;
        this.rating = rating;
        this.phone = phone;
        this.review = review;
    }

    public String getPhone() {
        return phone;
    }

    public String getDatasourceId() {
        return datasourceId;
    }

    public int getRating() {
        return rating;
    }

    public String getDate() {
        return date;
    }

    public Screen getScreen() {
        return screen;
    }

    public boolean isBusiness() {
        return business;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean isPhonebook() {
        return phonebook;
    }

    public Action getAction() {
        return action;
    }

    public String getReview() {
        return review;
    }

    /**
     * Rating and review are appended only for REVIEW, and the device's display language comes
     * after the closing bracket; EventDatabase logs this string on every insert.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EventModel [screen=").append(screen)
                .append(", action=").append(action)
                .append(", business=").append(business)
                .append(", incoming=").append(incoming)
                .append(", phonebook=").append(phonebook)
                .append(" ,date=").append(getDate())
                .append(" ,datasource_id=").append(datasourceId)
                .append(" ,phone=").append(phone);

        if (action == Action.REVIEW) {
            sb.append("rating=").append(rating);
            sb.append("review=").append(review);
        }
        sb.append("]");
        sb.append("Locale=").append(Locale.getDefault().getDisplayLanguage());

        return sb.toString();
    }

    /**
     * Stored in the database by name() and read back with valueOf, so renaming or removing a
     * constant makes existing rows fail to map with IllegalArgumentException.
     */
    public enum Screen {
        REDIAL, MISSED, COMPLETED, AUTOSUGGEST, SEARCH, UNKNOWN
    }

    /**
     * Persisted by name like Screen. REVIEW alone decides whether rating and review are written
     * and read.
     */
    public enum Action {
        PHONECALL, IMPRESSION, CALL, SAVE, REVIEW, SPAM
    }
}
