/*
 * Builds an aftercall card that summarises the most relevant recent call with one number. The
 * constructor turns hidden numbers away; otherwise init inflates the layout and createCallLogViews
 * reads the last three days of the system call log for that number, newest first, through
 * getCallLogList. getCallLogToShow then picks at most one entry, preferring a missed call over an
 * incoming one, using shown counts and timestamps kept per number in CallLogDbHelper, and records
 * the showing there. The chosen entry fills headerString and summaryString, and createLog becomes
 * false whenever nothing should be shown.
 */
package com.calldorado.ui.aftercall.card_views;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.android.R;
import com.calldorado.util.TelephonyUtil;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.CallLogDbHelper;
import unnamed.CardCallLogHolder;
import unnamed.LocalizedStrings;

public class CardCallLog extends LinearLayout {

	private static final String TAG = "CardCallLog";

	/**
	 * number starts as the number passed in and is later overwritten with the chosen entry's
	 * number; name is the name supplied by the caller, used to fill in missing names.
	 */
	private String number, name;
	private String headerString, summaryString;
	/**
	 * Set false for a hidden number, an empty call log, or when getCallLogToShow selects nothing.
	 */
	private boolean createLog = true;

	private Context context;

	/**
	 * Holds the incoming and outgoing entries (states 1 and 2) of the last query;
	 * hasNumberBeenCalledBack scans it, so getCallLogList must run before getCallLogToShow.
	 */
	private ArrayList<CardCallLogHolder> completedCalls = new ArrayList<>();

	public CardCallLog(Context context, String number, String name) {
		super(context);
		this.context = context;
		this.number = number;
		this.name = name;
		// Returning before init means no view is added and headerString and summaryString stay
		// null.
		if (isHiddenPhone(number)) {
			ALog.INSTANCE.w(TAG, "Private number, not creating calllogs");

			createLog = false;
			return;
		}

		init();
	}

	private void init() {
		View view = inflate(context, R.layout.cdo_call_log_view,
				null);

		// The strings are computed before the inflated view is attached; nothing here binds them
		// to that view.
		createCallLogViews();

		addView(view);
	}

	private void createCallLogViews() {
		ALog.INSTANCE.d(TAG, "createCallLogViews()");
		ArrayList<CardCallLogHolder> fullCallLogList = getCallLogList();
		if (fullCallLogList.isEmpty()) {
			ALog.INSTANCE.d(TAG, "noCallLogs");
			createLog = false;
			return;
		}

		ALog.INSTANCE.d(TAG, "createCallLogViews() 1");
		// This step can also set createLog false and writes shown counts and names to the
		// database.
		ArrayList<CardCallLogHolder> callLogList = getCallLogToShow(fullCallLogList);
		if (callLogList.isEmpty()) {
			return;
		}

		CardCallLogHolder callLog = callLogList.get(0);
		if (callLog == null) {
			return;
		}

		ALog.INSTANCE.d(TAG, "createCallLogViews() 2");
		// convert title-cases the cached name; an empty name stays empty, so the summary falls
		// back to the number alone.
		summaryString = convert(callLog.getName());
		// Only states 1 and 3 can be selected, so every non-missed entry here is an incoming call.
		if (callLog.getCallState() == 3) {
			headerString = LocalizedStrings.getInstance(context).missedCallHeader;
		} else
			headerString = LocalizedStrings.getInstance(context).incomingCallHeader;
		if (summaryString != null && !summaryString.isEmpty()) {
			summaryString = summaryString + "\n" + callLog.getNumber();
		} else {
			summaryString = callLog.getNumber();
		}
		number = callLog.getNumber();
		// Name, number, and date with time end up on separate lines; the summary is empty only
		// when both name and number are.
		if (summaryString != null && !summaryString.isEmpty()) {
			summaryString = summaryString + "\n" + callLog.formatDate(context) + " "
					+ callLog.formatTime(context);
		}
	}



