/*
 * Builds, entirely in code, the expanded in-call caller panel: a 72dp avatar circle on the left
 * and a vertical column with the name (plus a "..." indicator), number, country or address, and a
 * row of quick-action icons. The constructor normalises the name and reads the number from the
 * application's call data, then init and setViews build the view tree once. Later setters
 * (setName, setPhone, setAddress, setImage, setWicContactView) change those same views in place.
 * When no number is known and the client config allows it, the action row is hidden and a
 * phone-number search field is added; submitting it goes through handleSearch, which opens
 * CallerIdActivity. Mute, SMS and search taps are passed to the QuickActionListener given at
 * construction.
 */
package com.calldorado.android.ui.wic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import settings.AppSettings;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.QuickActionView;
import com.calldorado.android.ui.views.CalldoradoCircleImageViewHelper;
import com.calldorado.android.ui.views.CircleImageView;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.data.Search;
import com.calldorado.util.ViewUtils;

public class WICContactViewExpandedA extends RelativeLayout
{
	private static final String TAG = WICContactViewExpandedA.class.getSimpleName();
	private final XMLAttributes xmlAttributes;
	private ClientConfig clientConfig;
	private LinearLayout outerLl, customViewLl, dancingTvLl, logoLayout, quickActionView;
	private LinearLayout.LayoutParams imageLp;
	/**
	 * Taken from the call data, not the constructor argument; setPhone replaces it, and an empty
	 * value selects search mode in setViews.
	 */
	private String number;
	private TextView nameTv, dancingTv, numberTv, countryTv;
	private LinearLayout innerTvLl;
	private CalldoradoCircleImageViewHelper circleImageViewHelper;
	private CircleImageView civ;
	private Context context;
	private String name, country;
	private boolean isSpam, isBusiness;
	/**
	 * Created only in search mode, so it stays null otherwise; setPhone checks for that.
	 */
	private EditText searchEt;
	private SvgFontView muteButton, wicSMSButton;
	private QuickActionView.QuickActionListener quickActionListener;

	public WICContactViewExpandedA(Context context, String name, String number, String country, boolean isSpam, boolean isBusiness, QuickActionView.QuickActionListener quickActionListener)
	{
		super(context);
		this.context = context;
		// On API levels above 10 any "..." is stripped from a non-null name, e.g. "Anna..."
		// becomes "Anna".
		if (android.os.Build.VERSION.SDK_INT > 10 && name != null)
		{
			this.name = name.replace("...", "");

		} else
		{
			this.name = name;
		}
		// This tests the argument rather than this.name, so a name made only of "..." is stored as
		// an empty string instead of being replaced by defaultName.
		if (name == null || name.isEmpty())
		{
			this.name = AppSettings.getInstance(context).defaultName;
		}
		this.country = country;
		this.isSpam = isSpam;
		this.isBusiness = isBusiness;
		this.quickActionListener = quickActionListener;
		xmlAttributes = XMLAttributes.getInstance(context);
		clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
		// The number parameter is not read; the shown number always comes from the application's
		// current call data.
		this.number = CalldoradoApplication.getInstance(context).getCallData().getPhoneNumber();
		init();
	}

	private void init()
	{
		// setWicContactView later reads and edits these params, so they must be set before that
		// method is called.
		ViewGroup.LayoutParams rllp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(rllp);
		setViews();
	}


