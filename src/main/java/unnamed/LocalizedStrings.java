/*
 * Keeps one shared Base object of user-facing texts for the whole process and hands that same
 * object to every caller. getInstance builds it lazily on the first call and never replaces it,
 * whatever Context is passed. Base is a plain holder of public, non-final String fields, each
 * starting with its English text, so a field overwritten through one reference is what every later
 * reader sees. Several texts carry literal markers (xxx, XXX, ###, #APP_NAME, %s, XX:XX) that the
 * strings themselves never fill in.
 */
package unnamed;

import android.content.Context;

/**
 * The SDK's user-facing texts. getInstance hands out one shared set; Base holds the English texts,
 * grouped by the part of the SDK that shows them.
 */
public class LocalizedStrings {

    /**
     * Null until the first getInstance call; the shown code never resets it, so the texts live as
     * long as the loaded class.
     */
    private static Base strings;

    /**
     * Creates Base only when the field is still null, so two calls return the identical object:
     * setting searching to "x" through one result makes every later getInstance(...).searching
     * read "x". The context argument plays no part in choosing the texts.
     */
    public static Base getInstance(Context context) {
        if (strings == null) {
            strings = new Base();
        }
        return strings;
    }

    /**
     * Each field has an initializer, so a new Base always starts with the English texts; nothing
     * here loads another language. Fields with equal text are still independent, and changing one
     * leaves its twins unchanged.
     */
    public static class Base {

        // Call flow: in-call overlay (WIC), call notification, quick SMS, reminders
        public String searching = "Searching";
        /**
         * Same text as emptyNameText, but a separate field; overriding one does not reach the
         * other.
         */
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
        /**
         * The literal marker xxx sits inside the sentence and the text ends with ": ", so a caller
         * must both replace xxx and append the value; otherwise xxx appears on screen as written.
         */
        public String totalCallDurationTitle = "Total talk time with xxx: ";
        /**
         * Same xxx marker and ": " ending as totalCallDurationTitle; the monthly, weekly and daily
         * titles differ only in their closing words.
         */
        public String monthlySpanTitle = "Talk time with xxx this month: ";
        public String weeklySpanTitle = "Talk time with xxx this week: ";
        public String dailySpanTitle = "Talk time with xxx today: ";
        /**
         * The summaries use the same xxx marker and ": " ending as the titles above, giving each
         * span both a title and a summary field.
         */
        public String monthlySpanSummary = "Calls with xxx this month: ";
        public String weeklySpanSummary = "Calls with xxx this week: ";
        public String dailySpanSummary = "Calls with xxx today: ";
        public String smsDialogTitle = "Send a quick message";
        public String customSmsTitle = "Write your message";
        /**
         * Same text as personalMessageHint, kept as a separate field.
         */
        public String customMessage = "Write a personal message";
        /**
         * Reads as cantTalkRightNow and callYouLater joined by a space, but the three are stored
         * separately, so changing one part leaves smsCallLater as it was.
         */
        public String smsCallLater = "Sorry, I can't talk right now. I will call you later.";
        public String smsThirtyMinutes = "I will call you back in 30 minutes.";
        public String smsOnMyWay = "I'm on my way.";
        public String cantTalkRightNow = "Sorry, I can't talk right now.";
        public String callYouLater = "I will call you later.";
        /**
         * Same text as smsSentText in the aftercall group; both must be edited to keep them alike.
         */
        public String messageSent = "Message sent";
        public String recentMessages = "Recent messages";
        public String personalMessageHint = "Write a personal message";
        /**
         * Ends with a colon and space so a reason can be appended directly: sendFailedPrefix + "no
         * signal" gives "Could not send the message: no signal".
         */
        public String sendFailedPrefix = "Could not send the message: ";
        public String sendButtonLabel = "Send";
        /**
         * Same text as sendButtonLabel, but a separate field.
         */
        public String sendLabel = "Send";
        public String cancelLabel = "Cancel";
        public String reminderDialogTitle = "Remind me to call back";
        public String reminderFiveMinutes = "In 5 minutes";
        public String reminderThirtyMinutes = "In 30 minutes";
        public String reminderOneHour = "In 1 hour";
        public String reminderCustomTime = "Pick a time";
        public String reminderButtonLabel = "Set reminder";
        /**
         * Same text as reminderCustomTime; the two are independent fields.
         */
        public String timePickerHeader = "Pick a time";
        public String confirmText = "OK";
        public String reminderScreenName = "Reminder";
        public String alternateScreenName = "Missed call";
        public String defaultScreenName = "Call back";
        /**
         * Holds a single ### marker in mid-sentence; unlike the privacy texts, it has no closing
         * pair.
         */
        public String localNotificationMessage = "Tap to see who ### is";
        /**
         * #APP_NAME is a literal marker inside the text and shows as written unless it is replaced
         * before display; updateTitle uses the same marker.
         */
        public String reoptinTitle = "#APP_NAME caller ID is off";
        public String reoptinMessage = "Turn caller ID back on to see who is calling.";
        public String reoptinButtonText = "Turn on";
        public String acceptedMessage = "Turn caller ID back on in the settings.";
        public String acceptedButtonText = "Settings";
        public String updateTitle = "#APP_NAME has been updated";
        public String updateMessage = "Accept the updated privacy policy and end user license agreement to continue.";
        public String reminderTitle = "Call back reminder";
        public String searchLimitMessage = "Too many searches. Please wait a minute and try again.";

