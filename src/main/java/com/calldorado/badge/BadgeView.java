/*
 * A full-size FrameLayout that holds the badge icon. Each constructor calls init, which makes the
 * layout match its parent, lets it take focus in touch mode, and adds a 75 dp ImageView,
 * right-aligned with id ID_BADGE, that shows the back-to-aftercall image from IconCustomization.
 * If building the icon throws, the error is logged and the layout stays empty.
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

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.ClogLogger;
import com.calldorado.ui.data_models.IconCustomization;
import com.calldorado.util.CustomizationUtil;

public class BadgeView extends FrameLayout {

    private static final String TAG = "BadgeView";
    /**
     * Fixed ids set on child views so that other code can find them with findViewById.
     */
    public static final int ID_BADGE = 1001;
    public static final int ID_CONTENT = 1002;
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
        try {


            IconCustomization iconCustomization = CalldoradoApplication.getInstance(context).getIconCustomization();

            // Both sides are converted from 75 dp to pixels for the current display density.
            LayoutParams layoutParams = new LayoutParams(CustomizationUtil.dpToPx(context, 75), CustomizationUtil.dpToPx(context, 75));

            ImageView badgeView = new ImageView(context);
            badgeView.setId(ID_BADGE);
            layoutParams.gravity = Gravity.RIGHT;
            badgeView.setLayoutParams(layoutParams);
            // Padding of 5, 4, 8 and 4 dp for left, top, right and bottom leaves an image area of
            // 75 - 13 = 62 dp wide and 75 - 8 = 67 dp high.
            badgeView.setPadding(CustomizationUtil.dpToPx(context, 5), CustomizationUtil.dpToPx(context, 4), CustomizationUtil.dpToPx(context, 8), CustomizationUtil.dpToPx(context, 4));
            badgeView.setImageResource(iconCustomization.getBackToAftercallAction());
            addView(badgeView);
        } catch (Exception e) {
            ClogLogger.logError(TAG, "Failed to add BADGE");
            e.printStackTrace();
        }
    }

}
