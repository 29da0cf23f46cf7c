/*
 * Keeps one shared set of UI styling values (ARGB colors, sizes and show/hide flags), together
 * with the host app's display name, its icon as PNG bytes, and a client id. The first getInstance
 * call builds the object, and the constructor does all the setup. It reads screen density. It
 * resolves a package name through a reflective call and uses it with PackageManager to get the
 * icon and label. It then reloads the last saved server config from SharedPreferences and passes
 * it, with this object, to XmlParser. saveConfig, clearConfig and loadConfig share one lock and
 * one preferences key, and the static block must fill encodedData before decodeString first runs.
 */
package com.calldorado.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.calldorado.XmlParser;
import com.calldorado.data.ServerConfig;
import com.calldorado.util.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists: the constructor is private and getInstance caches it. Colors are plain
 * ARGB ints and sizes are plain ints, so getters hand back whatever the field holds.
 */
public class XMLAttributes {

    /**
     * Assigned in the static block, after initData has run.
     */
    private static final String LOG_TAG;

    // Sizes
    private int headerTextSize = 18;

    /**
     * These size fields are plain ints with no scaling applied here. densityDpi is stored
     * separately, so any conversion to pixels happens where the values are used.
     */
    private int smallTextSize = 12;

    private int iconSize = 48;

    private int maxWidth = 100;

    private int captionTextSize = 12;

    private int titleTextSize = 18;

    private int subtitleTextSize = 18;

    private int borderWidth = 3;

    private int largeTextSize = 20;

    private int bodyTextSize = 13;

    private int mediumTextSize = 16;

    private int headlineTextSize = 24;

    private int listTextSize = 16;

    private int bigTextSize = 32;

    private int opacityPercent = 90;

    private int strokeWidth = 1;

    private int paddingLarge = 20;

    private int minorTextSize = 14;

    private int noteTextSize = 13;

    // Colors
    private int whiteColor = Color.parseColor("#ffffff");

    /**
     * errorColor and spamColor start as the same color but are separate fields, so setErrorColor
     * leaves getSpamColor unchanged; the same holds for every other pair sharing a default.
     */
    private int errorColor = Color.parseColor("#e6444f");

    private int dividerColor = Color.parseColor("#d4dce4");

    /**
     * Color.parseColor reads eight hex digits as AARRGGBB, so this is black with alpha 0xAA, which
     * is 170 of 255, about 67% opaque.
     */
    private int overlayColor = Color.parseColor("#AA000000");

    /**
     * Alpha 0x33 is 51 of 255, so this black shadow is about 20% opaque.
     */
    private int shadowColor = Color.parseColor("#33000000");

    private int spamColor = Color.parseColor("#e6444f");

    private int darkTextColor = Color.parseColor("#4c4f5f");

    private int lightBackgroundColor = Color.parseColor("#f3f3f7");

    /**
     * primaryColor, secondaryColor and most tab, nav and control colors start as the same value,
     * but each is set and read on its own.
     */
    private int primaryColor = Color.parseColor("#456281");

    private int secondaryColor = Color.parseColor("#456281");

    private int greenColor = Color.parseColor("#76c761");

    private int tealColor = Color.parseColor("#5bbcbd");

    private int borderColor = Color.parseColor("#e4eaf1");

    private int lightTealColor = Color.parseColor("#a4dcdc");

    private int limeColor = Color.parseColor("#97bf0d");

    private int facebookColor = Color.parseColor("#3b5998");

    private int facebookButtonColor = Color.parseColor("#3b5998");

    private int greyColor = Color.parseColor("#5b6775");

    private int greyTextColor = Color.parseColor("#5b6775");

    private int panelBorderColor = Color.parseColor("#e4eaf1");

    private int mutedColor = Color.parseColor("#858796");

    private int hintColor = Color.parseColor("#858796");

    private int placeholderColor = Color.parseColor("#858796");

    private int tabColor = Color.parseColor("#456281");

    private int tabSelectedColor = Color.parseColor("#456281");

    private int tabIndicatorColor = Color.parseColor("#456281");

    private int linkColor = Color.parseColor("#456281");

    private int iconColor = Color.parseColor("#456281");

    private int buttonColor = Color.parseColor("#456281");

    private int progressColor = Color.parseColor("#456281");

    private int toggleOnColor = Color.parseColor("#456281");

    private int switchColor = Color.parseColor("#456281");

    private int sliderColor = Color.parseColor("#456281");

    private int checkColor = Color.parseColor("#456281");

    private int headerColor = Color.parseColor("#456281");

    private int navColor = Color.parseColor("#456281");

    private int bottomBarColor = Color.parseColor("#456281");

    /**
     * Alpha 0x99 is 153 of 255, about 60% opaque white; subtitleWhiteColor and
     * transparentWhiteColor start at the same value.
     */
    private int translucentWhiteColor = Color.parseColor("#99ffffff");