        // Settings: the lock reason shown on a setting
        public String eulaFlagText = "Accept the terms to turn this on";
        public String permissionFlagText = "Needs a permission";
        public String serverFlagText = "Turned off by the server";
        public String publisherFlagText = "Turned off by the app";

        // Weather: the aftercall weather card and the weather screen
        public String temperaturePlaceholder = "--";
        /**
         * Ends with a space so the temperature follows directly: feelsLike + "12°" gives "Feels
         * like 12°".
         */
        public String feelsLike = "Feels like ";
        /**
         * One text per weather condition, from clear sky through mist.
         */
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
        /**
         * A bare host name with no scheme in front.
         */
        public String weatherAttributionUrl = "openweathermap.org";
        public String locationPermissionText = "Allow access to your location to see the weather where you are";
        public String locationPermissionButton = "Allow";
        public String currentForecast = "Current weather";
        public String hourlyForecast = "Hourly forecast";
        public String dailyForecast = "7-day forecast";
        /**
         * This and the following labels down to humidity end with ": ", so each value is appended
         * directly.
         */
        public String sunrise = "Sunrise: ";
        public String sunset = "Sunset: ";
        public String wind = "Wind: ";
        public String chanceOfRain = "Chance of rain: ";
        public String pressure = "Pressure: ";
        public String humidity = "Humidity: ";

