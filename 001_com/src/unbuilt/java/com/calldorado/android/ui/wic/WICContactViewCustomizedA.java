/*
 * Builds, in code, a RelativeLayout card that shows a caller's name, number and optional country,
 * with a round image and a column of action buttons on the right. The constructor normalises the
 * name, reads the number from the app's phone info and then calls init, which runs setViews once
 * to assemble nested LinearLayouts and add four children to this layout in a fixed order. Public
 * setters later change text, colors, visibility and padding. setTextColors and setBackgrounds both
 * read the shared isSpam field, so setTextColors stores the new flag before it repaints the
 * backgrounds. Clicks on the mute and SMS buttons go to the QuickActionListener passed to the
 * constructor.
 */
package com.calldorado.android.ui.wic;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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

public class WICContactViewCustomizedA extends RelativeLayout {

    private static final String TAG = WICContactViewCustomizedA.class.getSimpleName();
    private QuickActionView.QuickActionListener quickActionListener;

    private Context context;

    /**
     * name keeps the normalised constructor value and is what setImage passes on; number is filled
     * from the app's phone info and feeds the number label and both image calls.
     */
    private String name, number, country;
    /**
     * Read by setBackgrounds and setCallerImageAndInitial; setTextColors overwrites it, so later
     * background repaints follow the latest spam state.
     */
    private boolean isSpam;
    private boolean isBusiness;

    private final XMLAttributes xmlAttributes;
    private ClientConfig clientConfig;

    private TextView nameTv, numberTv, countryTv;
    private CircleImageView civ;
    /**
     * outerLl is the fixed-width right column with the image and quick actions, contactView holds
     * the text rows, customViewDisplay and customViewIcon receive views from the addCustomView
     * methods, and arrowContainer holds the arrow glyph.
     */
    private LinearLayout innerTvLl, dancingTvLl, outerLl, quickActionView, customViewIcon,
            customViewDisplay, contactView, leftContainer, arrowContainer, logoLayout;
    private LinearLayout.LayoutParams imageLp;
    private SvgFontView arrow, muteButton, wicSMSButton, wicSearchButton;

    private TextView dancingTv;
    CalldoradoCircleImageViewHelper circleImageViewHelper;

    public WICContactViewCustomizedA(Context context, String name, String phoneNumber,
                                     String country, boolean spam, boolean isBusiness, QuickActionView.QuickActionListener quickActionListener) {
        super(context);
        this.context = context;

        // Above API 10 every "..." is removed, so "Ann..." becomes "Ann".
        if (Build.VERSION.SDK_INT > 10 && name != null) {
            this.name = name.replace("...", "");
        } else {
            this.name = name;
        }
        // This checks the argument, not the stripped value, so a name that was only "..." ends up
        // as an empty string instead of defaultName.
        if (name == null || name.isEmpty()) {
            this.name = AppSettings.getInstance(context).defaultName;
        }

        this.country = country;
        this.isSpam = spam;
        this.isBusiness = isBusiness;

        circleImageViewHelper = new CalldoradoCircleImageViewHelper(context);
        this.quickActionListener = quickActionListener;

        xmlAttributes = XMLAttributes.getInstance(context);
        clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();

        number = CalldoradoApplication.getInstance(context).getPhoneInfo().getPhoneNumber();
        // init runs last because setViews reads name, number, country, isSpam, isBusiness and
        // circleImageViewHelper, which must all be set by this point.
        init();
    }

    private void init() {

        // Setting params here means getLayoutParams is non-null before the view has a parent,
        // which setWicContactView relies on when it changes the height.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        setViews();
    }