    private int backgroundColor = Color.parseColor("#f2f3f4");

    private int cardColor = Color.parseColor("#f2f3f4");

    private int panelColor = Color.parseColor("#f2f3f4");

    private int rowColor = Color.parseColor("#f2f3f4");

    private int inputColor = Color.parseColor("#f2f3f4");

    private int headerTextColor = Color.parseColor("#ffffff");

    private int inputBorderColor = Color.parseColor("#d4dce4");

    private int buttonTextColor = Color.parseColor("#ffffff");

    private int tabTextColor = Color.parseColor("#ffffff");

    private int chipTextColor = Color.parseColor("#ffffff");

    private int badgeTextColor = Color.parseColor("#ffffff");

    private int navTextColor = Color.parseColor("#ffffff");

    private int navIconColor = Color.parseColor("#ffffff");

    private int bottomBarTextColor = Color.parseColor("#ffffff");

    private int bottomBarIconColor = Color.parseColor("#ffffff");

    private int toolbarTextColor = Color.parseColor("#ffffff");

    private int toolbarIconColor = Color.parseColor("#ffffff");

    private int titleColor = Color.parseColor("#ffffff");

    private int dialogTextColor = Color.parseColor("#ffffff");

    private int cardTitleColor = Color.parseColor("#ffffff");

    private int iconTintColor = Color.parseColor("#ffffff");

    /**
     * Alpha 0x66 is 102 of 255, about 40% opaque white.
     */
    private int disabledWhiteColor = Color.parseColor("#66ffffff");

    private int textColor = Color.parseColor("#44444f");

    private int subtitleWhiteColor = Color.parseColor("#99ffffff");

    private int captionColor = Color.parseColor("#858796");

    private int footnoteColor = Color.parseColor("#858796");

    private int inputHintColor = Color.parseColor("#858796");

    private int accentColor = Color.parseColor("#456281");

    private int disabledColor = Color.parseColor("#858796");

    private int secondaryTextColor = Color.parseColor("#858796");

    private int bodyTextColor = Color.parseColor("#44444f");

    private int panelTextColor = Color.parseColor("#44444f");

    private int rowTextColor = Color.parseColor("#44444f");

    private int cardTextColor = Color.parseColor("#44444f");

    private int listTextColor = Color.parseColor("#44444f");

    private int lineTextColor = Color.parseColor("#44444f");

    private int labelColor = Color.parseColor("#44444f");

    private int valueTextColor = Color.parseColor("#44444f");

    private int inputTextColor = Color.parseColor("#44444f");

    private int dialogTitleColor = Color.parseColor("#44444f");

    private int separatorTextColor = Color.parseColor("#44444f");

    private int contentTextColor = Color.parseColor("#44444f");

    private int highlightColor = Color.parseColor("#1abc9c");

    private int lineColor = Color.parseColor("#d4dce4");

    private int nameTextColor = Color.parseColor("#44444f");

    /**
     * An ARGB int of 0 has alpha 0, so the color is fully transparent.
     */
    private int transparentColor = 0;

    /**
     * -65536 as an int is 0xFFFF0000: alpha 255, red 255, green and blue 0.
     */
    private int redColor = -65536;

    private int socialBlueColor = Color.parseColor("#3b5998");

    private int transparentWhiteColor = Color.parseColor("#99ffffff");

    private int greyHintColor = Color.parseColor("#858796");

    private int warningBackgroundColor = Color.parseColor("#fffcf5");

    private int accentOrangeColor = Color.parseColor("#f29205");

    /**
     * Same RGB as accentOrangeColor, but alpha 0x66 (102 of 255) makes it about 40% opaque.
     */
    private int accentOrangeTranslucentColor = Color.parseColor("#66f29205");

    private int successColor = Color.parseColor("#3cb878");

    /**
     * Holds the singleton; stays null until the first getInstance call and is never cleared
     * afterwards.
     */
    private static XMLAttributes instance;

    public final int getWarningBackgroundColor() {
        return warningBackgroundColor;
    }

    public final int getLineColor() {
        return lineColor;
    }

    /**
     * Setters store the int as given, with no range check; any int is a valid ARGB color.
     */
    public final void setLineColor(int n) {
        lineColor = n;
    }

    public final int getNameTextColor() {
        return nameTextColor;
    }

    public final void setNameTextColor(int n) {
        nameTextColor = n;
    }

    public final int getTransparentColor() {
        return transparentColor;
    }

    public final void setTransparentColor(int n) {
        transparentColor = n;
    }

    public final int getRedColor() {
        return redColor;
    }

    public final void setRedColor(int n) {
        redColor = n;
    }

    public final int getSocialBlueColor() {
        return socialBlueColor;
    }

    public final void setSocialBlueColor(int n) {
        socialBlueColor = n;
    }

