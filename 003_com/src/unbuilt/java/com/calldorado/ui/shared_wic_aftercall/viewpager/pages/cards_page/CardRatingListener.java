/*
 * Reacts to value changes from a card's rating control by storing the star count on a shared
 * Review and passing it to the owning cards page. One callback sends the rating right away with
 * empty text and shows a feedback toast. The other opens a review dialog, whose
 * ReviewSubmitListener later sends the rating together with the typed text.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.app.Activity;
import android.widget.Toast;

import com.appvestor.android.stats.CalldoradoStats;
import com.calldorado.ui.dialogs.DialogHandler;

import unnamed.FloatValueListener;
import unnamed.LocalizedStrings;
import unnamed.Review;

class CardRatingListener implements FloatValueListener {

    final Review review;
    final CardActionListener actionListener;

    CardRatingListener(CardActionListener actionListener, Review review) {
        this.actionListener = actionListener;
        this.review = review;
    }

    @Override
    public void onLowerChanged(float i) {
        // The float is truncated toward zero, so a value of 3.7 is stored as 3 stars.
        review.setNumberOfStars((int) i);

        actionListener.cardsViewPage.sendReview(review.getNumberOfStars(), "");
        Toast.makeText(actionListener.cardsViewPage.context, LocalizedStrings.getInstance(actionListener.cardsViewPage.context).feedbackSentMessage, Toast.LENGTH_SHORT).show();

        // The submit stats event is sent only for real calls, not for manual searches.
        if (!actionListener.cardsViewPage.getCallData(actionListener.cardsViewPage.context).isManualSearch()) {
            CalldoradoStats.dispatchCDOEvent(actionListener.cardsViewPage.context, "aftercall_click_rate_submit");
        }
    }

    @Override
    public void onUpperChanged(float i) {
        review.setNumberOfStars((int) i);

        if (actionListener.cardsViewPage.context instanceof Activity) {
            Activity activity = (Activity) (actionListener.cardsViewPage.context);
            DialogHandler.showReviewDialog(activity, actionListener.cardsViewPage.getCallData(actionListener.cardsViewPage.context).isManualSearch(), new ReviewSubmitListener(this));
        }
    }
}