        // Settings screen, licences, permissions, USA state privacy
        public String settingsTitle = "Settings";
        /**
         * Same text as licenses, kept as a separate field.
         */
        public String header = "Licenses";
        public String callerIdSettingsCategory = "Caller ID settings";
        public String appearanceCategory = "Appearance";
        public String otherCategory = "Other";
        public String aboutCategory = "About";
        public String realtimeCallerIdTitle = "Real-time caller ID";
        public String realtimeCallerIdSummary = "Identify callers during and after calls";
        /**
         * Disabled counterparts of the real-time caller ID title and summary above.
         */
        public String realtimeCallerIdDisabledTitle = "Real-time caller ID is off";
        public String realtimeCallerIdDisabledSummary = "Turn on to identify callers again";
        /**
         * Same text as callTypeMissed, missedCallHeader and alternateScreenName; changing one
         * leaves the others as they are.
         */
        public String missedCallsTitle = "Missed call";
        public String missedCallsSummary = "Show caller information after a missed call";
        /**
         * Same text as callTypeCompleted in the aftercall group.
         */
        public String completedCallsTitle = "Completed call";
        public String completedCallsSummary = "Show caller information after a completed call";
        /**
         * Same text as callTypeNoAnswer in the aftercall group.
         */
        public String noAnswerTitle = "No answer";
        public String noAnswerSummary = "Show caller information after an unanswered call";
        public String unknownCallerTitle = "Unknown caller";
        public String unknownCallerSummary = "Show caller information for numbers not in your contacts";
        /**
         * Same text as featureCardTitle on the aftercall cards page.
         */
        public String darkModeTitle = "Dark mode";
        public String darkModeSummary = "Use dark colours on the caller ID screens";
        public String blockingTitle = "Call blocking";
        public String blockingSummary = "Block unwanted calls";
        public String permissionRequired = "Permission required";
        public String adPersonalization = "Ad personalization";
        public String deleteYourData = "Delete your data and content";
        public String privacyPolicy = "Usage and privacy terms";
        public String licenses = "Licenses";
        public String reportIssues = "Report issue";
        public String reportIssuesFirstParagraph = "Tell us what went wrong.";
        public String reportIssuesSecondParagraph = "Your email app opens with a message to our support.";
        public String reportIssuesThirdParagraph = "Please describe the issue as well as you can.";
        public String reportIssuesConfirm = "Write email";
        public String versionLabel = "Version";
        public String disableFeatureBody = "Without this feature you will not see who called you after this kind of call.";
        public String areYouSureTitle = "Are you sure?";
        public String areYouSureBody = "All caller information for this kind of call will be turned off.";
        /**
         * The positive label reads Keep and the negative one reads Turn off, so the positive
         * button leaves the feature on and turning it off sits on the negative side.
         */
        public String confirmDialogPositive = "Keep";
        public String confirmDialogNegative = "Turn off";
        public String noticeTitle = "Notice";
        public String reactivateBody = "Caller ID is turned off. Turn a call type on to get caller information again.";
        /**
         * Same "OK" text as confirmText, defaultButtonText and deleteDataDoneButton, each a
         * separate field.
         */
        public String reactivateConfirm = "OK";
        public String permissionSettingsBody = "The permission was denied. You can allow it in the app's settings.";
        public String permissionSettingsCancel = "Not now";
        public String autoStartButtonText = "Go to settings";
        /**
         * The curly quotes are non-ASCII characters, so this source must be compiled as UTF-8 for
         * them to survive; the other autoStart texts share this.
         */
        public String autoStartMessageDefault = "One last thing! Please scroll down to this app and enable “Autostart” in settings, for the app to run perfectly.";
        /**
         * The autoStart variants share one sentence frame and differ only in the name of the
         * settings list they point to.
         */
        public String autoStartMessageHuawei = "One last thing! Please find this app under “Protected apps” and switch it on, for the app to run perfectly.";
        public String autoStartMessageLetv = "One last thing! Please allow this app to start automatically in the “Auto-launch” list, for the app to run perfectly.";
        public String autoStartMessageOppo = "One last thing! Please allow this app under “Startup manager”, for the app to run perfectly.";
        public String secondaryButton = "Cancel";
        public String deleteDataDialogConfirm = "Delete";
        public String deleteDataDone = "Your data has been deleted.";
        public String deleteDataDoneButton = "OK";
        public String deleteDataFailed = "Your data could not be deleted. Please try again later.";
        public String ccpaTitle = "Do not sell my data";
        public String ccpaBody = "Stop the sale of your personal data to third parties.";
        public String legislationDialogConfirm = "Do not sell";
        public String dataSellDisabled = "Your data will not be sold.";
        public String limitDataUse = "Limit the use of my data";
        public String limitDataBody = "You can limit the use of your precise location in the app's settings.";
        public String limitDataDialogConfirm = "App settings";
        public String locationTitle = "Location";
        public String locationBody = "Location lets the caller ID screens show local information.";
        public String backgroundLocationBody = "Location in the background lets the caller ID screens show local information after a call.";
        public String locationDialogConfirm = "Allow";
        public String fineLocationGranted = "Precise location is allowed.";
        public String fineLocationRevoked = "Precise location is no longer allowed.";
        public String usaLegislationTitle = "Your state privacy rights";
        public String usaLegislationOptOutMessage = "You have opted out of the sale of your data.";
        public String stateSelectionAcceptText = "Next";
        /**
         * Two ### markers surround the words privacy policy; the state bodies below use the same
         * pair, and eulaContent has two such pairs.
         */
        public String privacyHeaderText = "Read about your privacy rights in our ###privacy policy###.";
        public String privacyAcceptText = "Close";
        /**
         * Sixteen state titles, each matched by a body field with the same state suffix.
         */
        public String titleCalifornia = "California privacy rights";
        public String titleOregon = "Oregon privacy rights";
        public String titleColorado = "Colorado privacy rights";
        public String titleMontana = "Montana privacy rights";
        public String titleTexas = "Texas privacy rights";
        public String titleUtah = "Utah privacy rights";
        public String titleConnecticut = "Connecticut privacy rights";
        public String titleVirginia = "Virginia privacy rights";
        public String titleDelaware = "Delaware privacy rights";
        public String titleIowa = "Iowa privacy rights";
        public String titleNewHampshire = "New Hampshire privacy rights";
        public String titleNewJersey = "New Jersey privacy rights";
        public String titleMaryland = "Maryland privacy rights";
        public String titleNebraska = "Nebraska privacy rights";
        public String titleTennessee = "Tennessee privacy rights";
        public String titleMinnesota = "Minnesota privacy rights";
        /**
         * Each body repeats one sentence frame with the state's name and ends with the ### pair
         * around privacy policy; adding a state means adding both a title and a body field.
         */
        public String bodyCalifornia = "California residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyOregon = "Oregon residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyColorado = "Colorado residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyMontana = "Montana residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyTexas = "Texas residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyUtah = "Utah residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyConnecticut = "Connecticut residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyVirginia = "Virginia residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyDelaware = "Delaware residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyIowa = "Iowa residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyNewHampshire = "New Hampshire residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyNewJersey = "New Jersey residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyMaryland = "Maryland residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyNebraska = "Nebraska residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyTennessee = "Tennessee residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String bodyMinnesota = "Minnesota residents may opt out of the sale of their personal data. See our ###privacy policy###.";
        public String overlayDialogTitle = "Show caller ID over other apps";
        public String overlayDialogMessage = "To show who is calling during a call, allow this app to be shown over other apps.";
        public String initDialogTitle = "Caller ID";
        public String initDialogMessage = "Caller ID is being set up.";
        public String thirdPartyCheckboxText = "Allow partners to use my data";
        public String declineButtonText = "Not now";
        public String overlayTitle = "Find this app in the list and allow it to be shown over other apps";
        /**
         * Holds a %s conversion, so String.format with one argument fills it; shown without
         * formatting, the %s appears literally.
         */
        public String eulaHeader = "Welcome to %s";
        /**
         * Two separate ### pairs, one around privacy policy and one around end user license
         * agreement.
         */
        public String eulaContent = "To show who is calling, this app needs you to accept the ###privacy policy### and the ###end user license agreement###.";
        public String eulaAcceptText = "I understand";
        /**
         * Same text as rateTitle on the aftercall cards page.
         */
        public String ratingTitle = "Rate this caller";
        public String rateText = "Rate";
        public String manualSearchTitle = "Search a number";
        public String contactNameTitle = "Add a name";
        public String contactNameHint = "Name";
        public String defaultButtonText = "OK";

