/*
 * Shows a full-width dialog, built in code, where the user adds a number to the block list as a
 * country prefix plus digits. When the dialog is created, the device country is taken from the
 * network, then the locale, then US, and its dialling prefix is kept in phonePrefix. The country
 * label shows either a flag beside a separate prefix label or a plain text label. Each form has
 * its own click listener and picker callback, which rewrite phonePrefix and the labels. Save
 * checks the digits, stores a BlockObject with the prefix and number unless an equal one is
 * already in the database, and then closes the dialog.
 */
package com.calldorado.blocking;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.blocking.data_models.BlockObject;
import com.calldorado.data.Country;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import java.util.Locale;

import com.calldorado.log.ClogLogger;
import unnamed.DimensionConfig;
import unnamed.LocalizedStrings;

/**
 * Dialog for manually adding a number to the block list. The user picks a country for the dialling
 * prefix and types the rest of the number; Save stores the prefix and the number as separate
 * fields.
 */
public class ManualNumberDialog extends Dialog {
    /**
     * Also used as the log tag by the click listeners and country callbacks of this dialog.
     */
    static final String TAG = "ManualNumberDialog";
    /**
     * Kept from the constructor and used for every view, resource and service lookup. The nested
     * listener classes reach it through their dialog reference.
     */
    Context context;
    /**
     * Shows either the flag or the code-and-prefix text, depending on which branch
     * createContentView took. Both picker callbacks rewrite it.
     */
    TextView countryLabel;
    /**
     * Replaced by a new picker on every click of the country box. The country callbacks dismiss it
     * through this field.
     */
    CountryPickerDialog countryPicker = null;
    /**
     * Holds "+<prefix>" beside the country label on API 23 and up. FlagCountryCallback keeps it in
     * step with phonePrefix.
     */
    TextView prefixLabel;
    /**
     * Save refuses to store anything while this is empty. It is set from the device country here
     * and reset by the country callbacks.
     */
    String phonePrefix = "";

    /**
     * Protected, so only this package or a subclass can build it. The layout is made later, in
     * onCreate, not here.
     */
    protected ManualNumberDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the whole layout in code, top to bottom: the title, the country and number row, a
     * zero-size focus holder, then the Cancel and Save buttons.
     */
    private View createContentView() {



        // Outer vertical container. Its side padding comes from DimensionConfig, and its top and
        // bottom padding is 10dp converted to pixels.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(CustomizationUtil.convertDpToPixel(DimensionConfig.getEdgePaddingDp(), context), CustomizationUtil.convertDpToPixel(10, context),CustomizationUtil.convertDpToPixel(DimensionConfig.getEdgePaddingDp(), context), CustomizationUtil.convertDpToPixel(10, context));
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The title sits in a FrameLayout painted with the customised background colour, with 10dp
        // of padding above and below the text.
        FrameLayout textLayout = new FrameLayout(context);
        textLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        TextView textView = new TextView(context);
        textView.setText(LocalizedStrings.getInstance(context).titleText);
        textView.setTextSize(DimensionConfig.getTitleTextSize());
        textView.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        textView.setPadding(0,CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context));
        textLayout.addView(textView);

        linearLayout.addView(textLayout, params);

        // rowParams is reused twice: for the inner row inside tableRow, and for tableRow inside
        // the outer layout.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //Row, span width
        LinearLayout tableRow = new LinearLayout(context);
        tableRow.setOrientation(LinearLayout.VERTICAL);
        tableRow.setPadding(0,0,0,0);
        tableRow.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        //Row, span width
        LinearLayout tableRowInside = new LinearLayout(context);
        tableRowInside.setOrientation(LinearLayout.HORIZONTAL);
        tableRowInside.setPadding(0,CustomizationUtil.convertDpToPixel(DimensionConfig.getVerticalPaddingDp(), context),0,CustomizationUtil.convertDpToPixel(DimensionConfig.getVerticalPaddingDp(), context));
        tableRowInside.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        // Wrap width with match height, so the country box is only as wide as its labels while
        // being as tall as the row.
        LinearLayout.LayoutParams tableRowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //for the left box
        LinearLayout countryBox = new LinearLayout(context);
        countryBox.setOrientation(LinearLayout.HORIZONTAL);
        // Weight 0 and vertical centring are shared by the flag label and the prefix label below.
        LinearLayout.LayoutParams flagParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        flagParams.gravity = Gravity.CENTER_VERTICAL;