	@SuppressLint("ClickableViewAccessibility")
	private void setViews()
	{
		outerLl = new LinearLayout(context);
		outerLl.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		outerLl.setGravity(Gravity.CENTER_VERTICAL);
		// 72dp square avatar; setLogoIvDimens places the unfolded logo badge relative to this
		// size.
		int circleSize = ViewUtils.toPx(72, context);
		imageLp = new LinearLayout.LayoutParams(circleSize, circleSize);
		imageLp.gravity = Gravity.CENTER_VERTICAL;

		innerTvLl = new LinearLayout(context);
		innerTvLl.setOrientation(LinearLayout.VERTICAL);
		int padding = ViewUtils.toPx(10, context);

		innerTvLl.setPadding(padding, 0, padding, 0);

		circleImageViewHelper = new CalldoradoCircleImageViewHelper(context);
		civ = circleImageViewHelper.getCircleImageView();
		// Runs before nameTv exists, so the centerWicText call inside setImage does nothing on
		// this first pass.
		setImage(isSpam, isBusiness, number);

		outerLl.addView(civ, imageLp);

		LinearLayout.LayoutParams llparam2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		llparam2.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams llparam3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams llparamWc = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);


		// Holds the name and the "..." indicator on one line; stopDance hides only the indicator.
		dancingTvLl = new LinearLayout(context);
		dancingTvLl.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dancingTvLl.setLayoutParams(linearParams);

		nameTv = new TextView(context);
		nameTv.setMaxLines(1);
		nameTv.setEllipsize(TextUtils.TruncateAt.END);
		nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
		Logger2.debug(TAG, "setting wic name. name = " + name);
		nameTv.setText(name);
		nameTv.setGravity(Gravity.CENTER_HORIZONTAL);
		nameTv.setLayoutParams(llparam3);
		dancingTvLl.addView(nameTv);

		dancingTv = new TextView(context);
		dancingTv.setLayoutParams(llparamWc);
		dancingTv.setText("...");

		dancingTvLl.addView(dancingTv);

		innerTvLl.addView(dancingTvLl, llparamWc);

		numberTv = new TextView(context);
		numberTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		numberTv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		numberTv.setMaxLines(1);
		numberTv.setEllipsize(TextUtils.TruncateAt.END);
		numberTv.setText(number);
		numberTv.setGravity(Gravity.CENTER_HORIZONTAL);
		numberTv.setLayoutParams(llparamWc);

		innerTvLl.addView(numberTv, llparamWc);
		countryTv = new TextView(context);
		countryTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		countryTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
		countryTv.setMaxLines(1);
		countryTv.setEllipsize(TextUtils.TruncateAt.END);
		Logger2.debug(TAG, "Setting country: " + country);
		countryTv.setText(country);
		countryTv.setGravity(Gravity.CENTER_HORIZONTAL);
		countryTv.setLayoutParams(llparamWc);
		innerTvLl.addView(countryTv);
		// The country row stays hidden unless the text is non-null, non-empty and not the literal
		// "null" in any case, so "NULL" is also hidden.
		countryTv.setVisibility(GONE);
		if (country != null) {
			if (!country.isEmpty() && !country.equalsIgnoreCase("null")) {
				countryTv.setVisibility(VISIBLE);
			}
		}
		int padding2 = ViewUtils.toPx(4, context);

