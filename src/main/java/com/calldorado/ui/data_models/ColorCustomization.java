/*
 * Holds a set of four-slot colour arrays for UI elements and decides which slot each getter
 * returns. The constructor reads a JSON string from the host app config and writes any colours it
 * finds into slot 1 (the custom slot). Setters also write slot 1, and toJson reads slot 1 back out
 * under the same keys. Most getters check, in order, a spam-mode argument (slot 2), the
 * communication config's force-default flag (slot 0), its dark-mode flag (slot 3), then a non-zero
 * custom value (slot 1), and otherwise fall back to slot 0 or to another getter. Because 0 marks
 * "no custom colour", an override whose int value is 0 reads as unset.
 */
package com.calldorado.ui.data_models;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.calldorado.android.R;
import com.calldorado.configs.Configs;

import org.json.JSONException;
import org.json.JSONObject;

import com.calldorado.log.ClogLogger;

/**
 * Each instance owns its own arrays, created by the field initialisers, so overrides applied to
 * one instance do not reach another. Slot 1 starts at 0 in every array, which the getters treat as
 * "not customised".
 */
public class ColorCustomization {
    /**
     * ClogLogger tag
     */
    private final static String TAG = "ColorCustomization";

    /*
     * this array denotes a color:
     * [0] = light, not adaptive or custom color
     * [1] = custom overriding color
     * [2] = spam mode light color, only used for some ui elements.
     * [3] = dark mode color, used in every view that has adaptive color
     */
    private int[] activityBackground = new int[]{
            Color.parseColor("#FFFFFF"), // not used yet
            0,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#121212")
    };

    /**
     * getStatusBarColor has no dark-mode branch, so the 0 in slot 3 is never returned; slot 2 is
     * returned whenever the caller passes spamMode true.
     */
    private int[] statusBarColors = new int[]{
            Color.parseColor("#424242"),
            0, // custom status bar color.
            Color.parseColor("#000000"), // status bar color when in spam mode
            0 // not used yet
    };

    /**
     * Read by getCardBackground, which takes no spam-mode argument, so slot 2 is not reached
     * through that getter.
     */
    private int[] cardBackground = new int[]{
            Color.parseColor("#fafafa"),
            0,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#121212")
    };

    private int[] cardHeaderText = new int[]{
            Color.parseColor("#212121"),
            0,
            Color.parseColor("#000000"),
            Color.parseColor("#e0e0e0")
    };

    /**
     * Filled from the "CardSecondaryColor" JSON key or setCardSecondaryColor, and written back by
     * toJson under the same key.
     */
    private int[] cardSecondaryColor = new int[]{
            Color.LTGRAY,
            0,
            Color.parseColor("#000000"),
            Color.parseColor("#6C6C6C")
    };

    /**
     * The dialog getters (background, header text, summary text, button text) skip the dark-mode
     * check, which is why the 0 in slot 3 is harmless for them.
     */
    private int[] dialogBackground = new int[]{
            Color.parseColor("#FFFCF5"),
            0,
            Color.parseColor("#FFFCF5"),
            0 // not used yet
    };


    private int[] dialogHeaderText = new int[]{
            Color.parseColor("#000000"),
            0,
            Color.parseColor("#000000"),
            0 // not used yet
    };

    private int[] dialogSummaryText = new int[]{
            Color.parseColor("#000000"),
            0,
            Color.parseColor("#000000"),
            0 // not used yet
    };

    /**
     * getAdSeparatorColor has only the force-default and custom checks, so slots 2 and 3 are not
     * read through it.
     */
    private int[] adSeparatorColor = new int[]{
            Color.parseColor("#40000000"),
            0,
            Color.parseColor("#A0000000"),
            0 // not used yet
    };

    /**
     * Slot 2 is returned by getInfoTopTextIcon whenever spamMode is true, ahead of the
     * force-default and dark-mode checks.
     */
    private int[] infoTopTextIcon = new int[]{
            Color.parseColor("#000000"),
            0,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#e0e0e0")
    };

    private int[] infoTopBackground = new int[]{
            Color.parseColor("#FFFFFF"),
            0,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#484848")
    };

    private int[] infoBottomTextIcon = new int[]{
            Color.parseColor("#000000"),
            0,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#e0e0e0")
    };

    /**
     * In spam mode getInfoBottomRightBackground returns slot 2; otherwise it resolves like the
     * other dark-aware getters.
     */
    private int[] infoBottomRightBackground = new int[]{
            Color.parseColor("#E5E5E5"),
            0,
            Color.parseColor("#E42D29"),
            Color.parseColor("#121212")
    };

    /**
     * Paired with infoBottomRightBackground; the two spam-mode values in slot 2 differ, so the
     * left and right bottom popups can be told apart in spam mode.
     */
    private int[] infoBottomLeftBackground = new int[]{
            Color.parseColor("#E5E5E5"),
            0,
            Color.parseColor("#B61318"),
            Color.parseColor("#121212")
    };


    /**
     * Resolved by getBorderColor, which has no spam-mode parameter, so slot 2 is not used through
     * it.
     */
    private int[] infoCircleBorder = new int[]{
            Color.parseColor("#FFFFFF"),
            0,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#121212")
    };