        // getSystemService can return null, which the next check allows for.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = null;

        // Upper-cased because toFlagEmoji only maps the letters A to Z onto flag symbols.
        if (tm != null && tm.getNetworkCountryIso() != null && !tm.getNetworkCountryIso().isEmpty())
            countryCode = tm.getNetworkCountryIso().toUpperCase();

        // Fallbacks in order: the locale's region, then "US".
        if (countryCode == null) {
            // The locale field gives the primary locale. getCountry returns an empty string when
            // no region is set, and the next check turns that into US.
            Locale current = context.getResources().getConfiguration().locale;
            countryCode = current.getCountry().toUpperCase();
        }

        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = "US";
        }

        // TelephonyUtil is given lower-case codes throughout. The result is what Save stores as
        // the prefix.
        phonePrefix = TelephonyUtil.getPhonePrefix(countryCode.toLowerCase());

        ClogLogger.logDebug(TAG, "Device country code = " + countryCode);

        // Stays null unless toFlagEmoji succeeds. The branch below reads it to choose which label
        // to build.
        String emojiFlag = null;

        // toFlagEmoji throws on a code shorter than two characters. The flag then stays null and
        // the text label below is used instead.
        try {
            emojiFlag = toFlagEmoji(countryCode);
        } catch (Exception ignored) {
            ClogLogger.logDebug(TAG, "Failed to find an emoji flag for countryCode: " + countryCode);
        }

        // The flag label is used only on API 23+ when a flag was built. Picking a country then
        // goes through FlagCountryCallback, which also updates phonePrefix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && emojiFlag != null && !emojiFlag.isEmpty()) {


            // In this branch the label holds only the flag, and the prefix goes into prefixLabel.
            countryLabel = new TextView(context);

            countryLabel.setTextSize(CustomizationUtil.convertDpToPixel(14, context));
            countryLabel.setText(emojiFlag);
            ViewUtil.correctWidth(countryLabel, 90);

            // The click listener is set on the whole countryBox, so tapping either the flag or the
            // prefix label opens the picker.
            countryBox.setOnClickListener(new FlagClickListener(this));
            countryBox.addView(countryLabel, flagParams);


        } else {
            // Text label fallback, shown as "<code>  +<prefix>" with two spaces. This is the same
            // format PrefixCountryCallback writes when a country is picked.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.FILL_PARENT,
                    0);

            // The 20dp right margin separates the label from the number field, and the 5dp bottom
            // margin lifts the label slightly.
            layoutParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(20, context), CustomizationUtil.convertDpToPixel(5, context));

            this.countryLabel = new TextView(context);

            // Example: for "SE" the prefix is looked up with "se", and with a prefix of 46 the
            // label reads "SE  +46".
            String countryLabelText = countryCode + "  +" + TelephonyUtil.getPhonePrefix(countryCode.toLowerCase());


            countryLabel.setText(countryLabelText);
            countryLabel.setTextSize(DimensionConfig.getSmallTextSize());
            countryLabel.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            // The underline marks the label as the clickable country selector.
            countryLabel.setPaintFlags(countryLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            countryLabel.setGravity(Gravity.CENTER_VERTICAL);

            // As in the flag branch, the listener goes on the box rather than on the label alone.
            countryBox.setOnClickListener(new PrefixClickListener(this));


            countryBox.addView(countryLabel, layoutParams);

        }

        // Below API 23 prefixLabel stays null, and FlagCountryCallback checks for that before
        // using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            prefixLabel = new TextView(context);


            // Looked up from the same code as phonePrefix, so the two agree at this point. With a
            // prefix of 1 the text reads "+1".
            String countryPrefix = "+" + TelephonyUtil.getPhonePrefix(countryCode.toLowerCase());

            ClogLogger.logDebug(TAG, "countryPrefix = " + countryPrefix);


            prefixLabel.setText(countryPrefix);

            prefixLabel.setTextSize(DimensionConfig.getSmallTextSize());

            prefixLabel.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());

            // 10dp on each side keeps the prefix apart from the flag and from the number field.
            prefixLabel.setPadding(CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context), 0);


            countryBox.addView(prefixLabel, flagParams);
        }


        // The country box is added first, so it sits to the left of the number field.
        tableRowInside.addView(countryBox, tableRowLp);

        //for the middle box
        LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(CustomizationUtil.convertDpToPixel(100, context), ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        // A 100dp base width plus weight 1 lets the number field take the width the country box
        // leaves in the row.
        numberParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(0, context));
        // Inflated to get the material edit text styling. The cast needs the layout's root to be
        // an AppCompatEditText.
        final AppCompatEditText numberEdit = (AppCompatEditText) getLayoutInflater().inflate(R.layout.cdo_edittext_material, null);

        numberEdit.setHint(LocalizedStrings.getInstance(context).hintText);
        // Save still checks the text against a digits-only pattern, so it does not rely on this
        // input type alone.
        numberEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The first matching state wins. The underline is grey while unfocused and the accent
        // colour while focused.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_focused},
                new int[]{android.R.attr.state_focused}
        };
        int[] colors = new int[]{
                Color.parseColor("#ADAAAA"),
                CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context)
        };

        // The support tint setter works on AppCompatEditText at every API level, while the
        // platform background tint setter needs API 21.
        numberEdit.setSupportBackgroundTintList(new ColorStateList(states, colors));
        numberEdit.setHintTextColor(Color.parseColor("#ADAAAA"));
        numberEdit.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        // The field starts without focus. The zero-size view below is the one that requests focus.
        numberEdit.clearFocus();

        tableRowInside.addView(numberEdit, numberParams);

        // The inner horizontal row is wrapped in the vertical tableRow before it joins the outer
        // layout, both at full width.
        tableRow.addView(tableRowInside, rowParams);
        linearLayout.addView(tableRow, rowParams);

        //Invisible focusable view that takes the initial focus away from the number field
        LinearLayout dummyLayout = new LinearLayout(context);
        dummyLayout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        dummyLayout.setFocusable(true);
        dummyLayout.setFocusableInTouchMode(true);
        linearLayout.addView(dummyLayout);
        // Together with SOFT_INPUT_STATE_ALWAYS_HIDDEN in onCreate, this keeps the keyboard closed
        // until the user taps the number field.
        dummyLayout.requestFocus();

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative right margin lets the button row reach 10dp into the outer layout's right
        // padding.
        buttonParams.setMargins(0, CustomizationUtil.convertDpToPixel(8, context), -CustomizationUtil.convertDpToPixel(10, context), 0);

        // A horizontal row holding the spacer on the left and then the two buttons.
        LinearLayout blockButton = new LinearLayout(context);
        blockButton.setOrientation(LinearLayout.HORIZONTAL);
        //Empty filler that pushes the buttons to the right
        LinearLayout spacerLayout = new LinearLayout(context);
        spacerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Width 0 with weight 10 gives the spacer all the free width. buttonLayout has weight 0,
        // so the buttons end up at the right edge.
        LinearLayout.LayoutParams blockParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 10);


        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);

        //CANCEL button
        LinearLayout cancelbtnlayout = new LinearLayout(context);
        // Weight 1 inside buttonLayout, which wraps its content, so the two buttons share only
        // their own combined width.
        LinearLayout.LayoutParams cancelLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        cancelbtnlayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        cancelbtnlayout.setClickable(true);
        // 10dp of side padding and 5dp of top and bottom padding around the text make up the touch
        // area.
        cancelbtnlayout.setPadding(CustomizationUtil.convertDpToPixel(10, context), CustomizationUtil.convertDpToPixel(5, context), CustomizationUtil.convertDpToPixel(10, context), CustomizationUtil.convertDpToPixel(5, context));
        cancelbtnlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel event is broadcast before dismiss, so it is reported even though
                // nothing is saved.
                StatsReceiver.broadcastStats(context, "call_blocking_manual_cancel", null);
                dismiss();
            }
        });
        // Same accent-colour ripple as the Save area below.
        ViewUtil.setRipple(getContext(), cancelbtnlayout, false, CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        LinearLayout.LayoutParams cancelTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelTextViewParams.gravity = Gravity.CENTER;
        TextView cancelText = new TextView(context);
        cancelText.setText(LocalizedStrings.getInstance(context).cancelText);
        // Uses an explicit dip unit, unlike the title and labels, which use the default sp unit of
        // setTextSize(float).
        cancelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancelText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        cancelText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        cancelbtnlayout.addView(cancelText, cancelTextViewParams);
        buttonLayout.addView(cancelbtnlayout, cancelLayoutParams);

        //SAVE button
        LinearLayout savebtnlayout = new LinearLayout(context);
        LinearLayout.LayoutParams saveLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        savebtnlayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        savebtnlayout.setClickable(true);
        savebtnlayout.setPadding(CustomizationUtil.convertDpToPixel(10, context), CustomizationUtil.convertDpToPixel(5, context), CustomizationUtil.convertDpToPixel(10, context), CustomizationUtil.convertDpToPixel(5, context));
        ViewUtil.setRipple(getContext(), savebtnlayout, false, CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        savebtnlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no prefix nothing is stored, and the dialog stays open after the toast.
                if (phonePrefix == null || phonePrefix.isEmpty()) {
                    // The toast text is a fixed English string, not taken from LocalizedStrings.
                    Toast.makeText(context, "Failed to add number to blocked numbers", Toast.LENGTH_SHORT).show();
                } else {
                    String number = numberEdit.getText().toString();
                    // Empty text is accepted and stored with the prefix alone. Any non-digit
                    // fails: "0701" passes, while "+46" or "07 01" shows the toast.
                    if ("".equals(number) || number.matches("[0-9]+")) {
                        // The stat is sent before the database check, so a duplicate still counts
                        // as a save.
                        StatsReceiver.broadcastStats(context, "call_blocking_manual_save", null);

                        BlockDbHandler db = BlockDbHandler.getInstance(context);
                        // Prefix and digits are stored separately, for example "46" and
                        // "701234567". The values 4 and null are passed to BlockObject as they
                        // are.
                        BlockObject newBlock = new BlockObject(phonePrefix, number, 4, null);
                        // Duplicates are not inserted again. The dialog still closes as if saved.
                        if (!db.isInBlockDb(newBlock)) {
                            db.insertBlock(newBlock);
                        }
                    } else {
                        // After this toast the code falls through to dismiss, so the dialog closes
                        // and the typed text is lost.
                        Toast.makeText(context, "Failed to add number to blocked numbers", Toast.LENGTH_SHORT).show();
                    }

                    // Reached after a save, a duplicate or a rejected number alike.
                    dismiss();
                }
            }
        });
        LinearLayout.LayoutParams saveTextViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        saveTextViewParams.gravity = Gravity.CENTER;
        TextView saveText = new TextView(context);
        saveText.setText(LocalizedStrings.getInstance(context).saveText);
        saveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        saveText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        saveText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        savebtnlayout.addView(saveText, saveTextViewParams);
        buttonLayout.addView(savebtnlayout, saveLayoutParams);

        // Spacer first, then the buttons, so Cancel sits to the left of Save at the right edge.
        blockButton.addView(spacerLayout, blockParams);
        blockButton.addView(buttonLayout, buttonLayoutParams);

        linearLayout.addView(blockButton, buttonParams);

        // Two identical colour stops make a solid fill; the drawable is only used to get rounded
        // corners.
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor(), CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor()});
        shape.mutate();
        int radius = CustomizationUtil.convertDpToPixel(5, context);
        // Eight values are x/y radius pairs for the four corners, top-left first, all 5dp.
        shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        // setBackgroundDrawable is the older name of setBackground. It puts the rounded shape
        // behind the whole dialog content.
        linearLayout.setBackgroundDrawable(shape);

        return linearLayout;
    }

    /**
     * Turns a two-letter upper-case code into a pair of Unicode regional indicator symbols, which
     * render as a flag. 0x1F1E6 is the symbol for 'A'. Example: "US" gives 'U' 0x55 - 0x41 = 20,
     * so 0x1F1FA, and 'S' gives 0x1F1F8. Each symbol takes two chars, so the result is 4 chars
     * long. Lower-case letters fall outside the indicator range. A code shorter than two
     * characters throws, and callers catch that.
     */
    final String toFlagEmoji(String countryCode) {
        int zero = 0x1F1E6;
        // Only the first two characters are read, so a longer string such as "USA" still gives the
        // flag for "US".
        int first = Character.codePointAt(countryCode, 0) + zero - 'A';
        int second = Character.codePointAt(countryCode, 1) + zero - 'A';
        return new String(Character.toChars(first)) + new String((Character.toChars(second)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is built only here, so phonePrefix and the labels keep their initial
        // values until the dialog is first created when shown.
        super.onCreate(savedInstanceState);

        // Must come before setContentView; Android throws if a window feature is requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(createContentView());

        if (getWindow() != null) {
            // Stretches the dialog window to full width, with height following the content.
            getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Keeps the keyboard hidden when the dialog opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Opens the country picker when the text label is in use. Each click creates a new picker that
     * replaces the dialog's previous one.
     */
    static class PrefixClickListener implements View.OnClickListener {
        /**
         * Keeps the dialog so that the picker and its callback can reach its fields.
         */
        final ManualNumberDialog dialog;

        PrefixClickListener(ManualNumberDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            ClogLogger.logDebug(ManualNumberDialog.TAG, "Clicked country selector");
            assert dialog.countryPicker != null;
            // The callback is given this listener and reaches the dialog through its dialog field.
            dialog.countryPicker = new CountryPickerDialog(dialog.context, new PrefixCountryCallback(
                    this));
            // The picker closes only through a selection or the back button.
            dialog.countryPicker.setCanceledOnTouchOutside(false);
            dialog.countryPicker.show();
        }
    }

    /**
     * Picker callback for the text label. It stores the prefix, rewrites the label as "<CODE>  +<zip code>" and closes
     * the picker.
     */
    static class PrefixCountryCallback implements CountryPickerDialog.BlockCountryPickerListener {
        final PrefixClickListener listener;

        PrefixCountryCallback(PrefixClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCountrySelected(Country country) {
            // Lower-cased for the TelephonyUtil lookup. The label below upper-cases it again.
            String countryCode = country.getCode().toLowerCase();
            ClogLogger.logDebug(ManualNumberDialog.TAG,
                    "countryCode " + countryCode + ",     country.getCountryZipCode() = " + country.getZipCode());
            // Example: code "de" with zip code 49 gives the label "DE  +49". The label's number
            // comes from getZipCode, while phonePrefix comes from TelephonyUtil.
            String countryCodeTxt = countryCode.toUpperCase() + "  +" + country.getZipCode();
            // This replaces the prefix that Save will store with the next number.
            listener.dialog.phonePrefix = String.valueOf(TelephonyUtil.getPhonePrefix(countryCode));
            listener.dialog.countryLabel.setText(countryCodeTxt);
            // Dismissed through the dialog's field, which PrefixClickListener set to this picker
            // before showing it.
            listener.dialog.countryPicker.dismiss();
        }
    }

    /**
     * Picker callback for the flag label. It updates the stored prefix, the prefix label and the flag,
     * then closes the picker.
     */
    static class FlagCountryCallback implements CountryPickerDialog.BlockCountryPickerListener {
        final FlagClickListener listener;

        FlagCountryCallback(FlagClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCountrySelected(Country country) {
            // Lower-cased for the prefix lookup, then upper-cased again for the flag and the
            // fallback text.
            String countryCode = country.getCode().toLowerCase();
            ClogLogger.logDebug(ManualNumberDialog.TAG, "countryCode " + countryCode);
            // The prefix is looked up from the lower-case code, the same way the dialog does it
            // initially.
            String phonePrefix = String.valueOf(TelephonyUtil.getPhonePrefix(countryCode));
            ManualNumberDialog dialog = listener.dialog;
            // Save reads this field, so the prefix applies to the next stored number.
            dialog.phonePrefix = phonePrefix;
            String emojiFlag = null;
            try {
                // toFlagEmoji needs upper-case letters to land in the regional indicator range.
                emojiFlag = dialog.toFlagEmoji(countryCode.toUpperCase());
            } catch (Exception ignored) {
                ClogLogger.logDebug(ManualNumberDialog.TAG, "Failed to find an emoji flag for countryCode: " + countryCode.toUpperCase());
            }

            // prefixLabel is null below API 23.
            if(listener.dialog.prefixLabel != null) {
                listener.dialog.prefixLabel.setText("+" + phonePrefix);
            }

            if(emojiFlag != null && !emojiFlag.isEmpty()) {
                // The flag is made of symbols, not letters, so toUpperCase leaves it unchanged.
                listener.dialog.countryLabel.setText(emojiFlag.toUpperCase());
            } else {
                // Without a flag the label shows only the upper-case code, such as "FR". The
                // prefix then appears only in prefixLabel.
                listener.dialog.countryLabel.setText(countryCode.toUpperCase());
            }

            // The picker is dismissed last, after the prefix and both labels are updated.
            listener.dialog.countryPicker.dismiss();
        }
    }
}
