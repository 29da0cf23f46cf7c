/*
 * Shows a weather bottom sheet with current conditions, an hourly strip, a seven-day forecast, a
 * native ad slot and a location-permission prompt. onAttach reads colours, the stored unit choice
 * and dark mode, and starts a location lookup. onCreateView inflates the light or dark layout,
 * binds the header, attribution and ads, and renders the cached weather JSON through
 * populateViews. Location results come back through locationFetched, which asks WeatherApi for
 * fresh data only after onResume has flagged a newly granted permission; otherwise it re-renders
 * the stored response. weatherResponse holds the last JSON and every render reads the unit fields,
 * so picking a unit from the menu re-renders that same response in the new units.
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
import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.aftercall.fragments.AftercallViewModel;
import com.calldorado.ui.data_models.ColorCustomization;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdEventTracker;
import unnamed.AdUtils;
import unnamed.CountdownTimer;
import unnamed.LocalizedStrings;
import unnamed.LocationFetcher;
import unnamed.NewsDataModel;
import unnamed.WeatherApi;
import unnamed.WeatherFormatter;
import unnamed.WeatherParser;

/**
 * Implements LocationFetcher.LocationCallback so it can pass itself to fetchLocation in onAttach
 * and onResume and receive the result in locationFetched.
 */
public class WeatherFragment extends Fragment implements LocationFetcher.LocationCallback {
    /**
     * Set only by the permission button's click handler. onResume acts on a granted permission
     * only while this is true and then clears it, so the location refetch runs once per request
     * rather than on every resume.
     */
    boolean permissionRequested = false;
    /**
     * Read once in onAttach from the UI config. It picks the dark variants of the sheet layout,
     * the menu items, the popup background and the hourly items; bindNavigationBar and
     * bindAttribution read the config again themselves.
     */
    boolean darkMode = false;
    /**
     * Created in onAttach; onResume reuses this same instance to fetch again after the permission
     * is granted.
     */
    LocationFetcher locationFetcher;
    /**
     * Preferences file "WeatherCardUnits". Its key "UserUnitPicked" holds the menu position 0, 1
     * or 2; onAttach and loadUnitPreference read it and onUnitOptionSelected writes it.
     */
    SharedPreferences unitPreferences;
    Resources resources;
    private ColorCustomization customization;
    private CalldoradoApplication application;
    private AftercallViewModel adViewModel;
    private View rootView;
    private ProgressBar adProgressBar;
    /**
     * Suffix appended to every formatted temperature. It has to agree with unitIndex:
     * onUnitOptionSelected sets both together, while at start-up unitIndex comes from onAttach and
     * this suffix from loadUnitPreference.
     */
    private String temperatureUnit = " °C";
    /**
     * Suffix appended to the formatted wind speed; it is set alongside temperatureUnit.
     */
    private String speedUnit = " m/s";
    /**
     * Menu position passed to WeatherFormatter with each raw value; 0, 1 and 2 match the three
     * items built in createUnitMenu.
     */
    private int unitIndex = 0;
    /**
     * Geocoded result from LocationFetcher. It supplies the country shown next to the city name
     * and the fallback coordinates in requestWeatherFromApi.
     */
    private Address address;
    /**
     * Device fix from LocationFetcher. When present it supplies the coordinates for the API call
     * and drives the computed sunrise and sunset times.
     */
    private Location location;
    /**
     * Set in onResume right after the permission is granted, so the next locationFetched call
     * requests fresh weather instead of re-rendering the stored response. locationFetched clears
     * it before making the request.
     */
    private boolean waitingForLocation = false;
    /**
     * The native ad currently shown. It stays null until the first usable list update in loadAds,
     * and once it is set the guard there admits no second ad; onDestroy releases it.
     */
    private AdModel adModel;
    /**
     * Created in onAttach. loadAds starts it with 1000 ms once an ad view is attached, onPause and
     * onResume pause and resume it, and its callback sends the one-second ad-shown event.
     */
    private CountdownTimer adDelayTimer;

