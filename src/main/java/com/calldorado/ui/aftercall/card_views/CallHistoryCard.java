/*
 * Decides whether the aftercall card for one number should be shown, from that number's device
 * call log over the last seven days and from counters kept in the aftercall config. shouldShowCard
 * is the entry point. It returns false if the card was shown under 300 minutes ago, then runs
 * loadCallLog to fill the two lists, then either counts down a timeout or runs checkCallFrequency.
 * On success checkCallFrequency stores the chosen entry for getShownHolder, so read that only
 * after shouldShowCard returns true.
 */
package com.calldorado.ui.aftercall.card_views;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CallHistoryCard {

    private static final String TAG = "CallHistoryCard";

    /**
     * Holds outgoing and missed (including rejected) entries, newest first; incomingCalls holds
     * incoming ones.
     */
    private ArrayList outgoingCalls;
    private ArrayList incomingCalls;
    private Context context;
    private String number;
    private boolean manualSearch;
    /**
     * Entry picked by checkCallFrequency; stays null until a frequency check succeeds.
     */
    private CallLogEntry shownHolder;
    /**
     * Working copy of the stored favourite count, loaded in shouldShowCard before
     * checkCallFrequency increments it.
     */
    private int shownCount;
    private Configs configs;

    public CallHistoryCard(Context context, String numberShownOnAftercall, boolean manualSearch) {
        outgoingCalls = new ArrayList();
        incomingCalls = new ArrayList();
        this.context = context;
        this.number = numberShownOnAftercall;
        this.manualSearch = manualSearch;
        configs = CalldoradoApplication.getInstance(context).getConfigs();
    }

    private void loadCallLog() {
        if (outgoingCalls != null) {
            outgoingCalls.clear();
        }
        if (incomingCalls != null) {
            incomingCalls.clear();
        }

        String[] projection = new String[]{
                android.provider.CallLog.Calls._ID,
                android.provider.CallLog.Calls.CACHED_NAME,
                android.provider.CallLog.Calls.DATE,
                android.provider.CallLog.Calls.TYPE};

        String toDate = "";
        String fromDate = "";
        Calendar cal = Calendar.getInstance();

        toDate = String.valueOf(cal.getTimeInMillis());
        // The window runs from seven days before now up to now, so calls older than a week are
        // never counted.
        cal.add(Calendar.DAY_OF_YEAR, -7);
        fromDate = String.valueOf(cal.getTimeInMillis());

        ClogLogger.logDebug(TAG, "fromDate = " + toDate + "toDate = " + fromDate);
        String queryArgs = android.provider.CallLog.Calls.DATE + " BETWEEN ? AND ? AND " +
                android.provider.CallLog.Calls.NUMBER + " = ?";
        String[] selectionArgs = new String[]{fromDate, toDate, number};
        String sortOrder = android.provider.CallLog.Calls.DATE + " DESC";
        Cursor cursor = context.getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, projection,
                queryArgs, selectionArgs, sortOrder);

        if (cursor != null) {
            ClogLogger.logDebug(TAG, "Cursor not null");
            int dateColumnIndex = cursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
            int nameColumnIndex = cursor.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);
            int typeColumnIndex = cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);

            if (cursor.moveToFirst()) {

                do {
                    // rejected calls count as missed; other types are logged but not collected
                    int callType = 0;
                    // Voicemail and unknown types leave callType at 0, so the second switch drops
                    // them from both lists.
                    switch (cursor.getInt(typeColumnIndex)) {
                        case CallLog.Calls.INCOMING_TYPE:
                            callType = CallLog.Calls.INCOMING_TYPE;
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            callType = CallLog.Calls.OUTGOING_TYPE;
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                        case CallLog.Calls.REJECTED_TYPE:
                            callType = CallLog.Calls.MISSED_TYPE;
                            break;
                        case CallLog.Calls.VOICEMAIL_TYPE:
                        default:
                            break;
                    }

                    String name = cursor.getString(nameColumnIndex);
                    if (name == null) {
                        name = "";
                    }
                    CallLogEntry cardCallLogHolder = new CallLogEntry();
                    cardCallLogHolder.setCallerName(name);
                    // Every entry takes the card's number rather than a cursor column; the NUMBER
                    // = ? selection makes them equal anyway.
                    cardCallLogHolder.setNumber(number);
                    cardCallLogHolder.setLongDate(cursor.getLong(dateColumnIndex));

                    ClogLogger.logInfo(TAG, "cardCallLogHolder=" + cardCallLogHolder.toString());
                    switch (callType) {
                        case CallLog.Calls.OUTGOING_TYPE:
                        case CallLog.Calls.MISSED_TYPE:
                            outgoingCalls.add(cardCallLogHolder);
                            break;
                        case CallLog.Calls.INCOMING_TYPE:
                            incomingCalls.add(cardCallLogHolder);
                            break;
                    }
                } while (cursor.moveToNext());
            }
            // Closed only inside the null check, since a failed query returns no cursor.
            cursor.close();
        }

        ClogLogger.logDebug(TAG, "outgoingCalls size = " + outgoingCalls.size());
        ClogLogger.logDebug(TAG, "incomingCalls size = " + incomingCalls.size());
    }

    private boolean checkCallFrequency() {
        boolean returnHolder = false;

        HashMap outgoingCallsFreHashMap = new HashMap();
        HashMap incomingCallsFreHashMap = new HashMap();

        List outgoingMoreThanFive = new ArrayList();
        List outgoingBan = new ArrayList();

        // Fewer than five entries on either side ends the check at once and resets the stored
        // count, so the timeout in shouldShowCard is not started.
        if (incomingCalls.size() < 5 || outgoingCalls.size() < 5) {
            configs.getAftercallConfig().setFavouriteCount(0);
            return false;
        }

        // numbers called within the last hour are banned, the others are counted
        for (Object outgoingCall1 : outgoingCalls) {
            CallLogEntry outgoingCall = (CallLogEntry) outgoingCall1;
            long date = outgoingCall.getLongDate();
            // An outgoing call within the last 60 minutes bans its number: earlier counts are
            // dropped and later entries for it are skipped.
            if (date > 0 && isWithinLimit(Calendar.getInstance().getTimeInMillis(), date, 60)) {
                ClogLogger.logDebug(TAG, " Banned = " + outgoingCall.getNumber());
                if (!outgoingBan.contains(outgoingCall.getNumber())) {
                    if (outgoingMoreThanFive.contains(outgoingCall.getNumber())) {
                        outgoingMoreThanFive.remove(outgoingCall.getNumber());
                    }
                    if (outgoingCallsFreHashMap.containsKey(outgoingCall.getNumber())) {
                        outgoingCallsFreHashMap.remove(outgoingCall.getNumber());
                    }
                    outgoingBan.add(outgoingCall.getNumber());
                }
            } else if (outgoingCall.getNumber() != null && !outgoingCall.getNumber().isEmpty() && !outgoingBan.contains(outgoingCall.getNumber())) {
                if (outgoingCallsFreHashMap.containsKey(outgoingCall.getNumber())) {
                    // The count reaches 5 on the fifth outgoing entry, and the number is added to
                    // outgoingMoreThanFive only then, so it is added once.
                    int i = 1 + (int) outgoingCallsFreHashMap.get(outgoingCall.getNumber());
                    outgoingCallsFreHashMap.put(outgoingCall.getNumber(), i);
                    if (i == 5) {
                        outgoingMoreThanFive.add(outgoingCall.getNumber());
                    }
                } else {
                    outgoingCallsFreHashMap.put(outgoingCall.getNumber(), 1);
                }
            }
        }

        if (outgoingMoreThanFive.size() > 0) {
            for (CallLogEntry incomingCall : (ArrayList<CallLogEntry>) incomingCalls) {
                if (incomingCall.getNumber() != null && !incomingCall.getNumber().isEmpty() && outgoingMoreThanFive.contains(incomingCall.getNumber())) {

                    if (incomingCallsFreHashMap.containsKey(incomingCall.getNumber())) {
                        int i = 1 + (int) incomingCallsFreHashMap.get(incomingCall.getNumber());
                        incomingCallsFreHashMap.put(incomingCall.getNumber(), i);

                        // Because the lists are sorted newest first, the fifth matching incoming
                        // entry becomes shownHolder; returnHolder stops later entries from
                        // replacing it or counting twice.
                        if (!returnHolder && i == 5) {
                            returnHolder = true;
                            shownHolder = incomingCall;

                            configs.getAftercallConfig().setFavouriteTimestamp(Calendar.getInstance().getTimeInMillis());
                            shownCount++;
                            configs.getAftercallConfig().setFavouriteCount(shownCount);
                        }

                    } else {
                        incomingCallsFreHashMap.put(incomingCall.getNumber(), 1);
                    }
                }
            }
        }

        // Any failed check resets the stored count, so only back-to-back successes can build it up
        // to the 2 that starts the timeout.
        if (!returnHolder) {
            configs.getAftercallConfig().setFavouriteCount(0);
        }

        return returnHolder;
    }

    /**
     * Compares currentDate with oldDate and ignores nowTS. Whole minutes come from integer
     * division, so a 3,659,999 ms gap is 60 minutes and is within a 60 limit. A future oldDate
     * gives a negative gap and also counts as within.
     */
    private boolean isWithinLimit(long currentDate, long oldDate, int limit) {

        Calendar cal = Calendar.getInstance();
        long nowTS = cal.getTimeInMillis();

        long diffTimestamp = currentDate - oldDate;

        long diffInMins = diffTimestamp / (1000 * 60);

        if (diffInMins <= limit) return true;

        return false;
    }


    public CallLogEntry getShownHolder() {
        return shownHolder;
    }

    public boolean shouldShowCard() {
        boolean shouldShow = false;

        long lastFavoriteShownTimestamp = configs.getAftercallConfig().getFavouriteTimestamp();

        // 300 minutes means the card is not offered again within five hours of the last time it
        // was shown.
        if (lastFavoriteShownTimestamp > 0 && isWithinLimit(Calendar.getInstance().getTimeInMillis(),
                lastFavoriteShownTimestamp, 300)) {
            return shouldShow;
        }

        // Runs before the timeout branch, so the call log is read even when that branch returns
        // without using it.
        loadCallLog();

        shownCount = configs.getAftercallConfig().getFavouriteCount();
        ClogLogger.logDebug(TAG, "shownCount = " + shownCount);

        // After two successes the timeout turns on. Example: count 2 gives timeout true, and the
        // count is saved as 1 with false returned. The next call saves 0, clears the timeout and
        // returns false again. Only the call after that runs checkCallFrequency.
        if (shownCount >= 2) {
            configs.getAftercallConfig().setFavoriteTimeout(true);
        }

        if (configs.getAftercallConfig().getFavoriteTimeout()) {
            ClogLogger.logDebug(TAG, "Timeout ");

            shownCount--;
            ClogLogger.logDebug(TAG, "shownCount in timeout = " + shownCount);

            if (shownCount == 0) {
                configs.getAftercallConfig().setFavoriteTimeout(false);
            }

            configs.getAftercallConfig().setFavouriteCount(shownCount);

            return shouldShow;
        } else {
            // Reached only when no timeout is active; checkCallFrequency updates the stored
            // timestamp and count itself.
            shouldShow = checkCallFrequency();
        }

        return shouldShow;
    }
}
