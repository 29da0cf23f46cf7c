/*
 * Keeps ad waterfall statistics per AdProvider in the "WATERFALL_STATS_PREF" shared preferences
 * file, and caches the device's last known location in static fields. Request counts are stored as
 * ints. Load and error times are stored as floats in milliseconds: running averages with their
 * sample counts, plus a min and max. The getters turn those values into seconds with two decimals,
 * or "-" when none is recorded. getStatsKey and getLoadTimeKey give the writers and readers the
 * same preference keys, so both sides must go through them. The class also maps placements to zone
 * keys, counts shown ads against the configured limit, and reloads the incoming zone's profiles.
 */
package com.calldorado.ad;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;

import unnamed.ClogLogger;

// Static helpers for refreshing the last known location and keeping waterfall ad statistics.
public abstract class AdStatsHelper {
    public enum AdProvider {
        FACEBOOK, DFP
    }

    private static final String TAG = "kqB";
    /**
     * Static and shared by all callers. It is written only inside the synchronized block of
     * refreshLocation, and it can hold null when the chosen provider has no fix.
     */
    private static Location lastLocation = null;
    /**
     * Time of the last successful provider lookup, in milliseconds. It starts at 0, so the first
     * call is never throttled.
     */
    private static long lastLocationRefresh = 0;

    public static Location getLastLocation() {
        return lastLocation;
    }

