/*
 * Stores the entered review in the listener's shared rating holder, sends that rating and review
 * through the cards page, then shows a short thank-you toast.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.widget.Toast;

import unnamed.AdsDialogStrings;
import unnamed.ReviewTextListener;

class ReviewSubmitHandler implements ReviewTextListener {
    final CardRatingListener ratingListener;

    ReviewSubmitHandler(CardRatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    @Override
    public void onReviewEntered(String strVal) {
        // The review is set first so that getReview on the next line returns this text.
        ratingListener.ratingHolder.setReview(strVal);
        ratingListener.actionHandler.cardsPage.sendReview(ratingListener.ratingHolder.getRating(), ratingListener.ratingHolder.getReview());
        Toast.makeText(ratingListener.actionHandler.cardsPage.context, AdsDialogStrings.getInstance(ratingListener.actionHandler.cardsPage.context).thankYouMessage, Toast
                .LENGTH_SHORT).show();
    }

}
