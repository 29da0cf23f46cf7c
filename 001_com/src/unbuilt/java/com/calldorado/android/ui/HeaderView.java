/*
 * Builds a top bar 48dp high as a horizontal row: a left icon or logo, a title that fills the
 * middle, then a settings glyph and an optional close button on the right. Both constructors store
 * the caller's flags in fields and then call init, which reads them to choose the left element,
 * the title text and the right icons, adding them in that order. Colors and sizes come from the
 * application color scheme, the XML attributes singleton and the client config. Clicks go to the
 * caller's IconBackListener or to the hosting activity.
 */
package com.calldorado.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.AppSettings;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ad.interfaces.OnClickInterface;
import com.calldorado.android.blocking.BlockActivity;
import com.calldorado.android.ui.views.HeaderViewAttr;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.util.ViewUtils;

@SuppressWarnings({ "ResultOfMethodCallIgnored", "deprecation" })
public class HeaderView extends LinearLayout {

	// Used both as the log tag and as this view's own tag, which init sets, so the bar can be
	// found with findViewWithTag.
	private static final String TAG = HeaderView.class.getSimpleName();

	// Encoded data used to build the names for the reflective lookups below
	private static byte[] encodedData;
	// Mixed into the method-name seed of the reflective lookups in init; it is set together with
	// encodedData in the static block.
	private static int decodeKey;

	static {
		// Must run before any constructor, because init reads encodedData during the reflective
		// lookups.
		initEncodedData();
	}

	private SvgFontView mMenuIcon;
	private SvgFontView mSettingsIcon;
	// Created only when the XML attributes ask for a close button and null otherwise, which is why
	// addSettingsStyle checks it.
	private ImageView mCloseIcon;

	LinearLayout.LayoutParams closeParams;
	LinearLayout.LayoutParams settingsParams;

	Context mContext;

	private OnClickInterface callback;
	// Supplies the title's typeface style and text size; each view has its own instance, exposed
	// by getHeaderViewAttr.
	private HeaderViewAttr headerViewAttr = new HeaderViewAttr();
	private TextView mSave;
	private boolean isCia = false;
	private boolean isSearchSrc = false;

	private boolean manualSearch = false;
	private boolean isUnknown = false;
	private boolean isBlockActivity = false;
	// Counts taps on the app icon in debug mode; it is reset every second tap.
	private int debugCounter = 0;

	// Implemented by the host: onIconBack receives taps on the back glyph and on the icon of a
	// search-source header, and onDebugClick receives every second icon tap in debug mode.
	public interface IconBackListener {
		void onIconBack();

		void onDebugClick();
	}

	private IconBackListener iconBackListener;
	// A value of "b" shrinks the app icon to 80% and selects the alternate settings glyph; "a"
	// keeps the defaults.
	private String acType = "a";

	// init reads this only to pick the background, and both constructors set it to true, so the
	// bar always gets the gradient.
	private boolean useGraduatedBackground = false;

	// The flags are stored before init because init reads them; app_icon must be non-null, since
	// init always gives it a click listener and may add it to the bar.
	public HeaderView(Context context, AttributeSet attrs, boolean settingsHandler,
			boolean isCia, boolean isSearchSrc, boolean manualSearch, ImageView app_icon,
			boolean isUnknown, boolean isBlockActivity, final String acType,
			final IconBackListener iconBackListener) {
		super(context, attrs);
		mContext = context;
		this.isCia = isCia;
		this.isSearchSrc = isSearchSrc;
		this.manualSearch = manualSearch;
		this.isUnknown = isUnknown;
		this.iconBackListener = iconBackListener;
		this.isBlockActivity = isBlockActivity;
		this.acType = acType;

		useGraduatedBackground = true;

		init(context, settingsHandler, app_icon, null);
	}

