package com.calldorado.android.db.dao;

import android.graphics.Color;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * A re-engagement screen for a client.
 * Every client has a name, phone number prefix, message, image and a date interval in which it is valid.
 */
public class ReEngagementClient {

    /** log tag */
    private static final String LOG_TAG = ReEngagementClient.class.getSimpleName();

    /** RED token to be used when needed */
    public static final int COLOR_RED = Color.parseColor("#e6443c");

    /** DARK RED token to be used when needed */
    public static final int COLOR_DARK_RED = Color.parseColor("#c21f27");

    /** name corresponding to the re-engagement client message, stored in lower case */
    private String name;

    /** the prefix of the phone numbers that correspond to this re-engagement client (e.g.27) */
    private String prefixPath;

    /** the message shown on the re-engagement screen (e.g. You need to paint you car!) */
    private String message;

    /** the image that should be shown on the re-engagement screen */
    private byte[] bitmapAsByteArray;

    /** the image id of the image shown on the re-engagement screen */
    private int imageId;

    /** the date interval that this re-engagement screen is valid */
    private final Date[] dateInterval = new Date[2];

    /**
     * Constructor for the re-engagement client.
     * Swaps the dates if they are in the wrong order; without both dates the client is always valid.
     */
    public ReEngagementClient(String name,
                              String prefixPath,
                              String message,
                              byte[] bitmapAsByteArray,
                              int imageId,
                              Date startDate,
                              Date endDate) {

        // A null name stays null. Any other name is lower-cased with a fixed English locale, so
        // the result does not depend on the device locale.
        if(name != null) {

            this.name = name.toLowerCase(Locale.ENGLISH);
        }

        this.prefixPath = prefixPath;
        this.message = message;
        this.bitmapAsByteArray = bitmapAsByteArray;
        this.imageId = imageId;

        // If either date is missing, the interval spans the whole range of Date, so every instant
        // falls inside it.
        if(startDate == null || endDate == null) {

            dateInterval[0] = new Date(Long.MIN_VALUE);
            dateInterval[1] = new Date(Long.MAX_VALUE);

        } else if(startDate.getTime() <= endDate.getTime()) {

            // The caller's Date objects are stored by reference, so changing them later also
            // changes this interval. Equal dates give a single-instant interval.
            dateInterval[0] = startDate;
            dateInterval[1] = endDate;

        } else {

            // Reversed input is swapped, so the start date is never later than the end date.
            dateInterval[0] = endDate;
            dateInterval[1] = startDate;
        }
    }

    /**
     * Gets the name of this re-engagement client.
     * 
     * @return the name of this re-engagement client
     */
    public final String getName() {
        return name;
    }

    /**
     * Gets the prefix path of this re-engagement client.
     * 
     * @return the prefix path of this re-engagement client
     */
    public final String getPrefixPath() {
        return prefixPath;
    }

    /**
     * Gets the message of this re-engagement client.
     * 
     * @return the message of this re-engagement client
     */
    public final String getMessage() {
        return message;
    }

    /**
     * Gets the image bitmap as byte array.
     * 
     * @return the image as byte array
     */
    public final byte[] getBitmapAsByteArray() {
        // Returns the stored array itself, so changes made through it also affect equals and
        // hashCode.
        return bitmapAsByteArray;
    }

    /**
     * Getter for the image id
     * 
     * @return the image id
     */
    public final int getImageId() {
        return imageId;
    }

    /**
     * Gets the start date.
     * 
     * @return the start date
     */
    public final Date getStartDate() {
        return dateInterval[0];
    }

    /**
     * Gets the end date.
     * 
     * @return the end date
     */
    public final Date getEndDate() {
        return dateInterval[1];
    }

    /**
     * Compares every field: strings by value, the image bytes by content, and both interval dates.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final ReEngagementClient that = (ReEngagementClient) obj;

        if (imageId != that.imageId) {
            return false;
        }
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (prefixPath != null ? !prefixPath.equals(that.prefixPath) : that.prefixPath != null) {
            return false;
        }
        if (message != null ? !message.equals(that.message) : that.message != null) {
            return false;
        }
        if (!Arrays.equals(bitmapAsByteArray, that.bitmapAsByteArray)) {
            return false;
        }
        // Two clients built without dates compare equal here, because both hold the same minimum
        // and maximum sentinel dates.
        return Arrays.equals(dateInterval, that.dateInterval);
    }

    /**
     * Uses the same fields as equals, so equal clients get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (prefixPath != null ? prefixPath.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(bitmapAsByteArray);
        result = 31 * result + imageId;
        result = 31 * result + Arrays.hashCode(dateInterval);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ReEngagementClient{");
        sb.append("name='").append(name).append('\'');
        sb.append(", prefixPath='").append(prefixPath).append('\'');
        sb.append(", message='").append(message).append('\'');
        // Reports only whether image bytes exist. A null or empty array prints "null" and anything
        // else prints "PNG", without checking the content.
        sb.append(", bitmapAsByteArray=").append(((bitmapAsByteArray == null ? 0 : bitmapAsByteArray.length) == 0 ? "null" : "PNG"));
        sb.append(", imageId='").append(imageId).append('\'');
        sb.append(", dateInterval=").append(Arrays.toString(dateInterval));
        sb.append('}');
        return sb.toString();
    }
}
