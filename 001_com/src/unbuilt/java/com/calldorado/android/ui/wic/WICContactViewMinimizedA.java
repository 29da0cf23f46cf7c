/*
 * Builds, in code, the contact block of a call overlay in its minimized form: a circular caller
 * image above a vertical stack of name, number and country text and a column of quick-action icon
 * buttons. The constructor stores caller data, then init builds the whole view tree once through
 * setViews. Later public methods fill in text, switch colors, visibility, padding and layout
 * parameters, or add views into containers that tree already holds. Button taps go to the
 * QuickActionListener given at construction. setWicContactView switches between an open state that
 * shows number, country and image and a collapsed state that hides them and shrinks the name.
 */
package com.calldorado.android.ui.wic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.AppSettings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.QuickActionView;
import com.calldorado.android.ui.views.CalldoradoCircleImageViewHelper;
import com.calldorado.android.ui.views.CircleImageView;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.data.Search;
import com.calldorado.util.ViewUtils;

/**
 * contains views as they are in minimized WIC
 */

public class WICContactViewMinimizedA extends RelativeLayout {

    private static final String TAG = WICContactViewMinimizedA.class.getSimpleName();

    /**
     * Caller name after the constructor's cleanup; setImage passes this field, not its own
     * arguments, to the image helper, so later setName calls do not change the drawn image.
     */
    private String name;
    private CircleImageView civ;
    /**
     * outerLl holds civ above innerTvLl; dancingTvLl holds nameTv then dancingTv side by side;
     * quickActionView holds the action buttons followed by customViewLl.
     */
    private LinearLayout outerLl, dancingTvLl, logoLayout, quickActionView, customViewLl;
    private TextView nameTv, countryTv, numberTv, dancingTv;

    private String country;

    /**
     * Read from the application's current call info in the constructor rather than from the number
     * argument; whether it is empty decides which quick-action button setViews adds.
     */
    private String number;

    private SvgFontView muteButton, wicSMSButton, wicSearchButton;
    /**
     * isSpam selects the spam text color in the scheme, and both flags are handed to the image
     * helper when the caller image is drawn.
     */
    private boolean isSpam, isBusiness;

    private QuickActionView.QuickActionListener quickActionListener;

    private final XMLAttributes xmlAttributes;

    private ClientConfig clientConfig;

    private LinearLayout innerTvLl;

    private Context context;
    /**
     * A 42dp square, centered horizontally, used for the caller image inside outerLl.
     */
    private LinearLayout.LayoutParams imageLp;

    /**
     * Supplies civ and draws its content from the spam and business flags, number and name.
     */
    private CalldoradoCircleImageViewHelper imageViewHelper;

    /**
     * Field assignment must finish before init runs, because setViews reads name, number, isSpam,
     * isBusiness and the listener.
     */
    public WICContactViewMinimizedA(Context context, String name, String number, String country,
                                    boolean isSpam, boolean isBusiness, final QuickActionView.QuickActionListener listener) {
        super(context);
        this.context = context;
        // On API levels above 10 every "..." is stripped, so "Anna..." becomes "Anna".
        if(Build.VERSION.SDK_INT> 10 && name != null) {
            this.name = name.replace("...", "");
        } else {
            this.name = name;
        }
        // This tests the argument, not the stripped field, so an argument of exactly "..." leaves
        // the field empty on API levels above 10, while null or "" gets the default name.
        if (name == null || name.isEmpty()) {
            this.name = AppSettings.getInstance(context).defaultName;
        }
        this.country = country;
        this.isSpam = isSpam;
        this.isBusiness = isBusiness;
        quickActionListener = listener;
        imageViewHelper = new CalldoradoCircleImageViewHelper(context);

        xmlAttributes = XMLAttributes.getInstance(context);

        clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        this.number = CalldoradoApplication.getInstance(context).getCallInfo().getPhoneNumber();


        // Runs last so every value setViews needs is already stored.
        init();
    }

    private void init() {
        // Own layout params are set here because setWicContactView reads getLayoutParams and
        // changes its height; without this that call would find no params to edit.
        this.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
        setViews();
    }

