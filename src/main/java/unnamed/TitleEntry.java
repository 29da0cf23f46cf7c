/*
 * Mutable record of a title with its date, colour, index and starred flag.
 */
package unnamed;

public class TitleEntry {
    private String title;
    private long date;
    private int color;
    /**
     * Set only by the constructor; there is no setter.
     */
    private int index;
    private boolean starred;

    public TitleEntry(String title, long date, int color, int index, boolean starred) {
        this.title = title;
        this.date = date;
        this.color = color;
        this.index = index;
        this.starred = starred;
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

    public int getIndex() {
        return index;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /**
     * Leaves out index and starred, so two entries that differ only there print alike.
     */
    @Override
    public String toString() {
        return "Title: " + title + ", Color: " + color + ", Date: " + date;
    }
}
