/*
 * Routes log calls through static per-level flags to android.util.Log and can also copy each
 * logged piece into its own small file in the app's files directory. Each public level method
 * checks its flag and hands off to logChunked, which splits long text and calls logToSystem once
 * per piece. logToSystem checks the level flag again, writes to Log, then writes to file when file
 * logging is on and the singleton exists. All flags start false, so nothing is logged until
 * setEnabled(true) is called on the instance from getInstance. The file index is kept in
 * SharedPreferences, so numbering continues across process restarts.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClogLogger {

    // Log type used for performance measurements
    private static final int PERF_LOG_TYPE = 99;

    /**
     * verbose, info and debug output all share this flag, and unknown log types in logToSystem are
     * gated by it too.
     */
    private static boolean debugEnabled = false;
    private static boolean warnEnabled = false;
    private static boolean errorEnabled = false;
    private static boolean perfEnabled = false;
    private static boolean wtfEnabled = false;
    /**
     * Set by the first getInstance call; writeToFile needs it for both the preferences and the
     * files directory.
     */
    private Context appContext;
    /**
     * setEnabled does not change this flag. Even when it is on, files are written only after
     * getInstance has created the singleton.
     */
    private static boolean fileLogEnabled = false;
    private static String filePrefix = "Clog";
    /**
     * Highest file index before the counter wraps to 0, so indices 0 through 1000 are used, 1001
     * files in all, and each file is overwritten when its index comes round again.
     */
    private static int maxFileCount = 1000;

    public void setFileLoggingEnabled(boolean fileLoggingEnabled) {
        fileLogEnabled = fileLoggingEnabled;
    }

    private ClogLogger(Context appContext) {
        this.appContext = appContext;
    }

    private static ClogLogger instance;

    /**
     * Only the first caller's context is stored; later calls get the same instance whatever
     * context they pass.
     */
    public static ClogLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (ClogLogger.class) {
                if (instance == null) {
                    instance = new ClogLogger(context);
                }
            }
        }
        return instance;
    }

    /**
     * Writes <b>msg</b> to a file on the device.
     *
     * @param TAG the tag of the log statement.
     * @param msg the <b>msg</b> to write.
     */
    private synchronized void writeToFile(String TAG, String msg) {

        // Without a context there is nowhere to write, so file logging is switched off for all
        // later calls instead of being retried.
        if (appContext == null) {
            fileLogEnabled = false;
            return;
        }

        Date date = new Date(System.currentTimeMillis()); // now

        SharedPreferences sharedPref = appContext.getSharedPreferences("clogpref", Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());

        // Reads the index for this write; the method's lock keeps this read, and the commit below,
        // in order within one process.
        int counter = sharedPref.getInt("clogCounter", 0);
        int oldCounter = counter;

        try {
            // Each call writes one line into its own file named prefix plus index, for example
            // Clog42, replacing whatever that index held before because append is false.
            File file = new File(appContext.getFilesDir(), filePrefix + String.valueOf(counter));
            Writer writer = new BufferedWriter(new FileWriter(file, false));
            String dateTimeString = sdf.format(date);
            writer.write(dateTimeString + "; " + "TAG: " + TAG + "; " + "Log message: " + msg);
            writer.close();
            // The wrap test uses the index just written: after writing Clog1000 the next index is
            // 0, and after Clog999 it is 1000.
            if (oldCounter == maxFileCount) {
                counter = 0;
            } else {
                ++counter;
            }
            // commit writes synchronously, so the next call sees the advanced index, even after a
            // restart. On IOException the index is not advanced and the same file is used next
            // time.
            sharedPref.edit().putInt("clogCounter", counter).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated by debugEnabled because there is no separate verbose flag; a NullPointerException
     * raised while logging is printed instead of passed to the caller.
     */
    public static void verbose(@Nullable final String referenceTag, @NonNull final String logText) {
        if (debugEnabled) {
            try {
                logChunked(Log.VERBOSE, referenceTag, logText, null, null);
            } catch (NullPointerException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Info output also depends on debugEnabled rather than on a flag of its own.
     */
    public static void info(@Nullable final String referenceTag, @NonNull final String logText) {
        if (debugEnabled) {
            try {
                logChunked(Log.INFO, referenceTag, logText, null, null);
            } catch (NullPointerException err) {
                err.printStackTrace();
            }
        }
    }

    public static void debug(@Nullable final String referenceTag, @NonNull final String logText) {
        if (debugEnabled) {
            try {
                logChunked(Log.DEBUG, referenceTag, logText, null, null);
            } catch (NullPointerException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * When the text is split into chunks, the throwable is attached to every chunk.
     */
    public static void debug(@Nullable final String referenceTag, @NonNull final String logText, final Throwable ex) {
        if (debugEnabled) {
            try {
                logChunked(Log.DEBUG, referenceTag, logText, null, ex);
            } catch (NullPointerException err) {
                err.printStackTrace();
            }
        }
    }

    public static void warn(@Nullable final String referenceTag, @NonNull final String warningText) {
        if (warnEnabled) {
            try {
                logChunked(Log.WARN, referenceTag, warningText, null, null);
            } catch (NullPointerException err) {
                err.printStackTrace();
            }
        }
    }

    public static void warn(@Nullable final String referenceTag, @NonNull final String warningText, final Exception ex) {
        if (warnEnabled) {
            try {
                logChunked(Log.WARN, referenceTag, warningText, null, ex);
            } catch (NullPointerException err) {
                err.printStackTrace();
            }
        }
    }

    public static void error(@Nullable final String referenceTag, @NonNull final String errorMsg) {
        if (errorEnabled) {
            try {
                logChunked(Log.ERROR, referenceTag, errorMsg, null, null);
            } catch (NullPointerException err) {
                err.printStackTrace();
            }
        }
    }

    public static void error(@Nullable final String referenceTag, @NonNull final String errorMsg, final Exception ex) {
        if (errorEnabled) {
            try {
                logChunked(Log.ERROR, referenceTag, errorMsg, null, ex);
            } catch (NullPointerException err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * <strong>_poor man's_</strong> performance logging utility. It logs the number of
     * milliseconds between two consecutive calls to this method.
     * <p>Usage:
     * <br>
     * <b>ClogLogger.perfLog</b>("String to sort log statement");<br><br>
     * [[ complex sequence of very expensive operations ]]<br><br>
     * <b>ClogLogger.perfLog</b>("The same String to sort log statement as above");
     * <br><br><i>This should only be used for coarse performance logging and NOT at all for real measuring!</i>
     */
    public static void perfLog(@Nullable final String referenceTag) {
        // The timer is one static pair for the whole process, so calls pair up by order alone: a
        // call with any tag stops a timer started under another tag.
        if (perfEnabled) {
            // The first, third, fifth and later odd calls start the timer; each even call stops it
            // and logs.
            perfTimerRunning = !perfTimerRunning;
            if (perfTimerRunning) {
                perfStartMillis = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                long measured = 0;
                // Example: a start of 1000 ms and a now of 1250 ms give measured 250 and a
                // PERF_LOG_TYPE line ending "250ms."; now equal to the start takes the WARN
                // branch, and now earlier than the start, as after a clock change, takes the ERROR
                // branch.
                if (now > perfStartMillis) {
                    measured = now - perfStartMillis;
                    if (measured > 0) {
                        logChunked(PERF_LOG_TYPE, referenceTag, "Performance logging in milis: " + measured + "ms.", null, null);

                    } else if (measured == 0) {
                        logChunked(Log.WARN, referenceTag, "Performance logging 1 operation is faster than 1 millisecond", null, null);
                    } else {
                        logChunked(Log.ERROR, referenceTag, "Performance logging failed - negative value", null, null);
                    }
                } else if (now == perfStartMillis) {
                    logChunked(Log.WARN, referenceTag, "Performance logging 2 operation is faster than 1 millisecond", null, null);
                } else {
                    logChunked(Log.ERROR, referenceTag, "Performance logging failed...negative performance value makes no sense (at least in this universe)", null, null);
                }
            }
        }
    }

    /**
     * Example: 8000 characters give numberOfChunks 8000/3500 = 2, so three pieces are logged,
     * covering 0-3500, 3500-7000 and 7000-8000, headed "chunk 0 of 2: " through "chunk 2 of 2: ".
     * Text of 3500 characters or fewer, or null, goes out in one call with no header.
     */
    private static void logChunked(int logType, String TAG, String s, String prefix, Throwable throwable) {
        int chunkSize = 3500;
        int indexFrom;
        int indexTo;
        int numberOfChunks;
        int chunkNumber;
        if (s != null && s.length() > chunkSize) {
            numberOfChunks = (s.length()/chunkSize);
            for (chunkNumber = 0; chunkNumber <= numberOfChunks; chunkNumber++) {
                indexFrom = chunkSize * chunkNumber;
                indexTo = (chunkSize * (chunkNumber + 1));
                StringBuilder sb = new StringBuilder();
                sb.append("chunk ").append(chunkNumber).append(" of ").append(numberOfChunks).append(prefix == null ? "" : prefix).append(": ");

                // Every chunk after the first starts its text on a new line below the header.
                if (chunkNumber != 0) {
                    sb.append("\n");
                }
                // The last chunk takes the rest of the string, because indexTo would run past its
                // end.
                if (indexTo >= s.length()) {
                    sb.append(s.substring(chunkSize * chunkNumber));
                } else {
                    sb.append(s.substring(indexFrom, indexTo));
                }
                sb.append("\n");
                logToSystem(logType, TAG, sb.toString(), throwable);
            }
        } else {
            logToSystem(logType, TAG, s, throwable);
        }
    }

    /**
     * This is a second gate: each type is checked again against its own flag, so perfLog's WARN
     * and ERROR lines show only if those flags are on as well. Every message gets one leading
     * space, PERF_LOG_TYPE goes to Log.i and any unknown type goes to Log.v under debugEnabled.
     */
    private static void logToSystem(final int logType,
                                    @Nullable final String referenceTag,
                                    @NonNull final String logText,
                                    final Throwable throwable) {
        String msg;
        switch (logType) {
            case Log.VERBOSE:
                if (debugEnabled) {
                    msg = " ";
                    Log.v(referenceTag, msg + logText, throwable);
                }
                break;
            case Log.DEBUG:
                if (debugEnabled) {
                    msg = " ";
                    Log.d(referenceTag, msg + logText, throwable);
                }
                break;
            case Log.INFO:
                if (debugEnabled) {
                    msg = " ";
                    Log.i(referenceTag, msg + logText, throwable);
                }
                break;
            case PERF_LOG_TYPE:
                if (perfEnabled) {
                    msg = " ";
                    Log.i(referenceTag, msg + logText, throwable);
                }
                break;
            case Log.ERROR:
                if (errorEnabled) {
                    msg = " ";
                    Log.e(referenceTag, msg + logText, throwable);
                }
                break;
            case Log.WARN:
                if (warnEnabled) {
                    msg = " ";
                    Log.w(referenceTag, msg + logText, throwable);
                }
                break;
            case Log.ASSERT:
                if (wtfEnabled) {
                    msg = " ";
                    Log.wtf(referenceTag, msg + logText, throwable);
                }
                break;
            default:
                if (debugEnabled) {
                    msg = " ";
                    Log.v(referenceTag, msg + logText, throwable);
                }
        }
        // The file copy is written after the switch whatever the level flag decided, and it stores
        // the text without the leading space.
        if (fileLogEnabled && instance != null) {
            instance.writeToFile(referenceTag, logText);
        }
    }

    /**
     * True between a perfLog call that started the timer and the call that stops it.
     */
    private static boolean perfTimerRunning = false;
    /**
     * Wall-clock start of the current perfLog measurement, in milliseconds.
     */
    private static long perfStartMillis = 0l;

    /**
     * Enables or disables all log levels.
     */
    public void setEnabled(boolean bEnable) {
        // File logging is left as it was; only setFileLoggingEnabled changes it.
        errorEnabled = bEnable;
        debugEnabled = bEnable;
        warnEnabled = bEnable;
        perfEnabled = bEnable;
        wtfEnabled = bEnable;
    }
}
