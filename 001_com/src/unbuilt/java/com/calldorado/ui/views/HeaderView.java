/*
 * Builds a 48dp tall top bar in code. The constructors record which screen is hosting it and then
 * call init. init fills the bar from left to right: an optional leading logo or back arrow, a
 * title that takes the remaining width, and an optional settings icon at the end. Taps are routed
 * to the caller's IconBackListener or to the hosting CallerIdActivity or BlockActivity. The
 * context flags decide the leading view, the title text and whether the settings icon is added at
 * all.
 */
package com.calldorado.ui.views;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.blocking.BlockActivity;
import com.calldorado.configs.Configs;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;
import com.calldorado.util.xml.XMLAttributes;

import unnamed.ClogLogger;
import unnamed.Dimensions;
import unnamed.LocalizedStrings;

public class HeaderView extends LinearLayout {
    private static final String TAG = "HeaderView";
    Context mContext;
    private SvgFontView mMenuIcon;
    private TextView mSave;
    private SvgFontView mSettingsIcon;

    /**
     * Read once in init for the title's typeface style and text size, so changes made through
     * getHeaderViewAttr afterwards do not restyle a title that is already built.
     */
    private HeaderViewAttr headerViewAttr = new HeaderViewAttr();
    private boolean isCia;
    private boolean isSearchSrc;
    private boolean manualSearch = false;
    private boolean isBlockActivity;
    private String acType;
    private boolean useGraduatedBackground;

    /**
     * Counts logo taps in debug mode and is reset to zero each time it reaches 2.
     */
    private int debugCounter = 0;
    private IconBackListener iconBackListener;

    /**
     * Stores the caller's acType and passes no top bar copy, so a block-screen header built this
     * way gets a null title text.
     */
    public HeaderView(Context context, AttributeSet attrs, boolean isSettings, boolean isCia,
                      boolean isSearchSrc, boolean manualSearch, ImageView logo, boolean isPremium,
                      boolean isBlocked, String acType, IconBackListener iconBackListener) {
        super(context, attrs);
        mContext = context;
        this.isCia = isCia;
        this.isSearchSrc = isSearchSrc;
        this.manualSearch = manualSearch;
        this.iconBackListener = iconBackListener;
        this.isBlockActivity = isBlocked;
        this.acType = acType;
        // Both constructors set this to true before init, so init takes the gradient branch.
        useGraduatedBackground = true;
        init(context, isSettings, logo, null);
    }

    /**
     * Ignores the acType argument and forces "a", so the settings icon is rebuilt in the acType
     * "a" branch of init. topbarCopy becomes the title when isBlocked is set.
     */
    public HeaderView(Context context, AttributeSet attrs, boolean isSettings, boolean isCia,
                      boolean isSearchSrc, boolean manualSearch, ImageView logo, boolean isPremium,
                      boolean isBlocked, String acType, String topbarCopy,
                      IconBackListener iconBackListener) {
        super(context, attrs);
        // Assigned before init because init dereferences acType when choosing the logo size and
        // the settings icon.
        this.acType = "a";
        mContext = context;
        this.isCia = isCia;
        this.isSearchSrc = isSearchSrc;
        this.manualSearch = manualSearch;
        this.iconBackListener = iconBackListener;
        this.isBlockActivity = isBlocked;
        useGraduatedBackground = true;
        init(context, isSettings, logo, topbarCopy);
    }

    private void init(Context context, boolean isSettings, ImageView logo, String topbarCopy) {
        mContext = context;
        setTag(TAG);

        // The dp values are converted to pixels once here and reused for the logo, the margins and
        // the icon spacing in all of the branches below.
        final int baseHeight = CustomizationUtil.dpToPx(context, 48);
        final int logoSize = CustomizationUtil.dpToPx(context, 30);
        final int logoMargin = CustomizationUtil.dpToPx(context, 14);
        final int invisibleLogoMargin = CustomizationUtil.dpToPx(context, 10);

        ViewGroup.LayoutParams lpHeader = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, baseHeight);
        setLayoutParams(lpHeader);

        // Layout params are set first so that the layout preview still reserves the bar's height,
        // even though nothing else is built in edit mode.
        if (isInEditMode()) {
            return;
        }

