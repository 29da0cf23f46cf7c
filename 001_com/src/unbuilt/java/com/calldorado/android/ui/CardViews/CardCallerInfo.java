/*
 * Fills an after-call caller card inside a layout supplied by the caller. It looks up existing
 * child views of that layout by id and also inflates a separate search-from-WIC panel, then fills
 * both with the contact image, name, formatted number, call type and time, duration, app icon and
 * brand logo, coloured by spam status. The LinearLayout itself gets no children; all setup runs in
 * init, called once from the constructor, and its private steps share the looked-up views and call
 * fields, so they must run in init's order. Taps on the phone and contact areas go to an optional
 * AcContentViewListener, and the panel's number field starts a search on the hosting Activity.
 */
package com.calldorado.android.ui.CardViews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import settings.AppSettings;

import com.calldorado.SearchLauncher;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.ui.views.CalldoradoCircleImageViewHelper;
import com.calldorado.android.ui.views.CircleImageView;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.data.Search;
import com.calldorado.manual_search.CDOPhoneNumber;
import com.calldorado.util.ViewUtils;

import java.util.Calendar;

/**
 * The purpose of this layout is to show the contactImage, contactName and
 * phoneNumber to the screen.
 */

public class CardCallerInfo extends LinearLayout {

    private static final String TAG = CardCallerInfo.class.getSimpleName();
    private Context context;
    private TextView phonenumberTV;
    private RelativeLayout phoneIconContainerCollapsed;
    private RelativeLayout phoneImageContainer;
    private TextView callStatusTV;
    private AcContentViewListener acListener;
    private XMLAttributes xmlAttributes;
    /**
     * Layout given by the caller whose child views are found by id and filled; nothing here adds
     * this card to it.
     */
    private ViewGroup baseMainLayout;
    private boolean isLetterImage = false;
    private TextView contactNameTV;
    private boolean isSpam;
    private boolean isSearch;
    private String number;
    private boolean isBusiness;
    private String name;
    /**
     * Compared with raw display pixels in checkScreenSize, not dp; a display 576 px wide or
     * narrower hides the duration text.
     */
    private final int SCREEN_WIDTH_LIMIT = 576;
    private TextView calldurationTV;
    private RelativeLayout appIconContainer;
    private RelativeLayout contactViewContainer;
    /**
     * Rendered by setDurationTV through formatSeconds, so it is read as a count of seconds.
     */
    private long callDuration;
    /**
     * Set from the constructor's isSearchPerformer flag; when true the contact image and app icon
     * go into the inflated panel instead of the main layout's containers.
     */
    private boolean searchFromWIC;
    private boolean isInContacts;
    private String callType;
    /**
     * Epoch milliseconds; setCallStatusTV formats it as a local clock time.
     */
    private long aftercallTime;
    private Search search;
    private CalldoradoApplication calldoradoApplication;
    private boolean isFromNotification;

    /**
     * These six views belong to the inflated panel, not to baseMainLayout, and stay null until
     * setupSearchFromWicView runs.
     */
    private EditText numberEditText;
    private RelativeLayout iconLayout;
    private RelativeLayout imageLayout;
    private TextView nameTextView;
    private TextView numberTextView;
    private TextView timeTextView;

    private LinearLayout searchResultLinearLayout;
    private AppCompatTextView LinearLayoutBackground;
    private LinearLayout ll_call;
    private FrameLayout ll_save;

    /**
     * Only stores the arguments and runs init, so every id that init looks up must exist in
     * layout, and context must be an Activity for the casts made later.
     */
    public CardCallerInfo(ViewGroup layout, Context context,
                          String callType, String name, String phoneNumber,
                          boolean isFromNotification, boolean isBusiness, long callDuration, boolean isSearchPerformer,
                          boolean isSpam, boolean isSearch, Search search, boolean isInContacts, long aftercallTime,
                          AcContentViewListener acListener) {
        super(context);
        this.baseMainLayout = layout;
        this.context = context;
        this.name = name;
        this.number = phoneNumber;
        this.isBusiness = isBusiness;
        this.callDuration = callDuration;
        this.searchFromWIC = isSearchPerformer;
        this.isSpam = isSpam;
        this.isSearch = isSearch;
        this.search = search;
        this.isInContacts = isInContacts;
        this.callType = callType;
        this.acListener = acListener;
        this.aftercallTime = aftercallTime;
        this.isFromNotification = isFromNotification;
        init();
    }

