/*
 * Builds and shows the library's dialogs entirely in code: rating, EULA acceptance, free-text
 * input, contact identification, call-back reminder, full-screen web page, time picker and quick
 * SMS reply. Each show method builds a view tree, colours it from the application's color
 * customization, calls show, and only then looks up its buttons by child index to attach click
 * listeners. Results go back through the caller's callback interface rather than a return value.
 * The quick SMS dialog is the one exception and returns its Dialog. Static fields carry state
 * across calls: the reminder dialog and the quick SMS list both write reminderDelayMillis, and the
 * keyboard helpers read the context and SMS field stored by showQuickSmsDialog2.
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
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.calldorado.stats.StatsReceiver;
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

import unnamed.DebugLog;
import unnamed.DialogCallback;
import unnamed.DimensionProvider;
import unnamed.EulaCallback;
import unnamed.LocalizedStrings;
import unnamed.RatingCallback;
import unnamed.RatingChangeListener;
import unnamed.StringCallback;

/**
 * Holds only static members, so two dialogs open at once share the static fields below, such as
 * one selection delay and one SMS text field.
 */
public abstract class DialogHandler {
    private static final String TAG = "DialogHandler";
    /**
     * Set to the activity passed to showQuickSmsDialog2. The keyboard helpers read it, so they
     * work only after that method has run at least once.
     */
    private static Context appContext = null;
    /**
     * Read only by the quick SMS cancel button. Nothing shown here assigns it, so it stays null
     * unless set elsewhere in this class's code paths.
     */
    private static ReminderCallback reminderCallback;
    /**
     * The SMS field from the most recent showQuickSmsDialog2 call. Each call replaces it, so
     * showImeRunnable always targets the latest dialog's field.
     */
    private static AppCompatEditText smsEditText;
    /**
     * The picker currently or last shown. Its own OnTimeSetListener dismisses it through this
     * field.
     */
    private static TimePickerDialog timePickerDialog;
    /**
     * Starts empty, and empty means no stats broadcast. Quick SMS clicks set it only when the host
     * is a CallerIdActivity, and nothing here clears it. It keeps its last value across later
     * clicks and later dialogs.
     */
    private static String statsEventName = "";
    /**
     * Written by the SMS option listener and the send button. It may hold null when an option
     * reports a null body.
     */
    private static String selectedSmsText;
    /**
     * Selected delay in milliseconds, shared by the reminder dialog and the quick SMS option list.
     * Zero means nothing chosen yet.
     */
    private static long reminderDelayMillis = 0;

    /**
     * Receives the reminder dialog's result: a positive delay in milliseconds on confirm, or a
     * cancel notice.
     */
    public interface ReminderCallback {
        void onReminderDelaySelected(long millis);

        void onReminderCancelled();
    }

    /**
     * Receives the text of a chosen or typed SMS from the quick SMS dialog, or a cancel notice.
     */
    public interface SMSCallback {
        void onSmsSelected(String sms);

        void onSmsCancelled();
    }

    /**
     * Receives the milliseconds from now until a picked clock time, in the range 0 to one day.
     */
    public interface TimePickerCallback {
        void onMillisSelected(long millis);
    }


