/*
 * Holds a titled, dated entry with a color, a position and a visibility flag; every field except
 * position can be changed after construction.
 */
package unnamed;

public class TitledEntry {

	private String title;
	private long date;
	private boolean visible;
	private int color;
	private int position;
	
	
	/**
	 * The arguments come in a different order from the fields: color and position are passed
	 * before visible.
	 */
	public TitledEntry(String title, long date, int color, int position, boolean visible) {
		this.title = title;
		this.date = date;
		this.color = color;
		this.position = position;
		this.visible = visible;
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
	
	
	
	public int getPosition() {
		return position;
	}


	public boolean isVisible() {
		return visible;
	}


	public void setVisible(boolean visible) {
		this.visible = visible;
	}


	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Title: ");
		builder.append(title);
		builder.append(", Color: ");
		builder.append(color);
		builder.append(", Date: ");
		builder.append(date);
		return builder.toString();
	}
	
	
	
}
