/*
 * Handles star changes on the rate card's review widget. A higher value stores the stars, sends
 * the review at once with an empty message and shows a thank-you toast. A lower value stores the
 * stars and, when the page context is an Activity, opens a dialog whose text ReviewListener sends.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import android.app.Activity;
import android.widget.Toast;

import com.calldorado.stats.StatsReceiver;
import unnamed.LocalizedStrings;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.ui.dialogs.FloatValueListener;
import com.calldorado.ui.views.Review;

class RatingListener implements FloatValueListener {
	final CardClickListener cardClickListener;
	final Review review;

	RatingListener(CardClickListener cardClickListener, Review review) {
		this.cardClickListener = cardClickListener;
		this.review = review;
	}

	@Override
	public void onValueIncreased(float value) {
		review.setNumberOfStars((int) value);
		// Because sendReview acts only once per page, a review sent later from the dialog is
		// dropped after this call.
		cardClickListener.cardsPage.sendReview(review.getNumberOfStars(), "");
		Toast.makeText(cardClickListener.cardsPage.context, LocalizedStrings.getInstance(cardClickListener.cardsPage.context).thankYouMessage, Toast.LENGTH_SHORT).show();
		if (!cardClickListener.cardsPage.getCallData(cardClickListener.cardsPage.context).isManualSearch()) {
			StatsReceiver.broadCastAfterCallClickEvent(cardClickListener.cardsPage.context, "aftercall_click_rate_submit");
		}
	}

	@Override
	public void onValueDecreased(float value) {
		review.setNumberOfStars((int) value);
		if (cardClickListener.cardsPage.context instanceof Activity) {
			DialogHandler.showManualSearchDialog((Activity) cardClickListener.cardsPage.context, cardClickListener.cardsPage.getCallData(cardClickListener.cardsPage.context).isManualSearch(), new ReviewListener(this));
		}
	}
}
