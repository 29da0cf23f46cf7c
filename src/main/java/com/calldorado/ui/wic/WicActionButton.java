/*
 * Renders a round action button that shows a feature view's icon, tinted with the configured
 * feature-button colour, and forwards clicks to an OnActionClicked listener. Every constructor
 * ends in init, which makes the view a 42dp square, pads it, installs a click handler, adds the
 * icon and applies a ripple. Only the first constructor supplies a feature view and listener. The
 * others give an iconless button whose listener can be set later through setOnClickListener.
 */
package com.calldorado.ui.wic;

import android.content.Context;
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

public class WicActionButton extends FrameLayout
{
	private OnActionClicked onClickListener;
	private CalldoradoFeatureView featureView;
	private Context context;
	public WicActionButton(Context context, CalldoradoFeatureView buttonView, OnActionClicked onClick)
	{
		super(context);
		this.context = context;
		featureView = buttonView;
		onClickListener = onClick;
		
		init();
	}
	public WicActionButton(Context context)
	{
		super(context);
		this.context = context;
		init();
	}
	
	public WicActionButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public WicActionButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}
	
	public void init()
	{
		int size = getSize();
		LayoutParams layoutParams = new LayoutParams(size, size);
		this.setLayoutParams(layoutParams);
		
		// The view-level click is wrapped so the listener receives this button; with no listener
		// set, clicks do nothing.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onClickListener != null)
				{
					onClickListener.onActionClick(WicActionButton.this);
				}
			}
		});

		int paddingSize = CustomizationUtil.convertDpToPixel(9, context);
		setPadding(paddingSize, paddingSize, paddingSize, paddingSize);

		setupIcon();

		setClickable(true);
		setFocusable(true);
		ViewUtil.setCircularRipple(context, this, 0xff444444);
	}
	
	public CalldoradoFeatureView getFeatureView()
	{
		return this.featureView;
	}
	
	public void setupIcon()
	{
		// Buttons created without a feature view have no icon to show
		if(featureView == null || featureView.getIcon() == null)
		{
			return;
		}
		// Clears any earlier icon so a second call replaces it instead of stacking another
		// ImageView.
		if(featureView.getIcon() != null)
		{
			removeAllViews();
		}
		ImageView icon = new ImageView(context);

		Drawable drawable = DrawableCompat.wrap(featureView.getIcon());
		DrawableCompat.setTint(drawable, CalldoradoApplication.getInstance(context).getColorCustomization().getFeatureButtonsColor());
		icon.setImageDrawable(drawable);

		addView(icon);
	}

	/**
	 * This overload takes a different parameter type than View.setOnClickListener, so it only
	 * swaps the listener the internal handler forwards to.
	 */
	public void setOnClickListener(OnActionClicked listener)
	{
		onClickListener = listener;
	}
	
	/**
	 * 42dp converted to pixels; init uses it for both width and height.
	 */
	public int getSize()
	{
		return CustomizationUtil.dpToPx(context, 42);
	}
	
	public interface OnActionClicked
	{
		public void onActionClick(WicActionButton button);
	}
}
