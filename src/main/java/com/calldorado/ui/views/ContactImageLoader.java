/*
 * Builds a round caller avatar for a search result and tells an optional listener when it is
 * ready. bind records the result, sets border width and fill and border colors on one reused
 * CircleImageView, then either draws the spam icon at once or starts ContactPhotoTask. The task
 * looks the number up in the device contacts off the main thread. Back on the main thread it loads
 * the contact photo with Picasso or, if there is none, draws a placeholder or the caller's
 * initials. The task reads isSpam, callerType and fallbackText when it finishes, so it uses
 * whatever the latest bind stored.
 */
package com.calldorado.ui.views;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.log.ClogLogger;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Contact;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.ui.wic.InitialsDrawable;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;
import com.squareup.picasso.Picasso;

import unnamed.LocalizedStrings;
import unnamed.PermissionUtil;

public class ContactImageLoader {
    private ColorCustomization customization;
    private Context context;
    private Search search;
    /**
     * Set only from a non-null search result, so a bind with a null result keeps the value from
     * the previous bind.
     */
    private boolean isSpam = false;
    private boolean hasContact = false;
    private CircleImageView avatarView;
    /**
     * Chooses the border width in updateBorderWidth; in setUnknownOrInitialsView, 1 selects
     * compact sizes and 5 selects the plain image placeholder.
     */
    private int callerType;
    ;
    /**
     * Optional, and must be set before bind: in the spam case bind reports onImageLoaded
     * synchronously.
     */
    private ContactImageCallback callback;
    /**
     * Number used for the contact lookup; bind fills it from the result, the formatted number, or
     * the current call's number.
     */
    private String identifier = "";

    private int borderWidthHairline;
    private int borderWidthMedium;
    private int borderWidthSmall;
    private int borderWidthDefault;
    private int borderWidthThin;
    private int borderWidthNarrow;

    /**
     * Display name or localized unknown text, used to pick between the placeholder and initials
     * when no contact photo exists.
     */
    private String fallbackText = "";
    private int contactSizeA;
    private int contactSizeB;
    private int contactSizeC;
    private int contactSizeD;
    private int contactSizeE;
    private int contactSizeLarge;
    public static final String logTag = "ContactImageLoader";

    /**
     * All sizes and border widths are converted from dp to pixels once here, using this context,
     * and reused for every bind.
     */
    public ContactImageLoader(Context context) {
        this.context = context;
        avatarView = new CircleImageView(context);
        customization = CalldoradoApplication.getInstance(context).getColorCustomization();
        contactSizeA = CustomizationUtil.convertDpToPixel(42, context);
        contactSizeB = CustomizationUtil.convertDpToPixel(42, context);
        contactSizeC = CustomizationUtil.convertDpToPixel(42, context);
        contactSizeD = CustomizationUtil.convertDpToPixel(42, context);
        contactSizeE = CustomizationUtil.convertDpToPixel(42, context);
        contactSizeLarge = CustomizationUtil.convertDpToPixel(50, context);
        borderWidthHairline = CustomizationUtil.convertDpToPixel(1, context);
        borderWidthMedium = CustomizationUtil.convertDpToPixel(2, context);
        borderWidthSmall = CustomizationUtil.convertDpToPixel(2, context);
        borderWidthDefault = CustomizationUtil.convertDpToPixel(2, context);
        borderWidthThin = CustomizationUtil.convertDpToPixel(1, context);
        borderWidthNarrow = CustomizationUtil.convertDpToPixel(1, context);
    }