    public final int getTransparentWhiteColor() {
        return transparentWhiteColor;
    }

    public final void setTransparentWhiteColor(int n) {
        transparentWhiteColor = n;
    }

    public final int getGreyHintColor() {
        return greyHintColor;
    }

    public final void setGreyHintColor(int n) {
        greyHintColor = n;
    }

    /**
     * Setting a value does not redraw anything here; callers see the new value only on their next
     * getter call.
     */
    public final void setHeaderColor(int n) {
        headerColor = n;
    }

    public final void setFacebookButtonColor(int n) {
        facebookButtonColor = n;
    }

    public final void setDividerColor(int n) {
        dividerColor = n;
    }

    public final void setOverlayColor(int n) {
        overlayColor = n;
    }

    public final void setButtonColor(int n) {
        buttonColor = n;
    }

    public final void setSubtitleWhiteColor(int n) {
        subtitleWhiteColor = n;
    }

    public final void setToolbarTextColor(int n) {
        toolbarTextColor = n;
    }

    public final void setDialogTextColor(int n) {
        dialogTextColor = n;
    }

    public final void setLimeColor(int n) {
        limeColor = n;
    }

    public final void setPrimaryColor(int n) {
        primaryColor = n;
    }

    public final void setSecondaryColor(int n) {
        secondaryColor = n;
    }

    public final void setGreenColor(int n) {
        greenColor = n;
    }

    public final void setTealColor(int n) {
        tealColor = n;
    }

    public final void setTabColor(int n) {
        tabColor = n;
    }

    public final void setTabSelectedColor(int n) {
        tabSelectedColor = n;
    }

    public final void setTabIndicatorColor(int n) {
        tabIndicatorColor = n;
    }

    public final void setLinkColor(int n) {
        linkColor = n;
    }

    public final void setIconColor(int n) {
        iconColor = n;
    }

    public final void setLightTealColor(int n) {
        lightTealColor = n;
    }

    public final void setProgressColor(int n) {
        progressColor = n;
    }

    public final void setToggleOnColor(int n) {
        toggleOnColor = n;
    }

    public final void setSwitchColor(int n) {
        switchColor = n;
    }

    public final void setSliderColor(int n) {
        sliderColor = n;
    }

    public final void setContentTextColor(int n) {
        contentTextColor = n;
    }

    public final void setSpamColor(int n) {
        spamColor = n;
    }

    public final void setCheckColor(int n) {
        checkColor = n;
    }

    public final void setBackgroundColor(int n) {
        backgroundColor = n;
    }

    public final void setCardColor(int n) {
        cardColor = n;
    }

    public final void setPanelColor(int n) {
        panelColor = n;
    }

    public final void setRowColor(int n) {
        rowColor = n;
    }

    public final void setMutedColor(int n) {
        mutedColor = n;
    }

    public final void setInputColor(int n) {
        inputColor = n;
    }

    public final void setButtonTextColor(int n) {
        buttonTextColor = n;
    }

    public final void setShadowColor(int n) {
        shadowColor = n;
    }

    public final void setTabTextColor(int n) {
        tabTextColor = n;
    }

    public final void setChipTextColor(int n) {
        chipTextColor = n;
    }

    public final void setBadgeTextColor(int n) {
        badgeTextColor = n;
    }

    public final void setNavTextColor(int n) {
        navTextColor = n;
    }

    public final void setTitleColor(int n) {
        titleColor = n;
    }

    public final void setNavIconColor(int n) {
        navIconColor = n;
    }

    public final void setPanelBorderColor(int n) {
        panelBorderColor = n;
    }

    public final void setBodyTextColor(int n) {
        bodyTextColor = n;
    }

    public final void setPanelTextColor(int n) {
        panelTextColor = n;
    }

    public final void setRowTextColor(int n) {
        rowTextColor = n;
    }

    public final void setCardTextColor(int n) {
        cardTextColor = n;
    }

    public final void setSecondaryTextColor(int n) {
        secondaryTextColor = n;
    }

    public final void setDialogTitleColor(int n) {
        dialogTitleColor = n;
    }

    public final void setBottomBarTextColor(int n) {
        bottomBarTextColor = n;
    }

    public final void setListTextColor(int n) {
        listTextColor = n;
    }

    public final void setBottomBarIconColor(int n) {
        bottomBarIconColor = n;
    }

    public final void setIconTintColor(int n) {
        iconTintColor = n;
    }

    public final void setLineTextColor(int n) {
        lineTextColor = n;
    }

    public final void setLabelColor(int n) {
        labelColor = n;
    }

    public final void setValueTextColor(int n) {
        valueTextColor = n;
    }

    public final void setInputTextColor(int n) {
        inputTextColor = n;
    }

    public final void setBottomBarColor(int n) {
        bottomBarColor = n;
    }

    public final void setCardTitleColor(int n) {
        cardTitleColor = n;
    }

