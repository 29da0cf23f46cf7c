/*
 * Holds a review text and a star count with getters and setters, and prints both together with the
 * company field in a bracketed toString.
 */
package unnamed;

public class Review {

	private String review;
	/**
	 * No range is enforced, so any int is stored exactly as given.
	 */
	private int numberOfStars;
	private String company;
	
	
	public String getReview() {
		return review;
	}
	public void setReview(String review) {
		this.review = review;
	}
	public int getNumberOfStars() {
		return numberOfStars;
	}
	public void setNumberOfStars(int numberOfStars) {
		this.numberOfStars = numberOfStars;
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Review [review=");
		builder.append(review);
		builder.append(", numberOfStars=");
		builder.append(numberOfStars);
		builder.append(", company=");
		builder.append(company);
		builder.append("]");
		return builder.toString();
	}
	

}