    public static void refreshLocation(Context ctx) {
        ClogLogger.debug(TAG, "Trying to refresh location");
        if (ctx == null) {
            ClogLogger.debug(TAG, "Context not set - quit location refresh");
            return;
        } else if (lastLocationRefresh + 900000L > System.currentTimeMillis()) { // refresh at most every 15 minutes
            ClogLogger.debug(TAG, "It's not time yet for refreshing the location");
            return;
        }

        synchronized (ctx) {
            // Rechecked under the lock because another thread may have finished a refresh while
            // this one waited. The lock is the passed context object, so only callers that pass
            // the same instance exclude each other.
            if (lastLocationRefresh + 900000L > System.currentTimeMillis()) {
                ClogLogger.debug(TAG, "Another thread updated the loation already");
                return;
            } else {

                boolean coarseLocationPermission, finelocationPermission;
                try {
                    coarseLocationPermission = PackageManager.PERMISSION_GRANTED == ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                    finelocationPermission = PackageManager.PERMISSION_GRANTED == ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                } catch (Exception e) {
                    return;
                }

                // At least one of coarse or fine location permission must be granted, or nothing
                // is read.
                if (!coarseLocationPermission && !finelocationPermission) {
                    ClogLogger.debug(TAG, "No permissions for requesting the location");
                    return;
                }

                LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);


                // Exit early if there is no valid instance of LocationManager
                if (locationManager == null) {
                    ClogLogger.debug(TAG, "Unable to fetch a location manager");
                    return;
                }

                // Get the best provider before we can request for location updates
                Criteria criteria = new Criteria();
                criteria.setCostAllowed(false); // limit to free providers

                String locationProvider = null;

                // The coarse provider is tried first. getBestProvider with enabledOnly true
                // returns only an enabled provider, or null.
                if (coarseLocationPermission) {
                    try {
                        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                        locationProvider = locationManager.getBestProvider(criteria, true);
                    } catch (NullPointerException e) {
                        return;
                    }
                }

                // Fine accuracy is tried only if the coarse search found nothing or coarse
                // permission is missing. The criteria object is reused, so setting accuracy
                // replaces the coarse setting.
                if (locationProvider == null && finelocationPermission) {
                    try {
                        criteria.setAccuracy(Criteria.ACCURACY_FINE);
                        locationProvider = locationManager.getBestProvider(criteria, true);
                    } catch (NullPointerException e) {
                        return;
                    }

                }

                // Exit early if none of the requested providers is enabled
                if (locationProvider == null) {
                    ClogLogger.debug(TAG, "Unable to fetch a location provider");
                    return;
                }

                // The timestamp moves only after a provider is found. Missing permissions or
                // providers leave the window open, so the next call retries at once. A provider
                // with no cached fix still counts as a refresh, and lastLocation becomes null for
                // 15 minutes.
                lastLocationRefresh = System.currentTimeMillis();
                lastLocation = locationManager.getLastKnownLocation(locationProvider);

                if (lastLocation != null) {
                    ClogLogger.debug(TAG, "Latitude = " + lastLocation.getLatitude());
                    ClogLogger.debug(TAG, "Longtitude = " + lastLocation.getLongitude());
                }
            }
        }
    }

    /**
     * Maps a placement to its zone key. Any placement other than weather, news or INCOMING falls
     * back to the missed-call key. A null placement throws, because equals is called on it.
     */
    public static String getPlacementKey(AdScreenObserver.PlacementType placement) {
        if (placement.equals(AdScreenObserver.PlacementType.WEATHER_PLACEMENT)) {
            return "weather_placement";
        } else if (placement.equals(AdScreenObserver.PlacementType.NEWS_PLACEMENT)) {
            return "live_news_placement";
        } else if (placement.equals(AdScreenObserver.PlacementType.INCOMING)) {
            return "completed_in_phonebook_business_bottom";
        } else {
            return "missed_not_in_phonebook_unknown_bottom";
        }
    }

    /**
     * Reads the same "<provider>_request_key" int that incrementRequestCount writes, defaulting to
     * 0.
     */
    public static int getRequestCount(Context context, AdStatsHelper.AdProvider provider) {
        SharedPreferences preferences = context.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        return preferences.getInt(getStatsKey(provider, true, false), 0);
    }

    /**
     * The increment is a read, add one, then apply. apply writes to disk asynchronously, but the
     * in-memory value is updated at once for the next read.
     */
    public static void incrementRequestCount(Context ctx, AdProvider provider) {
        SharedPreferences preferences = ctx.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        String key = getStatsKey(provider, true, false);
        int value = preferences.getInt(key, 0);
        value += 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Here l is one error time in milliseconds. The error average and its count use their own
     * keys, separate from the load-time keys that getStatsKey returns.
     */
    public static void recordErrorTime(Context ctx, AdStatsHelper.AdProvider provider, long l) {

        SharedPreferences preferences = ctx.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        String average_key = "", error_count_key = "";
        switch (provider) {
            case DFP:
                average_key = "dfp_average_error_time_key";
                error_count_key = "dfp_average_error_time_count_key";
                break;
            case FACEBOOK:
                average_key = "facebook_average_error_time_key";
                error_count_key = "facebook_average_error_time_count_key";
                break;

        }

        // Magic to calculate the cumulative running average using current TTCA and error count
        float countTimes = preferences.getFloat(error_count_key, 0f) + 1;
        // Incremental mean: new = old·(n−1)/n + l/n. For example, with an old average of 200 over
        // one sample and l = 400, n is 2, so 200·0.5 + 400/2 = 300. The count is stored as a
        // float.
        float average = preferences.getFloat(average_key, 0f) * ((countTimes - 1) / countTimes) + l / countTimes;


        // Record the new average
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(average_key, average);
        editor.putFloat(error_count_key, countTimes);
        editor.apply();
    }

    /**
     * Min and max are updated before the running average. The average uses the
     * "<provider>_average_key" and "<provider>_average_count_key" keys.
     */
    public static void recordLoadTime(Context ctx, AdProvider provider, long loadTime) {
        updateMinMaxLoadTime(ctx, provider, loadTime);

        SharedPreferences preferences = ctx.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        String average_key = getStatsKey(provider, false, false);
        String count_key = getStatsKey(provider, false, true);

        // Magic to calculate the cumulative running average using current TTCA and impression count
        float countTimes = preferences.getFloat(count_key, 0f) + 1;
        // This is the same incremental mean as for error times. Averaging 1000 and 2000 gives n =
        // 2 and 1000·0.5 + 2000/2 = 1500.
        float average = preferences.getFloat(average_key, 0f) * ((countTimes - 1) / countTimes) + loadTime / countTimes;

        // Record the new average
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(average_key, average);
        editor.putFloat(count_key, countTimes);
        editor.apply();
    }

    /**
     * A stored 0 is treated as "no value yet". First call with 500: min 0 becomes 500, and since
     * 500 > 0 max becomes 500. Next call with 300: it is not above max 500 but is below min 500,
     * so min becomes 300.
     */
    private static void updateMinMaxLoadTime(Context ctx, AdProvider provider, long loadTime) {

        SharedPreferences preferences = ctx.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        String min_key = getLoadTimeKey(provider, true);
        String max_key = getLoadTimeKey(provider, false);

        float min = preferences.getFloat(min_key, 0);
        float max = preferences.getFloat(max_key, 0);

        SharedPreferences.Editor editor = preferences.edit();

        // If this is the first record, set the minimum to loadTime
        if (min == 0) {
            min = loadTime;
            editor.putFloat(min_key, min);
            editor.apply();
        }

        if (loadTime > max) {
            editor.putFloat(max_key, loadTime);
            editor.apply();
        } else if (loadTime < min) {
            editor.putFloat(min_key, loadTime);
            editor.apply();
        }
    }


    public static String getMinLoadTime(Context ctx, AdProvider provider) {
        SharedPreferences preferences = ctx.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);

        float fetch_seconds = preferences.getFloat(getLoadTimeKey(provider, true), 0);
        // Converts milliseconds to seconds rounded to two decimals. 1234 gives 1.234, then ×100 =
        // 123.4, rounds to 123, then ÷100 = 1.23. A value under 5 ms rounds to 0 and shows as "-".
        fetch_seconds = (float) Math.round(fetch_seconds / 1000 * 100) / 100;

        if (fetch_seconds == 0) {
            return "-";
        } else {
            return Float.toString(fetch_seconds);
        }
    }

    /**
     * Formats the stored max load time the same way as getMinLoadTime: seconds to two decimals, or
     * "-" when zero.
     */
    public static String getMaxLoadTime(Context ctx, AdProvider provider) {
        SharedPreferences preferences = ctx.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        float fetch_seconds = preferences.getFloat(getLoadTimeKey(provider, false), 0);
        fetch_seconds = (float) Math.round(fetch_seconds / 1000 * 100) / 100;
        if (fetch_seconds == 0) {
            return "-";
        } else {
            return Float.toString(fetch_seconds);
        }
    }

    /**
     * Formats the running load-time average from recordLoadTime in seconds to two decimals.
     */
    public static String getAverageLoadTime(Context ctx, AdProvider provider) {
        SharedPreferences preferences = ctx.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);

        float fetch_seconds = preferences.getFloat(getStatsKey(provider, false, false), 0);
        fetch_seconds = (float) Math.round(fetch_seconds / 1000 * 100) / 100;

        if (fetch_seconds == 0) {
            return "-";
        } else {
            return Float.toString(fetch_seconds);
        }
    }

    /**
     * Reads only the average key that recordErrorTime writes for the provider, and formats it as
     * the other getters do.
     */
    public static String getAverageErrorTime(Context ctx, AdProvider provider) {
        SharedPreferences preferences = ctx.getSharedPreferences("WATERFALL_STATS_PREF", Context.MODE_PRIVATE);
        String average_key = "";
        switch (provider) {
            case DFP:
                average_key = "dfp_average_error_time_key";
                break;
            case FACEBOOK:
                average_key = "facebook_average_error_time_key";
                break;
        }


        float fetch_seconds = preferences.getFloat(average_key, 0);
        fetch_seconds = (float) Math.round(fetch_seconds / 1000 * 100) / 100;

        if (fetch_seconds == 0) {
            return "-";
        } else {
            return Float.toString(fetch_seconds);
        }
    }

    /**
     * Returns the min or max load-time key for the provider. recordLoadTime and the getters both
     * depend on these exact strings.
     */
    private static String getLoadTimeKey(AdProvider provider, boolean min) {
        String key = "";
        switch (provider) {
            case DFP:
                if (min) {
                    key = "dfp_min_load_key";
                } else {
                    key = "dfp_max_load_key";
                }
                break;
            case FACEBOOK:
                if (min) {
                    key = "facebook_min_load_key";
                } else {
                    key = "facebook_max_load_key";
                }
                break;
        }
        return key;
    }

    /**
     * The count flag takes priority over requests. count gives "<provider>_average_count_key".
     * Otherwise requests picks "<provider>_request_key", and false picks "<provider>_average_key".
     */
    private static String getStatsKey(AdProvider provider, boolean requests, boolean count) {
        String key = "";
        if (count) {
            switch (provider) {
                case DFP:
                    key = "dfp_average_count_key";
                    break;
                case FACEBOOK:
                    key = "facebook_average_count_key";
                    break;
            }
        } else {
            switch (provider) {
                case DFP:
                    if (requests) {
                        key = "dfp_request_key";
                    } else {
                        key = "dfp_average_key";
                    }
                    break;
                case FACEBOOK:
                    if (requests) {
                        key = "facebook_request_key";
                    } else {
                        key = "facebook_average_key";
                    }
                    break;
            }
        }
        return key;
    }

    /**
     * A max of 0 or below turns counting off entirely. With a max of 3, the third call sets the
     * show-limit flag and notifies the ad manager, and later calls repeat that notification
     * because the test is >=.
     */
    public static void incrementShownCount(CalldoradoApplication app) {
        Configs configs = app.getConfigs();
        int maxShown = configs.getAdConfig().getMaxShows();
        if (maxShown > 0) {
            int shownCount = configs.getClientConfig().getShownCount();
            shownCount += 1;
            configs.getClientConfig().setShownCount(shownCount);
            if (shownCount >= maxShown) {
                configs.getClientConfig().setShowLimitReached(true);
                app.getAdManager().onShowLimitReached();
            }
        }
    }

    /**
     * Reloads the profile list of the INCOMING zone ("completed_in_phonebook_business_bottom"). It
     * does nothing if the container, zone list, zone or profile list is null.
     */
    public static void showIncomingAd(Context ctx) {
        AdContainer container = CalldoradoApplication.getInstance(ctx).getAdContainer();

        if (container != null && container.getAdZoneList() != null) {
            if (container.getAdZoneList().getZone(getPlacementKey(AdScreenObserver.PlacementType.INCOMING)) != null
                    && container.getAdZoneList().getZone(getPlacementKey(AdScreenObserver.PlacementType.INCOMING)).getProfileList() != null) {
                CalldoradoApplication.getInstance(ctx).getAdContainer()
                        .getAdZoneList().getZone(getPlacementKey(AdScreenObserver.PlacementType.INCOMING)).getProfileList().reloadProfiles();
            }
        }
    }

}