    public final void setCaptionColor(int n) {
        captionColor = n;
    }

    public final void setFootnoteColor(int n) {
        footnoteColor = n;
    }

    public final void setDisabledWhiteColor(int n) {
        disabledWhiteColor = n;
    }

    public final void setDisabledColor(int n) {
        disabledColor = n;
    }

    public final void setTranslucentWhiteColor(int n) {
        translucentWhiteColor = n;
    }

    public final void setSeparatorTextColor(int n) {
        separatorTextColor = n;
    }

    public final void setInputHintColor(int n) {
        inputHintColor = n;
    }

    public final void setHintColor(int n) {
        hintColor = n;
    }

    public final void setTextColor(int n) {
        textColor = n;
    }

    public final void setAccentColor(int n) {
        accentColor = n;
    }

    public final void setToolbarIconColor(int n) {
        toolbarIconColor = n;
    }

    public final void setBorderColor(int n) {
        borderColor = n;
    }

    public final void setGreyColor(int n) {
        greyColor = n;
    }

    public final void setGreyTextColor(int n) {
        greyTextColor = n;
    }

    public final void setFacebookColor(int n) {
        facebookColor = n;
    }

    public final void setErrorColor(int n) {
        errorColor = n;
    }

    public final void setInputBorderColor(int n) {
        inputBorderColor = n;
    }

    public final void setHeaderTextColor(int n) {
        headerTextColor = n;
    }

    public final void setNavColor(int n) {
        navColor = n;
    }

    public final void setLightBackgroundColor(int n) {
        lightBackgroundColor = n;
    }

    public final void setDarkTextColor(int n) {
        darkTextColor = n;
    }

    public final void setPlaceholderColor(int n) {
        placeholderColor = n;
    }

    /**
     * Title and subtitle sizes both default to 18 but are separate fields.
     */
    public final int getTitleTextSize() {
        return titleTextSize;
    }

    public final int getSubtitleTextSize() {
        return subtitleTextSize;
    }

    public final int getBorderWidth() {
        return borderWidth;
    }

    public final int getCaptionTextSize() {
        return captionTextSize;
    }

    public final int getTranslucentWhiteColor() {
        return translucentWhiteColor;
    }

    public final int getMaxWidth() {
        return maxWidth;
    }

    public final int getHeaderTextSize() {
        return headerTextSize;
    }

    public final int getSmallTextSize() {
        return smallTextSize;
    }

    public final int getIconSize() {
        return iconSize;
    }

    public final int getOpacityPercent() {
        return opacityPercent;
    }

    public final int getStrokeWidth() {
        return strokeWidth;
    }

    public final int getPaddingLarge() {
        return paddingLarge;
    }

    public final int getNoteTextSize() {
        return noteTextSize;
    }

    public final int getBodyTextColor() {
        return bodyTextColor;
    }

    public final int getValueTextColor() {
        return valueTextColor;
    }

    public final int getCaptionColor() {
        return captionColor;
    }

    public final int getFacebookButtonColor() {
        return facebookButtonColor;
    }

    public final int getGreyTextColor() {
        return greyTextColor;
    }

    public final int getGreyColor() {
        return greyColor;
    }

    public final int getBottomBarIconColor() {
        return bottomBarIconColor;
    }

    public final int getSubtitleWhiteColor() {
        return subtitleWhiteColor;
    }

    public final int getTitleColor() {
        return titleColor;
    }

    public final int getIconTintColor() {
        return iconTintColor;
    }

    public final int getListTextColor() {
        return listTextColor;
    }

    public final int getAccentColor() {
        return accentColor;
    }

    public final int getWhiteColor() {
        return whiteColor;
    }

    public final int getInputTextColor() {
        return inputTextColor;
    }

    public final int getSeparatorTextColor() {
        return separatorTextColor;
    }

    public final int getCheckColor() {
        return checkColor;
    }

    public final int getToolbarIconColor() {
        return toolbarIconColor;
    }

    public final int getTabTextColor() {
        return tabTextColor;
    }

    public final int getToolbarTextColor() {
        return toolbarTextColor;
    }

    public final int getPlaceholderColor() {
        return placeholderColor;
    }

    public final int getOverlayColor() {
        return overlayColor;
    }

    public final int getCardTitleColor() {
        return cardTitleColor;
    }

    public final int getBottomBarColor() {
        return bottomBarColor;
    }

    public final int getShadowColor() {
        return shadowColor;
    }

    public final int getPrimaryColor() {
        return primaryColor;
    }

    public final int getHeaderColor() {
        return headerColor;
    }

    public final int getChipTextColor() {
        return chipTextColor;
    }

    public final int getBadgeTextColor() {
        return badgeTextColor;
    }

    public final int getSliderColor() {
        return sliderColor;
    }

    public final int getDividerColor() {
        return dividerColor;
    }