    private void setViews() {

        String dotDotDot = "...";

        // basePadding is the unit for most spacing; contactView gets twice it on the left and
        // bottom. At a 2.0 density that is 8 px, giving 16, 8, 8, 16.
        int basePadding = ViewUtils.dpToPx(4, context);

        contactView = new LinearLayout(context);
        contactView.setOrientation(LinearLayout.VERTICAL);
        contactView.setPadding(basePadding * 2, basePadding, basePadding, basePadding * 2);

        ViewUtils.setViewDefaults(contactView);

        customViewDisplay = new LinearLayout(context);
        ViewUtils.setViewDefaults(customViewDisplay);

        outerLl = new LinearLayout(context);
        outerLl.setOrientation(LinearLayout.VERTICAL);

        outerLl.setPadding(0, basePadding, 0, basePadding);
        ViewUtils.setViewDefaults(outerLl);


        // The arrow sits in its own column, and setBackgrounds colors it with the card background
        // so it looks like part of the card.
        arrow = new SvgFontView(context, "\ue931");
        arrow.setPadding(0, ViewUtils.dpToPx(12, context), 0, 0);
        arrow.setSize(25);
        arrowContainer = new LinearLayout(context);
        arrowContainer.setOrientation(LinearLayout.VERTICAL);
        arrowContainer.addView(arrow);

        int size = ViewUtils.dpToPx(42, context);
        imageLp = new LinearLayout.LayoutParams(size, size);
        imageLp.gravity = Gravity.CENTER_HORIZONTAL;

        // The image view belongs to the helper; setImage configures it through the helper before
        // it is added to outerLl.
        civ = circleImageViewHelper.getCircleImageView();

        innerTvLl = new LinearLayout(context);
        innerTvLl.setOrientation(LinearLayout.VERTICAL);
        innerTvLl.setPadding(0, ViewUtils.dpToPx(10, context), 0, 0);


        // This must come after civ is fetched so the view added to outerLl is already set up for
        // the spam, business and number state.
        setImage(isSpam, isBusiness, number);


        outerLl.addView(civ, imageLp);

        LinearLayout.LayoutParams MATCH_WRAP_CENTER = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        MATCH_WRAP_CENTER.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout.LayoutParams MATCH_WRAP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams dotlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Holds the name next to a "..." label that stays visible until stopDance hides it.
        dancingTvLl = new LinearLayout(context);
        dancingTvLl.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams base = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dancingTvLl.setLayoutParams(base);


        nameTv = new TextView(context);
        nameTv.setMaxLines(1);
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        Logger2.log(TAG, "setting wic name. name = " + name);
        nameTv.setText(name);
        nameTv.setGravity(Gravity.CENTER_HORIZONTAL);
        nameTv.setLayoutParams(MATCH_WRAP);

        dancingTvLl.addView(nameTv);

        dancingTv = new TextView(context);
        dancingTv.setLayoutParams(dotlp);
        dancingTv.setText(dotDotDot);
         dancingTvLl.addView(dancingTv);


        contactView.addView(dancingTvLl);

        numberTv = new TextView(context);
        numberTv.setMaxLines(1);
        numberTv.setEllipsize(TextUtils.TruncateAt.END);
        numberTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        numberTv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        numberTv.setText(number);
        numberTv.setGravity(Gravity.CENTER_HORIZONTAL);
        numberTv.setLayoutParams(dotlp);


        countryTv = new TextView(context);
        countryTv.setMaxLines(1);
        countryTv.setEllipsize(TextUtils.TruncateAt.END);
        countryTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        countryTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
        countryTv.setText(country);
        countryTv.setGravity(Gravity.CENTER_HORIZONTAL);
        countryTv.setLayoutParams(dotlp);
        // Hidden by default. It is shown only for a non-null, non-empty country that is not the
        // word "null" in any case, so "NULL" stays hidden.
        countryTv.setVisibility(View.GONE);
        countryTv.setPadding(basePadding, 0, 0, 0);

        if (country != null && !country.isEmpty() && !country.equalsIgnoreCase("null")) {
            countryTv.setVisibility(View.VISIBLE);
        }

        LinearLayout cTvLl = new LinearLayout(context);
        cTvLl.setOrientation(LinearLayout.HORIZONTAL);
        // The number and the country share one horizontal row under the name.
        cTvLl.addView(numberTv, dotlp);
        cTvLl.addView(countryTv);
        contactView.addView(cTvLl);

        LinearLayout.LayoutParams qalp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        qalp.topMargin = basePadding;

        quickActionView = new LinearLayout(context);

        quickActionView.setGravity(Gravity.CENTER_HORIZONTAL);
        quickActionView.setOrientation(LinearLayout.VERTICAL);
        // The column is vertical, so each button added with getActionLp (weight 1) takes a third
        // of the height. The custom icon holder is added without weight.
        quickActionView.setWeightSum(3f);
        quickActionView.setLayoutParams(qalp);

        // The button starts hidden until setWicMuteButtonVisibility(true) is called; its click
        // goes to the listener's onMuteClicked.
        muteButton = new SvgFontView(context, "\ue902");
        muteButton.setVisibility(View.GONE);
        muteButton.setSize(30);

        muteButton.setPadding(basePadding, basePadding, basePadding, basePadding);
        ViewUtils.setButtonDefaults(context, muteButton);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickActionListener.onMuteClicked();
            }
        });

        // Even when this button is added below, it stays hidden until setWicSMSVisibility shows
        // it.
        wicSMSButton = new SvgFontView(context, "\ue906");
        wicSMSButton.setVisibility(GONE);
        wicSMSButton.setSize(30);
        wicSMSButton.setPadding(basePadding, basePadding, basePadding, basePadding);
        ViewUtils.setButtonDefaults(context, wicSMSButton);
        wicSMSButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                quickActionListener.onSmsClicked();
            }
        });

        // This button has no visibility call, so it is visible whenever it is added. Its color
        // comes from the spam state at construction and is refreshed by setTextColors.
        wicSearchButton = new SvgFontView(context, "\ue92e");
        wicSearchButton.setSize(30);
        wicSearchButton.setPadding(basePadding, basePadding, basePadding, basePadding);
        wicSearchButton.setColor(CalldoradoApplication.getInstance(context).getColorProvider()
                .getTextColor(isSpam));
        ViewUtils.setButtonDefaults(context, wicSearchButton);


        LinearLayout.LayoutParams cvilp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        customViewIcon = new LinearLayout(context);
        customViewIcon.setPadding(basePadding, basePadding, basePadding, basePadding);
        customViewIcon.setGravity(Gravity.CENTER_HORIZONTAL);
        customViewIcon.setLayoutParams(cvilp);

        // without a number a search button is offered, otherwise SMS if permitted
        if (TextUtils.isEmpty(number)) {
            // Only one of search or SMS is added. With a number but no SEND_SMS permission neither
            // is added, and setWicSMSVisibility then only changes a button that is not on screen.
            quickActionView.addView(wicSearchButton, getActionLp());
        } else
            if (ViewUtils.hasPermission(context, Manifest.permission.SEND_SMS)) {
                quickActionView.addView(wicSMSButton, getActionLp());
            }
        quickActionView.addView(muteButton, getActionLp());
        quickActionView.addView(customViewIcon); // <- Space for Custom view

        innerTvLl.addView(quickActionView);

        outerLl.addView(innerTvLl, MATCH_WRAP_CENTER);

        LayoutParams cvdlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        cvdlp.setMargins(0, 0, ViewUtils.dpToPx(15, context), 0);
        cvdlp.addRule(LEFT_OF, outerLl.getId());
        cvdlp.addRule(ALIGN_PARENT_LEFT);

        LayoutParams alp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        alp.setMargins(0, 0, ViewUtils.dpToPx(15, context), 0);
        alp.addRule(BELOW, customViewDisplay.getId());
        alp.addRule(LEFT_OF, outerLl.getId());
        // outerLl is 50 dp wide and pinned to the right edge. The arrow's params below reserve a
        // 52 dp right margin so the arrow sits just left of that column.
        LayoutParams outerLp = new LayoutParams(ViewUtils.dpToPx(50, context), LayoutParams.WRAP_CONTENT);
        outerLp.addRule(ALIGN_PARENT_RIGHT, -1);
        outerLp.addRule(ALIGN_TOP, contactView.getId());
        outerLl.setLayoutParams(outerLp);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        lp.setMargins(0, 0, ViewUtils.dpToPx(52, context), 0);

        lp.addRule(ALIGN_PARENT_RIGHT, -1);

        lp.addRule(ALIGN_TOP, contactView.getId());

        lp.addRule(LEFT_OF, outerLl.getId());
        // This runs before the children are added; it only builds drawables and sets outerLl's
        // background, so it does not need a laid-out view.
        setBackgrounds(true);

        // Children added later draw on top, so outerLl, added last, covers any overlap with the
        // text area and the arrow.
        addView(customViewDisplay, cvdlp);

        addView(contactView, alp);

        addView(arrowContainer, lp);

        addView(outerLl);

    }

    /**
     * Every label and glyph gets the provider's text color for the given spam flag. The flag is
     * then stored so setBackgrounds picks the matching background color.
     */
    public void setTextColors(boolean forFaceScreen, boolean spam) {
        nameTv.setTextColor(CalldoradoApplication.getInstance(context).getColorProvider()
                .getTextColor(spam));
        dancingTv.setTextColor(CalldoradoApplication.getInstance(context).getColorProvider()
                .getTextColor(spam));
        numberTv.setTextColor(CalldoradoApplication.getInstance(context).getColorProvider()
                .getTextColor(spam));
        countryTv.setTextColor(CalldoradoApplication.getInstance(context).getColorProvider()
                .getTextColor(spam));
        muteButton.setColor(CalldoradoApplication.getInstance(context).getColorProvider()
                .getTextColor(spam));
        wicSMSButton.setColor(CalldoradoApplication.getInstance(context).getColorProvider()
                .getTextColor(spam));
        wicSearchButton.setColor(CalldoradoApplication.getInstance(context).getColorProvider()
                .getTextColor(spam));
        isSpam = spam;
        setBackgrounds(true);
    }


    /**
     * Reapplies the name label's style but switches it to left gravity with fresh match-parent
     * params; invalidate then schedules a redraw.
     */
    public void updateViews() {
        LinearLayout.LayoutParams MATCH_WRAP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        nameTv.setMaxLines(1);
        nameTv.setEllipsize(TextUtils.TruncateAt.END);
        nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
        nameTv.setGravity(Gravity.LEFT);
        nameTv.setLayoutParams(MATCH_WRAP);
        nameTv.invalidate();
    }

    /**
     * Sends this.name, not a new name, along with the given flags and number; use
     * setCallerImageAndInitial to show a different name in the image.
     */
    public void setImage(boolean isSpam, boolean isBusiness, String number) {
        circleImageViewHelper.setView(isSpam
                , isBusiness
                , number
                , this.name
                , 2);
    }

    /**
     * Only the label changes. this.name, which setImage passes on, keeps the constructor value.
     * Above API 10 "..." is stripped. On any API level, a null or
     * empty name shows defaultName.
     */
    public void setName(String name) {

        if (nameTv != null) {
            if (Build.VERSION.SDK_INT > 10) {
                // A name made only of "..." is not empty, so it is stripped to an empty label
                // rather than replaced by defaultName.
                nameTv.setText(name == null || name.isEmpty() ? AppSettings.getInstance(context).defaultName : name.replace("...", ""));
            } else {
                if (name == null || name.isEmpty()) {
                    nameTv.setText(AppSettings.getInstance(context).defaultName);
                } else {
                    nameTv.setText(name);
                }
            }
        }
    }

    public void setPhone(String phoneNumber, Search search) {
        if (numberTv != null) {
            // The label is refreshed from the app's phone info; the number field that the image
            // calls use does not change.
            numberTv.setText(CalldoradoApplication.getInstance(context).getPhoneInfo().getPhoneNumber());
        }
    }

    /**
     * The label is shown for non-empty text other than "null". It is never hidden here, so a later
     * empty value leaves an empty but visible label until setWicContactView(false) hides it.
     */
    public void setAddress(String addressTxt) {

        if (countryTv != null) {
            countryTv.setText(addressTxt);
            countryTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
            if (addressTxt != null && !addressTxt.isEmpty()) {

                if (!addressTxt.equalsIgnoreCase("null")) {
                    countryTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Tries to decode and scale the configured logo to 50x50, then sets this layout's padding: 0,
     * 4, 0, 4 dp (left, top, right, bottom) when unfolded, and 12, 12, 6, 6 dp when folded.
     */
    public void setLogoIvDimens(boolean wic_unfolded) {

        Logger2.log(TAG, "xmlAttributes.isUseLogo() " + xmlAttributes.isUseLogo());

        if (xmlAttributes.isUseLogo()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            Bitmap logoDecodeBmp = null;
            Bitmap logoScaledBmp = null;
            try {
                logoDecodeBmp = BitmapFactory.decodeByteArray(
                        xmlAttributes.getLogo(), 0, xmlAttributes
                                .getLogo().length);

                if (logoDecodeBmp == null) {
                    Logger2.log(TAG, "xmlAttributes.getLogo() logoDecodeBmp is null!");
                }

                // If decoding returned null, createScaledBitmap throws. The catch below handles it
                // and logoScaledBmp stays null, which leads to the "is null" log.
                logoScaledBmp = Bitmap.createScaledBitmap(
                        logoDecodeBmp, 50, 50, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (logoScaledBmp != null) {
                Logger2.log(TAG, "logoScaledBmp not null");

                ImageView logoIv = new ImageView(context);
                logoIv.setImageBitmap(logoScaledBmp);

                logoIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                Logger2.log(TAG, "logoScaledBmp is null");
            }
        }
        Logger2.log(TAG, "isWicUnfolded=" + wic_unfolded);

        if (wic_unfolded) {
            setPadding(ViewUtils.dpToPx(0, context), ViewUtils.dpToPx(4, context), ViewUtils.dpToPx(0, context), ViewUtils.dpToPx(4, context));
        } else {
            setPadding(ViewUtils.dpToPx(12, context), ViewUtils.dpToPx(12, context), ViewUtils.dpToPx(6, context), ViewUtils.dpToPx(6, context));
        }
    }

    /**
     * Builds a white circular glyph at size 42, the same number used for the 42 dp caller image
     * slot.
     */
    private SvgFontView getBusinessIcon() {
        SvgFontView business = new SvgFontView(context, "\ue923");
        business.setDrawAsCircle(true);
        business.setSize(42);
        business.setColor(Color.WHITE);

        return business;
    }

    /**
     * Anchors a view to the bottom-right corner with a negative margin so it hangs past both
     * edges. With a null context the margin stays 0.
     */
    private ViewGroup.LayoutParams getBusinessLayoutParams() {
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);

        int margin = 0;
        if (context != null) {
            // ceil rounds a negative value toward zero: at a 1.5 density, -9 dp is -13.5 and
            // becomes -13; at 2.0 it is exactly -18.
            margin = (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    -9, context.getResources().getDisplayMetrics()));
        }

        params.setMargins(0, 0, margin, margin);

        return params;
    }

    /**
     * Both branches keep the height at wrap-content. Unfolded restores the bold 14 dp name, shows
     * the number, image and any non-empty country, and lets the name row fill the width. Folded
     * shrinks the name to 12 dp, hides number, country and image, and makes the row wrap its
     * content. Each branch also resets the padding through setLogoIvDimens.
     */
    public void setWicContactView(boolean wicUnfolded) {
        Logger2.log(TAG, "setWicContactView()" + "    open = " + wicUnfolded);
        if (wicUnfolded) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);

            nameTv.setMaxLines(1);
            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
            numberTv.setVisibility(View.VISIBLE);
            if (!countryTv.getText().toString().isEmpty()) {
                countryTv.setVisibility(View.VISIBLE);
            }
            civ.setVisibility(View.VISIBLE);

            setLogoIvDimens(true);

            LinearLayout.LayoutParams cvlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                    .WRAP_CONTENT);
            dancingTvLl.setLayoutParams(cvlp);
        } else {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            setLayoutParams(lp);

            nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            numberTv.setVisibility(View.GONE);
            countryTv.setVisibility(View.GONE);

            civ.setVisibility(View.GONE);
            setLogoIvDimens(false);

            LinearLayout.LayoutParams cvlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                    .WRAP_CONTENT);
            dancingTvLl.setLayoutParams(cvlp);
        }

    }

    /**
     * Like setImage but with the given name; the stored name field is left as it is.
     */
    public void setCallerImageAndInitial(String name) {

        circleImageViewHelper.setView(isSpam
                , isBusiness
                , number
                , name
                , 2);

    }

    /**
     * Hides the "..." label after the name. Nothing in this class makes it visible again.
     */
    public void stopDance() {
        dancingTv.setVisibility(GONE);
    }

    /**
     * Gives the three labels wrap-content width and left gravity. They share one params object;
     * setLayoutParams already asks for a new layout, and invalidate adds a redraw.
     */
    public void centerWicText() {
        if (nameTv != null) {

            LinearLayout.LayoutParams cvlp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                    .WRAP_CONTENT);
            nameTv.setLayoutParams(cvlp);
            numberTv.setLayoutParams(cvlp);
            countryTv.setLayoutParams(cvlp);
            nameTv.setGravity(Gravity.LEFT);
            numberTv.setGravity(Gravity.LEFT);
            countryTv.setGravity(Gravity.LEFT);

            Logger2.log(TAG, "centerWicText WRAP_CONTENT");
            invalidate();
        }

    }

    public LinearLayout getOuterLl() {
        return outerLl;
    }

    public void addCustomViewAction(View v) {

        // Replaces any params the caller set with a fixed 30x30 dp box. A view that already has a
        // parent makes addView throw.
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewUtils.dpToPx(30, context), ViewUtils.dpToPx(30, context)));
        customViewIcon.addView(v);
    }

    public void addCustomViewDisplay(View v) {
        // The view keeps its own params; if it has none, the container generates default ones.
        customViewDisplay.addView(v);
    }

    /**
     * Clears both holders, so custom icons and displays can be added again from scratch.
     */
    public void removeCustomViews() {
        customViewIcon.removeAllViews();
        customViewDisplay.removeAllViews();
    }

    public void setWicSMSVisibility(boolean showSms) {

        // The button is shown only for true on API 23 or later, so true on API 22 still leaves it
        // hidden.
        if (!showSms || Build.VERSION.SDK_INT < 23) {
            wicSMSButton.setVisibility(View.GONE);
        } else {
            wicSMSButton.setVisibility(View.VISIBLE);
        }
    }

    public void setWicMuteButtonVisibility(boolean show) {
        if (!show) {
            muteButton.setVisibility(View.GONE);
        } else {
            muteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call returns a new object so that no two buttons share params; a weight of 1 against
     * the column's sum of 3 gives each button a third.
     */
    public LinearLayout.LayoutParams getActionLp() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.weight = 1f;

        return lp;
    }

    /**
     * Places the app icon at the top right, level with the text area: 25 dp with 35 dp top and 13
     * dp right margins when unfolded, 18 dp with 30 dp top and 2 dp right when folded.
     */
    public void addAppIconCentered(boolean wicUnfolded) {
        ImageView iv = new ImageView(context);
        iv.setImageBitmap(ViewUtils.getAppIcon(context, 50));

        LayoutParams lp;
        if (wicUnfolded) {
            lp = new LayoutParams(ViewUtils.dpToPx(25, context), ViewUtils.dpToPx(25, context));
            lp.addRule(ALIGN_PARENT_RIGHT, -1);
            lp.setMargins(0, ViewUtils.dpToPx(35, context), ViewUtils.dpToPx(13, context), 0);
        } else {
            lp = new LayoutParams(ViewUtils.dpToPx(18, context), ViewUtils.dpToPx(18, context));
            lp.addRule(ALIGN_PARENT_RIGHT, -1);
            lp.setMargins(0, ViewUtils.dpToPx(30, context), ViewUtils.dpToPx(2, context), 0);
        }

        lp.addRule(ALIGN_TOP, contactView.getId());

        removeView(iv);
        addView(iv, lp);

    }

    /**
     * Both drawables use the provider's background color for the current isSpam. contactView
     * always gets square top corners and 5 dp bottom corners.
     */
    public void setBackgrounds(boolean hasIcons) {
        int backgroundColor = CalldoradoApplication.getInstance(context).getColorProvider()
                .getBackgroundColor(isSpam);

        GradientDrawable contactViewBg = new GradientDrawable();
        contactViewBg.setColor(backgroundColor);

        GradientDrawable outerLlBg = new GradientDrawable();
        outerLlBg.setColor(backgroundColor);

        int r = ViewUtils.dpToPx(40, context);
        int c = ViewUtils.dpToPx(5, context);

        contactViewBg.setCornerRadii(new float[]{
                0f,
                0f,
                0f,
                0f,
                c, c,
                c, c
        });

        contactView.setBackgroundDrawable(contactViewBg);

        arrow.setColor(backgroundColor);

        // With icons, outerLl gets 25 dp top corners, a square bottom-right and a 5 dp bottom-left
        // corner. Without icons it gets 40 dp left corners, square right corners and a fixed 50 dp
        // height.
        if (hasIcons) {
            int r2 = ViewUtils.dpToPx(25, context);
            // corner radii array [x() - top left, y() top left, x() top right, y() top right, x() bottom right, y() bottom right, x() bottom left, y() bottom left]
            outerLlBg.setCornerRadii(new float[]{
                    r2,
                    r2,
                    r2, r2,
                    0f,
                    0f,
                    c, c
            });
            outerLl.setBackgroundDrawable(outerLlBg);
        } else {
            outerLlBg.setCornerRadii(new float[]{
                    r,
                    r,
                    0f,
                    0f,
                    0f,
                    0f,
                    r,
                    r
            });
            // This needs outerLl's params, which setViews assigns before this method first runs. A
            // later call with true does not undo the 50 dp height.
            outerLl.getLayoutParams().height = ViewUtils.dpToPx(50, context);
            outerLl.setBackgroundDrawable(outerLlBg);
        }

    }
}
