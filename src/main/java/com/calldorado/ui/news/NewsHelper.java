/*
 * Static helpers for the news cards: a localized "time ago" phrase for a publish time, a
 * refresh-due check against stored config values, Picasso image loading behind a shimmer, a topic
 * fallback icon, and wiping cached news. The String overload of formatTimeAgo parses with
 * parseTimestamp and then delegates to the numeric one. loadImage falls back to getTopicIconRes or
 * showPlaceholderImage when loading fails, and clearNewsCache resets the last-fetch time that
 * isRefreshDue reads.
 */
package com.calldorado.ui.news;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.news.db.NewsDatabaseKotlin;
import com.calldorado.util.CustomizationUtil;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

import unnamed.LocalizedStrings;

public abstract class NewsHelper {

    @Nullable
    public static String formatTimeAgo(Context context, long publishedMillis) {
        // Values under 10^12 are taken as seconds and scaled to milliseconds, so a 10-digit
        // seconds value gains three zeros.
        if (publishedMillis < 1_000_000_000_000L) {
            publishedMillis *= 1000L;
        }
        long now = System.currentTimeMillis();
        // A time in the future, or at or before the epoch, yields null instead of a phrase.
        if (publishedMillis > now || publishedMillis <= 0) {
            return null;
        }

        LocalizedStrings.Base translations = LocalizedStrings.getInstance(context);


        long duration = now - publishedMillis;

        String str = null;

        // The buckets are under 1 min, under 2 min, under 50 min, under 90 min, under 24 h, under
        // 48 h, then days. Counts use integer division and replace the XXX marker. For example,
        // 100 minutes is past 90, so it gives 6_000_000 / 3_600_000 = 1 in hoursAgo.
        if (duration < 60000) {
            return translations.justNow;
        } else if (duration < 120000) {
            return translations.aMinuteAgo;
        } else if (duration < 50 * 60000) {
            str = translations.minutesAgo.replace("XXX", duration / 60000 + "");
        } else if (duration < 90 * 60000) {
            return translations.anHourAgo;
        } else if (duration < 24 * 60 * 60000) {
            str = translations.hoursAgo.replace("XXX", duration / (60 * 60000) + "");
        } else if (duration < 2 * 24 * 60 * 60000) {
            return translations.yesterday;
        } else {
            str = translations.daysAgo.replace("XXX", duration / (24 * 60 * 60000) + "");
        }


        return str;

    }

    public static boolean isRefreshDue(Context context) {
        long lastTimeFetched = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getLastTimeTopicSend();
        int refreshIntervalMinutes = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().getNewsFetchInterval();
        long now = System.currentTimeMillis();
        // The interval is in minutes, so 30 becomes 1_800_000 ms. A stored time of 0, as set by
        // clearNewsCache, makes the difference the whole current clock value, so the refresh
        // counts as due.
        return (now - lastTimeFetched) > (refreshIntervalMinutes * 60000);
    }

    public static long parseTimestamp(String input) {

        // expected input: year:month:day:hour:minute:second

        String[] parts = input.split(":", -1);

        // Fields are read in the device's default time zone; fewer than six parts throws
        // ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException.
        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.YEAR, Integer.parseInt(parts[0]));
        // Calendar months are 0-based, so the 1-based month from the input is lowered by one.
        calendar.set(Calendar.MONTH, Integer.parseInt(parts[1]) - 1);
        calendar.set(Calendar.DATE, Integer.parseInt(parts[2]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[3]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[4]));
        calendar.set(Calendar.SECOND, Integer.parseInt(parts[5]));