    // RatingDialog press X button to dismiss.
    public static void showRatingDialog(final Context context, final RatingCallback callbacks) {
        // The two buttons dismiss first and then report the star score that the bar holds at click
        // time. A null callbacks object is allowed, in which case the dialog just closes.
        final Dialog dialog = new Dialog(context);

        LinearLayout verticalContainer = new LinearLayout(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        verticalContainer.setLayoutParams(params);

        int pixels = CustomizationUtil.convertDpToPixel(10, context);
        verticalContainer.setPadding(pixels, pixels, pixels, CustomizationUtil.convertDpToPixel(5, context));

        verticalContainer.setOrientation(LinearLayout.VERTICAL);

        // Background and text colours come from the app-wide color customization, so the dialogs
        // follow the host app's theme.
        verticalContainer.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int marginPx = CustomizationUtil.convertDpToPixel(5, context);
        titleParams.setMargins(marginPx, marginPx, 0, 0);

        TextView txt = createTitleView(context, LocalizedStrings.getInstance(context).ratingTitle);
        txt.setPadding(marginPx, marginPx, marginPx, marginPx);
        txt.setLayoutParams(titleParams);
        txt.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        verticalContainer.addView(txt);

        // Score changes are only logged inside createRatingBar. The buttons read the score
        // directly, so this listener needs no body for the result.
        CustomRatingBar ratingBar = createRatingBar(context, new RatingChangeListener() {
            @Override
            public void onRatingChanged(float f) {

            }
        });
        verticalContainer.addView(ratingBar);


        // The row gets an invisible spacer with weight 1 as child 0. It takes all leftover width
        // and pushes the buttons to the right end. It also fixes the button indices used after
        // show.
        LinearLayout buttonLayout = createButtonRow(context);
        View view = new View(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.weight = 1;
        view.setLayoutParams(params2);

        buttonLayout.addView(view);
        buttonLayout.addView(createSecondaryButton(context));
        buttonLayout.addView(createLabeledButton(context, LocalizedStrings.getInstance(context).ratingSubmitLabel));

        verticalContainer.addView(buttonLayout);

        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Make sure there's no title bar
        dialog.setContentView(verticalContainer);

        // setLayout works on the window that setContentView has prepared, so it follows it. Width
        // fills the screen and height wraps the content.
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // Set dialog width to match parent
        dialog.show();

        // Index 0 is the spacer, so 1 is the OK-labelled button from createSecondaryButton and 2
        // is the submit button. Changing the add order above breaks these casts.
        Button noButton = (Button) buttonLayout.getChildAt(1);
        Button yesButton = (Button) buttonLayout.getChildAt(2);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callbacks != null) {
                    callbacks.onNoClicked(ratingBar.getScore());
                }
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callbacks != null) {
                    callbacks.onYesClicked(ratingBar.getScore());
                }
            }
        });
    }

    /**
     * Only an accept button is offered. The callback is invoked without a null check, so it must
     * be non-null, and onAccepted runs before the dialog is dismissed.
     */
    public static void showEulaDialog(final Activity activity, final EulaCallback callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Make sure there's no title bar
        dialog.setContentView(R.layout.cdo_eula_pp_dialog);

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // Set dialog width to match parent

        TextView headderTV = (TextView) dialog.findViewById(R.id.inc_header_tv);
        Button acceptanceBtn = (Button) dialog.findViewById(R.id.page_acceptance_btn);
        TextView acceptenceContent = (TextView) dialog.findViewById(R.id.page_acceptance_content_1_tv);
        // String.replace swaps every "%s" in the localized header for the app name, not just the
        // first.
        headderTV.setText(LocalizedStrings.getInstance(activity).eulaHeader.replace("%s", DeviceUtil.getAppName(activity)));

        // Both link models use the same marker text and are passed privacy first, then terms.
        // StringUtil.highLightTextAndAddUrlPattern decides how markers map to them.
        LinkifyModel linkifyModelPrivacy = new LinkifyModel("###", "https://legal.example/privacy-policy/v1/", "optin_more_info_privacy");
        LinkifyModel linkifyModelEula = new LinkifyModel("###", "https://legal.example/usage-and-privacy-terms/v1/", "optin_more_info_eula");

        acceptenceContent.setText(StringUtil.highLightTextAndAddUrlPattern(activity, LocalizedStrings.getInstance(activity).eulaContent, linkifyModelPrivacy, linkifyModelEula));
        // Without LinkMovementMethod the clickable spans would draw but would not react to taps.
        acceptenceContent.setMovementMethod(LinkMovementMethod.getInstance());
        acceptanceBtn.setText(LocalizedStrings.getInstance(activity).eulaAcceptLabel);
        acceptanceBtn.setBackground(activity.getResources().getDrawable(R.drawable.cdo_shape_soft_corner));
        acceptanceBtn.setTextColor(activity.getResources().getColor(android.R.color.white));

        acceptanceBtn.setOnClickListener(v -> {
            callback.onAccepted();
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Only the OK button reports a value. Cancel closes the dialog without any callback, so
     * callers can't tell cancel from a dismissal.
     */
    public static void showTextInputDialog(final Activity activity, final boolean none_active, final StringCallback callback) {
        final Dialog dialog = new Dialog(activity);

        LinearLayout verticalContainer = new LinearLayout(activity);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        verticalContainer.setLayoutParams(params);

        verticalContainer.setOrientation(LinearLayout.VERTICAL);
        int pixels = CustomizationUtil.convertDpToPixel(10, activity);
        verticalContainer.setPadding(pixels, pixels, pixels, CustomizationUtil.convertDpToPixel(5, activity));

        verticalContainer.setBackgroundColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getBackgroundColor());

        TextView txt = createTitleView(activity, LocalizedStrings.getInstance(activity).textInputTitle);
        txt.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTextColor());
        int marginPx = CustomizationUtil.convertDpToPixel(5, activity);
        txt.setPadding(marginPx, marginPx, marginPx, marginPx);
        verticalContainer.addView(txt);

        // Inflating with a null root drops the layout parameters of the XML root. That is why
        // params1 is set on the field below. The layout's root must be an AppCompatEditText for
        // the cast to work.
        final AppCompatEditText editText = (AppCompatEditText) activity.getLayoutInflater().inflate(R.layout.cdo_edittext_material, null);
        int marginForEditTextPx = CustomizationUtil.convertDpToPixel(15, activity);
        int marginForTopEditTextPx = CustomizationUtil.convertDpToPixel(10, activity);

        // ColorStateList takes the first state set that matches. Here both entries get the same
        // accent colour, so the underline tint does not change with focus.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_focused}, // unfocused
                new int[]{android.R.attr.state_focused}, // focused
        };
        int colorStart = CalldoradoApplication.getInstance(activity).getColorCustomization().getAccentColor();
        int colorEnd = CalldoradoApplication.getInstance(activity).getColorCustomization().getAccentColor();
        int[] colors = new int[]{
                colorStart,
                colorEnd,
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        editText.setSupportBackgroundTintList(colorStateList);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params1.setMargins(marginForEditTextPx, marginForTopEditTextPx, marginForEditTextPx, marginForEditTextPx);
        editText.setLayoutParams(params1);
        editText.setTextColor(CalldoradoApplication.getInstance(activity).getColorCustomization().getTextColor());


        verticalContainer.addView(editText);

        LinearLayout buttonLayout = createButtonRow(activity);
        View view = new View(activity);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        params2.weight = 1;
        view.setLayoutParams(params2);
        buttonLayout.addView(view);
        buttonLayout.addView(createActionButton(activity));
        buttonLayout.addView(createLabeledButton(activity, LocalizedStrings.getInstance(activity).okLabel));
        verticalContainer.addView(buttonLayout);


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Make sure there's no title bar
        dialog.setContentView(verticalContainer);

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // Set dialog width to match parent
        dialog.show();


        // Child 0 is the spacer, 1 the cancel button from createActionButton, and 2 the OK button.
        Button noButton = (Button) buttonLayout.getChildAt(1);
        Button yesButton = (Button) buttonLayout.getChildAt(2);


        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    // The text is read after dismiss, which still works because the view keeps its
                    // content. An empty field is passed on as an empty string.
                    callback.onValueSelected(editText.getText().toString());
                }
            }
        });
    }

    /**
     * hideStats turns off both click stats events. Submit does not close the dialog. It hands the
     * dialog to the callback, which decides whether to dismiss it, so with a null callback submit
     * leaves the dialog open.
     */
    public static void showIdentifyContactDialog(final Context context, final boolean hideStats, final DialogCallback callback) {
        final Dialog dialog = new Dialog(context);
        LinearLayout verticalContainer = new LinearLayout(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int smlMarginAndPad = CustomizationUtil.convertDpToPixel(10, context);
        verticalContainer.setPadding(smlMarginAndPad, smlMarginAndPad, smlMarginAndPad, CustomizationUtil.convertDpToPixel(5, context));
        verticalContainer.setLayoutParams(params);

        verticalContainer.setOrientation(LinearLayout.VERTICAL);

        verticalContainer.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        verticalContainer.addView(createTitleView(context, LocalizedStrings.getInstance(context).identifyContactTitle));

        // A plain single-line EditText with an underline background, unlike the inflated material
        // field used by the other input dialogs.
        final EditText dialogUserInput = new EditText(context);
        dialogUserInput.setBackgroundResource(R.drawable.cdo_edit_underline);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int marginPixels = CustomizationUtil.convertDpToPixel(15, context);
        int topMarginPixels = CustomizationUtil.convertDpToPixel(10, context);
        params1.setMargins(marginPixels, topMarginPixels, marginPixels, marginPixels);
        dialogUserInput.setLayoutParams(params1);
        int padInPixls = CustomizationUtil.convertDpToPixel(10, context);
        dialogUserInput.setPadding(padInPixls, padInPixls, padInPixls, padInPixls);
        dialogUserInput.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        // Text size is given in dip here, not in the default sp unit.
        dialogUserInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        dialogUserInput.setSingleLine(true);
        dialogUserInput.setHint(LocalizedStrings.getInstance(context).identifyContactHint);
        dialogUserInput.setHintTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor());

        verticalContainer.addView(dialogUserInput);

        LinearLayout buttonLayout = createButtonRow(context);
        View view = new View(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.weight = 1;
        view.setLayoutParams(params2);

        buttonLayout.addView(view);
        buttonLayout.addView(createActionButton(context));
        buttonLayout.addView(createLabeledButton(context, LocalizedStrings.getInstance(context).okLabel));

        verticalContainer.addView(buttonLayout);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Make sure there's no title bar
        dialog.setContentView(verticalContainer);

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // Set dialog width to match parent
        dialog.show();

        // Same layout as the other dialogs: spacer at 0, cancel at 1, OK at 2.
        Button noButton = (Button) buttonLayout.getChildAt(1);
        Button yesButton = (Button) buttonLayout.getChildAt(2);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hideStats)
                    StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_identify_contact_click_cancel");
                dialog.dismiss();

            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hideStats)
                    StatsReceiver.broadCastAfterCallClickEvent(context, "aftercall_identify_contact_click_submit");
                if (callback != null) {
                    callback.onDialogResult(dialog, dialogUserInput.getText().toString());
                }
            }
        });
    }


    /**
     * Padding is 5dp on the left, top and right with none at the bottom. Text size comes from
     * DimensionProvider in dip units. Several callers override the padding afterwards.
     */
    public static TextView createTitleView(final Context context, final String txt) {
        TextView txtView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtView.setLayoutParams(params);
        int marginPx = CustomizationUtil.convertDpToPixel(5, context);
        txtView.setPadding(marginPx, marginPx, marginPx, 0);
        txtView.setText(txt);
        txtView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DimensionProvider.getTitleTextSize());
        return txtView;
    }

    /**
     * The row has a fixed 60dp height and a horizontal orientation. Callers rely on the order in
     * which they add children to find their buttons later.
     */
    public static LinearLayout createButtonRow(final Context context) {
        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(60, context));
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        return buttonLayout;
    }

    /**
     * The text is set twice. The second call wins, so the button always shows the cancel label
     * upper-cased in the default locale. Every dialog here uses it as its negative button.
     */
    public static Button createActionButton(Context context) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A 4dp right margin separates it from the next button in the row.
        params.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, context), 0);
        params.gravity = Gravity.RIGHT;
        button.setLayoutParams(params);
        button.setText(LocalizedStrings.getInstance(context).defaultButtonLabel);

        button.setBackgroundColor(Color.TRANSPARENT);
        int margin = CustomizationUtil.convertDpToPixel(15, context);
        button.setPadding(margin, margin, margin, margin);

        button.setText(((LocalizedStrings.getInstance(context)).cancelLabel).toUpperCase(Locale.getDefault()));
        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getButtonTextColor());
        // The one-argument setTextSize uses sp, so 14 scales with the user's font size.
        button.setTextSize(14);
        return button;
    }

    /**
     * setAllCaps(false) only turns off the view's own caps transform. The label is still
     * upper-cased by toUpperCase(), which uses the default locale. Its padding is in raw pixels,
     * not dp, so it looks smaller on dense screens.
     */
    public static Button createNoCapsButton(Context context) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.setMargins(0, 0, CustomizationUtil.convertDpToPixel(25, context), 0);
        button.setLayoutParams(params);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(5, 5, 10, 0);
        button.setAllCaps(false);
        button.setText(((LocalizedStrings.getInstance(context)).cancelLabel.toUpperCase()));
        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getButtonTextColor());
        button.setTextSize(14);
        return button;
    }

    /**
     * Long labels are cut off with an ellipsis at the end. There is no side margin, and the
     * padding is in raw pixels. It is the cancel button in the quick SMS row.
     */
    public static Button createEllipsizedButton(Context context) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.RIGHT;
        button.setLayoutParams(params);
        button.setEllipsize(TextUtils.TruncateAt.END);

        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(5, 5, 10, 0);
        button.setAllCaps(false);
        button.setText(((LocalizedStrings.getInstance(context)).cancelLabel).toUpperCase(Locale.getDefault()));
        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getButtonTextColor());
        button.setTextSize(14);
        return button;
    }

    /**
     * This mirrors createEllipsizedButton but uses the send label, with the larger padding on the
     * left (10px) instead of the right. It is the send button in the quick SMS row.
     */
    public static Button createEllipsizedLeftButton(Context context) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.RIGHT;
        button.setLayoutParams(params);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(10, 5, 5, 0);
        button.setAllCaps(false);
        button.setText(((LocalizedStrings.getInstance(context)).sendLabel).toUpperCase());
        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getButtonTextColor());
        button.setTextSize(14);
        return button;
    }

    /**
     * The label is the OK text upper-cased. The DimensionProvider size is overwritten at once by
     * setTextSize(14), so 14sp is the size shown.
     */
    public static Button createSecondaryButton(Context context) {
        Button button = new Button(context);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, context), 0);
        params.gravity = Gravity.RIGHT;
        button.setLayoutParams(params);
        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getButtonTextColor());
        button.setBackgroundColor(Color.TRANSPARENT);
        int margin = CustomizationUtil.convertDpToPixel(15, context);
        button.setPadding(margin, margin, margin, margin);
        button.setText((LocalizedStrings.getInstance(context).okLabel).toUpperCase(Locale.getDefault()));
        button.setTextSize(DimensionProvider.getButtonTextSize());
        button.setTextSize(14);
        return button;
    }

    /**
     * The default label is replaced by txt upper-cased, so txt must be non-null or toUpperCase
     * throws. As in createSecondaryButton, the final text size is 14sp.
     */
    public static Button createLabeledButton(Context context, String txt) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, context), 0);
        params.gravity = Gravity.RIGHT;
        button.setLayoutParams(params);
        button.setText(LocalizedStrings.getInstance(context).defaultButtonLabel);
        button.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getButtonTextColor());

        button.setBackgroundColor(Color.TRANSPARENT);
        int margin = CustomizationUtil.convertDpToPixel(15, context);
        button.setPadding(margin, margin, margin, margin);
        button.setText((txt).toUpperCase(Locale.getDefault()));
        button.setTextSize(DimensionProvider.getButtonTextSize());
        button.setTextSize(14);
        return button;
    }

    /**
     * The bar gets 10dp side margins and 15dp top and bottom margins. The listener is called
     * without a null check on every score change, so it must be non-null.
     */
    private static CustomRatingBar createRatingBar(final Context context, final RatingChangeListener listener) {
        final CustomRatingBar ratingBar = new CustomRatingBar(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(CustomizationUtil.convertDpToPixel(10, context)
                , CustomizationUtil.convertDpToPixel(15, context)
                , CustomizationUtil.convertDpToPixel(10, context)
                , CustomizationUtil.convertDpToPixel(15, context));
        ratingBar.setLayoutParams(layoutParams);

        // Both star states come from the same font glyph at size 30, drawn in two colours. Each is
        // turned into a Drawable through ViewUtil before being handed to the bar.
        SvgFontView starOn = new SvgFontView(context, R.font.aftercall_rating_empty);
        starOn.setColor(Color.parseColor("#66f29205"));
        starOn.setSize(30);
        ratingBar.setStarOnResource(ViewUtil.convertViewToDrawable(context, starOn));

        SvgFontView starOff = new SvgFontView(context, R.font.aftercall_rating_empty);
        starOff.setColor(Color.parseColor("#f29205"));
        starOff.setSize(30);
        ratingBar.setStarOffResource(ViewUtil.convertViewToDrawable(context, starOff));
        ratingBar.setStarPadding(CustomizationUtil.convertDpToPixel(10, context));
        ratingBar.setHalfStars(false);
        // setupStars is called only after the drawables, padding and half-star flag are set, so
        // the stars are built with those values.
        ratingBar.setupStars();

        // The bar starts at 1, so a button press without touching the stars reports 1.0.
        ratingBar.setScore(1f);
        ratingBar.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {
            @Override
            public void onScoreChanged(float score) {
                DebugLog.d("RatingBar", "Rating: " + score);
                listener.onRatingChanged(score);
            }
        });
        return ratingBar;
    }

    /**
     * Confirm only closes the dialog once a delay is set. Cancel always closes it and notifies the
     * callback first.
     */
    public static void showReminderDialog(final Context context, final ReminderCallback callback) {
        final Dialog dialog = new Dialog(context);
        // The reset clears any value left by an earlier reminder dialog or a quick SMS tap.
        // Without it, confirm could accept an old delay the user never chose here.
        reminderDelayMillis = 0;

        LinearLayout verticalContainer = new LinearLayout(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        verticalContainer.setLayoutParams(params);

        verticalContainer.setOrientation(LinearLayout.VERTICAL);

        verticalContainer.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        verticalContainer.addView(createTitleView(context, LocalizedStrings.getInstance(context).reminderTitle));

        // The list order must match the switch below: 0 for five minutes, 1 for thirty minutes, 2
        // for one hour, 3 to pick a time.
        ArrayList<String> timeList = new ArrayList<>();
        timeList.add(LocalizedStrings.getInstance(context).reminderFiveMinutes);
        timeList.add(LocalizedStrings.getInstance(context).reminderThirtyMinutes);
        timeList.add(LocalizedStrings.getInstance(context).reminderOneHour);
        timeList.add(LocalizedStrings.getInstance(context).reminderPickTime);

        final WICAdapter wicAdapter = new WICAdapter(context, timeList, false);

        LinearLayout.LayoutParams adapterParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int marginPx = CustomizationUtil.convertDpToPixel(15, context);
        adapterParams.setMargins(0, marginPx, 0, 0);


        final ListView listView = new ListView(context);
        int colorPrimary = CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor();
        int colorStart = CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor();
        int colorEnd = CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor();
        // Three equal colours give a gradient with no visible change, which draws a solid divider
        // line in the text colour, 1dp high.
        int[] colors = new int[]{
                colorPrimary,
                colorStart,
                colorEnd
        };
        listView.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
        listView.setDividerHeight(CustomizationUtil.convertDpToPixel(1, context));

        listView.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        listView.setAdapter(wicAdapter);
        listView.setItemsCanFocus(true);

        wicAdapter.setWicOptionListener(new WICAdapter.WicOptionListener() {
            @Override
            public void onOptionSelected(int index, String whatBody) {

                // Each visible row's view with id 2000 is cast to RadioButton and checked only
                // when its index equals the tapped index. This runs over the rows currently
                // attached to the ListView.
                for (int i = 0; i < listView.getChildCount(); i++) {
                    RadioButton r = listView.getChildAt(i).findViewById(2000);
                    if (index == i) {
                        r.setChecked(true);
                    } else {
                        r.setChecked(false);
                    }
                }
                // Delays in milliseconds: 5 min = 300,000, 30 min = 1,800,000, 60 min = 3,600,000.
                switch (index) {
                    case 0:
                        // Call again in 5 minutes
                        reminderDelayMillis = 60 * 5 * 1000;
                        break;
                    case 1:
                        // Call again in 30 minutes
                        reminderDelayMillis = 60 * 30 * 1000;
                        break;
                    case 2:
                        // Call again in 1 hour
                        reminderDelayMillis = 60 * 60 * 1000;
                        break;
                    case 3:
                        // Pick a specific time
                        showTimePickerDialog(context, new TimePickerCallback() {
                            @Override
                            public void onMillisSelected(long millis) {
                                reminderDelayMillis = millis;
                            }
                        });
                        break;
                }
            }
        });


        verticalContainer.addView(listView, adapterParams);

        // This row has no spacer, so the cancel button is child 0 and the confirm button child 1.
        LinearLayout buttonLayout = createButtonRow(context);
        buttonLayout.addView(createActionButton(context));
        buttonLayout.addView(createLabeledButton(context, LocalizedStrings.getInstance(context).reminderConfirmLabel));
        verticalContainer.addView(buttonLayout);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Make sure there's no title bar
        dialog.setContentView(verticalContainer);

        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); // Set dialog width to match parent
        dialog.show();

        Button noButton = (Button) buttonLayout.getChildAt(0);
        Button yesButton = (Button) buttonLayout.getChildAt(1);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onReminderCancelled();
                }
                dialog.dismiss();
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.d(TAG, "send button pressed 2");
                // Zero means no option has been chosen yet, so confirm does nothing and the dialog
                // stays open. reminderDelayMillis is static and is reset to zero when this dialog
                // opens.
                if (reminderDelayMillis != 0) {
                    if (callback != null) {
                        callback.onReminderDelaySelected(reminderDelayMillis);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * A transparent, full-screen dialog holding a WebView with JavaScript enabled, plus a round
     * close button in the top-right corner. The close button is the only control shown for
     * dismissing it.
     */
    public static void showWebDialog(Context context, String url) {
        final Dialog dialog = new Dialog(context);


        RelativeLayout layout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(Color.TRANSPARENT);

        // The inner frame keeps 25dp margins on three sides and 50dp at the bottom, so the page
        // sits inside the transparent outer layer.
        RelativeLayout newLay = new RelativeLayout(context);
        RelativeLayout.LayoutParams addLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addLayout.setMargins(CustomizationUtil.convertDpToPixel(25, context),
                CustomizationUtil.convertDpToPixel(25, context),
                CustomizationUtil.convertDpToPixel(25, context),
                CustomizationUtil.convertDpToPixel(50, context));
        newLay.setLayoutParams(addLayout);
        WebView web = new WebView(context);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT);
        web.setLayoutParams(params1);
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        web.loadUrl(url);
        web.setWebViewClient(new WebViewClient() {


            // Loading every navigated URL in the same view and returning true keeps link taps
            // inside this dialog instead of handing them to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            }

        });
        web.loadUrl(url);
        newLay.addView(web);

        layout.addView(newLay);
        // White cross on a black background. The 80dp corner radius is more than half the button's
        // size, which gives the background fully rounded ends.
        SvgFontView svgView = new SvgFontView(context, R.font.exit_cross);
        svgView.setColor(Color.WHITE);
        svgView.setSize(15);
        int pad = CustomizationUtil.dpToPx(context, 10);
        svgView.setPadding(pad, pad, pad, pad);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(CustomizationUtil.dpToPx(context, 80));
        gradientDrawable.setColor(Color.BLACK);
        svgView.setBackgroundDrawable(gradientDrawable);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Top and right margins are half of 25dp. That places the button over the inner frame's
        // top-right corner, which itself sits 25dp in. At density 2 that is 50px / 2 = 25px.
        params2.setMargins(0, CustomizationUtil.convertDpToPixel(25, context) / 2,
                CustomizationUtil.convertDpToPixel(25, context) / 2, 0);
        svgView.setLayoutParams(params2);
        svgView.setClickable(true);
        layout.addView(svgView);

        svgView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Make sure there's no title bar
        dialog.setContentView(layout);
        // The transparent window background leaves only the inner frame and the close button
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // copyFrom keeps the window's other attributes, and only width and height are replaced
        // with the screen size before setAttributes applies them.
        WindowManager.LayoutParams params3 = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        params3.copyFrom(window.getAttributes());
        params3.width = DeviceUtil.getScreenWidth(context);
        params3.height = DeviceUtil.getScreenHeight(context);
        window.setAttributes(params3);
        dialog.show();
    }

    /**
     * The Calendar is captured once, when the picker opens. It supplies both the initial hour and
     * minute and the "now" that the chosen time is measured from.
     */
    private static void showTimePickerDialog(final Context context, final TimePickerCallback timePickerListener) {
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The final true selects 24-hour mode.
        timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar pickedTime = Calendar.getInstance();
                pickedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                pickedTime.set(Calendar.MINUTE, minute);
                long nowMillis = calendar.getTimeInMillis();
                long pickedMillis = pickedTime.getTimeInMillis();
                // For example, opened at 14:00 and 13:30 picked: the difference is about
                // -1,800,000 ms, so 86,400,000 - 1,800,000 = 84,600,000 ms (23.5 h) until 13:30
                // tomorrow. Picking 15:00 gives about +3,600,000 ms.
                long timeDiff = (pickedMillis - nowMillis);
                if (timeDiff < 0) {
                    // The picked time has passed today, so it refers to tomorrow
                    timeDiff = 24 * 60 * 60 * 1000 + timeDiff;
                }
                DebugLog.d(TAG, "timeDiff " + timeDiff);
                if (timePickerListener != null) {
                    timePickerListener.onMillisSelected(timeDiff);
                }
                // Dismisses through the static field, which at this point holds this picker.
                timePickerDialog.dismiss();
            }
        }, hour, minute, true);
        timePickerDialog.setTitle(LocalizedStrings.getInstance(context).timePickerTitle);
        timePickerDialog.show();
    }

    /**
     * Shows a sms dialog which opens a list of predefined sms options.
     */
    public static Dialog showQuickSmsDialog2(final Activity activity, final boolean aftercallActive, final SMSCallback smsCallback) {
        DebugLog.d(TAG, "showQuickSmsDialog()");
        // Stored statically so that setImeVisibility and showImeRunnable can reach the input
        // method service later.
        appContext = activity;
        final Dialog dialog = new Dialog(activity);
        // View tree: baseFrameLayout holds linearLayout2, which holds l (title, field frame, focus
        // holder, list) and then bottomRow with its spacer, cancel and send buttons.
        FrameLayout baseFrameLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams baseParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        baseParams.gravity = Gravity.CENTER;

        int margin = CustomizationUtil.convertDpToPixel(15, activity);
        int minMargin = CustomizationUtil.convertDpToPixel(5, activity);


        // Padding is 8dp on the left, top and right and 4dp at the bottom.
        baseFrameLayout.setPadding(CustomizationUtil.dpToPx(activity, 8),
                CustomizationUtil.dpToPx(activity, 8),
                CustomizationUtil.dpToPx(activity, 8),
                CustomizationUtil.dpToPx(activity, 4));
        baseFrameLayout.setLayoutParams(baseParams);
        baseFrameLayout.setBackgroundColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getBackgroundColor());

        FrameLayout.LayoutParams baseParams2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        baseParams2.gravity = Gravity.CENTER;
        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(scrollViewParams);
        LinearLayout linearLayout2 = new LinearLayout(activity);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setBackgroundColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getBackgroundColor());
        LinearLayout l = new LinearLayout(activity);
        // Top padding is margin - minMargin, 15dp - 5dp = 10dp. The title then adds its own 5dp
        // padding.
        l.setPadding(margin
                , margin - minMargin
                , margin
                , 0);
        l.setOrientation(LinearLayout.VERTICAL);
        l.setBackgroundColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getBackgroundColor());

        TextView txt = createTitleView(activity, LocalizedStrings.getInstance(activity).quickSmsTitle);
        txt.setPadding(minMargin, minMargin, minMargin, minMargin);
        txt.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        l.addView(txt);


        FrameLayout listFrameLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams frListParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        listFrameLayout.setLayoutParams(frListParams);
        final ListView smsListView = new ListView(activity);

        final LinearLayout bottomRow = new LinearLayout(activity);
        // The button row is 20dp high and has a 20dp bottom margin. The focus listener may change
        // these margins.
        LinearLayout.LayoutParams bottomRowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(20, activity));
        bottomRowParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(20, activity));
        bottomRow.setLayoutParams(bottomRowParams);
        bottomRow.setBackgroundColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getBackgroundColor());

        // Overwrites the static field, so the keyboard runnable always refers to this dialog's
        // field.
        smsEditText = (AppCompatEditText) activity.getLayoutInflater().inflate(R.layout.cdo_edittext_material, null);
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_focused}, // unfocused
                new int[]{android.R.attr.state_focused}, // focused
        };

        int colorStart = CalldoradoApplication.getInstance(appContext).getColorCustomization().getAccentColor();
        int colorEnd = CalldoradoApplication.getInstance(appContext).getColorCustomization().getAccentColor();

        int[] colors = new int[]{
                colorStart,
                colorEnd,
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);


        smsEditText.setSupportBackgroundTintList(colorStateList);
        smsEditText.setHintTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        smsEditText.setTextColor(CalldoradoApplication.getInstance(appContext).getColorCustomization().getTextColor());
        smsEditText.setHint(LocalizedStrings.getInstance(activity).quickSmsHint);
        smsEditText.setMaxLines(2);
        smsEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        smsEditText.setFocusable(true);


        smsEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the keyboard when the field gains focus and hides it when it loses focus,
                // on every screen size.
                setImeVisibility(baseFrameLayout, hasFocus);
                // On narrow screens the list is hidden while the text field has focus
                if (DeviceUtil.getScreenWidth(activity) <= 480) {
                    if (hasFocus) {
                        smsListView.setVisibility(View.GONE);
                    } else {
                        smsListView.setVisibility(View.VISIBLE);
                    }
                    // Once this narrow-screen branch runs, the row gets a 10dp top margin,
                    // whichever way focus changed.
                    bottomRowParams.setMargins(0, CustomizationUtil.convertDpToPixel(10, activity), 0, CustomizationUtil.convertDpToPixel(20, activity));
                    bottomRow.setLayoutParams(bottomRowParams);
                }
            }
        });
        smsEditText.clearFocus();
        // A tap asks for focus explicitly, which fires the focus listener and so brings up the
        // keyboard.
        smsEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsEditText.requestFocus();
            }
        });
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, minMargin, 0, 0);
        smsEditText.setLayoutParams(params2);
        // The field starts with the text last saved by the send button, so a previous custom
        // message comes back.
        String quickSmsUserText = CalldoradoApplication.getInstance(activity).getConfigs().getSmsConfig().getQuickSmsText();
        smsEditText.setText(quickSmsUserText);
        listFrameLayout.addView(smsEditText);

        l.addView(listFrameLayout);


        // List order must match the switch in the option listener: 0 call later, 1 middle option,
        // 2 on my way.
        ArrayList<String> smsList = new ArrayList<>();
        smsList.add(LocalizedStrings.getInstance(activity).quickSmsCallLater);
        smsList.add(LocalizedStrings.getInstance(activity).quickSmsMiddleOption);
        smsList.add(LocalizedStrings.getInstance(activity).quickSmsOnMyWay);

        // Takes the initial focus away from the EditText
        View focusHolder = new LinearLayout(activity);
        focusHolder.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        focusHolder.setFocusable(true);
        focusHolder.setFocusableInTouchMode(true);
        l.addView(focusHolder);
        focusHolder.requestFocus();
        final WICAdapter smsAdapter = new WICAdapter(activity, smsList, true);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        int marginPx = CustomizationUtil.convertDpToPixel(5, activity);
        params1.setMargins(0, marginPx, 0, 0);


        // The divider is one raw pixel high in the accent colour.
        smsListView.setDivider(new ColorDrawable(CalldoradoApplication.getInstance(appContext).getColorCustomization().getAccentColor()));
        smsListView.setDividerHeight(1);


        smsListView.setAdapter(smsAdapter);
        smsListView.setItemsCanFocus(true);
        smsAdapter.setWicOptionListener(new WICAdapter.WicOptionListener() {
            @Override
            public void onOptionSelected(int index, String whatBody) {
                // A tap reports the row's text to smsCallback at once. smsCallback is called
                // without a null check, so it must be non-null. The dialog stays open.
                DebugLog.d(TAG, "setWicOptionListener    pos = " + index + ",     item = " + whatBody);

                DebugLog.d(TAG, "send button pressed 1");
                selectedSmsText = whatBody;
                if (whatBody != null) {
                    smsCallback.onSmsSelected(whatBody);
                }


                // These delays write the same static field the reminder dialog uses as its
                // selection. The reminder dialog resets it to zero when it opens.
                switch (index) {
                    case 0:
                        reminderDelayMillis = 60 * 5 * 1000;
                        if (activity instanceof CallerIdActivity) {
                            statsEventName = "aftercall_click_smscalllater";
                        }
                        break;
                    case 1:
                        reminderDelayMillis = 60 * 30 * 1000;
                        break;
                    case 2:
                        reminderDelayMillis = 60 * 60 * 1000;
                        if (activity instanceof CallerIdActivity) {
                            statsEventName = "aftercall_click_smsonmyway";
                        }
                        break;
                }
                // Because statsEventName is static and never cleared here, a name set by an
                // earlier tap, even in another dialog, is broadcast again whenever the current tap
                // does not set a new one.
                if (!statsEventName.isEmpty()) {
                    StatsReceiver.broadCastWicClickEvent(activity, statsEventName);
                }
            }
        });
        l.addView(smsListView, params1);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);

        View view = new View(activity);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        viewParams.weight = 1;
        view.setLayoutParams(viewParams);
        bottomRow.addView(view);

        bottomRow.addView(createEllipsizedButton(activity));
        bottomRow.addView(createEllipsizedLeftButton(activity));

        // Child 0 is the spacer, so 1 is the cancel button and 2 the send button.
        final TextView noButton = (TextView) bottomRow.getChildAt(1);
        final TextView yesButton = (TextView) bottomRow.getChildAt(2);

        yesButton.setClickable(true);
        // Send does not close the dialog, and the returned Dialog is what a caller can use to
        // close it. Empty text skips both the callback and saving, but any stats name already set
        // is still broadcast.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugLog.d(TAG, "sending custom message: " + smsEditText.getText().toString());
                selectedSmsText = smsEditText.getText().toString();
                if (activity instanceof CallerIdActivity) {
                    statsEventName = "aftercall_click_smscustomize";
                }
                if (!statsEventName.isEmpty()) {
                    StatsReceiver.broadCastWicClickEvent(activity, statsEventName);
                }

                if (!TextUtils.isEmpty(selectedSmsText)) {
                    smsCallback.onSmsSelected(selectedSmsText);
                    CalldoradoApplication.getInstance(activity).getConfigs().getSmsConfig().setQuickSmsText(selectedSmsText);
                }
            }
        });
        // Cancel does not close the dialog itself. The reminder callback runs only when that
        // static field is set. Stats are broadcast only inside the smsCallback branch.
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reminderCallback != null) {
                    reminderCallback.onReminderCancelled();
                    if (activity instanceof CallerIdActivity) {
                        statsEventName = "aftercall_click_reminder_cancel";
                    }
                }
                if (smsCallback != null) {
                    DebugLog.d(TAG, "Cancel button pressed 11");
                    smsCallback.onSmsCancelled();
                    if (!statsEventName.isEmpty()) {
                        StatsReceiver.broadCastWicClickEvent(activity, statsEventName);
                    }
                }

            }
        });
        // baseParams2 is reused for both containers: full width, wrapped height, centred.
        linearLayout2.addView(l, baseParams2);
        linearLayout2.addView(bottomRow);
        baseFrameLayout.addView(linearLayout2, baseParams2);

        GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        int colorStart1 = CalldoradoApplication.getInstance(appContext).getColorCustomization().getBackgroundColor();
        int colorEnd1 = CalldoradoApplication.getInstance(appContext).getColorCustomization().getBackgroundColor();
        int[] gradientColors = new int[]{
                colorStart1,
                colorEnd1,
        };
        // Start and end colours are the same, so this is a solid fill in the background colour
        // with 5dp rounded corners.
        GradientDrawable gradientDrawable = new GradientDrawable(orientation, gradientColors);
        // mutate gives this drawable its own state, so setting corner radii does not affect other
        // drawables built from the same state.
        gradientDrawable.mutate();
        float cornerRadius = CustomizationUtil.dpToPx(activity, 5);
        // Eight values, one x and one y radius for each of the four corners, starting top-left and
        // going clockwise.
        gradientDrawable.setCornerRadii(new float[]{
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
        });
        baseFrameLayout.setBackgroundDrawable(gradientDrawable);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Make sure there's no title bar
        dialog.setContentView(baseFrameLayout);

        // Taps outside the dialog do not close it. It closes through a caller holding the returned
        // Dialog or through the default back-key cancel.
        dialog.setCanceledOnTouchOutside(false);

        // Narrower dialog on large screens
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Physical size is pixels divided by dpi on each axis. For example, 1080x1920 at 420 dpi
        // gives 2.57 by 4.57 inches, about a 5.2 inch diagonal, so the width is 0.9 x 1080 =
        // 972px. 1600x2560 at 320 dpi gives 5 by 8 inches, about 9.4 inches, so the width is 0.6 x
        // 1600 = 960px.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        float xInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        DebugLog.d(TAG, "optinDialog: xInches = " + xInches + ",        yInches = " + yInches);
        if (diagonalInches >= 6.5) {
            // 6.5inch device or bigger
            dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.6), LayoutParams.WRAP_CONTENT);
            // Showing a dialog over a finishing activity's window can fail, so show is skipped
            // then. The Dialog is still returned.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else {
            // smaller than 6.5inch
            dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.9), LayoutParams.WRAP_CONTENT);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
        // Applied after show, so the rounded frame's corners appear over whatever lies behind the
        // dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    // Keyboard
    /**
     * Shows or hides the soft keyboard for the SMS text field.
     */
    private static void setImeVisibility(final FrameLayout view, final boolean makeVisible) {
        // Showing is posted to the frame's message queue, so it runs after the current focus
        // change has finished. Hiding first removes any pending show, so the keyboard is not
        // reopened after the hide. It then hides through the frame's window token. The method
        // needs appContext to be set.
        DebugLog.d(TAG, "setImeVisibility    visible = " + makeVisible);
        if (makeVisible) {
            view.post(showImeRunnable);
        } else {
            view.removeCallbacks(showImeRunnable);
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Reads the static appContext and smsEditText, both set by showQuickSmsDialog2, so it may only
     * be posted after that method has run.
     */
    private static Runnable showImeRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(smsEditText, 0);
        }
    };
}
