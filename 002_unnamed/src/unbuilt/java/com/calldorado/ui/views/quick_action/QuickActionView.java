/*
 * Builds a horizontal bar of quick-action icons. The constructor hands everything to init, which
 * sizes the bar, picks its background from the spam flag, copies the given menu items and calls
 * setView, which sets up an SvgFontView for each stored item. setSpamIcons sets the spam flag,
 * clears the children and runs setView again over the same items, while setIsSpam only stores the
 * flag.
 */
package com.calldorado.ui.views.quick_action;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.search.Search;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;

import java.util.ArrayList;

import unnamed.DimensionProvider;
import unnamed.ViewBinder;

public class QuickActionView extends LinearLayout {
	public static final int MENU_CALL = 0;
	public static final int MENU_SMS = 1;
	public static final int MENU_SAVE = 2;
	public static final int MENU_EDIT = 3;
	public static final int MENU_BLOCK = 4;
	public static final int MENU_WIC_SMS = 5;
	public static final int MENU_WIC_MUTE = 6;
	public static final int MENU_WIC_REMINDER = 7;
	public static final int MENU_WIC_HANGUP = 8;
	public static final int MENU_WIC_RECORD = 9;
	public static final int MENU_WIC_CUSTOM = 10;
	private static final String TAG = "QuickActionView";
	private Context context;
	/**
	 * This view's own copy of the caller's items, filled only in init, so later changes to the
	 * caller's list do not reach it.
	 */
	private ArrayList<Object> menuList = new ArrayList<>();
	private boolean isSpam = false;

	private QuickActionListener quickActionListener;
	private boolean isNativeActionAdded = false;
	private Configs cfg;

	private SvgFontView svgFontView;

	private LinearLayout customViewLayout;

	private Search search;
	private boolean shouldShowRecordIcon = false;
	private SvgFontView recordingFontView;


	public QuickActionView(Context context, ArrayList<Object> menuList, QuickActionListener quickActionListener, boolean isSpam, Search search, boolean shouldShowRecordIcon) {
		super(context);
		init(context, menuList, search, quickActionListener, isSpam, shouldShowRecordIcon);
	}

	private void init(Context context, ArrayList<Object> menuList, Search search, QuickActionListener quickActionListener, boolean isSpam, boolean shouldShowRecordIcon) {
		this.context = context;
		this.quickActionListener = quickActionListener;
		this.isSpam = isSpam;
		this.search = search;
		this.shouldShowRecordIcon = shouldShowRecordIcon;

		// The bar is full width, and its height adds a 2dp-derived amount to
		// DimensionProvider.getHeight(), so it is taller than the icon cells setView sizes from
		// getHeight() alone.
		setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil
						.convertDpToPixel(
								DimensionProvider.getHeight()
										+ CustomizationUtil.convertDpToPixel(
										2, context), context)));
		setOrientation(HORIZONTAL);
		// The background is set only here, so setSpamIcons later changes the flag and icons but
		// not this color: translucent dark for spam, opaque light otherwise.
		if (isSpam) {
			setBackgroundColor(Color.parseColor("#AA000000"));
		} else {
			setBackgroundColor(Color.parseColor("#d4dce4"));
		}

		// Clearing first keeps the list to exactly the passed items, and a null menuList would
		// fail in addAll.
		this.menuList.clear();
		this.menuList.addAll(menuList);
		this.cfg = CalldoradoApplication.getInstance(context).getConfigs();
		setView();
	}

	private void setView() {
		for (Object menuItem : menuList) {
			ViewBinder.bind(menuItem);

			//SVG View
			svgFontView = new SvgFontView(context);

			// Zero width with weight 1 makes the icon cells share the row width equally.
			LayoutParams params2 = new LayoutParams(0, CustomizationUtil
					.convertDpToPixel(DimensionProvider.getHeight(), context), 1);

			svgFontView.setLayoutParams(params2);
			svgFontView.setClickable(true);
			throw null;
		}
	}

	public void setIsSpam(boolean isSpam) {
		this.isSpam = isSpam;
	}

	public void setSpamIcons() {
		isSpam = true;
		// Old children are removed first so the rebuilt icons replace them instead of being
		// appended.
		removeAllViews();
		setView();

	}

	public interface QuickActionListener {
	}

	public SvgFontView getSvgFontView() {
		return svgFontView;
	}
}
