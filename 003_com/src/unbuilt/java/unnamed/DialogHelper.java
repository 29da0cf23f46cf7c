/*
 * Builds the app's dialogs in code: a star rating prompt, a privacy and usage-terms acceptance
 * screen, two free-text input dialogs, a reminder-delay chooser with a clock picker, a full-screen
 * web page viewer and a quick SMS reply panel. Each show method creates a Dialog, assembles views
 * from the shared factories (createTextView, createButtonRow and the button builders), and takes
 * colors from dH4(context).gtD() and text from AdsDialogStrings. It shows the dialog, looks up its
 * buttons by child index and reports results through listener interfaces. Static fields carry
 * state between calls: reminderDelayMillis is shared by the reminder dialog, the time picker and
 * the SMS presets, and appContext and customMessageInput are set by the SMS dialog for the
 * keyboard helpers.
 */
package unnamed;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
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

import androidx.appcompat.widget.AppCompatEditText;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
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
 * Holds only static members, and being abstract it is never instantiated; callers use the static
 * show and create methods directly.
 */
public abstract class DialogHelper {

    /**
     * Log tag passed to every ALog.INSTANCE.d call in this class.
     */
    private static final String TAG = "kah";

    /**
     * Receives the reminder choice as a delay in milliseconds counted from now, not as a clock
     * time. onCancelled fires from the reminder dialog's cancel button and from the quick SMS
     * cancel button, which uses the static field of this type.
     */
    public interface ReminderListener {
        void onOptionSelected(long millis);

        void onCancelled();
    }

    /**
     * onMessageSent receives either a tapped preset reply or the typed custom text. onCancelled
     * comes from the SMS panel's cancel button.
     */
    public interface SmsDialogListener {
        void onMessageSent(String message);

        void onCancelled();
    }

    /**
     * Gets the gap, in milliseconds, between the moment the picker was opened and the chosen clock
     * time. The gap is pushed forward a day when that time has already passed.
     */
    public interface TimeDiffListener {
        void onTimeDiffSelected(long millis);
    }


    /**
     * Kept static so the picker's own callback can dismiss it. Each showTimePicker call replaces
     * it with a new picker.
     */
    private static TimePickerDialog timePickerDialog = null;
    /**
     * Set by showQuickSmsDialog2 and read by showKeyboardRunnable. When a second SMS dialog is
     * built, it replaces this, so the keyboard always targets the most recent input.
     */
    private static AppCompatEditText customMessageInput;
    /**
     * Last message chosen, either a tapped preset or the typed text at the moment send was tapped.
     */
    private static String selectedMessage;
    /**
     * Activity from the most recent showQuickSmsDialog2 call. setImeVisibility and
     * showKeyboardRunnable use it to reach the input method service, so they rely on that dialog
     * having been built first.
     */
    private static Context appContext;
    /**
     * Event name sent through CalldoradoStats.dispatchCDOEvent. TextUtils.isEmpty treats null as
     * empty, so no event is dispatched while this stays null or blank.
     */
    private static String cdoEventName;
    /**
     * Read only by the quick SMS cancel button. The parameter of the same name in
     * showReminderDialog shadows this field, so passing a listener there leaves this field
     * unchanged.
     */
    private static ReminderListener reminderListener;
    /**
     * Pending reminder delay in milliseconds, where 0 means nothing chosen yet. It is written by
     * the reminder options, by the time picker callback and by the SMS preset taps.
     */
    private static long reminderDelayMillis = 0;