    private void setViews() {
        outerLl = new LinearLayout(context);
        outerLl.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        outerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        outerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

        outerLl.setGravity(Gravity.CENTER_HORIZONTAL);

        int imageResize = ViewUtils.dpToPx(42, context);
        imageLp = new LinearLayout.LayoutParams(imageResize, imageResize);
        imageLp.gravity = Gravity.CENTER_HORIZONTAL;

        civ = imageViewHelper.getCircleImageView();

        innerTvLl = new LinearLayout(context);
        innerTvLl.setOrientation(LinearLayout.VERTICAL);
        innerTvLl.setPadding(0, ViewUtils.dpToPx(10, context), 0, 0);

        // Runs before the buttons exist, so the null checks in setImage skip the button recoloring
        // on this first call.
        setImage(isSpam, isBusiness, number);

        outerLl.addView(civ, imageLp);
        LinearLayout.LayoutParams innerLlParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        innerLlParams.gravity = Gravity.CENTER_HORIZONTAL;

        dancingTvLl = new LinearLayout(context);
        dancingTv = new TextView(context);

        nameTv = new TextView(context);

        numberTv = new TextView(context);

        countryTv = new TextView(context);

        // Child order sets the visual order: name and dancingTv on one row, then number, then
        // country, then the quick actions.
        dancingTvLl.addView(nameTv);
        dancingTvLl.addView(dancingTv);
        innerTvLl.addView(dancingTvLl);
        innerTvLl.addView(numberTv);
        innerTvLl.addView(countryTv);

        int padding4 = ViewUtils.dpToPx(4, context);
        LinearLayout.LayoutParams quickActionLl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        quickActionLl.topMargin = padding4;

        quickActionView = new LinearLayout(context);
        quickActionView.setGravity(Gravity.CENTER_HORIZONTAL);
        quickActionView.setOrientation(LinearLayout.VERTICAL);
        // With weightSum 3 and each button given weight 1 by getActionLp, each button can claim a
        // third of the space.
        quickActionView.setWeightSum(3f);
        quickActionView.setLayoutParams(quickActionLl);

        int iconPadding = padding4;

        // Starts hidden; only setWicMuteButtonVisibility shows it.
        muteButton = new SvgFontView(context, "\ue902");
        muteButton.setVisibility(View.GONE);
        muteButton.setSize(30);
        muteButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        ViewUtils.applyFont(context, muteButton);
        muteButton.setColor(CalldoradoApplication.getInstance(context)
                .getColorScheme().getTextColor(isSpam));
        // The listener is called with no null check, so the one passed to the constructor must be
        // non-null by the time a button is tapped.
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quickActionListener.onMuteClicked();

            }
        });

        // Starts hidden; setWicSMSVisibility controls it, but only when the permission check below
        // put it in the tree.
        wicSMSButton = new SvgFontView(context, "\ue906");
        wicSMSButton.setVisibility(View.GONE);
        wicSMSButton.setSize(30);
        wicSMSButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        ViewUtils.applyFont(context, wicSMSButton);
        wicSMSButton.setColor(CalldoradoApplication.getInstance(context)
                .getColorScheme().getTextColor(isSpam));
        wicSMSButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                quickActionListener.onSmsClicked();

            }
        });

        // Unlike the other two buttons this one stays visible by default and gets no click
        // listener here.
        wicSearchButton = new SvgFontView(context, "\ue92e");
        wicSearchButton.setSize(30);
        wicSearchButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        wicSearchButton.setColor(CalldoradoApplication.getInstance(context)
                .getColorScheme().getTextColor(isSpam));
        ViewUtils.applyFont(context, wicSearchButton);

        LinearLayout.LayoutParams customVerticalLlParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        customViewLl = new LinearLayout(context);
        customViewLl.setPadding(padding4, padding4, padding4, padding4);
        customViewLl.setGravity(Gravity.CENTER_HORIZONTAL);
        customViewLl.setLayoutParams(customVerticalLlParams);

        // Quick action
        if (TextUtils.isEmpty(number)) {
            // With no number only the search button is added.
            quickActionView.addView(wicSearchButton, getActionLp());
        } else {
            // With a number the SMS button is added only when SEND_SMS is granted; otherwise it
            // never enters the tree and its visibility changes show nothing.
            if (ViewUtils.hasPermission(context, "android.permission.SEND_SMS")) {
                quickActionView.addView(wicSMSButton, getActionLp());
            }
        }
        // The mute button and then the custom view container are added in every case, below any
        // button chosen above.
        quickActionView.addView(muteButton, getActionLp());
        quickActionView.addView(customViewLl);

        innerTvLl.addView(quickActionView);


        outerLl.addView(innerTvLl, innerLlParams);

        // outerParams aligns the whole stack to the left edge while also asking for horizontal
        // centering.
        this.addView(outerLl, outerParams);

    }

    /**
     * The unfolded flag is not read, and colors come from the isSpam argument rather than the
     * field; wicSearchButton keeps the color it got in setViews.
     */
    public void setTextColors(boolean unfolded, boolean isSpam) {
        nameTv.setTextColor(CalldoradoApplication.getInstance(context)
                .getColorScheme().getTextColor(isSpam));
        dancingTv.setTextColor(CalldoradoApplication.getInstance(context)
                .getColorScheme().getTextColor(isSpam));
        numberTv.setTextColor(CalldoradoApplication.getInstance(context)
                .getColorScheme().getTextColor(isSpam));
        countryTv.setTextColor(CalldoradoApplication.getInstance(context)
                .getColorScheme().getTextColor(isSpam));
        muteButton.setColor(CalldoradoApplication.getInstance(context)
                .getColorScheme().getTextColor(isSpam));
        wicSMSButton.setColor(CalldoradoApplication.getInstance(context)
                .getColorScheme().getTextColor(isSpam));

    }

    /**
     * Restyles the name as a single bold condensed 16dip line, cut with an ellipsis at its end,
     * left-aligned and full width.
     */
    public void updateViews() {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        nameTv.setMaxLines(1);
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        nameTv.setGravity(Gravity.LEFT);
        nameTv.setLayoutParams(lp);
        nameTv.invalidate();
    }

    /**
     * The last argument to setView is passed as the constant 1. A true isSpam switches both
     * buttons to the spam color, but false does not switch them back.
     */
    public void setImage(final boolean isSpam, boolean isBusiness, String phoneNumber) {
        imageViewHelper.setView(isSpam, isBusiness, phoneNumber, name, 1);

        // The buttons are not created yet when this is called during setup
        if (isSpam && muteButton != null && wicSMSButton != null) {
            muteButton.setColor(CalldoradoApplication.getInstance(context)
                    .getColorScheme().getTextColor(true));
            wicSMSButton.setColor(CalldoradoApplication.getInstance(context)
                    .getColorScheme().getTextColor(true));
        }
    }

    /**
     * Only the label changes; the name field used for the caller image stays as the constructor
     * set it.
     */
    public void setName(String name) {
        if (nameTv != null) {
            // On API levels above 10 a non-null name only loses its "..." and an empty result
            // shows as empty. A null name always falls to the else branch and gets the default
            // name.
            if (Build.VERSION.SDK_INT > 10 && name != null) {
                nameTv.setText(name.replace("...", ""));
            } else {

                if (name == null || name.isEmpty()) {
                    nameTv.setText(AppSettings.getInstance(context).defaultName);
                } else {
                    nameTv.setText(name);
                }
            }

        }

    }

    /**
     * With a Search result the number is formatted through ViewUtils.formatPhone; without one it
     * is shown exactly as given.
     */
    public void setPhone(String phone, Search search) {
        if (numberTv != null) {
            if (search != null) {
                String newNumber = ViewUtils.formatPhone(context, phone, search, false);
                numberTv.setText(newNumber);
            } else {
                numberTv.setText(phone);
            }
        }
    }

    /**
     * The text is always set, but the view is only ever made visible here, never hidden. A null,
     * empty or "null" address (any letter case, e.g. "NULL") keeps whatever visibility the view
     * already had.
     */
    public void setAddress(String address) {
        if (countryTv != null) {
            countryTv.setText(address);
            countryTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            if (address != null && !address.isEmpty() && !address.equalsIgnoreCase("null")) {
                countryTv.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * When the logo setting is on, the stored logo bytes are decoded and scaled to 50 by 50
     * pixels.
     */
    public void setLogoIvDimens(boolean isWicUnfolded) {
        Logger2.debug(TAG, "xmlAttributes.isUseLogo() " + xmlAttributes.isUseLogo());
        if (xmlAttributes.isUseLogo()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            Bitmap logoDecodeBmp, logoScaledBmp = null;

            // A failure in decoding or scaling, including scaling a bitmap that failed to decode,
            // lands in the catch and leaves logoScaledBmp null.
            try {
                logoDecodeBmp = BitmapFactory.decodeByteArray(xmlAttributes.getLogo(), 0, xmlAttributes.getLogo().length);
                if (logoDecodeBmp == null)
                    Logger2.debug(TAG, "xmlAttributes.getLogo() logoDecodeBmp is null!");
                logoScaledBmp = Bitmap.createScaledBitmap(logoDecodeBmp, 50, 50, true);

            } catch (Exception e) {
                e.printStackTrace();

            }
            if (logoScaledBmp != null) {
                Logger2.debug(TAG, "logoScaledBmp not null");
                ImageView imageView = new ImageView(context);
                imageView.setImageBitmap(logoScaledBmp);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                Logger2.debug(TAG, "logoScaledBmp is null");
            }

        }

        Logger2.debug(TAG, "isWicUnfolded=" + isWicUnfolded);
        // Padding order is left, top, right, bottom: 0, 4, 0, 4 dp when unfolded and 12, 12, 6, 6
        // dp when folded.
        if (isWicUnfolded) {
            this.setPadding(ViewUtils.dpToPx(0, context),
                    ViewUtils.dpToPx(4, context),
                    ViewUtils.dpToPx(0, context),
                    ViewUtils.dpToPx(4, context));

        } else {
            this.setPadding(ViewUtils.dpToPx(12, context),
                    ViewUtils.dpToPx(12, context),
                    ViewUtils.dpToPx(6, context),
                    ViewUtils.dpToPx(6, context));
        }
    }

    /**
     * Builds a 42-size white glyph drawn as a circle, matching the 42dp caller image.
     */
    private SvgFontView getBusinessIcon() {

        SvgFontView businessIcon = new SvgFontView(context, "\ue923");
        businessIcon.setDrawAsCircle(true);
        businessIcon.setSize(42);
        businessIcon.setColor(Color.WHITE);
        return businessIcon;
    }

    /**
     * Pins a view to the parent's bottom-right corner with negative margins, so it sits past that
     * corner.
     */
    private ViewGroup.LayoutParams getBusinessLayoutParams() {

        RelativeLayout.LayoutParams businessIconParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        businessIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        businessIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        int resId = 0;
        // The margin is -9dp rounded up to whole pixels: at density 2.0 that is -18px, at 1.5 it
        // is -13.5, which rounds up to -13. Without a context it stays 0.
        if (context != null) {
            resId = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    -9, context.getResources().getDisplayMetrics()));

        }
        businessIconParams.setMargins(0, 0, resId, resId);
        return businessIconParams;
    }

    /**
     * Both branches edit the params set in init, so this must not run before the view has layout
     * params.
     */
    public void setWicContactView(boolean isWicContactViewOpen) {
        Logger2.debug(TAG, "setWicContactView()    open = " + isWicContactViewOpen);

        if (isWicContactViewOpen) {

            // Set heights

            ViewGroup.LayoutParams lp = this.getLayoutParams();
            lp.height = LayoutParams.WRAP_CONTENT;
            this.setLayoutParams(lp);

            // Set textSize
            nameTv.setMaxLines(1);
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

            // Show the number, country and image
            numberTv.setVisibility(VISIBLE);
            // Country is shown only if it already has text, so an earlier setAddress with an empty
            // value keeps it hidden.
            if (!countryTv.getText().toString().isEmpty()) {
                countryTv.setVisibility(VISIBLE);
            }
            civ.setVisibility(VISIBLE);

            // Passing true gives the small open-state padding; the collapsed branch passes false
            // for the larger padding.
            setLogoIvDimens(true);

            LinearLayout.LayoutParams dancingTvLlLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            dancingTvLl.setLayoutParams(dancingTvLlLp);

        } else {
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            lp.height = LayoutParams.WRAP_CONTENT;
            this.setLayoutParams(lp);

            // Only the size changes here; the bold typeface and single-line limit from an earlier
            // open state stay in effect.
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            numberTv.setVisibility(GONE);
            countryTv.setVisibility(GONE);
            civ.setVisibility(GONE);


            setLogoIvDimens(false);

            // In the collapsed state the name row wraps its content instead of filling the width.
            LinearLayout.LayoutParams dancingTvLlLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            dancingTvLl.setLayoutParams(dancingTvLlLp);

        }


    }

    /**
     * Redraws the image with the given name but keeps the stored spam, business and number values;
     * the name field itself is not updated.
     */
    public void setCallerImageAndInitial(String name) {
        imageViewHelper.setView(isSpam, isBusiness, number, name, 1);
    }

    /**
     * No method here makes dancingTv visible again, so this is one-way.
     */
    public void stopDance() {
        dancingTv.setVisibility(GONE);

    }

    /**
     * All three text views share one LayoutParams instance, so a later change to lll affects all
     * of them. They also switch to wrap_content with left gravity.
     */
    public void centerWicText() {
        if (nameTv != null) {
            LinearLayout.LayoutParams lll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameTv.setLayoutParams(lll);
            numberTv.setLayoutParams(lll);
            countryTv.setLayoutParams(lll);

            nameTv.setGravity(Gravity.LEFT);
            numberTv.setGravity(Gravity.LEFT);
            countryTv.setGravity(Gravity.LEFT);
            Logger2.debug(TAG, "centerWicText MATCH_PARENT");
            this.invalidate();
        }
    }

    public LinearLayout getOuterLl() {
        return outerLl;
    }

    /**
     * Each call appends another 30dp square view; removeCustomView clears all of them at once.
     */
    public void addCustomView(View customView) {
        int padding = ViewUtils.dpToPx(30, context);
        customView.setLayoutParams(new LinearLayout.LayoutParams(padding, padding));
        customViewLl.addView(customView);
    }

    public void removeCustomView() {
        customViewLl.removeAllViews();
    }

    /**
     * The button is shown only when requested and the device runs API 23 or higher; in every other
     * case it is hidden.
     */
    public void setWicSMSVisibility(boolean visible) {
        if (visible && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wicSMSButton.setVisibility(VISIBLE);
        } else {
            wicSMSButton.setVisibility(GONE);
        }
    }

    public void setWicMuteButtonVisibility(boolean show) {
        if (show) {
            muteButton.setVisibility(VISIBLE);
        } else {
            muteButton.setVisibility(GONE);
        }
    }

    /**
     * Adds the app icon to be centered horizontally or just to the right inside the WIC view
     *
     * @param centered If its horizontally centered or not
     */
    public void addAppIconCentered(boolean centered) {
        // Each call builds a new ImageView from a 50-pixel app icon bitmap, so repeated calls add
        // one more icon each time.
        ImageView appIcon = new ImageView(context);
        appIcon.setImageBitmap(ViewUtils.createAppIconBitmap(context, 50));

        LayoutParams lp = new LayoutParams((int) ViewUtils.dpToPx(25, context),
                (int) ViewUtils.dpToPx(25, context));
        // Centered icons get a 30dp top margin; right-aligned icons get 25dp. Both are 25dp
        // squares laid directly on this RelativeLayout, over outerLl.
        if (centered) {
            lp.setMargins(0, ViewUtils.dpToPx(30, context), 0, 0);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else {
            lp.setMargins(0, ViewUtils.dpToPx(25, context), 0, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }
        this.removeView(appIcon);
        this.addView(appIcon, lp);
    }

    /**
     * Returns a fresh object on each call, because a LayoutParams instance should belong to one
     * child; weight 1 takes one of the container's three shares.
     */
    public LinearLayout.LayoutParams getActionLp() {
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        lp.weight = 1f;
        return lp;
    }


}