	/**
	 * Uppercases an ASCII lowercase letter at a word start (index 0 or after a space) and
	 * lowercases ASCII uppercase letters elsewhere; other characters are unchanged. For example,
	 * "mcDONALD jr" becomes "Mcdonald Jr".
	 */
	static String convert(String str) {

		char tab[] = str.toCharArray();

		for (int i = 0; i < str.length(); i++) {
			// && binds tighter than ||, and when index 0 is a space the second test stops at
			// tab[i] != ' ' before reading tab[i - 1].
			if (i == 0 && tab[i] != ' ' || tab[i] != ' ' && tab[i - 1] == ' ') {
				if ((tab[i] >= 'a' && tab[i] <= 'z')) {
					tab[i] = (char) (tab[i] - 'a' + 'A');
				}
			} else if (tab[i] >= 'A' && tab[i] <= 'Z') {
				tab[i] = (char) (tab[i] - 'A' + 'a');
			}
		}
		return new String(tab);
	}

	private ArrayList<CardCallLogHolder> getCallLogList() {
		if (completedCalls != null) {
			// Cleared so that repeated queries do not pile up stale completed calls.
			completedCalls.clear();
		}

		ArrayList<CardCallLogHolder> cardList = new ArrayList<>();
		String[] projection = new String[4];
		projection[0] = CallLog.Calls.DATE;
		projection[1] = CallLog.Calls.CACHED_NAME;
		projection[2] = CallLog.Calls.TYPE;
		projection[3] = CallLog.Calls.DURATION;
		String fromDate = String.valueOf(System.currentTimeMillis());
		// The window runs from 72 hours ago (259,200,000 ms, within int range) up to now; BETWEEN
		// includes both ends.
		String toDate = String.valueOf(System.currentTimeMillis() - (3 * 24 * 60 * 60 * 1000)); //3 days
		ALog.INSTANCE.d(TAG, "fromDate = " + fromDate + ", toDate = " + toDate);
		// Only rows whose NUMBER equals the given string exactly are returned.
		Cursor cur = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				projection,
				CallLog.Calls.NUMBER + " = ? AND " + CallLog.Calls.DATE + " BETWEEN ? AND ? ",
				new String[]{number, toDate, fromDate},
				android.provider.CallLog.Calls.DATE + " DESC");
		if (cur != null) {
			ALog.INSTANCE.d(TAG, "Cursor count " + cur.getCount());
			int callDateIndex = cur.getColumnIndex(CallLog.Calls.DATE);
			int callNameIndex = cur.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int callTypeIndex = cur.getColumnIndex(CallLog.Calls.TYPE);
			int callDurationIndex = cur.getColumnIndex(CallLog.Calls.DURATION);

			if (cur.moveToFirst()) {
				do {
					int callType = cur.getInt(callTypeIndex);
					// Maps platform call types to internal states: 1 incoming, 2 outgoing, 3
					// missed or rejected, 0 anything else.
					switch (callType) {
						case CallLog.Calls.OUTGOING_TYPE:
							callType = 2;
							break;
						case CallLog.Calls.MISSED_TYPE:
						case CallLog.Calls.REJECTED_TYPE:
							callType = 3;
							break;
						case CallLog.Calls.INCOMING_TYPE:
							callType = 1;
							break;
						default:
							callType = 0;
							break;
					}
					String name = cur.getString(callNameIndex);
					// A null cached name becomes "" so later isEmpty checks and convert do not
					// receive null.
					if (name == null) {
						name = "";
					}
					CardCallLogHolder callLog = new CardCallLogHolder(name, callType,
							number, cur.getLong(callDateIndex), cur.getString(callDurationIndex));
					// Incoming and outgoing calls count as contact made, which later rules out
					// older entries for the same number.
					if (callType == 2 || callType == 1) {
						completedCalls.add(callLog);
					}
					cardList.add(callLog);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		ALog.INSTANCE.d(TAG, "CallLogList size = " + cardList.size());
		return cardList;
	}

	/**
	 * Walks the newest-first list. An incoming entry is taken only while nothing is chosen yet;
	 * the first qualifying missed entry replaces it and ends the loop. An entry qualifies if its
	 * number is unknown to the database or was shown fewer than 3 times, and no later incoming or
	 * outgoing call exists; failing that, it is taken only when its database stamp has expired.
	 * For example, with [incoming 10:00, missed 9:00], both qualifying, the incoming is added and
	 * then replaced by the missed call.
	 */
	private ArrayList<CardCallLogHolder> getCallLogToShow(
			ArrayList<CardCallLogHolder> cardList) {
		ALog.INSTANCE.d(TAG, "getCallLogToShow()    cardList.size() = " + cardList.size());

		CallLogDbHelper calllogDbHelper = CallLogDbHelper.getInstance(context);
		ArrayList<CardCallLogHolder> callLogList = new ArrayList<>();

		for (int i = 0; cardList.size() > i; i++) {
			if (cardList.get(i).getCallState() == 1
					&& cardList.get(i).getNumber() != null
					&& !cardList.get(i).getNumber().isEmpty()
					&& callLogList.size() == 0
			) {
				ALog.INSTANCE.d(TAG, ("incoming call"));
				if ((!calllogDbHelper.numberExists(cardList.get(i).getNumber())
						|| calllogDbHelper.getShownCount(cardList.get(i).getNumber()) < 3)
						&& !hasNumberBeenCalledBack(cardList.get(i).getNumber(),
						cardList.get(i).getLongDate())
				) {

					ALog.INSTANCE.d(TAG, "adding2");
					callLogList.add(cardList.get(i));
				} else {
					ALog.INSTANCE.d(TAG, "Incoming call shown 3 times");
					if (calllogDbHelper.isStampExpired(cardList.get(i).getNumber(),
							Calendar.getInstance().getTimeInMillis())) {
						ALog.INSTANCE.d(TAG, "Incoming call new time stamp");
						// Restarts the shown count at 1 with a fresh stamp, so the entry can be
						// shown again.
						calllogDbHelper.updateTimeStampAndCount(
								cardList.get(i).getNumber(),
								Calendar.getInstance().getTimeInMillis(), 1);
						ALog.INSTANCE.d(TAG, "adding1");
						callLogList.add(cardList.get(i));

					}
				}
			}
			if (cardList.get(i).getCallState() == 3
					&& cardList.get(i).getNumber() != null
					&& !cardList.get(i).getNumber().isEmpty()
			) {
				ALog.INSTANCE.d(TAG, "Missed call");
				if ((!calllogDbHelper.numberExists(cardList.get(i).getNumber())
						|| calllogDbHelper.getShownCount(cardList.get(i).getNumber()) < 3)
						&& !hasNumberBeenCalledBack(cardList.get(i).getNumber(),
						cardList.get(i).getLongDate())) {

					ALog.INSTANCE.d(TAG, "clearing2");
					callLogList.clear();
					callLogList.add(cardList.get(i));

					break;
				} else {
					ALog.INSTANCE.d(TAG, "Missed call shown 3 times or been called back");
					if (calllogDbHelper.isStampExpired(cardList.get(i).getNumber(),
							Calendar.getInstance().getTimeInMillis())) {
						ALog.INSTANCE.d(TAG, "Missed call new time stamp");
						calllogDbHelper.updateTimeStampAndCount(
								cardList.get(i).getNumber(),
								Calendar.getInstance().getTimeInMillis(), 1);
						ALog.INSTANCE.d(TAG, "clearing1");
						callLogList.clear();
						callLogList.add(cardList.get(i));

						break;
					}

				}
			}
		}

		if (!callLogList.isEmpty()) {

			if (calllogDbHelper.numberExists(callLogList.get(0).getNumber())) {

				String existingName = calllogDbHelper
						.getCallLogName(callLogList.get(0).getNumber());

				// A stored name that is empty or equals unknownName stripped of punctuation is
				// replaced by the caller's name, unless that name is empty, private or unknown.
				if ((existingName.isEmpty()
						|| existingName
						.equals(LocalizedStrings.getInstance(context).unknownName
								.replaceAll("\\p{P}", "")))
						&& isNumbersEqual(callLogList.get(0).getNumber())) {
					if (!TextUtils.isEmpty(name) &&
							!name.equalsIgnoreCase(
									LocalizedStrings.getInstance(context).privateName) &&
							!name.equalsIgnoreCase(
									LocalizedStrings.getInstance(context).unknownName)) {
						calllogDbHelper.updateName(callLogList.get(0).getNumber(), name);
						callLogList.get(0).setName(name);
					}
				}

				// Otherwise the stored name is used for display when the call log has none.
				if (callLogList.get(0).getName().isEmpty() && !existingName.isEmpty()) {
					callLogList.get(0).setName(existingName);
				}

				ALog.INSTANCE.d(TAG, "Number exists");

				// The count is raised and the shown time recorded only when the aftercall is not
				// already in range, so rebuilding within that range does not count twice.
				if (!calllogDbHelper.isAftercallInRange(callLogList.get(0).getNumber(),
						Calendar.getInstance().getTimeInMillis())) {
					int timeShown = calllogDbHelper.getShownCount(callLogList.get(0).getNumber());
					ALog.INSTANCE.d(TAG, "timeShown = " + timeShown);
					calllogDbHelper.updateShownCount(callLogList.get(0).getNumber(), timeShown + 1);
					calllogDbHelper.updateShownOnAftercall(callLogList.get(0).getNumber(),
							Calendar.getInstance().getTimeInMillis());
				}
			} else {
				ALog.INSTANCE.d(TAG, "Number doesn't exists");
				// For a new number, an empty name becomes the caller's name or, failing that,
				// privateName without punctuation; the record is then inserted with count 1 and
				// both timestamps set to now.
				if (callLogList.get(0).getName().isEmpty()) {
					if (isNumbersEqual(callLogList.get(0).getNumber())) {

						if (TextUtils.isEmpty(name) ||
								name.equalsIgnoreCase(
										LocalizedStrings.getInstance(context).privateName) ||
								name.equalsIgnoreCase(
										LocalizedStrings.getInstance(context).unknownName)) {
							name =
									(LocalizedStrings.getInstance(context).privateName
											.replaceAll("\\p{P}", ""));
						}
						callLogList.get(0).setName(name);
					} else {
						callLogList.get(0).setName(
								LocalizedStrings.getInstance(context).privateName.replaceAll("\\p{P}", "")
						);
					}
				}
				calllogDbHelper.insertCallLog(callLogList.get(0).getNumber(), 1,
						Calendar.getInstance().getTimeInMillis(),
						Calendar.getInstance().getTimeInMillis(),
						callLogList.get(0).getName());

			}
			ALog.INSTANCE.d(TAG, "number in list = " + callLogList.get(0).getNumber());
			return callLogList;
		} else {
			ALog.INSTANCE.d(TAG, "CallLogList empty 2");
			createLog = false;
			return callLogList;
		}
	}

	/**
	 * True only when completedCalls holds the same number with a strictly later date; an equal
	 * timestamp does not count.
	 */
	private boolean hasNumberBeenCalledBack(String number, long timeStamp) {
		for (int i = 0; completedCalls.size() > i; i++) {
			if (completedCalls.get(i).getNumber().equals(number)) {
				if (timeStamp < completedCalls.get(i).getLongDate()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true when cleaning the number succeeds with a non-null result; if cleaning throws,
	 * including when equals is called on a null result, the message is logged and false is
	 * returned.
	 */
	private boolean isNumbersEqual(String nbr) {
		try {
			if (TelephonyUtil.getCleanPhoneNo(context, nbr)
					.equals(TelephonyUtil.getCleanPhoneNo(context, nbr))) {
				return true;
			}
		} catch (Exception e) {
			ALog.INSTANCE.e(TAG, e.getMessage());
			return false;
		}

		return false;
	}

	/**
	 * Treats null, empty, "-1", "(-1)", "-2" and "(-2)" as hidden numbers.
	 */
	private static boolean isHiddenPhone(String PhoneNo) {
		if (PhoneNo == null || PhoneNo.length() == 0 || PhoneNo.compareTo("-1") == 0
				|| PhoneNo.compareTo("(-1)") == 0
				|| PhoneNo.compareTo("-2") == 0
				|| PhoneNo.compareTo("(-2)") == 0) {
			ALog.INSTANCE.d(TAG, "phone is hidden");
			return true;
		}
		ALog.INSTANCE.d(TAG, "phone is not hidden, it's = " + PhoneNo);
		return false;
	}

	/**
	 * Null until createCallLogViews reaches a chosen entry.
	 */
	public String getHeaderString() {
		return headerString;
	}

	public String getsummaryString() {
		return summaryString;
	}

	public boolean getCreateLog() {
		return createLog;
	}

}
