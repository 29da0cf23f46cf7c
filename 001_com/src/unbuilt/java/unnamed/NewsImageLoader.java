/*
 * Helpers for a news list: they turn timestamps into relative-time phrases, decide whether a
 * refresh interval has passed, and load article images with a category-icon fallback.
 * getTimeAgoFromString parses a colon-separated local timestamp with parseTimestamp and passes the
 * millis to getTimeAgo. loadNewsImage hides the shimmer, sets a background, then loads through
 * Picasso; its error callback picks an icon with getCategoryImageRes, and caught exceptions end in
 * setFallbackImage. All members are static, and no state is kept between calls.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.util.CustomizationUtil;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public abstract class NewsImageLoader {
    private static final long MINUTE_MILLIS = 60 * 1000L;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    public static String getTimeAgo(Context context, long time) {

        // Values below 10^12 are taken as seconds, so 1,600,000,000 becomes 1,600,000,000,000 ms,
        // while current millisecond timestamps are already above 10^12.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future and non-positive times return null, which callers receive unchanged.
        if (time > now || time <= 0) {
            return null;
        }

        LocalizedStrings.Strings s = LocalizedStrings.getInstance(context);

        // Bands by elapsed time: under 1 min is just now, under 2 min is one minute, under 50 min
        // is N minutes (45 min gives 45), under 90 min is an hour, under 24 h is N hours (5 h 40
        // min gives 5 by integer division), under 48 h is yesterday, and anything longer is N days
        // (3.5 days gives 3). N replaces XXX in the localized text.
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return s.justNow;
        } else if (diff < 2 * MINUTE_MILLIS) {
            return s.oneMinuteAgo;
        } else if (diff < 50 * MINUTE_MILLIS) {
            return s.minutesAgo.replace("XXX", ((diff / MINUTE_MILLIS)) + "");
        } else if (diff < 90 * MINUTE_MILLIS) {
            return s.anHourAgo;
        } else if (diff < 24 * HOUR_MILLIS) {
            return s.hoursAgo.replace("XXX", ((diff / HOUR_MILLIS)) + "");
        } else if (diff < 48 * HOUR_MILLIS) {
            return s.yesterday;
        } else {
            return s.daysAgo.replace("XXX", ((diff / DAY_MILLIS)) + "");
        }
    }

    public static boolean isRefreshDue(Context ctx) {

        Configs configs = CalldoradoApplication.getInstance(ctx).getConfigs();
        long lastTryTimestamp = configs.getCommunicationConfig().getLastRefreshTime();
        int refreshInterval = configs.getCommunicationConfig().getRefreshIntervalMinutes();

        // The interval is given in minutes, so 30 becomes 1,800,000 ms; a refresh is due only when
        // strictly more time than that has passed since the stored last-refresh time.
        return System.currentTimeMillis() - lastTryTimestamp > (refreshInterval * 60 * 1000);
    }


    /**
     * Parses year:month:day:hour:minute:second in the device time zone. Month is one-based; hour,
     * minute and second are set as given. Fewer than six parts or a
     * non-numeric part throws.
     */
    public static long parseTimestamp(String timestamp) {
        // Starts from the current time, and the parser does not set the millisecond field, so it
        // keeps its current value.
        Calendar scheduledTime = Calendar.getInstance();
        //Input timestamp example: 2017:8:28:1:8:49
        String[] timestampParts = timestamp.split(":", -1);
        scheduledTime.set(Calendar.YEAR, Integer.parseInt(timestampParts[0]));
        // Calendar months are zero-based, so input 8 becomes month 7, which is August.
        scheduledTime.set(Calendar.MONTH, Integer.parseInt(timestampParts[1]) - 1);
        scheduledTime.set(Calendar.DATE, Integer.parseInt(timestampParts[2]));
        scheduledTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timestampParts[3]));
        scheduledTime.set(Calendar.MINUTE, Integer.parseInt(timestampParts[4]));
        scheduledTime.set(Calendar.SECOND, Integer.parseInt(timestampParts[5]));

        return scheduledTime.getTimeInMillis();
    }

    public static String getTimeAgoFromString(Context context, String timestamp) {
        try {
            // Only exceptions, such as from a malformed or short timestamp, fall back to the raw
            // string; a future time still returns getTimeAgo's null.
            long rawTimestamp = parseTimestamp(timestamp);
            return getTimeAgo(context, rawTimestamp);
        } catch (Exception ignored) {
        }
        return timestamp;
    }

    public static void loadNewsImage(final Context context, String url,
                                     final AppCompatImageView imageView, final ShimmerFrameLayout shimmer,
                                     final String category) {
        // The shimmer is hidden before the request starts, so no loading animation shows while the
        // image loads.
        shimmer.stopShimmer();
        shimmer.setVisibility(View.GONE);
        ColorCustomization customization = CalldoradoApplication.getInstance(context).getColorCustomization();
        // This background shows behind the image and around padded icons: the customized main
        // color when color customization is on, otherwise a fixed light grey.
        if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isColorCustomEnabled()) {
            imageView.setBackgroundColor(customization.getMainColor(false));

        } else {
            imageView.setBackgroundColor(Color.parseColor("#e8e8e8"));
        }

        // Null or empty urls are replaced with a fixed non-empty string, because Picasso rejects
        // an empty path when load is called.
        if (TextUtils.isEmpty(url)) {
            url = "randomUrl";
        }
        try {
            // Images are decoded to fit within 1080x720, and smaller images are not enlarged.
            Picasso.get().load(url).resize(1080, 720).onlyScaleDown().into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    try {
                        // Clears padding that an earlier fallback or generic icon may have left on
                        // this view.
                        imageView.setPadding(0, 0, 0, 0);
                        shimmer.stopShimmer();
                        shimmer.setVisibility(View.GONE);
                    } catch (Exception e) {
                        setFallbackImage(context, imageView);
                    }
                }

                @Override
                public void onError(Exception e) {
                    try {
                        shimmer.stopShimmer();
                        shimmer.setVisibility(View.GONE);

                        // A null category throws in the switch and ends up in setFallbackImage
                        // through the catch below.
                        int resource = getCategoryImageRes(category);

                        // Only the generic icon gets 20 dp padding; category icons fill the view.
                        if (resource == R.drawable.cdo_ic_cdo_ic_livenews_generic) {
                            int padding = CustomizationUtil.convertDpToPixel(20, context);
                            imageView.setPadding(padding, padding, padding, padding);

                        }
                        imageView.setImageResource(resource);
                    } catch (Exception e1) {
                        setFallbackImage(context, imageView);
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures thrown right away while building or starting the request.
            setFallbackImage(context, imageView);
        }
    }

    /**
     * Shows the generic icon with 20 dp padding on every side; any failure here is dropped and the
     * view stays as it was.
     */
    public static void setFallbackImage(Context context, ImageView imageView) {
        try {
            int padding = CustomizationUtil.convertDpToPixel(20, context);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setImageResource(R.drawable.cdo_ic_cdo_ic_livenews_generic);
        } catch (Exception ex) {
        }
    }

    // Maps a news category id to its placeholder icon
    public static int getCategoryImageRes(String category) {
        // Needs an exact, case-sensitive match with one of eight fixed ids; any other string
        // returns the generic icon, and null throws NullPointerException from the switch.
        switch (category) {
            case "i2-d29d00c2-1c01-4412-b121-f11fa7e811ff":
                return R.drawable.cdo_ic_livenews_world;
            case "i2-5d899265-3db3-42a9-aa2f-00ad81516a6e":
                return R.drawable.cdo_ic_livenews_entertainment;
            case "i2-a580f59c-6e1f-4c1e-8a2c-3af7546f8b95":
                return R.drawable.cdo_ic_livenews_health;
            case "i2-b2ab57ab-9059-4949-9cc3-1284081b187c":
                return R.drawable.cdo_ic_livenews_business;
            case "i2-e92ffb9c-98a8-48c6-ae50-2c277b0d0a1c":
                return R.drawable.cdo_ic_livenews_sport;
            case "i2-58dad5b0-556f-4154-a8f2-2fc8f34cad60":
                return R.drawable.cdo_ic_livenews_nation;
            case "i2-72d05a7d-c5be-428c-99fb-e2caddc6a885":
                return R.drawable.cdo_ic_livenews_technology;
            case "i2-ec2166ba-0285-4b6f-99dd-703ab6a563a2":
                return R.drawable.cdo_ic_livenews_science;
            default:
                return R.drawable.cdo_ic_cdo_ic_livenews_generic;
        }
    }
}