    public final int getContentTextColor() {
        return contentTextColor;
    }

    public final int getButtonColor() {
        return buttonColor;
    }

    public final int getNavColor() {
        return navColor;
    }

    public final int getDisabledWhiteColor() {
        return disabledWhiteColor;
    }

    public final int getBottomBarTextColor() {
        return bottomBarTextColor;
    }

    public final int getLightTealColor() {
        return lightTealColor;
    }

    public final int getFootnoteColor() {
        return footnoteColor;
    }

    public final int getCardTextColor() {
        return cardTextColor;
    }

    public final int getPanelTextColor() {
        return panelTextColor;
    }

    public final int getRowTextColor() {
        return rowTextColor;
    }

    public final int getTabColor() {
        return tabColor;
    }

    public final int getTabSelectedColor() {
        return tabSelectedColor;
    }

    public final int getTabIndicatorColor() {
        return tabIndicatorColor;
    }

    public final int getLimeColor() {
        return limeColor;
    }

    public final int getLinkColor() {
        return linkColor;
    }

    public final int getBackgroundColor() {
        return backgroundColor;
    }

    public final int getCardColor() {
        return cardColor;
    }

    public final int getPanelColor() {
        return panelColor;
    }

    public final int getInputColor() {
        return inputColor;
    }

    public final int getSecondaryColor() {
        return secondaryColor;
    }

    public final int getGreenColor() {
        return greenColor;
    }

    public final int getTealColor() {
        return tealColor;
    }

    // Returns the same value as getChipTextColor()
    public final int getChipForegroundColor() {
        return chipTextColor;
    }

    public final int getNavTextColor() {
        return navTextColor;
    }

    public final int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public final int getDisabledColor() {
        return disabledColor;
    }

    public final int getBorderColor() {
        return borderColor;
    }

    public final int getDialogTitleColor() {
        return dialogTitleColor;
    }

    public final int getInputBorderColor() {
        return inputBorderColor;
    }

    public final int getIconColor() {
        return iconColor;
    }

    public final int getLineTextColor() {
        return lineTextColor;
    }

    public final int getInputHintColor() {
        return inputHintColor;
    }

    public final int getNavIconColor() {
        return navIconColor;
    }

    public final int getButtonTextColor() {
        return buttonTextColor;
    }

    public final int getLabelColor() {
        return labelColor;
    }

    public final int getProgressColor() {
        return progressColor;
    }

    public final int getHeaderTextColor() {
        return headerTextColor;
    }

    public final int getToggleOnColor() {
        return toggleOnColor;
    }

    public final int getHintColor() {
        return hintColor;
    }

    public final int getRowColor() {
        return rowColor;
    }

    public final int getSwitchColor() {
        return switchColor;
    }

    public final int getLightBackgroundColor() {
        return lightBackgroundColor;
    }

    public final int getMutedColor() {
        return mutedColor;
    }

    public final int getPanelBorderColor() {
        return panelBorderColor;
    }

    public final int getTextColor() {
        return textColor;
    }

    public final int getFacebookColor() {
        return facebookColor;
    }

    public final int getDarkTextColor() {
        return darkTextColor;
    }

    public final int getErrorColor() {
        return errorColor;
    }

    public final int getDialogTextColor() {
        return dialogTextColor;
    }

    public final int getHighlightColor() {
        return highlightColor;
    }

    /**
     * Stays 0 if the context has no Resources or DisplayMetrics; otherwise the constructor sets it
     * once from the display at construction time.
     */
    private int densityDpi = 0;

    private boolean showHeader = true;

    private boolean showBottomBar = true;

    /**
     * Replaced in the constructor by the resolved app label, or by the same fallback string when
     * no ApplicationInfo could be read.
     */
    private String appName = "Brightwave";

    private boolean forceDebug = false;

    /**
     * Same opaque white as whiteColor but a separate field.
     */
    private int defaultWhiteColor = Color.parseColor("#FFFFFF");

    /**
     * Three states after construction: an empty array when no icon drawable was found, PNG bytes
     * when the bitmap loaded, and null when a drawable existed but ViewUtils.loadAppIcon returned
     * null.
     */
    private byte[] iconBytes;

    private int nameTextSize = 18;

    private int numberTextSize = 16;

    private int bottomSheetHeight = 30;

    private int toolbarHeight = 30;

    private boolean showReport = true;

    /**
     * Eight digits with alpha FF give the same opaque color as the six-digit "#44444f" used by
     * textColor.
     */
    private int defaultTextColor = Color.parseColor("#FF44444f");

    private int defaultBackgroundColor = Color.parseColor("#FFFFFFFF");

    private int tinyTextSize = 13;

    // UI toggles
    private boolean showInfo = true;

    private boolean showTitle = true;

    private boolean showSpam = true;

    private boolean animationEnabled = true;

    private boolean vibrationEnabled = true;

    private boolean showFooter = true;