    private int[] infoCircleBackground = new int[]{
            Color.parseColor("#424242"),
            0,
            Color.parseColor("#E42D29"),
            Color.parseColor("#484848")
    };

    /**
     * getInfoCircleImage has no dark-mode branch, so the 0 in slot 3 is never returned.
     */
    private int[] infoCircleImage = new int[]{
            Color.parseColor("#FFFFFF"),
            0,
            Color.parseColor("#FFFFFF"),
            0
    };



    /**
     * getSectionHeaderColor's last fallback is textColor[0], not slot 0 of this array.
     */
    private int[] sectionHeaderColors = new int[]{
            Color.parseColor("#59595a"),
            0,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#e0e0e0")
    };

    /**
     * Read by getWicTextAndIconColor, which ignores spam mode and both config flags, so only slots
     * 0 and 1 matter.
     */
    private int[] wicTextAndIconColor = new int[]{
            Color.parseColor("#979797"),
            0,
            Color.parseColor("#FFFFFF"),
            0
    };

    /**
     * Besides its own getter, this array is the fallback for getMainColor, getToolbarColor,
     * getBackgroundColor and getTabIconButtonTextColor through getWicBackgroundColor(false).
     */
    private int[] wicBackgroundColor = new int[]{
            Color.parseColor("#FFFFFF"),
            0,
            Color.parseColor("#e42d29"),
            Color.parseColor("#121212")
    };

    private int[] dialogButtonTextColor = new int[]{
            Color.parseColor("#039BE5"),
            0,
            Color.parseColor("#039BE5"),
            0 // not used yet
    };

    /**
     * Slot 0 is also the final fallback of getFeatureButtonsColor; that fallback reads slot 0
     * directly, so a custom value in slot 1 does not reach it.
     */
    private int[] mainAccentColor = new int[]{
            Color.parseColor("#4585DF"),
            0,
            Color.parseColor("#4585DF"),
            Color.parseColor("#d66386")

    };
    /**
     * Slot 1 is written by the "TabIconColor" JSON key and by both setTabIconColor and
     * setTabIconColorAlt, so whichever runs last wins.
     */
    private int[] tabIconColor = new int[]{

            Color.parseColor("#FFFFFF"), // not used yet
            0,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#d66386")

    };
    private int[] tabSecondaryColor = new int[]{

            Color.parseColor("#FFFFFF"), // not used yet
            0,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#d66386")
    };

    /**
     * When slot 1 is 0, getMainColor falls back to the WIC background colour instead of slot 0.
     */
    private int[] mainColor = new int[]{
            Color.parseColor("#FFFFFF"),
            0,
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#484848"),
    };

    /**
     * When slot 1 is 0, getToolbarColor falls back to the WIC background colour;
     * getNativeFieldToolbarColor in turn falls back to getToolbarColor.
     */
    private int[] toolbarColor = new int[]{
            (Color.parseColor("#FFFFFF")),
            0,
            (Color.parseColor("#FFFFFF")),
            (Color.parseColor("#121212"))
    };

    /**
     * When slot 1 is 0, getBackgroundColor falls back to the WIC background colour rather than
     * slot 0.
     */
    private int[] backgroundColor = new int[]{
            (Color.parseColor("#FFFFFF")),
            0,
            (Color.parseColor("#FFFFFF")),
            (Color.parseColor("#121212"))
    };

    /**
     * Slot 0 doubles as the last fallback of getSectionHeaderColor, so with no overrides
     * getTextColor ends at this slot through that getter.
     */
    private int[] textColor = new int[]{
            (Color.parseColor("#212121")),
            0,
            (Color.parseColor("#000000")),
            (Color.parseColor("#e0e0e0"))
    };

    /**
     * Slot 0 is used only under force-default UI; without a custom value, getNavigationColor reads
     * the colorPrimary resource from the given Context instead.
     */
    private int[] navigationColor = new int[]{
            (Color.parseColor( "#212121")),
            0,
            (Color.parseColor("#4d9b2c")),
            (Color.parseColor("#121212"))
    };

    /**
     * Slot 3 can be replaced at runtime by setAccentDarkColor and is also what
     * getSelectedTabIconColor returns in dark mode.
     */
    private int[] accentColor = new int[]{
            (Color.parseColor("#212121")),
            0,
            (Color.parseColor("#dd7a08")),
            (Color.parseColor("#4585DF"))
    };

    /**
     * When slot 1 is 0, getTabIconButtonTextColor falls back to the WIC background colour, and
     * getSelectedTabIconColor falls back to that getter.
     */
    private int[] tabIconButtonTextColor = new int[]{
            (Color.parseColor("#FFFFFF")),
            0,
            (Color.parseColor("#FFFFFF")),
            (Color.parseColor("#e0e0e0"))
    };

    /**
     * getSelectedTabIconColor never reads slot 3 of this array, because in dark mode it returns
     * accentColor[3] instead.
     */
    private int[] selectedTabIconColor = new int[]{
            (Color.parseColor("#FFFFFF")),
            0,
            (Color.parseColor("#badb84")),
            (Color.parseColor("#e0e0e0"))
    };

    /**
     * When slot 1 is 0, getFeatureViewCloseColor falls back to getSectionHeaderColor(false);
     * getNativeFieldCloseColor chains onto this getter.
     */
    private int[] featureViewCloseColor = new int[]{
            (Color.parseColor("#212121")),
            0,
            (Color.parseColor("#ab975d")),
            (Color.parseColor("#e0e0e0"))
    };


