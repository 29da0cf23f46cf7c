/*
 * Builds and starts Android intents for contact, call, SMS, email, share, browser, map, settings
 * and image-picking screens, plus a helper that addresses one broadcast to each matching receiver.
 * Event reporting runs through a broadcast with action "custom_firebase_event": every
 * sendFirebaseEventIfPossible overload forwards to sendFirebaseEventIfPossibleExtended, which
 * sends only when isFirebaseEventReceiverPresent finds a receiver and the feature config enables
 * it. isBroadcastDuplicate keeps the only persistent state, a last-seen time per key in the
 * SHARED_PREFS_TIMING preferences file. getPickImageChooserIntent is the only instance method and
 * relies on getCaptureImageOutputUri; the rest are static, and some catch a missing handler while
 * others let it reach the caller.
 */
package com.calldorado.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.search.data_models.Address;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.LocalizedStrings;

@SuppressWarnings("unused")
public class IntentUtil {

    /**
     * Name of the private preferences file where isBroadcastDuplicate stores, for each key, the
     * last time in epoch milliseconds that the key was checked.
     */
    public static final String SHARED_PREFS_TIMING = "calldorado.conf";

    /**
     * Action strings and keys shared with receivers; some copy platform action names, others are
     * SDK-specific strings that sender and receiver must spell identically.
     */
    public static class IntentConstants {

        public static final String INITSDK = "com.calldorado.android.intent.INITSDK";
        public static final String ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
        public static final String PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
        public static final String PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";
        public static final String WHITELABEL_ID = "WHITELABEL_ID";
        public static final String PHONE_STATE = "android.intent.action.PHONE_STATE";
        public static final String ACTION_PACKAGE_FULLY_REMOVED = "android.intent.action.PACKAGE_FULLY_REMOVED";
        public static final String ACTION_PACKAGE_DATA_CLEARED = "android.intent.action.PACKAGE_DATA_CLEARED";
        public static final String DATA_CLEARED = "com.calldorado.android.intent.DATA_CLEARED";
        public static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
        public static final String ACTION_PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";
        public static final String ACTION_MY_PACKAGE_REPLACED = "android.intent.action.MY_PACKAGE_REPLACED";
        public static final String ACTION_EVENT_AD = "com.sdk.event.ad";
        public static final String ACTION_EVENT_SETTINGS = "com.sdk.event.settings";
        public static final String ARTICLES_SERVER_REQUEST = "livenews-headline-list";
        public static final String CONTENT_SERVER_REQUEST = "livenews-article-list";
    }

    /**
     * Returns a file URI for "pickImageResult.jpeg" in the app's external cache directory, or null
     * when getExternalCacheDir returns null (for example when shared storage is unavailable);
     * getPickImageChooserIntent then adds no EXTRA_OUTPUT to the camera intents.
     */
    private Uri getCaptureImageOutputUri(Context context) {
        Uri outputFileUri = null;
        File getImage = context.getExternalCacheDir();
        if (getImage != null) {
            outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
        }
        return outputFileUri;
    }

