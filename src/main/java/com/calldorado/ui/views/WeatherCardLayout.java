/*
 * Builds an aftercall weather card as a LinearLayout. init reads the user's unit choice and
 * inflates the bound layout. It fills the card from the cached weather JSON in the aftercall
 * config, or fetches a location and queries the weather API when that cache is empty or older than
 * the configured number of hours. A successful fetch rewrites the cached JSON, its timestamp and
 * the stored country name, which later instances read back. Clicks are debounced, reported and
 * forwarded to an optional WeatherCardListener, and colors and the attribution bar follow the
 * app's color customization and dark-mode setting.
 */
package com.calldorado.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.location.Address;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.android.volley.Response;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoAftercallWeatherCadBinding;
import com.calldorado.android.databinding.CdoAftercallWeatherCardAttributionBinding;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import unnamed.LocalizedStrings;
import com.calldorado.ui.aftercall.card_list.LocationHelper;
import com.calldorado.ui.aftercall.weather.WeatherApi;
import com.calldorado.ui.aftercall.weather.WeatherData;
import com.calldorado.ui.aftercall.weather.WeatherParser;
import com.calldorado.ui.aftercall.weather.WeatherUtils;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardInteractionStore;
import com.calldorado.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's SetTextI18n check is suppressed because displayed text is built by concatenating
 * formatted values with unit suffixes such as " °C".
 */
@SuppressLint("SetTextI18n")
public class WeatherCardLayout extends LinearLayout {
    private static final String TAG = "WeatherCardLayout";
    /**
     * Assigned at the start of init; setupAttributionBar reads it, so init must run before that
     * call.
     */
    private CalldoradoApplication cdoApplication;
    private Context context;
    private CdoAftercallWeatherCadBinding binding;
    private WeatherCardListener clickListener;
    /**
     * Set true by an accepted click on an activity-hosted card and changed otherwise only through
     * setWeatherPressed.
     */
    private boolean isWeatherPressed;

    /**
     * Written only by the weather response callback, true when the response is not a JSONObject;
     * init reads it once, after starting the fetch, to choose between hiding the card and adding
     * its root.
     */
    private boolean error;