    /**
     * When slot 1 is 0, getNativeFieldToolbarColor resolves through getToolbarColor and then
     * possibly the WIC background colour.
     */
    private int[] nativeFieldToolbarColor = new int[]{
            (Color.parseColor("#FFFFFF")),
            0,
            (Color.parseColor("#badb84")),
            (Color.parseColor("#121212"))
    };

    /**
     * The end of the longest fallback chain: native field close, then feature view close, then
     * section header, then textColor[0].
     */
    private int[] nativeFieldCloseColor = new int[]{
            (Color.parseColor("#212121")),
            0,
            (Color.parseColor("#FFFFFF")),
            (Color.parseColor("#e0e0e0"))
    };

    /**
     * When slot 1 is 0, getFeatureButtonsColor returns mainAccentColor[0].
     */
    private int[] featureButtonsColor = new int[]{
            (Color.parseColor("#FFFFFF")),
            0,
            (Color.parseColor("#FFFFFF")),
            (Color.parseColor("#e0e0e0"))
    };


    /*
     * Datamembers
     */
    private Configs configs;

    /**
     * cConfig must be non-null because getHostAppConfig is called on it straight away. A null or
     * empty JSON string (TextUtils.isEmpty is true for both) skips parsing and leaves every custom
     * slot at 0.
     */
    public ColorCustomization(Configs cConfig) {
        String sCcJSON = cConfig.getHostAppConfig().getCustomColorJson();

        if (!TextUtils.isEmpty(sCcJSON)) {
            try {
                // Malformed JSON makes this constructor throw JSONException, which is caught
                // below; no override is applied, but the object is still built.
                JSONObject jsonColor = new JSONObject(sCcJSON);

                // Runs before configs is assigned; applyJsonOverrides only writes array slots and
                // does not touch configs, so this order works.
                applyJsonOverrides(jsonColor);
            } catch (JSONException jse) {
                jse.printStackTrace();
            }
        }

        // Every getter except getWicTextAndIconColor dereferences configs, so it must be set
        // before any getter runs; a null cConfig would already have failed above.
        configs = cConfig;
    }

