/*
 * Builds and shows the app's dialogs in code: a star rating prompt, a terms acceptance dialog,
 * manual search and contact name inputs, a reminder chooser with an optional time picker, a
 * full-screen web page and a quick SMS chooser. Most dialogs assemble a vertical LinearLayout from
 * a title made by createTitleView, a body, and a button row from createButtonRow filled by the
 * create*Button factories. They then show the dialog and fetch the buttons back from the row by
 * child index to attach click listeners. Results leave through small listener interfaces, some
 * declared here. Static fields carry state between calls: reminderDelay is written by both the
 * reminder list and the quick SMS list, and the keyboard helpers read activityContext and
 * smsInput, which only showQuickSmsDialog sets.
 */
package com.calldorado.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatEditText;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.StatsReceiver;
import unnamed.LocalizedStrings;
import com.calldorado.ui.UiConstants;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.ui.wic.WICAdapter;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.LinkifyModel;
import com.calldorado.util.StringUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Abstract with only static members, so callers use it through its static methods and hold no
 * instance; all dialog state that outlives one call lives in the static fields below.
 */
public abstract class DialogHandler {
    /**
     * Tag passed to ClogLogger for the debug lines written by the reminder, time picker and quick
     * SMS code.
     */
    private static final String TAG = "DialogHandler";

