/*
 * A plain holder for review text and a star count, each with a getter and setter; toString prints
 * all three fields, including company.
 */
package com.calldorado.ui.views;

public class Review {

	private String review;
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

		return "Review [review=" + review + ", numberOfStars=" + numberOfStars + ", company=" + company + "]";
	}

}