    /**
     * Both callbacks are optional: each click handler either checks for a null listener at click
     * time or is attached only when one was given.
     */
    public interface AcContentViewListener {
        void onPhoneClicked();

        void onContactClicked();
    }

    /**
     * Order matters: calldoradoApplication must be set before setupSearchFromWicView reads its
     * theme, and that method must run before anything touches the panel views. setContactImage
     * runs before setContactNameIconNumberTV because it may swap name for the spam caller name and
     * uses the raw number, which the later method overwrites with the formatted one; setDurationTV
     * comes last so its empty-number check sees that formatted value.
     */
    public void init() {
        xmlAttributes = XMLAttributes.getInstance(context);
        phoneImageContainer = baseMainLayout.findViewById(R.id.phone_image);
        appIconContainer = baseMainLayout.findViewById(R.id.app_image);
        calldurationTV = baseMainLayout.findViewById(R.id.call_duration);
        contactNameTV = baseMainLayout.findViewById(R.id.contact_name_mini);
        phonenumberTV = baseMainLayout.findViewById(R.id.phonenumber);
        callStatusTV = baseMainLayout.findViewById(R.id.call_status);
        contactViewContainer = baseMainLayout.findViewById(R.id.rl_contactview_container);
        ll_call = baseMainLayout.findViewById(R.id.ll_call);
        ll_save = baseMainLayout.findViewById(R.id.ll_save);
        phoneIconContainerCollapsed = baseMainLayout.findViewById(R.id.phone_icon_mini);
        LinearLayoutBackground = baseMainLayout.findViewById(R.id.ll_underline_bg);
        calldoradoApplication = CalldoradoApplication.getInstance(context);
        setupSearchFromWicView();
        setBackgroundDrawable();
        setContactImage();
        setContactNameIconNumberTV();
        addAppIcon();
        addAppLogo();
        setPhoneIconCollapsed();
        setBackgroundDrawableCollapsed();
        setCallStatusTV();
        setClickListeners();
        setDurationTV();
    }

