/*
 * Plain data holder for one reminder: its title, its time in epoch milliseconds, a color int, an
 * id and an archived flag.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page;

public class Reminder {
    private String title;

    private long date;

    private int color;

    /**
     * Set only through the constructor, since this is the one field without a setter.
     */
    private int reminderId;

    private boolean archived;

    /**
     * Reminder model
     *
     * @param title      reminder title
     * @param date       unix time in milliseconds
     * @param color      reminder color
     * @param reminderId reminder id
     * @param archived   whether the reminder is archived
     */
    public Reminder(String title, long date, int color, int reminderId, boolean archived) {
        this.title = title;
        this.date = date;
        this.color = color;
        this.reminderId = reminderId;
        this.archived = archived;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getReminderId() {
        return reminderId;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    @Override
    public String toString() {
        // The id and the archived flag are left out of this text, so two reminders can print the
        // same.
        return "Title: " + title + ", Color: " + color + ", Date: " + date;
    }
}
