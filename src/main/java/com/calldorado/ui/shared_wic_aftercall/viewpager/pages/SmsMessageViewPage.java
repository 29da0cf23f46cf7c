/*
 * Builds and runs a quick-reply SMS page with three fixed localized suggestions, a free-text
 * personal message and up to two recently sent messages. Each row has a radio button and a text,
 * plus a send or delete icon. getRootView inflates the layout once and caches it in static fields
 * shared by every instance, then wires click listeners that move the selection
 * (selectMessage/unselectMessage) and that send. A send tap takes one of three routes: send
 * directly through SmsManager when SEND_SMS is granted, ask for the permission and resume in
 * onRequestPermissionsResult, or hand the text to the device's SMS app with an intent. After a
 * direct send the page shows a tick animation and restores itself after three seconds, with
 * statistics events dispatched along each route.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.databinding.DataBindingUtil;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoViewpageSmsMessageBinding;
import com.calldorado.permissions.PermissionObject;
import com.calldorado.ui.UiMarker;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.sms_message_page.SmsPageList;
import com.calldorado.util.KUtilsKt;
import com.calldorado.util.SnackbarUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocalizedStrings;

public class SmsMessageViewPage extends CalldoradoFeatureView {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * resume a pending send.
     */
    private static final int PERMISSIONS_REQUEST_SMS = 55;
    /**
     * Static, so it is shared by every instance, like the other view lists, binding and root
     * below. Six entries in order: the three suggestion send icons, the personal-message send icon
     * (index 3) and the two recent-message delete icons (4 and 5), so a recent row at text index i
     * uses action index i + 1.
     */
    private static ArrayList<View> actionViews = new ArrayList<>();
    /**
     * Five entries parallel to textViews: indices 0-2 are the suggestions, 3 and 4 the recent
     * messages.
     */
    private static ArrayList<RadioButton> checkBoxes = new ArrayList<>();
    private static ArrayList<TextView> textViews = new ArrayList<>();
    /**
     * Index into checkBoxes/textViews of the selected row, or -1 when none is selected, as after
     * touching the personal field or after a direct send.
     */
    private static int selectedCheckbox = 0;
    private static CdoViewpageSmsMessageBinding binding;
    /**
     * Cached inflated layout; getRootView inflates only while this is null, and
     * setAftercall(false), aftercallDestroyed and onDarkModeChanged clear it so the next call
     * builds a new one.
     */
    private static ConstraintLayout root;
    private static final String TAG = "SmsMessageViewPage";
    /**
     * Stored list under the key "recent_messages_list2", recreated on each getRootView call;
     * personal messages are added to it in getSmsText and removed through the recent rows' delete
     * icons.
     */
    private SmsPageList recentMessagesList;
    private CalldoradoApplication cda;
    private ColorCustomization colorCustomization;
    /**
     * Icon drawables tinted in getRootView; editDrawable is re-tinted and its alpha toggled by the
     * personal message text watcher.
     */
    private Drawable editDrawable;
    private Drawable customSend;
    private Drawable customDelete;
    /**
     * The tapped action index and number are kept while the permission dialog is open so
     * onRequestPermissionsResult can send the same message.
     */
    private int indexAfterPrompt;
    private String phoneNumberAfterPrompt;
    private UiMarker snackBarListener;
    /**
     * Send handler used on the first inflate; updateOnClick replaces it when a cached layout is
     * reused.
     */
    private View.OnClickListener onSendClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Position is the index in actionViews; a view not in the list (-1) is ignored.
            int position = actionViews.indexOf(view);
            if (position == -1) {
                return;
            }
            // Stats read textViews at the same index as the action view, so action index 5 falls
            // outside the five text views and dispatches nothing.
            sendSmsClickStats(position);

            boolean sendingSms = true;
            // Positions 4 and 5 are the recent rows' icons. Unless that row is the selected one
            // (selectedCheckbox + 1, e.g. recent row 3 selected makes icon 4 a send icon), the
            // icon shows a delete bin, so the tap removes the message whose text is at position -
            // 1 and redraws the recent rows instead of sending.
            if (position > 3 && position != selectedCheckbox + 1) {
                String msgSaved = textViews.get(position - 1).getText().toString();
                recentMessagesList.remove(msgSaved);
                setupRecentLayout();
                sendingSms = false;
            }
            if (sendingSms) {
                // Set in onRequestPermissionsResult when the user declined and no rationale is to
                // be shown; while true the permission prompt branch below is skipped.
                boolean deniedForever = cda.getConfigs().getClientConfig().isSmsPermissionDeniedForever();

                String phoneNumber = CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber();
                // The normalized number must be non-empty for the direct-send or
                // permission-request branch; otherwise the SMS app route is taken.
                phoneNumber = TelephonyUtil.normalizePhone(phoneNumber);
                boolean smsPermissionStatus = (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED);
                ALog.INSTANCE.d(TAG, "Phonenumber " + phoneNumber + " smsPermissionStatus " + smsPermissionStatus + " smsPermissionDeniedForever " + deniedForever + " isAftercall " + isAftercall);
                ALog.INSTANCE.d(TAG, "smsPermissionDeniedForever : " + deniedForever + " phoneNumber : " + phoneNumber + " smsPermissionStatus : " + smsPermissionStatus +
                        " isAftercall : " + isAftercall + " isDefaultSmsApp : " + KUtilsKt.isDefaultSmsApp(context));
                // A direct send needs all three: permission granted, a number, and this app not
                // being the default SMS app. Failing that, the permission is requested only on the
                // aftercall screen and only if not marked denied forever; every remaining case
                // opens the SMS app.
                if (smsPermissionStatus && !phoneNumber.isEmpty() && !KUtilsKt.isDefaultSmsApp(context)) {
                    ALog.INSTANCE.d(TAG, "send message for position: " + position);
                    sendMessage(getSmsText(position), phoneNumber);
                } else if ((!smsPermissionStatus && phoneNumber.length() > 0) && isAftercall && !deniedForever) { // permission ask
                    indexAfterPrompt = position;
                    phoneNumberAfterPrompt = phoneNumber;
                    // The context must be an Activity here or the cast throws; the result arrives
                    // in onRequestPermissionsResult with PERMISSIONS_REQUEST_SMS.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST_SMS);
                    return;
                } else {
                    if (isAftercall)
                        CalldoradoStats.dispatchCDOEvent(context, "ac_sms_send_native");
                    openSmsActivity(position, phoneNumber);
                }
            }
        }
    };

    /**
     * Selection handler for radio buttons and texts on the first inflate; updateOnClick swaps in a
     * copy that also records a quick-sms click event on the aftercall screen.
     */
    private View.OnClickListener onCheckBoxSelectedListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // unselect
            if (binding.cdoSmsMessagePersonalMessageEt.hasFocus()) {
                // Making the field unfocusable drops its focus; the field's touch listener turns
                // focus-in-touch-mode back on.
                binding.cdoSmsMessagePersonalMessageEt.setFocusable(false);
            }
            if (binding.cdoSmsMessagePersonalMessageEt.getText().toString().length() > 0) {
                // With text typed, the personal send icon is hidden while a list row is selected
                // and shown again when the field is touched.
                binding.cdoSmsMessagePersonalIv.setVisibility(View.INVISIBLE);
            }
            unselectMessage(selectedCheckbox);
            if (view instanceof RadioButton) {
                // Radio buttons and texts share indices, so either list yields the same row index.
                selectedCheckbox = checkBoxes.indexOf(view);
            } else {
                selectedCheckbox = textViews.indexOf(view);
            }
            selectMessage(selectedCheckbox);
        }
    };

    public SmsMessageViewPage(Context context) {
        super(context);
        this.context = context;
        cda = CalldoradoApplication.getInstance(context);
        colorCustomization = cda.getColorCustomization();
    }

    /**
     * Clears the static lists before re-inflating so views from a previous layout are not kept;
     * the selection index returns to row 0.
     */
    private void initValues() {
        textViews.clear();
        checkBoxes.clear();
        actionViews.clear();
        selectedCheckbox = 0;
    }

    /**
     * Position is a checkBoxes/textViews row index and -1 means nothing to clear. Suggestion rows
     * hide their send icon and go back to the text color; recent rows keep their icon but turn it
     * into a faded delete bin at action index position + 1.
     */
    private void unselectMessage(int position) {
        ALog.INSTANCE.d(TAG, "unselectMessage: " + position + " from " + actionViews.size());
        if (position == -1) {
            return;
        }
        checkBoxes.get(position).setChecked(false);

        if (position < 3) {
            actionViews.get(position).setVisibility(View.INVISIBLE);
            textViews.get(position).setTextColor(colorCustomization.getTextColor());
        } else {
            ALog.INSTANCE.d(TAG, "unselectMessage: change icon to cross");
            Drawable deleteBin = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_delete_bin);
            deleteBin = ViewUtil.changeDrawableColor(deleteBin, colorCustomization.getTextColor());
            // Alpha 95 of 255 gives the same faded look used for the hint text and divider lines.
            deleteBin.setAlpha(95);
            ((ImageView) actionViews.get(position + 1)).setImageDrawable(deleteBin);
        }
    }

    /**
     * Inverse of unselectMessage: checks the radio, then shows an accent send icon for a
     * suggestion, or swaps a recent row's delete bin for a send icon so the next tap on it sends
     * instead of deleting.
     */
    private void selectMessage(int position) {
        ALog.INSTANCE.d(TAG, "selectMessage: " + position);
        checkBoxes.get(position).setChecked(true);
        if (position < 3) {
            actionViews.get(position).setVisibility(View.VISIBLE);
            textViews.get(position).setTextColor(colorCustomization.getAccentColor(context));
        } else {
            ALog.INSTANCE.d(TAG, "selectMessage: change icon to send");
            Drawable sendThis = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_send);
            sendThis = ViewUtil.changeDrawableColor(sendThis, colorCustomization.getAccentColor(context));
            ((ImageView) actionViews.get(position + 1)).setImageDrawable(sendThis);
        }
    }

    /**
     * Maps an action index to the message body. Example: 1 gives the second suggestion, 3 gives
     * the personal field's text, and 4 gives recent row 3's text only when row 3 is selected; any
     * other case returns "".
     */
    private String getSmsText(int position) {
        ALog.INSTANCE.d(TAG, "getSmsText: index " + position + " out of " + textViews.size());
        String sms = "";
        if (position < 3) {
            sms = textViews.get(position).getText().toString();
        } else if (position == 3) {
            // Side effect: each call with index 3 stores the typed text as a recent message.
            recentMessagesList.add(binding.cdoSmsMessagePersonalMessageEt.getText().toString());
            sms = binding.cdoSmsMessagePersonalMessageEt.getText().toString();
        } else if (selectedCheckbox + 1 == position) {
            sms = textViews.get(position - 1).getText().toString();
        }
        return sms;
    }

    private void resetLayoutForIntent() {
        setupRecentLayout();
        binding.cdoSmsMessagePersonalMessageEt.setText("");
        unselectMessage(selectedCheckbox);
        selectedCheckbox = -1;
    }

    /**
     * Hands the text to the activity that handles sms: URIs, pre-filled through the sms_body
     * extra; FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-activity context.
     */
    private void openSmsActivity(int position, @NonNull String phoneNumber) {
        if (!isAftercall) {
            if (getCallData(context).isFromContact()) {
                CalldoradoStats.dispatchCDOEvent(context, "wic_c_sms_send");
            } else {
                CalldoradoStats.dispatchCDOEvent(context, "wic_d_sms_send");
            }
        } else {
            CalldoradoStats.dispatchCDOEvent(context, "ac_sms_send");
        }
        hideRevealView();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // With no number the URI is just "sms:", leaving the recipient to be chosen in the SMS
        // app.
        if (phoneNumber.length() == 0) {
            sendIntent.setData(Uri.parse("sms:"));
        } else {
            sendIntent.setData(Uri.parse("sms:" + phoneNumber));
        }
        ALog.INSTANCE.d(TAG, context + "");
        // Calling getSmsText here also adds a personal message to the recent list on this route.
        sendIntent.putExtra("sms_body", getSmsText(position));
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(sendIntent);
        minimizeWic();
    }

    /**
     * Runs when getRootView reuses the cached static layout, whose views still hold the listeners
     * of the instance that inflated them. New handlers bound to this instance are built here, and
     * getRootView attaches them afterwards.
     */
    private void updateOnClick() {
        onCheckBoxSelectedListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAftercall) {
                    CalldoradoStats.dispatchCDOEvent(context, "aftercall_click_quick_sms");
                }
                // unselect
                if (binding.cdoSmsMessagePersonalMessageEt.hasFocus()) {
                    binding.cdoSmsMessagePersonalMessageEt.setFocusable(false);
                }
                if (binding.cdoSmsMessagePersonalMessageEt.getText().toString().length() > 0) {
                    binding.cdoSmsMessagePersonalIv.setVisibility(View.INVISIBLE);
                }
                unselectMessage(selectedCheckbox);
                if (view instanceof RadioButton) {
                    selectedCheckbox = checkBoxes.indexOf(view);
                } else {
                    selectedCheckbox = textViews.indexOf(view);
                }
                selectMessage(selectedCheckbox);
            }
        };
        onSendClicked = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean sentSms = false;

                int position = actionViews.indexOf(view);
                sendSmsClickStats(position);

                // Same rule as the first handler: a recent row's icon deletes unless its row is
                // selected. sentSms here only marks that the tap was handled by the delete.
                if (position > 3 && position != selectedCheckbox + 1) {
                    String msgSaved = textViews.get(position - 1).getText().toString();
                    ALog.INSTANCE.d(TAG, "onClick: msgSaved: " + msgSaved);
                    msgSaved = textViews.get(position - 1).getText().toString();
                    recentMessagesList.remove(msgSaved);
                    setupRecentLayout();
                    sentSms = true;
                }
                if (!sentSms) {

                    boolean deniedForever = cda.getConfigs().getClientConfig().isSmsPermissionDeniedForever();
                    // The number is used as returned, without normalization.
                    String phoneNumber = CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber();

                    boolean smsPermissionStatus = (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED);
                    ALog.INSTANCE.d(TAG, "smsPermissionDeniedForever : " + deniedForever + " phoneNumber : " + phoneNumber + " smsPermissionStatus : " + smsPermissionStatus +
                            " isAftercall : " + isAftercall + " isDefaultSmsApp : " + KUtilsKt.isDefaultSmsApp(context));

                    if (smsPermissionStatus && !phoneNumber.isEmpty() && !KUtilsKt.isDefaultSmsApp(context)) {
                        ALog.INSTANCE.d(TAG, "send message for position: " + position);
                        sendMessage(getSmsText(position), phoneNumber);
                    } else if ((!smsPermissionStatus && !phoneNumber.isEmpty()) && isAftercall && !deniedForever) { // permission ask
                        indexAfterPrompt = position;
                        phoneNumberAfterPrompt = phoneNumber;
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST_SMS);
                    } else {
                        openSmsActivity(position, phoneNumber);
                    }
                }
            }
        };
        // Attaches onSendClicked to the first suggestion icon found by id in root; getRootView
        // then sets it on every action view.
        root.getViewById(R.id.cdo_sms_message_suggestion_1_iv).setOnClickListener(onSendClicked);
    }

    /**
     * Picks an event name by matching the row text against the three localized suggestion strings,
     * with aftercall_ or wic_ names by screen. Any other text counts as a customized message.
     * Position is used directly as a textViews index, and indices outside 0-4 dispatch nothing.
     */
    private void sendSmsClickStats(int position) {
        if (position >= 0 && position < textViews.size()) {
            String sms = textViews.get(position).getText().toString();
            String eventName = "";
            String cantTalkRightNow = LocalizedStrings.getInstance(context).cantTalkRightNow;
            String callYouLater = LocalizedStrings.getInstance(context).callYouLater;
            String smsOnMyWay = LocalizedStrings.getInstance(context).smsOnMyWay;

            if (sms.equals(cantTalkRightNow)) {
                if (isAftercall) {
                    eventName = "aftercall_click_canttalkrightnow";
                } else {
                    eventName = "wic_click_canttalkrightnow";
                }
            } else if (sms.equals(callYouLater)) {
                if (isAftercall) {
                    eventName = "aftercall_click_callyoulater";
                } else {
                    eventName = "wic_click_smscalllater";
                }
            } else if (sms.equals(smsOnMyWay)) {
                if (isAftercall) {
                    eventName = "aftercall_click_smsonmyway";
                } else {
                    eventName = "wic_click_smsonmyway";
                }
            } else {
                if (isAftercall) {
                    eventName = "aftercall_click_smscustomize";
                } else {
                    eventName = "wic_click_smscustomize";
                }
            }
            if (!eventName.isEmpty()) {
                CalldoradoStats.dispatchCDOEvent(context, eventName);
            }
        }
    }

    /**
     * Swaps the whole list out for the success tick, covering every row, icon, the personal field
     * and the divider lines.
     */
    private void setAllViewsVisibility(int visibility) {
        for (TextView text : textViews) {
            text.setVisibility(visibility);
        }
        for (View image : actionViews) {
            image.setVisibility(visibility);
        }
        for (RadioButton radio : checkBoxes) {
            radio.setVisibility(visibility);
        }
        binding.cdoSmsMessagePersonalMessageEt.setVisibility(visibility);
        binding.cdoSmsMessageRecentTv.setVisibility(visibility);
        binding.cdoSmsMessagePersonalMessageIv.setVisibility(visibility);
        binding.cdoSmsMessageDummyLine1.setVisibility(visibility);
        binding.cdoSmsMessageDummyLine2.setVisibility(visibility);
    }

    /**
     * Undoes the success screen: rows and the personal field come back, the tick views go, the
     * field is cleared, and setupRecentLayout re-hides recent rows without stored messages. Action
     * icons stay GONE here; selectMessage, setupRecentLayout and the text watcher bring them back.
     */
    private void resetLayout() {
        for (TextView text : textViews) {
            text.setVisibility(View.VISIBLE);
        }
        for (RadioButton radio : checkBoxes) {
            radio.setVisibility(View.VISIBLE);
        }
        binding.cdoSmsMessagePersonalMessageEt.setVisibility(View.VISIBLE);
        binding.cdoSmsMessagePersonalMessageIv.setVisibility(View.VISIBLE);
        binding.cdoSmsMessageRecentTv.setVisibility(View.VISIBLE);
        binding.cdoSmsMessageDummyLine1.setVisibility(View.VISIBLE);
        binding.cdoSmsMessageDummyLine2.setVisibility(View.VISIBLE);

        binding.cdoSmsMessageSuccess.setVisibility(View.GONE);
        binding.cdoSmsMessageTickAvd.setVisibility(View.GONE);
        binding.cdoSmsMessageTickBorder.setVisibility(View.GONE);
        binding.cdoSmsMessagePersonalMessageEt.setText("");

        setupRecentLayout();
    }

    /**
     * Sends directly through the default SmsManager. It fails with a snackbar when the number or
     * text is null or empty, or when the SIM is absent, locked, needs a PIN or PUK, or is in an
     * unknown state; any other SIM state falls through to sending.
     */
    private void sendMessage(String text, String phoneNumber) {

        ALog.INSTANCE.d(TAG, "sendMessage: " + text + ", " + phoneNumber);

        String errorMessage = "";
        if (phoneNumber != null && phoneNumber.length() > 0 && text != null && text.length() > 0) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int cardState = telephonyManager.getSimState();

            switch (cardState) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    errorMessage = "SIM_STATE_ABSENT";
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    errorMessage = "SIM_STATE_NETWORK_LOCKED";
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    errorMessage = "SIM_STATE_PIN_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    errorMessage = "SIM_STATE_PUK_REQUIRED";
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    errorMessage = "SIM_STATE_UNKNOWN";
                    break;
                default:
                    break;
            }
        } else {
            errorMessage = "MISSING PHONE NUMBER OR MESSAGE";
        }
        if (!errorMessage.equals("")) {
            ALog.INSTANCE.d(TAG, "We could not send a sms due to error: " + errorMessage);
            onFailedToSendSms(errorMessage);
            return;
        }

        // Permission is rechecked here; without it the method returns with no message and no UI
        // change.
        boolean smsPermission = PermissionObject.isPermissionGranted(context, Manifest.permission.SEND_SMS);
        if (!smsPermission) {
            return;
        } else {
            SmsManager sms = SmsManager.getDefault();
            ALog.INSTANCE.d(TAG, "SMS STEP 1");
            // divideMessage splits text longer than one SMS into parts sent as one multipart
            // message; no sent or delivery intents are passed, so the outcome is not reported
            // back.
            ArrayList<String> smsPartList = sms.divideMessage(text);
            sms.sendMultipartTextMessage(phoneNumber, null, smsPartList, null,
                    null);

            // hide relevant parts of layout
            setAllViewsVisibility(View.GONE);
            binding.cdoSmsMessageSuccess.setVisibility(View.VISIBLE);
            binding.cdoSmsMessageTickAvd.setVisibility(View.VISIBLE);
            binding.cdoSmsMessageTickBorder.setVisibility(View.VISIBLE);

            ALog.INSTANCE.d(TAG, "SMS STEP 2");

            // Clears the selection so no row is checked when resetLayout brings the list back.
            unselectMessage(selectedCheckbox);
            selectedCheckbox = -1;

            // Handler() binds to the calling thread's Looper, so resetLayout runs on the thread
            // that sent the message.
            Handler handler = new Handler();
            // After 3000 ms resetLayout replaces the success tick with the list again.
            final int timeOut = 3000;
            handler.postDelayed(new Runnable() {
                                    public void run() {
                                        resetLayout();
                                    }
                                }
                    , timeOut);
            AnimatedVectorDrawableCompat avd = AnimatedVectorDrawableCompat.create(context, R.drawable.cdo_tick_avd);
            binding.cdoSmsMessageTickAvd.setImageDrawable(avd);
            avd.start();

            if (!isAftercall) {
                if (getCallData(context).isFromContact()) {
                    CalldoradoStats.dispatchCDOEvent(context, "wic_c_sms_send");
                } else {
                    CalldoradoStats.dispatchCDOEvent(context, "wic_d_sms_send");
                }
            } else {
                CalldoradoStats.dispatchCDOEvent(context, "ac_sms_send");
            }
            ALog.INSTANCE.d(TAG, "SMS STEP 3");
        }
    }

    /**
     * Builds a tint list: normalColor when unchecked, color when checked. The minus sign on
     * state_checked means "state not set", and the first matching state set wins.
     */
    private void setupRadioButtonColor(RadioButton radioButton, int color, int normalColor) {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                normalColor,
                color
        };

        radioButton.setButtonTintList(new ColorStateList(states, colors));
        radioButton.setHighlightColor(colorCustomization.getAccentColor(context));
    }

    /**
     * Shows the localized failure prefix followed by the raw error code, e.g. SIM_STATE_ABSENT; a
     * null or empty error shows nothing.
     */
    private void onFailedToSendSms(String error) {
        if (error == null || error.isEmpty()) return;
        ALog.INSTANCE.d(TAG, "Failed to send SMS. Error: " + error);
        SnackbarUtil.showSnackbar(context, binding.getRoot(), LocalizedStrings.getInstance(context).sendFailedPrefix + error);
    }

    public void setSnackBarListener(UiMarker snackBarListener) {
    }

    /**
     * Resumes the send stored in indexAfterPrompt and phoneNumberAfterPrompt once SEND_SMS is
     * granted. An empty result array does nothing. On denial with no rationale to show, the flag
     * is saved so later taps skip the prompt and open the SMS app.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_SMS) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // getSmsText reads the current selection, so for a recent row the text depends
                    // on selectedCheckbox at this moment.
                    sendMessage(getSmsText(indexAfterPrompt), phoneNumberAfterPrompt);
                    return;
                } else if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[0])) {
                    cda.getConfigs().getClientConfig().setSmsPermissionDeniedForever(true);
                }
            }
        }
    }

    @Override
    public boolean shouldShow() {
        return true;
    }

    /**
     * Leaving aftercall mode drops the cached layout so the next getRootView inflates a new one.
     */
    @Override
    public void setAftercall(boolean aftercall) {
        super.setAftercall(aftercall);
        if (!aftercall) root = null;
    }

    @Override
    public Drawable getIcon() {
        return AppCompatResources.getDrawable(context, R.drawable.cdo_ic_quick_reply);
    }

    @Override
    public boolean isActionTab() {
        return false;
    }

    @Override
    public void aftercallDestroyed() {
        super.aftercallDestroyed();
        // Drops the static cached layout so a later getRootView builds it again.
        root = null;
    }

    /**
     * Returns the cached layout or builds it. A first build inflates the layout and fills the
     * lists in the fixed index order the handlers depend on. It then sets localized texts and
     * colors, wires listeners, shows the recent rows and caches root. With a cached layout, only
     * the listeners are rebound to this instance.
     */
    @Override
    public View getRootView() {
        // Recreated on every call, even when the layout is cached, so this instance's handlers
        // read the stored list.
        recentMessagesList = new SmsPageList(context, "recent_messages_list2");
        if (root == null) {
            ALog.INSTANCE.d(TAG, "getView: Creating view");
            binding = DataBindingUtil.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.cdo_viewpage_sms_message, null, false);
            // initValues clears the old lists before they are refilled below.
            initValues();

            checkBoxes = new ArrayList<>();
            checkBoxes.add(binding.cdoSmsMessageSuggestion1Cb);
            checkBoxes.add(binding.cdoSmsMessageSuggestion2Cb);
            checkBoxes.add(binding.cdoSmsMessageSuggestion3Cb);
            checkBoxes.add(binding.cdoSmsMessageRecent1Cb);
            checkBoxes.add(binding.cdoSmsMessageRecent2Cb);

            for (RadioButton cb : checkBoxes) {
                cb.setOnClickListener(onCheckBoxSelectedListener);
                setupRadioButtonColor(cb, colorCustomization.getAccentColor(context), colorCustomization.getTextColor());
            }

            // Same order as checkBoxes, so a row has one index in both lists.
            textViews.add(binding.cdoSmsMessageSuggestion1Tv);
            textViews.add(binding.cdoSmsMessageSuggestion2Tv);
            textViews.add(binding.cdoSmsMessageSuggestion3Tv);
            textViews.add(binding.cdoSmsMessageRecent1Tv);
            textViews.add(binding.cdoSmsMessageRecent2Tv);
            for (TextView textView : textViews) {
                View rippleView = textView;
                textView.setOnClickListener(onCheckBoxSelectedListener);
                ViewUtil.setSelectorOrRipple(context, rippleView, false);
                // Moves the ripple's hotspot to the touch point; returning false lets the click
                // listener still run.
                rippleView.setOnTouchListener((touchedView, event) -> {
                    touchedView.getBackground().setHotspot(event.getX(), event.getY());
                    return false;
                });
            }

            binding.cdoSmsMessageSuggestion1Tv.setText(LocalizedStrings.getInstance(context).cantTalkRightNow);
            binding.cdoSmsMessageSuggestion2Tv.setText(LocalizedStrings.getInstance(context).callYouLater);
            binding.cdoSmsMessageSuggestion3Tv.setText(LocalizedStrings.getInstance(context).smsOnMyWay);
            binding.cdoSmsMessageSuccess.setText(LocalizedStrings.getInstance(context).messageSent);
            binding.cdoSmsMessageRecentTv.setText(LocalizedStrings.getInstance(context).recentMessages);

            actionViews = new ArrayList<>();
            // One tinted drawable instance is shared by all three suggestion icons.
            Drawable sendThis = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_send);
            sendThis = ViewUtil.changeDrawableColor(sendThis, colorCustomization.getAccentColor(context));

            actionViews.add(binding.cdoSmsMessageSuggestion1Iv);
            actionViews.add(binding.cdoSmsMessageSuggestion2Iv);
            actionViews.add(binding.cdoSmsMessageSuggestion3Iv);

            binding.cdoSmsMessageSuggestion1Iv.setImageDrawable(sendThis);
            binding.cdoSmsMessageSuggestion2Iv.setImageDrawable(sendThis);
            binding.cdoSmsMessageSuggestion3Iv.setImageDrawable(sendThis);

            // Order matters: index 3 is the personal send icon and 4-5 the recent delete icons,
            // matching the position checks in the send handlers and getSmsText.
            actionViews.add(binding.cdoSmsMessagePersonalIv);
            actionViews.add(binding.cdoSmsMessageRecent1DeleteTv);
            actionViews.add(binding.cdoSmsMessageRecent2DeleteTv);
            for (View imageView : actionViews) {
                imageView.setOnClickListener(onSendClicked);
            }

            binding.cdoSmsMessagePersonalMessageEt.setHint(LocalizedStrings.getInstance(context).personalMessageHint);

            binding.cdoSmsMessagePersonalMessageEt.setTextColor(colorCustomization.getTextColor());
            binding.cdoSmsMessagePersonalMessageEt.setHintTextColor(ColorUtils.setAlphaComponent(colorCustomization.getTextColor(), 95));
            // Touching the field drops any row selection (selectedCheckbox -1), opens the keyboard
            // and re-enables the focus that the row listener turned off. Returning false lets the
            // field handle the touch normally.
            binding.cdoSmsMessagePersonalMessageEt.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    unselectMessage(selectedCheckbox);
                    selectedCheckbox = -1;
                    getKeyboard();
                    binding.cdoSmsMessagePersonalMessageEt.setFocusableInTouchMode(true);
                    if (binding.cdoSmsMessagePersonalMessageEt.getText().toString().length() > 0) {
                        binding.cdoSmsMessagePersonalIv.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });
            binding.cdoSmsMessagePersonalMessageEt.addTextChangedListener(
                    new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The send icon shows only while there is text to send, and the edit
                            // icon goes from faded (alpha 95) in text color to full alpha in
                            // accent color.
                            if (s.length() > 0) {
                                binding.cdoSmsMessagePersonalIv.setVisibility(View.VISIBLE);
                                editDrawable.setAlpha(255);
                                ViewUtil.changeDrawableColor(editDrawable, colorCustomization.getAccentColor(context));
                            } else {
                                binding.cdoSmsMessagePersonalIv.setVisibility(View.INVISIBLE);
                                editDrawable.setAlpha(95);
                                ViewUtil.changeDrawableColor(editDrawable, colorCustomization.getTextColor());
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });

            binding.cdoSmsMessageRecentTv.setTextColor(colorCustomization.getTextColor());

            binding.cdoSmsMessageDummyLine1.setBackgroundColor(ColorUtils.setAlphaComponent(colorCustomization.getTextColor(), 95));
            binding.cdoSmsMessageDummyLine2.setBackgroundColor(ColorUtils.setAlphaComponent(colorCustomization.getTextColor(), 95));

            binding.cdoSmsMessageSuggestion1Tv.setTextColor(colorCustomization.getTextColor());
            binding.cdoSmsMessageSuggestion2Tv.setTextColor(colorCustomization.getTextColor());
            binding.cdoSmsMessageSuggestion3Tv.setTextColor(colorCustomization.getTextColor());
            binding.cdoSmsMessageRecent1Tv.setTextColor(colorCustomization.getTextColor());
            binding.cdoSmsMessageRecent2Tv.setTextColor(colorCustomization.getTextColor());
            binding.cdoSmsMessageSuccess.setTextColor(colorCustomization.getTextColor());

            // The text watcher added above dereferences editDrawable, so it is created here before
            // the layout is returned.
            editDrawable = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_edit);
            customSend = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_send);
            customDelete = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_delete_bin);

            ViewUtil.changeDrawableColor(editDrawable, colorCustomization.getTextColor());
            ViewUtil.changeDrawableColor(customSend, colorCustomization.getAccentColor(context));
            ViewUtil.changeDrawableColor(customDelete, colorCustomization.getTextColor());

            editDrawable.setAlpha(95);
            customDelete.setAlpha(95);

            binding.cdoSmsMessageRecent1DeleteTv.setImageDrawable(customDelete);
            binding.cdoSmsMessageRecent2DeleteTv.setImageDrawable(customDelete);
            binding.cdoSmsMessagePersonalMessageIv.setBackgroundDrawable(editDrawable);
            binding.cdoSmsMessagePersonalIv.setBackgroundDrawable(customSend);

            // Hides the recent header and rows for missing stored messages; it needs binding and
            // recentMessagesList set first.
            setupRecentLayout();
            root = (ConstraintLayout) binding.getRoot();
        } else {
            // Static views still carry listeners from the instance that inflated them, so they are
            // rebound to this instance's handlers.
            updateOnClick();
            for (TextView textView : textViews) {
                textView.setOnClickListener(onCheckBoxSelectedListener);
            }
            for (RadioButton radioButton : checkBoxes) {
                radioButton.setOnClickListener(onCheckBoxSelectedListener);
            }
            for (View view : actionViews) {
                view.setOnClickListener(onSendClicked);
            }
        }

        return root;
    }

    @Override
    public void onDarkModeChanged(boolean darkModeOn) {
        super.onDarkModeChanged(darkModeOn);
        // Drops the cached layout so the next getRootView builds a new one.
        root = null;
    }

    /**
     * Shows up to two stored messages from firstItems(2). Example: one stored message makes the
     * header, divider lines and recent row 1 visible with that text while row 2 is GONE; no
     * messages hide them all.
     */
    public void setupRecentLayout() {
        List<String> lastTwo = recentMessagesList.firstItems(2);
        int visible = lastTwo.size() > 0 ? View.VISIBLE : View.GONE;
        int visible2 = lastTwo.size() > 1 ? View.VISIBLE : View.GONE;

        binding.cdoSmsMessageRecentTv.setVisibility(visible);
        binding.cdoSmsMessageDummyLine1.setVisibility(visible);
        binding.cdoSmsMessageDummyLine2.setVisibility(visible);

        binding.cdoSmsMessageRecent1Cb.setVisibility(visible);
        binding.cdoSmsMessageRecent1Tv.setVisibility(visible);
        binding.cdoSmsMessageRecent1DeleteTv.setVisibility(visible);

        binding.cdoSmsMessageRecent2Cb.setVisibility(visible2);
        binding.cdoSmsMessageRecent2Tv.setVisibility(visible2);
        binding.cdoSmsMessageRecent2DeleteTv.setVisibility(visible2);

        if (visible == View.VISIBLE) {
            binding.cdoSmsMessageRecent1Tv.setText(lastTwo.get(0));
        }

        if (visible2 == View.VISIBLE) {
            binding.cdoSmsMessageRecent2Tv.setText(lastTwo.get(1));
        }
    }
}