    /**
     * Stacks a heading, a rating bar and a right-aligned two-button row in a vertical layout. Both
     * buttons dismiss the dialog and then pass the bar's current score on: the left one to
     * setPositionX and the right one to setPositionY. With a null listener the buttons only
     * dismiss.
     */
    public static void showRatingDialog(Context context, final PositionListener positionListener) {
        final Dialog dialog = new Dialog(context);

        // Set up the main content layout
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        contentLayout.setPadding(
                CustomizationUtil.convertDpToPixel(10, context),
                CustomizationUtil.convertDpToPixel(10, context),
                CustomizationUtil.convertDpToPixel(10, context),
                CustomizationUtil.convertDpToPixel(5, context)
        );
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // gtD().eXA() is the surface color that every dialog in this class uses for its layouts.
        contentLayout.setBackgroundColor(
                CalldoradoApplication.dH4(context).gtD().eXA()
        );

        // Set up the heading
        int margin = CustomizationUtil.convertDpToPixel(5, context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Only the left and top margins are set, so the heading sits flush with the right and
        // bottom edges of its slot.
        params.setMargins(margin, margin, 0, 0);
        TextView heading = createTextView(context, AdsDialogStrings.getInstance(context).ratingTitle);
        heading.setPadding(margin, margin, margin, margin);
        heading.setLayoutParams(params);
        heading.setTextColor(CalldoradoApplication.dH4(context).gtD().foo());
        contentLayout.addView(heading);

        // The change callback does nothing here. The score is read with getScore() when a button
        // is tapped, so only the final value counts.
        final CustomRatingBar ratingBar = createRatingBar(context, new RatingChangeListener() {
            @Override
            public void onRatingChanged(final float score) {
                // Callback for rating change
            }
        });
        contentLayout.addView(ratingBar);

        LinearLayout buttonsLayout = createButtonRow(context);

        View spacer = new View(context);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Weight 1 gives the spacer all free width in the 60dp row, which pushes the two buttons
        // to the right edge. It is added first, so it is child 0.
        spacerParams.weight = 1.0f;
        spacer.setLayoutParams(spacerParams);
        buttonsLayout.addView(spacer);

        buttonsLayout.addView(createSecondaryButton(context));
        buttonsLayout.addView(createNamedButton(context, AdsDialogStrings.getInstance(context).ratingConfirmText));
        contentLayout.addView(buttonsLayout);

        // Display the dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentLayout);
        // Called after setContentView so the window spans the full screen width while its height
        // follows the content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // These indices follow the add order above: spacer at 0, createSecondaryButton at 1,
        // createNamedButton at 2. Reordering or removing the spacer would make these casts pick
        // the wrong view or fail.
        Button negativeButton = (Button) buttonsLayout.getChildAt(1);
        Button positiveButton = (Button) buttonsLayout.getChildAt(2);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (positionListener != null) {
                    // The score is read at tap time. If the user never touched the bar it is still
                    // the 1.0 set in createRatingBar.
                    positionListener.setPositionX(ratingBar.getScore());
                }
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (positionListener != null) {
                    positionListener.setPositionY(ratingBar.getScore());
                }
            }
        });
    }

    /**
     * Inflates the acceptance layout, then fills in the header, the linked body text and the
     * accept button. The header is eulaTitle with every "%s" replaced by the app name
     * (String.replace replaces all occurrences), so a title like "Welcome to %s" shows the
     * installed app's name. Tapping accept calls the listener and then dismisses.
     */
    public static void showPrivacyPolicyDialog(final Activity activity, final AcceptListener acceptListener) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cdo_eula_pp_dialog);
        // The window width is set after setContentView so the inflated content stretches across
        // the screen.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView tvHeader = dialog.findViewById(R.id.inc_header_tv);
        Button btnAccept = dialog.findViewById(R.id.page_acceptance_btn);
        TextView tvPrivacy = dialog.findViewById(R.id.page_acceptance_content_1_tv);

        tvHeader.setText(AdsDialogStrings.getInstance(activity).eulaTitle.replace("%s", DeviceUtil.getAppName(activity)));

        // Both models use the same "###" marker and are passed privacy policy first, then EULA.
        // How markers in eulaText become spans is decided by
        // StringUtil.highLightTextAndAddUrlPattern.
        LinkifyModel linkifyPrivacyPolicy = new LinkifyModel(
                "###",
                "https://legal.calldorado.com/privacy-policy/v1/",
                "optin_more_info_privacy");
        LinkifyModel linkifyEula = new LinkifyModel(
                "###",
                "https://legal.calldorado.com/usage-and-privacy-terms/v1/",
                "optin_more_info_eula");

        tvPrivacy.setText(StringUtil.highLightTextAndAddUrlPattern(
                activity,
                AdsDialogStrings.getInstance(activity).eulaText,
                linkifyPrivacyPolicy, linkifyEula
        ));
        // Without LinkMovementMethod, clickable spans would be drawn but would not react to taps.
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        btnAccept.setText(AdsDialogStrings.getInstance(activity).eulaAcceptText);
        btnAccept.setBackground(activity.getResources().getDrawable(R.drawable.cdo_shape_soft_corner));
        btnAccept.setTextColor(activity.getResources().getColor(android.R.color.white));


        // acceptListener is called without a null check, so callers must pass a non-null listener.
        // It runs before dismiss.
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptListener.onAccepted();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a heading, a themed multi-purpose edit field and Cancel/Submit buttons. Submit
     * dismisses first, then hands the typed text to reviewTextListener if it is not null. Cancel
     * only dismisses and reports nothing.
     */
    public static void showCustomInputDialog(final Activity activity, final boolean isDrivePresent, final ReviewTextListener reviewTextListener) {
        final Dialog dialog = new Dialog(activity);

        // Content layout
        LinearLayout contentLayout = new LinearLayout(activity);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(
                CustomizationUtil.convertDpToPixel(10, activity),
                CustomizationUtil.convertDpToPixel(10, activity),
                CustomizationUtil.convertDpToPixel(10, activity),
                CustomizationUtil.convertDpToPixel(5, activity)
        );

        contentLayout.setBackgroundColor(
                CalldoradoApplication.dH4(activity).gtD().eXA()
        );


        TextView heading = createTextView(activity, AdsDialogStrings.getInstance(activity).reviewTitle);
        heading.setTextColor(CalldoradoApplication.dH4(activity).gtD().foo());
        int margin = CustomizationUtil.convertDpToPixel(5, activity);
        heading.setPadding(margin, margin, margin, margin);
        contentLayout.addView(heading);

        // Inflating with a null parent drops any layout_ attributes of the XML root, which is why
        // the layout params are built and set explicitly below.
        AppCompatEditText edittext = (AppCompatEditText) activity.getLayoutInflater().inflate(R.layout.cdo_edittext_material, null);

        int sideMargin = CustomizationUtil.convertDpToPixel(15, activity);
        int topMargin = CustomizationUtil.convertDpToPixel(10, activity);

        // Define the ColorStateList
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_focused }, // Not focused
                new int[] { android.R.attr.state_focused }   // Focused
        };
        int[] colors = new int[] {
                CalldoradoApplication.dH4(activity).gtD().FfE(), // Not focused color
                CalldoradoApplication.dH4(activity).gtD().FfE()    // Focused color
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);

        // Apply the ColorStateList to the EditText
        edittext.setSupportBackgroundTintList(colorStateList);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Set margins (left, top, right, bottom)
        params.setMargins(sideMargin, topMargin, sideMargin, sideMargin);
        edittext.setLayoutParams(params);
        edittext.setTextColor(CalldoradoApplication.dH4(activity).gtD().foo());

        contentLayout.addView(edittext);

        LinearLayout buttonsLayout = createButtonRow(activity);


        View spacer = new View(activity);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        spacerParams.weight = 1.0f;
        spacer.setLayoutParams(spacerParams);
        // The weighted spacer goes in as child 0, so the cancel-labelled action button becomes
        // child 1 and submit becomes child 2.
        buttonsLayout.addView(spacer);

        buttonsLayout.addView(createActionButton(activity));

        buttonsLayout.addView(createNamedButton(activity, AdsDialogStrings.getInstance(activity).submitText));

        contentLayout.addView(buttonsLayout);

        // Set the content view
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentLayout);

        // Set the dialog width
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.show();

        // Same index rule as in the rating dialog: this lookup is only valid while the add order
        // stays spacer, action button, named button.
        Button negativeButton = (Button) buttonsLayout.getChildAt(1);
        Button positiveButton = (Button) buttonsLayout.getChildAt(2);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (reviewTextListener != null) {
                    // The text is read after dismiss; the EditText object is still held here, so
                    // its content is still available.
                    reviewTextListener.onTextEntered(edittext.getText().toString());
                }
            }
        });
    }

    /**
     * Builds a single-line input with a hint, plus Cancel and Submit. Cancel only dismisses.
     * Submit passes both the dialog and the text to inputDialogListener, which is expected to
     * validate and dismiss. With a null listener, Submit does nothing and the dialog stays open.
     */
    public static void showTextInputDialog(final Context context, final boolean darkMode, final InputDialogListener inputDialogListener) {
        final Dialog dialog = new Dialog(context);

        // Content layout
        LinearLayout contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        int contentPadding = CustomizationUtil.convertDpToPixel(10, context);
        contentLayout.setPadding(
                contentPadding,
                contentPadding,
                contentPadding,
                CustomizationUtil.convertDpToPixel(5, context)
        );
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(
                CalldoradoApplication.dH4(context).gtD().eXA()
        );

        contentLayout.addView(createTextView(context, AdsDialogStrings.getInstance(context).inputTitle));

        final EditText input = new EditText(context);
        // The underline drawable replaces the default EditText background, so the padding below
        // sets the text inset by itself.
        input.setBackgroundResource(R.drawable.cdo_edit_underline);

        int sideMargin = CustomizationUtil.convertDpToPixel(15, context);
        int topMargin = CustomizationUtil.convertDpToPixel(10, context);

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Set margins (left, top, right, bottom)
        inputParams.setMargins(sideMargin, topMargin, sideMargin, sideMargin);
        input.setLayoutParams(inputParams);

        int inputPadding = CustomizationUtil.convertDpToPixel(10, context);
        input.setPadding(inputPadding, inputPadding, inputPadding, inputPadding);
        input.setTextColor(CalldoradoApplication.dH4(context).gtD().foo());
        // Size is given in dip here, while the button factories use setTextSize(float), which the
        // platform treats as sp.
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17F);
        input.setSingleLine(true);
        input.setHint(AdsDialogStrings.getInstance(context).inputHint);
        input.setHintTextColor(CalldoradoApplication.dH4(context).gtD().FfE());

        contentLayout.addView(input);

        LinearLayout buttonsLayout = createButtonRow(context);

        View spacer = new View(context);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        spacerParams.weight = 1.0f;
        spacer.setLayoutParams(spacerParams);
        buttonsLayout.addView(spacer);

        buttonsLayout.addView(createActionButton(context));

        buttonsLayout.addView(createNamedButton(context, AdsDialogStrings.getInstance(context).submitText));

        contentLayout.addView(buttonsLayout);

        // Set the content view
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentLayout);

        // Set the dialog width
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.show();

        // Indices follow the add order: spacer 0, cancel 1, submit 2.
        Button negativeButton = (Button) buttonsLayout.getChildAt(1);
        Button positiveButton = (Button) buttonsLayout.getChildAt(2);

        negativeButton.setOnClickListener(v -> dialog.dismiss());

        // The listener decides when to dismiss the dialog
        positiveButton.setOnClickListener(v -> {
            if (inputDialogListener != null) {
                inputDialogListener.onInputConfirmed(dialog, input.getText().toString());
            }
        });
    }


    /**
     * Creates a wrap-content label with 5dp padding on the left, top and right and none at the
     * bottom. The text size comes from FontSizes.getDialogTextSize() in dip units. Callers often
     * override the padding or color afterwards.
     */
    public static TextView createTextView(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        int margin = CustomizationUtil.convertDpToPixel(5, context);
        tv.setPadding(margin, margin, margin, 0);
        tv.setText(text);
        tv.setTextColor(CalldoradoApplication.dH4(context).gtD().foo());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizes.getDialogTextSize());
        return tv;
    }

    /**
     * Creates a full-width horizontal row that is always 60dp tall. Callers add an optional
     * weighted spacer and then their buttons, and later fetch the buttons back by child index.
     */
    public static LinearLayout createButtonRow(Context context) {
        LinearLayout ret = new LinearLayout(context);
        ret.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                CustomizationUtil.convertDpToPixel(60, context)
        ));
        ret.setOrientation(LinearLayout.HORIZONTAL);
        return ret;
    }

    /**
     * Creates a borderless button with 15dp padding and a 4dp right margin. Its label ends as
     * cancelText uppercased in the default locale, because the second setText replaces the first.
     */
    public static Button createActionButton(Context context) {
        int padding = CustomizationUtil.convertDpToPixel(15, context);
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0,
                CustomizationUtil.convertDpToPixel(4, context),
                0
        );
        params.gravity = Gravity.RIGHT;
        button.setLayoutParams(params);
        button.setText(AdsDialogStrings.getInstance(context).defaultButtonText);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(padding, padding, padding, padding);
        button.setText(AdsDialogStrings.getInstance(context).cancelText.toUpperCase(Locale.getDefault()));
        button.setTextColor(CalldoradoApplication.dH4(context).gtD().JWI());
        // setTextSize(float) is in sp, so this label scales with the user's font setting.
        button.setTextSize(14F);
        return button;
    }

    /**
     * Creates a compact borderless cancel button for the SMS panel. Its padding is raw pixels (5,
     * 5, 10, 0), not dp-converted. setAllCaps(false) shows the already-uppercased text exactly as
     * set, and a long label is cut with an ellipsis at the end.
     */
    public static Button createTextButton(Context context) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.RIGHT;
        button.setLayoutParams(params);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(5, 5, 10, 0);
        button.setAllCaps(false);
        button.setText(AdsDialogStrings.getInstance(context).cancelText.toUpperCase(Locale.getDefault()));
        button.setTextColor(CalldoradoApplication.dH4(context).gtD().JWI());
        button.setTextSize(14F);
        return button;
    }

    /**
     * Mirrors createTextButton but labels the button with sendText and uses padding 10, 5, 5, 0 in
     * raw pixels. toUpperCase() without an argument also uses the default locale.
     */
    public static Button createFlatButton(Context context) {
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.RIGHT;
        button.setLayoutParams(params);
        button.setEllipsize(TextUtils.TruncateAt.END);

        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(10, 5, 5, 0);
        button.setAllCaps(false);
        button.setText(AdsDialogStrings.getInstance(context).sendText.toUpperCase());
        button.setTextColor(CalldoradoApplication.dH4(context).gtD().JWI());
        button.setTextSize(14F);
        return button;
    }

    /**
     * Label is submitText uppercased. The later setTextSize(14F) replaces the FontSizes value, so
     * the size ends at 14sp.
     */
    public static Button createSecondaryButton(Context context) {
        int padding = CustomizationUtil.convertDpToPixel(15, context);
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0,
                CustomizationUtil.convertDpToPixel(4, context),
                0);
        params.gravity = Gravity.RIGHT;
        button.setLayoutParams(params);
        button.setTextColor(CalldoradoApplication.dH4(context).gtD().JWI());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(padding, padding, padding, padding);
        button.setText(AdsDialogStrings.getInstance(context).submitText.toUpperCase(Locale.getDefault()));
        button.setTextSize(FontSizes.getButtonTextSize());
        button.setTextSize(14F);
        return button;
    }

    /**
     * Same look as createSecondaryButton, but the label is the caller's buttonName uppercased.
     * buttonName must be non-null or toUpperCase throws.
     */
    public static Button createNamedButton(Context context, String buttonName) {
        int padding = CustomizationUtil.convertDpToPixel(15, context);
        Button button = new Button(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, context),
                0);
        params.gravity = Gravity.RIGHT;
        button.setLayoutParams(params);
        button.setText(AdsDialogStrings.getInstance(context).defaultButtonText);
        button.setTextColor(CalldoradoApplication.dH4(context).gtD().JWI());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setPadding(padding, padding, padding, padding);
        button.setText(buttonName.toUpperCase(Locale.getDefault()));
        button.setTextSize(FontSizes.getButtonTextSize());
        button.setTextSize(14F);
        return button;
    }

    /**
     * Builds the star bar used by showRatingDialog. It sits 10dp in from the sides with 15dp above
     * and below, uses whole stars only and starts at score 1.0.
     */
    private static CustomRatingBar createRatingBar(final Context ctx, final RatingChangeListener callbacks) {
        CustomRatingBar ret = new CustomRatingBar(ctx);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Set margins (left, top, right, bottom)
        params.setMargins(
                CustomizationUtil.convertDpToPixel(10, ctx),
                CustomizationUtil.convertDpToPixel(15, ctx),
                CustomizationUtil.convertDpToPixel(10, ctx),
                CustomizationUtil.convertDpToPixel(15, ctx)
        );
        ret.setLayoutParams(params);
        // The "on" and "off" drawables come from the same font glyph and differ only in color.
        // Each SvgFontView is rendered into a Drawable with ViewUtil.convertViewToDrawable.
        SvgFontView svgStarOn = new SvgFontView(ctx, R.font.aftercall_rating_empty);
        svgStarOn.setColor(Color.parseColor("#66f29205"));
        svgStarOn.setSize(30);
        ret.setStarOnResource(ViewUtil.convertViewToDrawable(ctx, svgStarOn));

        SvgFontView svgStarOff = new SvgFontView(ctx, R.font.aftercall_rating_empty);
        svgStarOff.setColor(Color.parseColor("#f29205"));
        svgStarOff.setSize(30);
        ret.setStarOffResource(ViewUtil.convertViewToDrawable(ctx, svgStarOff));

        // Padding, star resources and the half-star flag are all set before setupStars() is
        // called. The starting score is applied after it.
        ret.setStarPadding(CustomizationUtil.convertDpToPixel(10, ctx));
        ret.setHalfStars(false);
        ret.setupStars();

        ret.setScore(1.0f);


        // Every score change is logged and then forwarded to callbacks, which is called without a
        // null check, so callers must pass a non-null listener.
        ret.setOnScoreChanged(new CustomRatingBar.IRatingBarCallbacks() {
            @Override
            public void d23(float v) {
                ALog.INSTANCE.d("RatingBar", "Rating: " + v);
                callbacks.onRatingChanged(v);
            }
        });


        return ret;
    }

    /**
     * Lists four delay options with radio buttons and a Cancel/Confirm row. Tapping an option
     * stores its delay in the static reminderDelayMillis. The last option opens a clock picker
     * that stores a computed delay instead. Confirm reports the stored delay and closes the
     * dialog. Cancel reports onCancelled and closes it.
     */
    public static void showReminderDialog(final Context context, final ReminderListener reminderListener) {
        // Reset on every open so a delay left over from an earlier reminder dialog or from the SMS
        // presets cannot satisfy the confirm check.
        reminderDelayMillis = 0;

        final Dialog dialog = new Dialog(context);

        // Content layout

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(
                CalldoradoApplication.dH4(context).gtD().eXA()
        );


        contentLayout.addView(createTextView(context, AdsDialogStrings.getInstance(context).reminderTitle));


        // The order here fixes the positions 0 to 3 that the switch below maps to delays.
        ArrayList<String> contenta = new ArrayList<>();
        contenta.add(AdsDialogStrings.getInstance(context).reminderFiveMinutes);
        contenta.add(AdsDialogStrings.getInstance(context).reminderThirtyMinutes);
        contenta.add(AdsDialogStrings.getInstance(context).reminderOneHour);
        contenta.add(AdsDialogStrings.getInstance(context).reminderCustomTime);

        WICAdapter wicList = new WICAdapter(context, contenta, false);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // Set margins (left, top, right, bottom)
        listParams.setMargins(0, CustomizationUtil.convertDpToPixel(15, context), 0, 0);

        ListView smsList = new ListView(context);




        // All three gradient stops use the same foo() color, so each divider draws as a solid 1dp
        // line.
        int startColor = CalldoradoApplication.dH4(context).gtD().foo();
        int middleColor = CalldoradoApplication.dH4(context).gtD().foo();
        int endColor = CalldoradoApplication.dH4(context).gtD().foo();

        int[] colors = new int[]{startColor, middleColor, endColor};

        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.RIGHT_LEFT,
                colors
        );


        smsList.setDivider(gradientDrawable);
        smsList.setDividerHeight(CustomizationUtil.convertDpToPixel(1, context));

        smsList.setBackgroundColor(CalldoradoApplication.dH4(context).gtD().eXA());
        smsList.setAdapter(wicList);
        smsList.setItemsCanFocus(true);

        wicList.setWicOptionListener(new WICAdapter.WicOptionListener() {
            @Override
            public void d23(int pos, String s) {

                // Only the row whose child index equals the tapped position gets its radio button
                // (id 2000) checked; all others are cleared. Child index and adapter position
                // match while the first row is the first visible child.
                for (int i = 0; i < smsList.getChildCount(); i++) {
                    RadioButton radioBtn = smsList.getChildAt(i).findViewById(2000);
                    if (pos == i) {
                        radioBtn.setChecked(true);
                    } else {
                        radioBtn.setChecked(false);
                    }
                }

                // The values are milliseconds: 300000 = 5 × 60 × 1000 (five minutes), 1800000 is
                // thirty minutes and 3600000 is one hour.
                switch (pos) {
                    case 0:
                        reminderDelayMillis = 300000;
                        break;
                    case 1:
                        reminderDelayMillis = 1800000;
                        break;
                    case 2:
                        reminderDelayMillis = 3600000;
                        break;
                    case 3:
                        // Until the picker returns a time, reminderDelayMillis keeps whatever an
                        // earlier tap set. For example, after tapping 30 minutes and then custom,
                        // confirming before picking a time sends 1800000. If nothing was tapped
                        // first, confirm does nothing.
                        showTimePicker(context, new TimeDiffListener() {
                            @Override
                            public void onTimeDiffSelected(long millis) {
                                reminderDelayMillis = millis;
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        contentLayout.addView(smsList, listParams);

        // This row has no spacer, so the cancel button is child 0 and confirm is child 1.
        LinearLayout buttonsLayout = createButtonRow(context);

        buttonsLayout.addView(createActionButton(context));
        buttonsLayout.addView(createNamedButton(context, AdsDialogStrings.getInstance(context).reminderConfirmText));

        contentLayout.addView(buttonsLayout);

        // Set the content view

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentLayout);

        // Set the dialog width
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        dialog.show();

        Button negativeButton = (Button) buttonsLayout.getChildAt(0);
        Button positiveButton = (Button) buttonsLayout.getChildAt(1);

        // Add click listeners

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the method parameter, not the static field of the same name.
                if (reminderListener != null) {
                    reminderListener.onCancelled();
                }
                dialog.dismiss();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ALog.INSTANCE.d(TAG, "send button pressed 2");

                // reminderDelayMillis is static and is reset to 0 when the dialog opens, so only
                // an option chosen in this dialog lets this button confirm.
                // While it is 0 a tap does nothing and the dialog stays open.
                if (reminderDelayMillis != 0) {
                    if (reminderListener != null) {
                        reminderListener.onOptionSelected(
                                reminderDelayMillis
                        );
                    }
                    dialog.dismiss();

                }
            }
        });
    }

    /**
     * Shows url in a WebView with JavaScript enabled. The WebView is inset 25dp on three sides and
     * 50dp at the bottom, inside a transparent full-screen window, and a round black close button
     * sits at the top-right.
     */
    public static void showWebPage(final Context context, String url) {
        final Dialog dialog = new Dialog(context);

        // Main container
        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        mainLayout.setBackgroundColor(Color.TRANSPARENT);

        // Inner RelativeLayout with margins
        RelativeLayout innerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // Set the margins: left, top, right, bottom
        innerLayoutParams.setMargins(
                CustomizationUtil.convertDpToPixel(25, context),
                CustomizationUtil.convertDpToPixel(25, context),
                CustomizationUtil.convertDpToPixel(25, context),
                CustomizationUtil.convertDpToPixel(50, context)
        );
        innerLayout.setLayoutParams(innerLayoutParams);

        // WebView
        WebView webView = new WebView(context);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            // Returning true after loading the URL in the same view keeps every followed link
            // inside this dialog instead of handing it to another app.
            @Override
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
        webView.loadUrl(url);
        innerLayout.addView(webView);

        mainLayout.addView(innerLayout);

        // Close button (using SvgFontView)
        SvgFontView closeButton = new SvgFontView(context, R.font.exit_cross);
        closeButton.setColor(Color.WHITE);
        closeButton.setSize(15);

        // Set padding
        int padding = CustomizationUtil.dpToPx(context, 10);
        closeButton.setPadding(padding, padding, padding, padding);

        // Create a circular background drawable
        GradientDrawable shape = new GradientDrawable();
        // A corner radius larger than half the button's side rounds the whole shape, which makes
        // the small close button a circle.
        shape.setCornerRadius(CustomizationUtil.dpToPx(context, 80));  // Make it circular

        shape.setColor(Color.BLACK);          // Set background color

        closeButton.setBackgroundDrawable(shape);

        // Position the close button at the top-right with half overlapping
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // The button is pinned to the top-right of mainLayout, not of the inset WebView.
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // The offset is half the 25dp inset, using integer division, so the button straddles the
        // WebView's top-right corner. For example, if the inset converts to 75px, the margin is
        // 37px.
        closeButtonParams.setMargins(
                0,
                (CustomizationUtil.convertDpToPixel(25, context)) / 2,
                (CustomizationUtil.convertDpToPixel(25, context)) / 2, 0
        );
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setClickable(true);
        // Add close button to main layout
        mainLayout.addView(closeButton);

        // Close button click listener
        closeButton.setOnClickListener(v -> dialog.dismiss());

        // Set the content view
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mainLayout);

        // Set the dialog to full screen
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // copyFrom keeps the existing window attributes and changes only width and height to the
        // screen size from DeviceUtil.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = DeviceUtil.getScreenWidth(context);
        layoutParams.height = DeviceUtil.getScreenHeight(context);
        dialog.getWindow().setAttributes(layoutParams);

        dialog.show();
    }


    /**
     * Opens a 24-hour picker preset to the current time. On confirm it turns the chosen hour and
     * minute into a delay from the moment the picker was opened and passes it to timeDiffListener.
     */
    private static void showTimePicker(final Context context, final TimeDiffListener timeDiffListener) {
        Calendar currentTime = Calendar.getInstance();
        int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
        int currentMinute = currentTime.get(Calendar.MINUTE);

        timePickerDialog = new TimePickerDialog(context, (view, hourOfDay, minute) -> {
            // Create a Calendar object with the selected time
            Calendar selectedTime = Calendar.getInstance();
            selectedTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedTime.set(Calendar.MINUTE, minute);

            // Calculate the time difference in milliseconds
            long timeDiffInMillis = selectedTime.getTimeInMillis() - currentTime.getTimeInMillis();

            // A negative difference means the selected time has already passed today, so it is taken as the same time tomorrow
            if (timeDiffInMillis < 0) {
                // 24 × 60 × 60 × 1000 = 86,400,000 fits in an int. In the example above,
                // -54,910,000 + 86,400,000 gives 31,490,000 ms, about 8h45m.
                timeDiffInMillis += 24 * 60 * 60 * 1000;
            }

            ALog.INSTANCE.d(TAG, "timeDiff " + timeDiffInMillis);

            if (timeDiffListener != null) {
                timeDiffListener.onTimeDiffSelected(timeDiffInMillis);
            }

            // The static field refers to the picker created in this call, so the callback closes
            // its own dialog.
            timePickerDialog.dismiss();

        }, currentHour, currentMinute, true);

        // The title is set before show() so it appears from the first frame.
        timePickerDialog.setTitle(AdsDialogStrings.getInstance(context).timePickerTitle);

        timePickerDialog.show();
    }

    /**
     * Builds and returns the SMS reply panel: a header, a prefilled custom-message field, three
     * preset replies and a cancel/send row, all on a rounded background. A preset tap sends that
     * text right away. Send forwards non-empty typed text and also stores it. Neither button
     * dismisses the panel, so the caller closes it through the returned Dialog. smsDialogListener
     * is used without a null check in the preset and send paths, so it must be non-null.
     */
    public static Dialog showQuickSmsDialog2(final Activity activity, boolean darkMode, SmsDialogListener smsDialogListener) {
        ALog.INSTANCE.d(TAG, "showQuickSmsDialog()");
        // Set before anything else because the focus listener, setImeVisibility and
        // showKeyboardRunnable all read it later.
        appContext = activity;
        final Dialog dialog = new Dialog(activity);

        FrameLayout rootLayout = new FrameLayout(activity);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        params.gravity = Gravity.CENTER;
        int padding = CustomizationUtil.convertDpToPixel(15, activity);
        int contentPadding = CustomizationUtil.convertDpToPixel(5, activity);
        rootLayout.setPadding(
                CustomizationUtil.dpToPx(activity, 8),
                CustomizationUtil.dpToPx(activity, 8),
                CustomizationUtil.dpToPx(activity, 8),
                CustomizationUtil.dpToPx(activity, 4)
        );
        rootLayout.setLayoutParams(params);
        rootLayout.setBackgroundColor(
                CalldoradoApplication.dH4(appContext).gtD().eXA());



        // Wrapping body content in TranslucentContentLayout
        FrameLayout.LayoutParams translucentParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        translucentParams.gravity = Gravity.CENTER;

        // This ScrollView is never added to the layout
        ScrollView scrollView = new ScrollView(activity);
        FrameLayout.LayoutParams scrollViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        scrollView.setLayoutParams(scrollViewParams);
        LinearLayout translucentContentLayout = new LinearLayout(activity);

        translucentContentLayout.setOrientation(LinearLayout.VERTICAL);
        translucentContentLayout.setBackgroundColor(
                CalldoradoApplication.dH4(appContext).gtD().eXA()
        );



        LinearLayout bodyLayout = new LinearLayout(activity);
        // Top padding is 15dp minus 5dp, so the body starts 10dp down while the sides keep 15dp.
        bodyLayout.setPadding(padding, padding - contentPadding, padding, 0);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setBackgroundColor(
                CalldoradoApplication.dH4(appContext).gtD().eXA()
        );

        TextView quickReplyHeader = createTextView(activity, AdsDialogStrings.getInstance(activity).quickReplyTitle);
        quickReplyHeader.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
        quickReplyHeader.setTextColor(
                CalldoradoApplication.dH4(appContext).gtD().foo()
        );
        bodyLayout.addView(quickReplyHeader);

        FrameLayout customMessageFrameLayout = new FrameLayout(activity);
        customMessageFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        ListView quickReplyList = new ListView(activity);

        LinearLayout customMessageLayout = new LinearLayout(activity);
        // The cancel/send row is 20dp tall with a 20dp bottom margin. The focus listener below
        // changes its top margin on narrow screens.
        LinearLayout.LayoutParams customMessageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(20, activity));
        customMessageLayoutParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(20, activity));
        customMessageLayout.setLayoutParams(customMessageLayoutParams);
        customMessageLayout.setBackgroundColor(
                CalldoradoApplication.dH4(appContext).gtD().eXA()
        );
        customMessageInput = (AppCompatEditText) activity.getLayoutInflater().inflate(R.layout.cdo_edittext_material, null);

        int[][] states1 = new int[][]{
                new int[]{-android.R.attr.state_focused}, // Not focused
                new int[]{android.R.attr.state_focused}   // Focused
        };


        int[] colors1 = new int[]{
                CalldoradoApplication.dH4(appContext).gtD().FfE(), // Not focused color
                CalldoradoApplication.dH4(appContext).gtD().FfE()    // Focused color
        };

        // Apply the ColorStateList to the EditText
        ColorStateList colorStateList1 = new ColorStateList(states1, colors1);
        customMessageInput.setSupportBackgroundTintList(colorStateList1);

        customMessageInput.setHintTextColor(CalldoradoApplication.dH4(appContext).gtD().foo());

        customMessageInput.setTextColor(
                CalldoradoApplication.dH4(appContext).gtD().foo()
        );
        customMessageInput.setHint(AdsDialogStrings.getInstance(activity).customMessageHint);
        customMessageInput.setMaxLines(2);
        customMessageInput.setTextSize(15);
        customMessageInput.setFocusable(true);
        // Focus on the field shows the keyboard and loss of focus hides it. On screens whose
        // reported width is at most 480, the preset list is hidden while typing and shown again
        // afterwards. The row params are re-applied so the new 10dp top margin takes effect.
        customMessageInput.setOnFocusChangeListener((view, hasFocus) -> {
            setImeVisibility(rootLayout, hasFocus);
            if (DeviceUtil.getScreenWidth(activity) <= 480) {
                if (hasFocus) {
                    quickReplyList.setVisibility(View.GONE);
                } else {
                    quickReplyList.setVisibility(View.VISIBLE);
                }
                customMessageLayoutParams.setMargins(0, CustomizationUtil.convertDpToPixel(10, activity), 0, CustomizationUtil.convertDpToPixel(20, activity));
                customMessageLayout.setLayoutParams(customMessageLayoutParams);
            }
        });
        customMessageInput.clearFocus();
        // A tap on the field requests focus, which triggers the listener above and opens the
        // keyboard.
        customMessageInput.setOnClickListener(view -> customMessageInput.requestFocus());


        FrameLayout.LayoutParams edittextLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        edittextLayoutParams.setMargins(
                0,
                contentPadding,
                0,
                0
        );

        customMessageInput.setLayoutParams(edittextLayoutParams);
        // The field starts with the text returned by jx1().ojd().JWI().
        String defaultText = CalldoradoApplication.dH4(activity).jx1().ojd().JWI();
        customMessageInput.setText(defaultText);
        customMessageFrameLayout.addView(customMessageInput);
        bodyLayout.addView(customMessageFrameLayout);


        // The preset order fixes positions 0 to 2 in the switch of the option listener.
        ArrayList<String> contenta = new ArrayList<>();
        contenta.add(AdsDialogStrings.getInstance(activity).quickReplyFirst);
        contenta.add(AdsDialogStrings.getInstance(activity).quickReplySecond);
        contenta.add(AdsDialogStrings.getInstance(activity).quickReplyThird);
        // Add an invisible LinearLayout to capture focus
        LinearLayout hiddenFocusView = new LinearLayout(activity);
        hiddenFocusView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        hiddenFocusView.setFocusable(true);
        hiddenFocusView.setFocusableInTouchMode(true);

        // Add the hidden focus view to the layout
        bodyLayout.addView(hiddenFocusView);

        // Request focus for the hidden view to prevent auto focus on the input field
        hiddenFocusView.requestFocus();




        WICAdapter wicList = new WICAdapter(activity, contenta, true);

        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT
        );


        // Set margins (left, top, right, bottom)
        listParams.setMargins(0, CustomizationUtil.convertDpToPixel(5, activity), 0, 0);
        // setDividerHeight takes pixels, so this divider is one physical pixel thick, unlike the
        // 1dp divider in the reminder dialog.
        quickReplyList.setDivider(new ColorDrawable(CalldoradoApplication.dH4(appContext).gtD().FfE()));
        quickReplyList.setDividerHeight(1);
        quickReplyList.setAdapter(wicList);
        quickReplyList.setItemsCanFocus(true);

        wicList.setWicOptionListener(new WICAdapter.WicOptionListener() {
            @Override
            public void d23(int pos, String s) {
                ALog.INSTANCE.d(TAG, "setWicOptionListener    pos = " + pos + ",     item = " + s);
                ALog.INSTANCE.d(TAG, "send button pressed 1");

                // A tapped preset sends its text immediately through onMessageSent. The send
                // button is not involved.
                selectedMessage = s;


                if (s != null) {
                    smsDialogListener.onMessageSent(s);
                }



                // Positions 0 to 2 also write 5, 30 or 60 minutes into the shared
                // reminderDelayMillis. A later reminder dialog resets it to 0 when it opens.
                switch (pos) {
                    case 0:
                        reminderDelayMillis = 300000;
                        break;
                    case 1:
                        reminderDelayMillis = 1800000;
                        break;
                    case 2:
                        reminderDelayMillis = 3600000;
                        break;
                    default:
                        break;
                }

                if (!TextUtils.isEmpty(cdoEventName)) {
                    CalldoradoStats.dispatchCDOEvent(activity, cdoEventName);
                }
            }
        });

        bodyLayout.addView(quickReplyList, listParams);
        customMessageLayout.setOrientation(LinearLayout.HORIZONTAL);

        View dummyView = new View(activity);
        LinearLayout.LayoutParams dummyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        dummyParams.weight = 1.0f;
        dummyView.setLayoutParams(dummyParams);
        customMessageLayout.addView(dummyView);

        customMessageLayout.addView(createTextButton(activity));
        customMessageLayout.addView(createFlatButton(activity));

        // Children are the weighted dummy view at 0, the cancel text button at 1 and the send flat
        // button at 2.
        TextView cancelButton = (TextView) customMessageLayout.getChildAt(1);
        TextView sendButton = (TextView) customMessageLayout.getChildAt(2);


        sendButton.setClickable(true);

        sendButton.setOnClickListener(v -> {
            ALog.INSTANCE.d(TAG, "sending custom message: " + customMessageInput.getText().toString());
            selectedMessage = customMessageInput.getText().toString();
            // The event is dispatched on every send tap, even when the typed text turns out empty.
            if (!TextUtils.isEmpty(cdoEventName)) {
                CalldoradoStats.dispatchCDOEvent(activity, cdoEventName);
            }

            // Empty text is neither sent nor stored. Non-empty text goes to the listener first and
            // is then passed to jx1().ojd().WEa().
            if (!TextUtils.isEmpty(selectedMessage)) {
                smsDialogListener.onMessageSent(selectedMessage);
                CalldoradoApplication.dH4(activity).jx1().ojd().WEa(selectedMessage);
            }
        });


        cancelButton.setOnClickListener(v -> {

            // This reads the static reminderListener, which showReminderDialog does not assign.
            if (reminderListener != null) {
                reminderListener.onCancelled();
            }

            if (smsDialogListener != null) {
                ALog.INSTANCE.d(TAG, "Cancel button pressed 11");

                smsDialogListener.onCancelled();
                if (!TextUtils.isEmpty(cdoEventName)) {
                    CalldoradoStats.dispatchCDOEvent(activity, cdoEventName);
                }
            }
        });

        // The same FrameLayout params object is reused when adding to both the LinearLayout and
        // the FrameLayout root.
        translucentContentLayout.addView(bodyLayout, translucentParams);

        translucentContentLayout.addView(customMessageLayout);
        rootLayout.addView(translucentContentLayout, translucentParams);

        // Set up rounded gradient background for the content
        int blackColor = CalldoradoApplication.dH4(appContext).gtD().eXA();
        int transparentBlack = CalldoradoApplication.dH4(appContext).gtD().eXA();

        GradientDrawable gradientDrawable2 = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{blackColor, transparentBlack}
        );
        gradientDrawable2.mutate();
        float radius2 = CustomizationUtil.dpToPx(activity, 5);
        // GradientDrawable expects eight values, an x and a y radius for each corner in the order
        // top-left, top-right, bottom-right, bottom-left, so all four corners get 5dp.
        float[] radii2 = new float[]{radius2, radius2, radius2, radius2, radius2, radius2, radius2, radius2};
        gradientDrawable2.setCornerRadii(radii2);
        rootLayout.setBackgroundDrawable(gradientDrawable2);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootLayout);

        // Taps outside the panel do not close it, so it closes only through the returned Dialog or
        // the system cancel path.
        dialog.setCanceledOnTouchOutside(false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Pixels divided by dots per inch give the physical size. For example, 1080×2340 px at 400
        // dpi gives 2.7 × 5.85 inches and a diagonal of about 6.44, which falls into the
        // smaller-device branch.
        float yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        float xInches = displayMetrics.widthPixels / displayMetrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        ALog.INSTANCE.d(TAG, "optinDialog: xInches = " + xInches + ",        yInches = " + yInches);
        // Large screens get a window 60% of the screen width. Smaller ones get 90%, so the example
        // above gives 972px.
        if (diagonalInches >= 6.5) {
            // 6.5inch device or bigger
            dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            // Showing a dialog on a finishing activity can fail because its window is going away,
            // so show is skipped then. The Dialog is still returned.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } else {
            // smaller device
            dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!activity.isFinishing()) {
                dialog.show();
            }
        }
        // The window background is cleared so only the rounded drawable on rootLayout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    /**
     * Shows or hides the soft keyboard for the SMS panel. Showing is posted to rootLayout so it
     * runs after the focus change completes. Hiding first removes any pending show, so a quick
     * focus in and out cannot reopen the keyboard.
     */
    private static void setImeVisibility(final FrameLayout rootLayout, boolean isVisible) {
        ALog.INSTANCE.d(TAG, "setImeVisibility    visible = " + isVisible);
        if (isVisible) {
            rootLayout.post(showKeyboardRunnable);
        } else {
            InputMethodManager imm;
            rootLayout.removeCallbacks(showKeyboardRunnable);
            if ((imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE)) != null) {
                imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
            }
        }
    }

    /**
     * Asks the input method service, reached through the static appContext, to show the keyboard
     * for the static customMessageInput. It is posted by setImeVisibility and depends on both
     * fields being set by showQuickSmsDialog2.
     */
    private static Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm;
            if ((imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE)) != null) {
                imm.showSoftInput(customMessageInput, 0);
            }
        }
    };


}
