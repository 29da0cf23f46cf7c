/*
 * Reads the device call log for two jobs: handing the newest call to a phone-call callback, and
 * building a one-line summary of how often or how long one number was called. That summary is
 * stored in the after-call config cache. The helper also mutes and restores the ring stream.
 * registerCallLogObserver watches the call-log URI and, on its first change, reads the newest row
 * with readLastCall, passes it to the handler's callback and unregisters itself.
 * readCallDetailsFromLog runs on a new thread: it queries rows matching four spellings of the
 * number, then accumulateCallStats fills a CallLogObject, then one summary case is chosen and
 * written using formatDuration. muteCall saves the ring volume before muting and reads it back on
 * unmute, so a mute must come before the unmute it should undo.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.phone.PhoneCallHandler;
import com.calldorado.util.TelephonyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class CallLogHelper {

    private static final String TAG = "CallLogHelper";
    /**
     * The single shared helper built by getInstance; it keeps whichever context was passed on the
     * first call, and later contexts are ignored.
     */
    private static CallLogHelper instance;
    private final Context context;
    private ContentObserver callLogObserver;
    /**
     * Used only to timestamp log lines in readLastCall.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);

    private CallLogHelper(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the shared instance under a class lock, checking null again inside the lock
     * so two racing first calls still build one object.
     */
    public static CallLogHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CallLogHelper.class) {
                if (instance == null) {
                    instance = new CallLogHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * On fixed-volume devices newVolume and mute are not used: the ring stream's mute state is
     * flipped, so two calls in a row cancel out. Otherwise the ring volume is set to newVolume,
     * and FLAG_REMOVE_SOUND_AND_VIBRATE is passed only when muting.
     */
    private void setVolume(AudioManager audioManager, int newVolume, boolean mute) {
        ALog.INSTANCE.d(TAG, "setVolume() - volumeLevel=" + newVolume + ", muteState=" + mute);
        ALog.INSTANCE.d(TAG, "Device has fixed volume = " + audioManager.isVolumeFixed());

        if (audioManager.isVolumeFixed()) {
            // A fixed-volume device can only be muted or unmuted
            audioManager.adjustStreamVolume(
                    AudioManager.STREAM_RING,
                    AudioManager.ADJUST_TOGGLE_MUTE,
                    0);
        } else {
            audioManager.setStreamVolume(
                    AudioManager.STREAM_RING,
                    newVolume,
                    mute ? AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE : 0);
        }
    }

    /**
     * Returns the newest call-log row as a CallLogObject. It returns null when the permission is
     * missing, the query gives no cursor, the log is empty, the database is corrupt, or the row's
     * number is the string "-1" or "-2".
     */
    private CallLogObject readLastCall() {
        CallLogObject callLogObject = null;
        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CALL_LOG)) {
            ALog.INSTANCE.d(TAG, "readCallDurationFromLog at: " + df.format(new Date()));

            Cursor cursor = null;
            try {
                // Newest first, so moveToFirst below lands on the most recent call.
                String sortOrder = CallLog.Calls.DATE + " DESC";

                String[] projection = new String[]{
                        CallLog.Calls.DURATION,
                        CallLog.Calls.DATE,
                        CallLog.Calls.NUMBER,
                        CallLog.Calls.TYPE
                };

                cursor = context.getApplicationContext().getContentResolver()
                        .query(CallLog.Calls.CONTENT_URI, projection, null, null, sortOrder);

                if (cursor != null) {

                    int numberIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
                    int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
                    int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
                    int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);

                    if (cursor.moveToFirst()) {

                        String phoneNumber = cursor.getString(numberIndex);
                        int duration = cursor.getInt(durationIndex);
                        int type = cursor.getInt(typeIndex);
                        long callDate = cursor.getLong(dateIndex);
                        // These early returns run inside try, so the finally block still closes
                        // the cursor.
                        if (TextUtils.equals("-2", phoneNumber)) {
                            return null;
                        }
                        if (TextUtils.equals("-1", phoneNumber)) {
                            return null;
                        }

                        callLogObject = new CallLogObject(phoneNumber, duration, type,
                                callDate);
                        ALog.INSTANCE.d(TAG, "readCallLog: " + callLogObject.toString());
                    }
                }
            } catch (SQLiteDatabaseCorruptException sqLiteDatabaseCorruptException) {
                // A corrupt call-log database is only logged; callLogObject stays null and null is
                // returned.
                sqLiteDatabaseCorruptException.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return callLogObject;
    }

    /**
     * Turns seconds into "MM:SS", padding minutes and seconds to two digits. Minutes are not
     * capped at 59. Examples: 125 gives 2 min 5 s, so "02:05"; 600 gives "10:00"; 3725 gives 62
     * min 5 s, so "62:05"; 0 or a negative value gives "00:00".
     */
    private String formatDuration(long duration) {
        if (duration <= 0) {
            return "00:00";
        }

        int totalSecs = (int) duration;
        int minutes = totalSecs / 60;
        int secs = totalSecs % 60;

        ALog.INSTANCE.d(TAG, "minutes = " + minutes + ",     secs = " + secs);

        String minuteString = "";
        String timeString = "";
        // totalSecs / 60 < 1 is the same test as minutes == 0.
        if (totalSecs / 60 < 1) {
            minuteString = "00:";
        } else if (minutes >= 1 && minutes < 10) {
            minuteString = "0" + minutes + ":";
        } else {
            minuteString = minutes + ":";
        }

        if (secs == 0) {
            timeString = minuteString + "00";
        } else if (secs >= 1 && secs < 10) {
            timeString = minuteString + "0" + secs;
        } else {
            timeString = minuteString + secs;
        }
        ALog.INSTANCE.d(TAG, "getDurationString()    timeString = " + timeString);

        return timeString;
    }


    /**
     * Walks every row from the start and sorts each call into one bucket: after today's midnight,
     * after this week's Monday, or after the first of the month. It then writes cumulative counts,
     * durations and a random span indicator into callLogObject. Rows must be sorted newest first,
     * because with messagesLoop set the first row older than the month start ends the walk.
     */
    private void accumulateCallStats(Cursor cursor, boolean messagesLoop, CallLogObject callLogObject) {
        ALog.INSTANCE.d(TAG, "getCallDuration(3)");
        if (cursor == null) {
            return;
        }
        // Rewinds to before the first row so the moveToNext loop starts at row one, whatever
        // position the cursor had.
        cursor.moveToPosition(-1);

        int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
        int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);

        int daily = 0, weekly = 0, monthly = 0;
        int dailyDuration = 0, weeklyDuration = 0, monthlyDuration = 0;

        int called = 0;
        boolean loopMessagesInLog = true;


        // Today at 00:00 local time; the weekly and monthly boundaries below are derived from this
        // instant.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        Calendar calendarWeekly = Calendar.getInstance();
        calendarWeekly.setFirstDayOfWeek(Calendar.MONDAY);
        calendarWeekly.setTimeInMillis(calendar.getTimeInMillis());
        // Monday of the current week; the week begins on Monday whatever the locale.
        calendarWeekly.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

        // First day of the current month at 00:00.
        Calendar calendarMonthly = Calendar.getInstance();
        calendarMonthly.setTimeInMillis(calendar.getTimeInMillis());
        calendarMonthly.set(Calendar.DATE, 1);

        ALog.INSTANCE.e(TAG, calendarWeekly.getTime().toString());
        ALog.INSTANCE.e(TAG, calendarMonthly.getTime().toString());
        ArrayList<Long> callDates = new ArrayList<>();
        // moveToNext is evaluated first, so the loop ends as soon as rows run out or the stop flag
        // is cleared.
        while (cursor.moveToNext() && loopMessagesInLog) {

            ALog.INSTANCE.d(TAG, "called = " + called);
            long callDate = cursor.getLong(dateIndex);
            int duration = cursor.getInt(durationIndex);

            callDates.add(callDate);
            called++;

            Calendar callCalendar = Calendar.getInstance();
            callCalendar.setTimeInMillis(callDate);

            //Daily
            if (callCalendar.after(calendar)) {
                ALog.INSTANCE.d(TAG, "daily       duration = " + duration);
                dailyDuration += duration;
                daily++;

            } else if (daily <= 6000) {
                if (callCalendar.after(calendarWeekly)) {
                    ALog.INSTANCE.d(TAG, "weekly       duration = " + duration);
                    weeklyDuration += duration;
                    weekly++;
                } else if (weekly <= 6000) {
                    if (callCalendar.after(calendarMonthly)) {
                        monthlyDuration += duration;
                        monthly++;
                    } else if (messagesLoop) {
                        loopMessagesInLog = false;
                    }
                } else if (messagesLoop) {
                    loopMessagesInLog = false;
                }

            } else if (messagesLoop) {
                loopMessagesInLog = false;
            }
        }


        // Upper bound for the random span indicator. With no more than one call this week and
        // today, only 0 is possible. With weekly > 1 the result is 0 or 1, and with daily > 1 it
        // is 0, 1 or 2. Example: daily = 3 and weekly = 0 give i = 3, so the indicator is drawn
        // from 0 to 2.
        int i = 1;
        if (weekly > 1) {
            i = 2;
        }
        if (daily > 1) {
            i = 3;
        }
        callLogObject.setTimeSpanIndicator(new Random().nextInt(i));
        // Used only to log the dates of the counted calls.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        ALog.INSTANCE.i(TAG, "Called: " + called + " times");
        StringBuilder sb = new StringBuilder();
        for (long l : callDates) {
            sb.append(sdf.format(l)).append(", ");
        }
        ALog.INSTANCE.i(TAG, "Dates this was called: " + sb.toString());
        ALog.INSTANCE.i(TAG, "--------------------------------");

        // Counters are cumulative, so the weekly count includes today and the monthly count
        // includes both. Example: 2 today, 3 earlier this week and 1 earlier this month give 2, 5
        // and 6.
        callLogObject.setDailyCounter(daily);
        callLogObject.setWeeklyCounter(daily + weekly);
        callLogObject.setMonthlyCounter(daily + weekly + monthly);

        // The durations are running sums too. Example: 60, 120 and 30 seconds give 60, 180 and
        // 210. The last value, stored as the rest counter, is what readCallDetailsFromLog reads
        // back as its total duration.
        callLogObject.setDailyDuration(dailyDuration);
        callLogObject.setMonthlyDuration(dailyDuration + weeklyDuration);
        callLogObject.setRestCounter(dailyDuration + weeklyDuration + monthlyDuration);

    }


    /**
     * Muting saves the current ring volume in the features config and then sets it to 0. Unmuting
     * sets normal audio mode and restores the saved level. A second mute before an unmute
     * overwrites the saved level with whatever the stream reads at that moment. Every exception is
     * caught and only printed.
     */
    public void muteCall(final boolean mute) {
        ALog.INSTANCE.i(TAG, "muteCall() mute = " + mute);
        try {
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

            ALog.INSTANCE.d(TAG, "muteCall() currentVolume=" + currentVolume);

            // Saving the current ring volume in the config so it can be restored later.
            final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

            if (mute) {
                configs.getFeaturesConfig().setRingerVolume(currentVolume);
                setVolume(audioManager, 0, mute);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                setVolume(audioManager, configs.getFeaturesConfig().getRingerVolume(), mute);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing without READ_CALL_LOG. The observer's callbacks run on callbackHandler, and it
     * also hears changes on URIs below the call-log URI. The field is replaced on each call
     * without unregistering the previous observer.
     */
    public void registerCallLogObserver(PhoneCallHandler callbackHandler) {
        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CALL_LOG)) {
            callLogObserver = new ContentObserver(callbackHandler) {
                @Override
                public boolean deliverSelfNotifications() {
                    return super.deliverSelfNotifications();
                }

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                }

                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    // Fires on the first call-log change after registration; readLastCall may pass
                    // null to the callback.
                    ALog.INSTANCE.d(TAG, "onChange: selfChange=" + selfChange + ", uri=" + uri.toString());
                    callbackHandler.getCallback().onResult(readLastCall());
                    // One-shot: after reporting once, the observer stops listening.
                    context.getApplicationContext().getContentResolver().unregisterContentObserver(this);
                    super.onChange(selfChange, uri);
                }
            };

            context.getApplicationContext().getContentResolver().registerContentObserver(
                    CallLog.Calls.CONTENT_URI, true, callLogObserver);
        }
    }

    /**
     * Unregisters through the given context's application context and clears the field, so a
     * second call does nothing.
     */
    public void unregisterCallLogObserver(Context applicationContext) {
        if (callLogObserver != null) {
            ALog.INSTANCE.d(TAG, "unregisterCallLogListener: ");
            applicationContext.getApplicationContext().getContentResolver().unregisterContentObserver(callLogObserver);
            callLogObserver = null;
        }
    }


    /**
     * The permission is checked on the caller's thread, and all log reading runs on a new
     * background thread. The result goes only to the after-call config's call-info cache. That
     * cache is cleared first, so a null number, a failed query or an exception leaves it as "".
     */
    public void readCallDetailsFromLog(final String phoneNumber, final String contactName) {
        if (!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CALL_LOG)) {
            ALog.INSTANCE.w(TAG, "readCallDetailsFromLog: Not permitted to use call log");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (phoneNumber == null) {
                        ALog.INSTANCE.w(TAG, "Phonenumber is null, can't readCallDetailsFromLog");
                        return;
                    }

                    CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setCallInfoCache("");

                    // The contact name is used when present; otherwise the raw number takes its
                    // place in the summary text.
                    String callerName = !TextUtils.isEmpty(contactName) ? contactName : phoneNumber;


                    ALog.INSTANCE.d(TAG, "readCallDetails thread callerName = " + callerName);


                    // Index 0 of the split is treated as the local number and index 1 as the
                    // country code.
                    String localPhoneNumber = TelephonyUtil.splitPhoneNumber(
                            context, phoneNumber)[0].trim();
                    String localCountryCode = TelephonyUtil.splitPhoneNumber(
                            context, phoneNumber)[1].trim();

                    // All formats can be different, different phones might have saved
                    // different formats when the call was coming in.
                    String localPhoneNumberCC = localCountryCode + localPhoneNumber;
                    // Example: local "12345678" with code "45" gives the variants "12345678",
                    // "4512345678", "+4512345678" and "004512345678", one for each placeholder
                    // below.
                    String localPhoneNumberCCPlus = "+" + localCountryCode + localPhoneNumber;
                    String localPhoneNumberForeignCountryCode = "00" + localCountryCode +
                            localPhoneNumber;


                    String[] selectionArgsNumber = {
                            localPhoneNumber,
                            localPhoneNumberCC,
                            localPhoneNumberCCPlus,
                            localPhoneNumberForeignCountryCode};


                    ALog.INSTANCE.d(TAG, "Phonenumbers to query are: " + localPhoneNumber + ", "
                            + localPhoneNumberCC + ", "
                            + localPhoneNumberCCPlus + ", "
                            + localPhoneNumberForeignCountryCode);

                    String sortOrder = CallLog.Calls.DATE + " DESC";
                    // Exact string match on NUMBER against the four variants, so a stored spelling
                    // outside these four is not counted.
                    String selection = CallLog.Calls.NUMBER + " in(?,?,?,?)";

                    String[] projection = {
                            CallLog.Calls.DURATION,
                            CallLog.Calls.DATE,
                            CallLog.Calls.TYPE
                    };
                    Cursor cursor = context.getApplicationContext().getContentResolver().query(
                            CallLog.Calls.CONTENT_URI, projection, selection,
                            selectionArgsNumber, sortOrder);

                    if (cursor == null) {
                        ALog.INSTANCE.w(TAG, "Cursor null, can't query contact");
                        return;
                    }
                    ALog.INSTANCE.d(TAG, "cursor count = " + cursor.getCount());


                    // An info-card setting of 0 picks one of cases 0 to 2 at random; any other
                    // setting maps to setting - 1. For example, 2 selects case 1 and 4 selects
                    // case 3.
                    int type = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getInfoCardDisplay();
                    Random random = new Random();

                    int value = -1;
                    if (type == 0) {
                        value = random.nextInt(3);
                    } else {
                        value = type - 1;
                    }

                    CallLogObject callLogObject = new CallLogObject();

                    // messagesLoop is true, so counting stops at the first matching call older
                    // than the start of this month.
                    accumulateCallStats(cursor, true, callLogObject);

                    ALog.INSTANCE.d(TAG, "callLogObject: " + callLogObject);
                    long totalDuration = callLogObject.getRestCounter();

                    // With no talk time at all, the summary falls back to the call count (case 0).
                    // Value 3 with a total of at least 1000 seconds becomes 0 or 1 when the
                    // CallLogObject's duration is positive, and 0 otherwise. Value 3 below 1000
                    // seconds, and any value above 3, reaches the default case and clears the
                    // cache.
                    if (totalDuration == 0) {
                        value = 0;
                    } else if (totalDuration >= 1000 && value == 3) {
                        if (callLogObject.getDuration() > 0) {
                            value = random.nextInt(2);
                        } else {
                            value = 0;
                        }
                    }


                    ALog.INSTANCE.d(TAG, "totalDuration = " + totalDuration + ",       random = " + value);
                    // Each case takes a localized title, replaces its "xxx" with callerName and
                    // appends a number: the call count, the span duration, or the total duration
                    // formatted by formatDuration.
                    switch (value) {
                        case 0: {
                            int callCount = callLogObject.getCounter();
                            String callCounterSpanTitle = callLogObject.getSpanSummary(context);

                            ALog.INSTANCE.d(TAG, "callCount = " + callCount + ",    callCounterPeriod = " + callCounterSpanTitle);


                            // When the span title is null or the count is -1, nothing is written
                            // and the cache stays "" from the start of the run.
                            if (callCounterSpanTitle != null && callCount != -1) {

                                callCounterSpanTitle = callCounterSpanTitle
                                        .replace("xxx", callerName);
                                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig()
                                        .setCallInfoCache(callCounterSpanTitle + callCount);
                            }
                            break;
                        }

                        case 1: {
                            long totalCallDuration = callLogObject.getDuration();
                            String durationPeriod = callLogObject.getSpanTitle(context);

                            ALog.INSTANCE.d(TAG, "callDuration = " + totalCallDuration + ",    " +
                                    "callDurationPeriod = " + durationPeriod);

                            if (durationPeriod != null && totalCallDuration != -1) {

                                String durationTitle = durationPeriod.replace("xxx", callerName);

                                CalldoradoApplication.getInstance(context).getConfigs()
                                        .getAftercallConfig()
                                        .setCallInfoCache(durationTitle + formatDuration(totalCallDuration));

                            }
                            break;
                        }

                        case 2: {
                            // totalDuration comes from running sums of call-log durations, which
                            // are never negative in the log, so this guard normally passes.
                            if (totalDuration != -1) {
                                String totalCallDurationPeriod =
                                        LocalizedStrings.getInstance(context)
                                                .totalCallDurationTitle;

                                totalCallDurationPeriod = totalCallDurationPeriod.replace("xxx", callerName);

                                ALog.INSTANCE.d(TAG, "totalDuration = " + totalDuration + ",    " +
                                        "totalCallDuration = " + totalCallDurationPeriod);

                                CalldoradoApplication.getInstance(context).getConfigs()
                                        .getAftercallConfig()
                                        .setCallInfoCache(totalCallDurationPeriod + formatDuration(totalDuration));
                            }
                            break;
                        }

                        default: {
                            CalldoradoApplication.getInstance(context).getConfigs()
                                    .getAftercallConfig()
                                    .setCallInfoCache("");
                            break;
                        }
                    }

                    cursor.close();
                    ALog.INSTANCE.d(TAG, "callInfoCache = " + CalldoradoApplication.getInstance(context).getConfigs()
                            .getAftercallConfig()
                            .getCallInfoCache());


                } catch (Exception e) {
                    // Any failure, including from the Calldorado config or TelephonyUtil, is only
                    // printed.
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
