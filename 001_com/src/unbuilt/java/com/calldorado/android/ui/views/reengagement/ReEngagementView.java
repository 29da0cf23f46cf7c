/*
 * Builds a horizontal row that shows one ReEngagement item, either as a full-width banner image or
 * as an icon, bold text and a fixed-size button. Construction must supply a non-null ReEngagement
 * and an Intent, because init reads the former at once and the click handlers read both later.
 * Each click handler gets a package name through a reflective call on the view's context, asks the
 * PackageManager for that package's launch intent, puts the item's URI on it as data and starts
 * it. sendTrackingInfo then stores a REENGAGE event built from extras of the Intent. Every decode
 * helper rebuilds a name from its own static byte table.
 */
package com.calldorado.android.ui.views.reengagement;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import config.AppSettings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger2;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.db.dao.EventDao;
import com.calldorado.android.db.dao.EventModel;
import com.calldorado.data.Item;
import com.calldorado.data.Phone;
import com.calldorado.data.ReEngagement;
import com.calldorado.data.Search;

import java.util.Calendar;
import java.util.TimeZone;

public class ReEngagementView extends LinearLayout {

    private ImageView imageView;
    private Context context;
    private Intent intent;
    private TextView textView;
    private Button gotoAppBtn;
    private ReEngagement reEngagement;
    private static final String TAG = ReEngagementView.class.getSimpleName();

    /**
     * Row height in pixels for 95dp, rounded up: density 2.0 gives 190, density 1.5 gives 142.5,
     * which becomes 143.
     */
    private int height;
    /**
     * Set in init only for the text types; every other type leaves all four at 0.
     */
    private int paddingLeft,paddingTop,paddingRight,paddingBottom;

    // Encoded data for the names resolved reflectively in init
    private static byte[] encodedData;
    private static int seed;

    static {
        // Runs when the class is loaded, so encodedData is filled before any constructor can reach
        // the static decode.
        initEncodedData();
    }


    /**
     * Both fields are assigned before init because init returns early on a null reEngagement, and
     * the click handlers it installs read intent and reEngagement later.
     */
    public ReEngagementView(Context context, ReEngagement reEngagement, Intent intent) {
        super(context);


        this.context = context;
        this.reEngagement = reEngagement;
        this.intent = intent;
        init(context, null);
    }

    /**
     * The attribute set is passed on to init and from there to the button, so attributes given to
     * this view also style the button.
     */
    public ReEngagementView(Context context, AttributeSet attrs, ReEngagement reEngagement,
                            Intent intent) {
        super(context, attrs);

        this.context = context;
        this.intent = intent;
        this.reEngagement = reEngagement;

        init(context, attrs);
    }

    /**
     * Only swaps the field that click handlers and sendTrackingInfo read when they run (for its
     * URI and id); the children already built by init are not rebuilt.
     */
    public void setReEngagement(ReEngagement reEngagement) {
        this.reEngagement = reEngagement;
    }

    private void init(Context context, AttributeSet attrs) {
        // The catch at the end turns any Throwable, including the unwrapped cause rethrown by the
        // reflective block, into an unchecked throw, so init needs no throws clause.
        try {
        // A null item leaves the view with no children, no layout params and default padding.
        if (reEngagement == null) {
            return;
        }

        Logger2.debug(TAG, "Re-Engagement: " + reEngagement);
        height = context != null ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        95, context.getResources().getDisplayMetrics())) : 0;

        // Set layout properties
        if (reEngagement.getType() == ReEngagement.Type.DYNAMIC_TEXT
                || reEngagement.getType() == ReEngagement.Type.STATIC_TEXT) {

            // Text types get 10dp left and right padding and none at top or bottom: at density 1.5
            // that is 15 px per side.
            paddingLeft = context != null ? (int) Math.ceil(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            10, context.getResources().getDisplayMetrics())) : 0;