		LinearLayout.LayoutParams llParamsQuickActionLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A negative left margin, rounded up by Math.ceil: at density 2.625, -4dp is -10.5px and
		// becomes -10px. It offsets the 4dp left padding set a few lines below.
		int px = context != null
				? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -4, context.getResources().getDisplayMetrics()))
				: 0;
		llParamsQuickActionLayout.setMargins(px, 0, 0, 0);
		quickActionView = new LinearLayout(context);
		quickActionView.setOrientation(LinearLayout.HORIZONTAL);
		// Each action added with getActionLp has weight 1, so up to three actions share the row
		// width equally.
		quickActionView.setWeightSum(3);
		quickActionView.setLayoutParams(llParamsQuickActionLayout);
		quickActionView.setPadding(padding2, 0, 0, 0);
		// Mute icon is an icon-font glyph, hidden until setWicMuteButtonVisibility(true); the
		// listener is not null-checked.
		muteButton = new SvgFontView(context, "\ue902");
		muteButton.setVisibility(GONE);
		muteButton.setSize(20);
		muteButton.setPadding(padding2, padding2, padding2, 0);
		ViewUtils.tintIcon(context, muteButton);
		muteButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				quickActionListener.onMuteClicked();
			}
		});
		wicSMSButton = new SvgFontView(context, "\ue906");
		wicSMSButton.setVisibility(GONE);
		wicSMSButton.setSize(20);
		wicSMSButton.setPadding(padding2, padding2, padding2, 0);
		ViewUtils.tintIcon(context, wicSMSButton);
		wicSMSButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				quickActionListener.onSmsClicked();
			}
		});
		// -2 is WRAP_CONTENT in both directions.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
		customViewLl = new LinearLayout(context);
		customViewLl.setPadding(padding2, padding2, padding2, 0);
		customViewLl.setGravity(Gravity.CENTER_HORIZONTAL);

		customViewLl.setLayoutParams(lp);
		// The SMS button is attached only when a number exists and SEND_SMS is granted; otherwise
		// setWicSMSVisibility only toggles a view that is not in the layout.
		if (!TextUtils.isEmpty(number) && ViewUtils.hasPermission(context, Manifest.permission.SEND_SMS))
			quickActionView.addView(wicSMSButton, getActionLp());
		quickActionView.addView(muteButton, getActionLp());
		quickActionView.addView(customViewLl);
		innerTvLl.addView(quickActionView);
		// Must run after all six coloured views exist, since setTextColors dereferences each of
		// them.
		setTextColors(true, isSpam);
		outerLl.addView(innerTvLl, llparam2);
		this.addView(outerLl, rlp);
		Log.d(TAG, "setViews: " + number);

		// No number known: show a search field instead of the quick actions
		if (TextUtils.isEmpty(number) && clientConfig.isSearchOnWicEnabled())
		{
			// Search mode replaces the actions, indicator and country with placeholder name and
			// number text above the search field.
			quickActionView.setVisibility(GONE);
			dancingTv.setVisibility(GONE);
			countryTv.setVisibility(GONE);
			numberTv.setVisibility(VISIBLE);
			numberTv.setText(AppSettings.getInstance(context).numberPlaceholder);
			nameTv.setVisibility(VISIBLE);
			nameTv.setText(AppSettings.getInstance(context).namePlaceholder);


			ViewGroup.MarginLayoutParams searchParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			searchParams.topMargin = ViewUtils.dpToPx(context, 6);
			searchParams.bottomMargin = ViewUtils.dpToPx(context, 2);
			searchEt = new EditText(context);
			searchEt.setHint(AppSettings.getInstance(context).searchHint);
			searchEt.setHintTextColor(Color.GRAY);
			searchEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			searchEt.setTextColor(Color.BLACK);
			searchEt.setMinHeight(0);
			searchEt.setMinimumHeight(0);
			searchEt.setMinimumWidth(0);
			searchEt.setMinWidth(0);
			// The OR of the number class (2) and the phone class (3) is 3, so the field acts as a
			// phone-class input.
			searchEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
			searchEt.setHorizontallyScrolling(true);
			searchEt.setPadding(ViewUtils.dpToPx(context, 6), ViewUtils.dpToPx(context, 4), ViewUtils.dpToPx(context, 4),ViewUtils.dpToPx(context, 4));
			// The search icon sits at the right edge; the touch handler treats the rightmost 32dp
			// as the icon's tap area.
			searchEt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cdo_ic_wic_search, 0);
			searchEt.setBackground(getResources().getDrawable(R.drawable.cdo_round_et_background));
			searchEt.setLayoutParams(searchParams);


			searchEt.setOnTouchListener(new OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					// With closeWicOnSearch on and an empty field, every touch event goes to the
					// listener; returning false lets the EditText still handle it.
					if (clientConfig.closeWicOnSearch() && TextUtils.isEmpty(searchEt.getText().toString())) {
						quickActionListener.onSearchFieldTapped();
						return false;
					}

					// Release on the search icon at the right edge starts the search
					if (event.getAction() == MotionEvent.ACTION_UP)
					{

						if (event.getX() >=
								(searchEt.getRight() - ViewUtils.dpToPx(context, 32)))
						{
							// Returning true consumes the release, so the EditText does not also
							// process it as a normal tap.
							handleSearch(searchEt.getText().toString());
							return true;
						}
					}
					return false;
				}
			});
			searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{

					// The Done key starts the same search; returning false leaves default editor
					// handling in place.
					if (actionId == EditorInfo.IME_ACTION_DONE)
					{
						handleSearch(searchEt.getText().toString());
					}
					return false;
				}
			});
			innerTvLl.addView(searchEt);

		}
	}

	/**
	 * Synchronized on this view. Empty text returns before any stats or navigation, and null text
	 * throws NullPointerException at isEmpty.
	 */
	public synchronized void handleSearch(String txt)
	{
		Log.d(TAG, "handleSearch: #2");
		if (txt.isEmpty()) return;
		Intent i;

		// Any call state other than 1 is counted as a search during the call.
		if (CalldoradoApplication.getInstance(context).getCallData().getCallState() == 1 /*RINGING*/) {
			StatsReceiver.broadCastWicClickEvent(context, "wic_a_search_during_ring");
		} else {
			StatsReceiver.broadCastWicClickEvent(context, "wic_a_search_during_call");
		}
		// The WIC is torn down before the activity starts, so later calls on this view may act on
		// views no longer shown.
		if (clientConfig.closeWicOnSearch()) {
			CalldoradoApplication.getInstance(context).getWicController().destroy(true, "WICContactViewExpandedA");
		}

		// commit() writes synchronously, so the flag is stored before the activity is started.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("triggeredFromWic", true).commit();

		i = new Intent(context, CallerIdActivity.class);

		// NEW_TASK lets the start work from a non-Activity context; combined with CLEAR_TASK, any
		// existing task for the activity is cleared first.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.putExtra("shouldSearch", true);
		// The typed text is passed unchanged as "phoneNumber", together with shouldSearch=true.
		i.putExtra("phoneNumber", txt);

		context.startActivity(i);
	}

	/**
	 * isWicUnfolded is not read; all six views get the theme text colour chosen by the isSpam
	 * argument, which shadows the field.
	 */
	public void setTextColors(boolean isWicUnfolded, boolean isSpam)
	{
		nameTv.setTextColor(CalldoradoApplication.getInstance(context).getThemeColors().getTextColor(isSpam));
		dancingTv.setTextColor(CalldoradoApplication.getInstance(context).getThemeColors().getTextColor(isSpam));
		numberTv.setTextColor(CalldoradoApplication.getInstance(context).getThemeColors().getTextColor(isSpam));
		countryTv.setTextColor(CalldoradoApplication.getInstance(context).getThemeColors().getTextColor(isSpam));
		muteButton.setColor(CalldoradoApplication.getInstance(context).getThemeColors().getTextColor(isSpam));
		wicSMSButton.setColor(CalldoradoApplication.getInstance(context).getThemeColors().getTextColor(isSpam));
	}

	/**
	 * Re-applies the single-line bold 16dp name style, with left gravity and full width.
	 */
	public void updateViews()
	{

		LinearLayout.LayoutParams llparam2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		nameTv.setMaxLines(1);
		nameTv.setEllipsize(TextUtils.TruncateAt.END);
		nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
		nameTv.setGravity(Gravity.LEFT);
		nameTv.setLayoutParams(llparam2);

		nameTv.invalidate();

	}

	/**
	 * The avatar uses the stored name, not a parameter; centerWicText then resets text alignment.
	 */
	public void setImage(boolean isSpam, boolean isBusiness, String number)
	{
		Logger2.debug(TAG, "Image isSpam:" + isSpam + ", isBusiness:" + isBusiness);
		circleImageViewHelper.setView(isSpam, isBusiness, number, name, 0);
		centerWicText();
	}

	/**
	 * Ignored while the number is empty, so the search-mode placeholder stays. On API above 10 a
	 * non-null name is shown with "..." removed and no default substitution; defaultName is used
	 * only on older levels or for a null name.
	 */
	public void setName(String name)
	{
		Log.d(TAG, "setName: " + name);
		if (nameTv != null)
		{
			if (!TextUtils.isEmpty(number)) {
				if (android.os.Build.VERSION.SDK_INT > 10 && name != null)
				{
					nameTv.setText(name.replace("...", ""));

				} else
				{
					if (name == null || name.isEmpty())
					{
						nameTv.setText(AppSettings.getInstance(context).defaultName);
					} else
					{
						nameTv.setText(name);
					}
				}
			}
		}
	}

	public void setPhone(String phone, Search search)
	{
		// phone decides whether to leave search mode and becomes the stored number. The text shown
		// is the call data's number, and search is not read.
		if (numberTv != null && !TextUtils.isEmpty(phone))
		{
			// A non-empty phone leaves search mode: the field is hidden and the action row is
			// shown again.
			number = phone;
			if (searchEt != null) searchEt.setVisibility(GONE);
			quickActionView.setVisibility(VISIBLE);
			numberTv.setText(CalldoradoApplication.getInstance(context).getCallData().getPhoneNumber());
		}
	}

	/**
	 * Same visibility rule as the constructor, but it only ever shows the row: an empty address
	 * after a shown one leaves an empty visible row.
	 */
	public void setAddress(String address)
	{
		if (countryTv != null)
		{
			countryTv.setText(address);
			countryTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
			if (address != null) {
				if (!address.isEmpty() && !address.equalsIgnoreCase("null")) {
					countryTv.setVisibility(VISIBLE);
				}
			}
		}
	}

	/**
	 * Each call removes the previous logoLayout first, so only one logo is ever attached.
	 */
	public void setLogoIvDimens(boolean isWicUnfolded)
	{
		ImageView logoImageView = new ImageView(context);
		Logger2.debug(TAG, "isWicUnfolded=" + isWicUnfolded);
		if (isWicUnfolded)
		{
			logoImageView.setImageBitmap(ViewUtils.getLogoBitmap(context, 70));
			setPadding(ViewUtils.toPx(4, context), ViewUtils.toPx(4, context), ViewUtils.toPx(4, context), ViewUtils.toPx(4, context));
			// Unfolded: a 25dp badge at a 47dp top-left margin; 47 + 25 = 72, so its bottom-right
			// corner lines up with the 72dp avatar's.
			LayoutParams logoLp = new RelativeLayout.LayoutParams(ViewUtils.toPx(25, context), ViewUtils.toPx(25, context));
			logoLp.setMargins(ViewUtils.toPx(47, context), ViewUtils.toPx(47, context), 0, 0);
			if (logoLayout != null) this.removeView(logoLayout);
			logoLayout = new LinearLayout(context);
			logoLayout.setLayoutParams(logoLp);
			logoLayout.addView(logoImageView);
			this.addView(logoLayout);
		} else
		{
			logoImageView.setImageBitmap(ViewUtils.getLogoBitmap(context, 60));
			setPadding(ViewUtils.toPx(12, context), ViewUtils.toPx(16, context), ViewUtils.toPx(6, context), ViewUtils.toPx(6, context));
			// Folded: the logo spans the full width and is pushed to the right by gravity.
			LayoutParams logoLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			if (logoLayout != null) this.removeView(logoLayout);
			logoLayout = new LinearLayout(context);
			logoLayout.setLayoutParams(logoLp);
			logoLayout.setGravity(Gravity.RIGHT);
			logoLayout.addView(logoImageView);
			this.addView(logoLayout);
		}
	}

	/**
	 * Open restores the 16dp bold name and shows the number and avatar; closed shrinks the name to
	 * 12dp and hides the number, country and avatar. Both branches edit the params set in init.
	 */
	public void setWicContactView(boolean open)
	{
		Logger2.debug(TAG, "setWicContactView()    open = " + open);
		if (open)
		{
			ViewGroup.LayoutParams rlp = this.getLayoutParams();
			rlp.height = LayoutParams.WRAP_CONTENT;
			this.setLayoutParams(rlp);
			nameTv.setMaxLines(1);
			nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			nameTv.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

			numberTv.setVisibility(VISIBLE);
			// Unlike the constructor and setAddress, this tests only for non-empty text.
			if (!countryTv.getText().toString().isEmpty()) {
				countryTv.setVisibility(VISIBLE);
			}

			civ.setVisibility(VISIBLE);


			setLogoIvDimens(true);

			LinearLayout.LayoutParams llparam3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			dancingTvLl.setLayoutParams(llparam3);
		} else
		{

			ViewGroup.LayoutParams rlp = this.getLayoutParams();
			rlp.height = LayoutParams.WRAP_CONTENT;
			this.setLayoutParams(rlp);
			nameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

			numberTv.setVisibility(GONE);
			countryTv.setVisibility(GONE);

			civ.setVisibility(GONE);

			setLogoIvDimens(false);


			LinearLayout.LayoutParams llparamWc = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// In the folded state the name line gets a 5dp top margin, since the avatar is gone.
			llparamWc.setMargins(0, ViewUtils.toPx(5, context), 0, 0);

			dancingTvLl.setLayoutParams(llparamWc);
		}
		// Runs after either branch so the text views end with wrap-content widths and left
		// gravity.
		centerWicText();
	}

	/**
	 * Uses the given name with the stored spam, business and number values, and does not realign
	 * the text.
	 */
	public void setCallerImageAndInitial(String name)
	{
		circleImageViewHelper.setView(isSpam, isBusiness, number, name, 0);
	}

	public void stopDance()
	{
		dancingTv.setVisibility(GONE);
	}

	/**
	 * Despite the name, the text is left-aligned with wrap-content widths, and one LayoutParams
	 * instance is shared by all three views. The nameTv check covers the call made from setImage
	 * during construction.
	 */
	public void centerWicText()
	{

		if (nameTv != null)
		{
			LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			nameTv.setLayoutParams(llParam);
			numberTv.setLayoutParams(llParam);
			countryTv.setLayoutParams(llParam);
			nameTv.setGravity(Gravity.LEFT);
			numberTv.setGravity(Gravity.LEFT);
			countryTv.setGravity(Gravity.LEFT);

			Logger2.debug(TAG, "centerWicText MATCH_PARENT");

			this.invalidate();
		}
	}

	public LinearLayout getOuterLl()
	{
		return outerLl;
	}

	/**
	 * Each call appends a 20dp square view next to the actions; removeCustomView clears them all.
	 */
	public void addCustomView(View customView)
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewUtils.toPx(20, context), ViewUtils.toPx(20, context));
		customView.setLayoutParams(lp);
		customViewLl.addView(customView);
	}

	public void removeCustomView()
	{
		customViewLl.removeAllViews();
	}

	/**
	 * Shown only on API 23 (M) or later; any other case hides it.
	 */
	public void setWicSMSVisibility(boolean visibility)
	{
		if (visibility && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			wicSMSButton.setVisibility(VISIBLE);
		} else
		{
			wicSMSButton.setVisibility(GONE);
		}
	}

	public void setWicMuteButtonVisibility(boolean visibility)
	{
		if (visibility)
		{
			muteButton.setVisibility(VISIBLE);
		} else
		{
			muteButton.setVisibility(GONE);
		}
	}

	/**
	 * Weight 1 per action, matching the weightSum of 3 on the action row.
	 */
	public LinearLayout.LayoutParams getActionLp()
	{
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		return lp;
	}
}