    /**
     * Each key gets its own try block, so one value that getInt cannot read as an int is logged
     * and skipped while the remaining keys still apply. Absent keys leave slot 1 unchanged. For
     * example, a JSON holding only "CardBg" sets cardBackground[1] and nothing else.
     */
    private void applyJsonOverrides(JSONObject jsonColor) {
        /*
         * AcBg = activity Background
         */
        try {
            if (jsonColor.has("AcBg")) {

                // getInt is evaluated here first, so an unreadable "AcBg" value throws at the log
                // call and the assignment below is skipped.
                ClogLogger.logError(TAG, "AcBG = " + jsonColor.getInt("AcBg"));

                // Storing 0 here is the same as no override, because the getters test slot 1
                // against 0.
                activityBackground[1] = jsonColor.getInt("AcBg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        /*
         * TabIconColor = tab icon color
         */
        try {
            // Sets tabIconColor[1]; setTabIconColor and setTabIconColorAlt write the same slot, so
            // a later setter call replaces this value.
            if (jsonColor.has("TabIconColor")) {
                tabIconColor[1] = jsonColor.getInt("TabIconColor");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        /*
         * CardBg = card Background
         */
        try {
            if (jsonColor.has("CardBg")) {
                cardBackground[1] = jsonColor.getInt("CardBg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /*
         * CardHeaderText = card header text color
         */
        try {
            if (jsonColor.has("CardHeaderText")) {
                cardHeaderText[1] = jsonColor.getInt("CardHeaderText");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /*
         * CardSecondaryColor = card secondary color
         */
        try {
            if (jsonColor.has("CardSecondaryColor")) {
                cardSecondaryColor[1] = jsonColor.getInt("CardSecondaryColor");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        /*
         * DialogBg = Dialog Background
         */
        try {
            // Only slot 1 is touched; getDialogBackground returns it unless the force-default flag
            // is on.
            if (jsonColor.has("DialogBg")) {
                dialogBackground[1] = jsonColor.getInt("DialogBg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * DialogHeaderText = Dialog Header Text color
         */
        try {
            if (jsonColor.has("DialogHeaderText")) {
                dialogHeaderText[1] = jsonColor.getInt("DialogHeaderText");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * DialogSummaryText = Dialog Summary Text color
         */
        try {
            if (jsonColor.has("DialogSummaryText")) {
                dialogSummaryText[1] = jsonColor.getInt("DialogSummaryText");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * AcAdSeparatorColor = Activity Ad Separator (separates inline ads from the rest of content)
         */
        try {
            // The JSON key differs from the field name: "AcAdSeparatorColor" maps to
            // adSeparatorColor.
            if (jsonColor.has("AcAdSeparatorColor")) {
                adSeparatorColor[1] = jsonColor.getInt("AcAdSeparatorColor");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * InfoTopTextIcon = Info Page top view text and icon color
         */
        try {
            if (jsonColor.has("InfoTopTextIcon")) {
                infoTopTextIcon[1] = jsonColor.getInt("InfoTopTextIcon");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * InfoTopBg = Info Page top view Background
         */
        try {
            if (jsonColor.has("InfoTopBg")) {
                infoTopBackground[1] = jsonColor.getInt("InfoTopBg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * InfoBottomTextIcon = Info Page bottom view text and icon color
         */
        try {
            if (jsonColor.has("InfoBottomTextIcon")) {
                infoBottomTextIcon[1] = jsonColor.getInt("InfoBottomTextIcon");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * InfoBottomRightBg = Info Page Bottom Right Popup Background
         */
        try {
            if (jsonColor.has("InfoBottomRightBg")) {
                infoBottomRightBackground[1] = jsonColor.getInt("InfoBottomRightBg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * InfoBottomLeftBg = Info Page Bottom Left Popup Background
         */
        try {
            if (jsonColor.has("InfoBottomLeftBg")) {
                infoBottomLeftBackground[1] = jsonColor.getInt("InfoBottomLeftBg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * InfoCircleBorder = Info Page Circle Border
         */
        try {
            if (jsonColor.has("InfoCircleBorder")) {
                infoCircleBorder[1] = jsonColor.getInt("InfoCircleBorder");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * InfoCircleBg = Info Page Circle Background
         */
        try {
            if (jsonColor.has("InfoCircleBg")) {
                infoCircleBackground[1] = jsonColor.getInt("InfoCircleBg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * InfoCircleImage = Info Page Circle Image (Icons)
         */
        try {
            if (jsonColor.has("InfoCircleImage")) {
                infoCircleImage[1] = jsonColor.getInt("InfoCircleImage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * AcStatusBar = Activity Status Bar color
         */
        try {
            // The key "AcStatusBar" fills statusBarColors[1], which getStatusBarColor returns
            // unless spam mode or force-default applies.
            if (jsonColor.has("AcStatusBar")) {
                statusBarColors[1] = jsonColor.getInt("AcStatusBar");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * WICTextAndIconColor = WIC text and icon color
         */
        try {
            if (jsonColor.has("WICTextAndIconColor")) {
                wicTextAndIconColor[1] = jsonColor.getInt("WICTextAndIconColor");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * WICBgColor WIC background color
         */
        try {
            if (jsonColor.has("WICBgColor")) {
                wicBackgroundColor[1] = jsonColor.getInt("WICBgColor");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * DialogButtonTextColor = Dialog button text color
         */
        try {
            if (jsonColor.has("DialogButtonTextColor")) {
                dialogButtonTextColor[1] = jsonColor.getInt("DialogButtonTextColor");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * mainAccentColor
         */
        try {
            if (jsonColor.has("mainAccentColor")) {
                mainAccentColor[1] = jsonColor.getInt("mainAccentColor");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * mainColor
         */
        try {
            // Short keys such as "main", "toolbar", "background", "navigation" and "accent" map
            // onto the matching *Color fields; toJson writes them back under the same short names.
            if (jsonColor.has("main")) {
                mainColor[1] = jsonColor.getInt("main");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * Toolbar Color
         */
        try {
            if (jsonColor.has("toolbar")) {
                toolbarColor[1] = jsonColor.getInt("toolbar");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * background Color
         */
        try {
            if (jsonColor.has("background")) {
                backgroundColor[1] = jsonColor.getInt("background");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * textColor Color
         */
        try {
            if (jsonColor.has("textColor")) {
                textColor[1] = jsonColor.getInt("textColor");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * navigationColor
         */
        try {
            if (jsonColor.has("navigation")) {
                navigationColor[1] = jsonColor.getInt("navigation");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * accentColor
         */
        try {
            // Writes accentColor[1] only; the dark slot 3 can be changed solely through
            // setAccentDarkColor.
            if (jsonColor.has("accent")) {
                accentColor[1] = jsonColor.getInt("accent");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * tabIconButtonTextColor
         */
        try {
            if (jsonColor.has("tabIconButtonText")) {
                tabIconButtonTextColor[1] = jsonColor.getInt("tabIconButtonText");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * selectedTabIconColor
         */
        try {
            if (jsonColor.has("selectedTabIcon")) {
                selectedTabIconColor[1] = jsonColor.getInt("selectedTabIcon");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * featureViewCloseColor
         */
        try {
            if (jsonColor.has("featureViewClose")) {
                featureViewCloseColor[1] = jsonColor.getInt("featureViewClose");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * nativeFieldToolbarColor
         */
        try {
            if (jsonColor.has("nativeFieldToolbar")) {
                nativeFieldToolbarColor[1] = jsonColor.getInt("nativeFieldToolbar");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * nativeFieldCloseColor
         */
        try {
            if (jsonColor.has("nativeFieldClose")) {
                nativeFieldCloseColor[1] = jsonColor.getInt("nativeFieldClose");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        /*
         * featureButtonsColor
         */
        try {
            if (jsonColor.has("featureButtonsColor")) {
                featureButtonsColor[1] = jsonColor.getInt("featureButtonsColor");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a fresh JSONObject from slot 1 of each array, one key per colour, using the same keys
     * applyJsonOverrides reads. Colours with no override are written as 0, so parsing the output
     * again reproduces the same "unset" state. Slots 0, 2 and 3, including a dark accent set by
     * setAccentDarkColor, are not written.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            // Each put sits in its own try block so a failure on one key does not drop the rest of
            // the object.
            jsonObject.put("AcBg", activityBackground[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("CardBg", cardBackground[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("CardHeaderText", cardHeaderText[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("CardSecondaryColor", cardSecondaryColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("DialogBg", dialogBackground[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("DialogHeaderText", dialogHeaderText[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("DialogSummaryText", dialogSummaryText[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("AcAdSeparatorColor", adSeparatorColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("InfoTopTextIcon", infoTopTextIcon[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("InfoTopBg", infoTopBackground[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("InfoBottomTextIcon", infoBottomTextIcon[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("InfoBottomRightBg", infoBottomRightBackground[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("InfoBottomLeftBg", infoBottomLeftBackground[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("InfoCircleBorder", infoCircleBorder[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("InfoCircleBg", infoCircleBackground[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("InfoCircleImage", infoCircleImage[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("AcStatusBar", statusBarColors[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("WICTextAndIconColor", wicTextAndIconColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("WICBgColor", wicBackgroundColor[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jsonObject.put("DialogButtonTextColor", dialogButtonTextColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("mainAccentColor", mainAccentColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("main", mainColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("toolbar", toolbarColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("background", backgroundColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("textColor", textColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("navigation", navigationColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("accent", accentColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("tabIconButtonText", tabIconButtonTextColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("selectedTabIcon", selectedTabIconColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("featureViewClose", featureViewCloseColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("nativeFieldToolbar", nativeFieldToolbarColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("nativeFieldClose", nativeFieldCloseColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        try {
            jsonObject.put("featureButtonsColor", featureButtonsColor[1]);
        } catch (JSONException e) {

            e.printStackTrace();
        }


        // Returns the object even if some puts failed; any key that failed is simply missing.
        return jsonObject;
    }


    /**
     * The Integer argument is unboxed into the int array, so passing null throws
     * NullPointerException, and passing 0 clears the override. The other Integer setters behave
     * the same way.
     */
    public void setActivityBackground(Integer activityBackground) {
        this.activityBackground[1] = activityBackground;
    }

    /**
     * Force-default beats dark mode, and dark mode beats the custom slot. For example, with
     * force-default off, dark mode off and cardBackground[1] = 0, the result is cardBackground[0].
     */
    public int getCardBackground() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (cardBackground[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (cardBackground[3]);
        } else if (cardBackground[1] != 0) {
            return cardBackground[1];
        } else {
            return cardBackground[0];
        }
    }

    public void setCardBackground(Integer cardBackground) {
        this.cardBackground[1] = cardBackground;
    }

    /**
     * Same order as getCardBackground: force-default, then dark, then a non-zero custom value,
     * then slot 0.
     */
    public int getCardHeaderText() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (cardHeaderText[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (cardHeaderText[3]);
        } else if (cardHeaderText[1] != 0) {
            return cardHeaderText[1];
        } else {
            return cardHeaderText[0];
        }
    }

    public void setCardHeaderText(Integer cardHeaderText) {
        this.cardHeaderText[1] = cardHeaderText;
    }

    /**
     * Only writes the slot; toJson is the only other place this array is read.
     */
    public void setCardSecondaryColor(Integer cardSecondaryColor) {

        this.cardSecondaryColor[1] = cardSecondaryColor;
    }

    /**
     * There is no dark-mode check, so in dark mode a custom dialog background still wins over slot
     * 0.
     */
    public int getDialogBackground() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (dialogBackground[0]);
        }else if (dialogBackground[1] != 0) {
            return dialogBackground[1];
        } else {
            return dialogBackground[0];
        }
    }

    public void setDialogBackground(Integer dialogBackground) {
        this.dialogBackground[1] = dialogBackground;
    }

    /**
     * Resolves with force-default first, then a non-zero custom value, then slot 0; dark mode does
     * not change the result.
     */
    public int getDialogHeaderText() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (dialogHeaderText[0]);
        } else if (dialogHeaderText[1] != 0) {
            return dialogHeaderText[1];
        } else {
            return dialogHeaderText[0];
        }
    }

    public void setDialogHeaderText(Integer dialogHeaderText) {
        this.dialogHeaderText[1] = dialogHeaderText;
    }



    /**
     * Same two-step resolution as getDialogHeaderText.
     */
    public int getDialogSummaryText() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (dialogSummaryText[0]);
        } else if (dialogSummaryText[1] != 0) {
            return dialogSummaryText[1];
        } else {
            return dialogSummaryText[0];
        }
    }

    public void setDialogSummaryText(Integer dialogSummaryText) {
        this.dialogSummaryText[1] = dialogSummaryText;
    }




    /**
     * Force-default returns slot 0; otherwise a non-zero custom value, else slot 0 again, so slots
     * 2 and 3 are never read here.
     */
    public int getAdSeparatorColor() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (adSeparatorColor[0]);
        } else if (adSeparatorColor[1] != 0) {
            return adSeparatorColor[1];
        } else {
            return adSeparatorColor[0];
        }
    }

    public void setAdSeparatorColor(Integer adSeparatorColor) {
        this.adSeparatorColor[1] = adSeparatorColor;
    }



    /**
     * spamMode is checked before the config flags, so spam mode returns slot 2 even when
     * force-default or dark mode is on.
     */
    public int getInfoTopTextIcon(boolean  spamMode) {
        if (spamMode) {
            return infoTopTextIcon[2];
        }
        else if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (infoTopTextIcon[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (infoTopTextIcon[3]);
        } else if (infoTopTextIcon[1] != 0) {
            return infoTopTextIcon[1];
        } else {
            return infoTopTextIcon[0];
        }
    }

    public void setInfoTopTextIcon(Integer infoTopTextIcon) {
        this.infoTopTextIcon[1] = infoTopTextIcon;
    }



    /**
     * Only writes slot 1; toJson serialises it as "InfoTopBg".
     */
    public void setInfoTopBackground(Integer infoTopBackground) {
        this.infoTopBackground[1] = infoTopBackground;
    }


    /**
     * Same order as getInfoTopTextIcon: spam, force-default, dark, custom, then slot 0.
     */
    public int getInfoBottomTextIcon(boolean spamMode) {
        if (spamMode) {
            return infoBottomTextIcon[2];
        }
        else if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (infoBottomTextIcon[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (infoBottomTextIcon[3]);
        } else if (infoBottomTextIcon[1] != 0) {
            return infoBottomTextIcon[1];
        } else {
            return infoBottomTextIcon[0];
        }
    }

    public void setInfoBottomTextIcon(Integer infoBottomTextIcon) {
        this.infoBottomTextIcon[1] = infoBottomTextIcon;
    }


    /**
     * With spamMode false, force-default off, dark mode on, this returns slot 3 even if a custom
     * colour is set.
     */
    public int getInfoBottomRightBackground(boolean spamMode) {
        if (spamMode) {
            return infoBottomRightBackground[2];
        } else if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (infoBottomRightBackground[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (infoBottomRightBackground[3]);
        } else if (infoBottomRightBackground[1] != 0) {
            return infoBottomRightBackground[1];
        } else {
            return infoBottomRightBackground[0];
        }
    }

    public void setInfoBottomRightBackground(Integer infoBottomRightBackground) {
        this.infoBottomRightBackground[1] = infoBottomRightBackground;
    }

    /**
     * Mirrors getInfoBottomRightBackground, only on the left-hand array.
     */
    public int getInfoBottomLeftBackground(boolean spamMode) {
        if (spamMode) {
            return infoBottomLeftBackground[2];
        } else if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (infoBottomLeftBackground[0]);
        }else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (infoBottomLeftBackground[3]);
        } else if (infoBottomLeftBackground[1] != 0) {
            return infoBottomLeftBackground[1];
        } else {
            return infoBottomLeftBackground[0];
        }
    }

    public void setInfoBottomLeftBackground(Integer infoBottomLeftBackground) {
        this.infoBottomLeftBackground[1] = infoBottomLeftBackground;
    }



    public void setInfoCircleBorder(Integer infoCircleBorder) {
        this.infoCircleBorder[1] = infoCircleBorder;
    }

    /** The caller avatar's border (infoCircleBorder). */
    public int getBorderColor() {
        // No spam-mode branch: force-default, dark mode, a non-zero custom value, then slot 0.
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (infoCircleBorder[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (infoCircleBorder[3]);
        } else if (infoCircleBorder[1] != 0) {
            return infoCircleBorder[1];
        } else {
            return infoCircleBorder[0];
        }
    }

    /**
     * Spam mode returns slot 2 ahead of every config check; otherwise the order is force-default,
     * dark, custom, slot 0.
     */
    public int getInfoCircleBackground(boolean spamMode) {
        if (spamMode) {
            return infoCircleBackground[2];
        } else if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (infoCircleBackground[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (infoCircleBackground[3]);
        } else if (infoCircleBackground[1] != 0) {
            return infoCircleBackground[1];
        } else {
            return infoCircleBackground[0];
        }
    }

    public void setInfoCircleBackground(Integer infoCircleBackground) {
        this.infoCircleBackground[1] = infoCircleBackground;
    }

    /**
     * There is no dark-mode check, so outside spam mode the result is slot 0 or a non-zero custom
     * value.
     */
    public int getInfoCircleImage(boolean spamMode) {
        if (spamMode) {
            return infoCircleImage[2];
        } else if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (infoCircleImage[0]);
        } else if (infoCircleImage[1] != 0) {
            return infoCircleImage[1];
        } else {
            return infoCircleImage[0];
        }
    }

    public void setInfoCircleImage(Integer infoCircleImage) {
        this.infoCircleImage[1] = infoCircleImage;
    }



    /**
     * Spam mode wins first; dark mode is not consulted, so the status bar keeps its light or
     * custom colour in dark mode.
     */
    public int getStatusBarColor(boolean spamMode) {
        if (spamMode) {
            return statusBarColors[2];
        } else if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (statusBarColors[0]);
        } else if (statusBarColors[1] != 0) {
            return statusBarColors[1];
        } else {
            return statusBarColors[0];
        }
    }

    public void setStatusBarColor(Integer statusBarColor) {
        this.statusBarColors[1] = statusBarColor;
    }

    /**
     * Unlike most getters, the last fallback reads textColor[0], so both getTextColor and this
     * getter end on the same default when nothing is customised.
     */
    public int getSectionHeaderColor(boolean spamMode) {
        if (spamMode) {
            return sectionHeaderColors[2];
        } else if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (sectionHeaderColors[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (sectionHeaderColors[3]);
        } else if (sectionHeaderColors[1] != 0) {
            return sectionHeaderColors[1];
        } else {
            return textColor[0];
        }
    }

    /**
     * Delegates to getAccentColorForContext; the Context is only used when the resource fallback
     * is reached.
     */
    public int getAccentColor(Context context) {
            return getAccentColorForContext(context);
    }


    /**
     * Takes a primitive int, so unlike the Integer setters it cannot fail on unboxing null.
     */
    public void setMainAccentColor(int mainAccentColor) {
        this.mainAccentColor[1] = mainAccentColor;
    }

    /** The host's WIC text and icon colour, else the default. */
    public int getWicTextAndIconColor() {
        // Ignores spam mode and both config flags, so it works even before the communication
        // config matters.
        return wicTextAndIconColor[1] != 0 ? wicTextAndIconColor[1] : wicTextAndIconColor[0];
    }

    public void setWicTextAndIconColor(Integer wicTextAndIconColor) {
        this.wicTextAndIconColor[1] = wicTextAndIconColor;
    }

    /**
     * Passing false, as the other getters do when falling back here, skips slot 2 and resolves by
     * force-default, dark, custom, then slot 0.
     */
    public int getWicBackgroundColor(boolean spamMode) {
        if (spamMode) {
            return wicBackgroundColor[2];
        } else if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (wicBackgroundColor[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (wicBackgroundColor[3]);
        } else if (wicBackgroundColor[1] != 0) {
            return wicBackgroundColor[1];
        } else {
            return wicBackgroundColor[0];
        }
    }

    public void setWicBackgroundColor(Integer wicBackgroundColor) {
        ClogLogger.logDebug(TAG, "setting wic bg color");
        this.wicBackgroundColor[1] = wicBackgroundColor;
    }


    public void setDialogButtonTextColor(Integer dialogButtonTextColor) {
        this.dialogButtonTextColor[1] = dialogButtonTextColor;
    }

    /**
     * Force-default returns slot 0, and with no custom value slot 0 is returned too; only a
     * non-zero custom value changes the result.
     */
    public int getDialogButtonTextColor() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return dialogButtonTextColor[0];
        }
        else if (dialogButtonTextColor[1] != 0) {
            return dialogButtonTextColor[1];
        } else {
            return dialogButtonTextColor[0];
        }
    }

    
    /**
     * Shares tabIconColor[1] with setTabIconColorAlt and the "TabIconColor" JSON key.
     */
    public void setTabIconColor(Integer tabIconColor) {
        this.tabIconColor[1] = tabIconColor;

    }

    public void setSelectedTabIconColor(Integer selectedTabIconColor) {

        this.selectedTabIconColor[1] = selectedTabIconColor;
    }

    public void setMainColor(Integer mainColor) {
        this.mainColor[1] = mainColor;
    }

    /**
     * The earlier branches all return, so the plain if below behaves like another else-if.
     * Example: no spam, no flags, mainColor[1] = 0 gives getWicBackgroundColor(false), which
     * yields wicBackgroundColor[1] if set, otherwise wicBackgroundColor[0].
     */
    public int getMainColor(boolean spamMode) {
        if (spamMode) {
            return mainColor[2];
        } else if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (mainColor[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (mainColor[3]);
        }
        if (mainColor[1] != 0) {
            return mainColor[1];
        } else {
            // getWicBackgroundColor re-reads both config flags; with the flags unchanged it can
            // only return the WIC custom value or its slot 0 here.
            return getWicBackgroundColor(false);
        }

    }

    public void setToolbarColor(Integer toolbarColor) {
        this.toolbarColor[1] = toolbarColor;
    }

    /**
     * The fallback is the WIC background rather than toolbarColor[0], so with no toolbar override
     * a custom WIC background also colours the toolbar.
     */
    public int getToolbarColor() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (toolbarColor[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (toolbarColor[3]);
        } else if (toolbarColor[1] != 0) {
            return toolbarColor[1];
        } else {
            return getWicBackgroundColor(false);
        }
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor[1] = backgroundColor;
    }

    /**
     * Same pattern as getToolbarColor: a missing background override falls back to the resolved
     * WIC background.
     */
    public int getBackgroundColor() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (backgroundColor[0]);
        } else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (backgroundColor[3]);
        } else if (backgroundColor[1] != 0) {
            return backgroundColor[1];
        } else {
            return getWicBackgroundColor(false);
        }
    }

    public void setTextColor(Integer textColor) {
        this.textColor[1] = textColor;
    }

    /**
     * The fallback goes through getSectionHeaderColor(false); since force-default and dark mode
     * were already ruled out, it returns sectionHeaderColors[1] if non-zero, otherwise
     * textColor[0].
     */
    public int getTextColor() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (textColor[0]);
        }else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (textColor[3]);
        }
        else if (textColor[1] != 0) {
            return textColor[1];
        } else {
            return getSectionHeaderColor(false);
        }
    }

    public void setNavigationColor(Integer navigationColor) {
        this.navigationColor[1] = navigationColor;
    }

    /**
     * ctx is only dereferenced in the last branch, where the colorPrimary resource is read through
     * Resources.getColor.
     */
    public int getNavigationColor(Context ctx) {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (navigationColor[0]);
        }else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (navigationColor[3]);
        }
        else if (navigationColor[1] != 0) {
            return navigationColor[1];
        }
        else {
           return ctx.getResources().getColor(R.color.colorPrimary);
        }
    }

    public void setAccentColor(Integer accentColor) {
        this.accentColor[1] = accentColor;
    }



    /**
     * The only setter that writes a slot other than 1. It changes what getAccentColorForContext
     * and getSelectedTabIconColor return in dark mode, and toJson does not include it.
     */
    public void setAccentDarkColor(Integer accentDarkColor) {
        this.accentColor[3] = accentDarkColor;
    }

    /**
     * Force-default gives slot 0, dark mode gives slot 3 (possibly replaced by
     * setAccentDarkColor), a non-zero custom value comes next, and otherwise the colorAccent
     * resource is read from ctx.
     */
    public int getAccentColorForContext(Context ctx) {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (accentColor[0]);
        }else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (accentColor[3]);
        }
        else if (accentColor[1] != 0) {
            return accentColor[1];
        }
        else {
            return ctx.getResources().getColor(R.color.colorAccent);
        }
    }

    public void setTabIconButtonTextColor(Integer tabIconButtonTextColor) {
        this.tabIconButtonTextColor[1] = tabIconButtonTextColor;
    }


    public void setFeatureButtonsColor(Integer featureButtonsColor) {
        this.featureButtonsColor[1] = featureButtonsColor;
    }

    /**
     * The fallback reads mainAccentColor[0] directly. For example, even after setMainAccentColor
     * sets slot 1, a feature-buttons colour with no override still returns mainAccentColor[0].
     */
    public int getFeatureButtonsColor() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (featureButtonsColor[0]);
        }else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (featureButtonsColor[3]);
        }
        else if (featureButtonsColor[1] != 0) {
            return featureButtonsColor[1];
        }
        else {

            return (mainAccentColor[0]);
        }
    }

    /**
     * With no custom value this returns the resolved WIC background, so tab icon/button text
     * follows a custom WIC background.
     */
    public int getTabIconButtonTextColor() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (tabIconButtonTextColor[0]);
        }else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (tabIconButtonTextColor[3]);
        }
        else if (tabIconButtonTextColor[1] != 0) {
            return tabIconButtonTextColor[1];
        }
        else {
            return getWicBackgroundColor(false);
        }
    }

    /**
     * Writes the same slot as setTabIconColor; whichever is called last decides tabIconColor[1].
     */
    public void setTabIconColorAlt(Integer tabIconColorAlt) {
        this.tabIconColor[1] = tabIconColorAlt;
    }

    /**
     * In dark mode this returns accentColor[3], not a slot of its own array. Otherwise a missing
     * override leads to getTabIconButtonTextColor, then tabIconButtonTextColor[1], and finally the
     * resolved WIC background.
     */
    public int getSelectedTabIconColor() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (selectedTabIconColor[0]);
        }else if (configs.getCommunicationConfig().isDarkModeUI()) {
                return (accentColor[3]);
        }
        else if (selectedTabIconColor[1] != 0) {
            return selectedTabIconColor[1];
        }
        else {
            return getTabIconButtonTextColor();
        }
    }

    public void setFeatureViewCloseColor(Integer featureViewCloseColor) {
        this.featureViewCloseColor[1] = featureViewCloseColor;
    }

    /**
     * Without an override it resolves through getSectionHeaderColor(false), ending at
     * sectionHeaderColors[1] or textColor[0].
     */
    public int getFeatureViewCloseColor() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (featureViewCloseColor[0]);
        }else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (featureViewCloseColor[3]);
        }
        else if (featureViewCloseColor[1] != 0) {
            return featureViewCloseColor[1];
        }
        else {
            return getSectionHeaderColor(false);
        }
    }


    public void setNativeFieldToolbarColor(Integer nativeFieldToolbarColor) {
        this.nativeFieldToolbarColor[1] = nativeFieldToolbarColor;
    }

    /**
     * Without an override it returns getToolbarColor, which in turn yields toolbarColor[1] or the
     * resolved WIC background.
     */
    public int getNativeFieldToolbarColor() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (nativeFieldToolbarColor[0]);
        }else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (nativeFieldToolbarColor[3]);
        }
        else if (nativeFieldToolbarColor[1] != 0) {
            return nativeFieldToolbarColor[1];
        }
        else {
            return getToolbarColor();
        }
    }

    public void setNativeFieldCloseColor(Integer nativeFieldCloseColor) {
        this.nativeFieldCloseColor[1] = nativeFieldCloseColor;
    }

    /**
     * With no overrides anywhere and both flags off, this resolves native field close, then
     * feature view close, then section header, ending at textColor[0].
     */
    public int getNativeFieldCloseColor() {
        if (configs.getCommunicationConfig().isServerForceDefaultUI()) {
            return (nativeFieldCloseColor[0]);
        }else if (configs.getCommunicationConfig().isDarkModeUI()) {
            return (nativeFieldCloseColor[3]);
        } else if (nativeFieldCloseColor[1] != 0) {
            return nativeFieldCloseColor[1];
        }
        else {
            return getFeatureViewCloseColor();
        }
    }





}
