/*
 * Builds a full-screen overlay where the user types a custom SMS reply, then reports the text or a
 * cancel to the callback the caller supplied. Each constructor stores one of two callback types
 * and calls setupLayout. setupLayout nests a vertical filler holding a rounded card with a title,
 * an EditText and a cancel/send button row. The button handlers pick a callback by whether the
 * context is a CallerIdActivity, or otherwise only when the configured wic type equals "a". Focus
 * on the EditText drives setImeVisibility, which shows the soft keyboard through a posted runnable
 * and hides it directly.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import unnamed.LocalizedStrings;
import unnamed.UiConstants;

public class WICCustomSmsDialog extends FrameLayout {

    private static final String TAG = "WICCustomSmsDialog";
    /**
     * Translucent black backdrop (alpha 0x88) painted across the whole overlay behind the card.
     */
    private final int backgroundColor = Color.parseColor("#88000000");
    private Context context;
    private EditText editText;
    /**
     * Set only by the first constructor and used by the button handlers when the context is not a
     * CallerIdActivity and the wic type is "a".
     */
    private WicLayoutBase.CustomSmsCallback customSmsCallbackA;
    /**
     * Set only by the second constructor and used when the context is a CallerIdActivity; the
     * other callback field stays null, so the constructor chosen has to match the kind of context
     * passed.
     */
    private CallerIdActivity.CustomSmsCallback customSmsCallbackAftercall;

    public WICCustomSmsDialog(@NonNull Context context, WicLayoutBase.CustomSmsCallback callback) {
        super(context);
        this.context = context;
        this.customSmsCallbackA = callback;
        setupLayout();
    }

    public WICCustomSmsDialog(Context context, CallerIdActivity.CustomSmsCallback callback) {

        super(context);
        this.context = context;
        this.customSmsCallbackAftercall = callback;
        setupLayout();
    }

    /**
     * Builds the whole view tree: the overlay fills its parent, the filler centres the card
     * vertically, and the card stacks title, input and buttons top to bottom in the order they are
     * added.
     */
    private void setupLayout() {
        ALog.INSTANCE.d(TAG, "creating dialog");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        setBackgroundColor(backgroundColor);
        setLayoutParams(params);

        LinearLayout filler1 = new LinearLayout(context);
        {
            filler1.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams fillerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            fillerParams.gravity = Gravity.CENTER_VERTICAL;
            filler1.setLayoutParams(fillerParams);
            filler1.setGravity(Gravity.CENTER_VERTICAL);
        }
        LinearLayout card = new LinearLayout(context);
        {
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A 24dp margin on every side keeps the card off the screen edges while it still
            // stretches to the available width.
            cardParams.setMargins(
                    CustomizationUtil.convertDpToPixel(24, context),
                    CustomizationUtil.convertDpToPixel(24, context),
                    CustomizationUtil.convertDpToPixel(24, context),
                    CustomizationUtil.convertDpToPixel(24, context));
            cardParams.gravity = Gravity.CENTER_VERTICAL;
            card.setLayoutParams(cardParams);
            card.setOrientation(LinearLayout.VERTICAL);
            int padding = CustomizationUtil.convertDpToPixel(15, context);
            // Bottom padding is zero because the button row adds its own 8dp of vertical padding.
            card.setPadding(padding, CustomizationUtil.convertDpToPixel(5, context), padding, 0);
            ViewUtil.setRoundBackground(card, Color.parseColor("#fffcf5"), 2);
        }

        TextView title = new TextView(context);
        {
            title.setTextColor(Color.parseColor("#000000"));
            // The shared spacing constant is reused as the text size, read in dp units.
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiConstants.getDefaultSpacing());
            String text = LocalizedStrings.getInstance(context).customSmsTitle;
            title.setText(text);
            title.setPadding(0, CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(10, context));
            card.addView(title);
        }

        FrameLayout container = new FrameLayout(context);
        {
            container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            this.editText = new EditText(context);
            this.editText.setBackgroundResource(R.drawable.cdo_edit_underline);
            this.editText.setFocusable(true);
            // Gaining focus shows the keyboard and losing it hides it, so the keyboard state
            // follows the field.
            this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    ALog.INSTANCE.d(TAG, "focus changed");

                    setImeVisibility(hasFocus);
                }
            });
            // Starts unfocused so the keyboard does not open as soon as the dialog appears; the
            // click listener below requests focus, which fires the focus listener above.
            this.editText.clearFocus();
            this.editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editText.requestFocus();
                    ALog.INSTANCE.d(TAG, "editText clicked" +
                            "   -editText.hasFocus = " + editText.hasFocus());
                }
            });
            container.addView(this.editText);
            card.addView(container);
        }

        LinearLayout buttons = new LinearLayout(context);
        {
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Right gravity inside the vertical card pushes this wrap-content row, and with it
            // both buttons, to the card's right edge.
            buttonParams.gravity = Gravity.RIGHT;
            buttons.setPadding(0, CustomizationUtil.convertDpToPixel(8, context), 0, CustomizationUtil.convertDpToPixel(8, context));
            buttons.setLayoutParams(buttonParams);
            int paddingButtons = CustomizationUtil.convertDpToPixel(15, context);

            Button cancel = new Button(context);
            {
                LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                cancelParams.setMargins(0, 0, CustomizationUtil.convertDpToPixel(4, context), 0);
                cancelParams.gravity = Gravity.LEFT;
                cancel.setLayoutParams(cancelParams);
                cancel.setText(LocalizedStrings.getInstance(context).cancelLabel);
                cancel.setTextColor(Color.BLACK);
                cancel.setBackgroundColor(Color.TRANSPARENT);
                cancel.setPadding(paddingButtons, paddingButtons, paddingButtons, paddingButtons);
                cancel.setTypeface(null, Typeface.BOLD);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ALog.INSTANCE.d(TAG, "Cancelled sending custom SMS");
                        // The keyboard is hidden before any callback runs, so it does not stay
                        // open once the caller removes the dialog.
                        setImeVisibility(false);
                        // The aftercall screen gets onSmsCancelled; elsewhere a cancel is reported
                        // as onCustomSmsDone only when the wic type equals "a", and for any other
                        // type the click only hides the keyboard.
                        if (context instanceof CallerIdActivity) {
                            customSmsCallbackAftercall.onSmsCancelled();

                        } else {
                            if (
                                    CalldoradoApplication.getInstance(context)
                                            .getConfigs().getWicConfig().getWicType().equals("a")
                            ) {

                                customSmsCallbackA.onCustomSmsDone();
                            }
                        }
                    }
                });
                buttons.addView(cancel);
            }

            Button send = new Button(context);
            {
                LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                sendParams.setMargins(CustomizationUtil.convertDpToPixel(8, context), 0, 0, 0);
                sendParams.gravity = Gravity.RIGHT;
                send.setLayoutParams(sendParams);
                send.setText(LocalizedStrings.getInstance(context).sendLabel);
                send.setTextColor(Color.BLACK);
                send.setBackgroundColor(Color.TRANSPARENT);
                send.setPadding(paddingButtons, paddingButtons, paddingButtons, paddingButtons);
                send.setTypeface(null, Typeface.BOLD);
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ALog.INSTANCE.d(TAG, "Sending custom SMS" +
                                " -message = " + editText.getText().toString());
                        setImeVisibility(false);
                        // Same routing as cancel: the text is passed exactly as typed, which may
                        // be empty because nothing checks it, and outside the aftercall screen
                        // only for wic type "a".
                        if (context instanceof CallerIdActivity) {
                            customSmsCallbackAftercall.onSmsSelected(editText.getText().toString());
                        } else {
                            if (
                                    CalldoradoApplication.getInstance(context)
                                            .getConfigs().getWicConfig().getWicType().equals("a")
                            ) {
                                customSmsCallbackA.onCustomSms(editText.getText().toString());
                            }
                        }
                    }
                });
                buttons.addView(send);
            }
            card.addView(buttons);
            filler1.addView(card);
        }
        addView(filler1);
    }

    /**
     * Kept in a field so setImeVisibility can cancel a pending run of this same instance through
     * removeCallbacks.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        @Override
        public void run() {

            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // If getSystemService returns null, no keyboard is requested.
            if (imm != null) {
                imm.showSoftInput(editText, 0);
            }
        }
    };

    /**
     * Showing is posted to this view's message queue so it runs after the current focus change
     * finishes, while hiding happens at once.
     */
    private void setImeVisibility(boolean visible) {
        ALog.INSTANCE.d(TAG, "setImeVisibility" +
                "    visible = " + visible);
        if (visible) {
            post(mShowImeRunnable);
        } else {
            // Drops any show still queued, so a quick focus-in followed by focus-out cannot reopen
            // the keyboard after it was hidden.
            removeCallbacks(mShowImeRunnable);
            final InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
    }
}