        // The gradient runs from the customized start colour on the left to the end colour on the
        // right.
        if (useGraduatedBackground) {
            GradientDrawable backgroundGradient = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                    CalldoradoApplication.getInstance(context).getColorCustomization().getHeaderGradientStartColor(false),
                    CalldoradoApplication.getInstance(context).getColorCustomization().getHeaderGradientEndColor(false)});

            setBackgroundDrawable(backgroundGradient);
        } else {
            setBackgroundColor(Color.parseColor("#5b6775"));
        }

        XMLAttributes xml = XMLAttributes.getInstance(getContext());
        // The CIA screen takes its logo from the app manifest meta-data key
        // com.calldorado.icontopbarcia. The value is a drawable name that is resolved at run time
        // in the host package. If the key is absent, no logo is added.
        if (isCia) {
            ClogLogger.debug(TAG, "isCia ");
            ApplicationInfo ai = null;
            try {
                ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                        PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String appIcon = ai.metaData != null
                    ? ai.metaData.getString("com.calldorado.icontopbarcia") : null;
            if (appIcon != null) {
                ImageView logoCia = new ImageView(mContext);

                LinearLayout.LayoutParams lpLogo = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lpLogo.gravity = Gravity.CENTER_VERTICAL;
                lpLogo.setMargins(CustomizationUtil.dpToPx(context, Dimensions.getSideMargin()),
                        CustomizationUtil.dpToPx(context, Dimensions.getVerticalMargin()),
                        0,
                        CustomizationUtil.dpToPx(context, Dimensions.getVerticalMargin()));
                logoCia.setPadding(0, 0, logoMargin, 0);

                logoCia.setImageResource(getResources()
                        .getIdentifier(appIcon, "drawable", mContext.getPackageName()));

                addView(logoCia, lpLogo);
            }
        } else if (!isBlockActivity && (xml.isUseLogo() || isSearchSrc || manualSearch)) {
            ClogLogger.debug(TAG, "xml.isUseLogo() ");
            try {
                ClogLogger.debug(TAG, "use app icon");
                byte[] icon = AppUtils.getAppLogo(context);

                logo.setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));

                LinearLayout.LayoutParams lpLogo;
                // For acType "b" the logo is 80% of 30dp. At density 2 this gives 60px * 0.8 =
                // 48px, against 60px for the other types.
                if (acType.equals("b")) {
                    lpLogo = new LinearLayout.LayoutParams(
                            (int) (CustomizationUtil.dpToPx(context, 30) * 0.8),
                            (int) (CustomizationUtil.dpToPx(context, 30) * 0.8));
                } else {
                    lpLogo = new LinearLayout.LayoutParams(logoSize, logoSize);
                }
                lpLogo.gravity = Gravity.CENTER_VERTICAL;
                lpLogo.setMargins(invisibleLogoMargin, 0, logoMargin, 0);
                logo.setScaleType(ImageView.ScaleType.FIT_XY);
                logo.setContentDescription(LocalizedStrings.getInstance(context).appIconDescription);

                // An empty byte array adds no logo, although the ImageView keeps the undecodable
                // bitmap result. A null array throws and is caught below.
                if (icon.length > 0) {
                    addView(logo, lpLogo);
                }

            } catch (NullPointerException e) {
                ClogLogger.error(TAG, "app_icon bitmap is missing!");
            }
        } else if (isBlockActivity) {
            try {
                ClogLogger.debug(TAG, "backarrow icon for blocking");
                final SvgFontView backArrowImage = new SvgFontView(context, R.font.back_arrow);
                backArrowImage.setClickable(true);
                backArrowImage.setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getHeaderTextColor(false));
                backArrowImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iconBackListener.onBackClick();
                    }
                });
                LinearLayout.LayoutParams lpClose = new LinearLayout.LayoutParams(logoSize, logoSize);
                lpClose.gravity = Gravity.CENTER_VERTICAL;
                lpClose.setMargins(CustomizationUtil.dpToPx(context, Dimensions.getSideMargin()), 0,
                        CustomizationUtil.dpToPx(context, Dimensions.getSideMargin()), 0);
                addView(backArrowImage, lpClose);
            } catch (NullPointerException e) {
                ClogLogger.error(TAG, "app_icon bitmap is missing!");
            }
        }

        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // Attached whether or not the logo was added above, so the logo argument must be non-null.
        // Outside debug mode, a tap acts as a back press only on search screens.
        logo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In debug mode a second tap on the logo fires the debug callback
                if (configs.getDebugConfig().isDebugMode()) {
                    ++debugCounter;
                    if (debugCounter == 2) {
                        debugCounter = 0;
                        iconBackListener.onDebugTrigger();
                    }
                } else {
                    if (isSearchSrc) {
                        iconBackListener.onBackClick();
                    }
                }
            }
        });

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Rebuilds a dpi value from the density scale only for logging. For example, a density of
        // 2.75 times 160 gives 440.
        int densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
        ClogLogger.debug(TAG, "densityDpi " + densityDpi);
        ClogLogger.debug(TAG, "metrics.density " + metrics.density);


        TextView title = new TextView(context);
        // Title priority: the caller's copy on the block screen, then the localized search title
        // for non-manual searches, then the configured top bar text. The host app name is used
        // when no top bar text is configured or when setting that text throws.
        if (isBlockActivity) {
            title.setText(topbarCopy);
        } else if (isSearchSrc && !manualSearch) {
            title.setText(LocalizedStrings.getInstance(context).searchTitle);
        } else {
            String customTextTitle = CalldoradoApplication.getInstance(context).getConfigs().getUiConfig().getTopBarText();
            if (customTextTitle != null) {
                try {
                    title.setText(customTextTitle);
                } catch (Exception e) {
                    ClogLogger.error(TAG,
                            "Failed to use custom top bar text. Reverting back to default.");
                    title.setText(AppUtils.getHostAppName(getContext()));
                }
            } else {
                title.setText(AppUtils.getHostAppName(getContext()));
            }
        }


        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setSingleLine();
        title.setTextColor(
                CalldoradoApplication.getInstance(context).getColorCustomization().getHeaderTextColor(false));

        title.setTypeface(null, headerViewAttr.getTypefaceStyle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerViewAttr.getTextSize());
        title.setPadding(0, 0, 0, 0);

        // A width of 0 with weight 1 lets the title absorb all the space left over, which pushes
        // the settings icon to the far right. Long titles are cut to one line with an ellipsis at
        // the end.
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        lpTitle.gravity = Gravity.CENTER_VERTICAL;

        addView(title, lpTitle);



        // This first settings icon sends taps to the hosting activity: CallerIdActivity opens
        // settings and BlockActivity closes its screen.
        if (!isBlockActivity) {
            mSettingsIcon = new SvgFontView(context, R.font.settings);
            mSettingsIcon.setClickable(true);
            mSettingsIcon.setColor(
                    CalldoradoApplication.getInstance(context).getColorCustomization().getHeaderIconColor(false));
            mSettingsIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof CallerIdActivity){
                        ((CallerIdActivity) context).onSettingsClicked();
                    } else if(context instanceof BlockActivity){
                        ((BlockActivity) context).closeScreen();
                    }
                }
            });
        }

        // The menu icon is coloured and styled but never added to the layout here.
        // addSettingsStyle only hides it.
        mMenuIcon = new SvgFontView(context, R.font.settings);
        mMenuIcon.setClickable(true);

        LayoutParams lpIcon = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpIcon.setMargins(0, 0, invisibleLogoMargin, 0);
        lpIcon.gravity = Gravity.CENTER;
        // mSave is created and given id 8000 only for settings headers, and init does not add it
        // to the layout.
        if (isSettings) {
            mSave = new TextView(getContext());
            mSave.setId(8000);
        }
        if (mSave != null && !isSettings) {
            mSave.setVisibility(GONE);
        }
        mMenuIcon.setColor(CalldoradoApplication.getInstance(context).getColorCustomization().getHeaderTextColor(false));

        // For acType "a" or "b", this replaces the icon built above. The replacement loses the
        // earlier listener, so only the CallerIdActivity handler set below applies to it.
        if (acType.equals("a")) {
            mSettingsIcon = new SvgFontView(context, R.font.settings);
        } else if (acType.equals("b")) {
            mSettingsIcon = new SvgFontView(context, R.font.settings);
        }

        if (!isBlockActivity) {
            mSettingsIcon.setClickable(true);
            int settingsIconColor = CalldoradoApplication.getInstance(context)
                    .getColorCustomization().getHeaderTextColor(false);
            try {
                mSettingsIcon.setColor(settingsIconColor);
            } catch (Exception e) {
                ClogLogger.error(TAG,
                        "Failed to parse custom topbar settings icon color. Reverting back to default.");
                mSettingsIcon.setColor(
                        CalldoradoApplication.getInstance(context).getColorCustomization()
                                .getHeaderTextColor(false));
            }
        }
        // For other acType values, this listener is added to the original icon alongside its
        // earlier one. Hosts other than CallerIdActivity are ignored here.
        if (mSettingsIcon != null) {
            mSettingsIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof CallerIdActivity) {
                        ((CallerIdActivity) context).onSettingsClicked();
                    }
                }
            });
        }
        // CIA headers hide the settings icon. The icon can still be added below, but it takes no
        // space while GONE.
        if (isCia) {
            mSettingsIcon.setVisibility(GONE);
        }
        if (!isBlockActivity) {
            ViewUtil.setSelectorOrRipple(context, mSettingsIcon, true);
        }
        ViewUtil.setSelectorOrRipple(context, mMenuIcon, true);

        // The settings icon is added only outside the block screen, and only when the header is
        // not for a search or the search is manual.
        if (!isBlockActivity && (!isSearchSrc || manualSearch)) {
            addView(mSettingsIcon, lpIcon);
        }
    }

    public HeaderViewAttr getHeaderViewAttr() {
        return headerViewAttr;
    }

    /**
     * Hides the trailing icons when the header sits on a settings screen. Each icon is checked for
     * null because either one may not exist.
     */
    public void addSettingsStyle() {
        if (mSettingsIcon != null) {
            mSettingsIcon.setVisibility(GONE);
        }
        if (mMenuIcon != null) {
            mMenuIcon.setVisibility(GONE);
        }
    }

    /**
     * onBackClick fires from the block-screen back arrow and from logo taps on search screens
     * outside debug mode. onDebugTrigger fires on every second logo tap in debug mode.
     */
    public interface IconBackListener {
        void onBackClick();

        void onDebugTrigger();
    }
}
