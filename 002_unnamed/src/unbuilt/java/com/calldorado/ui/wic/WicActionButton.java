/*
 * A round, clickable icon button, 42 dp square with 9 dp padding and a dark-gray circular ripple,
 * that shows a feature view's icon tinted with the configured icon color. Clicks are forwarded to
 * an OnActionClicked callback along with the button itself, so one callback can serve several
 * buttons and read each button's feature view.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class WicActionButton extends FrameLayout {
    private CalldoradoFeatureView featureView;
    private Context context;
    private OnActionClicked onClickListener;

    public WicActionButton(Context context, CalldoradoFeatureView wicFeatureData, OnActionClicked onClickListener) {
        super(context);
        this.context = context;
        this.featureView = wicFeatureData;
        this.onClickListener = onClickListener;

        // The feature view and listener must be assigned before init, because setupIcon reads the
        // feature view while init runs.
        init();
    }

    /**
     * With no feature view no icon is drawn, since setupIcon returns early.
     */
    public WicActionButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public WicActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public WicActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void init() {
        int size = getSize();

        setLayoutParams(new LayoutParams(
                size,
                size
        ));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set later through
                // setOnClickListener(OnActionClicked) still receives clicks.
                if (onClickListener != null) {
                    onClickListener.onActionClicked(WicActionButton.this);
                }
            }
        });

        int padding = CustomizationUtil.convertDpToPixel(9, context);

        setPadding(padding, padding, padding, padding);
        setupIcon();
        setClickable(true);
        setFocusable(true);

        ViewUtil.setCircularRipple(context, this, Color.DKGRAY);
    }

    public CalldoradoFeatureView getFeatureView() {
        return featureView;
    }

    public void setupIcon() {
        // With no feature view or no icon, the button keeps whatever children it has. Otherwise
        // the old children are cleared, so repeated calls leave a single icon.
        if (featureView == null || featureView.getIcon() == null) {
            return;
        }

        if (featureView.getIcon() != null) {
            removeAllViews();
        }

        ImageView iconView = new ImageView(context);
        // The icon is wrapped so that DrawableCompat can apply the tint.
        Drawable wrappedDrawable = DrawableCompat.wrap(featureView.getIcon());
        DrawableCompat.setTint(wrappedDrawable, CalldoradoApplication.getInstance(context).getColorCustomization().getIconColor());
        iconView.setImageDrawable(wrappedDrawable);

        addView(iconView);
    }

    public void setOnClickListener(OnActionClicked onClickListener) {
        this.onClickListener = onClickListener;
    }

    public int getSize() {
        return CustomizationUtil.dpToPx(context, 42);
    }

    public interface OnActionClicked {
        void onActionClicked(WicActionButton wicActionButton);
    }
}