    private boolean showRecording = true;

    private boolean showSpamButton = true;

    private boolean showDialer = true;

    private boolean showPhoto = true;

    private boolean showNotification = true;

    /**
     * Starts as "0" and changes only when applyConfig parses a config or saveConfig stores one.
     */
    private String configVersion = "0";

    /**
     * The context from the first getInstance call; kept for the object's lifetime and used to open
     * SharedPreferences.
     */
    private Context appContext;

    /**
     * Serialises saveConfig, clearConfig and loadConfig so a read never sees a half-done write of
     * the "xml" preference.
     */
    private Object lock = new Object();

    /**
     * Final and assigned in the constructor; every preference read and write uses this file name.
     */
    private final String prefsFileName;

    /**
     * Comes from CalldoradoApplication at construction; setClientId writes through to it and the
     * constructor reads the client id from it.
     */
    private ClientConfig clientConfig;

    /**
     * Starts empty in the constructor so hasClientId has a string to test before the value from
     * clientConfig is copied in.
     */
    private String clientId;

    /**
     * Static input for decodeString, filled by initData; dataKey is masked to produce the
     * arguments for the reflective calls.
     */
    private static byte[] encodedData;

    private static int dataKey;

    static {
        // Must run first: the constructor's reflective lookups call decodeString, which reads
        // encodedData.
        initData();
        LOG_TAG = XMLAttributes.class.getSimpleName();
        // Explicitly leaves the singleton unset once class initialisation finishes.
        instance = null;
    }

