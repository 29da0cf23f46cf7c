/*
 * Shows a weather screen: it fills a cached or freshly fetched weather JSON into current, hourly
 * and seven-day sections, places one native ad, and lets the user pick display units. onAttach
 * starts a location lookup whose result arrives in locationFetched. That result either starts a
 * network weather fetch, after onResume has seen a new permission grant, or redraws the last
 * response. Every redraw goes through bindWeatherData, which stores its input in weatherResponse
 * so the unit menu and later location results can draw from it again. The unit choice lives in
 * temperatureUnit, windUnit and unitOption and is saved under one shared-preferences key.
 */
package com.calldorado.ui.aftercall.weather;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Response;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.appvestor.adssdk.ads.model.ads.AdMobNativeAdModel;
import com.appvestor.adssdk.ads.model.ads.AdModel;
import com.appvestor.adssdk.ads.model.ads.ApplovinNativeAdModel;
import com.appvestor.adssdk.ads.model.ads.GamMrecAdModel;
import com.appvestor.adssdk.ads.model.ads.GamNativeAdModel;
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdUtils;
import com.calldorado.android.R;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.card_list.LocationHelper;
import com.calldorado.ui.aftercall.fragments.AftercallViewModel;
import com.calldorado.ui.data_models.ColorCustomization;
import com.google.android.gms.ads.nativead.NativeAd;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.calldorado.log.ClogLogger;
import unnamed.LocalizedStrings;

/**
 * Fragment whose view is built in onCreateView and whose location results come back through
 * locationFetched. Context, resources and the view model are captured in onAttach, so every helper
 * that uses them assumes attach has already happened.
 */
public class WeatherFragment extends Fragment implements LocationHelper.LocationCallback {

    /**
     * Root of the inflated layout, set in onCreateView before any binding, so ad placement,
     * colours and later rebinds can reach views through this field.
     */
    private View rootView;
    /**
     * Suffix appended after every temperature; the default matches unit option 0.
     */
    private String temperatureUnit = " °C";
    /**
     * Suffix for wind speeds: option 0 keeps m/s, options 1 and 2 switch to mph.
     */
    private String windUnit = " m/s";
    /**
     * Selected unit option, 0 to 2, in the same order as the menu entries in buildUnitMenu. It is
     * passed to WeatherUtils with each raw value, so the number and its suffix follow the same
     * choice.
     */
    private int unitOption = 0;
    /**
     * Last results from LocationHelper. The address supplies the country label and a fallback for
     * coordinates; the location supplies coordinates and the sunrise/sunset computation.
     */
    private Address lastAddress;
    private Location lastLocation;
    /**
     * Set in onResume after a fresh grant, so the next locationFetched goes to the network instead
     * of only rebinding. It is cleared as soon as it is used.
     */
    private boolean fetchPendingAfterPermission = false;
    /**
     * Set when the permission button starts a request. onResume treats a grant as new only when
     * this is true, so a permission that was already present at creation does not start a fetch.
     */
    boolean permissionRequested = false;
    /**
     * Holds the "UserUnitPicked" key that the unit menu writes and that onAttach and
     * loadUnitPreferences read.
     */
    SharedPreferences unitPreferences;
    private Context context;
    /**
     * Chooses the dark or light layouts for the screen, the hourly rows and the menu rows. It is
     * read once in onAttach.
     */
    boolean isDarkMode = false;
    Resources resources;
    private CalldoradoApplication appApplication;
    private AftercallViewModel weatherViewModel;
    /**
     * Ad taken from the manager in observeAds. Once it is non-null no further ad is taken, and
     * onDestroy hands it back to the manager for destruction.
     */
    private AdModel currentAdModel;
    /**
     * Created in onAttach and reused for every later lookup; each lookup reports back to
     * locationFetched.
     */
    LocationHelper locationApi;
    /**
     * Last response given to bindWeatherData, either the cached JSON or a network result. It is
     * drawn again after a unit change or a location update, and only a JSONObject value produces
     * output.
     */
    Object weatherResponse;


