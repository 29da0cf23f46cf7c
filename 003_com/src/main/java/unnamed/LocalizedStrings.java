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

        // Aftercall screen (CallerIdActivity)
        public String callTypeCompleted = "Completed call";
        public String callTypeMissed = "Missed call";
        public String callTypeNoAnswer = "No answer";
        public String callTypeUnanswered = "Unanswered call";
        public String callTypeSearch = "Search result";
        public String noNameText = "No name";
        public String contactSavedText = "Contact saved";
        public String smsSentText = "Message sent";
        public String smsErrorText = "Message could not be sent";
        public String callFailedText = "Call failed";
        public String contactsPermissionTitle = "Contacts permission";
        public String permissionSettingsMessage = "Allow the permission in the app settings.";
        public String overlaySnackbarText = "Allow caller ID to show over other apps";
        public String overlaySnackbarAction = "Allow";
        public String today = "Today";
        public String yesterday = "Yesterday";
        public String goodMorning = "Good morning";
        public String goodAfternoon = "Good afternoon";
        public String goodEvening = "Good evening";
        public String callFailedMessage = "Call failed";
        public String permissionDialogMessage = "Caller ID needs the phone permission to call back.";
        public String permissionDialogPositiveButton = "Allow";
        public String permissionDialogNegativeButton = "Cancel";
        public String durationLabel = "Duration: ";
        public String callLabel = "Call";
        public String unknownName = "Unknown";
        public String noNumberLabel = "No number";
    }
}
