/*
 * Fills in the caller-info header of the aftercall screen by binding views that live inside a root
 * view passed in, rather than inflating its own layout. The constructor stores the call data and
 * reads caller-ID and config flags, then init looks up the views and runs the setup steps in a
 * fixed order. The fields name, formattedPhoneNumber, isSpam and wasSearchCommited are shared by
 * these steps and decide texts, colours and which of several visibility layouts is shown. When a
 * search started from the embedded search view ends, update copies the result into those fields,
 * reruns the setup steps on the main thread, and then notifies OnSearchEndListener.
 */
package com.calldorado.ui.aftercall.card_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.search.Search;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoStaticFeatureView;
import com.calldorado.ui.views.CircleImageView;
import com.calldorado.ui.views.CircleRelativeViewgroup;
import com.calldorado.ui.views.ContactImageLoader;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.ui.views.custom.CdoSearchView;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.xml.XMLAttributes;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.LocalizedStrings;

/**
 * Works on views found in baseMainLayout; nothing in this class adds child views to the
 * LinearLayout instance itself, so it mainly acts as a controller for the host layout.
 */
public class CardCallerInfo extends LinearLayout {

    private static final String TAG = "CardCallerInfo";

    private final String callType;
    /**
     * Starts with the constructor value; update replaces it with the search's flag only when the
     * search has items, and it selects spam colours, the spam gradient and the spam name label.
     */
    private boolean isSpam;
    private Search search;

    private SvgFontView phoneIcon;
    /**
     * Call length in seconds; it is narrowed to int before formatSeconds and replaced by
     * updateCallLogInfo.
     */
    private long callDuration;
    private String name;
    private String formattedPhoneNumber;
    private long aftercallTime;
    /**
     * True at construction only for a manual search and forced to true by update; together with a
     * visible search field it makes setDurationTV hide the duration text.
     */
    private boolean isManualSearch;
    private final boolean isFromNotification;
    private TextView contactNameTV, phoneNumberTV, callDurationTV, callStatusTV, noNumberStatusTv;
    private View gradientBackground;

    /**
     * Values stored in layoutType by setContactNameIconNumberTV and handed out by getLayoutType.
     */
    public static final int LAYOUT_TYPE_NO_NUMBER_NO_SEARCH = 0;
    public static final int LAYOUT_TYPE_NUMBER_WITH_SEARCH = 1;
    public static final int LAYOUT_TYPE_NUMBER_NO_SEARCH = 2;
    private AcContentViewListener acListener;
    private CircleRelativeViewgroup crv = null;
    private CircleImageView civ = null;
    private Context context;
    private FrameLayout contactViewContainer;
    private RelativeLayout phoneImageContainer;
    private boolean searchFromWIC;
    private XMLAttributes xmlAttributes;
    private ColorCustomization cc;
    private Configs clientConfig;

    private CalldoradoApplication calldoradoApplication;
    /**
     * Read once from the host app config in the constructor; when false, title, subtitles and
     * image come from the static feature view instead of call data.
     */
    private boolean callerIdEnabled = true;
    private View ll_call;
    private View top_container;
    private View baseMainLayout;
    private CdoSearchView searchViewEt;
    /**
     * Stays -1 until a branch of setContactNameIconNumberTV that assigns it has run; the branch
     * for a missing number with the search prompt off leaves the previous value in place.
     */
    private int layoutType = -1;
    /**
     * Seeded from searchFromWIC and set to true by both search callbacks; it steers
     * setContactNameIconNumberTV away from the search-prompt branch.
     */
    private boolean wasSearchCommited;

