/*
 * Holds one recorded after-call event as unchangeable values: the screen and action it came from,
 * flags for business, phonebook and incoming, the date text, a data source id and the phone
 * number. Review events also carry a rating and review text, which only the longer constructor
 * sets. Values are read back through getters and summarized by toString, while the shared date
 * pattern and the two enums supply the allowed format and choices.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class EventModel {
	
	private String phone;
	private int rating;
	
	private String date;
	private Screen screen;
	private boolean business;
	private boolean phonebook;
	private boolean incoming;
	private Action action;
	private String datasourceId;
	private String review;
	/**
	 * The pattern separates year, month and day with colons rather than dashes, and the US locale
	 * keeps the formatting independent of the device locale.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
	

	/**
	 * Used for events without a review, so rating stays 0 and review stays null.
	 */
	public EventModel(Screen screen, boolean bussiness, boolean incoming, boolean phonebook, Action action, String date, String datasource_id, String phone) {
		this.screen = screen;
		this.business = bussiness;
		this.phonebook = phonebook;
		this.incoming = incoming;
		this.action = action;
		this.datasourceId = datasource_id;
		this.date = date;
		this.phone = phone;
	}

	public EventModel(Screen screen, boolean bussiness, boolean incoming, boolean phonebook, Action action, String date, String datasource_id, String phone, int rating, String review) {
		this.screen = screen;
		this.business = bussiness;
		this.phonebook = phonebook;
		this.incoming = incoming;
		this.action = action;
		this.datasourceId = datasource_id;
		this.date = date;
		this.rating = rating;
		this.phone = phone;
		this.review = review;
	}
	
	public String getPhone() {
		return phone;
	}

	public String getDatasourceId() {
		return datasourceId;
	}

	public int getRating() {
		return rating;
	}

	public String getDate() {
		return date;
	}

	public Screen getScreen() {
		return screen;
	}

	public boolean isBusiness() {
		return business;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public boolean isPhonebook() { return phonebook; }

	public Action getAction() {
		return action;
	}

	public String getReview() {
		return review;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();

		s.append("EventModel [screen=").append(screen)
				.append(", action=").append(action)
				.append(", business=").append(business)
				.append(", incoming=").append(incoming)
				.append(", phonebook=").append(phonebook)
				.append(" ,date=").append(getDate())
				.append(" ,datasource_id=").append(datasourceId)
				.append(" ,phone=").append(phone);
		// Rating and review appear in the text only for REVIEW events; for any other action they
		// are left out even if they were set.
		if (action == Action.REVIEW) {
			s.append("rating=").append(rating);
			s.append("review=").append(review);
		}
		s.append("]");
		// The language is read from the device default locale each time this runs and is placed
		// after the closing bracket, so it is not a stored field of the event.
		s.append("Locale=").append(Locale.getDefault().getDisplayLanguage());
		return s.toString();
	}

	public enum Screen {
		REDIAL, MISSED, COMPLETED, AUTOSUGGEST, SEARCH, UNKNOWN
	}

	public enum Action {
		PHONECALL, IMPRESSION, CALL, SAVE, REVIEW, SPAM
	}
}