    /**
     * Inflates the panel with no parent, so it stays detached until a caller adds the view
     * returned by getSearchFromWicView. The field becomes a single-line phone input with a search
     * drawable at its end; tapping that drawable or pressing Done both start a search with the
     * typed text.
     */
    private void setupSearchFromWicView() {
        searchResultLinearLayout = (LinearLayout) inflate(context, R.layout.cdo_search_from_wic, null);

        searchResultLinearLayout.setBackgroundColor(calldoradoApplication.getTheme().getBackgroundColor(isSpam));

        iconLayout = searchResultLinearLayout.findViewById(R.id.icon_layout);
        imageLayout = searchResultLinearLayout.findViewById(R.id.image_layout);
        nameTextView = searchResultLinearLayout.findViewById(R.id.name_text_view);
        numberTextView = searchResultLinearLayout.findViewById(R.id.number_text_view);
        timeTextView = searchResultLinearLayout.findViewById(R.id.time_text_view);
        numberEditText = searchResultLinearLayout.findViewById(R.id.number_edit_text);

        // One 8 dp value, converted to pixels once, serves all four margins and, halved, the
        // vertical padding.
        int px8 = ViewUtils.dpToPx(8, context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = px8;
        params.bottomMargin = px8;
        params.leftMargin = px8;
        params.rightMargin = px8;

        numberEditText.setHint(AppSettings.getInstance(context).searchHint);
        numberEditText.setHintTextColor(Color.GRAY);
        numberEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        numberEditText.setTextColor(Color.BLACK);
        numberEditText.setHeight(ViewUtils.dpToPx(context, 20));
        numberEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        numberEditText.setHorizontallyScrolling(true);

        numberEditText.setPadding(px8, px8 / 2, px8, px8 / 2);
        numberEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cdo_ic_wic_search_2, 0);
        numberEditText.setBackground(getResources().getDrawable(R.drawable.cdo_round_et_background));
        numberEditText.setLayoutParams(params);

        numberEditText.setSingleLine(true);

        numberEditText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only the finger-up event is examined, so a tap is handled once rather than on
                // both down and up.
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // A release within 40 dp of the field's right edge counts as a tap on the end
                    // search drawable; anywhere else falls through to false so the EditText still
                    // gets focus and moves its cursor.
                    if (event.getX() >= (numberEditText.getRight() - ViewUtils.dpToPx(context, 40))) {
                        // commit writes the flag synchronously, so it is stored before the search
                        // is launched on the next line.
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                                .putBoolean("triggeredFromWic", true).commit();

                        // Casts the context to Activity, so a non-Activity context throws
                        // ClassCastException here; returning true consumes the release so the
                        // field does not also process it.
                        SearchLauncher.startSearch((Activity) context,
                                new CDOPhoneNumber(numberEditText.getText().toString()), null,
                                true);
                        StatsReceiver.broadcastStats(context, "aftercall_search_commited", null);
                        return true;
                    }
                }
                return false;
            }
        });

        numberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action starts a search; other actions return false so the
                // framework's default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("triggeredFromWic", true).commit();
                    SearchLauncher.startSearch((Activity) context, new CDOPhoneNumber(numberEditText.getText().toString()), null, true);
                    StatsReceiver.broadcastStats(context, "aftercall_search_commited", null);
                }
                return handled;
            }
        });
    }

    /**
     * Paints the call button strip with the theme gradient: left-to-right in the non-spam colours
     * normally, right-to-left in the spam colours when isSpam is set.
     */
    private void setBackgroundDrawable() {

        GradientDrawable greenDRW;
        if (!isSpam) {
            greenDRW = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                    CalldoradoApplication.getInstance(context).getTheme().getGradientStart(false),
                    CalldoradoApplication.getInstance(context).getTheme().getGradientEnd(false)});

            ll_call.setBackgroundDrawable(greenDRW);
        } else {
            greenDRW = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                    CalldoradoApplication.getInstance(context).getTheme().getGradientStart(true),
                    CalldoradoApplication.getInstance(context).getTheme().getGradientEnd(true)});

            ll_call.setBackgroundDrawable(greenDRW);
        }
    }

    /**
     * Splits a second count into hours, minutes and seconds and zero-pads each part below 10.
     * Example: 3725 gives 1 hour, 125 seconds left, 2 minutes and 5 seconds, so "01:02:05". Hours
     * are not capped, so 360000 gives "100:00:00".
     */
    public static String formatSeconds(int timeInSeconds) {
        int hours = timeInSeconds / 3600;
        int secondsLeft = timeInSeconds - hours * 3600;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;

        String hrStr = "";
        String mnStr = "";
        String secStr = "";

        if (hours < 10) {
            hrStr += "0";
        }

        hrStr += hours;

        if (minutes < 10) {
            mnStr += "0";
        }
        mnStr += minutes;

        if (seconds < 10) {
            secStr += "0";
        }
        secStr += seconds;

        Logger2.debug(TAG, "hrStr = " + hrStr + ";     mnStr = " + mnStr + ",     secStr = " + secStr);
        return hrStr + ":" + mnStr + ":" + secStr;
    }

    private void setDurationTV() {
        // Duration is hidden on narrow screens and on search cards; otherwise it is shown as
        // hh:mm:ss.
        if (checkScreenSize() || isSearch) {
            calldurationTV.setVisibility(View.GONE);
        } else {
            // The long is narrowed to int before formatting.
            calldurationTV.setText("" + formatSeconds((int) callDuration));

            // number already holds the formatted number here, since setContactNameIconNumberTV ran
            // earlier in init; with no number the duration view drops its padding.
            if (TextUtils.isEmpty(number)) {
                calldurationTV.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Casts getContext() to Activity to reach the window manager, so the card needs an Activity
     * context. Example: a 540 px wide display returns true, a 720 px one false.
     */
    private boolean checkScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int widthPixels = displayMetrics.widthPixels;

        return widthPixels <= SCREEN_WIDTH_LIMIT;
    }

    // Method for setting call icon
    private void setPhoneIconCollapsed() {

        // The glyph comes from an icon font, so its colour is set as text colour and the font is
        // applied by applyTypeface before the view is added.
        SvgFontView icon = new SvgFontView(context);

        // Assigning call icon value
        icon.setIcon("\ue91e");

        Logger2.debug(TAG, "isSpam = " + isSpam);

        // Setting call icon color
        icon.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getTextColor());

        // The listener is read at click time, so with a null listener the tap does nothing.
        icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (acListener != null) {
                    acListener.onPhoneClicked();
                }

            }
        });

        ViewUtils.applyTypeface(context, icon);
        phoneIconContainerCollapsed.addView(icon);
    }

    /**
     * Same gradient choice as setBackgroundDrawable, applied to the underline background of the
     * collapsed card.
     */
    private void setBackgroundDrawableCollapsed() {

        GradientDrawable greenDRW;

        if (!isSpam) {
            greenDRW = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                    CalldoradoApplication.getInstance(context).getTheme().getGradientStart(false),
                    CalldoradoApplication.getInstance(context).getTheme().getGradientEnd(false)});

            LinearLayoutBackground.setBackgroundDrawable(greenDRW);
        } else {
            greenDRW = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                    CalldoradoApplication.getInstance(context).getTheme().getGradientStart(true),
                    CalldoradoApplication.getInstance(context).getTheme().getGradientEnd(true)});

            LinearLayoutBackground.setBackgroundDrawable(greenDRW);
        }
    }

    private void setClickListeners() {
        // Descriptions are set even without a listener, so accessibility services still announce
        // both phone buttons.
        phoneImageContainer.setContentDescription(AppSettings.getInstance(context).phoneButtonDescription);
        phoneIconContainerCollapsed.setContentDescription(AppSettings.getInstance(context).phoneButtonDescription);

        // Without a listener, no click handlers are attached to either container.
        if (acListener != null) {
            phoneImageContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    acListener.onPhoneClicked();
                }
            });

            phoneIconContainerCollapsed.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    acListener.onPhoneClicked();
                }
            });
        }
    }

    private void setCallStatusTV() {

        // DateFormat.getTimeFormat follows the device's 12- or 24-hour setting, so the same moment
        // can read "3:05 PM" or "15:05".
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(aftercallTime);
        String formatDate = DateFormat.getTimeFormat(context).format(cal.getTime());

        // The same text goes to the main status view and the panel's time view, so both read
        // callType, a space, then the time.
        callStatusTV.setText(callType + " " + formatDate);

        timeTextView.setText(callType + " " + formatDate);
    }

    // Method for setting app icon
    private void addAppIcon() {

        Logger2.debug(TAG, "addAppIcon()");

        // A fixed 19 dp square; it is added only when a resource or non-empty bytes supply an
        // image, and into the panel or the main layout depending on searchFromWIC.
        ImageView icon = new ImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewUtils.dpToPx(19, context), ViewUtils.dpToPx(19, context));
        icon.setLayoutParams(iconParams);


        XMLAttributes xml = XMLAttributes.getInstance(context);

        // Two sources: a drawable named in the XML attributes, or raw icon bytes when no resource
        // name is configured.
        if (xml.hasResourceIcon()) {

            Resources res = getResources();
            String drawable = xml.getIconResourceName();
            // Resolved reflectively from the context
            String packageName;
            // Two strings built by decodeString from the static table give a class and a
            // no-argument method; that method is invoked on context and its result, cast to
            // String, is the package passed to getIdentifier. Any failure is rethrown unchecked
            // through sneakyThrow.
            try {
                byte classSeed = encodedData[38];
                Class<?> contextClass = Class.forName(decodeString(classSeed, classSeed, (byte) (classSeed + 1)));
                byte methodSeed = (byte) (encodedData[5] - 1);
                packageName = (String) contextClass.getMethod(decodeString(methodSeed, methodSeed, encodedData[38]), (Class<?>[]) null)
                        .invoke(context, (Object[]) null);
            } catch (Throwable e) {
                // invoke wraps errors thrown by the target method, so the cause, when present, is
                // rethrown instead of the wrapper.
                Throwable cause = e.getCause();
                throw sneakyThrow(cause != null ? cause : e);
            }
            // getIdentifier returns 0 when no drawable of that name exists in the package, and the
            // branch below then leaves the icon out.
            int resourceId = res.getIdentifier(drawable, "drawable", packageName);

            // Add image if found
            if (resourceId != 0) {

                Logger2.debug(TAG, "adding icon to contentView1");
                icon.setImageResource(resourceId);

                if (searchFromWIC) {
                    iconLayout.addView(icon);
                } else {
                    appIconContainer.addView(icon);
                }
            } else {
                return;
            }

        } else {

            try {
                Logger2.debug(TAG, "adding icon to contentView2");
                // A null byte array makes the decode or the length check throw
                // NullPointerException, which is caught below so the card still builds without an
                // icon.
                byte[] bytes = XMLAttributes.getInstance(context).getIconBytes();
                icon.setImageBitmap(ViewUtils.decodeBitmap(xmlAttributes.getIconBytes()));
                icon.setScaleType(ScaleType.FIT_XY);

                // An empty array is still decoded first, but the view is not added.
                if (bytes.length > 0) {
                    if (searchFromWIC) {
                        iconLayout.addView(icon);
                    } else {
                        appIconContainer.addView(icon);
                    }

                }
            } catch (NullPointerException ex) {
                Logger2.error(TAG, "app_icon bitmap is missing!");
                return;
            }
        }
    }

    /**
     * Fills the existing app_logo view only when the client config gives a brand logo resource; -1
     * means none and leaves the view as laid out. Any exception during lookup or decoding is
     * logged and ignored so the rest of init proceeds.
     */
    private void addAppLogo() {
        Logger2.debug(TAG, "addLogoIcon()");

        try {
            ImageView logo = baseMainLayout.findViewById(R.id.app_logo);
            CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);
            ClientConfig c = calldoradoApplication.getClientConfig();
            if (c.getBrandLogoResource() != -1) {
                logo.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), c.getBrandLogoResource()));
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Failed to add BRAND");
            e.printStackTrace();
        }
    }

    private void setContactNameIconNumberTV() {
        // Empty names and names equal to the unknown or hidden caller text, ignoring case, are all
        // shown as the unknown caller text; when isSpam is set, setContactImage has already
        // replaced name with the spam caller name.
        if (TextUtils.isEmpty(name) || name.equalsIgnoreCase(AppSettings.getInstance(context).unknownCallerName)
                || name.equalsIgnoreCase(AppSettings.getInstance(context).hiddenNumberName)) {
            String unknoName = AppSettings.getInstance(context).unknownCallerName;
            // \p{P} is the Unicode punctuation category, so every punctuation character is
            // stripped; for example "A.B!" becomes "AB".
            unknoName = unknoName.replaceAll("\\p{P}", "");
            contactNameTV.setText(unknoName);
            nameTextView.setText(unknoName);
        } else {
            contactNameTV.setText(name);
            nameTextView.setText(name);
        }


        SvgFontView callImageSvgFontView = new SvgFontView(context);
        callImageSvgFontView.setIcon("\ue91e");

        // The contact name always uses the theme text colour; the icon, number, duration and
        // status use the spam or non-spam accent colour.
        if (isSpam) {
            callImageSvgFontView.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getAccentColor(true));
            contactNameTV.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getTextColor());
            phonenumberTV.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getAccentColor(true));
            calldurationTV.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getAccentColor(true));
            callStatusTV.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getAccentColor(true));
        } else {
            callImageSvgFontView.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getAccentColor(false));
            contactNameTV.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getTextColor());
            phonenumberTV.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getAccentColor(false));
            calldurationTV.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getAccentColor(false));
            callStatusTV.setTextColor(CalldoradoApplication.getInstance(context).getTheme().getAccentColor(false));
        }
        ViewUtils.applyTypeface(context, callImageSvgFontView);
        phoneImageContainer.addView(callImageSvgFontView);

        // Overwrites the number field with its formatted form, so later steps in init such as
        // setDurationTV see the formatted value.
        number = ViewUtils.formatNumber(context, number, search, isFromNotification);
        phonenumberTV.setText(number);
        ViewUtils.applyTypeface(context, phonenumberTV);

        numberTextView.setText(number);
    }

    /**
     * Byte table read by decodeString; the static initializer fills it once at class load, before
     * any instance reaches addAppIcon.
     */
    private static byte[] encodedData;
    private static int decodeKey;

    static {
        initEncodedData();
    }

    /**
     * Builds a string of 9 * lengthSeed + 14 bytes. The first byte is 6 * valueSeed + 97; each
     * next byte is the previous one minus the table entry at the current index minus 8, starting
     * at index 22 * indexSeed + 4 and moving one entry per byte. Each value is narrowed to a byte
     * when stored.
     */
    private static String decodeString(short valueSeed, short indexSeed, byte lengthSeed) {
        int value = 6 * valueSeed + 97;
        int length = 9 * lengthSeed + 14;
        byte[] data = encodedData;
        int outIndex = 0;
        int dataIndex = 22 * indexSeed + 4;
        byte[] out = new byte[length];
        int previous = 0;
        int delta = 0;
        // emit alternates the loop between storing the current value and computing the next one
        // from the table.
        boolean emit;
        if (data == null) {
            previous = dataIndex;
            delta = value;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                out[outIndex] = (byte) value;
                if (++outIndex == length) {
                    // String(byte[], int hibyte) with hibyte 0 maps each byte to the char with the
                    // same low 8 bits, so negative bytes become chars 128 to 255.
                    return new String(out, 0);
                }
                previous = value;
                delta = data[dataIndex];
                emit = false;
                continue;
            }
            value = previous + -delta - 8;
            dataIndex++;
            emit = true;
        }
    }

    private static void initEncodedData() {
        encodedData = new byte[]{26, 93, 98, -106, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        decodeKey = 16;
    }

    /**
     * Only the main layout's name view changes; the panel's name view keeps its text from init,
     * and a null contact name leaves both as they were.
     */
    public void updateView(Contact instCont) {
        if (instCont.getName() != null)
            contactNameTV.setText(instCont.getName());
    }

    /**
     * Builds the circular contact image through the helper from the raw number and the name as
     * passed in; only afterwards is name switched to the spam caller name for spam calls, which
     * affects the label set later in init.
     */
    private void setContactImage() {
        ClientConfig c = CalldoradoApplication.getInstance(context).getClientConfig();
        CalldoradoCircleImageViewHelper helper = new CalldoradoCircleImageViewHelper(context);
        CircleImageView civ = helper.getCircleImageView();

        helper.setView(isSpam, isBusiness, number, name, 3);
        Log.d(TAG, "setContactImage: " + isSpam + ", " + isBusiness + ", " + number + ", " + name);

        if (isSpam) {
            name = AppSettings.getInstance(context).spamCallerName;
        }

        // Rounds 10 dp up to whole pixels: at density 2.625, 26.25 becomes 27. The same left
        // padding goes to both possible image containers.
        int px10 = context != null ? (int) Math.ceil(TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context
                        .getResources().getDisplayMetrics())) : 0;
        contactViewContainer.setPadding(px10, 0, 0, 0);
        imageLayout.setPadding(px10, 0, 0, 0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int px5 = ViewUtils.dpToPx(5, context);

        if (c.getBrandLogoResource() != -1) {
            px5 = ViewUtils.dpToPx(10, context);
        }

        params.setMargins(0, px5, 0, 0);

        // The image goes into exactly one container, chosen by searchFromWIC.
        if (searchFromWIC) {
            Log.d(TAG, "setContactImage: searchFromWic");
            imageLayout.addView(civ);

        } else {
            Log.d(TAG, "setContactImage: Not searchFromWic");
            contactViewContainer.addView(civ);
        }

        // The click handler is attached to the main container even when the image was placed in
        // the panel.
        contactViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (acListener != null) {
                    acListener.onContactClicked();
                }
            }
        });


    }

    /**
     * The panel was inflated without a parent; the caller must add it somewhere to show it.
     */
    public LinearLayout getSearchFromWicView() {
        return searchResultLinearLayout;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally. The RuntimeException return type lets callers write throw
        // sneakyThrow(e) so the compiler sees the branch end, and the cast to T, erased at
        // runtime, lets a checked throwable through without a cast check.
        throw (T) thrown;
    }
}
