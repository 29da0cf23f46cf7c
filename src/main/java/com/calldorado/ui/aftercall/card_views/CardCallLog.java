/*
 * Builds the aftercall card's header and summary text for one phone number from the device call
 * log over the past 72 hours. The constructor turns away hidden numbers; otherwise getCallLogList
 * queries the log, getCallLogToShow picks at most one entry and records its showings in
 * CallLogDbHelper, and createCallLogViews turns that entry into headerString and summaryString.
 * completedCalls is filled by getCallLogList and read by hasNumberBeenCalledBack, so the query
 * must run before the picking. Callers read the result through the getters once construction
 * finishes.
 */
package com.calldorado.ui.aftercall.card_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.calldorado.android.R;
import com.calldorado.log.ClogLogger;
import unnamed.LocalizedStrings;
import com.calldorado.util.TelephonyUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class CardCallLog extends LinearLayout {

    private static final String TAG = "CardCallLog";

    private Context context;
    private String headerString, summaryString;
    private String number;
    private String name;
    /**
     * Starts true and is set false in three places: a hidden number, no matching rows, or no entry
     * that qualifies for display.
     */
    private boolean createLog = true;
    /**
     * Holds only the incoming and outgoing rows from the latest query; hasNumberBeenCalledBack
     * scans it.
     */
    private ArrayList<CallLogEntry> completedCalls = new ArrayList<>();

    public CardCallLog(Context context, String number, String name) {
        super(context);
        this.context = context;
        this.number = number;
        this.name = name;

        if (isHiddenPhone(number)) {
            ClogLogger.logWarn(TAG, "Private number, not creating calllogs");
            createLog = false;
        } else {
            init();
        }
    }

    private void init() {
        // Inflated without a parent and added only after createCallLogViews has set the strings;
        // this method looks up or fills none of its child views.
        final View container = View.inflate(context, R.layout.cdo_call_log_view, null);

        createCallLogViews();
        addView(container);

    }

    @SuppressLint("NewApi")
    private void createCallLogViews() {
        ClogLogger.logDebug(TAG, "createCallLogViews()");

        ArrayList<CallLogEntry> callLogList = getCallLogList();

        if (!callLogList.isEmpty()) {
            ClogLogger.logDebug(TAG, "createCallLogViews() 1");

            ArrayList<CallLogEntry> callLogCards = getCallLogToShow(callLogList);

            if (!callLogCards.isEmpty()) {
                CallLogEntry call = callLogCards.get(0);
                if (call != null) {
                    ClogLogger.logDebug(TAG, "createCallLogViews() 2");
                    // Every entry carries the number passed to the constructor rather than a
                    // column from the log, so the summary starts with the card's own number,
                    // word-capitalized.
                    summaryString = convert(call.getNumber());
                    // Rejected calls were folded into MISSED_TYPE in getCallLogList, so they also
                    // get the missed-call header.
                    if (call.getCallState() == CallLog.Calls.MISSED_TYPE) {
                        headerString = LocalizedStrings.getInstance(context).missedCallHeader;
                    } else {
                        headerString = LocalizedStrings.getInstance(context).callHeader;
                    }
                    // With number "555 0100" and duration "42" the summary becomes three lines:
                    // "555 0100", "42", then the locale date and time. An empty converted number
                    // leaves only the duration, and the date line is appended only when the
                    // summary is non-empty.
                    if (summaryString != null && !summaryString.isEmpty()) {
                        summaryString += "\n" + call.getDuration();
                    } else {
                        summaryString = call.getDuration();
                    }
                    number = call.getDuration();
                    if (summaryString != null && !summaryString.isEmpty()) {
                        summaryString += "\n" + call.getFormattedDate(context) + " " + call.getFormattedTime(context);
                    }
                }
            }
        } else {
            ClogLogger.logDebug(TAG, "noCallLogs");
            createLog = false;
        }
    }

    // Upper-cases the first letter of each word and lower-cases the rest
     static String convert(final String input) {
        // A null input throws NullPointerException here.
        final char[] buffer = input.toCharArray();
        for (int i = 0; i < input.length(); i++) {
            // A letter starts a word at index 0 or right after a space, so "jOHN  sMITH" becomes
            // "John  Smith". When index 0 holds a space, the second operand stops at buffer[i] !=
            // ' ' before reading buffer[i - 1], so index -1 is never touched.
            if ((i == 0 && buffer[i] != ' ') || buffer[i] != ' '
                    && buffer[i - 1] == ' ') {
                // Only ASCII a-z and A-Z change, by shifting 32 code points between the cases;
                // digits and other characters pass through.
                if (buffer[i] >= 'a' && buffer[i] <= 'z') {
                    buffer[i] = (char) (buffer[i] - 32);
                }
            } else if (buffer[i] >= 'A' && buffer[i] <= 'Z') {
                buffer[i] = (char) (buffer[i] + 32);
            }
        }
        return new String(buffer);
    }

    private ArrayList<CallLogEntry> getCallLogList() {
        if (completedCalls != null) {
            // Cleared before each query so the call-back check sees only rows from this query.
            completedCalls.clear();
        }

        ArrayList<CallLogEntry> callLog = new ArrayList<>();

        // NUMBER is not projected; each entry gets the card's own number, and the cursor's
        // DURATION string becomes the entry's duration.
        final String[] projection = new String[]{CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DURATION};
        String dateFrom = String.valueOf(System.currentTimeMillis());
        // 259200000 ms is 72 hours, so dateTo is the earlier bound; selectionArgs lists it before
        // dateFrom so BETWEEN gets lower then upper.
        String dateTo = String.valueOf(System.currentTimeMillis() -259200000);

        ClogLogger.logDebug(TAG, "fromDate = " + dateFrom + ", toDate = " + dateTo);

        String[] selectionArgs = new String[]{number, dateTo, dateFrom};
        // Matches the stored number text exactly, so the same line stored in a different format is
        // not returned.
        String selection = "number = ? AND date BETWEEN ? AND ? ";

        // Newest first; getCallLogToShow relies on this order when it keeps the first qualifying
        // call.
        String sortOrder = CallLog.Calls.DATE + " DESC";

        @SuppressLint("MissingPermission") final Cursor callLogCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, selection, selectionArgs, sortOrder);


        if (callLogCursor != null) {
            ClogLogger.logDebug(TAG, "Cursor count " + callLogCursor.getCount());
            int callLogDate = callLogCursor.getColumnIndex(CallLog.Calls.DATE);
            int callLogType = callLogCursor.getColumnIndex(CallLog.Calls.TYPE);
            int callLogCachedName = callLogCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int callLogDuration = callLogCursor.getColumnIndex(CallLog.Calls.DURATION);
            if (callLogCursor.moveToFirst()) {
                do {
                    // Types other than outgoing, incoming, missed and rejected keep 0, and such
                    // entries are never picked for display.
                    int callState = 0;

                    switch (callLogCursor.getInt(callLogType)) {
                        case CallLog.Calls.OUTGOING_TYPE:
                            callState = CallLog.Calls.OUTGOING_TYPE;
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            callState = CallLog.Calls.INCOMING_TYPE;
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                        case CallLog.Calls.REJECTED_TYPE:
                            callState = CallLog.Calls.MISSED_TYPE;
                            break;
                    }
                    String name = callLogCursor.getString(callLogCachedName);
                    // A row without a cached name gets an empty string rather than null.
                    if (name == null) {
                        name = "";
                    }
                    CallLogEntry entry = new CallLogEntry(name, callState, number, callLogCursor.getLong(callLogDate), callLogCursor.getString(callLogDuration));

                    // Only incoming and outgoing entries count as a possible call-back in
                    // hasNumberBeenCalledBack.
                    if (callState == CallLog.Calls.OUTGOING_TYPE || callState == CallLog.Calls.INCOMING_TYPE) {
                        completedCalls.add(entry);
                    }
                    callLog.add(entry);

                } while (callLogCursor.moveToNext());
            }

            callLogCursor.close();
        }
        ClogLogger.logDebug(TAG, "CallLogList size = " + callLog.size());

        return callLog;
    }

    private ArrayList<CallLogEntry> getCallLogToShow(ArrayList<CallLogEntry> callLogList) {
        ClogLogger.logDebug(TAG, "getCallLogToShow()    cardList.size() = " + callLogList.size());

        // Walks the newest-first list and keeps at most one entry; every db lookup and update here
        // is keyed by the entry's getDuration value.
        CallLogDbHelper db = CallLogDbHelper.getInstance(context);
        ArrayList<CallLogEntry> listToShow = new ArrayList<>();

        for (int i = 0; callLogList.size() > i; i++) {
            // An incoming call is taken only while nothing is picked yet, and the loop keeps
            // going. A later qualifying missed call replaces it: for [incoming 10:05, missed
            // 09:50] the missed call wins.
            if (callLogList.get(i).getCallState() == CallLog.Calls.INCOMING_TYPE && callLogList.get(i).getDuration() != null && !callLogList.get(i).getDuration().isEmpty() && listToShow.size() == 0) {
                ClogLogger.logDebug(TAG, "incoming call");
                // The call qualifies when the key is new or has been shown fewer than 3 times, and
                // no incoming or outgoing call with the same key came after it. Otherwise it is
                // taken only if isOlderThanDay is true for now, and then updateTimeStamp gets now
                // and a count of 1.
                if ((!db.phoneNumberExists(callLogList.get(i).getDuration()) || db.getShownCount(callLogList.get(i).getDuration()) < 3) && !hasNumberBeenCalledBack(callLogList.get(i).getDuration(), callLogList.get(i).getLongDate())) {
                    ClogLogger.logDebug(TAG, "adding2");
                    listToShow.add(callLogList.get(i));
                } else {
                    ClogLogger.logDebug(TAG, "Incoming call shown 3 times");
                    if (db.isOlderThanDay(callLogList.get(i).getDuration(), Calendar.getInstance().getTimeInMillis())) {
                        ClogLogger.logDebug(TAG, "Incoming call new time stamp");
                        db.updateTimeStamp(callLogList.get(i).getDuration(), Calendar.getInstance().getTimeInMillis(), 1);
                        ClogLogger.logDebug(TAG, "adding1");
                        listToShow.add(callLogList.get(i));
                    }
                }
            }
            // A qualifying missed call clears any picked incoming call and ends the loop, so the
            // newest qualifying missed call always wins over incoming ones.
            if (callLogList.get(i).getCallState() == CallLog.Calls.MISSED_TYPE && callLogList.get(i).getDuration() != null && !callLogList.get(i).getDuration().isEmpty()) {
                ClogLogger.logDebug(TAG, "Missed call");
                if ((!db.phoneNumberExists(callLogList.get(i).getDuration()) || db.getShownCount(callLogList.get(i).getDuration()) < 3) && !hasNumberBeenCalledBack(callLogList.get(i).getDuration(), callLogList.get(i).getLongDate())) {
                    ClogLogger.logDebug(TAG, "clearing2");
                    listToShow.clear();
                    listToShow.add(callLogList.get(i));
                    break;

                } else {
                    ClogLogger.logDebug(TAG, "Missed call shown 3 times or been called back");
                    if (db.isOlderThanDay(callLogList.get(i).getDuration(), Calendar.getInstance().getTimeInMillis())) {
                        ClogLogger.logDebug(TAG, "Missed call new time stamp");
                        db.updateTimeStamp(callLogList.get(i).getDuration(), Calendar.getInstance().getTimeInMillis(), 1);
                        ClogLogger.logDebug(TAG, "clearing1");
                        listToShow.clear();
                        listToShow.add(callLogList.get(i));
                        break;
                    }
                }
            }
        }

        if (!listToShow.isEmpty()) {
            CallLogEntry entry = listToShow.get(0);
            String number = entry.getDuration();

            if (db.phoneNumberExists(number)) {
                String name = db.getName(number);

                // The \p{P} pattern strips every Unicode punctuation character from the localized
                // unknown-name label before the stored name is compared with it.
                if (name.isEmpty() || name.equals(LocalizedStrings.getInstance(context).unknownName.replaceAll("\\p{P}", ""))) {
                    if (isNumbersEqual(entry.getDuration())) {

                        // The constructor's name goes to the db and the entry only if it is
                        // non-empty and not the localized hidden or unknown label, compared
                        // ignoring case.
                        if(!TextUtils.isEmpty(this.name) && !this.name.equalsIgnoreCase(LocalizedStrings.getInstance(context).hiddenName) && !this.name.equalsIgnoreCase(LocalizedStrings.getInstance(context).unknownName)) {
                            db.updateName(number, this.name);
                            entry.setCallerName(this.name);
                        }
                    }
                }
                // The db name fills in the caller name only when the entry's number string is
                // empty.
                if (entry.getNumber().isEmpty() && !name.isEmpty()) {
                    entry.setCallerName(name);
                }
                ClogLogger.logDebug(TAG, "Number exists");
                // Unless wasShownAftercallRecently is true for now, the shown count rises by one
                // and the shown time becomes now; that count feeds the below-3 test in the loop
                // above.
                if (!db.wasShownAftercallRecently(number, Calendar.getInstance().getTimeInMillis())) {
                    int timeShown = db.getShownCount(number);
                    ClogLogger.logDebug(TAG, "timeShown = " + timeShown);
                    db.updateShownCount(number, timeShown + 1);
                    db.updateShownOnAftercall(number, Calendar.getInstance().getTimeInMillis());
                }
            } else {
                ClogLogger.logDebug(TAG, "Number doesn't exists");
                if (entry.getNumber().isEmpty()) {
                    if (isNumbersEqual(entry.getDuration())) {
                        // Here name is the field, so an empty, hidden or unknown name also
                        // overwrites the card's own name with the punctuation-free hidden label.
                        if(TextUtils.isEmpty(name) || name.equalsIgnoreCase(LocalizedStrings.getInstance(context).hiddenName) || name.equalsIgnoreCase(LocalizedStrings.getInstance(context).unknownName)) {
                            name = LocalizedStrings.getInstance(context).hiddenName.replaceAll("\\p{P}", "");
                        }
                        entry.setCallerName(name);
                    } else {
                        entry.setCallerName(LocalizedStrings.getInstance(context).hiddenName.replaceAll("\\p{P}", ""));
                    }
                }

                // A new key is stored with a count of 1, the current time passed twice, and the
                // entry's number string.
                db.insertCall(number, 1, Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTimeInMillis(), entry.getNumber());
            }
            ClogLogger.logDebug(TAG, "number in list = " + listToShow.get(0).getDuration());
        } else {
            ClogLogger.logDebug(TAG, "CallLogList empty 2");
            createLog = false;
        }

        return listToShow;
    }

    private boolean hasNumberBeenCalledBack(String number, long incomingCallTime) {
        boolean calledBack = false;
        // True when any stored incoming or outgoing entry has an equal getDuration value and a
        // strictly later time. For example, a missed call at 1000 ms followed by an outgoing call
        // at 2000 ms with the same value counts as called back.
        for (int i = 0; completedCalls.size() > i; i++) {
            if (completedCalls.get(i).getDuration().equals(number) && incomingCallTime < completedCalls.get(i).getLongDate()) {
                calledBack = true;
                break;
            }
        }

        return calledBack;
    }


    private boolean isNumbersEqual(String number) {
        boolean isNumberEqual = false;

        try {
            // Cleans the same string twice and compares the results; an exception from either
            // call, including one from calling equals on a null result, is logged and gives false.
            isNumberEqual = TelephonyUtil.getCleanPhoneNo(context, number).equals(TelephonyUtil.getCleanPhoneNo(context, number));
        } catch (Exception e) {
            ClogLogger.logError(TAG, e.getMessage());
        }

        return isNumberEqual;

    }

    private static boolean isHiddenPhone(String number) {
        // Null, empty, and exactly "-1", "(-1)", "-2" or "(-2)" count as hidden; anything else
        // does, including whitespace-only text.
        if (number == null || number.length() == 0
                || number.compareTo("-1") == 0 || number.compareTo("(-1)") == 0
                || number.compareTo("-2") == 0 || number.compareTo("(-2)") == 0) {
            ClogLogger.logDebug(TAG, "phone is hidden");
            return true;
        } else {
            ClogLogger.logDebug(TAG, "phone is not hidden, it's = " + number);
            return false;
        }
    }

    public String getHeaderString() {
        // This and getsummaryString return null whenever createLog ended false, because each of
        // those paths skips assigning the strings.
        return headerString;
    }

    public String getsummaryString() {
        return summaryString;
    }

    public boolean getCreateLog() {
        return createLog;
    }

}