        // Host API: the delete-my-data dialog (Calldorado.deleteApplicationDataAndCloseApp)
        public String deleteDataTitle = "Delete your data";
        public String deleteDataMessage = "The caller ID service will stop and delete the data it keeps about you.";
        /**
         * The confirming label reads Delete rather than a generic yes.
         */
        public String yesText = "Delete";
        public String noText = "Cancel";

        // Host API: the way to the device's ad settings (Calldorado.takeUserToGoogleAdSettings)
        public String personalizationDialogTitle = "Personalized ads";
        public String personalizationDialogBody = "Ads are chosen for you by your device's advertising ID. You can turn personalized ads off in the device's ad settings.";
        public String positiveButton = "Ad settings";
        /**
         * The negative label reads Keep on, so declining leaves personalized ads as they are, in
         * line with the body text.
         */
        public String negativeButton = "Keep on";

        // News: time since a headline was published ("XXX" is the count), the live-news sheet, the article preview
        public String justNow = "Just now";
        /**
         * Singular forms are separate fields, since minutesAgo with a count of one would read "1
         * minutes ago".
         */
        public String aMinuteAgo = "A minute ago";
        /**
         * Replacing XXX with 5 gives "5 minutes ago"; hoursAgo and daysAgo follow the same
         * pattern.
         */
        public String minutesAgo = "XXX minutes ago";
        public String anHourAgo = "An hour ago";
        public String hoursAgo = "XXX hours ago";
        public String yesterday = "Yesterday";
        public String daysAgo = "XXX days ago";
        public String navigationTitle = "News";
        /**
         * Starts with a space, so appending it needs no separator: "Headline" + readMoreText gives
         * "Headline Read more".
         */
        public String readMoreText = " Read more";
        public String loadingText = "Loading...";