    private OnSearchEndListener onSearchEndListener;
    /**
     * All fields that init reads must be assigned before init runs, which is why the assignments
     * come first; isManualSearch is null-safe, so a null search counts as not manual.
     */
    public CardCallerInfo(CallerIdActivity lifecycleOwner, View root, Context context, String callType, String name, String formattedPhoneNumber,
                          long callDuration, boolean isSpam, Search search, long aftercallTime, boolean isFromNotification, boolean searchFromWIC, AcContentViewListener acContentViewListener, OnSearchEndListener onSearchEndListener) {
        super(context);

        this.baseMainLayout = root;
        this.context = context;
        this.name = name;

        this.formattedPhoneNumber = formattedPhoneNumber;

        this.callDuration = callDuration;
        this.searchFromWIC = searchFromWIC;
        this.isSpam = isSpam;

        this.search = search;

        isManualSearch = search != null && search.isManualSearch();
        this.callType = callType;
        this.acListener = acContentViewListener;

        this.aftercallTime = aftercallTime;
        this.isFromNotification = isFromNotification;
        this.onSearchEndListener = onSearchEndListener;

        // A search already made from WIC counts as committed, so the first layout pass does not
        // offer the search prompt again.
        wasSearchCommited = searchFromWIC;

        calldoradoApplication = CalldoradoApplication.getInstance(context);
        callerIdEnabled = calldoradoApplication.getConfigs().getHostAppConfig().isCallerIdEnabled();

        this.xmlAttributes = XMLAttributes.getInstance(context);
        cc = calldoradoApplication.getColorCustomization();
        this.clientConfig = calldoradoApplication.getConfigs();


        // Runs only after cc, clientConfig and the caller-ID flag are set, because every setup
        // step reads them.
        init();

        // Dispatched once per card construction, and only when a WIC config exists and enables the
        // search screen.
        if (clientConfig.getWicConfig() != null && clientConfig.getWicConfig().isSearchScreenEnabled()) {
            CalldoradoStats.dispatchCDOEvent(context, "aftercall_search_screen_show");
        }
    }

    /**
     * Success and failure are handled the same way: both mark the search as committed and rebuild
     * the card from the search object currently held by the communication config, so a failed
     * search still refreshes the layout.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupSearch() {
        searchViewEt.setSearchListener(new CDOSearchProcessListener() {
            @Override
            public void onTextChanged(String s) {

            }

            @Override
            public void onSearchSent() {
                ALog.INSTANCE.d(TAG, "onSearchSent: ");
            }

            @Override
            public void onSearchSuccess(boolean b) {
                ALog.INSTANCE.d(TAG, "onSearchSuccess! " + clientConfig.getCommunicationConfig().getSearch());
                wasSearchCommited = true;
                CardCallerInfo.this.update(clientConfig.getCommunicationConfig().getSearch());
            }

            @Override
            public void onSearchFailed(String s) {
                wasSearchCommited = true;
                CardCallerInfo.this.update(clientConfig.getCommunicationConfig().getSearch());
            }
        });
    }

    private void setCallStatusTV() {
        callStatusTV.setText(callType);
    }

    /**
     * Splits the seconds into hours, minutes and seconds and zero-pads each to two digits. For
     * example, 3725 gives hours 1, remainder 125, minutes 2, seconds 5, so "01:02:05"; 125 gives
     * "02:05". Hours are not wrapped, so 360000 gives "100:00:00".
     */
    public static String formatSeconds(int timeInSeconds) {
        int hours = timeInSeconds / 3600;
        int secondsLeft = timeInSeconds - hours * 3600;
        int minutes = secondsLeft / 60;
        int seconds = secondsLeft - minutes * 60;

        String formattedTime = "";
        String hrStr = (hours < 10 ? "0" : "") + hours;
        String mnStr = (minutes < 10 ? "0" : "") + minutes;
        String secStr = (seconds < 10 ? "0" : "") + seconds;
        ALog.INSTANCE.d(TAG, "hrStr = " + hrStr + ";     mnStr = " + mnStr + ",     secStr = " + secStr);

        // The hour part is left out only when it is "00", which means any duration under 3600
        // seconds.
        if (hrStr.equals("00")) {
            formattedTime = mnStr + ":" + secStr;
        } else {
            formattedTime = hrStr + ":" + mnStr + ":" + secStr;
        }
        return formattedTime;
    }

    /**
     * Chooses between three outcomes: the feature view's bottom subtitle when caller ID is off,
     * hiding the duration during a manual search while the search field is visible, or the
     * localized label followed by the formatted duration.
     */
    private void setDurationTV() {
        if (!callerIdEnabled) {
            // The cast has no type check, so with caller ID off the native feature view has to be
            // a CalldoradoStaticFeatureView.
            callDurationTV.setText(((CalldoradoStaticFeatureView) calldoradoApplication.getNativeFeatureView()).getAftercallSubtitleBottom());
        } else {
            if (isManualSearch && searchViewEt.getVisibility() == VISIBLE) {
                callDurationTV.setVisibility(GONE);
            } else {
                String tag = "";
                String data = "";
                String languageString = LocalizedStrings.getInstance(context).durationLabel;
                // For example, a callDuration of 65 becomes "01:05", and the line reads as the
                // duration label, ": " and "01:05".
                String minutes = formatSeconds((int) callDuration);
                tag += languageString;
                data += minutes;
                callDurationTV.setText(tag + ": " + data);
            }
        }
    }

