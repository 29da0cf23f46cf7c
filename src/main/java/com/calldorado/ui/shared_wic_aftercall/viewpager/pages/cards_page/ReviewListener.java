/*
 * Takes the text typed in the review dialog, stores it on the review and sends it with the star
 * count set by RatingListener, then shows the thank-you toast, which appears even when sendReview
 * ignores a repeat.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.widget.Toast;

import unnamed.LocalizedStrings;
import com.calldorado.ui.dialogs.StringResultListener;

class ReviewListener implements StringResultListener {
	final RatingListener ratingListener;

	ReviewListener(RatingListener ratingListener) {
		this.ratingListener = ratingListener;
	}

	@Override
	public void onResult(String result) {
		ratingListener.review.setReview(result);
		ratingListener.cardClickListener.cardsPage.sendReview(ratingListener.review.getNumberOfStars(), ratingListener.review.getReview());
		Toast.makeText(ratingListener.cardClickListener.cardsPage.context, LocalizedStrings.getInstance(ratingListener.cardClickListener.cardsPage.context).thankYouMessage, Toast.LENGTH_SHORT).show();
	}
}
