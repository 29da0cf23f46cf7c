/*
 * Holds one note: a title, a long date, an int color, an index and a checked flag. It has getters
 * for all five and setters for all but index, which is fixed at construction. toString shows only
 * the title, color and date.
 */
package unnamed;

public class NoteItem
{
	private int index;
	private long date;
	private String title;
	private int color;
	private boolean checked;

	/**
	 * The constructor takes the title first and the date second, and index comes after color.
	 */
	public NoteItem(String title,long date, int color, int index, boolean checked)
	{
		this.title = title;
		this.date = date;
		this.color = color;
		this.index = index;
		this.checked = checked;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDate()
	{
		return date;
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getIndex() { return this.index; }

	public boolean isChecked()
	{
		return checked;
	}
	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	@Override
	public String toString()
	{
		return  "Title: " + title + ", " + "Color: " + color + ", " + "Date: " + date;
	}
}
