/*
 * Builds a full-size frame that holds a single right-aligned badge image, whose drawable comes
 * from the application's badge icon provider. Every constructor funnels into init, which sets
 * match-parent layout params, makes the frame focusable in touch mode and then builds the badge.
 * Any exception while building the badge is logged and swallowed, which leaves the frame with no
 * children.
 */
package com.calldorado.badge;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.util.CustomizationUtil;

import unnamed.BadgeIconProvider;

public class BadgeView extends FrameLayout {

    private static final String TAG = "BadgeView";
    /**
     * Fixed view ids; of these, only ID_BADGE is assigned in this class, to the badge image.
     */
    public static final int ID_CONTENT = 1002;
    public static final int ID_BADGE = 1001;
    public static final int ID_SEARCH_ET = 1003;
    private EditText searchEt;

    public BadgeView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BadgeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BadgeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BadgeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusableInTouchMode(true);
        createBadge(context);
    }

    private void createBadge(Context context) {
        // BADGE
        try {
            BadgeIconProvider badgeIconProvider =
                    CalldoradoApplication
                            .getInstance(context)
                            .getBadgeIconProvider();

            // The badge box is square, 75dp on each side, converted to pixels for the current
            // screen.
            LayoutParams llpBadge = new LayoutParams(
                    CustomizationUtil.dpToPx(context, 75),
                    CustomizationUtil.dpToPx(context, 75)
            );
            ImageView imageView = new ImageView(context);
            imageView.setId(ID_BADGE);
            llpBadge.gravity = Gravity.RIGHT;
            imageView.setLayoutParams(llpBadge);
            // The padding is uneven, 5dp on the left and 8dp on the right with 4dp above and
            // below, so the icon sits slightly left of centre inside its box.
            imageView.setPadding(
                    CustomizationUtil.dpToPx(context, 5),
                    CustomizationUtil.dpToPx(context, 4),
                    CustomizationUtil.dpToPx(context, 8),
                    CustomizationUtil.dpToPx(context, 4)
            );
            // If getInstance, the provider or this resource lookup throws, control jumps to the
            // catch and addView is never reached.
            imageView.setImageResource(badgeIconProvider.getIconResource());

            // The view is added only after its params, padding and image are set, so the frame
            // never holds a half-configured badge.
            addView(imageView);
        } catch (Exception e) {
            ALog.INSTANCE.e(TAG, "Failed to add BADGE");
            e.printStackTrace();
        }
    }
}
