/*
 * Builds an after-call weather card as a LinearLayout that fills its data-bound views either from
 * a fresh network fetch or from a cached JSON response. On construction, init reads the unit
 * choice from shared preferences and inflates the layout. It then either asks LocationFetcher for
 * an address and calls fetchWeatherData, or fills the card from the cached weather when that cache
 * is recent and non-empty. fetchWeatherData saves the response and its fetch time in the weather
 * config so later cards can take the cached branch, and it writes the same views as that branch.
 * Clicks are debounced and passed to a WeatherCardListener, while setupColors and
 * setupAttributionBar apply the app's color customization and attribution text.
 */
package com.calldorado.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoAftercallWeatherCadBinding;
import com.calldorado.android.databinding.CdoAftercallWeatherCardAttributionBinding;
import com.calldorado.ui.aftercall.weather.WeatherUtils;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.util.ViewUtil;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CardInteractionStore;
import unnamed.LocalizedStrings;
import unnamed.LocationFetcher;
import unnamed.NewsDataModel;
import unnamed.WeatherApi;
import unnamed.WeatherFormatter;
import unnamed.WeatherParser;

/**
 * Suppresses the lint warning for concatenated setText calls, since every displayed value is built
 * by joining a formatted number, a unit suffix and sometimes a localized prefix.
 */
@SuppressLint("SetTextI18n")
public class WeatherCardLayout extends LinearLayout {
    private static final String TAG = "WeatherCardLayout";
    private CdoAftercallWeatherCadBinding binding;
    /**
     * Only the fetch response callback sets this: true when the response is not a JSONObject. init
     * reads it to choose between hiding the card and attaching the inflated view.
     */
    private boolean error;
    /**
     * Becomes true when an accepted click reaches the AppCompatActivity branch; callers can read
     * or reset it through the accessors.
     */
    private boolean isWeatherPressed;
    private CalldoradoApplication cdoApplication;
    private WeatherCardListener clickListener;
    private Context context;
    /**
     * The unit suffixes are copied here only on the fetch path, because the asynchronous response
     * reads these fields rather than init's locals.
     */
    private String finalTempString;
    private String finalSpeedString;
    /**
     * Holds the elapsedRealtime of the last accepted click for the 1000 ms debounce. Its starting
     * value of 0 lets the first tap through.
     */
    private long mLastClickTime = 0;


    /**
     * Callback fired by the card's click handler after the debounce, and only when the context is
     * an AppCompatActivity.
     */
    public interface WeatherCardListener {
        void onWeatherCardClicked();
    }

    public void setWeatherCardClickListener(WeatherCardListener weatherCardClickListener) {
        this.clickListener = weatherCardClickListener;
    }

    public void setWeatherPressed(boolean weatherPressed) {
        isWeatherPressed = weatherPressed;
    }

    public boolean isWeatherPressed() {
        return isWeatherPressed;
    }

    /**
     * context must be stored before init because init reads it throughout. Any exception from init
     * is swallowed here, so building the view never throws.
     */
    public WeatherCardLayout(Context context) {
        super(context);
        try
        {
            this.context = context;
            init();
        }
        catch (Exception e){

        }
    }