    /**
     * Registers a one-shot layout listener that hides the duration text when the last line of its
     * layout is ellipsized. The listener removes itself after the first layout pass, even when the
     * layout was still null, so the check runs only once per call.
     */
    private void checkForUsingExtendedCalldurationLayout(boolean isInEditMode) {
        callDurationTV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout layout = callDurationTV.getLayout();
                if (layout != null) {
                    int lines = layout.getLineCount();
                    if (lines > 0) {
                        int ellipsisCount = layout.getEllipsisCount(lines - 1);
                        if (ellipsisCount > 0) {
                            ALog.INSTANCE.d(TAG, "checkForUsingExtendedCalldurationLayout: text is ellipsized");
                            callDurationTV.setVisibility(GONE);
                        }
                    }
                }
                callDurationTV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * The icon is created and wired to onCallClicked only on the first call; later calls reuse it
     * and only recolour it from the current isSpam.
     */
    private void setPhoneIconCollapsed() {
        if (phoneIcon == null) {
            phoneIcon = new SvgFontView(context, R.font.call);
            phoneIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (acListener != null) {
                        acListener.onCallClicked();
                    }
                }
            });
            ViewUtil.setSelectorOrRipple(context, phoneIcon, true);
        }
        ALog.INSTANCE.d(TAG, "isSpam = " + isSpam);
        if (isSpam) {
            phoneIcon.setTextColor(cc.getInfoTopTextIcon(true));
        } else {
            phoneIcon.setTextColor(cc.getInfoTopTextIcon(false));
        }
    }

    private void togglePhoneIcon() {
        if (phoneIcon != null) {

            if (TextUtils.isEmpty(formattedPhoneNumber)) {
                ALog.INSTANCE.d(TAG, "togglePhoneIcon: GONE");
                phoneIcon.setVisibility(GONE);
            } else {
                ALog.INSTANCE.d(TAG, "togglePhoneIcon: VISIBLE");
                phoneIcon.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The content description is always set, but the click listener is attached only when
     * acListener was non-null at the time of this call.
     */
    private void setClickListeners() {
        LocalizedStrings.Base strings = LocalizedStrings.getInstance(context);

        phoneImageContainer.setContentDescription(strings.callLabel);
        if (acListener != null) {
            phoneImageContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    acListener.onCallClicked();
                }
            });
        }
    }

    /**
     * A brand value of -1 means no logo is set. Any failure in the lookup or the bitmap decoding
     * is logged and swallowed so that init goes on.
     */
    private void addAppLogo() {
        ALog.INSTANCE.d(TAG, "addLogoIcon()");
        try {
            if (clientConfig.getAftercallConfig().getAftercallBrand() != -1) {
                ImageView logoImage = baseMainLayout.findViewById(R.id.app_logo);
                logoImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), clientConfig.getAftercallConfig().getAftercallBrand()));
            }
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, "Failed to add BRAND");
            e.printStackTrace();
        }
    }

    /**
     * With caller ID off and a static feature view present, its title wins over everything else.
     * Otherwise the stored name is used unless it is empty or matches a localized placeholder, in
     * which case the text depends on whether a phone number is known.
     */
    private String getName() {
        if (!callerIdEnabled && calldoradoApplication.getNativeFeatureView() != null && calldoradoApplication.getNativeFeatureView() instanceof CalldoradoStaticFeatureView) {
            CalldoradoStaticFeatureView featureView = (CalldoradoStaticFeatureView) calldoradoApplication.getNativeFeatureView();

            return featureView.getAftercallTitle();
        }

        // The comparison ignores case, so a name that equals either placeholder in any casing is
        // treated as missing.
        if (TextUtils.isEmpty(name) || name.equalsIgnoreCase(LocalizedStrings.getInstance(context).unknownCaller) || name.equalsIgnoreCase(LocalizedStrings.getInstance(context).unknownName)) {
            if (!TextUtils.isEmpty(formattedPhoneNumber)) {
                // Every Unicode punctuation character is stripped from the unknown-caller label
                // before it is shown as a name.
                return LocalizedStrings.getInstance(context).unknownCaller.replaceAll("\\p{P}", "");
            } else {
                return LocalizedStrings.getInstance(context).noNumberLabel;
            }
        } else {
            return name;
        }
    }

    /**
     * Sets texts and colours, adds a call icon, and then picks exactly one of four visibility
     * layouts. The conditions are checked in order, so the first match wins.
     */
    private void setContactNameIconNumberTV() {
        contactNameTV.setText(getName());
        contactNameTV.setOnClickListener(v -> {
            if (acListener != null) {
                acListener.onContactNameClicked();
            }
        });
        SvgFontView callIcon = new SvgFontView(context, R.font.call);

        if (isSpam) {
            callIcon.setTextColor(cc.getInfoTopTextIcon(true));
            contactNameTV.setTextColor(cc.getInfoTopTextIcon(true));
            phoneNumberTV.setTextColor(cc.getInfoTopTextIcon(true));
            callDurationTV.setTextColor(cc.getInfoTopTextIcon(true));
            callStatusTV.setTextColor(cc.getInfoTopTextIcon(true));
        } else {
            callIcon.setTextColor(Color.parseColor("#4D7109"));
            contactNameTV.setTextColor(cc.getMainColor(false));
            phoneNumberTV.setTextColor(cc.getMainColor(false));
            callDurationTV.setTextColor(cc.getMainColor(false));
            callStatusTV.setTextColor(cc.getMainColor(false));
        }
        ViewUtil.setSelectorOrRipple(context, callIcon, true);
        phoneImageContainer.setGravity(Gravity.CENTER);
        callIcon.setSize(20);
        phoneImageContainer.addView(callIcon);

        if (!callerIdEnabled) {
            phoneImageContainer.setVisibility(GONE);
        } else {
            phoneImageContainer.setVisibility(VISIBLE);
        }

        // Search-prompt branch: READ_CALL_LOG is not granted, no number is known, no search has
        // been committed, search is enabled in the client config, and caller ID is on.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED && TextUtils.isEmpty(formattedPhoneNumber) && !wasSearchCommited && calldoradoApplication.getConfigs().getClientConfig().isSearchEnabled() && callerIdEnabled) {
            ALog.INSTANCE.d(TAG, "setContactNameIconNumberTV: Layout 1 show search");
            layoutType = LAYOUT_TYPE_NO_NUMBER_NO_SEARCH;
            searchViewEt.setVisibility(VISIBLE);
            // A pending search text is copied into the field and then overwritten in the config,
            // so the same text is not put in again on a later pass.
            if ((CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig()).getSearchText() != null) {
                searchViewEt.setText((CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig()).getSearchText());
                (CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig()).setSearchText("");
            }
            noNumberStatusTv.setVisibility(GONE);
            contactViewContainer.setVisibility(VISIBLE);

            ll_call.setVisibility(VISIBLE);

            contactNameTV.setVisibility(GONE);
            callDurationTV.setVisibility(VISIBLE);
            phoneNumberTV.setVisibility(VISIBLE);

            // With no number to show, the call start time is shown in its place, formatted as
            // 24-hour HH:mm with a fixed US locale.
            SimpleDateFormat mdformat = new SimpleDateFormat("HH:mm", Locale.US);
            String strDate = mdformat.format(CalldoradoApplication.getInstance(context).getPhoneState().getTimeWhenCallInitiated());

            phoneNumberTV.setText(strDate);

        } else if (!TextUtils.isEmpty(formattedPhoneNumber) && wasSearchCommited && callerIdEnabled) {
            ALog.INSTANCE.d(TAG, "setContactNameIconNumberTV: Layout 2");
            layoutType = LAYOUT_TYPE_NUMBER_WITH_SEARCH;
            searchViewEt.setVisibility(VISIBLE);
            noNumberStatusTv.setVisibility(GONE);
            contactViewContainer.setVisibility(VISIBLE);
            ll_call.setVisibility(VISIBLE);
            contactNameTV.setVisibility(GONE);
            callDurationTV.setVisibility(VISIBLE);
            phoneNumberTV.setVisibility(VISIBLE);
            phoneNumberTV.setText(getName());
            callStatusTV.setVisibility(GONE);
            callDurationTV.setText(formattedPhoneNumber);
            searchViewEt.setText(formattedPhoneNumber);
            ALog.INSTANCE.d(TAG, "setContactNameIconNumberTV: setting number to " + getName());
        } else if (callerIdEnabled && (TextUtils.isEmpty(formattedPhoneNumber) || wasSearchCommited)) {
            noNumberStatusTv.setVisibility(GONE);
            contactViewContainer.setVisibility(VISIBLE);

            ll_call.setVisibility(VISIBLE);

            callDurationTV.setVisibility(VISIBLE);
            phoneNumberTV.setVisibility(VISIBLE);
            SimpleDateFormat mdformat = new SimpleDateFormat("HH:mm", Locale.US);
            String strDate = mdformat.format(CalldoradoApplication.getInstance(context).getPhoneState().getTimeWhenCallInitiated());

            phoneNumberTV.setText(strDate);
        } else {
            ALog.INSTANCE.d(TAG, "setContactNameIconNumberTV: Layout 3");
            layoutType = LAYOUT_TYPE_NUMBER_NO_SEARCH;
            searchViewEt.setVisibility(GONE);
            noNumberStatusTv.setVisibility(GONE);
            contactViewContainer.setVisibility(VISIBLE);

            ll_call.setVisibility(VISIBLE);

            contactNameTV.setVisibility(VISIBLE);
            callDurationTV.setVisibility(VISIBLE);
            phoneNumberTV.setVisibility(VISIBLE);

            if (callerIdEnabled) {
                phoneNumberTV.setText(formattedPhoneNumber);
            } else {
                // Same unchecked cast as in setDurationTV; with caller ID off, the top subtitle
                // replaces the number and the call status is hidden.
                CalldoradoStaticFeatureView featureView = (CalldoradoStaticFeatureView) calldoradoApplication.getNativeFeatureView();
                phoneNumberTV.setText(featureView.getAftercallSubtitleTop());
                callStatusTV.setVisibility(GONE);
                callDurationTV.setVisibility(VISIBLE);
            }
        }

        ViewUtil.setSelectorOrRipple(context, phoneNumberTV, true);
    }

    /**
     * Loads the contact image from the search when caller ID is enabled,
     * else uses the image of the static feature view
     */
    private void setContactImage() {
        ContactImageLoader contactImageLoader = new ContactImageLoader(context);
        CircleImageView circleImageView = contactImageLoader.getAvatarView();

        if (callerIdEnabled) {
            // The caller-ID path lets the loader fill the avatar from the current search;
            // otherwise the static feature view supplies the drawable.
            contactImageLoader.bind(search, 3);
        } else {
            circleImageView.setImageDrawable(((CalldoradoStaticFeatureView) calldoradoApplication.getNativeFeatureView()).getCircleImage());
        }

        // This runs before setContactNameIconNumberTV in both init and update, so the spam label
        // replaces the name before getName reads it.
        if (isSpam) {
            name = LocalizedStrings.getInstance(context).spamCaller;
        }

        ALog.INSTANCE.d(TAG, "setContactImage: Not searchFromWic");

        // Each call adds another avatar view to the container and sets the click listener again.
        contactViewContainer.addView(circleImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contactViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (acListener != null) {
                    acListener.onAvatarClicked();
                }
            }
        });
    }

    /**
     * Views have to be looked up before any setup step uses them. setContactImage comes before
     * setContactNameIconNumberTV so the spam name override is in place, and setDurationTV comes
     * last so its text or visibility wins over what the layout branch set on callDurationTV.
     */
    public void init() {
        phoneImageContainer = baseMainLayout.findViewById(R.id.phone_image);
        callDurationTV = baseMainLayout.findViewById(R.id.call_duration);
        contactNameTV = baseMainLayout.findViewById(R.id.contact_name_mini);
        searchViewEt = baseMainLayout.findViewById(R.id.aftercall_search_view);
        phoneNumberTV = baseMainLayout.findViewById(R.id.phonenumber);

        contactViewContainer = baseMainLayout.findViewById(R.id.rl_contactview_container);
        ll_call = baseMainLayout.findViewById(R.id.ll_call);
        top_container = baseMainLayout.findViewById(R.id.top_container);
        noNumberStatusTv = baseMainLayout.findViewById(R.id.no_number_status);
        callStatusTV = baseMainLayout.findViewById(R.id.call_status);
        callStatusTV.setSelected(true);

        setupSearch();

        setBackgroundDrawable();
        setContactImage();


        setContactNameIconNumberTV();
        addAppLogo();
        setPhoneIconCollapsed();
        setCallStatusTV();
        setClickListeners();
        setDurationTV();
    }

    /**
     * For spam, a right-to-left gradient of the two spam colours is applied to the top container,
     * the dummy view and ll_call. Otherwise the top container and the dummy view get the solid
     * main colour, and ll_call gets a two-stop gradient whose stops are the same colour.
     */
    public void setBackgroundDrawable() {
        GradientDrawable drawable;

        if (isSpam) {
            drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{cc.getInfoBottomLeftBackground(true), cc.getInfoBottomRightBackground(true)});
        } else {
            int c1;
            int c2;
            if (clientConfig.getCommunicationConfig().useSolidBackground()) {
                c1 = cc.getMainColor(false);
                c2 = cc.getMainColor(false);
            } else {
                // Alpha 25 out of 255 leaves the main colour at about 10% opacity when no solid
                // background is configured.
                c1 = ColorUtils.setAlphaComponent(cc.getMainColor(false), 25);
                c2 = ColorUtils.setAlphaComponent(cc.getMainColor(false), 25);
            }
            float[] hsv1 = new float[3];
            float[] hsv2 = hsv1;
            Color.colorToHSV(c1, hsv1);
            Color.colorToHSV(c2, hsv2);

            // Darken the value component of the ending color
            float luminance = 0.80f;
            hsv2[2] *= luminance;

            // Convert back to color
            int adjustedColor = Color.HSVToColor(hsv2);

            drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{c1, c2});
        }
        // isSpam is false in the else branch, so getMainColor receives false there.
        if (isSpam) {
            top_container.setBackground(drawable);
            baseMainLayout.findViewById(R.id.dummy_id).setBackground(drawable);
        } else {
            top_container.setBackgroundColor(cc.getMainColor(isSpam));
            baseMainLayout.findViewById(R.id.dummy_id).setBackgroundColor(cc.getMainColor(isSpam));
        }
        ll_call.setBackground(drawable);
    }

    //0 No number, no search
    //1 Number with search
    //2 Number without search
    public int getLayoutType() {
        return layoutType;
    }

    /**
     * Updates the contact name text
     *
     * @param contact contact whose name is shown
     */
    public void updateView(Contact contact) {
        if (contact.getName() == null) {
            return;
        }
        contactNameTV.setText(contact.getName());
    }

    /**
     * Fields are updated on the calling thread, and all view work is posted to the main looper, so
     * search callbacks can call this from any thread. A null search leaves name, number and spam
     * unchanged, but the views are still rebuilt and the listener is still notified.
     */
    public void update(Search search) {
        this.search = search;
        isManualSearch = true;
        if (search != null) {
            name = search.getDisplayName(context);

            if (!TextUtils.isEmpty(search.getPhoneNumber())) {
                formattedPhoneNumber = search.getPhoneNumber();
            }

            // The formatted number is checked second, so it takes priority over the raw number
            // when both are present; empty values never clear a number that is already known.
            if (!TextUtils.isEmpty(search.getPhoneFormatted())) {
                formattedPhoneNumber = search.getPhoneFormatted();
            }
            if (Search.hasItems(search)) {
                isSpam = search.isFlagged();
            }
        }

        new Handler(Looper.getMainLooper()).post(() -> {
            setBackgroundDrawable();
            setContactImage();
            setContactNameIconNumberTV();
            setPhoneIconCollapsed();
            setCallStatusTV();

            // Runs after the texts are reset so the ellipsis check sees the new duration text on
            // the next layout pass. The end listener is called without a null check, so it must be
            // supplied.
            checkForUsingExtendedCalldurationLayout(false);
            onSearchEndListener.onSearchEnded();

        });


    }

    /**
     * Only the duration text is refreshed; the visibility layout and colours stay as they were.
     */
    public void updateCallLogInfo(int callDuration) {
        this.callDuration = callDuration;
        setDurationTV();
    }

    @Override
    public String toString() {
        return "CardCallerInfo{" +
                "callType='" + callType + '\'' +
                ", name='" + name + '\'' +
                ", formattedPhoneNumber='" + formattedPhoneNumber + '\'' +
                ", isSpam=" + isSpam +
                ", isManualSearch=" + isManualSearch +
                ", search=" + search +
                ", callDuration=" + callDuration +
                ", acListener=" + acListener +
                '}';
    }

    /**
     * Called on the main thread once update has finished rebuilding the card after a search.
     */
    public interface OnSearchEndListener {
        void onSearchEnded();
    }

    /**
     * Call clicks come from the phone image container and the collapsed phone icon, avatar clicks
     * from the contact view container, and name clicks from the contact name text.
     */
    public interface AcContentViewListener {
        void onCallClicked();

        void onAvatarClicked();

        void onContactNameClicked();
    }
}