    /**
     * Kept static so the OnTimeSetListener inside showTimePicker can dismiss the picker it belongs
     * to; each showTimePicker call replaces the stored picker.
     */
    private static TimePickerDialog timePicker;
    /**
     * Input field of the latest quick SMS dialog, set on every showQuickSmsDialog call; the send
     * handler, the click handler and showKeyboardRunnable all read this field, so they act on the
     * most recently built dialog.
     */
    private static AppCompatEditText smsInput;
    /**
     * Last SMS text picked from the quick SMS list or typed and sent from its input field.
     */
    private static String selectedSms;
    /**
     * Reminder delay in milliseconds, where zero means no choice has been made. showReminderDialog
     * resets it to zero when it opens; its option list, the time picker callback and the quick SMS
     * option list all write it.
     */
    private static long reminderDelay = 0;
    /**
     * Activity of the latest quick SMS dialog; the color lookups in that dialog and both keyboard
     * helpers use it to reach resources and the InputMethodManager.
     */
    private static Context activityContext;
    /**
     * Stats event name broadcast by the quick SMS handlers. It is set only for some clicks and
     * only when the activity is a CallerIdActivity, and it is not cleared afterwards, so each
     * broadcast uses the most recent name stored by any handler.
     */
    private static String statsEventName;
    /**
     * Reminder listener consulted by the quick SMS cancel handler, which calls it only when it is
     * non-null.
     */
    private static ReminderCallback reminderCallback;
    /**
     * This reads the static activityContext and smsInput, so it may only run after
     * showQuickSmsDialog has set them.
     */
    private static Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager mgr = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                // Flag 0 makes an ordinary show request; when the system service is unavailable
                // the manager is null and nothing happens.
                mgr.showSoftInput(smsInput, 0);
            }
        }
    };

    /**
     * Shows a rating bar that starts at one star, with a confirm-labelled and a rate-labelled
     * button. Pressing either dismisses the dialog and passes the bar's current score to callback:
     * the confirm button through onValueIncreased, the rate button through onValueDecreased. A
     * null callback is allowed and then the buttons only close the dialog.
     */
    public static void showRatingDialog(Context activity,
                                        final FloatValueListener callback) {

        // Dialog
        final Dialog dialog = new Dialog(activity);

        // Main container
        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container gets 10dp padding on the left, top and right and 5dp at the bottom,
        // converted to pixels for the current screen.
        int dialogPadding = CustomizationUtil.convertDpToPixel(10, activity);
        layout.setLayoutParams(mainParams);
        layout.setPadding(dialogPadding, dialogPadding, dialogPadding, CustomizationUtil.convertDpToPixel(5, activity));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor());

        // Create dialog title
        int titleMargin = CustomizationUtil.convertDpToPixel(5, activity);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the left and top margins are set, so the title sits 5dp in from the container
        // padding and is not pushed away from the rating bar below it.
        titleParams.setMargins(titleMargin, titleMargin, 0, 0);
        TextView title = createTitleView(activity, LocalizedStrings.getInstance(activity).ratingTitle);
        title.setPadding(titleMargin, titleMargin, titleMargin, titleMargin);
        title.setLayoutParams(titleParams);
        title.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTextColor());
        layout.addView(title);

        //Create the rating bar
        final CustomRatingBar ratingBar = createRatingBar(activity, new ScaleValueListener() {

            @Override
            public void onScaleChanged(float score) {

            }
        });
        layout.addView(ratingBar);

        // Create button row container
        LinearLayout buttonRow = createButtonRow(activity);

        // Dummy to push buttons to the right side
        View dummyView = new View(activity);
        LinearLayout.LayoutParams dummyViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dummyViewParams.weight = 1;
        dummyView.setLayoutParams(dummyViewParams);
        buttonRow.addView(dummyView);

        // Create highlight button
        final Button confirmButton = createHighlightButton(activity);
        buttonRow.addView(confirmButton);

        // Create rate button
        final Button rateButton = createNamedButton(activity, LocalizedStrings.getInstance(activity).rateText);

        buttonRow.addView(rateButton);

        // Add button row
        layout.addView(buttonRow);

        // Show dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // The width is set on the dialog's window after setContentView, so the dialog spans the
        // screen width instead of shrinking to its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // Child 0 is the weighted spacer, so indices 1 and 2 are the confirm and rate buttons in
        // the order they were added; reordering the addView calls above changes which callback
        // each button fires.
        final Button topRightButton = (Button) buttonRow.getChildAt(1);
        final Button bottomLeftButton = (Button) buttonRow.getChildAt(2);

        // Button layer click listener
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null) {
                    // The score is read at click time, so it reflects the stars the user last
                    // touched, or 1 if the bar was never touched.
                    callback.onValueIncreased(ratingBar.getScore());
                }
            }
        });

        bottomLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onValueDecreased(ratingBar.getScore());
                }
            }
        });
    }

    /**
     * Inflates the terms layout, fills its header, linked body text and accept button from
     * localized strings, and on accept calls doneCallback and then dismisses. Closing the dialog
     * with back or a touch outside, which Dialog allows by default, dismisses it without calling
     * doneCallback.
     */
    public static void showEulaDialog(Activity activity, final ActionCallback doneCallback) {

        // Dialog object
        final Dialog dialog = new Dialog(activity);

        // Show dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cdo_eula_pp_dialog);

        // Full screen width
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // These lookups expect the inflated layout to hold these ids; if one is missing the lookup
        // returns null and the setText calls below throw.
        TextView header = (TextView) dialog.findViewById(R.id.inc_header_tv);


        final Button getStart = (Button) dialog.findViewById(R.id.page_acceptance_btn);
        TextView content = (TextView) dialog.findViewById(R.id.page_acceptance_content_1_tv);
        // Every "%s" in the localized header is replaced with the app name, e.g. a header "Welcome
        // to %s" with app name "Notes" becomes "Welcome to Notes".
        header.setText(LocalizedStrings.getInstance(activity).eulaHeader.replace("%s", DeviceUtil.getAppName(activity)));
        // Both link models use the same "###" marker and are passed to
        // highlightTextAndAddUrlPattern in privacy-policy then terms order, which builds the
        // linked body text.
        LinkifyModel linkifyModelPP = new LinkifyModel("###", "https://legal.example/privacy-policy/v1/", "optin_more_info_privacy");
        LinkifyModel linkifyModelEula = new LinkifyModel("###", "https://legal.example/usage-and-privacy-terms/v1/", "optin_more_info_eula");

        content.setText(StringUtil.highLightTextAndAddUrlPattern(activity, LocalizedStrings.getInstance(activity).eulaContent, linkifyModelPP, linkifyModelEula));
        // Without LinkMovementMethod the link spans would be drawn but taps on them would not open
        // anything.
        content.setMovementMethod(LinkMovementMethod.getInstance());


        // iUnderstand is the same Button object as getStart, so the styling here and the listener
        // set on getStart apply to one accept button.
        Button iUnderstand = getStart;
        iUnderstand.setText(LocalizedStrings.getInstance(activity).eulaAcceptText);
        iUnderstand.setBackground(activity.getResources().getDrawable(R.drawable.cdo_shape_soft_corner));
        iUnderstand.setTextColor(activity.getResources().getColor(android.R.color.white));


        getStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doneCallback runs before dismiss and has no null check, so callers must pass a
                // listener.
                doneCallback.onAction();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Collects free text for a manual search: the cancel button only dismisses, while the confirm
     * button dismisses and passes the typed text to callback.onResult when a callback is given.
     */
    public static void showManualSearchDialog(Activity activity, boolean showTitle,
                                              final StringResultListener callback) {


        // Dialog object
        final Dialog dialog = new Dialog(activity);

        // main layout
        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(mainParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        int dialogPadding = CustomizationUtil.convertDpToPixel(10, activity);
        layout.setPadding(dialogPadding, dialogPadding, dialogPadding, CustomizationUtil.convertDpToPixel(5, activity));
        layout.setBackgroundColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor());

        // dialog title
        TextView title = createTitleView(activity, LocalizedStrings.getInstance(activity).manualSearchTitle);
        title.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTextColor());
        int titleMargin = CustomizationUtil.convertDpToPixel(5, activity);
        title.setPadding(titleMargin, titleMargin, titleMargin, titleMargin);
        layout.addView(title);
        // Name input
        final AppCompatEditText inputField = (AppCompatEditText) activity.getLayoutInflater().inflate(R.layout.cdo_edittext_material, null);
        int margin = CustomizationUtil.convertDpToPixel(15, activity);
        int topMargin = CustomizationUtil.convertDpToPixel(10, activity);

        // The unfocused entry, written as the negative state_focused, comes first; ColorStateList
        // uses the first entry whose states match the view's current states.
        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_focused}, // not focused
                new int[]{android.R.attr.state_focused} // focused

        };

        // Both entries use the same summary color, so the field's background tint does not change
        // when it gains or loses focus.
        final int[] colors = new int[]{
                CalldoradoApplication.getInstance(activity).getColorCustomization().getDialogSummaryText(),
                CalldoradoApplication.getInstance(activity).getColorCustomization().getDialogSummaryText()
        };


        inputField.setSupportBackgroundTintList(new ColorStateList(states, colors));

        LinearLayout.LayoutParams inputFieldParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are 15dp on the left, right and bottom and 10dp at the top, keeping the field
        // clear of the title and the button row.
        inputFieldParams.setMargins(margin, topMargin, margin, margin);
        inputField.setLayoutParams(inputFieldParams);
        inputField.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTextColor());

        layout.addView(inputField);

        // button row container
        LinearLayout buttonRow = createButtonRow(activity);

        // Dummy to push buttons to the right side
        View dummyView = new View(activity);
        LinearLayout.LayoutParams dummyViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dummyViewParams.weight = 1;
        dummyView.setLayoutParams(dummyViewParams);
        buttonRow.addView(dummyView);

        // Create cancel button
        Button cancelButton = createActionButton(activity);
        buttonRow.addView(cancelButton);

        // Create confirm button
        Button confirmButton = createNamedButton(activity, LocalizedStrings.getInstance(activity).confirmText);
        buttonRow.addView(confirmButton);

        // Add button row
        layout.addView(buttonRow);

        // Show dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(layout);

        // Full screen width
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // The row holds spacer, cancel and confirm in that order, so index 1 is the cancel button
        // and index 2 is the confirm button whatever the variable names say.
        final Button topRightButton = (Button) buttonRow.getChildAt(1);
        final Button bottomLeftButton = (Button) buttonRow.getChildAt(2);
        // Button layer click listener
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        bottomLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (callback != null) {
                    // Text goes out exactly as typed; an empty field yields an empty string, since
                    // nothing here trims or checks it.
                    callback.onResult(inputField.getText().toString());
                }
            }
        });
    }

    /**
     * Asks for a contact name. Cancel broadcasts a stats event and dismisses; submit broadcasts a
     * stats event and hands both the dialog and the typed text to callback without dismissing, so
     * closing after a submit is left to onDialogResult. When isFromInternal is true neither stats
     * event is sent.
     */
    public static void showContactNameDialog(final Context activity, final boolean isFromInternal, final DialogResultListener callback) {

        // dialog object
        final Dialog dialog = new Dialog(activity);

        // Main layout
        LinearLayout layout = new LinearLayout(activity);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int dialogPadding = CustomizationUtil.convertDpToPixel(10, activity);
        layout.setPadding(dialogPadding, dialogPadding, dialogPadding, CustomizationUtil.convertDpToPixel(5, activity));
        layout.setLayoutParams(mainParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor());

        // dialog title
        TextView title = createTitleView(activity, LocalizedStrings.getInstance(activity).contactNameTitle);
        layout.addView(title);

        // Name input
        final EditText inputField = new EditText(activity);
        int margin = CustomizationUtil.convertDpToPixel(15, activity);
        int topMargin = CustomizationUtil.convertDpToPixel(10, activity);

        // The underline drawable replaces the default EditText background; padding is set after it
        // because setting a background can replace a view's padding with the drawable's own.
        inputField.setBackgroundResource(R.drawable.cdo_edit_underline);
        LinearLayout.LayoutParams inputFieldParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        inputFieldParams.setMargins(margin, topMargin, margin, margin);
        inputField.setLayoutParams(inputFieldParams);
        int padding = CustomizationUtil.convertDpToPixel(10, activity);
        inputField.setPadding(padding, padding, padding, padding);
        inputField.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTextColor());
        // The size is given in dp rather than sp, so the text keeps 17dp and does not grow with
        // the user's font scale setting.
        inputField.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, 17);
        inputField.setSingleLine(true);
        inputField.setHint(LocalizedStrings.getInstance(activity).contactNameHint);
        inputField.setHintTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getDialogSummaryText());
        layout.addView(inputField);

        // Create button row container
        LinearLayout buttonRow = createButtonRow(activity);

        // Dummy to push buttons to the right side
        View dummyView = new View(activity);
        LinearLayout.LayoutParams dummyViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dummyViewParams.weight = 1;
        dummyView.setLayoutParams(dummyViewParams);
        buttonRow.addView(dummyView);

        // Create cancel button
        Button cancelButton = createActionButton(activity);
        buttonRow.addView(cancelButton);

        // Create save button
        Button saveButton = createNamedButton(activity, LocalizedStrings.getInstance(activity).confirmText);
        buttonRow.addView(saveButton);

        // Add button row
        layout.addView(buttonRow);

        // Show dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Full screen width
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // As in the other dialogs, child 0 is the spacer, so index 1 is cancel and index 2 is the
        // save button.
        final Button topRightButton = (Button) buttonRow.getChildAt(1);
        final Button bottomLeftButton = (Button) buttonRow.getChildAt(2);
        // Button layer click listener
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFromInternal) {
                    StatsReceiver.broadCastAfterCallClickEvent(activity, "aftercall_identify_contact_click_cancel");
                }
                dialog.dismiss();
            }
        });

        bottomLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFromInternal) {
                    StatsReceiver.broadCastAfterCallClickEvent(activity, "aftercall_identify_contact_click_submit");
                }
                if (callback != null) {
                    // The dialog stays open here; onDialogResult receives it along with the text,
                    // which may be empty.
                    callback.onDialogResult(dialog, inputField.getText().toString());
                }
            }
        });
    }


    /**
     * Builds a wrap-content title with 5dp padding on every side but the bottom, the customized
     * text color and a dp text size taken from UiConstants.getItemSpacing(). Several callers
     * overwrite the padding or color afterwards.
     */
    public static TextView createTitleView(Context activity, String stringRes) {
        // dialog title
        TextView title = new TextView(activity);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(titleParams);
        int padding = CustomizationUtil.convertDpToPixel(5, activity);
        title.setPadding(padding, padding, padding, 0);
        title.setText(stringRes);
        title.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTextColor());
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiConstants.getItemSpacing());


        return title;
    }


    /**
     * Builds a full-width horizontal row of fixed 60dp height. Children are laid out left to right
     * in addView order, which the dialogs rely on when they fetch buttons back with getChildAt.
     */
    public static LinearLayout createButtonRow(Context activity) {
        LinearLayout buttonLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CustomizationUtil.convertDpToPixel(60, activity));
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        return buttonLayout;
    }

    /**
     * Builds a transparent cancel button with 15dp padding on every side and a 4dp right margin,
     * using the dialog button text color.
     */
    public static Button createActionButton(Context activity) {


        int buttonPadding = CustomizationUtil.convertDpToPixel(15, activity);

        Button button = new Button(activity);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, activity), 0);
        buttonParams.gravity = Gravity.RIGHT;

        button.setLayoutParams(buttonParams);
        button.setText(LocalizedStrings.getInstance(activity).defaultButtonText);


        button.setBackgroundColor(Color.TRANSPARENT);

        button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        // This label replaces the default text set a few lines above.
        // toUpperCase(Locale.getDefault()) follows the device locale's casing rules, e.g. in a
        // Turkish locale "i" becomes a dotted capital I.
        button.setText(LocalizedStrings.getInstance(activity).cancelText.toUpperCase(Locale.getDefault()));
        button.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getDialogButtonTextColor());
        // setTextSize(float) takes sp, so this text follows the user's font scale, unlike the dp
        // sizes used for titles.
        button.setTextSize(14);
        return button;
    }

    /**
     * Builds a transparent button with a 25dp right margin and a padding of 5, 5, 10 and 0 raw
     * pixels (not dp), so its inner spacing shrinks on denser screens.
     */
    public static Button createConfirmButton(Context activity) {
        Button button = new Button(activity);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.RIGHT;
        buttonParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(25, activity), 0);
        button.setLayoutParams(buttonParams);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(5, 5, 10, 0);
        // Turning off all-caps stops the theme from capitalizing the label itself; the label is
        // already upper-cased in code.
        button.setAllCaps(false);
        button.setText(LocalizedStrings.getInstance(activity).cancelText.toUpperCase());
        button.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getDialogButtonTextColor());
        button.setTextSize(14);
        return button;
    }

    /**
     * Same look as createConfirmButton but with no margin and END ellipsizing, so a label longer
     * than the button's width ends with an ellipsis instead of wrapping; the quick SMS dialog uses
     * it as its cancel button.
     */
    public static Button createEllipsizedButton(Context activity) {
        Button button = new Button(activity);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.RIGHT;
        button.setLayoutParams(buttonParams);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(5, 5, 10, 0);
        button.setAllCaps(false);
        button.setText(LocalizedStrings.getInstance(activity).cancelText.toUpperCase(Locale.getDefault()));
        button.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getDialogButtonTextColor());
        button.setTextSize(14);
        return button;
    }

    /**
     * Mirror of createEllipsizedButton with 10px left and 5px right padding and the upper-cased
     * send label; the quick SMS dialog uses it as its send button.
     */
    public static Button createTruncatedButton(Context activity) {
        Button button = new Button(activity);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.RIGHT;
        button.setLayoutParams(buttonParams);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(10, 5, 5, 0);

        button.setAllCaps(false);
        button.setText(LocalizedStrings.getInstance(activity).sendLabel.toUpperCase());
        button.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getDialogButtonTextColor());
        button.setTextSize(14);
        return button;
    }

    /**
     * Builds a transparent confirm button with 15dp padding and a 4dp right margin, labelled with
     * the upper-cased confirm text; the rating dialog places it in its row.
     */
    public static Button createHighlightButton(Context activity) {
        int buttonPadding = CustomizationUtil.convertDpToPixel(15, activity);

        Button button = new Button(activity);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, activity), 0);
        buttonParams.gravity = Gravity.RIGHT;
        button.setLayoutParams(buttonParams);
        button.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getDialogButtonTextColor());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        button.setText(LocalizedStrings.getInstance(activity).confirmText.toUpperCase(Locale.getDefault()));
        button.setTextSize(UiConstants.getDefaultSpacing());
        // The later setTextSize call decides the size, so the button shows 14sp text.
        button.setTextSize(14);
        return button;
    }

    /**
     * Same as createHighlightButton but labelled with the upper-cased stringName, which must not
     * be null because toUpperCase is called on it.
     */
    public static Button createNamedButton(Context activity, String stringName) {
        int buttonPadding = CustomizationUtil.convertDpToPixel(15, activity);

        Button button = new Button(activity);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, activity), 0);
        buttonParams.gravity = Gravity.RIGHT;

        button.setLayoutParams(buttonParams);
        button.setText(LocalizedStrings.getInstance(activity).defaultButtonText);
        button.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getDialogButtonTextColor());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        button.setText(stringName.toUpperCase(Locale.getDefault()));
        button.setTextSize(UiConstants.getDefaultSpacing());
        button.setTextSize(14);
        return button;
    }

    /**
     * Builds a full-width rating bar with 10dp side and 15dp vertical margins, whole stars only
     * and a starting score of 1. Every score change is logged and then passed to rateCallback,
     * which is called without a null check and so must be provided.
     */
    private static CustomRatingBar createRatingBar(final Context activity, final ScaleValueListener rateCallback) {

        //Create the rating bar
        CustomRatingBar ratingBar = new CustomRatingBar(activity);
        LinearLayout.LayoutParams ratingBarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingBarParams.setMargins(CustomizationUtil.convertDpToPixel(10, activity),
                CustomizationUtil.convertDpToPixel(15, activity),
                CustomizationUtil.convertDpToPixel(10, activity),
                CustomizationUtil.convertDpToPixel(15, activity));
        ratingBar.setLayoutParams(ratingBarParams);

        // Both star drawables come from one font glyph in the same RGB color; the on color is
        // given in #AARRGGBB form with alpha 0x66 (102 of 255, about 40 percent), so it is
        // translucent, while the off color is opaque.
        SvgFontView onStar = new SvgFontView(activity, R.font.aftercall_rating_empty);
        onStar.setColor(Color.parseColor("#66f29205"));
        onStar.setSize(30);
        // The glyph view is rendered into a Drawable because the rating bar takes drawables, not
        // views, for its star images.
        ratingBar.setStarOnResource(ViewUtil.convertViewToDrawable(activity, onStar));


        SvgFontView offStar = new SvgFontView(activity, R.font.aftercall_rating_empty);
        offStar.setColor(Color.parseColor("#f29205"));
        offStar.setSize(30);
        ratingBar.setStarOffResource(ViewUtil.convertViewToDrawable(activity, offStar));

        ratingBar.setStarPadding(CustomizationUtil.convertDpToPixel(10, activity));
        ratingBar.setHalfStars(false);
        // The bar is configured first, then setupStars is called, then the score is set; this
        // keeps the star images, padding and half-star setting in place before the score of 1 is
        // applied.
        ratingBar.setupStars();
        ratingBar.setScore(1);
        ratingBar.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {


            @Override
            public void onScoreChanged(float rating) {
                ClogLogger.logDebug("RatingBar", "Rating: " + rating);


                rateCallback.onScaleChanged(rating);
            }
        });
        return ratingBar;
    }

    /**
     * Listener for showReminderDialog: onReminderSet receives the chosen delay in milliseconds,
     * and onReminderCancelled is called when the cancel button is pressed.
     */
    public interface ReminderCallback {
        void onReminderSet(long delay);

        void onReminderCancelled();
    }

    /**
     * Offers four reminder choices in a list: three fixed delays and a custom time chosen with a
     * time picker. Selecting a row stores its delay in the static reminderDelay; Set passes that
     * delay to callback and dismisses, and Cancel notifies callback and dismisses.
     */
    public static void showReminderDialog(Context context,
                                          final ReminderCallback callback) {
        // Dialog object
        final Dialog dialog = new Dialog(context);
        // Reset on every open so a delay left by an earlier reminder dialog or by the quick SMS
        // list cannot be submitted from this dialog.
        reminderDelay = 0;
        // main layout
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(mainParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        // dialog title
        TextView title = createTitleView(context, LocalizedStrings.getInstance(context).reminderTitle);
        layout.addView(title);
        //Listview
        ArrayList<String> remindOptions = new ArrayList<>();
        remindOptions.add(LocalizedStrings.getInstance(context).reminderFiveMinutes);
        remindOptions.add(LocalizedStrings.getInstance(context).reminderThirtyMinutes);
        remindOptions.add(LocalizedStrings.getInstance(context).reminderOneHour);
        remindOptions.add(LocalizedStrings.getInstance(context).reminderCustomTime);
        final WICAdapter adapter = new WICAdapter(context, remindOptions, false);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogParams.setMargins(0, CustomizationUtil.convertDpToPixel(15, context), 0, 0);
        final ListView listView = new ListView(context);


        // All three colors are the same text color, so the gradient divider draws as a solid 1dp
        // line in that color.
        int l1 = CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor();
        int l2 = CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor();
        int l3 = CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor();
        int[] listColors = new int[]{l1, l2, l3};
        listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, listColors));
        listView.setDividerHeight(CustomizationUtil.convertDpToPixel(1, context));
        listView.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        adapter.setWicOptionListener(new WICAdapter.WicOptionListener() {
            @Override
            public void onOptionSelected(int position, String text) {
                // Unselect all list items but position
                for (int i = 0; i < listView.getChildCount(); i++) {
                    // getChildAt indexes only the rows currently on screen, so i equals the
                    // adapter position only while the first row is visible; each row's radio
                    // button is looked up by a fixed id and cast, and a row without it would throw
                    // here.
                    RadioButton radioButton = (RadioButton) listView.getChildAt(i).findViewById(2000);
                    if (position == i) {
                        radioButton.setChecked(true);
                    } else {
                        radioButton.setChecked(false);
                    }
                }

                //Save new setting
                switch (position) {
                    // Delays are in milliseconds: 300000 is 5 minutes, 1800000 is 30 minutes and
                    // 3600000 is 60 minutes, in the same order as the option labels added above.
                    case 0:
                        reminderDelay = 300000L;
                        break;
                    case 1:
                        reminderDelay = 1800000L;
                        break;
                    case 2:
                        reminderDelay = 3600000L;
                        break;
                    case 3:
                        // The custom choice writes reminderDelay only once the picker's time is
                        // set; until then the delay keeps its previous value, which is zero if no
                        // other row was picked, so Set stays inert. It is the last case, so it
                        // needs no break.
                        showTimePicker(context, new TimeListener() {
                            @Override
                            public void onTimeSelected(long timeDiff) {
                                reminderDelay = timeDiff;
                            }
                        });
                }
            }
        });
        // Adding with dialogParams gives the list its 15dp top margin below the title.
        layout.addView(listView, dialogParams);
        // button row container
        LinearLayout buttonRow = createButtonRow(context);
        // Create cancel button
        Button cancelButton = createActionButton(context);
        buttonRow.addView(cancelButton);
        // Create set button
        Button setButton = createNamedButton(context, LocalizedStrings.getInstance(context).reminderButtonLabel);
        buttonRow.addView(setButton);
        // Add button row
        layout.addView(buttonRow);
        // Show dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // Because this row has no spacer, index 0 is the cancel button and index 1 is the set
        // button, unlike the other dialogs, which use indices 1 and 2.
        final Button topRightButton = (Button) buttonRow.getChildAt(0);
        final Button bottomLeftButton = (Button) buttonRow.getChildAt(1);
        // Button layer click listener
        topRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onReminderCancelled();
                }
                dialog.dismiss();
            }
        });

        bottomLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClogLogger.logDebug(TAG, "send button pressed 2");
                // Set does nothing until reminderDelay is non-zero. The field is static and the
                // quick SMS list writes it too, so it is reset to zero when this dialog opens and
                // only a choice made in it lets this through.
                if (reminderDelay != 0) {
                    if (callback != null) {
                        callback.onReminderSet(reminderDelay);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Shows url in a JavaScript-enabled WebView inside a dialog sized to the screen, with a
     * transparent window so only the inset web content and a round close cross in the top-right
     * corner are visible. The cross is the only control in the layout that dismisses the dialog.
     */
    public static void showWebDialog(Context activity, String url) {
        // Dialog
        final Dialog dialog = new Dialog(activity);

        // Main container
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(mainParams);
        layout.setBackgroundColor(Color.TRANSPARENT);

        // WebView container
        RelativeLayout container = new RelativeLayout(activity);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        int dialogMargin = CustomizationUtil.convertDpToPixel(25, activity);

        // The web content is inset 25dp from the top, left and right and 50dp from the bottom of
        // the dialog.
        containerParams.setMargins(dialogMargin, dialogMargin, dialogMargin,
                CustomizationUtil.convertDpToPixel(50, activity));
        container.setLayoutParams(containerParams);

        // Web view
        WebView webview = new WebView(activity);

        webview.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Clients
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        webview.loadUrl(url);
        // Loading each requested url in the same view and returning true keeps tapped links inside
        // this WebView instead of handing them to another app.
        webview.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Load errors and page completion get no handling, so the dialog shows no message of
            // its own when a page fails.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }
        });
        webview.loadUrl(url);

        // Add views
        container.addView(webview);
        layout.addView(container);

        SvgFontView exitButton = new SvgFontView(activity, R.font.exit_cross);
        exitButton.setColor(Color.WHITE);
        exitButton.setSize(15);
        int p10dp = CustomizationUtil.dpToPx(activity, 10);
        exitButton.setPadding(p10dp, p10dp, p10dp, p10dp);

        GradientDrawable dr = new GradientDrawable();
        // A corner radius of 80dp, far larger than half the padded cross, rounds the black
        // background into a circle or pill behind the white glyph.
        dr.setCornerRadius(CustomizationUtil.dpToPx(activity, 80));
        dr.setColor(Color.BLACK);
        exitButton.setBackgroundDrawable(dr);

        RelativeLayout.LayoutParams crossParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        crossParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        crossParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The cross sits half of 25dp from the top and right edges, which puts it inside the 25dp
        // margin around the web content at its top-right corner.
        crossParams.setMargins(0, CustomizationUtil.convertDpToPixel(25, activity) / 2, CustomizationUtil.convertDpToPixel(25, activity) / 2, 0);

        exitButton.setLayoutParams(crossParams);
        exitButton.setClickable(true);
        layout.addView(exitButton);

        // Show dialog
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(layout);


        // A transparent window background lets the 25dp and 50dp margins around the content show
        // whatever is behind the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        // copyFrom keeps the window's other attributes, so only the width and height change to the
        // screen size reported by DeviceUtil.
        lp.copyFrom(window.getAttributes());
        lp.width = DeviceUtil.getScreenWidth(activity);
        lp.height = DeviceUtil.getScreenHeight(activity);

        window.setAttributes(lp);

        dialog.show();
    }

    /**
     * Receives the number of milliseconds from when the picker opened until the chosen time of
     * day.
     */
    public interface TimeListener {
        void onTimeSelected(long timeDiff);
    }

    /**
     * Opens a 24-hour time picker preset to the current hour and minute and reports the chosen
     * time as a millisecond offset from the moment the picker opened.
     */
    private static void showTimePicker(Context context, final TimeListener timePickerListener) {
        final Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        timePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                Calendar future = Calendar.getInstance();
                future.set(Calendar.HOUR_OF_DAY, hour);
                future.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds of future come from the moment the time is set, so the
                // difference also counts the seconds spent in the picker. Example: opened at 22:10
                // and set to 07:30, the raw difference is about -14h40m, which is negative, so one
                // day is added to give 9h20m, or 33600000 ms.
                long timeDiff = future.getTimeInMillis() - now.getTimeInMillis();
                // A time earlier than now means the same time on the next day
                if (timeDiff < 0) {
                    timeDiff = DateUtils.DAY_IN_MILLIS + timeDiff;

                }
                ClogLogger.logDebug(TAG, "timeDiff " + timeDiff);
                if (timePickerListener != null) {
                    timePickerListener.onTimeSelected(timeDiff);
                }

                // The static field is used because the listener's timePicker parameter is the
                // TimePicker widget, not the dialog.
                DialogHandler.timePicker.dismiss();
            }
        }, hour, minute, true);
        timePicker.setTitle(LocalizedStrings.getInstance(context).timePickerHeader);
        timePicker.show();
    }


    /**
     * Shows a quick SMS chooser: a text field prefilled with the last sent message, a list of
     * three preset replies, and Cancel and Send buttons. Picking a preset reports its text to
     * callback at once and also writes reminderDelay; Send reports the typed text and saves it as
     * the last sent message. Neither button dismisses the dialog; the Dialog is returned so the
     * caller holds it. The dialog width depends on the physical screen diagonal.
     */
    public static Dialog showQuickSmsDialog(final Activity activity, boolean showTitle,
                                             final SMSCallback callback) {

        ClogLogger.logDebug(TAG, "showQuickSmsDialog()");

        // Stored before anything else because the color lookups below and the keyboard helpers
        // read activityContext.
        activityContext = activity;

        // Dialog object
        final Dialog dialog = new Dialog(activity);

        // Main container
        final FrameLayout baseLayout = new FrameLayout(activity);

        FrameLayout.LayoutParams baseLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        baseLayoutParams.gravity = Gravity.CENTER;

        int padding = CustomizationUtil.convertDpToPixel(15, activity);
        int padding5dp = CustomizationUtil.convertDpToPixel(5, activity);

        int rootPadding8dp = CustomizationUtil.dpToPx(activity, 8);
        int rootPadding4dp = CustomizationUtil.dpToPx(activity, 4);

        baseLayout.setPadding(rootPadding8dp, rootPadding8dp, rootPadding8dp, rootPadding4dp);
        baseLayout.setLayoutParams(baseLayoutParams);
        baseLayout.setBackgroundColor(CalldoradoApplication.getInstance(activityContext).getColorCustomization().getBackgroundColor());




        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        containerParams.gravity = Gravity.CENTER;

        FrameLayout.LayoutParams containerLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        ScrollView container = new ScrollView(activity);
        container.setLayoutParams(containerLayoutParams);

        final LinearLayout root = new LinearLayout(activity);

        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(CalldoradoApplication.getInstance(activityContext).getColorCustomization().getBackgroundColor());

        final LinearLayout headerLayout = new LinearLayout(activity);

        // Top padding is 15dp minus 5dp, i.e. 10dp, while the sides get the full 15dp.
        headerLayout.setPadding(padding, padding - padding5dp, padding, 0);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setBackgroundColor(CalldoradoApplication.getInstance(activityContext).getColorCustomization().getBackgroundColor());

        TextView title = createTitleView(activity, LocalizedStrings.getInstance(activity).smsDialogTitle);
        title.setPadding(padding5dp, padding5dp, padding5dp, padding5dp);
        title.setTextColor(CalldoradoApplication.getInstance(activityContext).getColorCustomization().getTextColor());

        headerLayout.addView(title);


        final FrameLayout smsInputLayout = new FrameLayout(activity);
        smsInputLayout.setLayoutParams(new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));


        final ListView listView = new ListView(activity);


        final LinearLayout buttons = new LinearLayout(activity);
        // The button row is a fixed 20dp tall with a 20dp bottom margin, so its buttons are
        // clipped to that height.
        final LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                CustomizationUtil.convertDpToPixel(20, activity));

        buttonsLayoutParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(20, activity));

        buttons.setLayoutParams(buttonsLayoutParams);
        buttons.setBackgroundColor(CalldoradoApplication.getInstance(activityContext).getColorCustomization().getBackgroundColor());

        // Inflated with a null parent and stored in the static field, which the keyboard runnable
        // and the send handler read.
        smsInput = (AppCompatEditText) activity.getLayoutInflater().inflate(R.layout.cdo_edittext_material, null);

        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_focused}, // not focused
                new int[]{android.R.attr.state_focused} // focused

        };

        final int[] colors = new int[]{
                CalldoradoApplication.getInstance(activityContext).getColorCustomization().getDialogSummaryText(),
                CalldoradoApplication.getInstance(activityContext).getColorCustomization().getDialogSummaryText()
        };

        final ColorStateList tint = new ColorStateList(states, colors);

        smsInput.setSupportBackgroundTintList(tint);
        smsInput.setHintTextColor(CalldoradoApplication.getInstance(activityContext).getColorCustomization().getTextColor());
        smsInput.setTextColor(CalldoradoApplication.getInstance(activityContext).getColorCustomization().getTextColor());
        smsInput.setHint(LocalizedStrings.getInstance(activity).customMessage);
        smsInput.setMaxLines(2);
        smsInput.setTextSize(15);
        smsInput.setFocusable(true);
        // Gaining focus shows the keyboard and losing it hides the keyboard; on screens 480 pixels
        // wide or narrower the preset list is also hidden while the field has focus, freeing room
        // for the keyboard.
        smsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                setImeVisibility(baseLayout, hasFocus);

                if (DeviceUtil.getScreenWidth(activity) <= 480) {
                    if (hasFocus) {

                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                    }

                    // On narrow screens the button row gets a 10dp top margin as well as its 20dp
                    // bottom margin, set again on every focus change.
                    buttonsLayoutParams.setMargins(0,
                            CustomizationUtil.convertDpToPixel(10, activity),
                            0,
                            CustomizationUtil.convertDpToPixel(20, activity));

                    buttons.setLayoutParams(buttonsLayoutParams);

                }
            }
        });

        // The field starts without focus, so the keyboard is not raised when the dialog is built.
        smsInput.clearFocus();

        smsInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requesting focus on click triggers the focus listener, which posts the keyboard
                // show.
                smsInput.requestFocus();
            }
        });

        FrameLayout.LayoutParams inputFieldParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        inputFieldParams.setMargins(0, padding5dp, 0, 0);
        smsInput.setLayoutParams(inputFieldParams);

        // Show the last custom sms
        String defaultSms = CalldoradoApplication.getInstance(activity).getConfigs().getWicConfig().getLastSmsMessageSent();

        // The last message sent through the Send button is restored here, so typing carries over
        // between dialogs.
        smsInput.setText(defaultSms);
        smsInputLayout.addView(smsInput);
        headerLayout.addView(smsInputLayout);

        // Sms choices
        ArrayList<String> smsOptions = new ArrayList<>();
        smsOptions.add(LocalizedStrings.getInstance(activity).smsCallLater);
        smsOptions.add(LocalizedStrings.getInstance(activity).customSmsTitle);
        smsOptions.add(LocalizedStrings.getInstance(activity).smsOnMyWay);

        final WICAdapter adapter = new WICAdapter(activity, smsOptions, true);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //bypass focus
        View focusBugView = new LinearLayout(activity);
        // A zero-size focusable view takes the initial focus so smsInput does not, which keeps its
        // focus listener from raising the keyboard when the dialog opens.
        focusBugView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        focusBugView.setFocusable(true);
        focusBugView.setFocusableInTouchMode(true);
        headerLayout.addView(focusBugView);
        focusBugView.requestFocus();

        dialogParams.setMargins(0, CustomizationUtil.convertDpToPixel(5, activity), 0, 0);

        // A 1px divider in the summary color separates the preset replies.
        listView.setDivider(new ColorDrawable(CalldoradoApplication.getInstance(activityContext).getColorCustomization().getDialogSummaryText()));
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        adapter.setWicOptionListener(new WICAdapter.WicOptionListener() {
            @Override
            public void onOptionSelected(int position, String text) {
                ClogLogger.logDebug(TAG, "setWicOptionListener    pos = " + position + ",     item = " + text);

                ClogLogger.logDebug(TAG, "send button pressed 1");
                selectedSms = text;
                if (text != null) {
                    // callback is used here without a null check, so callers must pass a listener;
                    // the text of the picked row is sent immediately, without pressing Send.
                    callback.onSmsSelected(text);
                }

                switch (position) {
                    case 0:
                        // These writes go to the same static reminderDelay that showReminderDialog
                        // uses, mapping the three rows to 5, 30 and 60 minutes in milliseconds;
                        // the middle row sets no stats name.
                        reminderDelay = 300000L;
                        if (activity instanceof CallerIdActivity) {
                            statsEventName = "aftercall_click_smscalllater";
                        }
                        break;
                    case 1:
                        reminderDelay = 1800000L;
                        break;
                    case 2:
                        reminderDelay = 3600000L;
                        if (activity instanceof CallerIdActivity) {
                            statsEventName = "aftercall_click_smsonmyway";
                        }
                        break;
                    default:
                        break;
                }
                // An empty or null name skips the broadcast; otherwise the name stored last,
                // possibly by an earlier click, is sent.
                if (!TextUtils.isEmpty(statsEventName)) {
                    StatsReceiver.broadCastWicClickEvent(activity, statsEventName);
                }
            }
        });


        headerLayout.addView(listView, dialogParams);
        LinearLayout buttonRow = buttons;

        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        // Dummy to push buttons to the right side
        View dummyView = new View(activity);
        LinearLayout.LayoutParams dummyViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dummyViewParams.weight = 1;
        dummyView.setLayoutParams(dummyViewParams);
        buttonRow.addView(dummyView);

        // Create Cancel button
        Button cancelButton = createEllipsizedButton(activity);

        buttonRow.addView(cancelButton);

        // Create Send button
        Button sendButton = createTruncatedButton(activity);
        buttonRow.addView(sendButton);

        // Child 0 is the spacer, so index 1 is the cancel button and index 2 is the send button.
        final TextView cancel = (TextView) buttonRow.getChildAt(1);
        final TextView send = (TextView) buttons.getChildAt(2);

        // Button layer click listener
        send.setClickable(true);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClogLogger.logDebug(TAG, "sending custom message: " + smsInput.getText().toString());
                // The typed text replaces any preset picked earlier as the selected message.
                selectedSms = smsInput.getText().toString();

                if (activity instanceof CallerIdActivity) {
                    statsEventName = "aftercall_click_smscustomize";
                }
                if (!TextUtils.isEmpty(statsEventName)) {
                    StatsReceiver.broadCastWicClickEvent(activity, statsEventName);
                }
                // Empty input is neither sent nor saved as the last message, but the stats
                // broadcast above has already happened by this point.
                if (!TextUtils.isEmpty(selectedSms)) {
                    callback.onSmsSelected(selectedSms);
                    CalldoradoApplication.getInstance(activity).getConfigs().getWicConfig().setLastSmsMessageSent(selectedSms);
                }
            }
        });

        // Cancel notifies the listeners and broadcasts a stats event only when callback is
        // non-null, but does not dismiss the dialog.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reminderCallback != null) {
                    reminderCallback.onReminderCancelled();
                    if (activity instanceof CallerIdActivity) {

                        statsEventName = "aftercall_click_reminder_cancel";
                    }
                }
                if (callback != null) {
                    ClogLogger.logDebug(TAG, "Cancel button pressed 11");
                    callback.onSmsCancelled();
                    if (!TextUtils.isEmpty(statsEventName)) {
                        StatsReceiver.broadCastWicClickEvent(activity, statsEventName);
                    }
                }

            }
        });


        // The header, holding title, input and list, sits above the button row inside root, which
        // fills the padded base layout.
        root.addView(headerLayout, containerParams);
        root.addView(buttons);

        baseLayout.addView(root, containerParams);

        GradientDrawable.Orientation grad_direction = GradientDrawable.Orientation.TOP_BOTTOM;
        // Both gradient colors are the same background color, so the drawable is a solid fill
        // whose only purpose is the 5dp rounded corners.
        int[] grad_colors = {CalldoradoApplication.getInstance(activityContext).getColorCustomization().getBackgroundColor(),
                CalldoradoApplication.getInstance(activityContext).getColorCustomization().getBackgroundColor()};
        GradientDrawable gradientDrawable = new GradientDrawable(grad_direction, grad_colors);
        gradientDrawable.mutate();
        float cornerRadius = CustomizationUtil.dpToPx(activity, 5);
        float[] cornerRadii = {cornerRadius, cornerRadius, cornerRadius, cornerRadius
                , cornerRadius, cornerRadius, cornerRadius, cornerRadius};
        gradientDrawable.setCornerRadii(cornerRadii);


        baseLayout.setBackgroundDrawable(gradientDrawable);

        // Show dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(baseLayout);

        // Touches outside the dialog do not close it, so the buttons and back are the ways out.
        dialog.setCanceledOnTouchOutside(false);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixel size divided by dpi gives the screen size in inches. Example: 1080x1920 at 420 dpi
        // gives about 2.57 by 4.57 inches, a 5.24 inch diagonal, so the phone branch sets 90%
        // width (972 px); 1600x2560 at 240 dpi gives about 12.6 inches, so the 60% branch sets 960
        // px.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        ClogLogger.logDebug(TAG, "optinDialog: xInches = " + xInches + ",        yInches = " + yInches);
        if (diagonalInches >= 6.5) {
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.6),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // show() is skipped while the activity is finishing; the dialog is still returned,
            // unshown.
            if (!activity.isFinishing())
                dialog.show();
        } else {
            // Full screen width
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.9),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!activity.isFinishing())
                dialog.show();
        }
        // Clearing the window background after setContentView lets the rounded corners of
        // baseLayout show instead of the window's default rectangle.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Listener for showQuickSmsDialog: onSmsSelected receives a picked preset or typed message,
     * and onSmsCancelled is called when Cancel is pressed.
     */
    public interface SMSCallback {
        void onSmsSelected(String selectedSms);

        void onSmsCancelled();
    }

    /**
     * Shows or hides the soft keyboard for the quick SMS dialog; it depends on activityContext and
     * smsInput set by showQuickSmsDialog.
     */
    private static void setImeVisibility(FrameLayout root, boolean visible) {
        ClogLogger.logDebug(TAG, "setImeVisibility    visible = " + visible);

        if (visible) {
            // Posting defers the show until the view's queue runs, after the focus change has
            // finished, so the input is focused when the request is made.
            root.post(showKeyboardRunnable);
        } else {
            // Removing the pending runnable cancels a show still queued from an earlier focus
            // gain, so a quick focus loss cannot reopen the keyboard after it was hidden.
            root.removeCallbacks(showKeyboardRunnable);
            InputMethodManager mgr = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.hideSoftInputFromWindow(root.getWindowToken(), 0);
            }
        }
    }
}