    /**
     * Every constructor stores the context before calling init, since init reads it at once; any
     * exception escaping init is swallowed, which can leave an empty layout.
     */
    public WeatherCardLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        try {

            this.context = context;
            init();
        } catch (Exception e) {

        }
    }

    public WeatherCardLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {

            this.context = context;
            init();
        } catch (Exception e) {

        }
    }

    public WeatherCardLayout(Context context) {
        super(context);

        try {
            this.context = context;
            init();

        } catch (Exception e) {

        }
    }

    /**
     * Unit suffixes appended to formatted values; these defaults match picker 0 and stay in place
     * for any picker value outside 0 to 2.
     */
    private String finalTempString = " °C", finalSpeedString = " m/s";

    /**
     * Elapsed-realtime time of the last accepted click; starting at 0 lets the first click
     * through.
     */
    private long mLastClickTime = 0;

    private void init() {
        try {
            //Initializing Calldorado Application
            cdoApplication = CalldoradoApplication.getInstance(context);
            //Assigning different UNITS to temperature and wind speed
            int picker = context.getSharedPreferences("WeatherCardUnits", Context.MODE_PRIVATE).getInt("UserUnitPicked", 0);
            // Picker is read from the WeatherCardUnits preferences and defaults to 0; 1 gives °F
            // with mph, and 2 pairs °C with mph. The same picker is later passed to the
            // WeatherUtils formatters.
            switch (picker) {
                case 0:
                    finalTempString = " °C";
                    finalSpeedString = " m/s";
                    break;
                case 1:
                    finalTempString = " °F";
                    finalSpeedString = " mph";
                    break;
                case 2:
                    finalTempString = " °C";
                    finalSpeedString = " mph";
                    break;

            }
            //Initialize Binding for Weather card
            binding = DataBindingUtil.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                    R.layout.cdo_aftercall_weather_cad, null, false);
            //Setting the placeholder temperature text initially

            binding.cardListitemTemp.setText(LocalizedStrings.getInstance(context).temperaturePlaceholder);


            //Check if we can call API or not (if previous API call interval has expired then and then call the API)

            long weatherFetchInterval = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getAftercallCachedWeatherTimer();

            // A zero timer means no fetch time was saved; treating it as now makes the age test
            // below fail, so only an empty cache triggers a fetch.
            if (weatherFetchInterval == 0) {
                ClogLogger.logDebug(TAG, "init: weatherFetchInterval: " + weatherFetchInterval);
                weatherFetchInterval = System.currentTimeMillis();
                ClogLogger.logDebug(TAG, "init: weatherFetchInterval: " + weatherFetchInterval);
                ClogLogger.logDebug(TAG, "init: weatherFetchInterval: " + System.currentTimeMillis());
            }


            // Hours between fetches, turned into milliseconds by multiplying by 3,600,000 in the
            // age test.
            int hours = CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getWeatherFetchInterval();
            String countryName = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getCountryName();
            String cc = CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getCountryName();

            ClogLogger.logDebug(TAG, "init: weatherFetchInterval: " + hours + ", saveMillis: " + weatherFetchInterval);
            ClogLogger.logDebug(TAG, "init: weatherFetchInterval: " + "Time :  " + System.currentTimeMillis() + " : " + (weatherFetchInterval + hours * 3600000));
            // Refetches when the cache is older than the configured hours or is empty. Example:
            // saved at T with hours 3, a fetch happens once the clock passes T + 10,800,000 ms;
            // before that the cached JSON is shown.
            if (System.currentTimeMillis() > (weatherFetchInterval + (hours * 3600000)) || CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getAftercallCachedWeather().isEmpty()) {

                LocationHelper locationHelper = new LocationHelper();
                // The location callback captures the unit picker for formatting the fetched
                // values.
                // Fetches the Location and then hits the API
                locationHelper.fetchLocation(context, (address, location) -> fetchWeatherData(picker, address));
            } else {
                ClogLogger.logDebug(TAG, "Fetching cached Weather data");
                JSONObject response = null;

                // If the cached string is not valid JSON, the stack trace is printed and response
                // is still null when handed to the parser.
                try {
                    response = new JSONObject(CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getAftercallCachedWeather());
                    ClogLogger.logDebug(TAG, "Location has been giving fetching weather data from cached data... Response: " + response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // After JSON response is parsed, view gets inflated with proper data
                WeatherData weatherData = WeatherParser.parseCurrentWeather(response);
                // The header text is derived from the icon code of the parsed weather.
                binding.cardListitemTvheader.setText(WeatherUtils.getWeatherDescription(context, weatherData.getWeather().get("icon")));

                binding.cardListitemTemp.setText(WeatherUtils.formatTemperature(picker, weatherData.getTemp()) + finalTempString);

                binding.weatherCardFeelsLikeTxt.setText(LocalizedStrings.getInstance(context).feelsLike + WeatherUtils.formatTemperature(picker, weatherData.getFeelsLike()) + finalTempString);
                // Shows the country name alone when it is blank, equals the stored weather
                // location, or differs from cc; otherwise shows "weather location, country".
                if (countryName.isBlank() || (countryName.equals(CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation()) || !cc.equals(countryName))) {

                    binding.cardListitemTvbody.setText(countryName);

                } else {
                    binding.cardListitemTvbody.setText(CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation() + ", " + countryName);
                }

                // Wind text is the speed, the unit suffix, a space and the direction derived from
                // the wind degrees; the precipitation line appends a percent sign to getPop.
                binding.textView5.setText(WeatherUtils.formatSpeed(picker, weatherData.getWindSpeed()) + finalSpeedString + " " + WeatherUtils.getWindDirection(weatherData.getWindDeg()));
                binding.textView2.setText(weatherData.getPop() + "%");

                // The animation asset name is built from the icon code, so icon X loads
                // cdo_X.json.
                String finalFileName = "cdo_" + weatherData.getWeather().get("icon") + ".json";

                binding.lottianimation.setAnimation(finalFileName);
                binding.lottianimation.playAnimation();
                ClogLogger.logDebug(TAG, "Location has been giving fetching data view created");

            }

            // Enables click on card layout
            binding.getRoot().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Debounce: clicks less than 1000 ms after the last accepted one are dropped.
                    // Example: if a click is accepted at 5,000 ms, one at 5,600 is ignored and one
                    // at 6,100 is accepted.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    try {
                        // Only a card hosted in an AppCompatActivity reports the interaction, sets
                        // the pressed flag, broadcasts the stat and notifies the listener; in
                        // other contexts the click time is still updated.
                        if (context instanceof AppCompatActivity) {
                            CardInteractionStore.getInstance(context).reportInteraction(310);
                            isWeatherPressed = true;
                            StatsReceiver.broadcastStats(context, "aftercall_weather_card_clicked", null);
                            if (clickListener != null) {
                                clickListener.onWeatherCardClicked();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ClogLogger.logDebug(TAG, "createWeatherCard: " + error);
            // When error is true the card is hidden and its root is never added; otherwise the
            // root is added at full width. Colors and attribution are applied in both cases.
            if (error) {
                setVisibility(GONE);
            } else {
                setVisibility(VISIBLE);
                addView(binding.getRoot(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            setupColors();
            setupAttributionBar(binding.featureAttributionCardView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the attribution strip with the localized text and link label and tints the text with
     * the custom text color. The dark logo is swapped in only for dark-mode UI; otherwise the
     * layout's own logo stays.
     */
    private void setupAttributionBar(CdoAftercallWeatherCardAttributionBinding featureAttributionCardView) {
        TextView attributionText = featureAttributionCardView.weatherAttributionText;
        TextView weatherSource = featureAttributionCardView.weatherAttributionUrl;
        ImageView sourceLogo = featureAttributionCardView.weatherAttributionIcon;

        attributionText.setText(LocalizedStrings.getInstance(context).weatherAttributionText);
        weatherSource.setText(LocalizedStrings.getInstance(context).weatherAttributionUrl);
        attributionText.setTextColor(cdoApplication.getColorCustomization().getTextColor());
        if (cdoApplication.getConfigs().getCommunicationConfig().isDarkModeUI()) {
            sourceLogo.setImageResource(R.drawable.cdo_open_weather_logo_dark);
        }
    }

    /**
     * This function sets all colors according to the color customization of the app
     */
    private void setupColors() {
        // Applies the card background to four containers, tints both icon drawables and all six
        // text views with the text color, and filters the expand icon with the accent color in
        // SRC_IN mode. A failure is printed and keeps whatever colors were already set.
        try {
            ColorCustomization customization = CalldoradoApplication.getInstance(context).getColorCustomization();

            binding.getRoot().setBackgroundColor(customization.getCardBackground());
            binding.cdoWeatherBckgnd.setBackgroundColor(customization.getCardBackground());
            binding.cardviewContentContainerBg.setBackgroundColor(customization.getCardBackground());
            binding.featureCtbCardView.setBackgroundColor(customization.getCardBackground());
            ViewUtil.changeDrawableColor(binding.imageView.getDrawable(), customization.getTextColor());
            ViewUtil.changeDrawableColor(binding.imageView2.getDrawable(), customization.getTextColor());
            binding.cardListitemTemp.setTextColor(customization.getTextColor());
            binding.cardListitemTvheader.setTextColor(customization.getTextColor());
            binding.cardListitemTvbody.setTextColor(customization.getTextColor());
            binding.weatherCardFeelsLikeTxt.setTextColor(customization.getTextColor());
            binding.textView5.setTextColor(customization.getTextColor());
            binding.textView2.setTextColor(customization.getTextColor());
            binding.expandedCardWeather.setColorFilter(customization.getAccentColor(context), android.graphics.PorterDuff.Mode.SRC_IN);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the location callback with the unit picker captured in init; longitude is passed
     * before latitude. A null address throws while building the query, the outer catch swallows
     * it, and no request is made.
     */
    private void fetchWeatherData(int finalPicker, Address address) {
        // Requests the weather data for the longitude and latitude of the address.
        try {
            WeatherApi.fetchOneCallWeather(context, address.getLongitude() + "", address.getLatitude() + "", new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        ClogLogger.logDebug(TAG, "onResponse: " + response.getClass());
                        // A non-JSONObject response only sets error; the card text is left as it
                        // was.
                        if (!(response instanceof JSONObject)) {
                            error = true;
                        } else {
                            error = false;
                            // After JSON response is parsed, view gets inflated with proper data
                            WeatherData weatherData = WeatherParser.parseCurrentWeather((JSONObject) response);
                            ClogLogger.logDebug(TAG, "onResponse: " + response.toString());
                            // Caching the raw response and the current time here lets init use the
                            // cache instead of the network until the configured hours pass.
                            CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setAftercallCachedWeather(response.toString());
                            CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setAftercallCachedWeatherTimer(System.currentTimeMillis());
                            binding.cardListitemTvheader.setText(WeatherUtils.getWeatherDescription(context, weatherData.getWeather().get("icon")));

                            // Location line: with weather location Paris and country France it
                            // reads "Paris, France". An empty or matching weather location shows
                            // just the country, and a missing country falls back to the weather
                            // location.
                            if (address != null && (address.getCountryName() != null && (!CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation().equals(address.getCountryName()) && !CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation().isEmpty()))) {
                                binding.cardListitemTvbody.setText(CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation() + ", " + address.getCountryName());
                            } else if (address != null && address.getCountryName() != null) {
                                binding.cardListitemTvbody.setText(address.getCountryName());
                            } else {
                                binding.cardListitemTvbody.setText(CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().getWeatherLocation());
                            }
                            // A non-blank country is saved to the features config, and init uses
                            // it for the location line when drawing from cache.
                            if (address.getCountryName() != null && !address.getCountryName().isBlank()) {
                                cdoApplication.getConfigs().getFeaturesConfig().setCountryName(address.getCountryName());
                            }
                            binding.cardListitemTemp.setText(WeatherUtils.formatTemperature(finalPicker, weatherData.getTemp()) + finalTempString);

                            binding.weatherCardFeelsLikeTxt.setText(LocalizedStrings.getInstance(context).feelsLike + WeatherUtils.formatTemperature(finalPicker, weatherData.getFeelsLike()) + finalTempString);

                            binding.textView5.setText(WeatherUtils.formatSpeed(finalPicker, weatherData.getWindSpeed()) + finalSpeedString + " " + WeatherUtils.getWindDirection(weatherData.getWindDeg()));
                            binding.textView2.setText(weatherData.getPop() + "%");

                            String finalFileName = "cdo_" + weatherData.getWeather().get("icon") + ".json";

                            binding.lottianimation.setAnimation(finalFileName);
                            binding.lottianimation.playAnimation();

                        }
                    } catch (Exception e) {
                    }

                }

            });
        } catch (Exception e) {
        }

    }


    /**
     * The listener is optional; accepted clicks still report the interaction and stats when none
     * is set.
     */
    public void setWeatherCardClickListener(WeatherCardListener weatherCardListener) {
        this.clickListener = weatherCardListener;
    }

    /**
     * Lets the host set or reset the flag that an accepted click turns on.
     */
    public void setWeatherPressed(boolean pressed) {
        isWeatherPressed = pressed;
    }

    public boolean isWeatherPressed() {
        return isWeatherPressed;
    }


    /**
     * Implemented by the host to react to accepted clicks on an activity-hosted card.
     */
    public interface WeatherCardListener {
        void onWeatherCardClicked();
    }

}
