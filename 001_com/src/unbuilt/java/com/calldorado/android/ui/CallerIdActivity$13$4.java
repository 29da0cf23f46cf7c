/*
 * Handles the rating dialog opened by a type-450 card and fills the single ReviewData it was
 * given. Submitting a rating records it at once with empty review text. Choosing to write a review
 * only keeps the rating and opens the review dialog, whose callback CallerIdActivity$13$4$1 later
 * records the rating and text together.
 */
package com.calldorado.android.ui;

import c.AppSettings;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.ui.Dialogs.DialogHandler;
import com.calldorado.android.ui.Dialogs.RatingCallback;
import com.calldorado.android.ui.views.ReviewData;
import com.calldorado.util.BlockDialogs;

final class CallerIdActivity$13$4 implements RatingCallback {
    final /* synthetic */ CallerIdActivity$13 this$1;
    final /* synthetic */ ReviewData review;

    CallerIdActivity$13$4(CallerIdActivity$13 this$1, ReviewData review) {
        this.this$1 = this$1;
        this.review = review;
    }

    @Override
    public final void onRatingSubmitted(float value) {
        // The cast truncates toward zero, so a rating of 3.5 is stored as 3.
        this.review.setRating((int) value);
        this.this$1.this$0.insertReviewEvent(this.review.getRating(), "");
        BlockDialogs.showConfirmation(this.this$1.this$0, this.this$1.this$0.rootLayout, AppSettings.getInstance(this.this$1.this$0).feedbackThanks);
        if (this.this$1.this$0.isSearchMode) {
            StatsReceiver.broadCastAfterCallClickEvent(this.this$1.this$0, "search_click_rate_submit");
        } else {
            StatsReceiver.broadCastAfterCallClickEvent(this.this$1.this$0, "aftercall_click_rate_submit");
        }
    }

    @Override
    public final void onWriteReview(float value) {
        this.review.setRating((int) value);
        DialogHandler.showReviewDialog(this.this$1.this$0, this.this$1.this$0.isSearchMode, new CallerIdActivity$13$4$1(this));
        // Only search mode broadcasts an event here, and nothing is recorded until the review
        // dialog's callback runs.
        if (this.this$1.this$0.isSearchMode) {
            StatsReceiver.broadCastAfterCallClickEvent(this.this$1.this$0, "search_click_rate_write_review");
        }
    }
}
