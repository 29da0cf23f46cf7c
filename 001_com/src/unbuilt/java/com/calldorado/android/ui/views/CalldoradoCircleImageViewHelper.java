/*
 * Builds and configures one circular avatar view for a caller, choosing among a spam icon, the
 * contact's stored photo, an unknown-caller placeholder and rendered initials. setView is the
 * single entry point: it stores the call details, sizes the view from the caller code, applies
 * theme colors by spam state, looks up the contact when READ_CONTACTS is granted, and then
 * delegates to createSpamView or setUnknownOrInitialsView, or loads the photo with Picasso. The
 * helper owns one CircleImageView, built in the constructor and returned by getCircleImageView, so
 * repeated setView calls reconfigure the same view. The name field persists between calls and
 * follows a replace-only-if rule.
 */
package com.calldorado.android.ui.views;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import config.AppSettings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.Logger2;
import com.calldorado.android.ui.ViewDimens;
import com.calldorado.android.ui.wic.TextDrawable;
import com.calldorado.data.ThemeColors;
import com.calldorado.util.ViewUtils;
import com.calldorado.util.PermissionUtils;
import com.squareup.picasso.Picasso;

/**
 * Not thread-bound by design, but every method touches the View, so calls belong on the UI thread.
 */
public class CalldoradoCircleImageViewHelper {
    public static final String TAG = CalldoradoCircleImageViewHelper.class.getSimpleName();
    private CircleImageView circleImageView;
    private Context context;
    private ThemeColors theme;
    /**
     * Pixel sizes per caller code, converted once from dp in the constructor; 0, 2 and 4 are all
     * 72dp.
     */
    private int sizeType0,sizeType1,sizeType2,sizeType3,sizeType4,sizeType5;
    /**
     * Border widths in pixels per caller code; there is no field for code 4, and codes 4 and 6
     * reuse borderWidth2 and borderWidth3.
     */
    private int borderWidth0,borderWidth1,borderWidth2,borderWidth3,borderWidth5,borderWidthDefault;
    private Contact contact;
    /**
     * Content URI of the matched contact, reset on each setView call so a previous caller's photo
     * cannot be reused.
     */
    private Uri contactPhotoUri = null;

    private String number;
    private String name;
    private int caller;
    private boolean spam;
    private boolean business;

    public CalldoradoCircleImageViewHelper(Context context){
        this.context = context;
        circleImageView = new CircleImageView(context);
        theme = CalldoradoApplication.getInstance(context).getThemeColors();
        sizeType0 = ViewUtils.dpToPx(72, context);
        sizeType1 = ViewUtils.dpToPx(42, context);
        sizeType2 = ViewUtils.dpToPx(72, context);
        sizeType3 = ViewUtils.dpToPx(76, context);
        sizeType4 = ViewUtils.dpToPx(72, context);
        sizeType5 = ViewUtils.dpToPx(50, context);
        borderWidth0 = ViewUtils.dpToPx(2, context);
        borderWidth1 = ViewUtils.dpToPx(1, context);
        borderWidth2 = ViewUtils.dpToPx(2, context);
        borderWidth3 = ViewUtils.dpToPx(2, context);
        borderWidth5 = ViewUtils.dpToPx(1, context);
        borderWidthDefault = ViewUtils.dpToPx(2, context);
    }

    public final CircleImageView getCircleImageView(){
        return circleImageView;
    }