        return calendar.getTimeInMillis();
    }

    @Nullable
    public static String formatTimeAgo(Context context, String published) {
        // If parsing fails the input string is returned unchanged; if it succeeds the result can
        // still be null for a future or non-positive time.
        String result = published;
        try {
            long millis = parseTimestamp(published);
            result = formatTimeAgo(context, millis);
        } catch (Exception e) {
        }

        return result;
    }

    public static void loadImage(Context context, String imageUrl, AppCompatImageView imageView,
                                 ShimmerFrameLayout shimmerFrameLayout, String topicId) {

        // The shimmer is stopped before the request is made, so the image view's background shows
        // while Picasso loads.
        shimmerFrameLayout.stopShimmer();
        shimmerFrameLayout.setVisibility(View.GONE);

        ColorCustomization colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();
        // When the server forces the default UI, a fixed color replaces the customized card
        // background.
        if (!CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isServerForceDefaultUI()) {
            imageView.setBackgroundColor(colorCustomization.getCardBackground());
        } else {
            imageView.setBackgroundColor(Color.parseColor("#e8e8e8"));
        }

        // Picasso's load rejects an empty path by throwing, so an empty URL is swapped for a
        // non-empty string and goes through the normal callbacks instead.
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "randomUrl";
        }

        try {
            // resize with onlyScaleDown shrinks images larger than 1080x720 and leaves smaller
            // ones at their own size.
            Picasso.get()
                    .load(imageUrl)
                    .resize(1080, 720)
                    .onlyScaleDown()

                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // Removes any padding a placeholder icon left, so the loaded photo
                                // fills the view.
                                imageView.setPadding(0, 0, 0, 0);
                                shimmerFrameLayout.stopShimmer();
                                shimmerFrameLayout.setVisibility(View.GONE);
                            } catch (Exception e) {
                                showPlaceholderImage(context, imageView);
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            try {
                                shimmerFrameLayout.stopShimmer();
                                shimmerFrameLayout.setVisibility(View.GONE);
                                int placeholderImage = getTopicIconRes(topicId);
                                // Only the generic icon is inset by 20 dp; topic-specific icons
                                // are shown without padding.
                                if (placeholderImage == R.drawable.cdo_ic_cdo_ic_livenews_generic) {
                                    int px = CustomizationUtil.convertDpToPixel(20, context);
                                    imageView.setPadding(px, px, px, px);
                                }
                                imageView.setImageResource(placeholderImage);
                            } catch (Exception e1) {
                                showPlaceholderImage(context, imageView);
                            }
                        }
                    });
        } catch (Exception e) {
            showPlaceholderImage(context, imageView);
        }
    }

    /**
     * Shows the generic icon inset by 20 dp; any exception is swallowed, so nothing propagates
     * back into the image callbacks.
     */
    public static void showPlaceholderImage(Context context, ImageView imageView) {
        try {
            int px = CustomizationUtil.convertDpToPixel(20, context);
            imageView.setPadding(px, px, px, px);

            imageView.setImageResource(R.drawable.cdo_ic_cdo_ic_livenews_generic);
        } catch (Exception e) {
        }
    }

    @DrawableRes
    public static int getTopicIconRes(String topicId) {
        // Unknown ids get the generic icon; a null id makes the String switch throw
        // NullPointerException, which loadImage's onError catches and answers with
        // showPlaceholderImage.
        switch (topicId) {
            case "i2-e92ffb9c-98a8-48c6-ae50-2c277b0d0a1c"://sport
                return R.drawable.cdo_ic_livenews_sport;
            case "i2-b2ab57ab-9059-4949-9cc3-1284081b187c"://business
                return R.drawable.cdo_ic_livenews_business;
            case "i2-5d899265-3db3-42a9-aa2f-00ad81516a6e"://entertainment
                return R.drawable.cdo_ic_livenews_entertainment;
            case "i2-72d05a7d-c5be-428c-99fb-e2caddc6a885"://technology
                return R.drawable.cdo_ic_livenews_technology;
            case "i2-58dad5b0-556f-4154-a8f2-2fc8f34cad60"://nation
                return R.drawable.cdo_ic_livenews_nation;
            case "i2-ec2166ba-0285-4b6f-99dd-703ab6a563a2"://science
                return R.drawable.cdo_ic_livenews_science;
            case "i2-a580f59c-6e1f-4c1e-8a2c-3af7546f8b95"://health
                return R.drawable.cdo_ic_livenews_health;
            case "i2-d29d00c2-1c01-4412-b121-f11fa7e811ff"://world
                return R.drawable.cdo_ic_livenews_world;
            default:
                return R.drawable.cdo_ic_cdo_ic_livenews_generic;
        }
    }

    public static void clearNewsCache(Context context) {
        NewsDatabaseKotlin.Companion.getDatabase(context).clearAllTables();
        // Resetting the last send time to 0 makes isRefreshDue report a refresh as due on its next
        // call.
        CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().setLastTimeTopicSend(0);
    }

}
