package unnamed;

import android.content.Context;

/**
 * The SDK's user-facing texts. getInstance hands out one shared set; Base holds the English texts,
 * grouped by the part of the SDK that shows them.
 */
public class LocalizedStrings {

    private static Base strings;

    public static Base getInstance(Context context) {
        if (strings == null) {
            strings = new Base();
        }
        return strings;
    }

    public static class Base {

        // Call flow: in-call overlay (WIC), call notification, quick SMS, reminders
        public String searching = "Searching";
        public String unknownCaller = "Unknown caller.";
        public String spamCaller = "Spam caller";
        public String noNumber = "No number";
        public String ownNumber = "Own number";
        public String callStartedLabel = "Call started";
        public String callDurationLabel = "Call duration";
        public String notificationTitle = "Caller ID";
        public String pendingNameText = "Identifying caller...";
        public String emptyNameText = "Unknown caller.";
        public String overlayNotificationTitle = "Tap to see who called";
        public String totalCallDurationTitle = "Total talk time with xxx: ";
        public String monthlySpanTitle = "Talk time with xxx this month: ";
        public String weeklySpanTitle = "Talk time with xxx this week: ";
        public String dailySpanTitle = "Talk time with xxx today: ";
        public String monthlySpanSummary = "Calls with xxx this month: ";
        public String weeklySpanSummary = "Calls with xxx this week: ";
        public String dailySpanSummary = "Calls with xxx today: ";
        public String smsDialogTitle = "Send a quick message";
        public String customSmsTitle = "Write your message";
        public String customMessage = "Write a personal message";
        public String smsCallLater = "Sorry, I can't talk right now. I will call you later.";
        public String smsThirtyMinutes = "I will call you back in 30 minutes.";
        public String smsOnMyWay = "I'm on my way.";
        public String sendButtonLabel = "Send";
        public String sendLabel = "Send";
        public String cancelLabel = "Cancel";
        public String reminderDialogTitle = "Remind me to call back";
        public String reminderFiveMinutes = "In 5 minutes";
        public String reminderThirtyMinutes = "In 30 minutes";
        public String reminderOneHour = "In 1 hour";
        public String reminderCustomTime = "Pick a time";
        public String reminderButtonLabel = "Set reminder";
        public String timePickerHeader = "Pick a time";
        public String confirmText = "OK";
        public String reminderScreenName = "Reminder";
        public String alternateScreenName = "Missed call";
        public String defaultScreenName = "Call back";
        public String localNotificationMessage = "Tap to see who ### is";
        public String reoptinTitle = "#APP_NAME caller ID is off";
        public String reoptinMessage = "Turn caller ID back on to see who is calling.";
        public String reoptinButtonText = "Turn on";
        public String acceptedMessage = "Turn caller ID back on in the settings.";
        public String acceptedButtonText = "Settings";
        public String updateTitle = "#APP_NAME has been updated";
        public String updateMessage = "Accept the updated privacy policy and end user license agreement to continue.";
        public String reminderTitle = "Call back reminder";

        // Settings: the lock reason shown on a setting
        public String eulaFlagText = "Accept the terms to turn this on";
        public String permissionFlagText = "Needs a permission";
        public String serverFlagText = "Turned off by the server";
        public String publisherFlagText = "Turned off by the app";

        // Weather: the aftercall weather card and the weather screen
        public String temperaturePlaceholder = "--";
        public String feelsLike = "Feels like ";
        public String weatherClearSky = "Clear sky";
        public String weatherFewClouds = "Few clouds";
        public String weatherScatteredClouds = "Scattered clouds";
        public String weatherBrokenClouds = "Broken clouds";
        public String weatherShowerRain = "Shower rain";
        public String weatherRain = "Rain";
        public String weatherThunderstorm = "Thunderstorm";
        public String weatherSnow = "Snow";
        public String weatherMist = "Mist";
        public String weatherAttributionText = "Weather data provided by OpenWeather";
        public String weatherAttributionUrl = "openweathermap.org";
        public String locationPermissionText = "Allow access to your location to see the weather where you are";
        public String locationPermissionButton = "Allow";
        public String currentForecast = "Current weather";
        public String hourlyForecast = "Hourly forecast";
        public String dailyForecast = "7-day forecast";
        public String sunrise = "Sunrise: ";
        public String sunset = "Sunset: ";
        public String wind = "Wind: ";
        public String chanceOfRain = "Chance of rain: ";
        public String pressure = "Pressure: ";
        public String humidity = "Humidity: ";

        // Host API: the delete-my-data dialog (Calldorado.deleteApplicationDataAndCloseApp)
        public String deleteDataTitle = "Delete your data";
        public String deleteDataMessage = "The caller ID service will stop and delete the data it keeps about you.";
        public String yesText = "Delete";
        public String noText = "Cancel";

        // Host API: the way to the device's ad settings (Calldorado.takeUserToGoogleAdSettings)
        public String personalizationDialogTitle = "Personalized ads";
        public String personalizationDialogBody = "Ads are chosen for you by your device's advertising ID. You can turn personalized ads off in the device's ad settings.";
        public String positiveButton = "Ad settings";
        public String negativeButton = "Keep on";

        // News: time since a headline was published ("XXX" is the count), the live-news sheet, the article preview
        public String justNow = "Just now";
        public String aMinuteAgo = "A minute ago";
        public String minutesAgo = "XXX minutes ago";
        public String anHourAgo = "An hour ago";
        public String hoursAgo = "XXX hours ago";
        public String yesterday = "Yesterday";
        public String daysAgo = "XXX days ago";
        public String navigationTitle = "News";
        public String readMoreText = " Read more";
        public String loadingText = "Loading...";
    }
}