    /**
     * caller selects the size and border (0 to 6). The photo path needs READ_CONTACTS, a non-empty
     * number and a stored photo; otherwise it falls back to initials or a placeholder.
     */
    public final void setView(boolean spam, boolean business, String number, String name, int caller) {
        Logger2.d(TAG, "setView: isSpam: " + spam + ", isBusiness: " + business + ", number: " + number + ", name: " + name + ", caller: " + caller);

        this.spam = spam;
        this.business = business;
        this.number = number;
        this.caller = caller;

        // A name that is already set is kept unless it is empty or overlaps the private-number
        // label in either direction, so a real name is not overwritten by a later call with
        // another name.
        if (this.name == null || (this.name != null && this.name.isEmpty())) {
            Logger2.d(TAG, "setView: setName1 "+ name);
            this.name = name;
        } else {
            if (this.name.contains(AppSettings.getInstance(context).privateNumber)
                || AppSettings.getInstance(context).privateNumber.contains(this.name) ){
                Logger2.d(TAG, "setView: setName2 "+ name);
                this.name = name;
            }
        }
        // Codes 3 and 6 give the same 76dp size and border; code 1 is the small 42dp variant.
        LinearLayout.LayoutParams layoutParams = null;
        switch (caller) {
            case 0:
                layoutParams = new LinearLayout.LayoutParams(sizeType0, sizeType0);
                circleImageView.setBorderWidth(borderWidth0);
                break;
            case 1:
                circleImageView.setBorderWidth(borderWidth1);
                layoutParams = new LinearLayout.LayoutParams(sizeType1, sizeType1);
                break;
            case 2:
                layoutParams = new LinearLayout.LayoutParams(sizeType2, sizeType2);
                circleImageView.setBorderWidth(borderWidth2);
                break;
            case 3:
                circleImageView.setBorderWidth(borderWidth3);
                layoutParams = new LinearLayout.LayoutParams(sizeType3, sizeType3);
                break;
            case 4:
                layoutParams = new LinearLayout.LayoutParams(sizeType4, sizeType4);
                circleImageView.setBorderWidth(borderWidth2);
                break;
            case 5:
                layoutParams = new LinearLayout.LayoutParams(sizeType5, sizeType5);
                circleImageView.setBorderWidth(borderWidth5);
                break;

            case 6:
                circleImageView.setBorderWidth(borderWidth3);
                layoutParams = new LinearLayout.LayoutParams(sizeType3, sizeType3);
                break;

            // An unlisted caller code leaves layoutParams null and keeps the previous border
            // width.
            default:
                break;
        }

        circleImageView.setLayoutParams(layoutParams);
        circleImageView.setFillColor(theme.getFillColor(spam));
        circleImageView.setBorderColor(theme.getBorderColor(spam));

        // Only the local parameter is replaced here; the number field keeps the value passed in.
        if (number == null){
            number = CalldoradoApplication.getInstance(context).getCallInfo().getPhoneNumber();
        }

        // Cleared before the lookup so that a failed or skipped lookup leaves both null.
        contact = null;
        contactPhotoUri = null;
        if (PermissionUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)
                && number != null && !number.isEmpty()){

            contact = ContactApi.getApi()
                    .getContactByPhone(context, number, false);
            if (contact != null) {
                contactPhotoUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI,
                        contact.getId());
            }
        }

        circleImageView.setVisibility(View.VISIBLE);

        // Spam takes precedence, so neither the contact photo nor the initials are shown for a
        // spam call.
        if (spam) {
            createSpamView();
        }else{
            Bitmap bmp = null;
            // The bitmap is decoded only to test whether the contact has a photo. A database error
            // is swallowed and treated as "no photo".
            if (contactPhotoUri != null) {
                try {
                    bmp = BitmapFactory.decodeStream(ContactsContract.Contacts
                            .openContactPhotoInputStream(context.getContentResolver(),
                                    contactPhotoUri));
                } catch(SQLiteException e) {
                }
            }
            // Picasso loads the image again from the contact URI and resizes it to a square of the
            // contact image size.
            if (bmp!= null){
                Logger2.d(TAG, "Image bmp!=null, we have a contact image");
                Picasso.with(context)
                        .load(contactPhotoUri)
                        .resize(ViewDimens.getContactImageSize(context),
                                ViewDimens.getContactImageSize(context))
                        .into(circleImageView);
            }else{
                Logger2.d(TAG, "Image not existent on contact, using initals");
                setUnknownOrInitialsView(this.name, this.caller);
            }
        }
    }

    /**
     * Renders an icon-font glyph into a bitmap and sets it as the image over a circular
     * background.
     */
    private void createSpamView() {
        Logger2.d(TAG, "createSpamView");

        int padding = 0;
        if (context != null) {
            padding =
                    (int)Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    10, context.getResources().getDisplayMetrics()
                            ));
        }
        ViewUtils.setCircleBackground(circleImageView, 0, ViewUtils.dpToPx(33, context));
        SvgFontView spamClientLogo = new SvgFontView(context, "\uE905");
        spamClientLogo.setColor(theme.getIconColor(true));
        spamClientLogo.setSize(80);

        // 10dp padding on three sides and 20dp at the bottom, so the glyph sits above the centre
        // of the circle.
        spamClientLogo.setPadding(padding, padding, padding, padding+padding);

        spamClientLogo.setColor(theme.getIconColor(true));

        circleImageView.setImageBitmap(ViewUtils.viewToBitmap(spamClientLogo));
    }

    /**
     * Defaults are for the large circle: glyph size 80, 20dp padding, 72dp circle and 26dp text.
     * Caller type 1 switches to a 34dp glyph, 8dp padding, a 42dp circle and 16dp text.
     */
    private void setUnknownOrInitialsView(String name, int callerType) {
        Logger2.d(TAG, "setUnknownOrInitialsView");
        int size = 80;
        int padding = 0;
        if (context != null) {
            padding =
                    (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                            context.getResources().getDisplayMetrics()));
        }

        int textSizeDp = 26;
        int circleSize = 72;
        // smaller view for caller type 1
        if (callerType == 1) {
            size = ViewUtils.dpToPx(34, context);
            circleSize = 42;
            padding = 0;
            if (context != null) {
                padding = (int) Math
                        .ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                                context.getResources().getDisplayMetrics()));
            }
            textSizeDp = 16;
        }
        circleImageView.setVisibility(View.VISIBLE);

        // Blank, whitespace-only, or equal (ignoring case) to the unknown, private or no-number
        // labels all count as having no usable name.
        if (name == null || TextUtils.isEmpty(name) ||
                TextUtils.getTrimmedLength(name) == 0 ||
                name.equalsIgnoreCase(AppSettings.getInstance(context).unknownCaller) ||
                name.equalsIgnoreCase(AppSettings.getInstance(context).privateNumber)||
                name.equalsIgnoreCase(AppSettings.getInstance(context).noNumber)||
                name.equalsIgnoreCase(AppSettings.getInstance(context).unknownCaller.replaceAll("\\p{P}",""))){
            //Set unknown caller drawable instead
            Logger2.d(TAG, "Display unknown placeholder image");

            View v;
            // Caller type 5 uses a fixed 50dp drawable instead of the font glyph.
            if (callerType == 5) {
                ImageView imageView = new ImageView(context);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewUtils.dpToPx(50,context), ViewUtils.dpToPx(50,context));
                imageView.setLayoutParams(layoutParams);
                imageView.setBackground(context.getResources().getDrawable(R.drawable.cdo_ic_noanswer_unknown));
                v = imageView;
            }else {
                SvgFontView unknown = new SvgFontView(context, "\uE911");
                unknown.setColor(theme.getIconColor(false));
                unknown.setSize(size);
                unknown.setPadding(padding, padding, padding, padding);
                v= unknown;
            }

            ViewUtils.setCircleBackground(circleImageView, theme.getFillColor(false),
                ViewUtils.dpToPx(33, context));

            // Any failure while rendering the placeholder is ignored, and the view keeps its
            // previous image.
            try {
                circleImageView.setImageBitmap(ViewUtils.viewToBitmap(v));
            } catch (Exception e) {
            }

        }else if (!TextUtils.isEmpty(name)) {
            Logger2.d(TAG, "Name NOT empty");

            String firstname = "";
            String lastname = "";

            // Only the first and last space-separated parts are used. For example, "Mary Ann Lee"
            // gives firstname "Mary" and lastname ".Lee".
            String[] parts = name.split(" ");

            for (int i = 0; i < parts.length; i++) {
                if (parts.length == 1) {
                    firstname = parts[0];
                    lastname = "";
                } else {
                    firstname = parts[0];
                    lastname = "." + parts[parts.length - 1];
                }
            }

            Logger2.d(TAG, "Firstname: " + firstname);
            Logger2.d(TAG, "Lastname: " + lastname);

            String first = "";
            String last = "";

            if (!TextUtils.isEmpty(firstname)) {
                if (firstname.length() != 0) {
                    first = firstname.substring(0, 1);
                }
            }
            if (!TextUtils.isEmpty(lastname)) {
                if (lastname.length() != 0) {
                    // lastname is a dot followed by a non-empty part, because split drops trailing
                    // empty strings and blank names were filtered above, so it always has at least
                    // two characters.
                    last = lastname.substring(0, 2);
                }
            }

            // For example, "John Smith" gives "J" plus ".S", which yields "J.S". A single name
            // "Anna" gives "A".
            String finalInitals = first + last;

            TextDrawable textDrawable = TextDrawable.builder().beginConfig()
                    .width(ViewUtils.dpToPx(circleSize, context))
                    .height(ViewUtils.dpToPx(circleSize, context))
                    .textColor(CalldoradoApplication.getInstance(context).getThemeColors().getIconColor(false))

                    .fontSize(ViewUtils.dpToPx(textSizeDp, context))
                    .toUpperCase()
                    .endConfig()
                    .buildRound(finalInitals);

            circleImageView.setImageDrawable(textDrawable);

            // The fill color is reset to the non-spam theme color for the initials circle.
            circleImageView.setFillColor(theme.getFillColor(false));
        }
    }
}