	// Like the first constructor, but headerTitle is handed to init and shown as the title when
	// isBlockActivity is true; acType is not taken here, so it keeps its initial value "a".
	public HeaderView(Context context, AttributeSet attrs, boolean settingsHandler,
			boolean isCia, boolean isSearchSrc, boolean manualSearch, ImageView app_icon,
			boolean isUnknown, boolean isBlockActivity, final String acType,
			String headerTitle,
			final IconBackListener iconBackListener) {
		super(context, attrs);
		mContext = context;
		this.isCia = isCia;
		this.isSearchSrc = isSearchSrc;
		this.manualSearch = manualSearch;
		this.isUnknown = isUnknown;
		this.iconBackListener = iconBackListener;
		this.isBlockActivity = isBlockActivity;

		useGraduatedBackground = true;

		init(context, settingsHandler, app_icon, headerTitle);
	}

	private void init(final Context context, boolean settingsHandler, ImageView app_icon,
			String blockActivityTitle) {
		mContext = context;
		setTag(TAG);

		// Math.ceil rounds each dp size up to whole pixels: 48dp at density 1.5 gives 72px, and at
		// density 1.33 it gives 63.84, rounded up to 64px.
		int headerHeight = context != null ? (int) Math.ceil(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources()
						.getDisplayMetrics())) : 0;