    /**
     * Queries the manifest-declared receivers for the intent (flags 0) and sends it once per
     * receiver with an explicit component, because on Android 8 and later most implicit broadcasts
     * are not delivered to manifest-declared receivers.
     */
    public static void broadcastToMatchingReceiverComponents(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<?> broadcastReceivers = packageManager.queryBroadcastReceivers(intent, 0);
        for (Object r : broadcastReceivers) {
            String packageName = ((ResolveInfo) r).activityInfo.applicationInfo.packageName;
            String name = ((ResolveInfo) r).activityInfo.name;
            ComponentName componentName = new ComponentName(packageName, name);
            // The caller's Intent object is reused, so after the loop it still carries the last
            // receiver's component.
            intent.setComponent(componentName);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Opens the system "insert contact" screen prefilled with the item's phone numbers, name and postal address
     */
    public static void addContactIntentInsert(Activity context, Item item, int SAVE_CONTACT) {
        // Joins at most the first two raw numbers with a comma and ignores any others: numbers
        // "111", "222" and "333" give "111,222".
        String phones = "";
        if (item.getPhones() != null && item.getPhones().size() > 0) {
            phones += ((Phone) item.getPhones().get(0)).getRawNumber();
        }
        if (item.getPhones() != null && item.getPhones().size() > 1) {
            phones += "," + ((Phone) item.getPhones().get(1)).getRawNumber();
        }
        // getName must not return null, because isEmpty is called on it below.
        String name = item.getName();
        String postal = "";

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/contact");
        // Asks the contacts app to finish and return to the caller once the new contact is saved,
        // so the result arrives under SAVE_CONTACT.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        intent.putExtra("", true);
        if (!phones.isEmpty()) {
            intent.putExtra("phone", phones);
        }
        if (!name.isEmpty()) {
            intent.putExtra("name", name);
        }
        // Builds the postal text from the first address only: street and number, then " , ", then
        // city and ", ", then zip. Street "Main", number "5", city "Oslo" and zip "0150" give
        // "Main 5 , Oslo, 0150". Zip alone gives "0150". City without a zip leaves a trailing ",
        // ".
        if (item.hasAddresses()) {
            Address address = (Address) item.getAddresses().get(0);
            if (address.getStreet() != null && !address.getStreet().equals("")) {
                String street = address.getStreet();
                if (address.getStreetNo() != null && !address.getStreetNo().equals("")) {
                    street += " " + address.getStreetNo();
                }
                postal += street + " , ";
            }
            String locality = "";
            if (address.getCity() != null && !address.getCity().equals("")) {
                locality = address.getCity();
                if (!locality.equals("")) {
                    locality += ", ";
                }
            }
            if (address.getZip() != null && !address.getZip().equals("")) {
                locality += address.getZip();
            }
            postal += locality;
            ALog.INSTANCE.d("TEST", "" + postal);
        }
        if (!postal.isEmpty()) {
            intent.putExtra("postal", postal);
        }
        // A device without a contacts insert screen throws ActivityNotFoundException, and the
        // catch below drops it without notifying the caller.
        try {
            context.startActivityForResult(intent, SAVE_CONTACT);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Looks up the contact by the item's first number, falling back to cleanNo, and opens it for editing
     */
    public static void editContactIntent(Activity context, Item item, String cleanNo, int EDIT_CONTACT) {
        // Despite its name, itemIsNull is true when the item has no phone list or an empty one;
        // item itself must be non-null.
        boolean itemIsNull = item.getPhones() == null || item.getPhones().isEmpty();
        String number = itemIsNull ? null : ((Phone) item.getPhones().get(0)).getRawNumber();
        boolean empty = TextUtils.isEmpty(number);
        ALog.INSTANCE.d(Util.TAG, "editContactIntent()    itemIsNull? " + itemIsNull +
                ",       TextUtils.isEmpty(item.getPhones().get(0).getNumber()) = " + empty +
                ",     number = " + number);

        // Lookup runs only when the first raw number is non-empty. cleanNo is never tried alone;
        // it is used only as the fallback after the raw number finds no contact.
        if (!itemIsNull && !TextUtils.isEmpty(number)) {
            ALog.INSTANCE.d(Util.TAG, "editContactIntent() 1");
            // PhoneLookup's filter URI matches contacts by phone number. Uri.encode keeps
            // characters such as '+' or '#' inside the path segment.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            ALog.INSTANCE.d("Edit contact", "Uri = " + lookupUri + ",     cleanNo = " + cleanNo);
            ContentResolver contentResolver = context.getContentResolver();
            String[] projection = new String[]{"display_name", "_id"};
            Cursor cursor = contentResolver.query(lookupUri, projection, null, null, null);
            // 0 marks "not found", and only a positive id is treated as a match.
            long contactId = 0L;
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // Only the first matching row is used; its _id is read as a string and parsed
                    // to a long.
                    contactId = Long.valueOf(cursor.getString(cursor.getColumnIndex("_id")));
                    ALog.INSTANCE.d("Edit contact", "Contact id:" + contactId);
                }
                if (contactId <= 0L) {
                    // not found by the raw number, try again with the cleaned number
                    Uri cleanUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(cleanNo));
                    // The first cursor is closed before the variable is reassigned, so the finally
                    // block only has the second cursor left to close.
                    if (cursor != null) {
                        cursor.close();
                    }
                    cursor = contentResolver.query(cleanUri, projection, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        contactId = Long.valueOf(cursor.getString(cursor.getColumnIndex("_id")));
                        ALog.INSTANCE.d("Edit contact based on clean no", "Contact id:" + contactId);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The PhoneLookup _id is the contact id, so appending it to Contacts.CONTENT_URI opens
            // that contact's edit screen, and its result comes back under EDIT_CONTACT.
            if (contactId > 0L) {
                try {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
                    context.startActivityForResult(intent, EDIT_CONTACT);
                } catch (ActivityNotFoundException ignored) {
                }
            } else {
                ALog.INSTANCE.d("Edit contact", "Contact not in list");
            }
        } else {
            ALog.INSTANCE.d(Util.TAG, "editContactIntent()   item null or empty");
        }
    }

    /**
     * Take user to device settings for management of Google Ads, sometimes called personalized ad settings
     */

    public static void takeUserToGoogleAdSettings(final Activity activity) {
        // Dialog texts come from the localized string set for the activity; the negative label is
        // shown in upper case.
        LocalizedStrings.Base localizedStrings = LocalizedStrings.getInstance(activity);
        CustomizationUtil.showMaterialDesignDialog(activity, localizedStrings.personalizationDialogTitle, localizedStrings.personalizationDialogBody,
                localizedStrings.positiveButton, localizedStrings.negativeButton.toUpperCase(), new CustomizationUtil.MaterialDialogListener() {
                    @Override
                    public void onButtonYes(Dialog dialog) {
                        // "Yes" means the user chose to change the setting, so the dialog is
                        // closed before the settings screen opens.
                        ALog.INSTANCE.d(Util.TAG, "callback yes on personalized ads dialog  = disable");
                        dialog.dismiss();

                        try {
                            // Action of the Play services ad-settings screen. Any exception from
                            // startActivity, such as a missing handler, is logged and not
                            // rethrown.
                            final String ACTION_APP_NOTIFICATION_SETTINGS = "com.google.android.gms.settings.ADS_PRIVACY";

                            Intent intent = new Intent(ACTION_APP_NOTIFICATION_SETTINGS);
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            ALog.INSTANCE.e(Util.TAG, "Failed to take user to Device/Settings/Google/Ads");
                        }
                    }

                    @Override
                    public void onButtonNo(Dialog dialog) {
                        // Dismissing only while the dialog is showing avoids a second dismiss of a
                        // dialog that is already closed.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ALog.INSTANCE.d(Util.TAG, "callback no on personalized ads dialog = 'Keep on'");
                    }
                });
    }

    /**
     * Take user to The application settings window
     */

    public static void goToSettings(Activity context) {
        ALog.INSTANCE.d(Util.TAG, "Going to settings");
        // The "package:" data URI selects this app's own details page in system settings.
        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // setFlags replaces any flags already set with NEW_TASK alone. There is no catch here, so
        // a missing settings handler throws to the caller.
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivityForResult(myAppSettings, 0);
    }

    /** Sends an event to firebase
     *
     * @param eventName     Name of the event
     * @param fullText      (Optional) text that explains the event
     */
    public static void sendFirebaseEventIfPossible(Context context, String eventName, String fullText) {
        // Forwards to the extended method with no event parameters.
        IntentUtil.sendFirebaseEventIfPossibleExtended(context, eventName, fullText, null);
    }

    /** Where an event is meant to end up on the host's side; both go out as the same broadcast. */
    public enum EXTERNAL_BROADCAST_TYPE {
        firebase, crashlytics
    }

    /**
     * Forwards eventName and fullText to the extended method with no event parameters.
     */
    public static void sendFirebaseEventIfPossible(Context context, String eventName, EXTERNAL_BROADCAST_TYPE type, String fullText) {
        IntentUtil.sendFirebaseEventIfPossibleExtended(context, eventName, fullText, null);
    }

    /**
     * Looks up the receivers for "custom_firebase_event", then sends only if
     * isFirebaseEventReceiverPresent finds one (a second query of the same action) and the
     * features config enables Firebase. Any exception, including one from the config lookup, is
     * printed and not thrown, so callers never fail because of reporting.
     */
    public static void sendFirebaseEventIfPossibleExtended(Context context, String eventName, String fullText, Bundle eventParams) {
        ALog.INSTANCE.d(Util.TAG, "sendFirebaseEventIfPossible()" +
                " eventName = " + eventName +
                ", fullText = " + fullText +
                ", eventParams " + eventParams
        );
        try {
            // find the receivers of the custom firebase event broadcast
            Intent intent = new Intent("custom_firebase_event");
            PackageManager packageManager = context.getPackageManager();
            List<?> broadcastReceivers = packageManager.queryBroadcastReceivers(intent, 0);


            if (isFirebaseEventReceiverPresent(context)
                    && CalldoradoApplication.getInstance(context).getConfigs().getFeaturesConfig().isFirebaseEnabled()
            ) {
                for (Object r : broadcastReceivers) {
                    String packageName = ((ResolveInfo) r).activityInfo.applicationInfo.packageName;
                    String name = ((ResolveInfo) r).activityInfo.name;
                    ComponentName componentName = new ComponentName(packageName, name);
                    // Extras go onto the same Intent on every pass and overwrite themselves with
                    // the same values, so every receiver gets identical extras. fullText is left
                    // out when it is null or empty, and eventParams when it is null.
                    intent.putExtra("eventName", eventName);
                    if (fullText != null && !fullText.isEmpty())
                        intent.putExtra("fullText", fullText);
                    if (eventParams != null)
                        intent.putExtra("eventParams", eventParams);
                    intent.setComponent(componentName);
                    context.sendBroadcast(intent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one receiver in any installed package declares
     * "custom_firebase_event". queryBroadcastReceivers reports only manifest-declared receivers,
     * so one registered at runtime does not count. GET_META_DATA only adds detail to each result
     * and does not change the count that decides.
     */
    public static boolean isFirebaseEventReceiverPresent(Context context) {
        // check if Firebase exists as a receiver
        boolean bFirebaseExists = false;
        Intent intent = new Intent("custom_firebase_event");
        PackageManager pkgMgr = context.getPackageManager();


        List<ResolveInfo> resolveInfos = pkgMgr.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);
        int size = resolveInfos.size();

        if (size > 0) {
            bFirebaseExists = true;
        } else {
            bFirebaseExists = false;
            ALog.INSTANCE.d(Util.TAG, "failed to find a receiver for firebase events");
        }
        return bFirebaseExists;
    }

    /**
     * Checks if we have already broadcasted this type of intent
     *
     * @param intent  action (or just random string)
     */
    public static boolean isBroadcastDuplicate(Context context, String intent) {
        // Each key gets its own timestamp in the shared file, so checks for different keys never
        // affect each other.
        SharedPreferences sharedPreference = context.getSharedPreferences(SHARED_PREFS_TIMING, Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        long lastEntry = sharedPreference.getLong(intent, 0);

        boolean isDuplicate = false;
        // A call within 200 ms of the previous one, inclusive, counts as a duplicate. With a
        // previous time of 10,000, a call at 10,150 (difference 150) is a duplicate, and one at
        // 10,250 (difference 250) is not. On the first call the stored default is 0, so the
        // difference is the whole epoch time and the call is not a duplicate. If the clock moves
        // backwards, the difference is negative and the call is also a duplicate.
        if ((currentTime - lastEntry) <= 200) {
            ALog.INSTANCE.d(Util.TAG, "isBroadcastDuplicate: yes");
            isDuplicate = true;
        } else {
            ALog.INSTANCE.d(Util.TAG, "isBroadcastDuplicate: no");
        }

        //Update current time no matter what as if we come here too soon, it means we have just started it again
        SharedPreferences.Editor editor = sharedPreference.edit();
        // Because the time is stored on every call, calls arriving every 150 ms stay duplicates
        // for as long as they keep coming. commit writes synchronously, so an immediate next call
        // already sees the new value.
        editor.putLong(intent, currentTime);
        editor.commit();

        return isDuplicate;
    }

    /**
     * packageName is appended without encoding.
     */
    public static String getGooglePlayUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    /**
     * No EXTRA_OUTPUT is set, so the camera app returns only what it puts into the result intent,
     * usually a small bitmap in the "data" extra. A missing camera handler is not caught.
     */
    public static void cameraIntent(Activity sender, int CAMERA_REQUEST) {
        Intent chooseImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        sender.startActivityForResult(chooseImageIntent, CAMERA_REQUEST);

    }

    public static void galleryIntent(Activity sender, int SELECT_FILE) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        sender.startActivityForResult(Intent.createChooser(intent, "Select Photo"), SELECT_FILE);
    }

    /**
     * @param emailRecipient email address of the recipient
     * @param subject        optional subject of the email
     */
    public static void emailIntent(final Context context, final String emailRecipient, String subject, final String emailBody) {
        // The mailto URI limits ACTION_SENDTO to email apps. Html.fromHtml turns the body into
        // styled text, so markup is rendered rather than shown as tags. A null chooser title uses
        // the system default.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", emailRecipient, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));

        try {
            context.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param subject optional subject of the email
     * @param text    text that is shared
     */
    public static void shareIntent(final Context context, String subject, String text) {
        // Shares plain text with an optional subject through the system chooser; failures are
        // printed, not thrown.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(Intent.createChooser(intent, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the uri and description together through a chooser titled "Share Image". Nothing is
     * caught here, so failures reach the caller.
     */
    public static void shareImageIntent(final Context context, Uri uri, String description) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        intent.setType("image/text/plain/*");
        context.startActivity(Intent.createChooser(intent, "Share Image"));

    }

    /**
     * @param appPackageName app id
     */
    public static void googlePlayIntent(final Context context, final String appPackageName) {
        // The market: scheme opens a store app directly. When nothing handles it, the web listing
        // is opened instead, and that second start is not caught.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * With CALL_PHONE granted, a non-empty number is called directly and an empty or null number
     * opens an empty dialer. If that start fails with no handler or a SecurityException, the
     * dialer opens with the number prefilled. Without the permission, the prefilled dialer is used
     * straight away. callListener gets onComplete(null) only when that dialer fallback also fails.
     */
    public static void callIntent(Context context, String no, GenericCompletedListener callListener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            try {
                if (!TextUtils.isEmpty(no)) {
                    // trim drops surrounding whitespace, so " 123 " dials "123".
                    context.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + no.trim())));
                } else {
                    context.startActivity(new Intent(Intent.ACTION_DIAL));
                }
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                try {
                    // Uri.fromParts encodes the number, so a '#' stays part of it instead of
                    // becoming a URI fragment as it would with Uri.parse.
                    context.startActivity(new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", no.trim(), null)));
                } catch (Exception j) {
                    j.printStackTrace();
                    if (callListener != null) callListener.onComplete(null);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                try {
                    context.startActivity(new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", no.trim(), null)));
                } catch (Exception j) {
                    j.printStackTrace();
                    if (callListener != null) callListener.onComplete(null);
                }
            }
        } else {
            try {
                // A null number makes trim throw inside this try, and the catch turns that into
                // onComplete(null).
                context.startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.fromParts("tel", no.trim(), null)));
            } catch (Exception e) {
                e.printStackTrace();
                if (callListener != null) callListener.onComplete(null);
            }
        }
    }

    public static void smsIntent(final Context context, final String phoneNumber, String messageContent) {
        String phoneNum = phoneNumber.trim();
        // Opens the messaging app through an sms: URI with the text prefilled in the "sms_body"
        // extra; no failure is caught.
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
        smsIntent.putExtra("sms_body", messageContent);
        context.startActivity(smsIntent);
    }


    public static void addContactIntent(final Context context, String phonenumber) {
        // SHOW_OR_CREATE_CONTACT shows the contact that has this number if there is one;
        // EXTRA_FORCE_CREATE makes it go straight to creating a contact when none matches, instead
        // of asking first.
        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                Uri.parse("tel:" + phonenumber));
        intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
        context.startActivity(intent);
    }

    public static void webPageIntent(final Context context, String address) {
        if (!address.startsWith("https://") && !address.startsWith("http://")) {
            address = "https://" + address;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(address));
        context.startActivity(intent);
    }

    public static void navigationIntent(final Context context, double lat, double lon) {

        // Coordinates are joined with a comma, so 59.9 and 10.75 give "daddr=59.9,10.75", which a
        // maps app or browser opens as a destination.
        String uri = "https://maps.google.com/maps?&daddr=" + lat + "," + lon;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        context.startActivity(intent);

    }

    public static void navigationIntentWithAddress(final Context context, String address) {
        // The address text is appended without encoding, so spaces and other characters are left
        // for Uri.parse to handle.
        String uri = "https://maps.google.com/maps?&daddr=" + address;
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        context.startActivity(intent);

    }

    // Open GPS settings window
    public static void gpsLocationIntent(final Context context) {
        // Opens the system location settings screen; a missing handler is not caught.
        Intent gpsOptionsIntent = new Intent(
                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(gpsOptionsIntent);
    }

    public static void launchUrl(Context context, String url) {
        Intent launchBrowser = new Intent();
        launchBrowser.setAction(Intent.ACTION_VIEW);
        // The BROWSABLE category limits the match to activities that accept links from a browser.
        // Unlike webPageIntent, no scheme is added, and failures reach the caller.
        launchBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
        launchBrowser.setData(Uri.parse(url));
        context.startActivity(launchBrowser);
    }

    public static void appSettingsIntent(Activity context) {
        // A null activity ends the call quietly. Otherwise it opens the same details page as
        // goToSettings, but with plain startActivity, and addFlags keeps any flags already set.
        if (context == null) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void vCardShareIntent(Context context, String subject, File subjectNameVcfFile) {
        // Nothing happens when no file is given. The text is the localized share prefix followed
        // by this app's store listing.
        if (subjectNameVcfFile != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/x-vcard");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            String strAppPackage = context.getPackageName();
            String googlePlayMarketURL = getGooglePlayUrl(strAppPackage);
            intent.putExtra(Intent.EXTRA_TEXT, LocalizedStrings.getInstance(context).shareTextPrefix + googlePlayMarketURL);
            // The stream is a content: URI from the SDK's file provider, readable by the app that takes it.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".cdofileprovider", subjectNameVcfFile));
            // Lets the receiving app read the content URI for as long as its activity runs.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Create a chooser intent to select the source to get image from.<br/>
     * The source can be camera's (ACTION_IMAGE_CAPTURE) or gallery's (ACTION_GET_CONTENT).<br/>
     * All possible sources are added to the intent chooser.<br/>
     *
     * @param context the context
     * @return Intent for   the chooser
     */

    public Intent getPickImageChooserIntent(Context context) {

        // The output URI may be null; camera intents are then built without EXTRA_OUTPUT.
        Uri outputFileUri = getCaptureImageOutputUri(context);

        List allIntents = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();

        // collect all camera intents
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // One explicit intent per camera activity; each one carries the output URI so the photo is
        // written to the cache file.
        List listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (Object res : listCam) {
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(((ResolveInfo) res).activityInfo.packageName, ((ResolveInfo) res).activityInfo.name));
            intent.setPackage(((ResolveInfo) res).activityInfo.packageName);
            if (outputFileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            allIntents.add(intent);
        }

        // collect all gallery intents
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        // Gallery activities get one explicit intent each, built the same way but without an
        // output location.
        List listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
        for (Object res : listGallery) {
            Intent intent = new Intent(galleryIntent);
            intent.setComponent(new ComponentName(((ResolveInfo) res).activityInfo.packageName, ((ResolveInfo) res).activityInfo.name));
            intent.setPackage(((ResolveInfo) res).activityInfo.packageName);
            allIntents.add(intent);
        }

        // the main intent is the last in the list, unless the documents UI is present
        Intent mainIntent = (Intent) allIntents.get(allIntents.size() - 1);
        for (Object intent : allIntents) {
            if (((Intent) intent).getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = (Intent) intent;
                break;
            }
        }
        // The main intent is removed from the list so it does not appear twice in the chooser.
        allIntents.remove(mainIntent);

        // Create a chooser from the main intent
        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");

        // Add all other intents
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, ((Parcelable[]) allIntents.toArray(new Parcelable[allIntents.size()])));

        return chooserIntent;
    }

}
