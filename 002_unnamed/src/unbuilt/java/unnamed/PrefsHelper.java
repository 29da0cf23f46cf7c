package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calldorado.configs.AdConfig;
import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;
import com.calldorado.util.CustomizationUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for the investigation and network preference files, plus small formatting tasks.
 * Each call reopens its named preferences file and writes with apply(), so the disk write happens
 * asynchronously.
 */
public abstract class PrefsHelper {

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    public static ScrollView createScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);

        // Zero height with weight 2 makes the height come from the parent LinearLayout's leftover
        // space, shared out by weight. The weight only has an effect inside a vertical
        // LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0,
                2f
        );
        params.topMargin = CustomizationUtil.dpToPx(context, 20);
        params.bottomMargin = CustomizationUtil.dpToPx(context, 20);
        // Stretches short content to at least the visible height.
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(params);
        scrollView.setPadding(CustomizationUtil.dpToPx(context, 20), 0, CustomizationUtil.dpToPx(context, 20), 0);

        return scrollView;
    }

    /**
     * Stores the list in its toString() form. loadNetworkList parses this same string, so the two
     * formats must stay in step.
     */
    public static void saveNetworkList(Context context, NetworkModelList list) {
        SharedPreferences prefs = context.getSharedPreferences("NETWORK_SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("NETWORK_STORED_LIST_AS_STRING", list.toString());
        editor.apply();
    }

    public static NetworkModelList loadNetworkList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("NETWORK_SHARED_PREFS", Context.MODE_PRIVATE);
        // When nothing has been stored yet, fromString is passed null.
        return new NetworkModelList().fromString(sharedPreferences.getString("NETWORK_STORED_LIST_AS_STRING", null));
    }

    /**
     * Stores wall-clock milliseconds. formatTimeDiff, loadInvestigationTime and
     * formatInvestigationValue read these keys back from investigation_prefs.
     */
    public static void recordCurrentTime(Context context, String prefKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(prefKey, System.currentTimeMillis());
        editor.apply();
    }

    public static void saveInvestigationLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void saveInvestigationString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String loadInvestigationString(Context context, String key, String placeholder) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, placeholder);
    }

    /**
     * Writes to its own preferences file, not investigation_prefs.
     */
    public static void saveDarkModeDefault(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("dark_mode_default_checked", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Writes -1 rather than removing the key, so readers that default to 0 see -1 and not the
     * absent value.
     */
    public static void clearInvestigationValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, -1);
        editor.apply();
    }

    /**
     * A missing key reads as 0. If the start is missing, the end timestamp itself becomes the
     * diff: end 5000 with no start gives " (diff = 5000 ms)". A negative diff gives "diff = - ",
     * which has no parentheses.
     */
    public static String formatTimeDiff(Context context, String startKey, String endKey) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        long diff = sharedPreferences.getLong(endKey, 0) - sharedPreferences.getLong(startKey, 0);
        if (diff < 0) {
            return "diff = - ";
        } else {
            return " (diff = " + diff + " ms)";
        }
    }

    public static void updateAdConfigCounters(AdConfig adConfig) {
        // Store the timestamp and increment the counter
        adConfig.setCounterTimestamp(System.currentTimeMillis());
        adConfig.setCounter(adConfig.getCounter() + 1);
    }

    /**
     * Returns 0 when the key was never written.
     */
    public static long loadInvestigationTime(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, 0);
    }

    /**
     * Builds display text for one known key. A null or unrecognised key gives an empty string.
     * Timestamps of 0 show as "-"; others are formatted in the default locale and time zone.
     */
    public static String formatInvestigationValue(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        Format sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        StringBuilder builder = new StringBuilder();

        if (key == null) {
            return builder.toString();
        }

        switch (key) {
            case "INVESTIGATION_KEY_TRIGGER_NAME":
                builder.append(sharedPreferences.getString("INVESTIGATION_KEY_TRIGGER_NAME", ""));
                break;
            case "INVESTIGATION_KEY_TRIGGER_TIME_START":
                long triggerTimeStart = sharedPreferences.getLong("INVESTIGATION_KEY_TRIGGER_TIME_START", 0);
                builder.append(triggerTimeStart == 0 ? "-" : sdf.format(triggerTimeStart));
                break;
            case "INVESTIGATION_KEY_LATEST_CALL_START":
                long latestCallStart = sharedPreferences.getLong("INVESTIGATION_KEY_LATEST_CALL_START", 0);
                builder.append(latestCallStart == 0 ? "-" : sdf.format(latestCallStart));
                break;
            case "INVESTIGATION_KEY_LATEST_CALL_END":
                long latestCallEnd = sharedPreferences.getLong("INVESTIGATION_KEY_LATEST_CALL_END", 0);
                builder.append(latestCallEnd == 0 ? "-" : sdf.format(latestCallEnd));
                break;
            case "INVESTIGATION_KEY_WATERFALL_ERROR":
                builder.append(sharedPreferences.getString("INVESTIGATION_KEY_WATERFALL_ERROR", ""));
                break;
            case "INVESTIGATION_KEY_AFTERCALL_STARTED":
                long aftercallStarted = sharedPreferences.getLong("INVESTIGATION_KEY_AFTERCALL_STARTED", 0);
                builder.append(aftercallStarted == 0 ? "-" : sdf.format(aftercallStarted));
                break;
            case "INVESTIGATION_KEY_AFTERCALL_CREATED":
                long aftercallCreated = sharedPreferences.getLong("INVESTIGATION_KEY_AFTERCALL_CREATED", 0);
                builder.append(aftercallCreated == 0 ? "-" : sdf.format(aftercallCreated));
                break;
            case "INVESTIGATION_KEY_WIC_STARTED":
                long wicStarted = sharedPreferences.getLong("INVESTIGATION_KEY_WIC_STARTED", 0);
                builder.append(wicStarted == 0 ? "-" : sdf.format(wicStarted));
                break;
            case "INVESTIGATION_KEY_WIC_CREATED":
                long wicCreated = sharedPreferences.getLong("INVESTIGATION_KEY_WIC_CREATED", 0);
                builder.append(wicCreated == 0 ? "-" : sdf.format(wicCreated));
                break;
            case "INVESTIGATION_KEY_WIC_DESTROYED":
                long wicDestroyed = sharedPreferences.getLong("INVESTIGATION_KEY_WIC_DESTROYED", 0);
                builder.append(wicDestroyed == 0 ? "-" : sdf.format(wicDestroyed));
                break;
            // Despite the variable name, this case reads the END key. It is the only case that
            // shows -1, as written by clearInvestigationValue, literally.
            case "INVESTIGATION_KEY_NETWORK_COMM_END":
                long networkCommStart = sharedPreferences.getLong("INVESTIGATION_KEY_NETWORK_COMM_END", 0);

                if (networkCommStart == 0) {
                    builder.append("-");
                } else if (networkCommStart == -1) {
                    builder.append("-1");
                } else {
                    builder.append(sdf.format(networkCommStart));
                }
                break;
            case "INVESTIGATION_KEY_SERVER_RESULT":
                long serverResult = sharedPreferences.getLong("INVESTIGATION_KEY_SERVER_RESULT", 0);
                builder.append(serverResult == 0 ? "-" : sdf.format(serverResult));
                break;
        }

        return builder.toString();
    }

    private static final String TAG = PrefsHelper.class.getSimpleName();

    /**
     * Check if a given value is valid percentage format
     *
     * @param percent to check if it contains a valid
     * @return true if the value is valid percentage format
     */
    public static boolean isValidPercent(String percent) {
        // Accepts whole numbers 0 to 100 only: one or two digits, or exactly "100". "05" passes;
        // "101", "-1" and "50.5" fail. A null argument throws NullPointerException.
        Pattern pattern = Pattern.compile("^(100|[0-9]{1,2})$");
        Matcher matcher = pattern.matcher(percent);

        if (!matcher.matches()) {
            return false;
        }
        return true;
    }


    /**
     * 0 means "no value" and is shown as "N/A". Any other value is formatted in the default time
     * zone.
     */
    public static String formatDate(long timestamp) {
        if (timestamp == 0) {
            return "N/A";
        }
        Date date = new Date(timestamp);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
        return sdf.format(date);
    }

}
