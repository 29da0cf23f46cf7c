/*
 * Wraps Android's Log with per-level switches and splits long messages into logcat-sized chunks.
 * Each public log method checks its level flag and passes the message to logChunked. logChunked
 * slices the text and sends each piece to logInternal, which checks the flag for that priority
 * again and prints to logcat. When file logging is on and the singleton exists, logInternal also
 * hands the piece to writeToFile, which overwrites one file in a rotating set. All flags are
 * static and start false, so nothing is printed until setEnabled(true) is called on the instance
 * returned by getInstance.
 */
package com.calldorado.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClogLogger {


    /**
     * Created lazily by getInstance; logInternal writes files only once this is non-null, so file
     * output needs getInstance to have been called at least once.
     */
    private static ClogLogger instance;

    /**
     * Supplies the shared preferences and the private files directory for writeToFile; a null
     * context makes writeToFile switch file logging off.
     */
    private Context context;

    /**
     * Gates logVerbose, logInfo, logDebug and logDebugThrowable, plus the VERBOSE, INFO, DEBUG and
     * default branches of logInternal.
     */
    private static boolean debugEnabled = false;
    private static boolean warnEnabled = false;
    private static boolean errorEnabled = false;
    // Gates performance timing output
    private static boolean verboseEnabled = false;
    /**
     * Read only in logInternal's ASSERT branch and set only through setEnabled.
     */
    private static boolean wtfEnabled = false;

    /**
     * Set by setFileLogging; writeToFile resets it to false when there is no context.
     */
    private static boolean fileLoggingEnabled = false;
    /**
     * File names are this prefix plus the counter, e.g. Clog0, Clog1, and so on up to Clog1000.
     */
    private static String filePrefix = "Clog";
    /**
     * An inclusive upper bound: the counter takes the values 0 through 1000, so 1001 file names
     * are cycled.
     */
    private static int maxLogCount = 1000;

    /**
     * Flips on each togglePerformanceTimer call while verbose output is on, so calls pair up as
     * start and stop. One start time is shared by all tags.
     */
    private static boolean timerRunning = false;
    private static long timerStart;

    private ClogLogger(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy creation: only the context from the first call is kept, and contexts
     * passed later are ignored.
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


    // keep cycling through log numbers 0 - maxLogCount so we keep repeating the same files.
    private synchronized void writeToFile(String tag, String message) {

        // Without a context there is no preference store or files directory. File logging is
        // therefore turned off for all later calls rather than failing on each one.
        if (context == null) {
            fileLoggingEnabled = false;
            return;
        }

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());
        String currentTime = sdf.format(date);

        int logCounter;  // 0 - maxLogCount
        // The counter is kept in shared preferences, so the rotation resumes at the same file
        // after the process restarts.
        SharedPreferences sharedPreferences = context.getSharedPreferences("clogpref", Context.MODE_PRIVATE);
        logCounter = sharedPreferences.getInt("clogCounter", 0);

        try {
            File filename = new File(context.getFilesDir(), filePrefix + logCounter);
            // Opened with append set to false, so each call truncates the file. The file then
            // holds only the latest message written under that number, with no trailing newline.
            FileWriter writer = new FileWriter(filename, false);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(currentTime + "; " + "TAG: " + tag + "; " + "Log message: " + message);
            bufferedWriter.close();
            // Example with maxLogCount 1000: a stored 999 writes Clog999 and stores 1000; the next
            // call writes Clog1000 and stores 0.
            if (logCounter == maxLogCount) {
                logCounter = 0;
            } else {
                logCounter++;
            }
            // Reached only after the write succeeds. An IOException skips it, so the next call
            // reuses the same file number.
            sharedPreferences.edit().putInt("clogCounter", logCounter).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gated by debugEnabled, like logInternal's VERBOSE branch. A NullPointerException thrown
     * while chunking or logging is printed and swallowed, so callers never see it.
     */
    public static void logVerbose(String tag, String msg) {
        if (debugEnabled) {
            try {
                logChunked(Log.VERBOSE, tag, msg, null, null);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }


    public static void logInfo(String tag, String msg) {
        if (debugEnabled) {
            try {
                logChunked(Log.INFO, tag, msg, null, null);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            try {
                logChunked(Log.DEBUG, tag, msg, null, null);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * The throwable is passed with every chunk, so a long message repeats the stack trace once per
     * chunk.
     */
    public static void logDebugThrowable(String tag, String msg, Throwable throwable) {
        if (debugEnabled) {
            try {
                logChunked(Log.DEBUG, tag, msg, null, throwable);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * Gated by warnEnabled only, independent of the debug switch.
     */
    public static void logWarn(String tag, String msg) {
        if (warnEnabled) {
            try {
                logChunked(Log.WARN, tag, msg, null, null);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    public static void logWarnException(String tag, String msg, Exception e) {
        if (warnEnabled) {
            try {
                logChunked(Log.WARN, tag, msg, null, e);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    /**
     * Gated by errorEnabled; the exception variant below attaches the exception to each chunk.
     */
    public static void logError(String tag, String msg) {
        if (errorEnabled) {
            try {
                logChunked(Log.ERROR, tag, msg, null, null);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }

    public static void logErrorException(String tag, String msg, Exception e) {
        if (errorEnabled) {
            try {
                logChunked(Log.ERROR, tag, msg, null, e);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
    }


    /**
     * Measures wall-clock time between two calls. Example: a start at 1000 ms and a stop at 1250
     * ms logs "250ms" with priority 99, which logInternal prints at info level. While
     * verboseEnabled is false the timer does not flip, so changing the switch between calls shifts
     * the start/stop pairing.
     */
    public static void togglePerformanceTimer(String tag) {
        if (verboseEnabled) {
            timerRunning = !timerRunning;
            long millis;
            if (timerRunning) {
                timerStart = System.currentTimeMillis();
            } else {
                // The elapsed time is reported only when the clock has moved forward since the
                // start.
                if ((millis = System.currentTimeMillis()) > timerStart) {
                    if ((millis = millis - timerStart) > 0) {
                        // Priority 99 is not an Android level; logInternal handles it in its own
                        // case, gated by verboseEnabled.
                        logChunked(99, tag, "Performance logging in milis: " + millis + "ms.", null, null);
                    } else if (millis == 0) {
                        logChunked(Log.WARN, tag, "Performance logging 1 operation is faster than 1 millisecond", null, null);
                    } else {
                        logChunked(Log.ERROR, tag, "Performance logging failed - negative value", null, null);
                    }
                } else if (millis == timerStart) {
                    logChunked(Log.WARN, tag, "Performance logging 2 operation is faster than 1 millisecond", null, null);
                } else {
                    logChunked(Log.ERROR, tag, "Performance logging failed...negative performance value makes no sense (at least in this universe)", null, null);
                }
            }
        }
    }


    /**
     * This method breaks up a String into multiple messages of length approximately 3500 characters.
     * Chunks are prefixed with information related to where to find them for the purpose to allow stitching
     * together the whole uncut message by humans.
     *
     * @param logType                   Log priority
     * @param tag                       Log tag
     * @param originalMessage           The message too large for logcat
     * @param referenceToChunkedOutput  If you want to provide more information to a human in order to decipher what is relevant
     * @param error                     A Throwable to be logged along with each chunk
     */
    private static void logChunked(int logType, String tag, String originalMessage, String referenceToChunkedOutput,
                                   Throwable error) {

        // Example: a 7200-character message gives lastChunkIndex 2 and chunks "chunk 0 of 2"
        // [0,3500), "chunk 1 of 2" [3500,7000) and "chunk 2 of 2" [7000,7200). A null message is
        // passed through unsplit. The throwable is attached to every chunk, so its trace repeats.
        final int MAX_MESSAGE_SIZE = 3500;

        // if size fine continue
        if (originalMessage == null || originalMessage.length() <= MAX_MESSAGE_SIZE) {
            logInternal(logType, tag, originalMessage, error);
        } else {
            // Integer division. A length that is an exact multiple gives one more, empty, chunk:
            // 7000 characters yield lastChunkIndex 2, and chunk 2 starts at 7000 and holds no
            // text.
            int lastChunkIndex = originalMessage.length() / MAX_MESSAGE_SIZE;

            // iterate 1 position beyond end of source in order to catch last chunk (which may be smaller than MAX_MESSAGE_SIZE)
            for (int i = 0; i <= lastChunkIndex; i++) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder
                        .append("chunk ").append(i).append(" of ").append(lastChunkIndex)
                        .append(referenceToChunkedOutput == null ? "" : referenceToChunkedOutput).append(": ");
                int endPosition = MAX_MESSAGE_SIZE * (i + 1);
                if (i != 0) {
                    // Puts the text of each continuation chunk on its own line below the chunk
                    // header.
                    stringBuilder.append("\n");
                }
                // The final slice runs to the end of the string, so it may be shorter than 3500
                // characters.
                if (endPosition >= originalMessage.length()) {
                    stringBuilder.append(originalMessage.substring(MAX_MESSAGE_SIZE * i));
                } else {
                    stringBuilder.append(originalMessage.substring(MAX_MESSAGE_SIZE * i, endPosition));
                }
                stringBuilder.append("\n");
                logInternal(logType, tag, stringBuilder.toString(), error);
            }
        }
    }


    /**
     * Every line is prefixed with a space and printed only if the flag for its priority is on.
     * Priorities not listed fall to the default branch and print as verbose under debugEnabled.
     */
    private static void logInternal(int logType, String tag, String msg, Throwable throwable) {

        switch (logType) {
            // Performance log type
            case 99:
                if (verboseEnabled) {
                    Log.i(tag, " " + msg, throwable);
                }
                break;
            // Error
            case Log.ERROR:
                if (errorEnabled) {
                    Log.e(tag, " " + msg, throwable);
                }
                break;
            //Info
            case Log.INFO:
                if (debugEnabled) {
                    Log.i(tag, " " + msg, throwable);
                }
                break;
            //Debug
            case Log.DEBUG:
                if (debugEnabled) {
                    Log.d(tag, " " + msg, throwable);
                }
                break;
            // Warning
            case Log.WARN:
                if (warnEnabled) {
                    Log.w(tag, " " + msg, throwable);
                }
                break;
            // Verbose
            case Log.VERBOSE:
                if (debugEnabled) {
                    Log.v(tag, " " + msg, throwable);
                }
                break;
            //What a terrible failure
            case Log.ASSERT:
                if (wtfEnabled) {
                    Log.wtf(tag, " " + msg, throwable);
                }
                break;
            default:
                if (debugEnabled) {
                    Log.v(tag, " " + msg, throwable);
                }
                break;
        }

        // Independent of the level flags: a stop message sent at WARN by togglePerformanceTimer is
        // written to file even when warnEnabled is false. The file gets msg without the space
        // prefix but with any chunk header.
        if (fileLoggingEnabled && instance != null) {
            instance.writeToFile(tag, msg);
        }

    }

    //For logging on file
    public void setFileLogging(boolean enabled) {
        // An instance method that sets a static flag, so the setting applies to every static log
        // call.
        fileLoggingEnabled = enabled;
    }

    /**
     * Switches all five level flags together; no method here sets a single level.
     */
    public void setEnabled(boolean enabled) {
        errorEnabled = enabled;
        debugEnabled = enabled;
        warnEnabled = enabled;
        verboseEnabled = enabled;
        wtfEnabled = enabled;
    }
}
