/*
 * CdoSearchView is a FrameLayout around one phone-input EditText that runs a manual number lookup.
 * Each text change is written to the aftercall config, passed to searchListener and swaps the
 * clear and search icons. A touch on the empty field reports focus gained, and a tap near the
 * right edge clears the text. The Done action hides the keyboard, reports focus lost and calls
 * handleSearch. handleSearch checks the number, disables the field and starts the lookup; the
 * result callbacks pass events on, restore the last number and re-enable the field. Their UI
 * updates go through refresh, a main-looper handler, and isFromWic from XML chooses the commit
 * event and is passed to the search.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoHelper;
import com.calldorado.android.R;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.search.manual_search.ManualSearchController;
import com.calldorado.ui.wic.WicLayoutBase;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.TelephonyUtil;

import unnamed.LocalizedStrings;

public class CdoSearchView extends FrameLayout {
    private static final String TAG = "CdoSearchView";
    private Context context;
    private AppCompatEditText editText;
    private CDOSearchProcessListener searchListener;
    /**
     * Set in handleSearch so that success or failure can put the number back after the "searching"
     * text replaced it.
     */
    private String lastSearchedNumber = "";
    /**
     * Stays true when no attributes are given. It is passed to the search, and when false the
     * aftercall commit event is sent.
     */
    private boolean isFromWic = true;
    /**
     * Told of focus gained when the empty field is touched, and of focus lost on Done or the Back
     * key.
     */
    private WicLayoutBase.FocusListener focusListener;

    public CdoSearchView(@NonNull Context context) {
        super(context);
        this.context = context;
        // Without attributes isFromWic keeps its default of true.
        init();
    }

    public CdoSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributeSet(context, attrs);
        init();
    }

    public CdoSearchView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttributeSet(context, attrs);
        init();
    }

    private void initAttributeSet(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CdoSearchView, 0, 0);
        try {
            isFromWic = typedArray.getBoolean(R.styleable.CdoSearchView_isFromWic, true);
        }
        finally {
            // Recycled in finally so the typed array is released even if the read throws.
            typedArray.recycle();
        }
    }

    private void init() {
        int sizePx = CustomizationUtil.dpToPx(context, 16);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizePx, sizePx);
        params.gravity = Gravity.END | Gravity.CENTER;
        params.setMargins(0, 0, CustomizationUtil.dpToPx(context, 6), 0);

        editText = new AppCompatEditText(context);

        // Posted to the main looper, so styling runs after construction finishes. Java runs field
        // initializers before the constructor body, so refresh is already set here even though it
        // is declared at the end of the class.
        refresh.post(() -> {
            editText.setGravity(Gravity.CENTER);
            editText.setHint(LocalizedStrings.getInstance(context).hintText);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setInputType(InputType.TYPE_CLASS_PHONE);
            editText.setHorizontallyScrolling(true);
            editText.setPadding(0, CustomizationUtil.dpToPx(context, 4), CustomizationUtil.dpToPx(context, 8), CustomizationUtil.dpToPx(context, 4));
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cdo_ic_clear_text, 0);

            // Overlay mode draws the border in the text-and-icon color on the background color.
            // Otherwise stroke and fill are the main color at alpha 25 of 255, about 10% opacity,
            // and the hint uses alpha 95.
            if (CalldoradoApplication.getInstance(context).getWicController().isOverlayWic()) {
                GradientDrawable border = (GradientDrawable) AppCompatResources.getDrawable(context, R.drawable.cdo_round_et_background);
                border.setStroke(3, CalldoradoApplication.getInstance(context).getColorCustomization().getWicTextAndIconColor());
                border.setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
                Drawable drawable = DrawableCompat.wrap(border);
                editText.setBackground(drawable);
                editText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
            } else {
                GradientDrawable border = (GradientDrawable) AppCompatResources.getDrawable(context, R.drawable.cdo_round_et_background);
                border.setStroke(3, ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColorCustomization().getMainColor(false), 25));
                border.setColor(ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColorCustomization().getMainColor(false), 25));
                Drawable drawable = DrawableCompat.wrap(border);
                editText.setBackground(drawable);
                editText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getMainColor(false));
                editText.setHintTextColor(ColorUtils.setAlphaComponent(CalldoradoApplication.getInstance(context).getColorCustomization().getMainColor(false), 95));
            }
        });

        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on an empty field reports focus gained and returns false, so the
                // EditText still handles the touch.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ALog.INSTANCE.d(TAG, "onTouch: Getting focus");
                    if (focusListener != null) {
                        focusListener.onFocusGained();
                    }
                    return false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // An ACTION_UP whose x lies within 40dp of the field's right edge counts as a
                    // tap on the clear icon; other touches fall through.
                    if (TextUtils.isEmpty(editText.getText().toString()) || event.getX() < v.getWidth() - CustomizationUtil.dpToPx(context, 40)) {
                        return false;
                    }
                    // Tap on the clear icon at the right edge empties the field
                    refresh.post(() -> {
                        editText.setText("");
                        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cdo_ic_wic_search, 0);
                    });
                }
                return false;
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is consumed; other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (focusListener != null) {
                        focusListener.onFocusLost();
                    }
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handleSearch(editText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                ALog.INSTANCE.d(TAG, "onTextChanged: handle text changed: " + s);

                // Runs for every change, including the programmatic "searching" text and the
                // restored number, because setText fires this watcher.
                CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().setSearchText(s.toString());

                if (searchListener != null) {
                    searchListener.onTextChanged(s.toString());
                }

                // Icon swaps are posted through a new main-looper handler: clear icon while there
                // is text, search icon when empty.
                if (s.length() > 0) {
                    final Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.cdo_ic_clear_text);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            editText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                        }
                    });
                } else if (s.length() == 0) {

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cdo_ic_wic_search, 0);
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * synchronized, so overlapping calls run one after another.
     */
    private synchronized void handleSearch(String txt) {
        ALog.INSTANCE.d(TAG, "handleSearch: #1  txt = " + txt);
        // The commit event is sent before the empty check, so an empty Done in aftercall mode
        // still counts.
        if (!isFromWic) {
            CalldoradoStats.dispatchCDOEvent(context, "aftercall_search_commited");
        }
        // Empty input returns without touching the field.
        if (txt.isEmpty())
            return;

        if(!TelephonyUtil.isValidPhoneNumber(txt)) {
            // Invalid input is cleared, and the localized hint gives way to a fixed English one
            // until something sets the hint again.
            refresh.post(() -> {
                editText.setText("");
                editText.setHint("Invalid number");
            });
            return;
        }

        // The field and the search controller's activity start are disabled before the search.
        // Only the field is re-enabled here, in onSearchSuccess and onSearchFailed.
        lastSearchedNumber = txt;
        refresh.post(() -> editText.setEnabled(false));
        // Turns off the controller's start-activity flag before the lookup starts.
        ManualSearchController.getInstance(context).setShouldStartActivity(false);
        // The listener below receives the lookup's progress; isFromWic goes in as the last
        // argument.
        CalldoradoHelper.searchPhoneNumber(context, new CDOPhoneNumber(txt), new CDOSearchProcessListener() {
            @Override
            public void onTextChanged(String str) {

            }

            @Override
            public void onSearchSent() {
                if (searchListener != null) {
                    searchListener.onSearchSent();
                }

                // Shows the localized "searching" text and removes every compound drawable.
                refresh.post(() -> {
                    editText.setText(LocalizedStrings.getInstance(context).searching);
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                });
                // Also called in onSearchSuccess, so a successful lookup dispatches this stat
                // twice.
                sendSearchStat();
                ALog.INSTANCE.i(TAG, "onSearchSent()");
                // Off-hook and ringing do nothing; any other phone state sends the aftercall click
                // event.
                if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_OFFHOOK
                        || CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING) {
                } else {
                    CalldoradoStats.dispatchCDOEvent(context, "aftercall_click_searchongoogle");
                }

            }

            @Override
            public void onSearchSuccess(boolean fromWIC) {
                sendSearchStat();
                ALog.INSTANCE.i(TAG, "onSearchSuccess()");
                if (searchListener != null) {
                    searchListener.onSearchSuccess(fromWIC);
                }

                refresh.post(() -> {
                    // Calls this view's setText, which fires the text watcher with the restored
                    // number.
                    setText(lastSearchedNumber);
                    editText.setEnabled(true);
                });

            }

            @Override
            public void onSearchFailed(String errorMessage) {

                if (errorMessage == "ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED") {
                    Toast.makeText(context, LocalizedStrings.getInstance(context).searchLimitMessage, Toast.LENGTH_LONG).show();
                }
                ALog.INSTANCE.i(TAG, "onSearchFailed() " + errorMessage);
                if (searchListener != null) {
                    searchListener.onSearchFailed(errorMessage);
                }

                refresh.post(() -> {
                    setText(lastSearchedNumber);
                    editText.setEnabled(true);
                });
            }
        }, isFromWic);
    }

    private void sendSearchStat() {
        // Ringing sends the ring event; every other state, idle included, sends the during-call
        // event.
        if (CalldoradoApplication.getInstance(context).getPhoneState().getPhoneState() == TelephonyManager.CALL_STATE_RINGING) {
            CalldoradoStats.dispatchCDOEvent(context, "wic_a_search_during_ring");
        } else {

            CalldoradoStats.dispatchCDOEvent(context, "wic_a_search_during_call");
        }
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Back reports focus lost before the IME sees the key, and the event is still passed on to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (focusListener != null) {
                focusListener.onFocusLost();
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Goes through the text watcher, so the aftercall config and searchListener see this text too.
     */
    public void setText(String text) {
        editText.setText(text);
    }

    public void setSearchListener(CDOSearchProcessListener listener) {
        this.searchListener = listener;
    }

    /**
     * Posts to the main thread; the search callbacks route their UI updates through it.
     */
    Handler refresh = new Handler(Looper.getMainLooper());

    public void setFocusListener(WicLayoutBase.FocusListener focusListener) {
        this.focusListener = focusListener;
    }
}
