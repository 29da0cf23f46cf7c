/*
 * Shows an expanded weather card with current conditions, an hourly strip and seven daily slots,
 * plus an optional native ad and a location-permission prompt. onAttach starts a location request
 * and reads the saved unit choice. onCreateView inflates the light or dark layout, binds the
 * cached weather JSON and loads ads. The location helper calls back locationFetched, which runs a
 * network fetch only right after a permission grant seen in onResume, and otherwise rebinds
 * lastResponse. All weather rendering goes through bindWeatherData, which stores each response so
 * the unit popup can re-render it without another request.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Response;
import com.appvestor.adssdk.ads.manager.AvAds;
import com.appvestor.adssdk.ads.model.ads.AdModel;
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.aftercall.fragments.WicFlingGestureListener;
import com.calldorado.ui.data_models.ColorCustomization;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdIdProvider;
import unnamed.AdShownTimer;
import unnamed.ContactInfo;
import unnamed.DebugLog;
import unnamed.LocalizedStrings;
import unnamed.WeatherApiClient;
import unnamed.WeatherUtil;
import unnamed.binding;
import unnamed.settingsReceiver;

public class WeatherFragment extends Fragment implements binding.LocationListener {

    /**
     * Opened in onAttach. setUnits writes the UserUnitPicked key here, and onAttach and
     * loadUnitPreference read it back the next time the fragment is created.
     */
    SharedPreferences unitPrefs;
    boolean darkMode = false;
    Resources resources;
    /**
     * Holds the last object passed to bindWeatherData or received from the weather request. The
     * unit menu and refreshWeather replay it.
     */
    Object lastResponse;

    /**
     * Set only when the permission button is clicked, and cleared in onResume once the grant is
     * seen.
     */
    boolean awaitingPermission = false;
    private Context context;
    private ColorCustomization colorCustomization;
    private WicFlingGestureListener viewModel;
    private CalldoradoApplication calldoradoApp;
    private ProgressBar adProgressBar;
    /**
     * These suffixes are appended to every temperature and wind speed. The defaults match unit
     * choice 0.
     */
    private String tempUnit = " °C";
    private String windUnit = " m/s";
    /**
     * Passed to the WeatherUtil conversions. setUnits keeps it in step with the two suffixes.
     */
    private int unitIndex = 0;
    /**
     * Set only by locationFetched, together with location. fetchWeather takes its coordinates from
     * location when present, otherwise from this address.
     */
    private Address address;
    private Location location;
    /**
     * Created in onAttach and asked again from onResume. It reports back through locationFetched.
     */
    binding locationHelper;
    /**
     * A one-shot flag: onResume raises it after a grant, and locationFetched clears it before
     * fetching.
     */
    private boolean permissionGranted=false;
    /**
     * Set in onCreateView. The other methods look up views through this field, not through
     * getView().
     */
    private View rootView;
    /**
     * Builds an outline-only rectangle: transparent fill, a 3 px stroke in the text color, 8 px
     * rounding on the top corners and square bottom corners. Any exception, such as a null
     * customization, is printed and null is returned, and styleViews passes that null straight to
     * setBackground.
     */
    public Drawable createRoundedBackground(ColorCustomization colorCustomization1) {
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            // GradientDrawable reads the eight values as x,y radius pairs, so each corner's two 8f
            // values give a circular 8 px arc.
            drawable.setCornerRadii(new float[] {
                    8f, 8f, // top-left
                    8f, 8f, // top-right
                    0f, 0f, // bottom-right
                    0f, 0f  // bottom-left
            });
            drawable.setColor(Color.TRANSPARENT);
            drawable.setStroke(3, colorCustomization1.getTextColor());
            return drawable;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * The ad taken from the first non-empty ad list. loadAds checks it to decide whether to place
     * an ad, and onDestroy releases it.
     */
    private AdModel nativeAdModel;
    private AdShownTimer adShownTimer;

    /**
     * Runs before onCreate, so context is set when loadUnitPreference needs it. unitIndex is read
     * here, while the suffix strings are set in onCreate, both from the same saved key.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        calldoradoApp = CalldoradoApplication.getInstance(context);
        colorCustomization = calldoradoApp.getColorCustomization();
        viewModel = new ViewModelProvider(requireActivity()).get(WicFlingGestureListener.class);

        resources = context.getResources();
        locationHelper = new binding();
        // The helper reports its result through locationFetched on this fragment.
        locationHelper.requestLocation(context, this);
        unitPrefs = context.getSharedPreferences("WeatherCardUnits", Context.MODE_PRIVATE);
        unitIndex = unitPrefs.getInt("UserUnitPicked", 0);
        darkMode = CalldoradoApplication.getInstance(context).getConfigs().getAppearanceConfig().isDarkMode();
        StatsReceiver.broadcastStats(context, "aftercall_weather_expanded_shown", null);

        // The callback sends the one-second ad-shown stat. loadAds starts the timer with 1000 ms
        // once an ad view is placed, and onPause and onResume pause and resume it.
        adShownTimer = new AdShownTimer(() -> {
            StatsReceiver.broadcastStats(context, "adshown_1sec_weather", null);
            return null;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        adShownTimer.pause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUnitPreference();
    }

    /**
     * Values 1 and 2 change the suffixes from their field defaults. Value 0 and anything else
     * keep " °C" and " m/s".
     */
    private void loadUnitPreference() {
        SharedPreferences unitPreferences = context.getSharedPreferences("WeatherCardUnits", Context.MODE_PRIVATE);
        switch (unitPreferences.getInt("UserUnitPicked", 0)) {
            case 0:
                //celsius
                break;

            case 1:
                //fahrenheit
                tempUnit = " °F";
                windUnit = " mph";
                break;

            case 2:
                //celsius
                windUnit = " mph";
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflatedView;
        // darkMode was read from the appearance config in onAttach. The same flag later picks the
        // dark popup rows, the dark hourly item layout and the dark menu background.
        if(darkMode){
            inflatedView = inflater.inflate(R.layout.cdo_aftercall_weather_bottom_sheet_layout_dark_mode, container, false);

        } else {
            inflatedView = inflater.inflate(R.layout.cdo_aftercall_weather_bottom_sheet_layout, container, false);
        }
        // Everything below is wrapped, so a failure while wiring views is printed and the inflated
        // view is still returned, possibly only partly bound.
        try {
            View rootView = inflatedView;
            this.rootView = rootView;
            adProgressBar = rootView.findViewById(R.id.ad_progress_bar);
            bindNavigationBar(inflatedView);
            bindAttribution(inflatedView);
            // SRC_IN tints only the spinner's drawn pixels, so its shape keeps the accent color.
            adProgressBar.getIndeterminateDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(colorCustomization.getAccentColor(requireContext()), BlendModeCompat.SRC_IN));
            ((TextView) rootView.findViewById(R.id.current_weather_temp_txt)).setText(LocalizedStrings.getInstance(context).temperaturePlaceholder);
            rootView.findViewById(R.id.button_give_permission).setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
            // Without fine location, the button asks for it with request code 10 and sets
            // awaitingPermission, which onResume checks after the system dialog. If the permission
            // is already held, the view with id handle is hidden instead.
            if(ActivityCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                rootView.findViewById(R.id.button_give_permission).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            StatsReceiver.broadcastStats(context, "weather_card_permission_enable_clicked", null);
                            awaitingPermission = true;
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                            StatsReceiver.broadcastStats(context, "weather_card_permission_requested", null);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                rootView.findViewById(R.id.handle).setVisibility(View.GONE);
            }

            // With ads disabled, the ad container is hidden and no ad-list observer is registered.
            if (calldoradoApp.getConfigs().getAdConfig().isAdsEnabled()) {
                loadAds();
            } else {
                rootView.findViewById(R.id.linearLayout10).setVisibility(View.GONE);
            }
            // Sends the scrolled-bottom stat on every scroll change while the scroll view cannot
            // move further down, so it can be sent many times per visit.
            rootView.findViewById(R.id.weather_nestedScroll).getViewTreeObserver()
                    .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    try {
                        if (!inflatedView.findViewById(R.id.weather_nestedScroll).canScrollVertically(1)) {
                            StatsReceiver.broadcastStats(context, "weather_card_bottomsheet_scrolled_bottom", null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            try {
                // The first render uses the cached weather JSON from the cache config, so data
                // appears before any network call. An unparsable cache string is caught and the
                // placeholder temperature stays.
                bindWeatherData(rootView, new JSONObject(CalldoradoApplication.getInstance(context).getConfigs().getCacheConfig().getWeatherJson()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the accent color was set on the permission button above, and replaces
            // that background.
            styleViews();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflatedView;
    }

    /**
     * Requests a native ad unless AdIdProvider says to skip. It then observes the shared ad list
     * for as long as this view's lifecycle lasts.
     */
    private void loadAds() {

        if (!AdIdProvider.shouldSkipNativeAdLoad(calldoradoApp.getConfigs().getSessionConfig(), calldoradoApp.getConfigs().getCacheConfig())) {
            calldoradoApp.getAvAds().loadNativeAd();
        }
        calldoradoApp.getAvAds().getAdList().observe(getViewLifecycleOwner(), adModels -> {
            // Once the model is NoAdAvailable, every later emission is ignored for this fragment.
            if ((nativeAdModel instanceof NoAdAvailable)) {
                return;
            }
            // An ad is placed only on a non-empty emission while nativeAdModel is null. After it
            // holds a model, later list updates pass over this block.
            if ((nativeAdModel == null || nativeAdModel instanceof NoAdAvailable) && !adModels.isEmpty()) {
                nativeAdModel = calldoradoApp.getAvAds().getNativeAd();
                reportAdFill(nativeAdModel.getAdUnit());
                View adView = null;
                // createNativeAd may yield null. In that case no loaded event is sent and the
                // container is hidden below.
                AdIdProvider.NativeAdResult nativeAd = AdIdProvider.createNativeAd(context, calldoradoApp.getAvAds(), nativeAdModel);
                if (nativeAd != null) {
                    adView = nativeAd.getView();
                    StatsReceiver.broadCastAdsSdkAdLoadedEvent(context, calldoradoApp.getConfigs().getAdConfig(), nativeAd.getNetworkName(), nativeAdModel.getAdUnit());
                }
                LinearLayout adContainer = rootView.findViewById(R.id.linearLayout10);
                if (adView != null) {
                    adContainer.setVisibility(View.VISIBLE);
                    adContainer.removeAllViews();
                    adContainer.addView(adView);
                    // The 1000 ms timer starts only when a view was actually added to the
                    // container.
                    adShownTimer.start(1000L);
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Sends three fill-type events for the same ad unit; the last one carries the weather suffix.
     */
    private void reportAdFill(String adUnit){
        StatsReceiver.broadCastFillType(context, "ActivityFillOld", adUnit);
        StatsReceiver.broadCastFillType(context, "ActivityFill", adUnit);
        StatsReceiver.broadCastFillType(context, "ActivityFill_" + "weather", adUnit);
    }

    /**
     * Fills the attribution card text from LocalizedStrings. The dark logo replaces the layout's
     * image only in dark mode.
     */
    private void bindAttribution(View view) {
        View attribution = view.findViewById(R.id.feature_attribution_card_view);
        TextView tv = attribution.findViewById(R.id.weather_attribution_text);
        TextView tv2 = attribution.findViewById(R.id.weather_attribution_url);
        ImageView imgview = attribution.findViewById(R.id.weather_attribution_icon);

        tv.setText(LocalizedStrings.getInstance(context).weatherAttribution);
        tv2.setText(LocalizedStrings.getInstance(context).weatherAttributionUrl);
        tv.setTextColor(calldoradoApp.getColorCustomization().getSecondaryTextColor());

        if(calldoradoApp.getConfigs().getAppearanceConfig().isDarkMode()){
            imgview.setImageResource(R.drawable.cdo_open_weather_logo_dark);
        }
    }

    private void bindNavigationBar(View view) {
        View navBar = view.findViewById(R.id.include_navigation_bar);
        ImageView btnChevron = navBar.findViewById(R.id.chevron_left);
        TextView title = navBar.findViewById(R.id.title);
        ImageView btnMenuRight = navBar.findViewById(R.id.menu_right);
        boolean isDarkMode = calldoradoApp.getConfigs().getAppearanceConfig().isDarkMode();

        int titleColor = calldoradoApp.getColorCustomization().getTextColor();
        // Dark mode uses the dark header color, otherwise the regular header color. The title and
        // both icons share the text color.
        int backgroundColor = isDarkMode ? calldoradoApp.getColorCustomization().getDarkHeaderColor(false) : calldoradoApp.getColorCustomization().getHeaderColor(context);

        // When NavigationBar.getHeight() returns 0, the bar falls back to WRAP_CONTENT and sizes
        // to its content.
        int navigationBarHeight = WicFlingGestureListener.NavigationBar.getHeight();
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                navigationBarHeight != 0 ? navigationBarHeight : ConstraintLayout.LayoutParams.WRAP_CONTENT);
        navBar.setLayoutParams(params);

        navBar.setBackgroundColor(backgroundColor);
        title.setTextColor(titleColor);
        btnChevron.setColorFilter(titleColor);
        btnMenuRight.setColorFilter(titleColor);
        title.setText(LocalizedStrings.getInstance(context).weatherTitle);
        // Back navigation goes through the activity-scoped viewModel obtained in onAttach.
        btnChevron.setOnClickListener(view1 -> viewModel.navigateBack());
        btnMenuRight.setOnClickListener(view1 -> {
            StatsReceiver.broadcastStats(context, "weather_card_options_clicked", null);
            // A new popup is built on every click. A null result means building failed, and
            // nothing is shown. The popup drops below the icon, shifted 1 px right and 5 px down.
            PopupWindow popupWindow = createUnitMenu();
            if(popupWindow!=null){
                popupWindow.showAsDropDown(view.findViewById(R.id.menu_right), 1, 5);
            }
        });
    }

    /**
     * The permission button gets the accent color first, then setBackground replaces it with the
     * outline drawable, so only the outline remains. A null drawable leaves the button with no
     * background.
     */
    private void styleViews() {
        try{
            ColorCustomization colorCustomization = CalldoradoApplication.getInstance(context).getColorCustomization();
            rootView.findViewById(R.id.handle).setBackgroundColor(colorCustomization.getAccentColor(context));
            rootView.findViewById(R.id.button_give_permission).setBackgroundColor(colorCustomization.getAccentColor(context));
            ((TextView) rootView.findViewById(R.id.giver_permission)).setTextColor(colorCustomization.getTextColor());
            ((TextView) rootView.findViewById(R.id.giver_permission_btn)).setTextColor(colorCustomization.getTextColor());
            rootView.findViewById(R.id.button_give_permission).setBackground(createRoundedBackground(colorCustomization));
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Reduces the seconds to an hour of the day and a minute. For example, 52200 gives hour 14 and
     * minute 30, text 14:30; 90000 wraps to hour 1 and minute 0, text 1:00. With the device set to
     * 24-hour format, that text is returned as is. Any failure returns an empty string.
     */
    public static String formatSecondsToTime(long seconds, Context context){
        try {
            String time = "";
            DebugLog.d("BottomSheetFragment", "convertSecondsToHMmSs: ");
            long minute = (seconds / 60) % 60;
            Long hour = (seconds / (60 * 60)) % 24;
            time = String.format("%d:%02d" , hour, minute);
            DebugLog.d("BottomSheetFragment", "convertSecondsToHMmSs: " + time);
            if(android.text.format.DateFormat.is24HourFormat(context)){
                return time;
            }
            // If parsing fails, mDate stays null, format throws, and the outer catch returns an
            // empty string.
            Date mDate = null;
            // In 12-hour mode "14:30" parses as 14:30 and formats back as "2:30". The text
            // is suffixed from the hour, so the result is "2:30 PM". Hours 0 to 11 get "AM".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm");
            try {
                mDate = simpleDateFormat.parse(time);
            } catch(Exception e){
                e.printStackTrace();
            }
            String formattedTime = simpleDateFormat.format(mDate);
            // An hour below 12 is taken as a morning hour
            if(hour < 12){
                DebugLog.d("BottomSheetFragment", "convertSecondsToHMmSs: " + formattedTime);
                return formattedTime+" AM";
            }else {
                DebugLog.d("BottomSheetFragment", "convertSecondsToHMmSs: " + formattedTime);
                return formattedTime+" PM";
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Multiplies by 1000 because Date takes milliseconds, then formats with the given pattern in
     * the default locale and time zone. An invalid pattern is caught and an empty string is
     * returned.
     */
    public static String formatEpochSeconds(Context context, long epochSeconds, String pattern){
        String date = "";
        try {
            Date d = new Date(epochSeconds * 1000L);
            SimpleDateFormat format = new SimpleDateFormat(pattern);
           return format.format(d);
        } catch(Exception e){
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Positions 0 to 2 match the popup's list order. Each one sets both suffixes and unitIndex,
     * saves the choice with commit so it is written before returning, and reports which option was
     * picked. Any other value changes nothing. The new values show on the next bindWeatherData
     * call.
     */
    private void setUnits(int which) {
        try {
            switch (which) {
                case 0:
                    // Celsius
                    tempUnit = " °C";
                    windUnit = " m/s";
                    unitIndex = 0;
                    unitPrefs.edit().putInt("UserUnitPicked", 0).commit();
                    StatsReceiver.broadcastStats(context, "weather_card_options_first_option_clicked", null);
                    break;
                case 1:
                    // Fahrenheit
                    tempUnit = " °F";
                    windUnit = " mph";
                    unitIndex = 1;
                    unitPrefs.edit().putInt("UserUnitPicked", 1).commit();
                    StatsReceiver.broadcastStats(context, "weather_card_options_second_option_clicked", null);
                    break;
                case 2:
                    // Celsius with mph
                    tempUnit = " °C";
                    windUnit = " mph";
                    unitIndex = 2;
                    unitPrefs.edit().putInt("UserUnitPicked", 2).commit();
                    StatsReceiver.broadcastStats(context, "weather_card_options_third_option_clicked", null);
                    break;
                default:
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Builds a focusable popup, 400 px wide, whose rows use the dark or light item layout. Picking
     * a row applies the unit, closes the popup and re-renders lastResponse, so no new weather
     * request is made. Any failure while building returns null.
     */
    private PopupWindow createUnitMenu() {
        try {
            PopupWindow unitMenu;
            ArrayAdapter<String> unitMenuAdapter;
            unitMenu = new PopupWindow(context);
            List<String> listItems = new ArrayList<String>();
            // This order must match the case numbers in setUnits.
            listItems.add("°C, m/s");
            listItems.add("°F, mph");
            listItems.add("°C, mph");
            if(darkMode){
                unitMenuAdapter = new ArrayAdapter<>(context, R.layout.cdo_weather_card_menu_item_dark_mode, listItems);
            }else{
                unitMenuAdapter = new ArrayAdapter<>(context, R.layout.cdo_weather_card_menu_item, listItems);
            }

            ListView unitMenuListView = new ListView(context);
            unitMenuListView.setAdapter(unitMenuAdapter);
            unitMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        setUnits(position);
                        unitMenu.dismiss();
                        try {
                            bindWeatherData(rootView, lastResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            unitMenu.setFocusable(true);
            unitMenu.setWidth(400);
            if(darkMode){
                unitMenu.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.weather_menu_dark, null));
            }else{
                unitMenu.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.weather_menu_light, null));
            }
            unitMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            unitMenu.setContentView(unitMenuListView);

            return unitMenu;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rebinds the stored response only when both a location fix and an address are known.
     * Otherwise nothing changes.
     */
    private void refreshWeather() {
        if(location != null && address != null) {
            CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getLocationName();
            try {
                bindWeatherData(rootView, lastResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Fetches weather data for the current location and binds it to the views
     */
    public void fetchWeather() {
        // Coordinates come from the location fix when present, otherwise from the address.
        double lon =0;
        double lat =0;
        if(location!=null) {
            lon = location.getLongitude();
            lat = location.getLatitude();
        }
        else {
            lon = address.getLongitude();
            lat = address.getLatitude();
        }
        // Longitude is passed before latitude, both as plain decimal strings.
        WeatherApiClient.requestWeather(context, lon+"", lat+"", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    // Stored before the type check, so even a response that is not a JSONObject
                    // replaces lastResponse.
                    lastResponse = response;
                    if(!(response instanceof JSONObject)) return;

                    try {

                        DebugLog.d("BottomSheetFragment", "onResponse: " + "Let's update the UI from listener.");

                        // The daily and hourly sections are shown before binding. bindWeatherData
                        // may hide them again when their data is missing.
                        rootView.findViewById(R.id.include2).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.include3).setVisibility(View.VISIBLE);
                        bindWeatherData(rootView, response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } catch (Exception e){
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * Renders one response into rootView in a fixed order: current conditions, then the hourly
     * strip, then the daily slots. It first records the response in lastResponse so unit changes
     * can replay it. Input that is not a JSONObject, or a null current entry, stops it early; a
     * null hourly list stops it before the daily section. Every exception is caught inside, so the
     * declared JSONException never reaches callers.
     */
    private void bindWeatherData(View rootView, Object response) throws JSONException {
        try {
            DebugLog.d("BottomSheetFragment", "setDataOnViews: ");
            lastResponse = response;
            if(!(response instanceof JSONObject)) return;
            ContactInfo contactInfo = settingsReceiver.parseCurrent(((JSONObject) response));
            ArrayList<ContactInfo> hourlyForecastData = settingsReceiver.parseHourly(((JSONObject) response));
            ArrayList<ContactInfo> dailySummaryData = settingsReceiver.parseDaily(((JSONObject) response));
            // Without a current entry, the include block is hidden and nothing else is touched.
            if(contactInfo == null) {
                ConstraintLayout cl = rootView.findViewById(R.id.include);
                if(cl!=null){
                    cl.setVisibility(View.GONE);
                }
                return;
            }
            ((TextView)  rootView.findViewById(R.id.giver_permission)).setText(LocalizedStrings.getInstance(this.context).locationPermissionText);
            ((TextView) rootView.findViewById(R.id.giver_permission_btn)).setText(LocalizedStrings.getInstance(this.context).locationPermissionButton);

            // formatTemperature uses unitIndex and then tempUnit is appended, so both must reflect
            // the same choice. setUnits changes them together.
            try {
                ((TextView) rootView.findViewById(R.id.current_weather_temp_txt)).setText(WeatherUtil.formatTemperature(unitIndex, contactInfo.getPhone())+tempUnit);

            } catch (NumberFormatException e){
                e.printStackTrace();
            }
            // Without fine location, the place label is the address's country or the configured
            // location name, and sunrise and sunset come straight from the response values. Both
            // forecast blocks are hidden here and are shown again further down when their lists
            // are non-null.
            if(ActivityCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                if(address != null){
                    ((TextView) rootView.findViewById(R.id.textView7))
                            .setText(address.getCountryName());
                }  else {
                    ((TextView) rootView.findViewById(R.id.textView7))
                            .setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getLocationName());
                }

                ((TextView)  rootView.findViewById(R.id.current_weather_sunset_txt))
                        .setText(LocalizedStrings.getInstance(context).sunsetLabel+formatSecondsToTime(Long.parseLong(contactInfo.getEmail()), context));
                ((TextView)  rootView.findViewById(R.id.current_weather_sunrise_txt))
                        .setText(LocalizedStrings.getInstance(context).sunriseLabel+formatSecondsToTime(Long.parseLong(contactInfo.getName()), context));
                rootView.findViewById(R.id.include2).setVisibility(View.GONE);
                rootView.findViewById(R.id.include3).setVisibility(View.GONE);

            } else {
                // With the permission, the configured name and the country are shown as name,
                // country only when the country differs from the name. Sunrise and sunset are
                // computed from the device location when a fix exists.
                if (address != null && address.getCountryName() != null && !address.getCountryName().equals(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getLocationName())) {
                    ((TextView) rootView.findViewById(R.id.textView7))
                            .setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getLocationName() + ", " + address.getCountryName());
                } else {
                    ((TextView) rootView.findViewById(R.id.textView7))
                            .setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getLocationName());
                }
                ((TextView)  rootView.findViewById(R.id.current_weather_sunrise_txt))
                        .setText(LocalizedStrings.getInstance(context).sunriseLabel+getSunriseTime(contactInfo));
                ((TextView)  rootView.findViewById(R.id.current_weather_sunset_txt))
                        .setText(LocalizedStrings.getInstance(context).sunsetLabel+getSunsetTime(contactInfo));

            }

            ((TextView) rootView.findViewById(R.id.current_forecast_main_title_txt)).setText(LocalizedStrings.getInstance(context).currentForecastTitle);
            ((TextView) rootView.findViewById(R.id.current_weather_title_txt)).setText(WeatherUtil.getWeatherLabel(context, (String) contactInfo.getExtras().get("icon")));
            ((TextView)  rootView.findViewById(R.id.current_weather_feels_like_txt))
                    .setText(LocalizedStrings.getInstance(this.context).feelsLikeLabel+WeatherUtil.formatTemperature(unitIndex, contactInfo.getAddress())+tempUnit);
            ((TextView)  rootView.findViewById(R.id.current_weather_wind_speed_txt))
                    .setText(LocalizedStrings.getInstance(this.context).windSpeedLabel+WeatherUtil.convertWindSpeed(unitIndex, contactInfo.getTimezone())+windUnit+" "+WeatherUtils.getWindDirection(((JSONObject) response).getJSONObject("current").getString("wind_deg")));
            ((TextView)  rootView.findViewById(R.id.current_weather_chance_rain_txt))
                    .setText(LocalizedStrings.getInstance(this.context).chanceOfRainLabel+contactInfo.getCallerId()+"%");
            ((TextView)  rootView.findViewById(R.id.current_weather_pressure_txt))
                    .setText(LocalizedStrings.getInstance(this.context).pressureLabel+contactInfo.getCity()+"hPa");
            ((TextView)  rootView.findViewById(R.id.current_weather_humidity_txt))
                    .setText(LocalizedStrings.getInstance(this.context).humidityLabel+contactInfo.getCountry()+"%");
            ((LottieAnimationView) rootView.findViewById(R.id.current_weather_lottie)).setAnimation("cdo_"+(String)contactInfo.getExtras().get("icon")+".json");
            ((LottieAnimationView) rootView.findViewById(R.id.current_weather_lottie)).playAnimation();

            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.hourly_forecast_holder);

            // include3 holds the hourly strip. Its visibility follows whether the hourly list was
            // parsed.
            ConstraintLayout cl = rootView.findViewById(R.id.include3);
            if(hourlyForecastData==null){

                if(cl!=null){
                    cl.setVisibility(View.GONE);
                }
                return;
            } else {
                if(cl!=null){
                    cl.setVisibility(View.VISIBLE);
                }
            }
            ((TextView)  rootView.findViewById(R.id.hourly_forecast_main_title_txt))
                    .setText(LocalizedStrings.getInstance(this.context).hourlyForecastTitle);
            // Old rows are removed first, so rebinding after a unit change does not duplicate
            // them.
            linearLayout.removeAllViews();
            // The loop starts at index 2, so the first two hourly entries are never shown. A list
            // with two or fewer entries leaves the strip empty.
            for(int i = 2; i < hourlyForecastData.size(); i++) {
                View childView;
                if(darkMode) {
                    childView = View.inflate(this.context, R.layout.cdo_aftercall_weather_card_expanded_hourly_forcast_item_dark_mode, null);
                } else {
                    childView = View.inflate(this.context, R.layout.cdo_aftercall_weather_card_expanded_hourly_forcast_item, null);
                }
                ((TextView)  childView.findViewById(R.id.hourly_forecast_hour))
                        .setText(formatSecondsToTime(Long.parseLong(hourlyForecastData.get(i).getClientId()), context));
                // The icon value selects the drawable named cdo_weather_icon_ plus that value,
                // looked up by name in this package.
                int id = resources.getIdentifier("cdo_weather_icon_"+(String)hourlyForecastData.get(i).getExtras().get("icon"), "drawable", this.context.getPackageName());
                ((ImageView)  childView.findViewById(R.id.hourly_forecast_lotti))
                        .setImageDrawable(AppCompatResources.getDrawable(context, id));
                ((TextView)  childView.findViewById(R.id.hourly_forecast_pop))
                        .setText(hourlyForecastData.get(i).getCallerId()+"%");
                ((TextView)  childView.findViewById(R.id.hourly_forecast_temp))
                        .setText(WeatherUtil.formatTemperature(unitIndex, hourlyForecastData.get(i).getPhone())+tempUnit);
                // With zero width and weight 1, every hourly item takes an equal share of the row.
                childView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                linearLayout.addView(childView);
            }

            // include2 holds the daily section and is handled the same way as the hourly strip.
            ConstraintLayout cl2 = rootView.findViewById(R.id.include2);
            if(dailySummaryData==null){

                if(cl2!=null){
                    cl2.setVisibility(View.GONE);
                }
                return;
            } else {
                if(cl2!=null){
                    cl2.setVisibility(View.VISIBLE);
                }
            }
            ((TextView)  rootView.findViewById(R.id.daily_forecast_main_title_txt))
                    .setText(LocalizedStrings.getInstance(this.context).dailyForecastTitle);
            // The flag is true when the permission is missing. In that case the daily label shows
            // only the country, like the current section's no-permission case.
            boolean permission = ActivityCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
            if(permission && address != null && address.getCountryName()!=null){
                ((TextView) rootView.findViewById(R.id.textView7_daily))
                        .setText(address.getCountryName());
            } else if(address != null && address.getCountryName() != null && !address.getCountryName().equals(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getLocationName())) {
                ((TextView) rootView.findViewById(R.id.textView7_daily))
                        .setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getLocationName()+", "+address.getCountryName());
            } else {
                ((TextView) rootView.findViewById(R.id.textView7_daily))
                        .setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getLocationName());
            }

            // Index of today in the daily list, counted from its first entry; never below 1
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            // Both dates are cut to day precision in the local time zone before counting, so the
            // time of day does not change the difference.
            String firstDay = format.format(new Date(Long.parseLong(dailySummaryData.get(0).getClientId())*1000));
            String currentDay = format.format(Calendar.getInstance().getTime());
            long day = daysBetween(firstDay, currentDay, "dd/MM/yyyy");
            DebugLog.d("BottomSheetFragment", "setDataOnViews: "+day);
            // A first entry dated today gives 0, raised to 1, so the seven slots read entries 0
            // to 6. One dated yesterday gives 1, raised to 2, so entries 1 to 7 are read and
            // today comes first. The slots always use day-1 through day+5, so the list needs at
            // least day+6 entries. A shorter list throws inside the outer try and leaves the
            // later slots as they were.
            if(day >= 0) {
                day = day + 1;
            }

            ((TextView)  rootView.findViewById(R.id.daily_forecast_day1))
                    .setText(formatEpochSeconds(context, Long.parseLong(dailySummaryData.get((int)day-1).getClientId()), "EEE, MMM dd"));
            ((TextView)  rootView.findViewById(R.id.daily_forecast_day2))
                    .setText(formatEpochSeconds(context, Long.parseLong(dailySummaryData.get((int)day).getClientId()), "EEE, MMM dd"));
            ((TextView)  rootView.findViewById(R.id.daily_forecast_day3))
                    .setText(formatEpochSeconds(context, Long.parseLong(dailySummaryData.get((int)(day+1)).getClientId()), "EEE, MMM dd"));
            ((TextView)  rootView.findViewById(R.id.daily_forecast_day4))
                    .setText(formatEpochSeconds(context, Long.parseLong(dailySummaryData.get((int)(day+2)).getClientId()), "EEE, MMM dd"));
            ((TextView)  rootView.findViewById(R.id.daily_forecast_day5))
                    .setText(formatEpochSeconds(context, Long.parseLong(dailySummaryData.get((int)(day+3)).getClientId()), "EEE, MMM dd"));
            ((TextView)  rootView.findViewById(R.id.daily_forecast_day6))
                    .setText(formatEpochSeconds(context, Long.parseLong(dailySummaryData.get((int)(day+4)).getClientId()), "EEE, MMM dd"));
            ((TextView)  rootView.findViewById(R.id.daily_forecast_day7))
                    .setText(formatEpochSeconds(context, Long.parseLong(dailySummaryData.get((int)(day+5)).getClientId()), "EEE, MMM dd"));
            // Daily icons use the same name lookup as the hourly rows. The temperature lines below
            // join the first and second tag values with a slash and add the unit suffix once. The
            // info lines map the same icon value to a label.
            int id1 = resources.getIdentifier("cdo_weather_icon_"+(String)dailySummaryData.get((int)day-1).getExtras().get("icon"), "drawable", this.context.getPackageName());
            ((ImageView) rootView.findViewById(R.id.daily_forecast_lotti1))
                    .setImageDrawable(AppCompatResources.getDrawable(context, id1));
            int id2 = resources.getIdentifier("cdo_weather_icon_"+(String)dailySummaryData.get((int)day).getExtras().get("icon"), "drawable", this.context.getPackageName());
            ((ImageView) rootView.findViewById(R.id.daily_forecast_lotti2))
                    .setImageDrawable(AppCompatResources.getDrawable(context, id2));
            int id3 = resources.getIdentifier("cdo_weather_icon_"+(String)dailySummaryData.get((int)(day+1)).getExtras().get("icon"), "drawable", this.context.getPackageName());
            ((ImageView) rootView.findViewById(R.id.daily_forecast_lotti3))
                    .setImageDrawable(AppCompatResources.getDrawable(context, id3));
            int id4 = resources.getIdentifier("cdo_weather_icon_"+(String)dailySummaryData.get((int)(day+2)).getExtras().get("icon"), "drawable", this.context.getPackageName());
            ((ImageView) rootView.findViewById(R.id.daily_forecast_lotti4))
                    .setImageDrawable(AppCompatResources.getDrawable(context, id4));
            int id5 = resources.getIdentifier("cdo_weather_icon_"+(String)dailySummaryData.get((int)(day+3)).getExtras().get("icon"), "drawable", this.context.getPackageName());
            ((ImageView) rootView.findViewById(R.id.daily_forecast_lotti5))
                    .setImageDrawable(AppCompatResources.getDrawable(context, id5));
            int id6 = resources.getIdentifier("cdo_weather_icon_"+(String)dailySummaryData.get((int)(day+4)).getExtras().get("icon"), "drawable", this.context.getPackageName());
            ((ImageView) rootView.findViewById(R.id.daily_forecast_lotti6))
                    .setImageDrawable(AppCompatResources.getDrawable(context, id6));
            int id7 = resources.getIdentifier("cdo_weather_icon_"+(String)dailySummaryData.get((int)(day+5)).getExtras().get("icon"), "drawable", this.context.getPackageName());
            ((ImageView) rootView.findViewById(R.id.daily_forecast_lotti7))
                    .setImageDrawable(AppCompatResources.getDrawable(context, id7));

            ((TextView)  rootView.findViewById(R.id.daily_forecast_temp1))
                    .setText(WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)day-1).getTags().get(0))+"/"
                            +WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)day-1).getTags().get(1))+tempUnit);
            ((TextView)  rootView.findViewById(R.id.daily_forecast_temp2))
                    .setText(WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)day).getTags().get(0))+"/"
                            +WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)day).getTags().get(1))+tempUnit);
            ((TextView)  rootView.findViewById(R.id.daily_forecast_temp3))
                    .setText(WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)(day+1)).getTags().get(0))+"/"
                            +WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)(day+1)).getTags().get(1))+tempUnit);
            ((TextView)  rootView.findViewById(R.id.daily_forecast_temp4))
                    .setText(WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)(day+2)).getTags().get(0))+"/"
                            +WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)(day+2)).getTags().get(1))+tempUnit);
            ((TextView)  rootView.findViewById(R.id.daily_forecast_temp5))
                    .setText(WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)(day+3)).getTags().get(0))+"/"
                            +WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)(day+3)).getTags().get(1))+tempUnit);
            ((TextView)  rootView.findViewById(R.id.daily_forecast_temp6))
                    .setText(WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)(day+4)).getTags().get(0))+"/"
                            +WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)(day+4)).getTags().get(1))+tempUnit);
            ((TextView)  rootView.findViewById(R.id.daily_forecast_temp7))
                    .setText(WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)(day+5)).getTags().get(0))+"/"
                            +WeatherUtil.formatTemperature(unitIndex, (String) dailySummaryData.get((int)(day+5)).getTags().get(1))+tempUnit);

            ((TextView) rootView.findViewById(R.id.daily_forecast_info1))
                    .setText(WeatherUtil.getWeatherLabel(context, (String)dailySummaryData.get((int)day-1).getExtras().get("icon")));
            ((TextView) rootView.findViewById(R.id.daily_forecast_info2))
                    .setText(WeatherUtil.getWeatherLabel(context, (String)dailySummaryData.get((int)day).getExtras().get("icon")));
            ((TextView) rootView.findViewById(R.id.daily_forecast_info3))
                    .setText(WeatherUtil.getWeatherLabel(context, (String)dailySummaryData.get((int)(day+1)).getExtras().get("icon")));
            ((TextView) rootView.findViewById(R.id.daily_forecast_info4))
                    .setText(WeatherUtil.getWeatherLabel(context, (String)dailySummaryData.get((int)(day+2)).getExtras().get("icon")));
            ((TextView) rootView.findViewById(R.id.daily_forecast_info5))
                    .setText(WeatherUtil.getWeatherLabel(context, (String)dailySummaryData.get((int)(day+3)).getExtras().get("icon")));
            ((TextView) rootView.findViewById(R.id.daily_forecast_info6))
                    .setText(WeatherUtil.getWeatherLabel(context, (String)dailySummaryData.get((int)(day+4)).getExtras().get("icon")));
            ((TextView) rootView.findViewById(R.id.daily_forecast_info7))
                    .setText(WeatherUtil.getWeatherLabel(context, (String)dailySummaryData.get((int)(day+5)).getExtras().get("icon")));

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Releases the placed native ad, if any, through AvAds. It then calls removeObservers on the
     * ad list with this fragment as the owner.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AvAds ads = calldoradoApp.getAvAds();
        if (ads != null) {
            if (nativeAdModel != null) {
                ads.destroyAd(nativeAdModel);
            }
            ads.getAdList().removeObservers(this);
        }
    }

    @Override
    public void onResume() {
        try{
            super.onResume();
            calldoradoApp.currentScreen = CalldoradoApplication.ScreenState.WEATHER_SCREEN;
            adShownTimer.resume();
            // awaitingPermission is set only by the permission button, so this branch runs after a
            // grant made from this card. Setting permissionGranted makes the next locationFetched
            // call fetchWeather for a network request instead of only rebinding.
            if(ActivityCompat.checkSelfPermission((Activity) context,Manifest.permission.ACCESS_FINE_LOCATION)== PackageManager.PERMISSION_GRANTED && awaitingPermission){
                awaitingPermission = false;
                permissionGranted = true;
                rootView.findViewById(R.id.handle).setVisibility(View.GONE);
                StatsReceiver.broadcastStats(context, "weather_card_permission_granted", null);
                locationHelper.requestLocation(context, this);
            } else {
                // On API 21 only, the location request is repeated on every resume with the grant
                // flag cleared, so its callback only rebinds.
                if(Build.VERSION.SDK_INT==Build.VERSION_CODES.LOLLIPOP) {
                    permissionGranted = false;
                    locationHelper.requestLocation(context, this);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Without a location fix, it formats the getName() seconds value with formatSecondsToTime.
     * With a fix, it computes today's sunrise for that fix in the device time zone and formats it
     * with the device's time format. Any failure returns an empty string.
     */
    public String getSunriseTime(ContactInfo contactInfo) {
        try {
            Calendar currentCalendar = Calendar.getInstance();
            if (location == null) {
                return formatSecondsToTime(Long.parseLong(contactInfo.getName()), context);
            }
            Calendar sunriseCalendar = SunriseSunsetCalculator.getSunrise(location.getLatitude(), location.getLongitude(), currentCalendar.getTimeZone(), currentCalendar, 0);
            return "" + android.text.format.DateFormat.getTimeFormat(context).format(sunriseCalendar.getTime());
        } catch(Exception e){
            e.printStackTrace();
        }
    return "";
    }

    /**
     * Works like getSunriseTime, using getEmail() for the fallback and getSunset for the computed
     * time.
     */
    public String getSunsetTime(ContactInfo contactInfo) {
        try {
            Calendar currentCalendar = Calendar.getInstance();
            if (location == null) {
                return formatSecondsToTime(Long.parseLong(contactInfo.getEmail()), context);
            }
            Calendar sunriseCalendar = SunriseSunsetCalculator.getSunset(location.getLatitude(), location.getLongitude(), currentCalendar.getTimeZone(), currentCalendar, 0);
            return "" + android.text.format.DateFormat.getTimeFormat(context).format(sunriseCalendar.getTime());
        } catch(Exception e){
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Parses both strings with the pattern in the English locale and divides the millisecond gap
     * by 86,400,000, truncating toward zero. A gap of 172,800,000 ms gives 2, and a toDate before
     * fromDate gives a negative count. If either parse fails, a date stays null, the subtraction
     * throws, and 0 is returned.
     */
    public long daysBetween(String fromDate, String toDate, String pattern) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern,
                    Locale.ENGLISH);
            Date date1 = null;

            Date date2 = null;

            try {
                date1 = dateFormat.parse(fromDate);
                date2 = dateFormat.parse(toDate);

            } catch (Exception e) {
                e.printStackTrace();
            }

            long diff = date2.getTime() - date1.getTime();

            return (diff / (1000 * 60 * 60 * 24));

        } catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stores both values before deciding. permissionGranted is cleared before fetchWeather, so
     * only the first fix after a grant triggers a network request; every other fix only rebinds
     * through refreshWeather.
     */
    @Override
    public void locationFetched(Address address, Location location) {
        DebugLog.d("BottomSheetFragment", "locationFetched: ");
        this.address = address;
        DebugLog.d("BottomSheetFragment", "locationFetched: "+address);
        this.location = location;
        if(permissionGranted) {
            permissionGranted=false;
            fetchWeather();
        } else {
            refreshWeather();
        }
    }


}