    /**
     * Runs on the task's background thread and returns null without READ_CONTACTS, for a null or
     * empty number, or when no contact matches.
     */
    private Uri getContactUri(String phoneNumber) {
        if (PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_CONTACTS) && phoneNumber != null && !phoneNumber.isEmpty()) {
            ContactApi.getApi().reset();
            Contact contact = ContactApi.getApi().getContactByPhone(context, phoneNumber);
            if (contact != null) {
                // Builds the contact's content URI from its row id, e.g. id 17 gives the contacts
                // content URI with "/17" appended, which both the photo stream and Picasso read.
                return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
            }
        }
        return null;
    }

    /**
     * Unlisted caller types, such as 2, leave the border at whatever width the view already had.
     */
    private synchronized void updateBorderWidth() {
        ClogLogger.logDebug(logTag, "createView: " + callerType + ", " + identifier +
                ", " + fallbackText);
        switch (callerType) {
            case 0:
                avatarView.setBorderWidth(borderWidthDefault);
                break;
            case 1:
                avatarView.setBorderWidth(borderWidthThin);
                break;
            case 3:
                avatarView.setBorderWidth(borderWidthSmall);
                break;
            case 4:
                avatarView.setBorderWidth(borderWidthMedium);
                break;
            case 5:
                avatarView.setBorderWidth(borderWidthNarrow);
                break;
            case 6:
                avatarView.setBorderWidth(borderWidthSmall);
                break;
        }
    }

    /**
     * Replaces the avatar with the spam icon on a transparent round background with a 33dp radius.
     */
    private void createSpamView() {
        ClogLogger.logDebug(logTag, "createSpamView");
        int padding = CustomizationUtil.dpToPx(context, 10);

        ViewUtil.setRoundBackground(avatarView, 0, CustomizationUtil.convertDpToPixel(33, context));
        avatarView.setBorderOverlay(true);
        // Unlike the other widths, this 5 is passed as raw pixels without dp conversion.
        avatarView.setBorderWidth(5);
        avatarView.setImageResource(R.drawable.cdo_ic_spam_caller);
    }

    /**
     * Draws either the unknown-caller placeholder or initials from fallbackNumber, which holds a
     * display name rather than a number.
     */
    private void setUnknownOrInitialsView(String fallbackNumber, final int callerType) {
        if (avatarView == null)
            return;
        ClogLogger.logDebug(logTag, "setUnknownOrInitialsView");

        int ftextSize = 26;
        int smallest = 80;
        int fsize = 72;
        int padding = CustomizationUtil.dpToPx(context, 20);

        // Caller type 1 shrinks the text, drawable and placeholder sizes and the padding for a
        // smaller avatar.
        if (callerType == 1) {
            ftextSize = 16;
            fsize = 42;
            padding = CustomizationUtil.dpToPx(context, 8);
            smallest = CustomizationUtil.convertDpToPixel(34, context);
        }

        avatarView.setVisibility(View.VISIBLE);

        // Blank text or a case-insensitive match with the localized unknown or hidden name shows
        // the placeholder; stripping punctuation from the unknown text means that, had it ended in
        // a period, the bare words would also match.
        if (fallbackNumber == null || TextUtils.isEmpty(fallbackNumber) ||
                TextUtils.getTrimmedLength(fallbackNumber) == 0 || fallbackNumber.equalsIgnoreCase(LocalizedStrings.getInstance(context).unknownCaller) || fallbackNumber.equalsIgnoreCase(LocalizedStrings.getInstance(context).hiddenName) || fallbackNumber.equalsIgnoreCase(LocalizedStrings.getInstance(context).unknownCaller.replaceAll("\\p{P}", ""))) {
            ClogLogger.logDebug(logTag, "Display unknown placeholder image");
            View fullNumberFallbackVisual;
            // Caller type 5 uses a 50dp image drawable; every other type draws a tinted
            // unknown-caller glyph.
            if (callerType == 5) {
                ImageView unknownCaller = new ImageView(context);
                unknownCaller.setLayoutParams(new ViewGroup.LayoutParams(CustomizationUtil.convertDpToPixel(50, context), CustomizationUtil.convertDpToPixel(50, context)));
                unknownCaller.setBackground(AppCompatResources.getDrawable(context, R.drawable.cdo_ic_noanswer_unknown));
                fullNumberFallbackVisual = unknownCaller;
            } else {
                SvgFontView unknownCaller = new SvgFontView(context, R.font.svg_unknown_caller);
                unknownCaller.setColor(customization.getInfoCircleImage(false));
                unknownCaller.setSize(smallest);
                unknownCaller.setPadding(padding, padding, padding, padding);
                fullNumberFallbackVisual = unknownCaller;
            }

            // Lighten the main color towards white for the background
            float[] hsv = new float[3];
            Color.colorToHSV(customization.getMainColor(false), hsv);
            // Value is pulled 80% of the way to full brightness: a value of 0.5 becomes 1 - 0.5 *
            // 0.2 = 0.9, while hue and saturation stay the same.
            hsv[2] = 1.0f - (1.0f - hsv[2]) * 0.2f;
            int bgColor = Color.HSVToColor(hsv);

            ViewUtil.setRoundBackground(avatarView, bgColor, CustomizationUtil.convertDpToPixel(33, context));
            // The placeholder view is rendered to a bitmap; if that throws, the exception is
            // ignored and the avatar keeps its previous image.
            try {
                avatarView.setImageBitmap(ViewUtil.convertViewToBitmap(fullNumberFallbackVisual));
            } catch (Exception ex) {
            }
        } else if (!TextUtils.isEmpty(fallbackNumber)) {
            String firstname;
            String lastname;
            ClogLogger.logDebug(logTag, "Name NOT empty");
            // Splits on single spaces only, so "Anna Maria Berg" gives three words.
            String name[] = fallbackNumber.split(" ");

            firstname = "";
            lastname = "";
            // Only the word count matters: one word yields a first name alone, while two or more
            // yield the first word and the last word prefixed with a period.
            for (int i = 0; i < name.length; i++) {
                if (name.length == 1) {
                    firstname = name[0];
                    lastname = "";
                } else {
                    firstname = name[0];
                    lastname = ".".concat(name[name.length - 1]);
                }
            }

            ClogLogger.logDebug(logTag, "Firstname: " + firstname);
            ClogLogger.logDebug(logTag, "Lastname: " + lastname);
            int textColor;
            if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().useInvertedColors()) {
                textColor = customization.getMainColor(false);
            } else {
                textColor = customization.getMainColor(isSpam);
            }

            // Takes one letter of the first name and two characters of ".Last", so "Anna Maria
            // Berg" gives "A.B"; the builder's toUpperCase then shows it in capitals.
            String initials = ((TextUtils.isEmpty(firstname)) ? "" : firstname.substring(0, 1)) +
                    ((TextUtils.isEmpty(lastname)) ? "" : lastname.substring(0, 2));

            InitialsDrawable drawable = InitialsDrawable.builder()
                    .beginConfig()
                    .width(CustomizationUtil.convertDpToPixel(fsize, context))
                    .height(CustomizationUtil.convertDpToPixel(fsize, context))
                    .textColor(textColor)
                    .fontSize(CustomizationUtil.convertDpToPixel(ftextSize, context))
                    .toUpperCase()
                    .endConfig()
                    .buildRound(initials, 0);

            avatarView.setImageDrawable(drawable);

            // Inverted mode fills with the spam-aware main color behind non-spam text; otherwise
            // it uses the same lightened color as the placeholder.
            int bgColor = 0;
            if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().useInvertedColors()) {
                bgColor = customization.getMainColor(isSpam);
                avatarView.setFillColor(bgColor);
            } else {
                // Lighten the main color towards white for the background
                float[] hsv = new float[3];
                Color.colorToHSV(customization.getMainColor(false), hsv);
                hsv[2] = 1.0f - (1.0f - hsv[2]) * 0.2f;
                bgColor = Color.HSVToColor(hsv);
                avatarView.setFillColor(bgColor);
            }

        }
    }

    public CircleImageView getAvatarView() {
        return avatarView;
    }

    /**
     * Entry point for each caller: stores the result and type, then styles and fills the shared
     * avatar view, finishing either synchronously (spam) or through the background task.
     */
    public void bind(Search sResult, final int callerType) {
        this.search = sResult;
        this.callerType = callerType;
        updateBorderWidth();


        if (sResult == null) {
            // With no search result, the current call's number is used, falling back to the
            // localized unknown text when that number is empty.
            identifier = TextUtils.isEmpty(CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber()) ? LocalizedStrings.getInstance(context).unknownCaller : CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber();
            fallbackText = LocalizedStrings.getInstance(context).unknownCaller;
        } else {
            identifier = sResult.getPhoneNumber();
            // Flagged results take the spam path below and never reach the contact photo lookup.
            isSpam = sResult.isFlagged();
            hasContact = sResult.isFromContact();
            if (TextUtils.isEmpty(identifier)) {
                identifier = sResult.getPhoneFormatted();
            }
            fallbackText = sResult.getDisplayName(context);
        }

        // Inverted colors fill with the main color and border with the spam or border color;
        // otherwise the fill is the main color at alpha 25 of 255 (about 10%) with a spam-aware
        // border.
        if (CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().useInvertedColors()) {
            avatarView.setFillColor(customization.getMainColor(isSpam));
            if (isSpam)
                avatarView.setBorderColor(customization.getMainColor(true));
            else
                avatarView.setBorderColor(customization.getBorderColor());
        } else {
            avatarView.setFillColor(ColorUtils.setAlphaComponent(customization.getMainColor(false), 25));
            avatarView.setBorderColor(customization.getMainColor(isSpam));
        }


        // getPhoneNumber and then getPhoneFormatted may both be empty, so the current call's number is
        // the last fallback.
        if (identifier == null)
            identifier = CalldoradoApplication.getInstance(context).getPhoneState().getPhoneNumber();

        avatarView.setVisibility(View.VISIBLE);

        // Spam avatars need no lookup, so the listener is notified right away.
        if (isSpam) {
            createSpamView();
            if (callback != null) {
                callback.onImageLoaded(avatarView);
            }
        } else {
            // Check for contact image
            new ContactPhotoTask(context, identifier).execute();
        }
    }

    public void setCallback(ContactImageCallback cb) {
        this.callback = cb;
    }

    public interface ContactImageCallback {
        void onImageLoaded(View view);

        void onImageFailed();
    }


    /**
     * Looks the number up in contacts off the main thread, then shows the photo or a fallback and
     * notifies the listener on the main thread.
     */
    private class ContactPhotoTask extends AsyncTask<Void, Void, Bitmap> {
        private Context context;
        private Uri contactUri;
        private Bitmap photo;
        private String number;

        public ContactPhotoTask(Context context, String number) {
            this.context = context;
            this.number = number;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Stores the URI in a field so that onPostExecute can hand the same URI to Picasso.
            contactUri = getContactUri(number);

            if (contactUri != null) {
                try {
                    ClogLogger.logDebug(logTag, "context is null? " + (context == null) + ",       Uti is null? " + (contactUri == null));
                    // The decoded bitmap only tells onPostExecute whether a photo exists; the
                    // image actually shown is loaded again from contactUri by Picasso.
                    photo = BitmapFactory.decodeStream(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri));
                } catch (SQLiteException e) {

                }
                return photo;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(final Bitmap bmp) {
            // If a newer bind marked the caller as spam, the finished task changes nothing and
            // sends no callback.
            if (isSpam)
                return;

            if (bmp != null && avatarView != null && context != null) {
                ClogLogger.logDebug(logTag, "Image bmp!=null, we have a contact image");
                // Resizes to the avatar size, but onlyScaleDown leaves photos that are already
                // smaller at their own size.
                Picasso.get().load(contactUri).resize(CustomizationUtil.getAvatarSize(context), CustomizationUtil.getAvatarSize(context)).onlyScaleDown().into(avatarView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        if (callback != null) {
                            callback.onImageLoaded(avatarView);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (callback != null) {
                            callback.onImageFailed();
                        }
                    }
                });
            } else {
                // The listener hears onImageFailed meaning "no contact photo", and the initials or
                // placeholder are drawn after that call.
                if (callback != null) {
                    callback.onImageFailed();
                }
                ClogLogger.logDebug(logTag, "Image not existent on contact, using initals");
                setUnknownOrInitialsView(fallbackText, callerType);
            }


        }
    }
}