    /**
     * Any Throwable thrown during setup, checked or not, is passed on to the getInstance caller
     * unchanged through rethrow. No half-built instance is stored, so a later getInstance call
     * tries again.
     */
    private XMLAttributes(Context context) {
        try {
            prefsFileName = "calldorado.xml";
            clientId = "";
            appContext = context;
            // Fetched first because the last step copies the client id out of this config.
            clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
            Resources resources;
            DisplayMetrics displayMetrics;
            // Assignment inside the condition checks each value for null before using it.
            if ((resources = context.getResources()) != null && (displayMetrics = resources.getDisplayMetrics()) != null) {
                densityDpi = displayMetrics.densityDpi;
            }

            // Defaults for when a PackageManager lookup fails: no drawable, empty label, null
            // ApplicationInfo.
            Drawable drawable = null;
            String appLabel = "";
            PackageManager pm = context.getPackageManager();
            ApplicationInfo app = null;

            // Only NameNotFoundException is caught here; anything else from the reflective calls
            // goes to the outer catch and leaves the constructor.
            try {
                String packageName;
                try {
                    // Builds a class name and a method name with decodeString, then calls that
                    // no-argument method on the context and uses its String result as the package
                    // name for the next PackageManager call. The same block is repeated before
                    // each lookup.
                    byte key = (byte) (dataKey & 5);
                    Class<?> holder = Class.forName(decodeString(key, key, encodedData[38]));
                    byte seed = encodedData[38];
                    packageName = (String) holder.getMethod(decodeString(seed, seed, (byte) (seed + 1)), new Class[0]).invoke(context, new Object[0]);
                } catch (Throwable e) {
                    // Method.invoke wraps an exception from the target in
                    // InvocationTargetException, so the cause is thrown when present. This keeps a
                    // NameNotFoundException catchable by the handler below.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                // If this throws NameNotFoundException, the later lookups are skipped, so drawable
                // and app stay null.
                drawable = pm.getApplicationIcon(packageName);

                try {
                    byte key = (byte) (dataKey & 5);
                    Class<?> holder = Class.forName(decodeString(key, key, encodedData[38]));
                    byte seed = encodedData[38];
                    packageName = (String) holder.getMethod(decodeString(seed, seed, (byte) (seed + 1)), new Class[0]).invoke(context, new Object[0]);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                // Flag 0 asks for the basic ApplicationInfo with no optional data.
                app = pm.getApplicationInfo(packageName, 0);

                try {
                    byte key = (byte) (dataKey & 5);
                    Class<?> holder = Class.forName(decodeString(key, key, encodedData[38]));
                    byte seed = encodedData[38];
                    packageName = (String) holder.getMethod(decodeString(seed, seed, (byte) (seed + 1)), new Class[0]).invoke(context, new Object[0]);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                // appLabel ends up holding the package name string, not a display label; the check
                // below compares against it.
                appLabel = pm.getPackageInfo(packageName, 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // The failure is only logged; construction carries on with whatever lookups
                // succeeded.
                e.printStackTrace();
            }

            String name;
            // app is null only if one of the lookups above threw, and then the fallback name is
            // used.
            if (app != null) {
                // A label equal to the package name string means the manifest gives no label of
                // its own. In that case the name is taken from the launcher activity's label
                // when there is one.
                if ((name = pm.getApplicationLabel(app).toString()).equalsIgnoreCase(appLabel)) {
                    Intent launch = pm.getLaunchIntentForPackage(appLabel);
                    // getLaunchIntentForPackage returns null when the package has no launcher
                    // activity; the ternary then leaves launchInfo null and the name unchanged.
                    ActivityInfo launchInfo = launch == null ? null : launch.resolveActivityInfo(pm, 0);
                    if (launchInfo != null) {
                        name = (String) launchInfo.loadLabel(pm);
                        Logger.debug("TAGGING",
                                "Application name not set in Manifest. Application name extracted to: "
                                .concat(String.valueOf(name)));
                    }
                }
            } else {
                // Same string as the appName field default.
                name = "Brightwave";
            }

            // An empty array, rather than null, marks "no icon found at all".
            if (drawable == null) {
                iconBytes = new byte[0];
            } else {
                // This lookup uses the application context, not the context passed in.
                Context applicationContext = context.getApplicationContext();
                String iconPackage;
                try {
                    byte key = (byte) (dataKey & 5);
                    Class<?> holder = Class.forName(decodeString(key, key, encodedData[38]));
                    byte seed = encodedData[38];
                    iconPackage = (String) holder.getMethod(decodeString(seed, seed, (byte) (seed + 1)), new Class[0]).invoke(applicationContext, new Object[0]);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }

                Bitmap bitmap;
                // When the bitmap is null, iconBytes keeps its field default of null.
                if ((bitmap = ViewUtils.loadAppIcon(pm, iconPackage)) != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect on the bytes.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    iconBytes = baos.toByteArray();
                }
            }

            // Set only after label resolution, so appName holds either the manifest label, the
            // launcher activity label, or the fallback.
            appName = name;
            // Replays the last saved config on every construction; when nothing is stored,
            // loadConfig returns null and applyConfig does nothing.
            applyConfig(loadConfig());
            // Overwrites the empty placeholder set at the start of construction.
            clientId = clientConfig.getClientId();
        } catch (Throwable t) {
            // rethrow never returns; the throw keyword only satisfies the compiler's flow
            // analysis.
            throw rethrow(t);
        }
    }

    /**
     * The context is used only on the first call; later calls return the cached instance whatever
     * context they pass. The method is static synchronized, so the inner block re-enters the same
     * XMLAttributes.class monitor it already holds.
     */
    public static synchronized XMLAttributes getInstance(Context context) {
        if (instance == null) {
            synchronized (XMLAttributes.class) {
                if (instance == null) {
                    instance = new XMLAttributes(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null config is a no-op. The config's XML is parsed from a UTF-8 byte stream with this object
     * as the parser's target.
     */
    public final void applyConfig(ServerConfig config) {
        if (config != null) {
            try {
                XmlParser parser = new XmlParser(this);
                String xml = config.getXml();
                parser.parse(new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8"))));
                // Reached only after parse returns normally, so a failed parse leaves
                // configVersion at its previous value.
                configVersion = config.getVersion();
                return;
            } catch (IOException e) {
                // An IOException is only logged; values already changed before the failure stay
                // changed.
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Stores the config as JSON and updates configVersion, but does not call applyConfig; the
     * stored XML takes effect on the next construction or an explicit applyConfig call.
     */
    public final void saveConfig(ServerConfig serverConfig) {
        synchronized (lock) {
            configVersion = serverConfig.getVersion();
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsFileName, 0).edit();
            // The key is "xml" even though the stored value is the JSON form of the whole
            // ServerConfig; loadConfig reads the same key.
            editor.putString("xml", String.valueOf(ServerConfig.toJson(serverConfig)));
            // commit writes synchronously while the lock is held, so a following loadConfig sees
            // the new value.
            editor.commit();
        }
    }

    /**
     * Removes the stored config but leaves configVersion and the values already applied to this
     * object unchanged.
     */
    public final void clearConfig() {
        synchronized (lock) {
            SharedPreferences.Editor editor = appContext.getSharedPreferences(prefsFileName, 0).edit();
            // In SharedPreferences, putString with a null value is the same as remove, so
            // loadConfig then reads its "" default.
            editor.putString("xml", null);
            editor.commit();
        }
    }

    /**
     * Returns null when nothing is stored, when the stored string is empty, or when it is not
     * valid JSON. A non-null result has been parsed by ServerConfig.fromJson.
     */
    public final ServerConfig loadConfig() {
        ServerConfig config = null;
        synchronized (lock) {
            SharedPreferences prefs = appContext.getSharedPreferences(prefsFileName, 0);
            try {
                String json;
                // The default "" makes a missing key take the same path as an empty value.
                if ((json = prefs.getString("xml", "")) != null && !json.isEmpty()) {
                    config = ServerConfig.fromJson(new JSONObject(json));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON is treated the same as an absent config.
                config = null;
            }
        }
        return config;
    }

    /**
     * May return null, an empty array, or PNG bytes; see the iconBytes field.
     */
    public final byte[] getIconBytes() {
        return iconBytes;
    }

    public final String getClientId() {
        return clientId;
    }

    /**
     * Only an empty string counts as "no id"; the result is boxed.
     */
    public final Boolean hasClientId() {
        if (clientId.isEmpty()) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Updates both the cached copy and clientConfig so the next construction reads the same id
     * back.
     */
    public final void setClientId(String input) {
        clientId = input;
        clientConfig.setClientId(input);
    }

    public final int getDefaultTextColor() {
        return defaultTextColor;
    }

    public final int getDefaultBackgroundColor() {
        return defaultBackgroundColor;
    }

    public final int getTinyTextSize() {
        return tinyTextSize;
    }

    public final int getNameTextSize() {
        return nameTextSize;
    }

    public final int getBottomSheetHeight() {
        return bottomSheetHeight;
    }

    public final int getToolbarHeight() {
        return toolbarHeight;
    }

    public final int getNumberTextSize() {
        return numberTextSize;
    }

    /**
     * Resolved once at construction; later changes to the app's label are not picked up.
     */
    public final String getAppName() {
        return appName;
    }

    public final boolean isForceDebug() {
        return forceDebug;
    }

    public final int getDefaultWhiteColor() {
        return defaultWhiteColor;
    }

    public final boolean isShowInfo() {
        return showInfo;
    }

    public final boolean isShowTitle() {
        return showTitle;
    }

    public final boolean isShowSpam() {
        return showSpam;
    }

    public final boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public final boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public final boolean isShowFooter() {
        return showFooter;
    }

    public final boolean isShowRecording() {
        return showRecording;
    }

    public final boolean isShowSpamButton() {
        return showSpamButton;
    }

    public final boolean isShowDialer() {
        return showDialer;
    }

    public final boolean isShowPhoto() {
        return showPhoto;
    }

    public final boolean isShowNotification() {
        return showNotification;
    }

    /**
     * Returns "0" until a config has been applied or saved.
     */
    public final String getConfigVersion() {
        return configVersion;
    }

    public final boolean isShowReport() {
        return showReport;
    }

    public final int getSpamColor() {
        return spamColor;
    }

    public final int getLargeTextSize() {
        return largeTextSize;
    }

    public final int getBodyTextSize() {
        return bodyTextSize;
    }

    public final int getMediumTextSize() {
        return mediumTextSize;
    }

    public final int getBigTextSize() {
        return bigTextSize;
    }

    public final int getHeadlineTextSize() {
        return headlineTextSize;
    }

    public final int getListTextSize() {
        return listTextSize;
    }

    public final int getAccentOrangeColor() {
        return accentOrangeColor;
    }

    public final int getAccentOrangeTranslucentColor() {
        return accentOrangeTranslucentColor;
    }

    // Decodes an obfuscated string from encodedData.
    private static String decodeString(int offset, byte length, int seed) {
        // Output position; generation stops once it reaches the last index.
        int pos = 0;
        // Start index into encodedData: 26 for offset 0, 4 for offset 1.
        int index = 26 - 22 * offset;
        // The first output byte is 6*seed+97 before the cast to byte.
        int value = 6 * seed;
        value += 97;
        // Output length is 9*length+14 bytes; for example, length 0 gives 14 bytes.
        int size = 9 * length;
        size += 14;
        byte[] data = encodedData;
        byte[] out = new byte[size];
        // From here size is the last valid index, which the loop compares pos against.
        size--;
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (data == null) {
            previous = size;
            delta = value;
            emit = false;
        } else {
            // With data present, the loop starts by emitting the initial value.
            emit = true;
        }
        while (true) {
            // Writes the current value, truncated to its low 8 bits by the cast, then loads the
            // next delta from encodedData.
            if (emit) {
                out[pos] = (byte) value;
                if (pos++ == size) {
                    // The two-argument String(byte[], int) constructor puts 0 in each char's high
                    // byte, so each output char is the unsigned byte value.
                    return new String(out, 0);
                }
                previous = value;
                delta = data[index];
                emit = false;
                continue;
            }
            index++;
            // Each following byte is the previous byte plus the next encodedData entry minus 8,
            // reading consecutive entries from the start index.
            value = previous + delta - 8;
            emit = true;
        }
    }

    private static void initData() {
        // Read by decodeString at computed offsets; decodeString's output depends on every entry,
        // so changing any value changes the class and method names it builds.
        encodedData = new byte[]{101, -88, -59, 30, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14, -7,
                27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
        // Masked with 5 in the constructor to form decodeString's first two arguments.
        dataKey = 251;
    }

    /**
     * Generic erasure turns the cast to T into a no-op, so any Throwable, including checked ones,
     * is thrown without being declared. The RuntimeException return type only lets callers write
     * "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
