/*
 * Stores and formats debugging data in SharedPreferences. Timestamps and a waterfall error go in
 * "investigation_prefs", a serialized network list goes in "NETWORK_SHARED_PREFS", and dark-mode
 * flags go in their own file. Writers store epoch milliseconds under a key, and readers turn them
 * into display text, treating 0 as not set. It also builds a padded ScrollView for a debug layout.
 * Every write uses apply, which commits in the background, but the in-memory change is visible at
 * once to later reads of the same preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;
import com.calldorado.util.CustomizationUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class InvestigationUtil {

    public static interface InvestigationListener{}

    private static final AtomicInteger idCounter = new AtomicInteger(1);

    private static final String TAG = InvestigationUtil.class.getSimpleName();

    public static ScrollView createScrollView (Context context) {
        ScrollView scrollView = new ScrollView(context);
        // These params assume a LinearLayout parent: a height of 0 with weight 2 makes the height
        // come from the parent's leftover space. The 20 dp margins and side padding are converted
        // to pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                2f
        );
        layoutParams.topMargin = CustomizationUtil.dpToPx(context, 20);
        layoutParams.bottomMargin = CustomizationUtil.dpToPx(context, 20);

        scrollView.setFillViewport(true);

        scrollView.setLayoutParams(layoutParams);
        scrollView.setPadding(
                CustomizationUtil.dpToPx(context, 20),
                0,
                CustomizationUtil.dpToPx(context, 20),
                0);

        return scrollView;
    }

    public static void saveNetworkList(Context context, NetworkModelList list) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("NETWORK_SHARED_PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        // The list is stored as its toString text, which loadNetworkList hands back to parseList,
        // so the two formats must match.
        prefsEditor.putString("NETWORK_STORED_LIST_AS_STRING",list.toString());
        prefsEditor.apply();
    }

    public static NetworkModelList loadNetworkList(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("NETWORK_SHARED_PREFS", Context.MODE_PRIVATE);
        // When nothing has been saved, parseList receives null.
        return new NetworkModelList().parseList(sharedPrefs.getString("NETWORK_STORED_LIST_AS_STRING",null));
    }

    public static void recordTimeMark(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Stores the current epoch milliseconds, which getTimeDiffText and getInvestigationValue
        // read back.
        editor.putLong(key, System.currentTimeMillis());

        editor.apply();
    }

    public static void setTimeMark(Context context, String key, long time) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putLong(key, time);

        editor.apply();
    }

    public static void setDarkModeDefaultChecked(Context context, String key, boolean darkModeChecked) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("dark_mode_default_checked", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        editor.putBoolean(key, darkModeChecked);

        editor.apply();
    }

    public static void clearTimeMark(Context context, String key) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        // Writes 0 rather than removing the key; readers treat 0 as unset and show "-".
        editor.putLong(key, 0);


        editor.apply();
    }

    public static String getTimeDiffText(Context context, String key1, String key2) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);

        // Missing keys read as 0. Example: key1=1000 and key2=1250 give " (diff = 250 ms)", while
        // an earlier key2 gives "diff = - " with no number. If only key2 is set, the difference is
        // its full epoch value.
        long diff = sharedPrefs.getLong(key2, 0) - sharedPrefs.getLong(key1, 0);

        return (diff < 0 ? "diff = - " : " (diff = " + diff + " ms)");
    }

    public static String getInvestigationValue(Context context, String key) {

        SharedPreferences sharedPrefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        StringBuilder value = new StringBuilder();

        // Times are shown in the device time zone as hours, minutes, seconds and milliseconds,
        // e.g. 13:05:09:042.
        Format formatter = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());

        // Each known key selects either a stored string or a stored timestamp; an unknown key
        // returns an empty string.
        if("INVESTIGATION_KEY_TRIGGER_NAME".equals(key)) {
            value.append(sharedPrefs.getString("INVESTIGATION_KEY_TRIGGER_NAME", ""));
        } else if("INVESTIGATION_KEY_TRIGGER_TIME_START".equals(key)) {
            long time = sharedPrefs.getLong("INVESTIGATION_KEY_TRIGGER_TIME_START", 0);
            value.append(time == 0 ? "-" : formatter.format(time));
        } else if("INVESTIGATION_KEY_LATEST_CALL_START".equals(key)) {
            long time = sharedPrefs.getLong("INVESTIGATION_KEY_LATEST_CALL_START", 0);
            value.append(time == 0 ? "-" : formatter.format(time));
        } else if("INVESTIGATION_KEY_LATEST_CALL_END".equals(key)) {
            long time = sharedPrefs.getLong("INVESTIGATION_KEY_LATEST_CALL_END", 0);
            value.append(time == 0 ? "-" : formatter.format(time));
        } else if("INVESTIGATION_KEY_WATERFALL_ERROR".equals(key)) {
            value.append(sharedPrefs.getString("INVESTIGATION_KEY_WATERFALL_ERROR", ""));
        } else if("INVESTIGATION_KEY_AFTERCALL_STARTED".equals(key)) {
            long time = sharedPrefs.getLong("INVESTIGATION_KEY_AFTERCALL_STARTED", 0);
            value.append(time == 0 ? "-" : formatter.format(time));
        } else if("INVESTIGATION_KEY_AFTERCALL_CREATED".equals(key)) {
            long time = sharedPrefs.getLong("INVESTIGATION_KEY_AFTERCALL_CREATED", 0);
            value.append(time == 0 ? "-" : formatter.format(time));
        } else if("INVESTIGATION_KEY_WIC_STARTED".equals(key)) {
            long time = sharedPrefs.getLong("INVESTIGATION_KEY_WIC_STARTED", 0);
            value.append(time == 0 ? "-" : formatter.format(time));
        } else if("INVESTIGATION_KEY_WIC_CREATED".equals(key)) {
            long time = sharedPrefs.getLong("INVESTIGATION_KEY_WIC_CREATED", 0);
            value.append(time == 0 ? "-" : formatter.format(time));
        } else if("INVESTIGATION_KEY_WIC_DESTROYED".equals(key)) {
            long time = sharedPrefs.getLong("INVESTIGATION_KEY_WIC_DESTROYED", 0);
            value.append(time == 0 ? "-" : formatter.format(time));
        } else if("INVESTIGATION_KEY_NETWORK_COMM_END".equals(key)) {
            long time = sharedPrefs.getLong("INVESTIGATION_KEY_NETWORK_COMM_END", 0);
            // Only this key shows -1 literally as "-1" and 0 as "-"; the other timestamp keys
            // would format -1 as a time.
            if(time == 0) {
                value.append("-");
            } else if(time == -1) {
                value.append("-1");
            } else {
                value.append(formatter.format(time));
            }
        } else if("INVESTIGATION_KEY_SERVER_RESULT".equals(key)) {
            long time = sharedPrefs.getLong("INVESTIGATION_KEY_SERVER_RESULT", 0);
            value.append(time == 0 ? "-" : formatter.format(time));
        }

        return value.toString();
    }

    public static void setWaterfallError(Context context, String error) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("INVESTIGATION_KEY_WATERFALL_ERROR", error);
        editor.apply();
    }

    public static void registerListener(Context context, InvestigationListener listener) {

    }


    public static String formatTimestamp(String timestamp) {
        // timestamp must not be null, because isEmpty runs before the try. A non-numeric value
        // throws NumberFormatException inside the try and yields "".
        if(timestamp.isEmpty()) return "";
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(timestamp));
            // Hours, minutes and seconds are zero-padded but milliseconds are not: 5 ms past
            // 13:05:09 prints 13:05:09.5, with a dot as the separator rather than the colon used
            // by getInvestigationValue.
            return String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) + ":" +

                    String.format("%02d", calendar.get(Calendar.MINUTE)) + ":" +
                    String.format("%02d", calendar.get(Calendar.SECOND)) + "." +
                    calendar.get(Calendar.MILLISECOND);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