    /**
     * Builds the permission button's background: a rectangle with a transparent fill and a 3-pixel
     * stroke in the header text colour. It returns null if building fails, and
     * applyPermissionViewColors passes that null straight to setBackground.
     */
    public Drawable createCardBackground(ColorCustomization c) {
        try {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            float r = 8;
            float radius[] = new float[8];
            // The radii array holds x,y pairs in the order top-left, top-right, bottom-right,
            // bottom-left. Entries 0 to 3 therefore round the two top corners by 8 pixels, and
            // entries 4 to 7 keep the bottom corners square.
            radius[0] = radius[1] = r;
            radius[2] = radius[3] = r;
            radius[4] = radius[5] = 0;
            radius[6] = radius[7] = 0;
            gradientDrawable.setCornerRadii(radius);
            gradientDrawable.setColor(Color.TRANSPARENT);
            gradientDrawable.setStroke(3, c.getHeaderTextColor());
            return gradientDrawable;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets up everything later steps read: context, colours, the shared ViewModel, the unit index,
     * dark mode and the ad timer. The fragment lifecycle runs this before onCreate and
     * onCreateView, which depend on these fields through loadUnitPreference and the view binding.
     * The location lookup starts here, so its result may arrive before or after the view exists.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before the other steps because loadUnitPreference and the rendering code read
        // this field.
        this.context = context;

        application = CalldoradoApplication.getInstance(context);
        customization = application.getColorCustomization();
        // Scoped to the activity, so navigateBack in bindNavigationBar reaches the instance the
        // host shares rather than one owned by this fragment.
        adViewModel = new ViewModelProvider(requireActivity()).get(AftercallViewModel.class);
        resources = context.getResources();
        locationFetcher = new LocationFetcher();
        // A result that arrives before onCreateView only stores address and location.
        // refreshWeatherData re-renders weatherResponse, which is still null at that point, and a
        // null response renders nothing.
        locationFetcher.fetchLocation(context, this);
        unitPreferences = context.getSharedPreferences("WeatherCardUnits", Context.MODE_PRIVATE);
        // Only the index is read here; loadUnitPreference sets the matching suffixes in onCreate.
        unitIndex = unitPreferences.getInt("UserUnitPicked", 0);
        darkMode = CalldoradoApplication.getInstance(context).getConfigs()
                .getUiConfig().isDarkMode();
        CalldoradoStats.dispatchCDOEvent(context, "aftercall_weather_expanded_shown");
        // The callback only sends the one-second ad event.
        adDelayTimer = new CountdownTimer(() -> {
            CalldoradoStats.dispatchCDOEvent(context, "adshown_1sec_weather");
            return null;
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with resume in onResume, so the ad timer is held while the fragment is paused.
        adDelayTimer.pause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUnitPreference();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (darkMode) {
            view = inflater.inflate(R.layout.cdo_aftercall_weather_bottom_sheet_layout_dark_mode, container, false);
        } else {
            view = inflater.inflate(R.layout.cdo_aftercall_weather_bottom_sheet_layout, container, false);
        }

        try {
            // Kept in a field because ad updates, the unit menu, location callbacks and network
            // responses render into it later.
            rootView = view;
            adProgressBar = view.findViewById(R.id.ad_progress_bar);
            bindNavigationBar(view);
            bindAttribution(view);
            // Tints the ad loading spinner with the accent colour through SRC_IN.
            adProgressBar.getIndeterminateDrawable().setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(customization.getAccentColor(requireContext()),
                    BlendModeCompat.SRC_IN));

            ((TextView) view.findViewById(R.id.current_weather_temp_txt)).setText(LocalizedStrings.getInstance(context).currentWeatherTempPlaceholder);
            view.findViewById(R.id.button_give_permission).setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
            // Without fine location the button is wired to ask for it. With the permission, the
            // handle view is hidden here; onResume also hides it once a request made from this
            // button is granted.
            if (ActivityCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                view.findViewById(R.id.button_give_permission).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            CalldoradoStats.dispatchCDOEvent(context, "weather_card_permission_enable_clicked");
                            permissionRequested = true;
                            // This class does not handle the request result. onResume runs when
                            // the system dialog closes and checks the permission together with
                            // permissionRequested; request code 10 appears only here.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
                            CalldoradoStats.dispatchCDOEvent(context, "weather_card_permission_requested");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } else {
                view.findViewById(R.id.handle).setVisibility(View.GONE);
            }

            // With ads disabled, the ad container linearLayout10 is hidden and no ad is requested
            // or observed.
            if (application.getConfigs().getAdConfig()
                    .isAdsEnabled()) {
                loadAds();
            } else {
                rootView.findViewById(R.id.linearLayout10).setVisibility(View.GONE);
            }

                // canScrollVertically(1) is false when no content is left below. The
                // bottom-reached event is therefore sent on every scroll change while the view
                // sits at the bottom, not just once.
                view.findViewById(R.id.weather_nestedScroll).getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        try {
                            if (!view.findViewById(R.id.weather_nestedScroll).canScrollVertically(1)) {
                                CalldoradoStats.dispatchCDOEvent(context, "weather_card_bottomsheet_scrolled_bottom");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            try {
                // Renders the cached weather JSON string from the cache config first. A string
                // that is not valid JSON throws JSONException, which is caught here and leaves the
                // placeholders in place.
                populateViews(view, new JSONObject(CalldoradoApplication.getInstance(context).getConfigs().getCacheConfig().getWeatherJson()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            applyPermissionViewColors();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AvAds ads  = application.getAvAds();
        if(ads != null){
            if(adModel != null) {
                ads.destroyAd(adModel);
            }
            ads.getAdList().removeObservers(this);
        }
    }


    /**
     * Host context stored in onAttach. The permission checks cast it to Activity, so this fragment
     * relies on being attached to an Activity.
     */
    private Context context;

    /**
     * Requests a native ad when AdUtils.isAftercallAdEnabled returns false. In both cases it then
     * observes the shared ad list for the view's lifetime and places the first usable ad into
     * linearLayout10.
     */
    private void loadAds(){
        if (!AdUtils.isAftercallAdEnabled( application.getConfigs().getClientConfig(),  application.getConfigs().getCacheConfig()))  {
            application.getAvAds().loadNativeAd();
        }
            application.getAvAds().getAdList().observe(getViewLifecycleOwner(), adModels -> {

                // Passes only when adModel is still null and the list is non-empty. Trace: a null
                // adModel makes the first two tests false, leaving the empty check. A
                // NoAdAvailable trips the first test, and any other ad trips the second. So at
                // most one ad is placed during this fragment's life.
                if (adModel instanceof NoAdAvailable || !(adModel == null || adModel instanceof NoAdAvailable) || adModels.isEmpty()) {
                    return;
                }
                // The ad is taken from AvAds.getNativeAd, not from the observed list; the list is
                // used here only for its emptiness test.
                adModel = application.getAvAds().getNativeAd();
                String adUnit  = adModel.getAdUnit();
                sendAdFilledEvents(adUnit);
                View adView =null;
                AdUtils.AdManagerAd ad;
                // A null result means no view could be built. The container is then hidden below
                // and no load event is sent, although the fill events above have already gone out.
                ad = AdUtils.createAdView(context, application.getAvAds(), adModel);
                if (ad != null) {
                    adView = ad.getAdView2();
                    CalldoradoStats.dispatchCDOEvent(context, "ad_loaded_"+ad.getProviderName(), false, Map.of("adunitid", adModel.getAdUnit()));
                    AdEventTracker.trackAdLoaded( application.getConfigs().getAdConfig());
                }
                LinearLayout adLayout = rootView.findViewById(R.id.linearLayout10);
                if (adView != null) {
                    adLayout.setVisibility(View.VISIBLE);
                    adLayout.removeAllViews();
                    adLayout.addView(adView);
                    // The one-second timer starts only after the ad view is in the layout.
                    adDelayTimer.start(1000L);
                } else {
                    adLayout.setVisibility(View.GONE);
                }
        });
    }
    /**
     * Sends three fill events carrying the same ad unit id, in this order.
     */
    private void sendAdFilledEvents(String adUnit) {
        CalldoradoStats.dispatchCDOEvent(context, "ActivityFillOld", true, Map.of("adunitid", adUnit));
        CalldoradoStats.dispatchCDOEvent(context, "ActivityFill", true, Map.of("adunitid", adUnit));
        CalldoradoStats.dispatchCDOEvent(context, "ActivityFill_weather", true, Map.of("adunitid", adUnit));
    }

    /**
     * Fills the attribution card's label and link text from LocalizedStrings. In dark mode the
     * logo switches to the dark drawable; otherwise the layout's own image stays.
     */
    private void bindAttribution(View view) {
        View attributionRoot = view.findViewById(R.id.feature_attribution_card_view);
        TextView poweredByLabel = attributionRoot.findViewById(R.id.weather_attribution_text);
        TextView openWeatherLink = attributionRoot.findViewById(R.id.weather_attribution_url);
        ImageView attributionLogo = attributionRoot.findViewById(R.id.weather_attribution_icon);
        poweredByLabel.setText(LocalizedStrings.getInstance(context).weatherAttributionText);
        openWeatherLink.setText(LocalizedStrings.getInstance(context).weatherAttributionUrl);
        poweredByLabel.setTextColor(application.getColorCustomization().getBodyTextColor());
        if(application.getConfigs().getUiConfig().isDarkMode()){
            attributionLogo.setImageResource(R.drawable.cdo_open_weather_logo_dark);
        }
    }

    /**
     * Styles the included header bar and wires its two buttons: back calls navigateBack on the
     * shared ViewModel, and the menu button opens the unit popup.
     */
    private void bindNavigationBar(View view) {
        View nav = view.findViewById(R.id.include_navigation_bar);
        ImageView chevronLeft = nav.findViewById(R.id.chevron_left);
        TextView title = nav.findViewById(R.id.title);
        ImageView menuRight = nav.findViewById(R.id.menu_right);
        boolean darkModeEnabled = application.getConfigs().getUiConfig().isDarkMode();
        int textColor = application.getColorCustomization().getHeaderTextColor();
        // Dark mode uses the dark header colour, otherwise the regular header colour.
        int backgroundColor = darkModeEnabled ? application.getColorCustomization().getDarkHeaderColor(false) : application.getColorCustomization().getHeaderColor(context);
        int height = AftercallViewModel.Sizes.getNavigationBarHeight();
        // A height of 0 from Sizes falls back to WRAP_CONTENT, so the bar is not laid out zero
        // pixels tall.
        if(height == 0){
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        }
        // Replaces the bar's layout params with full width and the chosen height.
        nav.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));


        nav.setBackgroundColor(backgroundColor);
        title.setTextColor(textColor);
        chevronLeft.setColorFilter(textColor);
        menuRight.setColorFilter(textColor);
        title.setText(LocalizedStrings.getInstance(context).weatherTitle);

        chevronLeft.setOnClickListener(v -> adViewModel.navigateBack());
        menuRight.setOnClickListener(v -> {
            CalldoradoStats.dispatchCDOEvent(context, "weather_card_options_clicked");
            PopupWindow popupWindow = createUnitMenu();
            // createUnitMenu returns null if building the popup throws, and then nothing is shown.
            if (popupWindow != null) {
                // Anchored below the menu button, offset 1 pixel right and 5 pixels down.
                popupWindow.showAsDropDown(view.findViewById(R.id.menu_right), 1, 5);
            }
        });
    }

    /**
     * Colours the permission prompt: the handle and the button in the accent colour, both texts in
     * the header text colour. The button's accent fill is then replaced by the outlined background
     * from createCardBackground, so the button ends up transparent with a header-coloured border.
     * Any exception is caught.
     */
    private void applyPermissionViewColors() {
        try {
            ColorCustomization customization = CalldoradoApplication.getInstance(context).getColorCustomization();
            rootView.findViewById(R.id.handle).setBackgroundColor(customization.getAccentColor(context));
            rootView.findViewById(R.id.button_give_permission).setBackgroundColor(customization.getAccentColor(context));
            ((TextView) rootView.findViewById(R.id.giver_permission)).setTextColor(customization.getHeaderTextColor());
            ((TextView) rootView.findViewById(R.id.giver_permission_btn)).setTextColor(customization.getHeaderTextColor());
            rootView.findViewById(R.id.button_give_permission).setBackground(createCardBackground(customization));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the menu position to the suffixes, unitIndex and the stored preference, then sends an
     * event for that option. Positions outside 0 to 2 change nothing, and the menu has only three
     * items. commit writes synchronously, so the choice is stored before the caller re-renders.
     */
    private void onUnitOptionSelected(int unitOption) {
        try {
            switch (unitOption) {
                case 0 -> {
                    temperatureUnit = " °C";
                    speedUnit = " m/s";
                    unitIndex = 0;
                    unitPreferences.edit().putInt("UserUnitPicked", 0).commit();
                    CalldoradoStats.dispatchCDOEvent(context, "weather_card_options_first_option_clicked");
                }
                case 1 -> {
                    temperatureUnit = " °F";
                    speedUnit = " mph";
                    unitIndex = 1;
                    unitPreferences.edit().putInt("UserUnitPicked", 1).commit();
                    CalldoradoStats.dispatchCDOEvent(context, "weather_card_options_second_option_clicked");
                }
                case 2 -> {
                    // Option 2 pairs Celsius with mph.
                    temperatureUnit = " °C";
                    speedUnit = " mph";
                    unitIndex = 2;
                    unitPreferences.edit().putInt("UserUnitPicked", 2).commit();
                    CalldoradoStats.dispatchCDOEvent(context, "weather_card_options_third_option_clicked");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 400-pixel-wide focusable popup whose ListView lists the three unit choices. The
     * item order has to match the cases in onUnitOptionSelected, because the clicked position is
     * passed straight through. Returns null if building fails.
     */
    private PopupWindow createUnitMenu() {
        try {
            PopupWindow popupWindow = new PopupWindow(context);

            ArrayList<String> items = new ArrayList<>();
            items.add("°C, m/s");
            items.add("°F, mph");
            items.add("°C, mph");

            ArrayAdapter<String> adapter;
            if (darkMode) {
                adapter = new ArrayAdapter<>(context, R.layout.cdo_weather_card_menu_item_dark_mode, items);
            } else {
                adapter = new ArrayAdapter<>(context, R.layout.cdo_weather_card_menu_item, items);
            }
            ListView listView = new ListView(context);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Applies the choice and closes the popup, then re-renders the stored
                        // weatherResponse so the new units show at once without another network
                        // call.
                        onUnitOptionSelected(position);
                        popupWindow.dismiss();
                        try {
                            populateViews(rootView, weatherResponse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            popupWindow.setFocusable(true);
            popupWindow.setWidth(400);
            if (darkMode) {
                // The popup background follows dark mode, as the item layouts above do.
                popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.weather_menu_dark, null));
            } else {
                popupWindow.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.weather_menu_light, null));
            }
            popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(listView);

            return popupWindow;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Re-renders the stored response once both location and address are known; if either is
     * missing nothing happens. No network call is made, so the only parts that change are those
     * read from address and location: the place label and, with permission, the computed sunrise
     * and sunset.
     */
    private void refreshWeatherData() {
        if (location != null && address != null) {
            CalldoradoApplication.getInstance(context).getConfigs()
                    .getLocationConfig().getCityName();

            try {
                populateViews(rootView, weatherResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This switches the suffixes for options 1 and 2. Any other stored value keeps the " °C" and "
     * m/s" field defaults.
     */
    private void loadUnitPreference() {
        // Reads the same file and key as onAttach, so the suffixes agree with the unitIndex set
        // there.
        SharedPreferences preferences = context.getSharedPreferences("WeatherCardUnits", Context.MODE_PRIVATE);
        int unitOption = preferences.getInt("UserUnitPicked", 0);
        if (unitOption == 1) {
            temperatureUnit = " °F";
            speedUnit = " mph";
        } else if (unitOption == 2) {
            speedUnit = " mph";
        }
    }

    /**
     * The last response rendered or fetched. populateViews and onResponse write it, and the unit
     * menu and refreshWeatherData re-render it. It stays null until onCreateView renders the
     * cache.
     */
    Object weatherResponse;

    /**
     * Renders one weather response into the sheet; anything that is not a JSONObject is stored and
     * otherwise ignored. A null current block hides the section with id include and stops. Every
     * exception is caught at the end, so a failure partway leaves the earlier views updated and
     * the later ones as they were.
     */
    private void populateViews(View v, Object object) throws JSONException {
        try {
            ALog.INSTANCE.d("BottomSheetFragment", "setDataOnViews: ");
            // Stored first, even for non-JSON input, so later re-renders reuse whatever was last
            // passed in.
            weatherResponse = object;
            if (object instanceof JSONObject) {
                NewsDataModel current = WeatherParser.parseCurrent((JSONObject) object);
                ArrayList<NewsDataModel> forecastHourly = WeatherParser.parseHourly((JSONObject) object);
                ArrayList<NewsDataModel> dailyModel = WeatherParser.parseDaily((JSONObject) object);
                if (current == null) {
                    ConstraintLayout hourlyLayout = v.findViewById(R.id.include);
                    if (hourlyLayout != null) hourlyLayout.setVisibility(View.GONE);
                    return;
                }
                ((TextView) v.findViewById(R.id.giver_permission)).setText(LocalizedStrings.getInstance(context).givePermissionText);
                ((TextView) v.findViewById(R.id.giver_permission_btn)).setText(LocalizedStrings.getInstance(context).givePermissionButtonText);
                try {
                    ((TextView) v.findViewById(R.id.current_weather_temp_txt)).setText(WeatherFormatter.formatTemperature(unitIndex, current.getDescription()) + temperatureUnit);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Without fine location, the label shows only the address country, or the cached
                // city when there is no address. Sunrise and sunset come from the response fields
                // as clock times, and the hourly and daily sections are hidden on rootView.
                if (ActivityCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (address != null ) {
                        ((TextView) v.findViewById(R.id.textView7)).setText(address.getCountryName());
                    }else {
                        ((TextView) v.findViewById(R.id.textView7)).setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCityName());
                    }

                    ((TextView) v.findViewById(R.id.current_weather_sunset_txt)).setText(LocalizedStrings.getInstance(context).sunsetLabel + formatSecondsAsClock(Long.parseLong(current.getPublishedDate()), context));
                    ((TextView) v.findViewById(R.id.current_weather_sunrise_txt)).setText(LocalizedStrings.getInstance(context).sunriseLabel + formatSecondsAsClock(Long.parseLong(current.getImageUrl()), context));
                    rootView.findViewById(R.id.include2).setVisibility(View.GONE);
                    rootView.findViewById(R.id.include3).setVisibility(View.GONE);
                } else {
                    // With permission, the label reads "City, Country" when the country is present
                    // and differs from the city text, and only the city otherwise. Sunrise and
                    // sunset go through formatSunrise and formatSunset.
                    if (address != null && address.getCountryName() != null && !address.getCountryName().equals(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCityName())) {
                        ((TextView) v.findViewById(R.id.textView7)).setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCityName() + ", " + address.getCountryName());
                    } else {
                        ((TextView) v.findViewById(R.id.textView7))
                                .setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCityName());
                    }
                    ((TextView) v.findViewById(R.id.current_weather_sunrise_txt)).setText(LocalizedStrings.getInstance(context).sunriseLabel + formatSunrise(current));

                    ((TextView) v.findViewById(R.id.current_weather_sunset_txt)).setText(LocalizedStrings.getInstance(context).sunsetLabel + formatSunset(current));


                }
                ((TextView) v.findViewById(R.id.current_forecast_main_title_txt)).setText(LocalizedStrings.getInstance(context).currentForecastTitle);
                ((TextView) v.findViewById(R.id.current_weather_title_txt)).setText(WeatherFormatter.getWeatherDescription(context, (String) current.getExtras().get("icon")));
                ((TextView) v.findViewById(R.id.current_weather_feels_like_txt)).setText(LocalizedStrings.getInstance(context).feelsLikeLabel + WeatherFormatter.formatTemperature(unitIndex, current.getArticleUrl()) + temperatureUnit);
                ((TextView) v.findViewById(R.id.current_weather_wind_speed_txt)).setText(LocalizedStrings.getInstance(context).windSpeedLabel + WeatherFormatter.formatWindSpeed(unitIndex, current.getTopicId()) + speedUnit + " " + WeatherUtils.getWindDirection(((JSONObject) object).getJSONObject("current").getString("wind_deg")));
                ((TextView) v.findViewById(R.id.current_weather_chance_rain_txt)).setText(LocalizedStrings.getInstance(context).chanceOfRainLabel + current.getSummary() + "%");
                ((TextView) v.findViewById(R.id.current_weather_pressure_txt)).setText(LocalizedStrings.getInstance(context).pressureLabel + current.getSourceLink() + "hPa");
                ((TextView) v.findViewById(R.id.current_weather_humidity_txt)).setText(LocalizedStrings.getInstance(context).humidityLabel + current.getSourceName() + "%");
                ((LottieAnimationView) v.findViewById(R.id.current_weather_lottie)).setAnimation("cdo_" + ((String) current.getExtras().get("icon")) + ".json");
                ((LottieAnimationView) v.findViewById(R.id.current_weather_lottie)).playAnimation();

                LinearLayout hourlyVieww = v.findViewById(R.id.hourly_forecast_holder);
                ConstraintLayout hourlyLayout = v.findViewById(R.id.include3);
                // This visibility is set after the permission branch above, so it decides the
                // final state of include3, and further on of include2, for this call.
                if (forecastHourly != null) {
                    if (hourlyLayout != null) hourlyLayout.setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.hourly_forecast_main_title_txt)).setText(LocalizedStrings.getInstance(context).hourlyForecastTitle);
                    hourlyVieww.removeAllViews();
                    // The loop starts at index 2, so the first two hourly entries are left out.
                    // Each entry's title is read as seconds and passed to formatSecondsAsClock.
                    for (int i = 2; i < forecastHourly.size(); i++) {
                        View hourlyItem;
                        if (darkMode) {
                            hourlyItem = View.inflate(context, R.layout.cdo_aftercall_weather_card_expanded_hourly_forcast_item_dark_mode, null);
                        } else {
                            hourlyItem = View.inflate(context, R.layout.cdo_aftercall_weather_card_expanded_hourly_forcast_item, null);
                        }

                        ((TextView) hourlyItem.findViewById(R.id.hourly_forecast_hour)).setText(formatSecondsAsClock(Long.parseLong(forecastHourly.get(i).getTitle()), context));
                        // The drawable is looked up by name from the entry's icon extra; for
                        // example, an icon "x" gives cdo_weather_icon_x in this package.
                        // getIdentifier returns 0 when no drawable has that name.
                        int resId = resources.getIdentifier("cdo_weather_icon_" + ((String) forecastHourly.get(i).getExtras().get("icon")), "drawable", context.getPackageName());
                        ((ImageView) hourlyItem.findViewById(R.id.hourly_forecast_lotti)).setImageDrawable(AppCompatResources.getDrawable(context, resId));
                        ((TextView) hourlyItem.findViewById(R.id.hourly_forecast_pop)).setText(forecastHourly.get(i).getSummary() + "%");
                        ((TextView) hourlyItem.findViewById(R.id.hourly_forecast_temp)).setText(WeatherFormatter.formatTemperature(unitIndex, forecastHourly.get(i).getDescription()) + temperatureUnit);
                        // Width 0 with weight 1 gives every hourly item an equal share of the row.
                        hourlyItem.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        hourlyVieww.addView(hourlyItem);
                    }

                    ConstraintLayout dailyLayout = v.findViewById(R.id.include2);
                    // A missing daily list hides the daily section and ends rendering, since it is
                    // the last section.
                    if (dailyModel == null) {
                        if (dailyLayout != null) dailyLayout.setVisibility(View.GONE);
                        return;
                    }
                    if (dailyLayout != null) dailyLayout.setVisibility(View.VISIBLE);
                    ((TextView) v.findViewById(R.id.daily_forecast_main_title_txt)).setText(LocalizedStrings.getInstance(context).dailyForecastTitle);

                    // Uses the same place-label rules as the current section with one more case.
                    // Without permission, the country alone is shown only when it is present;
                    // otherwise the code falls through to the "City, Country" and city-only rules.
                    if (ActivityCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && address != null && address.getCountryName() != null) {
                        ((TextView) v.findViewById(R.id.textView7_daily)).setText(address.getCountryName());
                    } else if (address != null && address.getCountryName() != null && !address.getCountryName().equals(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCityName())) {
                        ((TextView) v.findViewById(R.id.textView7_daily)).setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCityName() + ", " + address.getCountryName());
                    } else {
                        ((TextView) v.findViewById(R.id.textView7_daily)).setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCityName());
                    }
                    // The first daily entry's title is read as epoch seconds and reduced to a
                    // dd/MM/yyyy day in the default time zone, and the current time is reduced the
                    // same way, so daysBetween compares whole calendar days.
                    String day1 = dailyModel.get(0).getTitle();
                    SimpleDateFormat dataFormat = new SimpleDateFormat("dd/MM/yyyy");
                    String date = dataFormat.format(new Date(Long.parseLong(day1) * 1000L));
                    String currDate = dataFormat.format(Calendar.getInstance().getTime());

                    // Days between the first daily entry and today; today's entry is shown first
                    long days = daysBetween(date, currDate, "dd/MM/yyyy");
                    // After the shift below, the seven rows read indices days - 1 to days + 5.
                    // With the first entry today the list needs 7 entries; with it yesterday, 8. A
                    // first entry dated after today leaves days negative, so days - 1 is below 0
                    // and get throws. The outer catch then ends rendering with the daily rows
                    // unset.
                    ALog.INSTANCE.d("BottomSheetFragment", "setDataOnViews: " + days);
                    // The difference is raised by 1 so that index days - 1 points at today's
                    // entry: 0 (first entry today) reads index 0, 1 (yesterday) reads index 1.
                    if (days >= 0) {
                        days = days + 1;
                    }

                    ((TextView) v.findViewById(R.id.daily_forecast_day1)).setText(formatEpochSeconds(context, Long.parseLong(dailyModel.get((int) (days - 1)).getTitle()), "EEE, MMM dd"));
                    ((TextView) v.findViewById(R.id.daily_forecast_day2)).setText(formatEpochSeconds(context, Long.parseLong(dailyModel.get((int) days).getTitle()), "EEE, MMM dd"));
                    ((TextView) v.findViewById(R.id.daily_forecast_day3)).setText(formatEpochSeconds(context, Long.parseLong(dailyModel.get((int) (days + 1)).getTitle()), "EEE, MMM dd"));
                    ((TextView) v.findViewById(R.id.daily_forecast_day4)).setText(formatEpochSeconds(context, Long.parseLong(dailyModel.get((int) (days + 2)).getTitle()), "EEE, MMM dd"));
                    ((TextView) v.findViewById(R.id.daily_forecast_day5)).setText(formatEpochSeconds(context, Long.parseLong(dailyModel.get((int) (days + 3)).getTitle()), "EEE, MMM dd"));
                    ((TextView) v.findViewById(R.id.daily_forecast_day6)).setText(formatEpochSeconds(context, Long.parseLong(dailyModel.get((int) (days + 4)).getTitle()), "EEE, MMM dd"));
                    ((TextView) v.findViewById(R.id.daily_forecast_day7)).setText(formatEpochSeconds(context, Long.parseLong(dailyModel.get((int) (days + 5)).getTitle()), "EEE, MMM dd"));

                    // Each row takes its icon, temperatures and description from the same index as
                    // its date, days - 1 for row 1 through days + 5 for row 7. Each temperature
                    // cell is formatted tag 0, a slash, formatted tag 1, then a single unit
                    // suffix.
                    int resId1 = resources.getIdentifier("cdo_weather_icon_" + ((String) dailyModel.get((int) (days - 1)).getExtras().get("icon")), "drawable", context.getPackageName());
                    ((ImageView) v.findViewById(R.id.daily_forecast_lotti1)).setImageDrawable(AppCompatResources.getDrawable(context, resId1));
                    resId1 = resources.getIdentifier("cdo_weather_icon_" + ((String) dailyModel.get((int) (days)).getExtras().get("icon")), "drawable", context.getPackageName());
                    ((ImageView) v.findViewById(R.id.daily_forecast_lotti2)).setImageDrawable(AppCompatResources.getDrawable(context, resId1));
                    resId1 = resources.getIdentifier("cdo_weather_icon_" + ((String) dailyModel.get((int) (days + 1)).getExtras().get("icon")), "drawable", context.getPackageName());
                    ((ImageView) v.findViewById(R.id.daily_forecast_lotti3)).setImageDrawable(AppCompatResources.getDrawable(context, resId1));
                    resId1 = resources.getIdentifier("cdo_weather_icon_" + ((String) dailyModel.get((int) (days + 2)).getExtras().get("icon")), "drawable", context.getPackageName());
                    ((ImageView) v.findViewById(R.id.daily_forecast_lotti4)).setImageDrawable(AppCompatResources.getDrawable(context, resId1));
                    resId1 = resources.getIdentifier("cdo_weather_icon_" + ((String) dailyModel.get((int) (days + 3)).getExtras().get("icon")), "drawable", context.getPackageName());
                    ((ImageView) v.findViewById(R.id.daily_forecast_lotti5)).setImageDrawable(AppCompatResources.getDrawable(context, resId1));
                    resId1 = resources.getIdentifier("cdo_weather_icon_" + ((String) dailyModel.get((int) (days + 4)).getExtras().get("icon")), "drawable", context.getPackageName());
                    ((ImageView) v.findViewById(R.id.daily_forecast_lotti6)).setImageDrawable(AppCompatResources.getDrawable(context, resId1));
                    resId1 = resources.getIdentifier("cdo_weather_icon_" + ((String) dailyModel.get((int) (days + 5)).getExtras().get("icon")), "drawable", context.getPackageName());
                    ((ImageView) v.findViewById(R.id.daily_forecast_lotti7)).setImageDrawable(AppCompatResources.getDrawable(context, resId1));

                    ((TextView) v.findViewById(R.id.daily_forecast_temp1)).setText(WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days - 1)).getTags().get(0)) + "/" + WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days - 1)).getTags().get(1)) + temperatureUnit);
                    ((TextView) v.findViewById(R.id.daily_forecast_temp2)).setText(WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days)).getTags().get(0)) + "/" + WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days)).getTags().get(1)) + temperatureUnit);
                    ((TextView) v.findViewById(R.id.daily_forecast_temp3)).setText(WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days + 1)).getTags().get(0)) + "/" + WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days + 1)).getTags().get(1)) + temperatureUnit);
                    ((TextView) v.findViewById(R.id.daily_forecast_temp4)).setText(WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days + 2)).getTags().get(0)) + "/" + WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days + 2)).getTags().get(1)) + temperatureUnit);
                    ((TextView) v.findViewById(R.id.daily_forecast_temp5)).setText(WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days + 3)).getTags().get(0)) + "/" + WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days + 3)).getTags().get(1)) + temperatureUnit);
                    ((TextView) v.findViewById(R.id.daily_forecast_temp6)).setText(WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days + 4)).getTags().get(0)) + "/" + WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days + 4)).getTags().get(1)) + temperatureUnit);
                    ((TextView) v.findViewById(R.id.daily_forecast_temp7)).setText(WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days + 5)).getTags().get(0)) + "/" + WeatherFormatter.formatTemperature(unitIndex, (String) dailyModel.get((int) (days + 5)).getTags().get(1)) + temperatureUnit);

                    ((TextView) v.findViewById(R.id.daily_forecast_info1)).setText(WeatherFormatter.getWeatherDescription(context, (String) dailyModel.get((int) (days - 1)).getExtras().get("icon")));
                    ((TextView) v.findViewById(R.id.daily_forecast_info2)).setText(WeatherFormatter.getWeatherDescription(context, (String) dailyModel.get((int) (days)).getExtras().get("icon")));
                    ((TextView) v.findViewById(R.id.daily_forecast_info3)).setText(WeatherFormatter.getWeatherDescription(context, (String) dailyModel.get((int) (days + 1)).getExtras().get("icon")));
                    ((TextView) v.findViewById(R.id.daily_forecast_info4)).setText(WeatherFormatter.getWeatherDescription(context, (String) dailyModel.get((int) (days + 2)).getExtras().get("icon")));
                    ((TextView) v.findViewById(R.id.daily_forecast_info5)).setText(WeatherFormatter.getWeatherDescription(context, (String) dailyModel.get((int) (days + 3)).getExtras().get("icon")));
                    ((TextView) v.findViewById(R.id.daily_forecast_info6)).setText(WeatherFormatter.getWeatherDescription(context, (String) dailyModel.get((int) (days + 4)).getExtras().get("icon")));
                    ((TextView) v.findViewById(R.id.daily_forecast_info7)).setText(WeatherFormatter.getWeatherDescription(context, (String) dailyModel.get((int) (days + 5)).getExtras().get("icon")));


                } else {
                    // A missing hourly list hides include3. The daily section is skipped as well,
                    // because it is handled inside the hourly branch.
                    if (hourlyLayout != null) hourlyLayout.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks WeatherApi for weather at the device fix, or at the address coordinates when there is
     * no fix. Longitude is passed before latitude, both as plain decimal strings. The listener
     * stores any response but renders only a JSONObject.
     */
    public void requestWeatherFromApi() {
        double longitude;
        double latitude;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } else {
            longitude = address.getLongitude();
            latitude = address.getLatitude();
        }
        WeatherApi.fetchWeather(context, longitude + "", latitude + "", new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    weatherResponse = response;
                    if (response instanceof JSONObject) {
                        try {
                            ALog.INSTANCE.d("BottomSheetFragment", "onResponse: Let's update the UI from listener.");
                            // Both sections are made visible before rendering, which undoes the
                            // hiding done by the no-permission branch of an earlier render;
                            // populateViews may hide them again.
                            rootView.findViewById(R.id.include2).setVisibility(View.VISIBLE);
                            rootView.findViewById(R.id.include3).setVisibility(View.VISIBLE);
                            populateViews(rootView, response);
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
     * With no device fix, the time comes from the current model's field as clock text, the same
     * field the no-permission branch uses. Otherwise sunrise is computed for the fix and for today
     * in the device time zone, then formatted in the device's time style. Any exception yields "".
     */
    public String formatSunrise(NewsDataModel cur) {
        try {

            Calendar now = Calendar.getInstance();
            Location loc = location;
            if (loc == null) {
                return formatSecondsAsClock(Long.parseLong(cur.getImageUrl()), context);
            }
            Calendar sunrise = SunriseSunsetCalculator.getSunrise(loc.getLatitude(), location.getLongitude(), now.getTimeZone(), now, 0);

            String sunriseTime = android.text.format.DateFormat.getTimeFormat(context).format(sunrise.getTime());
            return "" + sunriseTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Mirrors formatSunrise, using the sunset calculation and the model's other time field.
     */
    public String formatSunset(NewsDataModel cur) {
        try {

            Calendar now = Calendar.getInstance();
            Location loc = location;
            if (loc == null) {
                return formatSecondsAsClock(Long.parseLong(cur.getPublishedDate()), context);
            }
            Calendar sunset = SunriseSunsetCalculator.getSunset(loc.getLatitude(), location.getLongitude(), now.getTimeZone(), now, 0);

            String sunsetTime = android.text.format.DateFormat.getTimeFormat(context).format(sunset.getTime());
            return "" + sunsetTime;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Multiplying by 1000 turns seconds into the milliseconds Date expects. Formatting uses the
     * default locale and time zone, so the same value can print a different day on devices in
     * different zones. Any exception yields "".
     */
    public static String formatEpochSeconds(Context context, long epochSeconds, String outputFormatString) {
        try {
            Date date = new Date(epochSeconds * 1000L);
            SimpleDateFormat dateFormat = new SimpleDateFormat(outputFormatString);
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Keeps only the time of day: hours = seconds / 3600 % 24 and minutes = seconds / 60 % 60,
     * with no time-zone shift. For 3725, hours 1 and minutes 2 give "1:02", or "1:02 AM" on a
     * 12-hour device.
     */
    public static String formatSecondsAsClock(long seconds, Context context) {
        try {
            ALog.INSTANCE.d("BottomSheetFragment", "convertSecondsToHMmSs: ");
            long hours = seconds / 3600 % 24;
            long minutes = seconds / 60 % 60;
            String timeString = String.format("%d:%02d", hours, minutes);
            ALog.INSTANCE.d("BottomSheetFragment", "convertSecondsToHMmSs: " + timeString);
            if (android.text.format.DateFormat.is24HourFormat(context)) return timeString;
            SimpleDateFormat formatterIn = new SimpleDateFormat("h:mm");
            Date date = null;
            try {
                date = formatterIn.parse(timeString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("h:mm");
            String tm = formatter.format(date);
            // The 12-hour text comes from a round trip through "h:mm". "9:05" parses and formats
            // back to "9:05". "14:30" is parsed leniently and formats back as "2:30". Hours 0 to
            // 11 get " AM", the rest " PM". Any parse failure leaves date null, and the
            // outer catch then returns "".
            if (hours < 12) {
                ALog.INSTANCE.d("BottomSheetFragment", "convertSecondsToHMmSs: " + tm);
                return tm + " AM";
            } else {
                ALog.INSTANCE.d("BottomSheetFragment", "convertSecondsToHMmSs: " + tm);
                return tm + " PM";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses both strings with the pattern in an English locale and divides the millisecond gap by
     * 86400000, truncating toward zero. Two days two apart give 2, and the result is negative when
     * the first date is later. A parse failure leaves a date null, the subtraction throws, and the
     * outer catch returns 0, which populateViews treats as the first entry being today.
     */
    public long daysBetween(String dateString1, String dateString2, String pattern) {
        try {
            Date date1 = null;
            Date date2 = null;


            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);

            try {
                date1 = sdf.parse(dateString1);
                date2 = sdf.parse(dateString2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            long difference = date2.getTime() - date1.getTime();
            long days = difference / 86400000L;
            return days;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void locationFetched(Address adress, Location location) {
        ALog.INSTANCE.d("BottomSheetFragment", "locationFetched: ");
        this.address = adress;
        ALog.INSTANCE.d("BottomSheetFragment", "locationFetched: " + adress);
        this.location = location;
        if (waitingForLocation) {
            waitingForLocation = false;
            requestWeatherFromApi();
        } else {
            refreshWeatherData();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            application.screenState = CalldoradoApplication.ScreenState.WEATHER_SCREEN;
            adDelayTimer.resume();
            if (ActivityCompat.checkSelfPermission((Activity) context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && permissionRequested) {
                permissionRequested = false;
                waitingForLocation = true;
                rootView.findViewById(R.id.handle).setVisibility(View.GONE);
                CalldoradoStats.dispatchCDOEvent(context, "weather_card_permission_granted");
                locationFetcher.fetchLocation(context, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