    /**
     * Turns epoch seconds into text with the given SimpleDateFormat pattern, using the device's
     * default time zone and locale. For example, the pattern "EEE, MMM dd" gives a short weekday,
     * the month and the day. An invalid pattern throws inside the try, and the method then returns
     * an empty string.
     */
    public static String formatEpochDate(@NonNull Context context, long epochDateInSeconds, String dateFormat) {
        try {
            // Date takes milliseconds, so the seconds are scaled by 1000. The long operand keeps
            // the product from overflowing for current epoch values.
            Date date = new Date(epochDateInSeconds * 1000);
            return new SimpleDateFormat(dateFormat).format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Renders the time of day of a seconds count as hours and minutes. Hours are taken modulo 24
     * and minutes modulo 60, so for epoch seconds the result is the UTC clock time with no zone
     * offset. For example, 90000 gives hours 25 % 24 = 1 and minutes 1500 % 60 = 0, so "1:00". In
     * 24-hour mode that string is returned unchanged; otherwise it gets an AM or PM suffix. Any
     * exception yields an empty string.
     */
    public static String formatSecondsAsClock(long seconds, Context context) {
        try {
            ClogLogger.logDebug("BottomSheetFragment","convertSecondsToHMmSs: ");
            // %02d below pads the minutes, so 5 minutes prints as "05" and the string always
            // matches the "h:mm" parse pattern.
            long minutes = seconds / 60 % 60;
            long hours = seconds / (60 * 60) % 24;
            String time = String.format("%d:%02d", hours, minutes);
            ClogLogger.logDebug("BottomSheetFragment","convertSecondsToHMmSs: " + time);

            // Follows the user's system 12/24-hour setting.
            Boolean is24hr = android.text.format.DateFormat.is24HourFormat(context);
            if (!is24hr) {
                // Lenient "h:mm" parsing accepts hours above 12, and formatting folds them back.
                // So "15:00" becomes "3:00". Hours from 12 upward are marked PM and the rest,
                // such as "8:30", are marked AM.
                DateFormat f1 = new SimpleDateFormat("h:mm"); // Date format is set to "h:mm" for 12 hour format
                // If parsing fails, d stays null and the format call below throws. The outer catch
                // then turns that into an empty result.
                Date d = null;
                try {
                    d = f1.parse(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DateFormat f2 = new SimpleDateFormat("h:mm");
                String x = f2.format(d);
                // AM or PM is chosen from the computed hour, not from the parsed Date. For
                // example, 45900 seconds gives hours 12 and minutes 45, so "12:45" formats back as
                // "12:45" and, because 12 is not below 12, gets " PM".
                if (hours < 12) {
                    ClogLogger.logDebug("BottomSheetFragment","convertSecondsToHMmSs: " + x);
                    return x + " AM";
                } else {
                    ClogLogger.logDebug("BottomSheetFragment","convertSecondsToHMmSs: " + x);
                    return x + " PM";
                }
            } else {
                return time;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Sets the labels for the stored option (0 keeps the field defaults), as the unit menu does.
     */
    private void loadUnitPreferences() {
        // Reads the same file and key that onUnitOptionSelected writes; if the key is absent, the
        // value is 0.
        int picked = context.getSharedPreferences("WeatherCardUnits", Context.MODE_PRIVATE).getInt("UserUnitPicked", 0);
        if (picked == 1) {
            temperatureUnit = " °F";
            windUnit = " mph";
        } else if (picked == 2) {
            windUnit = " mph";
        }
    }

    /**
     * Captures the context, resources, the activity-scoped view model and the unit settings, then
     * starts the first location lookup. The view model comes from the activity, so it is shared
     * with other fragments of that activity; the back button uses its close().
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        appApplication = CalldoradoApplication.getInstance(context);
        weatherViewModel = new ViewModelProvider(requireActivity()).get(AftercallViewModel.class);
        resources = context.getResources();
        locationApi = new LocationHelper();
        // The result arrives later through locationFetched. Because fetchPendingAfterPermission is
        // false at this point, that result only rebinds the stored response.
        locationApi.fetchLocation(context, this);
        unitPreferences = context.getSharedPreferences("WeatherCardUnits", Context.MODE_PRIVATE);
        // Read here as well as in onCreate, so unitOption is ready before any binding.
        unitOption = unitPreferences.getInt("UserUnitPicked", 0);
        // Dark-mode flag from the configuration; bindAttribution and bindNavigationBar read the
        // same setting again themselves.
        isDarkMode = CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isDarkModeUI();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so context is already set; this brings the two suffix labels in
        // line with the stored option.
        loadUnitPreferences();

    }

    /**
     * Requests a native ad if none is loading, then waits on the ad manager's list for the first
     * non-empty emission. That emission takes one ad from the manager, reports fill, builds a view
     * that matches the ad's model type and places it in linearLayout10. After an ad has been
     * taken, currentAdModel is non-null and later emissions change nothing, so at most one ad is
     * taken per fragment instance.
     */
    private void observeAds() {
        if (!appApplication.isNativeAdLoading()) {
            appApplication.getAdManager().loadNativeAd();
        }

        // Observed with the view's lifecycle owner, so the callback stops when the view is
        // destroyed.
        appApplication.getAdManager().getAdList().observe(getViewLifecycleOwner(), adList -> {
            // A NoAdAvailable answer from the manager is final: no further attempts are made on
            // later emissions.
            if (currentAdModel instanceof NoAdAvailable) {
                return;
            }
            if (currentAdModel == null || currentAdModel instanceof NoAdAvailable) {
                if (adList.isEmpty()) {
                    return;
                }
                // The ad is taken from the manager here; the emitted list only signals that
                // something is available.
                currentAdModel = appApplication.getAdManager().getNativeAd();

                View adView;
                String adUnitUsed = currentAdModel.getAdUnit();
                // Fill is reported as soon as an ad is taken, whether or not a view can be built
                // for it.
                broadcastAdFill(adUnitUsed);

                // AppLovin ads may arrive with a prebuilt view; otherwise a view is created from
                // the MaxAd and rendered through the manager's custom template. If neither works,
                // adView stays null and nothing is added.
                if (currentAdModel instanceof ApplovinNativeAdModel) {
                    if (((ApplovinNativeAdModel) currentAdModel).getView() == null) {
                        MaxAd maxAd = ((ApplovinNativeAdModel) currentAdModel).getAd();
                        if (maxAd != null) {
                            MaxNativeAdView maxNativeAdView =  AdUtils.createApplovinNativeView(context, maxAd);
                            if (maxNativeAdView != null) {
                                appApplication.getAdManager().renderCustomTemplate(maxNativeAdView, maxAd);
                                // The loaded event is sent only after a view was built, under the
                                // network label that matches the model type.
                                StatsReceiver.broadCastAdsSdkAdLoadedEvent(context, "applovin_open_bidding", adUnitUsed);
                                adView = maxNativeAdView;
                            } else {
                                adView = null;
                            }
                        } else {
                            adView = null;
                        }
                    } else {
                        adView = ((ApplovinNativeAdModel) currentAdModel).getView();
                        StatsReceiver.broadCastAdsSdkAdLoadedEvent(context, "applovin_open_bidding", adUnitUsed);

                    }
                } else if (currentAdModel instanceof GamNativeAdModel) {
                    // GAM and AdMob native ads share one inflation helper; only the reported
                    // network label differs.
                    NativeAd nativeAd = ((GamNativeAdModel) currentAdModel).getAd();
                    adView = AdUtils.inflateGamNativeView(getLayoutInflater(), nativeAd);
                    StatsReceiver.broadCastAdsSdkAdLoadedEvent(context, "dfp", adUnitUsed);
                } else if (currentAdModel instanceof GamMrecAdModel) {
                    // An MREC model already carries its banner view, so that view is used
                    // directly.
                    adView = ((GamMrecAdModel) currentAdModel).getAdManagerAdView();
                    StatsReceiver.broadCastAdsSdkAdLoadedEvent(context, "dfp", adUnitUsed);
                } else if (currentAdModel instanceof AdMobNativeAdModel) {
                    NativeAd nativeAd = ((AdMobNativeAdModel) currentAdModel).getAd();
                    adView = AdUtils.inflateGamNativeView(getLayoutInflater(), nativeAd);
                    StatsReceiver.broadCastAdsSdkAdLoadedEvent(context, "admob", adUnitUsed);
                } else {
                    // Unknown model types get no view and no loaded event, although fill was
                    // already reported above.
                    adView = null;
                }


                if (adView != null) {
                    LinearLayout adLayout = rootView.findViewById(R.id.linearLayout10);
                    // Only an empty container receives the view, so an ad is never stacked on top
                    // of an earlier one.
                    if (adLayout.getChildCount() == 0) {
                        adLayout.addView(adView);
                    }
                }
            }
        });
    }

    /**
     * Sends three fill events with the same ad unit under different names, so each ad taken
     * produces all three.
     */
    private void broadcastAdFill(String adUnit) {
        StatsReceiver.broadCastFillType(context, "ActivityFillOld", adUnit);
        StatsReceiver.broadCastFillType(context, "ActivityFill", adUnit);
        StatsReceiver.broadCastFillType(context, "ActivityFill_weather", adUnit);
    }

    /**
     * Inflates the dark or light layout and wires navigation, attribution, the permission button,
     * ads and scroll tracking. It then binds the cached weather JSON from the configuration and
     * applies accent colours. An exception inside stops the remaining setup but still returns the
     * inflated view, so the screen appears with whatever was bound up to that point.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        if (isDarkMode) {
            rootView = inflater.inflate(R.layout.cdo_aftercall_weather_bottom_sheet_layout_dark_mode, container, false);
        } else {
            rootView = inflater.inflate(R.layout.cdo_aftercall_weather_bottom_sheet_layout, container, false);
        }

        try {
            // Stored in the field first, because observeAds, applyColors and the permission path
            // reach views through this.rootView.
            this.rootView = rootView;
            bindNavigationBar(rootView);
            bindAttribution(rootView);
            rootView.findViewById(R.id.button_give_permission).setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColorForContext(context));
            // Casts the context to Activity for the permission API. A host that is not an activity
            // throws here, and the outer catch skips the rest of the setup.
            if (ActivityCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The button does something only when permission is missing. The click starts the
                // system request and sets permissionRequested so that onResume can react to the
                // grant.
                rootView.findViewById(R.id.button_give_permission).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            StatsReceiver.broadcastStats(context, "weather_card_permission_enable_clicked", null);
                            permissionRequested = true;
                            // onResume checks the permission again after the dialog closes and the
                            // fragment resumes.
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    10);
                            StatsReceiver.broadcastStats(context, "weather_card_permission_requested", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // When permission is already granted, the handle view is hidden.
                rootView.findViewById(R.id.handle).setVisibility(View.GONE);
            }

            // When ads are disabled, the ad container is hidden and no ad is requested.
            if (appApplication.getConfigs().getAdConfig().isShowAds()) {
                observeAds();

            } else {
                this.rootView.findViewById(R.id.linearLayout10).setVisibility(View.GONE);
            }

            ((NestedScrollView) rootView.findViewById(R.id.weather_nestedScroll)).getViewTreeObserver()
                    .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                        @Override
                        public void onScrollChanged() {
                            try {
                                // canScrollVertically(1) is false once the content is at its
                                // bottom edge, so the event fires on every scroll change reported
                                // while it stays there, not just once.
                                if (!((NestedScrollView) rootView.findViewById(R.id.weather_nestedScroll)).canScrollVertically(1)) {
                                    StatsReceiver.broadcastStats(context, "weather_card_bottomsheet_scrolled_bottom", null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
            try {
                // Shows the cached weather first; a later location result may replace it through
                // fetchWeatherByLocation or refreshViews. Cached text that cannot be parsed throws
                // JSONException, and the layout keeps its default content.
                bindWeatherData(rootView, new JSONObject(CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getAftercallCachedWeather()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after binding, so the accent colours and the permission button background are
            // applied last.
            applyColors();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Fills the attribution card's text and link from LocalizedStrings and, in dark mode, swaps
     * the icon for its dark variant; otherwise the layout's icon stays.
     */
    private void bindAttribution(View rootView) {
        View attributionCard = rootView.findViewById(R.id.feature_attribution_card_view);
        TextView attributionText = attributionCard.findViewById(R.id.weather_attribution_text);
        TextView attributionUrl = attributionCard.findViewById(R.id.weather_attribution_url);
        ImageView attributionIcon = attributionCard.findViewById(R.id.weather_attribution_icon);

        LocalizedStrings.Base localizedStrings = LocalizedStrings.getInstance(context);
        attributionText.setText(localizedStrings.weatherAttributionText);
        attributionUrl.setText(localizedStrings.weatherAttributionUrl);
        attributionText.setTextColor(appApplication.getColorCustomization().getTextColor());

        if (appApplication.getConfigs().getCommunicationConfig().isDarkModeUI()) {
            attributionIcon.setImageResource(R.drawable.cdo_open_weather_logo_dark);
        }
    }

    /**
     * Colours the bar, sizes it from the view model's shared state and wires the back and options
     * buttons. A shared height of 0 means wrap content; any other value is used as a fixed height
     * in pixels, so 168 gives a 168 px bar.
     */
    private void bindNavigationBar(View rootView) {
        View navigationBarLayout = rootView.findViewById(R.id.include_navigation_bar);
        ImageView backButton = navigationBarLayout.findViewById(R.id.chevron_left);
        TextView title = navigationBarLayout.findViewById(R.id.title);
        ImageView optionsButton = navigationBarLayout.findViewById(R.id.menu_right);

        boolean isDarkMode = appApplication.getConfigs().getCommunicationConfig().isDarkModeUI();
        int iconTint = appApplication.getColorCustomization().getTabIconButtonTextColor();
        // In dark mode the background colour comes from getWicBackgroundColor(false); in light
        // mode it comes from the navigation colour.
        int backgroundColor = isDarkMode ? appApplication.getColorCustomization().getWicBackgroundColor(false) : appApplication.getColorCustomization().getNavigationColor(context);

        int navBarHeight = AftercallViewModel.Companion.getSharedState();
        int navHeight = navBarHeight == 0 ? ConstraintLayout.LayoutParams.WRAP_CONTENT : navBarHeight;
        // The new ConstraintLayout params replace any constraints set in the layout for the bar,
        // leaving full width and the chosen height.
        navigationBarLayout.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, navHeight));
        navigationBarLayout.setBackgroundColor(backgroundColor);

        title.setTextColor(iconTint);
        backButton.setColorFilter(iconTint);
        optionsButton.setColorFilter(iconTint);

        backButton.setOnClickListener(v -> {
            // Closing goes through the activity-scoped view model rather than the fragment
            // manager.
            weatherViewModel.close();
        });

        optionsButton.setOnClickListener(v -> {
            StatsReceiver.broadcastStats(context, "weather_card_options_clicked", null);
            // A new popup is built on each click; null means building it failed, and then nothing
            // is shown.
            PopupWindow unitPopup = buildUnitMenu();
            // Anchored below the options icon with offsets of 1 and 5 pixels.
            if (unitPopup != null) unitPopup.showAsDropDown(rootView.findViewById(R.id.menu_right), +1, +5);
        });
    }

    /**
     * Applies accent and text colours to the handle, the permission texts and the button. The
     * final setBackground replaces the colour set on the button one line earlier with the outlined
     * drawable, so the visible button is transparent with a stroke.
     */
    private void applyColors() {
        try {
            ColorCustomization colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();
            rootView.findViewById(R.id.handle).setBackgroundColor(colorCustomization.getAccentColorForContext(context));
            rootView.findViewById(R.id.button_give_permission).setBackgroundColor(colorCustomization.getAccentColorForContext(context));
            ((TextView) rootView.findViewById(R.id.giver_permission)).setTextColor(colorCustomization.getTabIconButtonTextColor());
            ((TextView) rootView.findViewById(R.id.giver_permission_btn)).setTextColor(colorCustomization.getTabIconButtonTextColor());
            rootView.findViewById(R.id.button_give_permission).setBackground(createPermissionButtonBackground(colorCustomization));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps a menu position to the labels, unitOption and the stored preference: 0 is °C with m/s,
     * 1 is °F with mph, 2 is °C with mph, the same order as buildUnitMenu's entries. commit()
     * writes synchronously, so the choice is stored before the rebind that follows. Positions
     * outside 0 to 2 change nothing. Each case also sends its own stats event.
     */
    private void onUnitOptionSelected(int position) {
        switch (position) {
            case 0:
                try {
                    temperatureUnit = " °C";
                    windUnit = " m/s";
                    unitOption = 0;
                    unitPreferences.edit().putInt("UserUnitPicked", 0).commit();
                    StatsReceiver.broadcastStats(context, "weather_card_options_first_option_clicked", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 1:
                try {
                    this.temperatureUnit = " °F";
                    this.windUnit = " mph";
                    unitOption = 1;
                    unitPreferences.edit().putInt("UserUnitPicked", 1).commit();
                    StatsReceiver.broadcastStats(context, "weather_card_options_second_option_clicked", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 2:
                try {
                    this.temperatureUnit = " °C";
                    this.windUnit = " mph";
                    unitOption = 2;
                    unitPreferences.edit().putInt("UserUnitPicked", 2).commit();
                    StatsReceiver.broadcastStats(context, "weather_card_options_third_option_clicked", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Builds a focusable popup listing the three unit choices. Picking one updates the units,
     * closes the popup and rebinds the last response, so the new values and suffixes show at once.
     * Returns null if building throws.
     */
    private PopupWindow buildUnitMenu() {
        try {
            final PopupWindow popupWindow = new PopupWindow(context);
            final List<String> options = new ArrayList<>();
            options.add("°C, m/s");
            options.add("°F, mph");
            options.add("°C, mph");
            ArrayAdapter<String> arrayAdapter = null;
            // Row layouts depend on dark mode, and the background tint below follows the same
            // flag.
            if (isDarkMode) {
                arrayAdapter = new ArrayAdapter<>(context, R.layout.cdo_weather_card_menu_item_dark_mode, options);
            } else {
                arrayAdapter = new ArrayAdapter<>(context, R.layout.cdo_weather_card_menu_item, options);
            }
            ListView listView = new ListView(context);
            listView.setAdapter(arrayAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(@NonNull AdapterView<?> adapterView, @NonNull View view, int i, long l) {
                    try {
                        onUnitOptionSelected(i);
                        popupWindow.dismiss();
                        try {
                            // Rebinds from weatherResponse; if it is null or not a JSONObject,
                            // bindWeatherData leaves the views as they are.
                            bindWeatherData(rootView, weatherResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            popupWindow.setFocusable(true);
            // The width is a fixed 400 pixels, and the height wraps the list.
            popupWindow.setWidth(400);
            // mutate() gives this popup its own drawable state, so tinting it does not change
            // other users of the same resource.
            Drawable background = DrawableCompat.wrap(getResources().getDrawable(R.drawable.cdo_rounded_corners_btn)).mutate();
            if (isDarkMode) {
                DrawableCompat.setTint(background, Color.parseColor("#484848"));
            } else {
                DrawableCompat.setTint(background, Color.parseColor("#ffffff"));
            }
            popupWindow.setBackgroundDrawable(background);
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(listView);
            return popupWindow;
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Rebinds the stored response only once both an address and a location are known; if either is
     * missing, it returns without touching any views.
     */
    private void refreshViews() {
        if (lastLocation == null || lastAddress == null) return;
        CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation();
        try {
            bindWeatherData(rootView, weatherResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the response into current, hourly and daily forecasts and fills the three sections in
     * that order. The response is stored first, even when it is not a JSONObject, so later rebinds
     * reuse it. A missing current forecast hides the current block and stops. A missing hourly
     * list hides its block and also skips the daily block, because both cases return early. Any
     * runtime exception, such as an index past the end of the daily list, is caught and leaves the
     * remaining views as they were.
     */
    private void bindWeatherData(View rootView, Object response) throws JSONException {
        try {
            ClogLogger.logDebug("BottomSheetFragment","setDataOnViews: ");
            weatherResponse = response;
            if (response instanceof JSONObject) {
                final JSONObject jsonObject = (JSONObject) response;
                WeatherData currentForecast = WeatherParser.parseCurrentWeather(jsonObject);
                ArrayList<WeatherData> hourlyForecast = WeatherParser.parseHourlyWeather(jsonObject);
                ArrayList<WeatherData> dailyForecast = WeatherParser.parseDailyWeather(jsonObject);
                if (currentForecast == null) {
                    ConstraintLayout include = rootView.findViewById(R.id.include);
                    if (include != null) {
                        include.setVisibility(View.GONE);
                    }
                    return;
                }
                TextView permissionQuestion = rootView.findViewById(R.id.giver_permission);
                TextView permissionText = rootView.findViewById(R.id.giver_permission_btn);

                LocalizedStrings.Base weatherStrings = LocalizedStrings.getInstance(context);
                // The permission prompt texts are set only here, so they are filled only once
                // weather data with a current forecast has arrived.
                permissionQuestion.setText(weatherStrings.locationPermissionText);
                permissionText.setText(weatherStrings.locationPermissionButton);

                try {
                    // Current weather block
                    TextView mainDegreeTxt = rootView.findViewById(R.id.current_weather_temp_txt);
                    // WeatherUtils receives unitOption together with the raw value, and the suffix
                    // for the same option is appended here.
                    mainDegreeTxt.setText(WeatherUtils.formatTemperature(unitOption, currentForecast.getTemp()) + temperatureUnit);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Without location permission, the label and sun times come from stored data: the
                // address country or the configured location, and the forecast's sunrise and
                // sunset seconds. With permission, the label may combine the configured location
                // with the country, and sun times are computed from the device location when one
                // is known.
                if (ActivityCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (lastAddress != null) {
                        ((TextView) rootView.findViewById(R.id.textView7)).setText(lastAddress.getCountryName());
                    } else {
                        ((TextView) rootView.findViewById(R.id.textView7)).setText(CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation());
                    }
                    TextView middleTxt = rootView.findViewById(R.id.current_weather_sunset_txt);
                    // Sunset and sunrise seconds are parsed as long; a value that is not numeric
                    // throws and ends the binding through the outer catch.
                    middleTxt.setText(weatherStrings.sunset + formatSecondsAsClock(Long.parseLong(currentForecast.getSunset()), context));
                    TextView bottomTxt = rootView.findViewById(R.id.current_weather_sunrise_txt);
                    bottomTxt.setText(weatherStrings.sunrise + formatSecondsAsClock(Long.parseLong(currentForecast.getSunrise()), context));
                    this.rootView.findViewById(R.id.include2).setVisibility(View.GONE);
                    this.rootView.findViewById(R.id.include3).setVisibility(View.GONE);
                } else {
                    // For example, a configured location "Paris" with the country "France" shows
                    // "Paris, France". If the country equals the configured location, or there is
                    // no address or country, only the configured location is shown.
                    if (lastAddress != null && lastAddress.getCountryName() != null && !lastAddress.getCountryName().equals(CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation())) {
                        ((TextView) rootView.findViewById(R.id.textView7)).setText(CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation() + ", " + lastAddress.getCountryName());
                    } else {
                        ((TextView) rootView.findViewById(R.id.textView7)).setText(CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation());
                    }
                    TextView bottomTxt = rootView.findViewById(R.id.current_weather_sunrise_txt);
                    bottomTxt.setText(weatherStrings.sunrise + formatSunrise(currentForecast));
                    TextView middleTxt = rootView.findViewById(R.id.current_weather_sunset_txt);
                    middleTxt.setText(weatherStrings.sunset + formatSunset(currentForecast));
                }
                TextView weatherMainTitle = rootView.findViewById(R.id.current_forecast_main_title_txt);
                weatherMainTitle.setText(weatherStrings.currentForecast);

                TextView weatherStatus = rootView.findViewById(R.id.current_weather_title_txt);
                // The description is looked up from the "icon" code in the weather map, the same
                // key that picks the animation and the drawables below.
                weatherStatus.setText(WeatherUtils.getWeatherDescription(context, currentForecast.getWeather().get("icon")));

                TextView willBeDegreeTxt = rootView.findViewById(R.id.current_weather_feels_like_txt);
                // Feels-like uses the same unit option and suffix as the main temperature.
                willBeDegreeTxt.setText(weatherStrings.feelsLike + WeatherUtils.formatTemperature(unitOption, currentForecast.getFeelsLike()) + temperatureUnit);

                // The wind speed goes through formatSpeed with unitOption and gets the wind
                // suffix, so option 2 shows mph next to °C temperatures.
                TextView windTxt = rootView.findViewById(R.id.current_weather_wind_speed_txt);
                // The direction is the compass point of wind_deg.
                windTxt.setText(weatherStrings.wind + WeatherUtils.formatSpeed(unitOption, currentForecast.getWindSpeed()) + windUnit + " " + WeatherUtils.getWindDirection(currentForecast.getWindDeg()));

                TextView chanceOfRainTxt = rootView.findViewById(R.id.current_weather_chance_rain_txt);
                // Chance of rain, pressure and humidity are shown as given with fixed suffixes;
                // they do not depend on the unit option.
                chanceOfRainTxt.setText(weatherStrings.chanceOfRain + currentForecast.getPop() + "%");

                TextView pressureTxt = rootView.findViewById(R.id.current_weather_pressure_txt);
                pressureTxt.setText(weatherStrings.pressure + currentForecast.getPressure() + "hPa");

                TextView humidityTxt = rootView.findViewById(R.id.current_weather_humidity_txt);
                humidityTxt.setText(weatherStrings.humidity + currentForecast.getHumidity() + "%");

                // LOTTIE
                LottieAnimationView lottieAnimationView = rootView.findViewById(R.id.current_weather_lottie);
                // The animation asset name is built from the icon code, so an icon code c loads
                // the asset "cdo_c.json".
                lottieAnimationView.setAnimation("cdo_" + currentForecast.getWeather().get("icon") + ".json");
                lottieAnimationView.playAnimation();


                // Hourly block
                LinearLayout hourlyHolder = rootView.findViewById(R.id.hourly_forecast_holder);
                ConstraintLayout include3 = rootView.findViewById(R.id.include3);
                // A null hourly list hides the block and returns, so the daily section is not
                // bound either.
                if (hourlyForecast == null) {
                    if (include3 != null) {
                        include3.setVisibility(View.GONE);
                    }
                    return;
                } else if (include3 != null) {
                    include3.setVisibility(View.VISIBLE);
                }

                TextView hourlyForecastTitle = rootView.findViewById(R.id.hourly_forecast_main_title_txt);
                hourlyForecastTitle.setText(weatherStrings.hourlyForecast);

                // Cleared first, so each rebind, such as after a unit change, replaces the rows
                // instead of adding to them.
                hourlyHolder.removeAllViews();

                // Rows start at index 2, so the first two hourly entries are not shown. Each row
                // gets an equal share of the width through a weight of 1 and a base width of 0.
                for (int i = 2; i < hourlyForecast.size(); i++) {
                    View singleHourlyForecast;
                    if (isDarkMode) {
                        singleHourlyForecast = View.inflate(context, R.layout.cdo_aftercall_weather_card_expanded_hourly_forcast_item_dark_mode, null);
                    } else {
                        singleHourlyForecast = View.inflate(context, R.layout.cdo_aftercall_weather_card_expanded_hourly_forcast_item, null);
                    }
                    TextView hour = singleHourlyForecast.findViewById(R.id.hourly_forecast_hour);
                    hour.setText(formatSecondsAsClock(Long.parseLong(hourlyForecast.get(i).getTime()), context));
                    // The drawable is found by name at run time, "cdo_weather_icon_" plus the icon
                    // code; getIdentifier returns 0 when no drawable has that name.
                    int resId = resources.getIdentifier("cdo_weather_icon_" + hourlyForecast.get(i).getWeather().get("icon"), "drawable", context.getPackageName());
                    ImageView iconTxtView = singleHourlyForecast.findViewById(R.id.hourly_forecast_lotti);
                    iconTxtView.setImageDrawable(AppCompatResources.getDrawable(context, resId));

                    TextView chanceOfRain = singleHourlyForecast.findViewById(R.id.hourly_forecast_pop);
                    chanceOfRain.setText(hourlyForecast.get(i).getPop() + "%");
                    TextView degree = singleHourlyForecast.findViewById(R.id.hourly_forecast_temp);
                    degree.setText(WeatherUtils.formatTemperature(unitOption, hourlyForecast.get(i).getTemp()) + temperatureUnit);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    singleHourlyForecast.setLayoutParams(params);
                    hourlyHolder.addView(singleHourlyForecast);
                }

                // Daily block
                ConstraintLayout include2 = rootView.findViewById(R.id.include2);
                if (dailyForecast == null) {
                    if (include2 != null) {
                        include2.setVisibility(View.GONE);
                    }
                    return;
                } else if (include2 != null) {
                    include2.setVisibility(View.VISIBLE);
                }
                TextView dailyForecastTitle = rootView.findViewById(R.id.daily_forecast_main_title_txt);
                dailyForecastTitle.setText(weatherStrings.dailyForecast);

                // Uses the same label rules as the current block, with one difference: without
                // permission, the country is shown only if the address has one; otherwise the
                // configured-location rules apply.
                int permissionCode = ActivityCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION);
                if (permissionCode != PackageManager.PERMISSION_GRANTED && lastAddress != null && lastAddress.getCountryName() != null) {
                    ((TextView) rootView.findViewById(R.id.textView7_daily)).setText(lastAddress.getCountryName());
                } else {
                    if (lastAddress != null && lastAddress.getCountryName() != null && !lastAddress.getCountryName().equals(CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation())) {
                        ((TextView) rootView.findViewById(R.id.textView7_daily)).setText(CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation() + ", " + lastAddress.getCountryName());
                    } else {
                        ((TextView) rootView.findViewById(R.id.textView7_daily)).setText(CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation());
                    }
                }

                // Both dates are formatted to day precision, so their difference counts whole
                // calendar days rather than hours.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                String dailyStartDate = sdf.format(new Date(Long.parseLong(dailyForecast.get(0).getTime()) * 1000));
                String currentDate = sdf.format(Calendar.getInstance().getTime());

                // Days between the first daily entry and today; the first shown day is at daysToSkip - 1
                long daysToSkip = daysBetween(dailyStartDate, currentDate, "dd/MM/yyyy");
                ClogLogger.logDebug("BottomSheetFragment","setDataOnViews: " + daysToSkip);
                // Raised by 1 so that daysToSkip - 1 is today's entry: a first entry from today
                // (or a failed parse in daysBetween, also 0) starts at index 0, one from yesterday
                // at index 1.
                if (daysToSkip >= 0) {
                    daysToSkip = daysToSkip + 1;
                }

                TextView day1 = rootView.findViewById(R.id.daily_forecast_day1);
                // Seven consecutive entries are read, from daysToSkip - 1 to daysToSkip + 5, so
                // the list must hold at least daysToSkip + 6 entries. For example, with daysToSkip
                // 2 the indices run from 1 to 7, so 8 entries are needed. A shorter list throws at
                // the first missing index, and the later daily views keep their previous content.
                day1.setText(formatEpochDate(context, Long.parseLong(dailyForecast.get((int) daysToSkip - 1).getTime()), "EEE, MMM dd"));
                TextView day2 = rootView.findViewById(R.id.daily_forecast_day2);
                day2.setText(formatEpochDate(context, Long.parseLong(dailyForecast.get((int) daysToSkip).getTime()), "EEE, MMM dd"));
                TextView day3 = rootView.findViewById(R.id.daily_forecast_day3);
                day3.setText(formatEpochDate(context, Long.parseLong(dailyForecast.get((int) (daysToSkip + 1)).getTime()), "EEE, MMM dd"));
                TextView day4 = rootView.findViewById(R.id.daily_forecast_day4);
                day4.setText(formatEpochDate(context, Long.parseLong(dailyForecast.get((int) (daysToSkip + 2)).getTime()), "EEE, MMM dd"));
                TextView day5 = rootView.findViewById(R.id.daily_forecast_day5);
                day5.setText(formatEpochDate(context, Long.parseLong(dailyForecast.get((int) (daysToSkip + 3)).getTime()), "EEE, MMM dd"));
                TextView day6 = rootView.findViewById(R.id.daily_forecast_day6);
                day6.setText(formatEpochDate(context, Long.parseLong(dailyForecast.get((int) (daysToSkip + 4)).getTime()), "EEE, MMM dd"));
                TextView day7 = rootView.findViewById(R.id.daily_forecast_day7);
                day7.setText(formatEpochDate(context, Long.parseLong(dailyForecast.get((int) (daysToSkip + 5)).getTime()), "EEE, MMM dd"));

                // The icons, temperatures and descriptions below use the same seven indices as the
                // dates above.
                int resIdDaily1 = resources.getIdentifier("cdo_weather_icon_" + dailyForecast.get((int) daysToSkip - 1).getWeather().get("icon"), "drawable", context.getPackageName());
                ImageView iconDaily1 = rootView.findViewById(R.id.daily_forecast_lotti1);
                iconDaily1.setImageDrawable(AppCompatResources.getDrawable(context, resIdDaily1));

                int resIdDaily2 = resources.getIdentifier("cdo_weather_icon_" + dailyForecast.get((int) daysToSkip).getWeather().get("icon"), "drawable", context.getPackageName());
                ImageView iconDaily2 = rootView.findViewById(R.id.daily_forecast_lotti2);
                iconDaily2.setImageDrawable(AppCompatResources.getDrawable(context, resIdDaily2));

                int resIdDaily3 = resources.getIdentifier("cdo_weather_icon_" + dailyForecast.get((int) (daysToSkip + 1)).getWeather().get("icon"), "drawable", context.getPackageName());
                ImageView iconDaily3 = rootView.findViewById(R.id.daily_forecast_lotti3);
                iconDaily3.setImageDrawable(AppCompatResources.getDrawable(context, resIdDaily3));

                int resIdDaily4 = resources.getIdentifier("cdo_weather_icon_" + dailyForecast.get((int) (daysToSkip + 2)).getWeather().get("icon"), "drawable", context.getPackageName());
                ImageView iconDaily4 = rootView.findViewById(R.id.daily_forecast_lotti4);
                iconDaily4.setImageDrawable(AppCompatResources.getDrawable(context, resIdDaily4));

                int resIdDaily5 = resources.getIdentifier("cdo_weather_icon_" + dailyForecast.get((int) (daysToSkip + 3)).getWeather().get("icon"), "drawable", context.getPackageName());
                ImageView iconDaily5 = rootView.findViewById(R.id.daily_forecast_lotti5);
                iconDaily5.setImageDrawable(AppCompatResources.getDrawable(context, resIdDaily5));

                int resIdDaily6 = resources.getIdentifier("cdo_weather_icon_" + dailyForecast.get((int) (daysToSkip + 4)).getWeather().get("icon"), "drawable", context.getPackageName());
                ImageView iconDaily6 = rootView.findViewById(R.id.daily_forecast_lotti6);
                iconDaily6.setImageDrawable(AppCompatResources.getDrawable(context, resIdDaily6));

                int resIdDaily7 = resources.getIdentifier("cdo_weather_icon_" + dailyForecast.get((int) (daysToSkip + 5)).getWeather().get("icon"), "drawable", context.getPackageName());
                ImageView iconDaily7 = rootView.findViewById(R.id.daily_forecast_lotti7);
                iconDaily7.setImageDrawable(AppCompatResources.getDrawable(context, resIdDaily7));

                TextView temperatureDaily1 = rootView.findViewById(R.id.daily_forecast_temp1);
                // Each row shows getTemps() entries 0 and 1 joined by a slash, with one unit
                // suffix at the end, as in "12/20 °C".
                temperatureDaily1.setText(WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) daysToSkip - 1).getTemps().get(0)) + "/" + WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) daysToSkip - 1).getTemps().get(1)) + temperatureUnit);

                TextView temperatureDaily2 = rootView.findViewById(R.id.daily_forecast_temp2);
                temperatureDaily2.setText(WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) daysToSkip).getTemps().get(0)) + "/" + WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) daysToSkip).getTemps().get(1)) + temperatureUnit);

                TextView temperatureDaily3 = rootView.findViewById(R.id.daily_forecast_temp3);
                temperatureDaily3.setText(WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) (daysToSkip + 1)).getTemps().get(0)) + "/" + WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) (daysToSkip + 1)).getTemps().get(1)) + temperatureUnit);

                TextView temperatureDaily4 = rootView.findViewById(R.id.daily_forecast_temp4);
                temperatureDaily4.setText(WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) (daysToSkip + 2)).getTemps().get(0)) + "/" + WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) (daysToSkip + 2)).getTemps().get(1)) + temperatureUnit);

                TextView temperatureDaily5 = rootView.findViewById(R.id.daily_forecast_temp5);
                temperatureDaily5.setText(WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) (daysToSkip + 3)).getTemps().get(0)) + "/" + WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) (daysToSkip + 3)).getTemps().get(1)) + temperatureUnit);

                TextView temperatureDaily6 = rootView.findViewById(R.id.daily_forecast_temp6);
                temperatureDaily6.setText(WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) (daysToSkip + 4)).getTemps().get(0)) + "/" + WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) (daysToSkip + 4)).getTemps().get(1)) + temperatureUnit);

                TextView temperatureDaily7 = rootView.findViewById(R.id.daily_forecast_temp7);
                temperatureDaily7.setText(WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) (daysToSkip + 5)).getTemps().get(0)) + "/" + WeatherUtils.formatTemperature(unitOption, dailyForecast.get((int) (daysToSkip + 5)).getTemps().get(1)) + temperatureUnit);

                TextView infoDaily1 = rootView.findViewById(R.id.daily_forecast_info1);
                infoDaily1.setText(WeatherUtils.getWeatherDescription(context, dailyForecast.get((int) daysToSkip - 1).getWeather().get("icon")));

                TextView infoDaily2 = rootView.findViewById(R.id.daily_forecast_info2);
                infoDaily2.setText(WeatherUtils.getWeatherDescription(context, dailyForecast.get((int) daysToSkip).getWeather().get("icon")));

                TextView infoDaily3 = rootView.findViewById(R.id.daily_forecast_info3);
                infoDaily3.setText(WeatherUtils.getWeatherDescription(context, dailyForecast.get((int) (daysToSkip + 1)).getWeather().get("icon")));

                TextView infoDaily4 = rootView.findViewById(R.id.daily_forecast_info4);
                infoDaily4.setText(WeatherUtils.getWeatherDescription(context, dailyForecast.get((int) (daysToSkip + 2)).getWeather().get("icon")));

                TextView infoDaily5 = rootView.findViewById(R.id.daily_forecast_info5);
                infoDaily5.setText(WeatherUtils.getWeatherDescription(context, dailyForecast.get((int) (daysToSkip + 3)).getWeather().get("icon")));

                TextView infoDaily6 = rootView.findViewById(R.id.daily_forecast_info6);
                infoDaily6.setText(WeatherUtils.getWeatherDescription(context, dailyForecast.get((int) (daysToSkip + 4)).getWeather().get("icon")));

                TextView infoDaily7 = rootView.findViewById(R.id.daily_forecast_info7);
                infoDaily7.setText(WeatherUtils.getWeatherDescription(context, dailyForecast.get((int) (daysToSkip + 5)).getWeather().get("icon")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an outlined rectangle with a transparent fill and a 3-pixel stroke in the tab icon
     * text colour. setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and
     * bottom-left, so the top corners get radius 8 and the bottom corners stay square. Returns
     * null if building throws.
     */
    public Drawable createPermissionButtonBackground(ColorCustomization colorCustomization) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            float[] radis = new float[8];
            radis[0] = 8;
            radis[1] = 8;
            radis[2] = 8;
            radis[3] = 8;
            radis[4] = 0;
            radis[5] = 0;
            radis[6] = 0;
            radis[7] = 0;
            drawable.setCornerRadii(radis);
            drawable.setColor(Color.TRANSPARENT);
            drawable.setStroke(3, colorCustomization.getTabIconButtonTextColor());
            return drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Hands the taken ad back to the ad manager for destruction and removes the observers
     * registered with this fragment as their owner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (currentAdModel != null) {
            appApplication.getAdManager().destroyAd(currentAdModel);
        }
        appApplication.getAdManager().getAdList().removeObservers(this);
    }

    /**
     * Marks the weather screen as current, then checks for a grant made since the button click. A
     * new grant hides the handle, reports it and starts a location lookup with
     * fetchPendingAfterPermission set, so the result triggers a network fetch. Otherwise, only on
     * API level 21 exactly, a lookup runs with the flag cleared, which makes its result a plain
     * rebind.
     */
    @Override
    public void onResume() {
        try {
            super.onResume();
            appApplication.screenState = CalldoradoApplication.ScreenState.WEATHER_SCREEN;
            if (ActivityCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager
                    .PERMISSION_GRANTED && permissionRequested) {
                // Cleared first, so the same grant is handled only once even if the screen resumes
                // again.
                permissionRequested = false;

                fetchPendingAfterPermission = true;
                rootView.findViewById(R.id.handle).setVisibility(View.GONE);
                StatsReceiver.broadcastStats(context, "weather_card_permission_granted", null);
                locationApi.fetchLocation(context, this);
                return;
            }
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                fetchPendingAfterPermission = false;
                locationApi.fetchLocation(context, this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests fresh weather for the device location and falls back to the address coordinates; at
     * least one of lastLocation and lastAddress must be set. The coordinates go to WeatherApi as
     * strings, longitude first. A JSONObject response shows the hourly and daily blocks again and
     * is bound; other responses are stored but not shown.
     */
    public void fetchWeatherByLocation() {
        double longitude = lastLocation != null ? lastLocation.getLongitude() : lastAddress.getLongitude();
        double latitude = lastLocation != null ? lastLocation.getLatitude() : lastAddress.getLatitude();
        // Coordinates become strings by concatenation with "", so 12.5 becomes "12.5".
        WeatherApi.fetchOneCallWeather(context, longitude + "", latitude + "", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    weatherResponse = response;
                    if (response instanceof JSONObject) {
                        try {
                            ClogLogger.logDebug("BottomSheetFragment","onResponse: " + "Let's update the UI from listener.");
                            // Both blocks are made visible before binding, because the
                            // no-permission path of an earlier bind may have hidden them.
                            rootView.findViewById(R.id.include2).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.include3).setVisibility(View.VISIBLE);
                            bindWeatherData(rootView, response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Without a device location, this formats the forecast's sunrise seconds through
     * formatSecondsAsClock. With one, it computes today's sunrise for those coordinates in the
     * device time zone and formats it with the system time format, which follows the 12/24-hour
     * setting. Errors yield an empty string.
     */
    public String formatSunrise(WeatherData currentForecast) {
        try {
            Calendar now = Calendar.getInstance();
            if (lastLocation == null) {
                return formatSecondsAsClock(Long.parseLong(currentForecast.getSunrise()), context);
            }
            Calendar officialSunrise = SunriseSunsetCalculator.getSunrise(lastLocation.getLatitude(), lastLocation.getLongitude(), now.getTimeZone(), now, 0.0);
            return "" + android.text.format.DateFormat.getTimeFormat(context).format(officialSunrise.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same steps as formatSunrise, for sunset.
     */
    public String formatSunset(WeatherData currentForecast) {
        try {
            Calendar now = Calendar.getInstance();

            if (lastLocation == null) {
                return formatSecondsAsClock(Long.parseLong(currentForecast.getSunset()), context);
            }
            Calendar officialSunset = SunriseSunsetCalculator.getSunset(lastLocation.getLatitude(), lastLocation.getLongitude(), now.getTimeZone(), now, 0.0);

            return "" + android.text.format.DateFormat.getTimeFormat(context).format(officialSunset.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses both strings with the pattern and returns the whole days from value1 to value2,
     * truncated toward zero. For example, 36 hours apart gives 129600000 / 86400000 = 1. If either
     * parse fails, the null date throws below and the method returns 0.
     */
    public long daysBetween(String value1, String value2, String parsePattern) {
        Date dateValue1 = null;
        Date dateValue2 = null;
        try {
            // The English locale keeps parsing independent of the device language.
            DateFormat formatter = new SimpleDateFormat(parsePattern, Locale.ENGLISH);
            try {
                dateValue1 = formatter.parse(value1);
                dateValue2 = formatter.parse(value2);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Negative when value2 comes before value1.
            return ((dateValue2.getTime() - dateValue1.getTime()) / (1000 * 60 * 60 * 24));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Callback from LocationHelper with the latest address and location; both replace the previous
     * values as given. A pending fetch after a permission grant goes to the network; otherwise the
     * stored response is rebound, which needs both values to be present.
     */
    @Override
    public void locationFetched(Address address, Location location) {
        ClogLogger.logDebug("BottomSheetFragment","locationFetched: ");
        lastAddress = address;
        ClogLogger.logDebug("BottomSheetFragment","locationFetched: " + address);
        lastLocation = location;
        if (fetchPendingAfterPermission) {
            fetchPendingAfterPermission = false;
            fetchWeatherByLocation();
        } else {
            refreshViews();
        }
    }
}
