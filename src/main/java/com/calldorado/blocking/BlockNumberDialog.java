/*
 * Builds and shows a dialog where the user picks a country calling prefix and types an optional
 * number, then stores the pair as a block entry. On onCreate, buildLayout assembles the whole view
 * tree in code: a title, a message, a row with a country label and a numeric input, and cancel and
 * save buttons. The prefix starts as the device country's prefix. The picker click listeners and
 * callbacks replace it through the package-visible fields countryDialog, countryLabel, prefixLabel
 * and prefix. Save reads prefix and the typed digits, inserts a block through BlockDbHandler
 * unless an equal one is already stored, and dismisses.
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
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.ViewUtil;

import com.calldorado.log.ClogLogger;
import unnamed.DimensionConfig;
import unnamed.LocalizedStrings;

public class BlockNumberDialog extends Dialog
{

    /**
     * Log tag shared with the listener and callback classes of this package.
     */
    static final String TAG = "BlockNumberDialog";
    /**
     * Stays null until a tap on the country row creates a picker; the picker callbacks dismiss it
     * through this field.
     */
    CountryPickerDialog countryDialog = null;
    /**
     * Dialing prefix without the leading "+", read by the save handler; an empty value makes save
     * refuse and keep the dialog open.
     */
    String prefix = "";
    Context context;
    /**
     * Always assigned by buildLayout, as an emoji flag or as code-plus-prefix text; the picker
     * callbacks rewrite its text.
     */
    TextView countryLabel;
    /**
     * Created only on API 23+, so it is null below that, which PrefixCountryCallback checks before
     * writing to it.
     */
    TextView prefixLabel;


    protected BlockNumberDialog(Context context)
    {
        super(context);
        this.context = context;
    }


    /**
     * Returns the root view for setContentView, with a rounded background; it uses
     * getLayoutInflater, so it runs from onCreate once the dialog exists.
     */
    private View buildLayout()
    {


        final LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams vertParams;
        container.setOrientation(LinearLayout.VERTICAL);
        vertParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setPadding(CustomizationUtil.convertDpToPixel(DimensionConfig.getEdgePaddingDp(), context), CustomizationUtil.convertDpToPixel(10, context),
                CustomizationUtil.convertDpToPixel(DimensionConfig.getEdgePaddingDp(), context), CustomizationUtil.convertDpToPixel(10, context));
        container.setLayoutParams(vertParams);

        vertParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        FrameLayout topRow = new FrameLayout(context);
        topRow.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        TextView title = new TextView(context);
        title.setText(LocalizedStrings.getInstance(context).blockPrefixTitle);
        title.setTextSize(DimensionConfig.getTitleTextSize());
        title.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        title.setPadding(0, CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context));
        topRow.addView(title);

        container.addView(topRow, vertParams);

        vertParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        TextView message = new TextView(context);
        message.setText(LocalizedStrings.getInstance(context).blockPrefixMessage);
        message.setTextSize(DimensionConfig.getSmallTextSize());
        message.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        contentLayout.addView(message);


        LinearLayout secondRow = new LinearLayout(context);
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        secondRow.setPadding(0, CustomizationUtil.convertDpToPixel(DimensionConfig.getVerticalPaddingDp(), context), 0, CustomizationUtil.convertDpToPixel(DimensionConfig.getVerticalPaddingDp(), context));
        secondRow.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);


        LinearLayout rowContainer = new LinearLayout(context);
        rowContainer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        cellParams.gravity = Gravity.CENTER_VERTICAL;

        // Device country code
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null when there is no telephony service or no network country; uppercased because
        // getFlagEmoji works on capital letters.
        String countryCodeValue = tm != null ? tm.getNetworkCountryIso() != null ? tm.getNetworkCountryIso().toUpperCase() : null : null;

        // Fall back to the locale's country, then to US
        if (countryCodeValue == null || countryCodeValue.isEmpty()) {
            // With no network country, the locale's region is used, e.g. a locale en_GB gives
            // "GB"; only an empty region falls through to "US".
            countryCodeValue = context.getResources().getConfiguration().locale.getCountry().toUpperCase();
            if (countryCodeValue == null || countryCodeValue.isEmpty()) {
                countryCodeValue = "US";
            }
        }

        // Sets the default that save uses when the user never opens the picker; the same lookup
        // feeds both labels below.
        prefix = TelephonyUtil.getPhonePrefix(countryCodeValue.toLowerCase());// default value

        ClogLogger.logDebug(TAG, "Device country code = " + countryCodeValue);
        String emojiFlag = null;
        try {
            // A code shorter than two characters makes getFlagEmoji throw, and the catch leaves
            // emojiFlag null so the text branch is taken.
            emojiFlag = getFlagEmoji(countryCodeValue);
        } catch (Exception e) {
            ClogLogger.logDebug(TAG, "Failed to find an emoji flag for countryCode: " + countryCodeValue);
        }

        // The flag branch needs both API 23+ and a non-empty flag; otherwise the label shows the
        // code and prefix as text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && emojiFlag != null && !emojiFlag.isEmpty()) {
            /*
                Flag label that opens the country picker
             */
            countryLabel = new TextView(context);
            countryLabel.setTextSize(CustomizationUtil.convertDpToPixel(14, context));
            countryLabel.setText(emojiFlag);

            // Give the flag a fixed width
            ViewUtil.correctWidth(countryLabel, 90);

            // The whole row opens the picker; PrefixClickListener's callback rewrites the flag and
            // the separate prefixLabel.
            rowContainer.setOnClickListener(new PrefixClickListener(BlockNumberDialog.this));

            rowContainer.addView(countryLabel, cellParams);
        } else {

            /*
                Without an emoji flag the country code and prefix are shown as text.
                The whole row opens the country picker.
             */
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
            params.setMargins(0, 0, CustomizationUtil.convertDpToPixel(20, context), CustomizationUtil.convertDpToPixel(5, context));
            countryLabel = new TextView(context);
            // Label reads as the upper-case code, two spaces, "+" and the prefix;
            // FlagCountryCallback writes the same format after a pick.
            String countryPrefix = countryCodeValue + "  +" + TelephonyUtil.getPhonePrefix(countryCodeValue.toLowerCase());
            countryLabel.setText(countryPrefix);
            countryLabel.setTextSize(DimensionConfig.getSmallTextSize());
            countryLabel.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            countryLabel.setPaintFlags(countryLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            countryLabel.setGravity(Gravity.CENTER_VERTICAL);


            // The text branch uses CountryFlagClickListener, whose callback rewrites this text
            // label only.
            rowContainer.setOnClickListener(new CountryFlagClickListener(BlockNumberDialog.this));

            rowContainer.addView(countryLabel, params);

        }

        // Added on API 23+ whether or not a flag was found, so without a flag the prefix shows
        // both in countryLabel and here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            prefixLabel = new TextView(context);
            String prefixValue = "+" + TelephonyUtil.getPhonePrefix(countryCodeValue.toLowerCase());
            ClogLogger.logDebug(TAG, "countryPrefix = " + prefixValue);
            prefixLabel.setText(prefixValue);
            prefixLabel.setTextSize(DimensionConfig.getSmallTextSize());
            prefixLabel.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            prefixLabel.setPadding(CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context), 0);

            rowContainer.addView(prefixLabel, cellParams);
        }

        secondRow.addView(rowContainer, layoutParams);


        // Weight 1 lets the input take the rest of the row after the country cell.
        layoutParams = new LinearLayout.LayoutParams(CustomizationUtil.convertDpToPixel(100, context), LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.setMargins(0, 0, 0, CustomizationUtil.convertDpToPixel(0, context));

        // Inflated with no parent, so the root layout attributes from the XML are not applied; the
        // row supplies layoutParams when adding it.
        AppCompatEditText input = (AppCompatEditText) getLayoutInflater().inflate(R.layout.cdo_edittext_material, null);
        input.setHint(LocalizedStrings.getInstance(context).blockPrefixHint);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The negated attribute matches the unfocused state: the underline tint is the fixed hint
        // colour when unfocused and the text colour when focused.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_focused},
                new int[]{android.R.attr.state_focused},
        };
        int[] colors = {
                Color.parseColor("#ADAAAA"),
                CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor()
        };

        input.setSupportBackgroundTintList(new ColorStateList(states, colors));
        input.setHintTextColor(Color.parseColor("#ADAAAA"));
        input.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        input.clearFocus();

        secondRow.addView(input, layoutParams);


        contentLayout.addView(secondRow, vertParams);
        container.addView(contentLayout, vertParams);


        // A zero-size focusable view takes focus at start so the input does not, which together
        // with the hidden soft-input mode in onCreate keeps the keyboard closed.
        LinearLayout input_Layout = new LinearLayout(context);
        input_Layout.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        input_Layout.setFocusable(true);
        input_Layout.setFocusableInTouchMode(true);
        container.addView(input_Layout);
        input_Layout.requestFocus();




        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The negative right margin pulls the button row 10dp into the container's right padding.
        params.setMargins(0, CustomizationUtil.convertDpToPixel(8, context), -CustomizationUtil.convertDpToPixel(10, context), 0);
        LinearLayout emptyCell = new LinearLayout(context);
        emptyCell.setOrientation(LinearLayout.HORIZONTAL);
        // Weight 10 against the wrapper's weight 0 gives all free width to this empty cell,
        // pushing the buttons to the right end.
        LinearLayout.LayoutParams emptyCellParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);


        LinearLayout wrapper = new LinearLayout(context);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

        LinearLayout cancelCell = new LinearLayout(context);
        LinearLayout.LayoutParams cancel_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        cancelCell.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        cancelCell.setClickable(true);
        cancelCell.setPadding(CustomizationUtil.convertDpToPixel(10, context), CustomizationUtil.convertDpToPixel(5, context), CustomizationUtil.convertDpToPixel(10, context), CustomizationUtil.convertDpToPixel(5, context));
        cancelCell.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Records the cancel as a stats event before closing.
                StatsReceiver.broadcastStats(context, "call_blocking_prefix_cancel", null);
                BlockNumberDialog.this.dismiss();
            }
        });

        LinearLayout.LayoutParams cellTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cellTextParams.gravity = Gravity.CENTER;

        TextView cancel = new TextView(context);
        cancel.setText(LocalizedStrings.getInstance(context).cancelText);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancel.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        cancel.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));

        ViewUtil.setRipple(this.getContext(), cancel, false, CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        cancelCell.addView(cancel, cellTextParams);
        wrapper.addView(cancelCell, cancel_params);


        LinearLayout save_number_cell = new LinearLayout(context);
        LinearLayout.LayoutParams save_number_cell_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        save_number_cell.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        save_number_cell.setClickable(true);
        save_number_cell.setPadding(CustomizationUtil.convertDpToPixel(10, context), CustomizationUtil.convertDpToPixel(5, context), CustomizationUtil.convertDpToPixel(10, context), CustomizationUtil.convertDpToPixel(5, context));

        ViewUtil.setRipple(this.getContext(), save_number_cell, false, CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));

        save_number_cell.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Without a prefix nothing is stored and the return skips dismiss, so the dialog
                // stays open after the toast.
                if (prefix == null || prefix.isEmpty())
                {
                    Toast.makeText(context, "Failed to add number to blocked numbers", Toast.LENGTH_SHORT).show();
                    return;
                }
                String phone = input.getText().toString();

                // An empty number passes and is stored with only the prefix; any non-digit shows a
                // toast; both paths then reach dismiss.
                if (!"".equals(phone) && !phone.matches("[0-9]+"))
                {
                    Toast.makeText(context, "Failed to add number to blocked numbers", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    StatsReceiver.broadcastStats(context, "call_blocking_prefix_save", null);
                    BlockDbHandler blocks = BlockDbHandler.getInstance(context);
                    BlockObject newObj = new BlockObject(prefix, phone, 3, null);
                    // Insert happens only when isInBlockDb finds no equal entry, so saving the
                    // same prefix and number twice stores it once.
                    if (!blocks.isInBlockDb(newObj))
                    {
                        blocks.insertBlock(newObj);
                    }
                }

                BlockNumberDialog.this.dismiss();

            }
        });

        LinearLayout.LayoutParams save_number_text_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        save_number_text_params.gravity = Gravity.CENTER;
        TextView save_number = new TextView(context);
        save_number.setText(LocalizedStrings.getInstance(context).saveText);
        save_number.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        save_number.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        save_number.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));


        save_number_cell.addView(save_number, save_number_text_params);
        wrapper.addView(save_number_cell, save_number_cell_params);


        row.addView(emptyCell, emptyCellParams);
        row.addView(wrapper, wrapperParams);

        container.addView(row, params);
        // Both gradient colours are the same background colour, so the fill is solid; the drawable
        // is used for its corner radii.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor(), CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor()});

        gradientDrawable.mutate();

        int radius = CustomizationUtil.convertDpToPixel(5, context);
        // Eight values are the x and y radius for each of the four corners, all 5dp.
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        container.setBackgroundDrawable(gradientDrawable);
        return container;
    }


    /**
     * Maps each of the first two letters onto the Unicode regional indicator symbols, e.g. "DK":
     * 'D' 0x44 gives 0x1F1E6+3 = 0x1F1E9, 'K' 0x4B gives 0x1F1E6+10 = 0x1F1F0, and the pair
     * renders as a flag. Lower-case letters land outside that range, and fewer than two characters
     * throws StringIndexOutOfBoundsException, which both callers catch.
     */
    final String getFlagEmoji(String countryCode)
    {
        int firstLetter = Character.codePointAt(countryCode, 0) - 0x41 + 0x1F1E6;
        int secondLetter = Character.codePointAt(countryCode, 1) - 0x41 + 0x1F1E6;

        return new String(Character.toChars(firstLetter)) + new String(Character.toChars(secondLetter));
    }

    @Override
    public Window getWindow()
    {
        return super.getWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(buildLayout());

        if (getWindow() != null)
        {
            // Sizes the window only after the content is set: full width, height wrapping the
            // layout.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

}
