/*
 * Receives the text entered in the review dialog, stores it on the rating listener's Review and
 * sends it with the earlier star count through the cards page. It then shows the feedback toast.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.widget.Toast;

import unnamed.LocalizedStrings;
import unnamed.StringCallback;

class ReviewSubmitListener implements StringCallback {

    final CardRatingListener ratingListener;

    ReviewSubmitListener(CardRatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }

    @Override
    public void onResult(String review) {
        ratingListener.review.setReview(review);
        // sendReview acts only once per page, so this sends nothing if a rating was already sent.
        ratingListener.actionListener.cardsViewPage.sendReview(ratingListener.review.getNumberOfStars(), ratingListener.review.getReview());
        Toast.makeText(ratingListener.actionListener.cardsViewPage.context, LocalizedStrings.getInstance(ratingListener.actionListener.cardsViewPage.context).feedbackSentMessage, Toast.LENGTH_SHORT).show();
    }
}
