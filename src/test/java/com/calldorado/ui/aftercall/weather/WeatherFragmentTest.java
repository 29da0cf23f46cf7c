/*
 * Robolectric tests for WeatherFragment, which shows the full forecast. openWeatherScreen adds the
 * fragment to a plain AppCompatActivity, since the fragment needs no aftercall screen to host it.
 * Before the fragment opens, the first test starts the stub server, loads a weather card once and
 * picks the Fahrenheit and mph unit option. The fragment's current, hourly and daily fields must
 * then all appear in that unit. The second test calls the fragment's static clock formatter
 * directly.
 */
package com.calldorado.ui.aftercall.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.localserver.LocalServer;
import com.calldorado.ui.views.WeatherCardLayout;
import com.calldorado.ui.views.WeatherTestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherTestDevice.DeviceGeocoder.class)
public class WeatherFragmentTest {

    private AppCompatActivity openWeatherScreen() {
        CalldoradoApplication.getInstance(RuntimeEnvironment.getApplication()).initAdManager(); // as the call does
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously; the idle that follows runs the work its
        // views posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WeatherFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherScreenShowsTheHourlyAndDailyForecastInTheChosenUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalServer server = WeatherTestDevice.deviceInCopenhagen(app);
        // A weather card is built and its temperature read through the shared helper before the
        // fragment exists, so the card's fetch from the stub server has already run.
        WeatherTestDevice.shown(new WeatherCardLayout(app).findViewById(R.id.card_listitem_temp));
        app.getSharedPreferences("WeatherCardUnits", 0).edit().putInt("UserUnitPicked", 1).commit(); // °F, mph

        // Every lookup is scoped to the content view that hosts the fragment.
        View screen = openWeatherScreen().findViewById(android.R.id.content);
        assertEquals("71 °F", text(screen, R.id.current_weather_temp_txt));
        ViewGroup hourly = screen.findViewById(R.id.hourly_forecast_holder);
        // Each hourly forecast entry adds one child view to the holder.
        assertEquals(46, hourly.getChildCount());
        assertEquals("62 °F", text(hourly.getChildAt(0), R.id.hourly_forecast_temp));
        // The daily line shows the high, then the low, separated by a slash, with the unit written
        // once after both.
        assertEquals("72/53 °F", text(screen, R.id.daily_forecast_temp1));
        assertEquals("Rain", text(screen, R.id.daily_forecast_info2));
        server.stop();
    }

    @Test
    public void noonIsPmAndMidnightAmOnATwelveHourDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // 12 × 3600 = 43,200 seconds is noon, formatted as "12:00 PM". Zero seconds is midnight,
        // formatted as "12:00 AM", so 12 is never shown as 0 in either half of the day.
        assertEquals("12:00 PM", WeatherFragment.formatSecondsAsClock(12 * 3600, app));
        assertEquals("12:00 AM", WeatherFragment.formatSecondsAsClock(0, app));
    }
}