		int smallIcon = context != null ? (int) Math.ceil(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics()))
				: 0;

		int defaultRightPadding = context != null ? (int) Math.ceil(TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources()
						.getDisplayMetrics())) : 0;

		// 10dp, used as the app icon's left margin and as the settings icon's right margin.
		int xs = context != null ? (int) Math.ceil(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()))
				: 0;

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				headerHeight));

		// Stops right after sizing in the layout editor preview, so none of the application
		// singletons below are touched there.
		if (isInEditMode()) {
			return;
		}

		{
			if (useGraduatedBackground) {
				CalldoradoApplication.getInstance(context);
				// Left-to-right gradient between the scheme's start and end colors.
				setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
						new int[] {
								CalldoradoApplication.getInstance(context).getColorScheme()
										.getGradientStartColor(false),
								CalldoradoApplication.getInstance(context).getColorScheme()
										.getGradientEndColor(false) }));
			} else {
				setBackgroundColor(XMLAttributes.getInstance(context).getTopBarBackgroundColor());
			}
		}

		final XMLAttributes xml = XMLAttributes.getInstance(getContext());
		// In this mode the logo's drawable name comes from this app's manifest meta-data instead
		// of the XML attributes, and no logo is added when the key is absent.
		if (isCia) {

			Logger2.debug(TAG, "isCia ");

			ApplicationInfo ai = null;
			try {
				PackageManager packageManager = mContext.getPackageManager();
				String packageName;
				try {
					// Resolves a class and a no-argument method by names built from encodedData
					// and invokes that method on the context; the returned String is used as the
					// package name for the lookups that follow, and the same pattern recurs below.
					byte seed = encodedData[38];
					Class<?> targetClass = Class.forName(decode(seed, seed, (byte) (seed + 1)));
					byte methodSeed = (byte) (decodeKey & 5);
					packageName = (String) targetClass.getMethod(decode(methodSeed, methodSeed, encodedData[38]),
							(Class<?>[]) null).invoke(mContext, (Object[]) null);
				} catch (Throwable e) {
					// Reflection wraps an exception thrown by the invoked method in an
					// InvocationTargetException, so its cause is rethrown when present, and
					// otherwise the caught throwable itself, without either being declared.
					Throwable cause = e.getCause();
					if (cause != null) {
						throw sneakyThrow(cause);
					}
					throw sneakyThrow(e);
				}
				// GET_META_DATA is needed for ai.metaData to be filled in.
				ai = packageManager.getApplicationInfo(packageName,
						PackageManager.GET_META_DATA);

			} catch (final PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			String app_icon_cia = ai.metaData != null
					? ai.metaData.getString("com.calldorado.icontopbarcia") : null;
			if (app_icon_cia != null) {
				ImageView ivLogo = new ImageView(mContext);

				LinearLayout.LayoutParams lpLogo = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

				lpLogo.gravity = Gravity.CENTER_VERTICAL;
				int topbar_logo_top = XMLAttributes.getInstance(mContext).getTopBarHorizontalMargin();
				// The horizontal margin setting is in dp and becomes the left margin in px, the
				// vertical setting becomes both top and bottom, and the image gets 14dp of padding
				// on its right.
				int left = context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, topbar_logo_top, context.getResources()
								.getDisplayMetrics())) : 0;

				int topbar_logo_bottom = XMLAttributes.getInstance(mContext).getTopBarLogoVerticalMargin();
				int topBottom = context != null ? (int) Math.ceil(TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, topbar_logo_bottom, context.getResources()
								.getDisplayMetrics())) : 0;

				lpLogo.setMargins(left, topBottom, 0, topBottom);

				ivLogo.setPadding(0, 0, defaultRightPadding, 0);
				String packageName;
				try {
					byte seed = encodedData[38];
					Class<?> targetClass = Class.forName(decode(seed, seed, (byte) (seed + 1)));
					byte methodSeed = (byte) (decodeKey & 5);
					packageName = (String) targetClass.getMethod(decode(methodSeed, methodSeed, encodedData[38]),
							(Class<?>[]) null).invoke(mContext, (Object[]) null);
				} catch (Throwable e) {
					Throwable cause = e.getCause();
					if (cause != null) {
						throw sneakyThrow(cause);
					}
					throw sneakyThrow(e);
				}
				// getIdentifier looks the meta-data name up as a drawable in that package and
				// returns 0 when no such drawable exists.
				ivLogo.setImageResource(getResources().getIdentifier(
						app_icon_cia,
						"drawable", packageName));
				addView(ivLogo, lpLogo);
			}

		} else {

			if (isBlockActivity) {
				/* Draw a back icon on the left */
				try {
					Logger2.debug(TAG, "backarrow icon for blocking");
					// The back glyph is a font icon drawn in the top bar text color; its taps go
					// to iconBackListener, which must then be non-null.
					SvgFontView backIcon = new SvgFontView(context, "\ue924");
					backIcon.setClickable(true);
					backIcon.setColor(CalldoradoApplication.getInstance(context).getColorScheme()
							.getTopBarTextColor(false));

					backIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							iconBackListener.onIconBack();

						}
					});

					LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(smallIcon,
							smallIcon);
					ip.gravity = Gravity.CENTER_VERTICAL;
					int backArrowLeft = XMLAttributes.getInstance(context).getTopBarHorizontalMargin();
					int backArrowLeft2 = context != null ? (int) Math.ceil(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, backArrowLeft,
									context.getResources().getDisplayMetrics())) : 0;
					int backArrowRight = XMLAttributes.getInstance(context).getTopBarHorizontalMargin();
					int backArrowRight2 = context != null ? (int) Math.ceil(TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, backArrowRight,
									context.getResources().getDisplayMetrics())) : 0;
					ip.setMargins(backArrowLeft2, 0, backArrowRight2, 0);
					addView(backIcon, ip);
				} catch (NullPointerException e) {
					Logger2.error(TAG, "app_icon bitmap is missing!");
				}

			} else if (xml.isUseLogo() || isSearchSrc || manualSearch) {
				Logger2.debug(TAG, "xml.isUseLogo() ");

				if (xml.isUseLogoDrawable()) {
					String logoName = xml.getLogoDrawableName();
					Context viewContext = getContext();
					String packageName;
					try {
						byte seed = encodedData[38];
						Class<?> targetClass = Class.forName(decode(seed, seed, (byte) (seed + 1)));
						byte methodSeed = (byte) (decodeKey & 5);
						packageName = (String) targetClass.getMethod(decode(methodSeed, methodSeed, encodedData[38]),
								(Class<?>[]) null).invoke(viewContext, (Object[]) null);
					} catch (Throwable e) {
						Throwable cause = e.getCause();
						if (cause != null) {
							throw sneakyThrow(cause);
						}
						throw sneakyThrow(e);
					}
					int app_icon_drawable = getResources().getIdentifier(logoName, "drawable", packageName);

					// The logo is added only when the named drawable exists, meaning its id is not
					// 0.
					if (app_icon_drawable != 0) {
						app_icon.setImageResource(app_icon_drawable);
						app_icon.setContentDescription(AppSettings
								.getInstance(context).headerIconDescription);

						LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.CENTER_VERTICAL;

						int topbar_logo_top = XMLAttributes.getInstance(mContext).getTopBarHorizontalMargin();
						int left = context != null ? (int) Math.ceil(TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, topbar_logo_top, context.getResources()
										.getDisplayMetrics())) : 0;
						int topbar_logo_size = XMLAttributes.getInstance(mContext).getTopBarLogoVerticalMargin();
						int top = context != null ? (int) Math.ceil(TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topbar_logo_size,
										context.getResources().getDisplayMetrics())) : 0;
						int topbar_logo_bottom = XMLAttributes.getInstance(mContext).getTopBarLogoVerticalMargin();
						int bottom = context != null ? (int) Math.ceil(TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topbar_logo_bottom,
										context.getResources().getDisplayMetrics())) : 0;
						// The left margin comes from the horizontal setting, while the top and
						// bottom margins both come from the vertical logo margin.
						lp.setMargins(left, top, 0, bottom);
						addView(app_icon, lp);
					}
				} else {
					try {
						Logger2.debug(TAG, "use app icon");
						// The stored icon bytes are decoded into a bitmap; null bytes throw a
						// NullPointerException, which is caught below and logged, and the icon is
						// skipped.
						byte[] appIcon = XMLAttributes.getInstance(mContext).getAppIconBytes();
						app_icon.setImageBitmap(BitmapFactory.decodeByteArray(appIcon, 0, appIcon.length));

						LinearLayout.LayoutParams ip;
						// With "b" the 30dp size is scaled by 0.8 and truncated, so at density 2.0
						// it is 60px, then 48px; otherwise the icon is a full 30dp square.
						if (acType.equals("b")) {
							ip = new LinearLayout.LayoutParams(
									(int) (((context != null ? (int) Math
											.ceil(TypedValue.applyDimension(
													TypedValue.COMPLEX_UNIT_DIP, 30, context
															.getResources().getDisplayMetrics())) : 0) * 0.8)),
									(int) (((context != null ? (int) Math
											.ceil(TypedValue.applyDimension(
													TypedValue.COMPLEX_UNIT_DIP, 30, context
															.getResources().getDisplayMetrics())) : 0) * 0.8)));
						} else {
							ip = new LinearLayout.LayoutParams(smallIcon, smallIcon);
						}
						ip.gravity = Gravity.CENTER_VERTICAL;
						ip.setMargins(xs, 0, defaultRightPadding, 0);

						app_icon.setScaleType(ImageView.ScaleType.FIT_XY);
						app_icon.setContentDescription(AppSettings
								.getInstance(context).headerIconDescription);
						// With an empty array the bitmap is set but the icon is not added.
						if (appIcon.length > 0)
							addView(app_icon, ip);

					} catch (NullPointerException e) {
						Logger2.error(TAG, "app_icon bitmap is missing!");
					}
				}
			}
		}

		// The listener holds this config object, so debug mode is checked at each tap.
		final ClientConfig config = CalldoradoApplication.getInstance(context).getClientConfig();

		app_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// In debug mode every second tap calls onDebugClick and restarts the count;
				// outside debug mode only a search-source header treats a tap as back.
				if (config.isDebugMode()) {
					debugCounter++;
					if (debugCounter == 2) {
						debugCounter = 0;
						iconBackListener.onDebugClick();
					}
				} else {
					if (isSearchSrc) {
						iconBackListener.onIconBack();
					}
				}
			}
		});

		{
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Density is relative to a 160 dpi baseline, so a density of 3.0 logs 480; the value
			// is only logged.
			int densityDpi = (int) (metrics.density * 160f);

			Logger2.debug(TAG, "densityDpi " + densityDpi);
			Logger2.debug(TAG, "metrics.density " + metrics.density);
		}

		TextView headerTextView = new TextView(context);

		// The title is the given title for the block activity, the search title for a search
		// source without manual search, and otherwise the custom top bar text or the default text.
		if (!isBlockActivity) {
			if (isSearchSrc && !manualSearch) {

				headerTextView.setText(AppSettings.getInstance(
						context).searchHeaderTitle);
			} else {

				{
					// Use the custom top bar text if one is set; fall back to the
					// default text if it is missing or setting it fails

					String headerText = CalldoradoApplication.getInstance(context).getClientConfig()
							.getCustomTopBarText();

					boolean customHeaderError = false;

					if (headerText != null) {
						try {
							headerTextView.setText(headerText);
						} catch (Exception e) {
							Logger2.error(TAG,
									"Failed to use custom top bar text. Reverting back to default.");
							customHeaderError = true;
						}

					}
					// The default text also covers the case where setting the custom text threw.
					if (headerText == null || customHeaderError) {
						headerTextView.setText(ViewUtils.getDefaultHeaderText(getContext()));
					}
				}
			}
		} else {
			headerTextView.setText(blockActivityTitle);
		}

		// The title stays on one line and is cut off with an ellipsis at the end.
		headerTextView.setEllipsize(TextUtils.TruncateAt.END);
		headerTextView.setSingleLine();
		headerTextView.setTextColor(CalldoradoApplication
				.getInstance(context).getColorScheme().getTopBarTextColor(false));
		headerTextView.setTypeface(null, headerViewAttr.getTextStyle());
		headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				headerViewAttr.getTextSize());

		int topbar_logo_bottom2 = XMLAttributes.getInstance(mContext).getTopBarHorizontalMargin();
		int bottom2 = context != null ? (int) Math.ceil(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, topbar_logo_bottom2, context.getResources()
						.getDisplayMetrics())) : 0;

		headerTextView.setPadding(0, 0, 0, 0);

		// Zero width with weight 1 gives the title all the width that is left, pushing the views
		// added after it to the right edge.
		LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.f);

		hp.gravity = Gravity.CENTER_VERTICAL;

		headerTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the title count toward SettingsActivity's debug tap count only while
				// that activity is visible.
				if (SettingsActivity.isActivityVisible) {
					SettingsActivity.debugTapCount++;
				}
			}
		});
		addView(headerTextView, hp);

		/**
		 * Right icons for the topbar, menu, settings & save
		 */
		if (!isBlockActivity) {
			// This instance and its listener are replaced below when acType is "a" or "b".
			mSettingsIcon = new SvgFontView(context, "\ue914");
			mSettingsIcon.setClickable(true);
			mSettingsIcon
					.setColor(CalldoradoApplication.getInstance(context).getColorScheme()
							.getTopBarIconColor());

			mSettingsIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A CallerIdActivity host opens settings, and a BlockActivity host is
					// finished.
					if (context instanceof CallerIdActivity) {
						((CallerIdActivity) context).openSettings();
					} else if (context instanceof BlockActivity) {
						((BlockActivity) context).finish();
					}
				}
			});
		}

		mMenuIcon = new SvgFontView(context, "\ue914");
		mMenuIcon.setClickable(true);

		LinearLayout.LayoutParams mp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Used for the settings glyph: centered, with a 10dp right margin.
		mp.setMargins(0, 0, xs, 0);
		mp.gravity = Gravity.CENTER;

		/** INITIALIZE ICONS */
		if (settingsHandler) {
			mSave = new TextView(getContext());
			mSave.setId(8000);
		}

		{
			if (mSave != null) {
				if (!settingsHandler) {
					mSave.setVisibility(View.GONE);
				}
			}
			if (xml.isShowCloseButton()) {
				mCloseIcon = new ImageView(context);

				// The close button takes the bar's full height.
				closeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				closeParams.gravity = Gravity.CENTER;
			}
		}

		mMenuIcon.setColor(CalldoradoApplication.getInstance(context).getColorScheme().getTopBarTextColor(false));
		mMenuIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// acType picks the glyph; for any other value the instance created above stays.
		if (acType.equals("a")) {
			mSettingsIcon = new SvgFontView(context, "\ue914");
		} else if (acType.equals("b")) {
			mSettingsIcon = new SvgFontView(context, "\ue93c");
		}

		if (!isBlockActivity) {
			mSettingsIcon.setClickable(true);
			int color = CalldoradoApplication.getInstance(context).getColorScheme().getTopBarTextColor(false);
			try {
				mSettingsIcon.setColor(color);
			} catch (Exception e) {
				Logger2.error(TAG,
						"Failed to parse custom topbar settings icon color. Reverting back to default.");

				mSettingsIcon.setColor(CalldoradoApplication.getInstance(context).getColorScheme().getTopBarTextColor(false));
			}
		}

		// Replaces any listener set earlier; only a CallerIdActivity host opens settings from
		// here.
		mSettingsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof CallerIdActivity) {
					((CallerIdActivity) context).openSettings();
				}
			}
		});

		// The glyph is only hidden, so it still takes part in the layout if added.
		if (isCia) {
			mSettingsIcon.setVisibility(View.GONE);
		}

		if (!isBlockActivity) {
			ViewUtils.styleIcon(context, mSettingsIcon);
		}

		ViewUtils.styleIcon(context, mMenuIcon);

		if (xml.isShowCloseButton()) {
			mCloseIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger2.debug(TAG, "Close is choosen...");
					((Activity) mContext).finish();
				}
			});
			// The selector shows the pressed color while touched and the normal close color
			// otherwise.
			mCloseIcon
					.setBackgroundDrawable(ViewUtils.createSelector(
							ViewUtils.createColorDrawable(CalldoradoApplication.getInstance(context).getColorScheme().getCloseButtonPressedColor()),
							ViewUtils.createColorDrawable(CalldoradoApplication.getInstance(context).getColorScheme().getCloseButtonColor())));
			int topbar_logo_size = XMLAttributes.getInstance(mContext).getTopBarHorizontalMargin();
			int right = context != null ? (int) Math.ceil(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, topbar_logo_size, context.getResources()
							.getDisplayMetrics())) : 0;
			mCloseIcon.setPadding(0, 0, right, 0);
		}
		if (!isBlockActivity) {
			// The settings glyph is added only outside the block activity, and for a search-source
			// header only when the search is manual.
			if (!isSearchSrc || manualSearch)
				addView(mSettingsIcon, mp);
		}

		// Checks if close button should also be displayed

		if (xml.isShowCloseButton()) {
			// Added last, so the close button is the rightmost item.
			addView(mCloseIcon, closeParams);
		}
	}

	public HeaderViewAttr getHeaderViewAttr() {
		return headerViewAttr;
	}

	// Hides the right-hand icons and leaves the left logo and the title; it must be called after
	// construction, since init creates the icons.
	public void addSettingsStyle() {

		if (mSettingsIcon != null) {
			mSettingsIcon.setVisibility(View.GONE);
		}
		if (mMenuIcon != null) {
			mMenuIcon.setVisibility(View.GONE);
		}

		XMLAttributes xml = XMLAttributes.getInstance(getContext());

		if (xml.isShowCloseButton()) {
			if (mCloseIcon != null) {
				mCloseIcon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds a string from encodedData; each byte is derived from the previous one.
	 */
	private static String decode(int lengthSeed, int startSeed, byte offsetSeed) {
		// Starts at index 25 - 22*offsetSeed with first value 6*startSeed + 97 and length 23 -
		// 9*lengthSeed; index is advanced before each read, and each next byte is the previous one
		// minus the table byte minus 8, turned into chars with high byte 0 by the String(byte[],
		// int) constructor.
		int index = 25 - 22 * offsetSeed;
		int value = 6 * startSeed + 97;
		int length = 23 - 9 * lengthSeed;
		byte[] data = encodedData;
		byte[] out = new byte[length];
		int pos = 0;
		if (data == null) {
			value = value - length - 8;
		}
		while (true) {
			out[pos++] = (byte) value;
			index++;
			if (pos == length) {
				return new String(out, 0);
			}
			value = value - data[index] - 8;
		}
	}

	private static void initEncodedData() {
		// decode depends on both this table and the key.
		encodedData = new byte[] { 11, -87, -27, -34, -21, 2, -22, -5, -2, -3, 46, -61, -20, -7, -14, 7, -17, -14, 62,
				-29, -52, -7, -14, 7, -27, -4, -6, -23, 28, -25, -10, -16, 2, -14, -6, 15, -27, -20, 0 };
		decodeKey = 11;
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because of erasure the cast to T is never checked, so a checked exception passes through
		// undeclared; the return type lets callers write throw sneakyThrow(...) so that the
		// compiler sees the branch end.
		throw (T) thrown;
	}

}