            paddingTop = context != null ? (int) Math.ceil(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            0, context.getResources().getDisplayMetrics())) : 0;

            paddingRight = context != null ? (int) Math.ceil(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            10, context.getResources().getDisplayMetrics())) : 0;

            paddingBottom = context != null ? (int) Math.ceil(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            0, context.getResources().getDisplayMetrics())) : 0;
        } else {
            // Banner and any other non-text type fill the row edge to edge.
            paddingLeft = 0;
            paddingTop = 0;
            paddingRight = 0;
            paddingBottom = 0;
        }
        this.setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);

        this.setBackgroundColor(Color.TRANSPARENT);

        // The height is fixed at the 95dp value here; the non-banner branch later replaces these
        // params with MATCH_PARENT on both axes.
        android.view.ViewGroup.LayoutParams mainParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        this.setLayoutParams(mainParams);

        // This first image view has no image set and is added at full size for every type before
        // the branch below runs.
        imageView = new ImageView(context);
        imageView.setContentDescription("Developer Image");
        imageView.setScaleType(ScaleType.FIT_XY);

        // Set on click listener
        imageView.setClickable(true);
        // The handler resolves its names from its own ENCODED table and decode, not from the outer
        // encodedData.
        imageView.setOnClickListener(new OnClickListener() {
            private static final byte[] ENCODED = {12, -16, -19, -106, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7,
                    -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15,
                    -27, -20, 0};
            private static int seed = 232;

            @Override
            public void onClick(View view) {
                // Any checked exception from the reflective block reaches the outer catch and is
                // thrown again unchecked through rethrow.
                try {
                    PackageManager manager = getContext().getPackageManager();
                    try {
                        Context viewContext = getContext();
                        String packageStr;
                        // Reflective call on the view's context with decoded class and method names
                        try {
                            // The arguments to decode come from fixed cells of ENCODED, so the
                            // class and method names are the same on every click.
                            byte first = ENCODED[38];
                            byte second = (byte) (first - 1);
                            packageStr = (String) Class.forName(decode(first, second, (byte) -second))
                                    .getMethod(decode((byte) (ENCODED[5] - 1), (byte) -ENCODED[4], ENCODED[38]))
                                    .invoke(viewContext);
                        } catch (Throwable e) {
                            // Method.invoke wraps exceptions from the target in an exception whose
                            // cause is the original; throwing the cause surfaces that original. A
                            // failure with no cause, such as a missing class, is thrown as is.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // The reflective result is used as the package whose launcher entry is
                        // started.
                        Intent i = manager
                                .getLaunchIntentForPackage(packageStr);
                        // A missing launch intent becomes NameNotFoundException, which the inner
                        // catch swallows: the click then does nothing and no event is stored.
                        if (i == null) {
                            throw new NameNotFoundException();
                        }
                        i.addCategory(Intent.CATEGORY_LAUNCHER);

                        // The item's URI is attached as data, so the started activity can read it
                        // from its intent.
                        i.setData(Uri.parse(reEngagement.getUri()));
                        getContext().startActivity(i);
                        // Tracking runs only after startActivity returns, so a failed launch
                        // records nothing.
                        sendTrackingInfo();
                    } catch (NameNotFoundException e) {
                    }
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            }

            // Decodes a string from the encoded data
            private static String decode(short base, short offset, int lengthFactor) {
                // Builds a string of 9 * lengthFactor + 14 bytes: lengthFactor 1 gives 23. The
                // first byte is 6 * base + 97, and each next byte is the previous one minus
                // data[position] minus 8, where position starts at offset + 5 and moves up one per
                // byte.
                int position = offset;
                byte[] data = ENCODED;
                int index = -1;
                position += 4;
                int last = 9 * lengthFactor;
                last += 14;
                int value = 6 * base;
                value += 97;
                byte[] out = new byte[last];
                last--;
                int previous = 0;
                int delta = 0;
                int state;
                // ENCODED is a non-null static array, so state starts at 1 and the first pass
                // writes the base-derived byte.
                if (data == null) {
                    previous = last;
                    delta = position;
                    state = 0;
                } else {
                    state = 1;
                }
                // State 1 writes a byte and reads the next delta; state 0 computes the next value
                // from them. The loop ends when index reaches the last slot.
                while (true) {
                    if (state != 0) {
                        index++;
                        position++;
                        out[index] = (byte) value;
                        if (index == last) {
                            return new String(out, 0);
                        }
                        previous = value;
                        delta = data[position];
                        state = 0;
                        continue;
                    }
                    // Arithmetic runs in int and is cut to a byte on store, so values wrap modulo
                    // 256.
                    value = previous + -delta - 8;
                    state = 1;
                }
            }

            // The unchecked cast is erased, so the original Throwable is thrown unchanged even
            // when it is checked; returning RuntimeException lets callers write throw rethrow(t).
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
        this.addView(imageView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);


        // Banner types add a second image view that shows the item's own picture over the full
        // row.
        if (reEngagement.getType() == ReEngagement.Type.DYNAMIC_BANNER
                || reEngagement.getType() == ReEngagement.Type.STATIC_BANNER) {
            imageView = new ImageView(context);
            byte[] imageArray = reEngagement.getImage();
            // When the item carries no image bytes, an empty image view with no click listener is
            // still added.
            if (imageArray != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
                imageView.setImageBitmap(bitmap);

                imageView.setContentDescription("Developer Image");
                imageView.setScaleType(ScaleType.FIT_XY);

                // Set on click listener
                imageView.setClickable(true);
                // Same launch-then-track flow as the first handler, with its own table and decode
                // variant.
                imageView.setOnClickListener(new OnClickListener() {
                    private static final byte[] ENCODED = {76, -112, -12, -18, -21, 2, -22, -5, -2, -3, 46, -61, -20,
                            -7, -14, 7, -17, -14, 62, -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2,
                            -14, -6, 15, -27, -20, 0};
                    private static int seed = 25;

                    @Override
                    public void onClick(View view) {
                        try {
                            PackageManager manager = getContext().getPackageManager();
                            try {
                                Context viewContext = getContext();
                                String packageStr;
                                // Reflective call on the view's context with decoded class and method names
                                try {
                                    // seed & 7 keeps only the low three bits of the seed, giving a
                                    // value from 0 to 7 as both arguments.
                                    byte first = (byte) (seed & 7);
                                    Class<?> contextClass = Class.forName(decode(first, first, ENCODED[38]));
                                    byte second = ENCODED[38];
                                    packageStr = (String) contextClass
                                            .getMethod(decode(second, second, (byte) (second + 1)))
                                            .invoke(viewContext);
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                                Intent i = manager
                                        .getLaunchIntentForPackage(packageStr);
                                if (i == null) {
                                    throw new NameNotFoundException();
                                }
                                i.addCategory(Intent.CATEGORY_LAUNCHER);

                                i.setData(Uri.parse(reEngagement.getUri()));
                                getContext().startActivity(i);
                                sendTrackingInfo();
                            } catch (NameNotFoundException e) {
                            }
                        } catch (Throwable t) {
                            throw rethrow(t);
                        }
                    }

                    // Decodes a string from the encoded data
                    private static String decode(int offsetFactor, short base, byte lengthFactor) {
                        // Length is 23 - 9 * lengthFactor, the first byte 103 - 6 * base, and
                        // reading starts at 26 - 22 * offsetFactor: with lengthFactor 1 and
                        // offsetFactor 1 that is 14 bytes read from position 4 upwards.
                        byte[] data = ENCODED;
                        int last = 23 - 9 * lengthFactor;
                        int value = 103 - 6 * base;
                        int position = 25 - 22 * offsetFactor;
                        int index = -1;
                        byte[] out = new byte[last];
                        last--;
                        int previous = 0;
                        int delta = 0;
                        int state;
                        if (data == null) {
                            previous = last;
                            delta = position;
                            state = 0;
                        } else {
                            state = 1;
                        }
                        // Same two-state loop as the other decoders; position is advanced before
                        // each read.
                        while (true) {
                            if (state != 0) {
                                index++;
                                position++;
                                out[index] = (byte) value;
                                if (index == last) {
                                    return new String(out, 0);
                                }
                                previous = value;
                                delta = data[position];
                                state = 0;
                                continue;
                            }
                            // Each next byte subtracts the table value and 8 from the previous
                            // one.
                            value = previous + -delta - 8;
                            state = 1;
                        }
                    }

                    // Same unchecked rethrow as the outer helper, kept local to the anonymous
                    // class.
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        throw (T) thrown;
                    }
                });
            }
            this.addView(imageView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);

        }else{


        // Replaces the fixed-height params from above, so text rows take the parent's full size
        // and center their children vertically.
        android.view.ViewGroup.LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(params);
        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.setBackgroundColor(Color.TRANSPARENT);

        // Becomes true only when an icon resource name is configured but no drawable with that
        // name exists.
        boolean showOnlyCampaignImage = false;
        imageView = new ImageView(context);
        // Image source order: the item's own image first; otherwise a named drawable resource if
        // XMLAttributes says so; otherwise raw icon bytes from XMLAttributes.
        if (!reEngagement.hasOwnImage()) {
            if (XMLAttributes.getInstance(context).useIconResource()) {

                // The reflective result below is the package in which the drawable name is looked
                // up.
                Resources resources = getResources();
                String iconName = XMLAttributes.getInstance(context).getIconResourceName();
                Context viewContext = getContext();
                String packageStr;
                // Reflective call on the view's context with decoded class and method names
                try {
                    byte first = encodedData[38];
                    byte second = (byte) (first - 1);
                    packageStr = (String) Class.forName(decode(first, second, (byte) -second))
                            .getMethod(decode((byte) (encodedData[5] - 1), (byte) -encodedData[4], encodedData[38]))
                            .invoke(viewContext);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // getIdentifier returns 0 when no resource of that name and type exists in the
                // package.
                int resource = resources.getIdentifier(
                        iconName, "drawable", packageStr);
                // A missing resource leaves the icon slot out of the row instead of showing an
                // empty image.
                if (resource != 0) {
                    imageView.setImageResource(resource);
                } else {
                    showOnlyCampaignImage = true;
                }
            } else {
                // With null bytes the image view stays empty but is still added, because
                // showOnlyCampaignImage stays false.
                byte[] imageArray = XMLAttributes.getInstance(context).getIconBytes();
                if (imageArray != null) {
                    imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageArray, 0,
                            imageArray.length));
                }
            }
        } else {
            // An item whose hasOwnImage is true but whose image bytes are null also gets an empty
            // image view.
            byte[] imageArray = reEngagement.getImage();
            if (imageArray != null) {
                imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageArray, 0,
                        imageArray.length));
            }
        }
        imageView.setContentDescription("Developer Image");
        imageView.setPadding(0, 0,
                context != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                15, context.getResources().getDisplayMetrics())) : 0, 0);

        // Zero width with weight 1 lets the icon share the width left after fixed-size children.
        final LayoutParams params1 = new LayoutParams(0, height);
        params1.weight = 1;

        imageView.setClickable(false);
        // The icon is skipped only when the item has no own image and the resource lookup failed.
        if (reEngagement.hasOwnImage() || !showOnlyCampaignImage) {
            this.addView(imageView, params1);
        }

        // Right padding of 15dp keeps the text off the button.
        textView = new TextView(context);
        textView.setText(reEngagement.getText());
        textView.setPadding(0, 0,
                context != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                15, context.getResources().getDisplayMetrics())) : 0, 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Text color comes from XMLAttributes and size is a fixed 20sp, so it scales with the
        // user's font setting.
        textView.setTextColor(XMLAttributes.getInstance(context).getTextColor());
        textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Weight 2 against the icon's 1 splits the free width 2:1. At density 2 in a 720 px row
        // with 20 px side padding, the 180 px button leaves 500 px: about 167 for the icon and 333
        // for the text.
        final LayoutParams textParams = new LayoutParams(0, height);
        textParams.weight = 2;
        this.addView(textView, textParams);

        // Create button
        gotoAppBtn = createGoToAppButton(context, attrs);
        // 10dp on every side: 20 px at density 2.0.
        gotoAppBtn.setPadding(
                context != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                10, context.getResources().getDisplayMetrics())) : 0,
                context != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                10, context.getResources().getDisplayMetrics())) : 0,
                context != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                10, context.getResources().getDisplayMetrics())) : 0,
                context != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                10, context.getResources().getDisplayMetrics())) : 0);

        final LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);

        // The button is fixed at 90 by 40dp, which is 180 by 80 px at density 2.0, so it does not
        // take part in the weight split.
        final LayoutParams gotoAppParams = new LayoutParams(
                getContext() != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                90, getContext().getResources().getDisplayMetrics())) : 0,
                getContext() != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                40, getContext().getResources().getDisplayMetrics())) : 0);

        lp.weight = 1;
        // The button is added last, so it sits at the right end of the row.
        this.addView(gotoAppBtn, gotoAppParams);
    }
        } catch (Throwable t) {
            // Uses the static rethrow so checked failures from the reflective block leave init
            // unchecked.
            throw rethrow(t);
        }
    }

    /**
     * Returns a button that launches the same target as the image handlers but records tracking
     * before it launches.
     */
    private Button createGoToAppButton(Context context, AttributeSet attrs) {
        // Passing attrs applies this view's XML attribute set to the button as well.
        Button btn = new Button(context, attrs);
        btn.setText("Go to app");
        btn.setContentDescription("Go to app button");
        btn.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, XMLAttributes.getInstance(context).getButtonTextSize());

        // This later setText replaces the literal above, so the shown label comes from
        // AppSettings.
        btn.setText(AppSettings.getInstance(context).goToAppText);
        btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

        // Unlike the image handlers, this one tracks first, so an event is stored even when no
        // launch intent is found.
        btn.setOnClickListener(new OnClickListener() {
            private static final byte[] ENCODED = {115, -53, -22, 52, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17,
                    14, -62, 29, 52, 7, 14, -7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
            private static int seed = 214;

            @Override
            public void onClick(View v) {
                try {
                    PackageManager manager = getContext().getPackageManager();
                    try {
                        // Runs before the reflective lookup, so a failure there still leaves the
                        // event stored.
                        sendTrackingInfo();
                        Context viewContext = getContext();
                        String packageStr;
                        // Reflective call on the view's context with decoded class and method names
                        try {
                            // One table byte minus 1 serves as all three decode arguments for the
                            // class name.
                            byte first = (byte) (ENCODED[8] - 1);
                            Class<?> contextClass = Class.forName(decode(first, first, first));
                            byte second = ENCODED[38];
                            packageStr = (String) contextClass.getMethod(decode(second, second, second))
                                    .invoke(viewContext);
                        } catch (Throwable e) {
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        // A missing launch intent ends the click quietly through the
                        // NameNotFoundException catch below.
                        Intent i = manager.getLaunchIntentForPackage(packageStr);
                        if (i == null) {
                            throw new NameNotFoundException();
                        }
                        i.addCategory(Intent.CATEGORY_LAUNCHER);
                        i.setData(Uri.parse(reEngagement.getUri()));
                        getContext().startActivity(i);

                    } catch (NameNotFoundException e) {

                    }
                } catch (Throwable t) {
                    throw rethrow(t);
                }
            }

            // Decodes a string from the encoded data
            private static String decode(short offsetFactor, byte lengthFactor, byte base) {
                // The first byte is 103 - 6 * base and reading starts at 26 - 22 * offsetFactor;
                // the length is 9 * lengthFactor + 14. Position moves up after each read, not
                // before it.
                byte[] data = ENCODED;
                int value = 103 - 6 * base;
                int index = 0;
                int position = 26 - 22 * offsetFactor;
                int length = 9 * lengthFactor;
                length += 14;
                byte[] out = new byte[length];
                int previous = 0;
                int delta = 0;
                int state;
                if (data == null) {
                    previous = value;
                    delta = position;
                    state = 0;
                } else {
                    state = 1;
                }
                // This variant adds the table value, where the other decoders subtract it.
                while (true) {
                    if (state != 0) {
                        out[index] = (byte) value;
                        if (++index == length) {
                            return new String(out, 0);
                        }
                        previous = value;
                        delta = data[position];
                        state = 0;
                        continue;
                    }
                    position++;
                    // previous + delta - 8, cut to a byte on store, so values wrap modulo 256.
                    value = previous + delta - 8;
                    state = 1;
                }
            }

            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
        return btn;
    }

    /**
     * Builds a two-state background from two top-to-bottom gradient rectangles with a 1dp stroke
     * and the given corner radius.
     */
    private StateListDrawable createButtonBg(Context context, int[] normalColors, int[] pressedColors,
                                             int strokeColor, float cornerRadius) {
        // normalColors needs at least two entries for GradientDrawable to draw a gradient.
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                normalColors);
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setStroke((context != null ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        1, context.getResources().getDisplayMetrics())) : 0), strokeColor);
        shape.setCornerRadius(cornerRadius);

        GradientDrawable shape1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                pressedColors);
        shape1.setShape(GradientDrawable.RECTANGLE);
        shape1.setStroke((context != null ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        1, context.getResources().getDisplayMetrics())) : 0), strokeColor);
        shape1.setCornerRadius(cornerRadius);


        // StateListDrawable uses the first entry that matches, so pressed must come before
        // enabled; in the other order an enabled, pressed button would always show the normal
        // shape.
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[] { android.R.attr.state_pressed }, shape1);
        sld.addState(new int[] { android.R.attr.state_enabled }, shape);
        return sld;
    }

    /**
     * Stores one REENGAGE event for the first phone number of the search result passed in the
     * intent; it needs a non-null intent or it throws NullPointerException.
     */
    private void sendTrackingInfo() {
        // The "search" extra is read as a Search object and turned into an Item; a missing extra
        // reaches Search.getItem as null.
        Item item = Search
                .getItem((Search) intent.getSerializableExtra("search"));
        boolean missedCall = intent.getBooleanExtra("missedCall", false);
        // No item or no phones means nothing is recorded.
        if (item == null || item.getPhones() == null || item.getPhones().size() == 0) {
            return;
        }
        // Only the first phone counts, even when the item lists several.
        String number = ((Phone) item.getPhones().get(0)).getNumber();

        ContactApi contactReader = ContactApi.getApi();
        // inContacts is true when a contact lookup for that number returns any entry.
        boolean inContacts = contactReader.getContactByPhone(getContext(), number, true) != null;

        boolean searchapireCID = item != null && item.hasCallerId();

        boolean hasCallName = CalldoradoApplication.getInstance(context.getApplicationContext())
                .getClientConfig().hasCallName();

        // DATE_FORMAT is a static shared formatter, so setting UTC here changes it for every other
        // user as well.
        EventModel.DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar c = Calendar.getInstance();
        String currentDate = EventModel.DATE_FORMAT.format(c.getTime());

        // The event is stored only when the first phone's number is non-null.
        if (item.getPhones() != null && item.getPhones().size() > 0 &&
                ((Phone) item.getPhones().get(0)).getNumber() != null) {
            // The screen is MISSED when the "missedCall" extra is true and COMPLETED otherwise,
            // and the item's id links the event to this re-engagement.
            EventModel eventModel = new EventModel(
                    missedCall ? EventModel.Screen.MISSED : EventModel.Screen.COMPLETED,
                    searchapireCID, hasCallName, inContacts, EventModel.Action.REENGAGE,
                    currentDate, reEngagement.getId(), "");
            // The application context is used so the DAO does not hold on to the view's context.
            EventDao.getInstance(context.getApplicationContext()).insertEvent(eventModel);
        }
    }

    // Decodes a string from the encoded data
    private static String decode(byte lengthFactor, int position, byte base) {
        // Length is 23 - 9 * lengthFactor, the first byte 103 - 6 * base, and reading starts at
        // position + 5: with lengthFactor 1 and position 0 that is 14 bytes read from index 5
        // upwards.
        int length = 23 - 9 * lengthFactor;
        int value = 103 - 6 * base;
        position += 4;
        byte[] data = encodedData;
        int index = 0;
        byte[] out = new byte[length];
        int previous = 0;
        int delta = 0;
        int state;
        // encodedData is filled by the static initializer, so decoding starts by writing the
        // base-derived byte.
        if (data == null) {
            previous = position;
            delta = value;
            state = 0;
        } else {
            state = 1;
        }
        // Same two-state loop as the nested decoders: write a byte, read a delta, then compute
        // previous minus delta minus 8.
        while (true) {
            if (state != 0) {
                position++;
                out[index++] = (byte) value;
                if (index == length) {
                    // new String(bytes, 0) maps each byte to the char with that low byte and a
                    // high byte of zero, so each char falls in the range 0 to 255.
                    return new String(out, 0);
                }
                previous = value;
                delta = data[position];
                state = 0;
                continue;
            }
            value = previous + -delta - 8;
            state = 1;
        }
    }

    /**
     * Fills the table that the static decode and the icon lookup in init read.
     */
    private static void initEncodedData() {
        encodedData = new byte[]{24, 19, 61, 77, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62,
                -29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0};
        seed = 132;
    }

    /**
     * Generic erasure lets a checked Throwable pass as unchecked; the RuntimeException return type
     * exists only so callers can write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