        // Call blocking: the blocking screen, its add dialogs and the blocked list
        public String callBlockingHeader = "Call blocking";
        /**
         * Same text as blockingTitle in the settings group, kept separately.
         */
        public String blockHiddenNumbersTitle = "Block hidden numbers";
        public String blockHiddenNumbersSummary = "Calls without a number are blocked";
        public String blockInternationalNumbersTitle = "Block international numbers";
        public String blockInternationalNumbersSummary = "Calls from other countries are blocked";
        public String blockManualNumbersTitle = "Add numbers to block";
        public String howToBlockTitle = "How to block";
        public String myBlockedNumbersTitle = "My blocked numbers";
        public String callLogTitle = "Call log";
        public String blockPrefixTitle = "Block a prefix";
        /**
         * Pairs with blockPrefixTitle and blockPrefixHint for the prefix dialog.
         */
        public String blockPrefixMessage = "Calls from numbers starting with this prefix are blocked";
        public String blockPrefixHint = "Prefix";
        /**
         * Title, hint and buttons of the dialog for adding one number.
         */
        public String titleText = "Block a number";
        public String hintText = "Phone number";
        public String cancelText = "Cancel";
        public String saveText = "Save";
        /**
         * Labels telling how each blocked entry was added.
         */
        public String manualBlockType = "Added manually";
        public String callLogBlockType = "Added from the call log";
        public String incompleteBlockType = "Prefix";
        public String hiddenBlockType = "Number";
        public String waitingToast = "Please wait...";
        // Aftercall screen (CallerIdActivity)
        public String callTypeCompleted = "Completed call";
        /**
         * Same "Completed call" text as completedCallsTitle; the call type labels below also
         * repeat texts from the settings group.
         */
        public String callTypeMissed = "Missed call";
        public String callTypeNoAnswer = "No answer";
        public String callTypeUnanswered = "Unanswered call";
        public String callTypeSearch = "Search result";
        public String noNameText = "No name";
        public String contactSavedText = "Contact saved";
        /**
         * The two line breaks start a new paragraph, and the text ends with ": ", so whatever is
         * appended follows the colon directly.
         */
        public String shareTextPrefix = "I want to share this contact with you. Tap the attachment to save it.\n\nGet caller ID to identify unknown numbers: ";
        /**
         * Same text as messageSent in the call flow group.
         */
        public String smsSentText = "Message sent";
        public String smsErrorText = "Message could not be sent";
        /**
         * Same text as callFailedMessage, kept as a separate field.
         */
        public String callFailedText = "Call failed";
        public String contactsPermissionTitle = "Contacts permission";
        public String permissionSettingsMessage = "Allow the permission in the app settings.";
        public String overlaySnackbarText = "Allow caller ID to show over other apps";
        public String overlaySnackbarAction = "Allow";
        public String today = "Today";
        /**
         * The three greetings are separate fields, one for each part of the day.
         */
        public String goodMorning = "Good morning";
        public String goodAfternoon = "Good afternoon";
        public String goodEvening = "Good evening";
        public String callFailedMessage = "Call failed";
        public String permissionDialogMessage = "Caller ID needs the phone permission to call back.";
        public String permissionDialogPositiveButton = "Allow";
        public String permissionDialogNegativeButton = "Cancel";
        public String durationLabel = "Duration";
        public String callLabel = "Call";
        /**
         * Differs from unknownCaller, which reads "Unknown caller." with a full stop.
         */
        public String unknownName = "Unknown";
        public String noNumberLabel = "No number";
        public String createNew = "New reminder";
        public String save = "Save";
        /**
         * Same text as defaultScreenName in the call flow group.
         */
        public String reminderDefaultTitle = "Call back";

