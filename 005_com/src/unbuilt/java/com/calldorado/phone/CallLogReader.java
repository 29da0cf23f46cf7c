/*
 * Reads the device call log and sets the ringer volume for a caller-info feature, kept as a single
 * static instance. readCallDetailsFromLog queries, on its own thread, every logged call that
 * matches four spellings of a number. accumulateCallStats then sums counts and seconds for today,
 * this week and this month, and one of those statistics is stored as a sentence in the call-info
 * cache of Configs. registerCallLogListener installs an observer that, on the next call-log
 * change, reads the newest row through readLastCall and passes it to the handler's callback.
 * muteCall2 saves the ring volume in Configs before muting, so a later unmute can restore it.
 */
package com.calldorado.phone;

import android.Manifest;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.text.TextUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.permissions.PermissionUtils;
import com.calldorado.translations.Translations;
import com.calldorado.util.TelephonyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class CallLogReader {

    private static final String TAG = "YAx";
    // For formatting timestamps in call log
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
    // Context
    private final Context context;
    // Call log observer
    private ContentObserver callLogObserver;
    // Singleton instance
    private static CallLogReader instance;

    private CallLogReader(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the shared instance under a class-level lock. Only the context from the first
     * call is stored, and contexts passed on later calls are ignored, so that first context lives
     * as long as the instance.
     */
    public static CallLogReader getInstance(Context context) {
        if (instance == null) {
            synchronized (CallLogReader.class) {
                if (instance == null) {
                    instance = new CallLogReader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Applies a ring-stream level or mute state, choosing the API by platform level; muteCall2 is
     * its only caller and passes 0 when muting.
     */
    private void setVolume2(AudioManager audioManager, int volume, boolean mute) {
        ClogLogger.logDebug(TAG, "setVolume() - volumeLevel=" + volume + ", muteState=" + mute);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ClogLogger.logDebug(TAG, "Device has fixed volume = " + audioManager.isVolumeFixed());

            // A fixed-volume device cannot take a level, so the ring stream's mute is toggled
            // instead. This branch ignores both volume and mute, so it flips whatever state the
            // stream is currently in.
            if (audioManager.isVolumeFixed()) {
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_RING,
                        AudioManager.ADJUST_TOGGLE_MUTE,
                        0
                );
            } else {
                // When muting, FLAG_REMOVE_SOUND_AND_VIBRATE is passed along with level 0; when
                // restoring, no flags are set.
                audioManager.setStreamVolume(
                        AudioManager.STREAM_RING,
                        volume,
                        (mute ? AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE : 0)
                );
            }
        } else {
            ClogLogger.logDebug(TAG, "Setting stream mute (<M devices)");

            // Below Android M only the mute flag is applied, and the volume argument is not used.
            audioManager.setStreamMute(
                    AudioManager.STREAM_RING,
                    mute
            );
        }
    }

    /**
     * Read last call from call log.
     *
     * @return can be null if something went wrong.
     */
    private CallLogObject readLastCall() {
        CallLogObject callLogObject = null;

        // Without READ_CALL_LOG the method skips the query and returns null.
        if (PermissionUtils.isGranted(context, Manifest.permission.READ_CALL_LOG)) {
            ClogLogger.logDebug(TAG, "readCallDurationFromLog at: " +
                    timeFormat.format(new Date())
            );

            String[] callLogProjection = {
                    CallLog.Calls.DURATION,
                    CallLog.Calls.DATE,
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.TYPE
            };

            // Newest first, so moveToFirst below lands on the latest call and only that one row is
            // read.
            String sortOrder = CallLog.Calls.DATE + " DESC";

            Cursor cursor = null;
            try {
                cursor = context.getApplicationContext().getContentResolver().query(
                        CallLog.Calls.CONTENT_URI,
                        callLogProjection,
                        null,
                        null,
                        sortOrder
                );

                if (cursor != null) {
                    // getColumnIndex returns -1 for a column the provider lacks, and reading index
                    // -1 would throw rather than be caught by the SQLite-corruption handler.
                    final int COLUMN_NUMBER = cursor.getColumnIndex(
                            CallLog.Calls.NUMBER
                    );

                    final int COLUMN_DURATION = cursor.getColumnIndex(
                            CallLog.Calls.DURATION
                    );

                    final int COLUMN_TYPE = cursor.getColumnIndex(
                            CallLog.Calls.TYPE
                    );

                    final int COLUMN_TIMESTAMP = cursor.getColumnIndex(
                            CallLog.Calls.DATE
                    );

                    if (cursor.moveToFirst()) {
                        String number = cursor.getString(COLUMN_NUMBER);
                        int duration = cursor.getInt(COLUMN_DURATION);
                        int type = cursor.getInt(COLUMN_TYPE);
                        long timeStamp = cursor.getLong(COLUMN_TIMESTAMP);

                        // A number of "-2" or "-1" returns null, the same result a caller gets
                        // from a failed or empty read; the cursor is still closed by the finally
                        // block.
                        if (TextUtils.equals("-2", number)) {
                            return null;
                        } else if (TextUtils.equals("-1", number)) {
                            return null;
                        }

                        callLogObject = new CallLogObject(number, duration, type, timeStamp);
                        ClogLogger.logDebug(TAG, "readCallLog: " + callLogObject.toString());
                    }
                }
            } catch (SQLiteDatabaseCorruptException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return callLogObject;
    }

    /**
     * Turns seconds into "MM:SS" with zero padding; minutes are not capped at 59. For example, 75
     * gives 1 minute and 15 seconds, so "01:15"; 605 gives "10:05"; 3725 gives 62 minutes and 5
     * seconds, so "62:05"; zero or negative gives "00:00".
     */
    private String formatDuration(long duration) {
        if (duration <= 0) {
            return "00:00";
        }

        // The narrowing cast keeps only the low 32 bits of the long before dividing.
        int totalDurationSeconds = (int) duration;
        int minutes = totalDurationSeconds / 60;
        int secs = totalDurationSeconds % 60;
        String timeString = "";

        ClogLogger.logDebug(TAG, "minutes = " +
                minutes + ",     secs = " +
                secs
        );

        if (minutes < 1) {
            timeString += "00:";
        } else if (minutes >= 1 && minutes < 10) {
            timeString += ("0" + minutes + ":");
        } else {
            timeString += (minutes + ":");
        }

        if (secs == 0) {
            timeString += "00";
        } else if (secs >= 1 && secs < 10) {
            timeString += "0" + secs;
        } else {
            timeString += secs;
        }

        ClogLogger.logDebug(TAG, "getDurationString()    timeString = " + timeString);

        return timeString;
    }

    /**
     * Gets call duration for last day, week, month
     *
     * @param cursor Cursor with all calls and their durations
     * @param perPeriod stop reading once a call falls outside the counted periods
     */
    private void accumulateCallStats(Cursor cursor, boolean perPeriod, CallLogObject callLogObject) {
        ClogLogger.logDebug(TAG, "getCallDuration(3)");

        // Each band counts only calls not in a nearer band. Weekly means this week before today,
        // and monthly means this month before this week; they are made cumulative when written
        // back at the end.
        int totalDailyDuration = 0;
        int totalWeeklyDuration = 0;
        int totalMonthlyDuration = 0;
        int totalDailyCounter = 0;
        int totalWeeklyCounter = 0;
        int totalMonthlyCounter = 0;

        // A null cursor leaves callLogObject untouched.
        if (cursor != null) {
            // Rewinds before the first row so the moveToNext loop starts at row 0, even if the
            // cursor was already moved.
            cursor.moveToPosition(-1);

            final int COLUMN_DURATION = cursor.getColumnIndex(CallLog.Calls.DURATION);
            final int COLUMN_DATE = cursor.getColumnIndex(CallLog.Calls.DATE);

            boolean fetch = true;

            // Midnight of the current day; milliseconds are left as they are.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);

            Calendar firstDayOfWeek = Calendar.getInstance();
            firstDayOfWeek.setFirstDayOfWeek(Calendar.MONDAY);
            firstDayOfWeek.setTimeInMillis(today.getTimeInMillis());
            // With Monday as the first day, DAY_OF_WEEK 2 (Monday) moves the date back to this
            // week's Monday at the same midnight. On a Monday it equals today, so the weekly band
            // stays empty.
            firstDayOfWeek.set(Calendar.DAY_OF_WEEK, 2);
            Calendar firstDayOfMonth = Calendar.getInstance();
            firstDayOfMonth.setTimeInMillis(today.getTimeInMillis());
            // Day 1 of the current month at midnight, which is the lower bound of the monthly
            // band.
            firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1);


            ClogLogger.logError(TAG, firstDayOfWeek.getTime().toString());
            ClogLogger.logError(TAG, firstDayOfMonth.getTime().toString());

            ArrayList<Long> listOfCalls = new ArrayList<Long>();
            int called = 0;
            // Rows are read until they run out or fetch is cleared. Every row read is logged and
            // counted in called, whatever band it falls in.
            while (cursor.moveToNext() && fetch) {
                ClogLogger.logDebug(TAG, "called = " + called);
                long timestamp = cursor.getLong(COLUMN_DATE);
                int durationSec = cursor.getInt(COLUMN_DURATION);

                listOfCalls.add(timestamp);
                called++;

                Calendar callDate = Calendar.getInstance();
                callDate.setTimeInMillis(timestamp);

                if (callDate.after(today)) {
                    ClogLogger.logDebug(TAG, "daily       duration = " + durationSec);

                    totalDailyDuration += durationSec;
                    totalDailyCounter++;
                } else if (totalDailyCounter > 6000) {
                    if (perPeriod) {
                        fetch = false;
                    }
                } else if (callDate.after(firstDayOfWeek)) {

                    ClogLogger.logDebug(TAG, "weekly       duration = " + durationSec);

                    totalWeeklyDuration += durationSec;
                    totalWeeklyCounter++;
                } else if (totalWeeklyCounter > 6000) {
                    if (perPeriod) {
                        fetch = false;
                    }
                } else if (callDate.after(firstDayOfMonth)) {
                    totalMonthlyDuration += durationSec;
                    totalMonthlyCounter++;
                } else if (perPeriod) {
                    fetch = false;
                }
            }

            // The span indicator is drawn from a range that widens with the data. By default it is
            // always 0; more than one call earlier this week allows 0 or 1; more than one call
            // today allows 0, 1 or 2. For example, two calls today give nextInt(3).
            int randomRangeCap = 1;
            if (totalWeeklyCounter > 1) {
                randomRangeCap = 2;
            }
            if (totalDailyCounter > 1) {
                randomRangeCap = 3;
            }

            callLogObject.setTimeSpanIndicator(new Random().nextInt(randomRangeCap));

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

            ClogLogger.logInfo(TAG, "Called: " + (called) + " times");
            StringBuilder calldates = new StringBuilder();
            for (Long call : listOfCalls) {
                calldates.append(dateFormat.format(call)).append(", ");
            }
            ClogLogger.logInfo(TAG, "Dates this was called: " + calldates.toString());
            ClogLogger.logInfo(TAG, "--------------------------------");


            // Totals are written cumulatively. For example, two calls today of 60 and 30 seconds,
            // one on Tuesday of 120, and one earlier this month of 10 give counters 2, 3 and 4 and
            // durations 90, 210 and 220.
            callLogObject.setDailyCounter(totalDailyCounter);
            callLogObject.setWeeklyCounter(totalDailyCounter + totalWeeklyCounter);
            callLogObject.setMonthlyCounter(totalDailyCounter + totalWeeklyCounter + totalMonthlyCounter);

            callLogObject.setDailyDuration(totalDailyDuration);
            callLogObject.setWeeklyDuration(totalDailyDuration + totalWeeklyDuration);
            callLogObject.setMonthlyDuration(totalDailyDuration + totalWeeklyDuration + totalMonthlyDuration);
        }
    }

    /**
     * Mutes the ringer, or restores its saved volume
     *
     * @param mute true to mute, false to restore
     */
    public void muteCall2(boolean mute) {
        ClogLogger.logInfo(TAG, "muteCall() mute = " + mute);

        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

            ClogLogger.logDebug(TAG, "muteCall() currentVolume=" + currentVolume);

            Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

            // The current level must be saved before it is set to 0; otherwise the saved value
            // would be 0. The saved value is whatever the ring volume is when mute is called.
            if (mute) {
                configs.getVolumeConfig().setSavedRingerVolume(currentVolume);
                setVolume2(audioManager, 0, mute);
            } else {
                // Unmuting first resets the audio mode to normal, then applies the level stored by
                // the last mute.
                audioManager.setMode(AudioManager.MODE_NORMAL);
                setVolume2(audioManager, configs.getVolumeConfig().getSavedRingerVolume(), mute);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Register call log observer - will call onChange() when new call is added to call log after
     * which you can read it immidiately from call log.
     *
     * @param callback handler the observer runs on; its callback receives the last call
     */
    public void registerCallLogListener(final PhoneCallHandler callback) {
        // The observer is installed only with READ_CALL_LOG; without it nothing is registered and
        // the callback never fires.
        if (PermissionUtils.isGranted(context, Manifest.permission.READ_CALL_LOG)) {
            // The handler is passed to ContentObserver, so onChange runs on that handler's thread.
            // The same object supplies the callback that receives the result.
            callLogObserver = new ContentObserver(callback) {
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

                    ClogLogger.logDebug(TAG, "onChange: selfChange=" + selfChange + ", uri=" +
                            uri.toString()
                    );

                    // Reads the newest call at the moment of the change. This can be null, and
                    // null is passed on to the callback unchanged.
                    CallLogObject callLogObject = readLastCall();

                    callback.getCallback().onResult(callLogObject);

                    // The observer unregisters itself after its first change, so each registration
                    // delivers at most one result.
                    context.getApplicationContext().getContentResolver().unregisterContentObserver(
                            this);

                    super.onChange(selfChange, uri);
                }
            };

            // notifyForDescendants is true, so changes to individual call rows also trigger
            // onChange. A second registration replaces the field, while an earlier observer stays
            // registered until it fires.
            context.getApplicationContext().getContentResolver().registerContentObserver(
                    CallLog.Calls.CONTENT_URI,
                    true,
                    callLogObserver
            );
        }
    }

    /**
     * Uses the context passed in, not the stored one, to reach the content resolver. It does
     * nothing once the field has been cleared.
     */
    public void unregisterCallLogListener(Context context) {
        if (callLogObserver != null) {
            ClogLogger.logDebug(TAG, "unregisterCallLogListener: ");

            context.getApplicationContext().getContentResolver()
                    .unregisterContentObserver(callLogObserver);

            callLogObserver = null;
        }
    }

    /**
     * Does all its work on a new thread and returns at once. The outcome is visible only through
     * the call-info cache in Configs.
     */
    public void readCallDetailsFromLog(final String phoneNumber, final String callerName1) {
        if (PermissionUtils.isGranted(context, Manifest.permission.READ_CALL_LOG)) {
            Thread cursorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (phoneNumber == null) {
                            ClogLogger.logWarn(TAG, "Phonenumber is null, can't readCallDetailsFromLog");
                            return;
                        }

                        // reset lastcall to empty string so that no old call info is used.
                        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

                        // Clearing the cache first means that any early return, null cursor or
                        // exception leaves an empty string instead of details from an earlier
                        // call.
                        configs.getCallInfoConfig().setCallInfoCache("");

                        String callerName = callerName1;

                        if (TextUtils.isEmpty(callerName1)) {
                            callerName = phoneNumber;
                        }

                        ClogLogger.logDebug(TAG, "readCallDetails thread callerName = " +
                                callerName
                        );

                        // splitPhoneNumber is called twice: element 0 is used as the local part
                        // and element 1 as the country code.
                        String localNumber = TelephonyUtil.splitPhoneNumber(
                                context,
                                phoneNumber
                        )[0].trim();

                        String numberWithCountryCode = TelephonyUtil.splitPhoneNumber(
                                context,
                                phoneNumber
                        )[1].trim();

                        // Builds the four forms the log may hold. For local part "12345678" and
                        // code "45" these are "12345678", "4512345678", "+4512345678" and
                        // "004512345678".
                        String ccNumber = numberWithCountryCode + localNumber;
                        String plusNumber = "+" + numberWithCountryCode + localNumber;
                        String doubleZeroNumber = "00" + numberWithCountryCode + localNumber;

                        ClogLogger.logDebug(TAG,
                                "Phonenumbers to query are: " + localNumber + ", " + ccNumber + ", " +
                                        plusNumber + ", " + doubleZeroNumber
                        );

                        final String selection = CallLog.Calls.NUMBER + " in(?,?,?,?)";
                        final String[] selectionArgs = new String[]{
                                localNumber,
                                ccNumber,
                                plusNumber,
                                doubleZeroNumber
                        };

                        String[] callLogProjection = new String[]{
                                CallLog.Calls.DURATION,
                                CallLog.Calls.DATE,
                                CallLog.Calls.TYPE
                        };

                        String sortOrder = CallLog.Calls.DATE + " DESC";

                        Cursor cursor = context.getApplicationContext().getContentResolver().query(
                                CallLog.Calls.CONTENT_URI,
                                callLogProjection,
                                selection,
                                selectionArgs,
                                sortOrder
                        );

                        if (cursor != null) {
                            ClogLogger.logDebug(TAG, "cursor count = " + cursor.getCount());

                            // A config value of 0 picks one of the three statistics at random. Any
                            // other value n selects n - 1, so 4 selects 3, which the check below
                            // may turn into 0 or 1.
                            int flak = configs.getCallInfoConfig().getCallInfoType();
                            Random random = new Random();
                            int randomInt;
                            if (flak == 0) {
                                randomInt = random.nextInt(3);
                            } else {
                                randomInt = flak - 1;
                            }

                            CallLogObject callLogObject = new CallLogObject();

                            // perPeriod is true, and the query sorts newest first, so the scan
                            // stops at the first call from before this month.
                            accumulateCallStats(cursor, true, callLogObject);

                            ClogLogger.logDebug(TAG, "callLogObject: " +
                                    callLogObject
                            );

                            long totalDuration = callLogObject.getRestCounter();

                            // With a total of 0, the choice is forced to the call counter. Choice
                            // 3 is only remapped when the total reaches 1000, to 0 or 1 at random
                            // if getDuration is positive and to 0 if not; otherwise 3 reaches the
                            // default branch and clears the cache.
                            if (totalDuration != 0) {
                                if (randomInt == 3 && totalDuration >= 1000) {
                                    if (callLogObject.getDuration() > 0) {
                                        randomInt = random.nextInt(2);
                                    } else {
                                        randomInt = 0;
                                    }
                                }
                            } else {
                                randomInt = 0;
                            }

                            ClogLogger.logDebug(TAG, "totalDuration = " +
                                    totalDuration + ",       random = " +
                                    randomInt
                            );

                            switch (randomInt) {
                                case 0:
                                    int totalCallCounter = callLogObject.getCounter();
                                    String callCounterPeriod = callLogObject.getTimeSpanSubtitle(context);

                                    ClogLogger.logDebug(TAG, "callCount = " +
                                            totalCallCounter + ",    callCounterPeriod = " +
                                            callCounterPeriod
                                    );

                                    // The "xxx" placeholder in the subtitle is replaced with the
                                    // caller's name, or with the number when no name was given,
                                    // and the count is appended. A -1 count or a missing subtitle
                                    // leaves the cache empty.
                                    if (callCounterPeriod != null && totalCallCounter != -1) {
                                        callCounterPeriod = callCounterPeriod.replace("xxx",
                                                callerName
                                        );

                                        configs.getCallInfoConfig().setCallInfoCache(callCounterPeriod + totalCallCounter);
                                    }
                                    break;
                                case 1:
                                    long callDuration = callLogObject.getDuration();
                                    String callDurationPeriod = callLogObject.getTimeSpanTitle(context);

                                    ClogLogger.logDebug(TAG, "callDuration = " +
                                            callDuration + ",    callDurationPeriod = " +
                                            callDurationPeriod
                                    );

                                    if (callDurationPeriod != null && callDuration != -1) {
                                        callDurationPeriod = callDurationPeriod.replace("xxx",
                                                callerName
                                        );

                                        // Appends the duration formatted as MM:SS to the title
                                        // with the name filled in, unless the title is missing or
                                        // the duration is -1.
                                        configs.getCallInfoConfig().setCallInfoCache(callDurationPeriod + formatDuration(callDuration));
                                    }
                                    break;
                                case 2:
                                    if (totalDuration != -1) {
                                        String totalCallDuration = Translations.getInstance(context).totalCallDurationText;

                                        totalCallDuration = totalCallDuration.replace(
                                                "xxx",
                                                callerName
                                        );

                                        ClogLogger.logDebug(TAG, "totalDuration = " +
                                                totalDuration + ",    totalCallDuration = " +
                                                totalCallDuration
                                        );

                                        // Uses the translated total-duration text with "xxx"
                                        // replaced by the name, followed by the total formatted as
                                        // MM:SS.
                                        configs.getCallInfoConfig().setCallInfoCache(totalCallDuration + formatDuration(totalDuration));
                                    }
                                    break;
                                default:
                                    // Any other choice, in practice an unremapped 3, stores an
                                    // empty string.
                                    configs.getCallInfoConfig().setCallInfoCache("");
                            }

                            cursor.close();

                            ClogLogger.logDebug(TAG, "callInfoCache = " +
                                    configs.getCallInfoConfig().getCallInfoCache()
                            );
                        } else {
                            ClogLogger.logWarn(TAG, "Cursor null, can't query contact");
                        }


                    } catch (Exception e) {
                        // Exceptions from splitting, querying or Configs are printed, and the
                        // cache keeps the empty string set at the start.
                        e.printStackTrace();
                    }
                }
            });

            cursorThread.start();
        } else {
            ClogLogger.logWarn(TAG, "readCallDetailsFromLog: Not permitted to use call log");
        }
    }
}
