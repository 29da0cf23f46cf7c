/*
 * Finishes the write-review path: it stores the submitted text in the ReviewData held by
 * CallerIdActivity$13$4, which already carries the rating, records one review event with both
 * values, and shows the thanks confirmation.
 */
package com.calldorado.android.ui;

import c.AppSettings;

import com.calldorado.android.ui.Dialogs.ReviewCallback;
import com.calldorado.util.BlockDialogs;

final class CallerIdActivity$13$4$1 implements ReviewCallback {
    final /* synthetic */ CallerIdActivity$13$4 this$2;

    CallerIdActivity$13$4$1(CallerIdActivity$13$4 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public final void onReviewSubmitted(String review) {
        this.this$2.review.setReview(review);
        this.this$2.this$1.this$0.insertReviewEvent(this.this$2.review.getRating(), this.this$2.review.getReview());
        BlockDialogs.showConfirmation(this.this$2.this$1.this$0, this.this$2.this$1.this$0.rootLayout, AppSettings.getInstance(this.this$2.this$1.this$0).feedbackThanks);
    }
}