    public WeatherCardLayout(Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs);
        try
        {
            this.context = context;
            init();
        }
        catch (Exception e){

        }
    }

    public WeatherCardLayout(Context context,
                             @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try
        {
            this.context = context;
            init();
        }
        catch (Exception e){

        }
    }

    private void init() {
        try {
            cdoApplication = CalldoradoApplication.getInstance(context);

            SharedPreferences sharedPreferences = context.getSharedPreferences("WeatherCardUnits", Context.MODE_PRIVATE);
            // A stored value of 0, which is also the default when nothing is saved, means °C with
            // m/s.
            int userPicked = sharedPreferences.getInt("UserUnitPicked", 0);

            // Any value other than 0, 1 or 2 keeps these defaults. For example, a stored 2 gives "
            // °C" with " mph", and a stored 1 gives " °F" with " mph".
            String finalTempString = " °C";
            String finalSpeedString = " m/s";

            if (userPicked == 0) {
                finalTempString = " °C";
                finalSpeedString = " m/s";
            } else if (userPicked == 1) {
                finalTempString = " °F";
                finalSpeedString = " mph";
            } else if (userPicked == 2) {
                finalTempString = " °C";
                finalSpeedString = " mph";
            }


            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with no parent and is attached further down with addView, and
            // only when error is false.
            binding = DataBindingUtil.inflate(inflater, R.layout.cdo_aftercall_weather_cad, null, false);
            // Placeholder temperature text that stays until cached or fetched data replaces it.
            binding.cardListitemTemp.setText(LocalizedStrings.getStrings(context).tempDefault);


            long saveMillis = CalldoradoApplication.getInstance(context).getConfigs().getWeatherConfig().getLastFetchMillis();
            // A saved value of 0 means nothing has been fetched yet, so it is replaced with the
            // current time. The interval test below can then only pass through the empty-cache
            // check.
            if (saveMillis == 0) {
                ALog.INSTANCE.d(TAG, "init: weatherFetchInterval: " + saveMillis);
                saveMillis = System.currentTimeMillis();
                ALog.INSTANCE.d(TAG, "init: weatherFetchInterval: " + saveMillis);
                ALog.INSTANCE.d(TAG, "init: weatherFetchInterval: " + System.currentTimeMillis());
            }
            int weatherFetchInterval = CalldoradoApplication.getInstance(context).getConfigs().getWeatherConfig().getFetchIntervalHours();
            String country = CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCountry();
            String region = CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getRegion();
            ALog.INSTANCE.d(TAG, "init: weatherFetchInterval: " + weatherFetchInterval + ", saveMillis: " + saveMillis);
            ALog.INSTANCE.d(TAG, "init: weatherFetchInterval: " + "Time :  " + System.currentTimeMillis() + " : " + ((saveMillis + weatherFetchInterval * 3600000)));
            // The interval is hours times 3600000 ms. For example, with 3 hours a fetch runs once
            // more than 10,800,000 ms have passed since the last fetch, or at any time the cached
            // weather string is empty.
            if (System.currentTimeMillis() > (saveMillis + weatherFetchInterval * 3600000) || CalldoradoApplication.getInstance(context).getConfigs().getWeatherConfig().getCachedWeather().isEmpty()) {

                this.finalTempString = finalTempString;
                this.finalSpeedString = finalSpeedString;
                int finalUserPicked = userPicked;
                // Only the address from the location callback is used; the location argument is
                // ignored.
                new LocationFetcher().fetchLocation(context, (address, location) -> fetchWeatherData(finalUserPicked, address));

            } else {
                ALog.INSTANCE.d(TAG, "Fetching cached Weather data");
                JSONObject jsonObject = null;
                try {
                    // If the cache does not parse, the exception is printed and jsonObject stays
                    // null. Any exception in the steps that follow ends init in the outer catch,
                    // which also skips the click listener, addView and the color setup.
                    jsonObject = new JSONObject(CalldoradoApplication.getInstance(context).getConfigs().getWeatherConfig().getCachedWeather());
                    ALog.INSTANCE.d(TAG, "Location has been giving fetching weather data from cached data... Response: " + jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The parsed model's fields carry the weather values as the calls below use them.
                // The description goes to formatTemperature, articleUrl to the feels-like text,
                // topicId to formatSpeed, summary to the percentage text, and the extras entry
                // "icon" to the header and the animation.
                NewsDataModel currentWeather = WeatherParser.parseCurrent(jsonObject);

                binding.cardListitemTvheader.setText(WeatherFormatter.getWeatherDescription(context, (String) currentWeather.getExtras().get("icon")));
                binding.cardListitemTemp.setText(WeatherFormatter.formatTemperature(userPicked, currentWeather.getDescription()) + finalTempString);
                // The cached feels-like value is run through formatTemperature with the user's
                // unit choice, as on the fetch path.
                binding.weatherCardFeelsLikeTxt.setText(LocalizedStrings.getStrings(context).feelsLike + "" + WeatherFormatter.formatTemperature(userPicked, currentWeather.getArticleUrl()) + finalTempString + "");
                String address = "";
                // City and country are shown together only when the country is not blank, differs
                // from the city and equals the region. For example, city "Oslo" with country and
                // region both "Norway" shows "Oslo, Norway"; every other case shows the country
                // alone, even if it is blank.
                if(!country.isBlank() && !country.equals(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCity())
                        && region.equals(country))
                {
                    address = CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCity()
                            + ", " + country;
                    binding.cardListitemTvbody.setText(address);
                }
                else
                {
                    address = country;
                    binding.cardListitemTvbody.setText(address);
                }

                // The cached speed is converted by formatSpeed. The direction suffix
                // is the compass point of the cached wind_deg.
                binding.textView5.setText(WeatherFormatter.formatSpeed(userPicked, currentWeather.getTopicId()) + finalSpeedString + " " + WeatherUtils.getWindDirection(jsonObject.getJSONObject("current").getString("wind_deg")));
                binding.textView2.setText(currentWeather.getSummary() + "%");

                // The animation asset name is built from the icon value, so an icon value v loads
                // "cdo_v.json".
                binding.lottianimation.setAnimation("cdo_" + (currentWeather.getExtras().get("icon")) + ".json");

                binding.lottianimation.playAnimation();
                ALog.INSTANCE.d(TAG, "Location has been giving fetching data view created");

            }


            binding.getRoot().setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    // mis-clicking prevention, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                        return;
                    }
                    // The time is recorded only after a click passes the check, so taps within
                    // 1000 ms of the last accepted tap are dropped and do not extend the window.
                    mLastClickTime = SystemClock.elapsedRealtime();


                    try {
                        // When the context is not an AppCompatActivity, the click does nothing
                        // beyond updating the debounce time.
                        if (context instanceof AppCompatActivity) {

                            // Records the interaction and dispatches the stats event before
                            // notifying the listener, so both happen even when no listener is set.
                            CardInteractionStore.getInstance(context).recordInteraction(310);
                            isWeatherPressed = true;
                            CalldoradoStats.dispatchCDOEvent(context, "aftercall_weather_card_clicked");


                            if (clickListener != null) {
                                clickListener.onWeatherCardClicked();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ALog.INSTANCE.d(TAG, "createWeatherCard: " + error);

            // Because error is set only by the fetch callback, it is still false here unless that
            // callback has already run with a non-JSON response.
            if (error) {
                setVisibility(View.GONE);

            } else {
                setVisibility(View.VISIBLE);
                // The card fills the parent's width and wraps its content's height.
                this.addView(binding.getRoot(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            }

            // Colors and the attribution bar are applied even when the card is hidden, since
            // binding already exists at this point.
            setupColors();
            setupAttributionBar(binding.featureAttributionCardView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the attribution row with localized text and a link, and colors only the text. The dark
     * logo is set only in dark mode; otherwise the image from the layout stays.
     */
    private void setupAttributionBar(CdoAftercallWeatherCardAttributionBinding featureAttributionCardView) {
        TextView attributionTextView = featureAttributionCardView.weatherAttributionText;
        TextView attributionUrl     = featureAttributionCardView.weatherAttributionUrl;
        ImageView attributionImg    = featureAttributionCardView.weatherAttributionIcon;

        attributionTextView.setText(LocalizedStrings.getStrings(context).attributionText);
        attributionUrl.setText(LocalizedStrings.getStrings(context).attributionUrl);

        attributionTextView.setTextColor(cdoApplication.getColorCustomization().getTextColor());

        if (cdoApplication.getConfigs().getThemeConfig().isDarkMode()) {
            // Dark mode
            attributionImg.setImageResource(R.drawable.cdo_open_weather_logo_dark);
        }
    }


    /**
     * Applies the background color to four containers and the text color to two icon drawables and
     * six text views. It then tints the expand icon with the accent color using SRC_IN, which
     * keeps the icon's shape and alpha. An exception partway through is printed and leaves the
     * rest uncolored.
     */
    private void setupColors() {
        try {
            ColorCustomization customizationModel = CalldoradoApplication.getInstance(context).getColorCustomization();

            binding.getRoot().setBackgroundColor(customizationModel.getBackgroundColor());
            binding.cdoWeatherBckgnd.setBackgroundColor(customizationModel.getBackgroundColor());
            binding.cardviewContentContainerBg.setBackgroundColor(customizationModel.getBackgroundColor());
            binding.featureCtbCardView.setBackgroundColor(customizationModel.getBackgroundColor());
            ViewUtil.changeDrawableColor(binding.imageView.getDrawable(), customizationModel.getTextColor());
            ViewUtil.changeDrawableColor(binding.imageView2.getDrawable(), customizationModel.getTextColor());
            binding.cardListitemTemp.setTextColor(customizationModel.getTextColor());
            binding.cardListitemTvheader.setTextColor(customizationModel.getTextColor());
            binding.cardListitemTvbody.setTextColor(customizationModel.getTextColor());
            binding.weatherCardFeelsLikeTxt.setTextColor(customizationModel.getTextColor());
            binding.textView5.setTextColor(customizationModel.getTextColor());
            binding.textView2.setTextColor(customizationModel.getTextColor());
            binding.expandedCardWeather.setColorFilter(customizationModel.getAccentColor(context), PorterDuff.Mode.SRC_IN);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Longitude and latitude are turned into strings by concatenation. Any exception, including
     * one from a null address, is swallowed, and the card keeps its placeholder text.
     */
    private void fetchWeatherData(final int userPicked, final Address address) {
        try {
            WeatherApi.fetchWeather(context,
                    address.getLongitude() + "",
                    address.getLatitude() + "",
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object object) {
                            try {
                                ALog.INSTANCE.d(TAG, "onResponse: " + object.getClass());
                                if (object instanceof JSONObject) {

                                    error = false;
                                } else {
                                    // A non-JSON response marks the card as failed and returns
                                    // without touching the views or the cache.
                                    error = true;
                                    return;
                                }

                                NewsDataModel currentWeather = WeatherParser.parseCurrent((JSONObject) object);
                                ALog.INSTANCE.d(TAG, "onResponse: " + object.toString());
                                // The raw response and the current time are saved before the views
                                // are updated, so a card created within the fetch interval takes
                                // init's cached branch.
                                CalldoradoApplication
                                        .getInstance(context)
                                        .getConfigs()
                                        .getWeatherConfig()
                                        .setCachedWeather(object.toString());
                                CalldoradoApplication
                                        .getInstance(context)
                                        .getConfigs()
                                        .getWeatherConfig()
                                        .setLastFetchMillis(System.currentTimeMillis());
                                binding.cardListitemTvheader.setText(WeatherFormatter.getWeatherDescription(context, (String) currentWeather.getExtras().get("icon")));



                                // The location text is chosen in this order: city and country when
                                // the country is known and the city is non-empty and different;
                                // otherwise the country alone; otherwise the city. For example, an
                                // empty city with country "Norway" shows "Norway".
                                if (address != null && address.getCountryName() != null
                                        && !CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCity()
                                        .equals(address.getCountryName()) && !CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCity().isEmpty())
                                {
                                    binding.cardListitemTvbody.setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCity()
                                            + ", " + address.getCountryName());

                                } else if(address != null && address.getCountryName() != null)
                                {
                                    binding.cardListitemTvbody.setText(address.getCountryName());
                                }
                                else {
                                    binding.cardListitemTvbody.setText(CalldoradoApplication.getInstance(context).getConfigs().getLocationConfig().getCity());
                                }


                                // Only a non-blank country name is saved to the location config.
                                if(address.getCountryName() != null && !address.getCountryName().isBlank())
                                {
                                    cdoApplication.getConfigs().getLocationConfig().saveCountryName(address.getCountryName());
                                }


                                // finalTempString and finalSpeedString here are the fields that
                                // init set just before starting the location fetch.
                                binding.cardListitemTemp.setText(WeatherFormatter.formatTemperature(userPicked, currentWeather.getDescription()) + finalTempString);
                                // As in the cached branch, feels-like goes through
                                // formatTemperature with the user's unit choice.
                                binding.weatherCardFeelsLikeTxt.setText(LocalizedStrings.getStrings(context).feelsLike + WeatherFormatter.formatTemperature(userPicked, currentWeather.getArticleUrl()) + finalTempString);
                                // Speed is converted by formatSpeed for the chosen units; the
                                // direction suffix is the compass point of wind_deg.
                                binding.textView5.setText(WeatherFormatter.formatSpeed(userPicked, currentWeather.getTopicId()) + finalSpeedString + " " + WeatherUtils.getWindDirection(((JSONObject) object).getJSONObject("current").getString("wind_deg")));
                                binding.textView2.setText(currentWeather.getSummary() + "%");

                                // Uses the same asset naming as the cached branch: an icon value v
                                // loads "cdo_v.json".
                                binding.lottianimation.setAnimation("cdo_" + (currentWeather.getExtras().get("icon")) + ".json");

                                binding.lottianimation.playAnimation();
                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (Exception e) {

        }
    }
}