        // Aftercall "more" page: the caller's further actions
        public String calendarButtonText = "Add to calendar";
        /**
         * Labels of the action buttons on the "more" page.
         */
        public String messageButtonText = "Send message";
        public String webButtonText = "Search the web";
        public String emailButtonText = "Send email";
        public String saveContactButtonText = "Save contact";
        public String viewContactButtonText = "View contact";

        // Aftercall cards page
        public String callCounterTitle = "Calls with this number";
        public String warnFriendsTitle = "Warn your friends";
        /**
         * Same text as spamCaller in the call flow group.
         */
        public String warnShareSubject = "Spam caller";
        /**
         * Ends with ": " so the number is appended directly.
         */
        public String warnShareText = "Watch out for calls from this number: ";
        public String helpUsTitle = "Help us improve";
        public String helpUsBody = "Do you know who called? Tell us the name.";
        public String rateTitle = "Rate this caller";
        public String thankYouMessage = "Thank you for your feedback";
        public String searchOnGoogleTitle = "Search on Google";
        public String spamMissedCallTitle = "Missed call from a spam caller";
        public String quotesTitle = "Quote of the day";
        /**
         * XX:XX and YY:YY are two distinct markers, so sunrise and sunset can be replaced
         * separately; replacing only one leaves the other showing as written.
         */
        public String sunriseSunsetText = "Today the sun rises at XX:XX and sets at YY:YY";
        public String alternativeCardTitle = "Caller ID";
        public String alternativeCardMessage = "Turn caller ID back on to see who calls you.";
        public String alternativeCardActivatedMessage = "Caller ID is on again.";
        public String alternativeBusinessTitle = "Similar businesses";
        public String favouriteTitle = "Favourite";
        public String favouriteQuestion = "Add this number to your favourites?";
        public String featureCardTitle = "Dark mode";
        public String featureCardBody = "Try the dark theme in the settings.";
        /**
         * Two titles, one for each call direction in which the call went unanswered.
         */
        public String noAnswerIncomingTitle = "Calls you did not answer";
        public String noAnswerOutgoingTitle = "Calls that were not answered";
        public String noneLabel = "None";
        public String actionLabel = "Open";
        public String dismissLabel = "Dismiss";
        public String privacyText = "Privacy";
        public String missedCallHeader = "Missed call";
        public String callHeader = "Last call";
        public String hiddenName = "Private number";
        // Two-tab bar (ui.views.TabBarView)
        public String firstTabLabel = "Tab 1";
        /**
         * Both tab labels are generic numbered texts.
         */
        public String secondTabLabel = "Tab 2";
    }
}
