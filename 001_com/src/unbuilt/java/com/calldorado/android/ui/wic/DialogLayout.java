/*
 * Builds a dimmed full-screen overlay holding one of two dialogs, built in code: a reminder picker
 * or an SMS quick reply, and reports each choice to the caller through the callback passed in. The
 * reminder constructor calls init(), which shows four options and waits for the OK button to
 * commit the selected delay or message. The SMS constructor calls initSmsDialog(), which sends a
 * quick reply as soon as an option is tapped and also offers a free-text field with its own send
 * button. Nearly every tap also broadcasts a click-statistics event, whose name depends on whether
 * the host context is a CallerIdActivity and on the WIC settings read at construction. The
 * reminder dialog's fourth option opens a separate time-picker window through the WindowManager,
 * and that window is removed again once a time is picked, the picker is cancelled, or it is
 * tapped.
 */
package com.calldorado.android.ui.wic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import common.AppSettings;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.Dialogs.DialogHandler;
import com.calldorado.util.ViewUtils;

import java.util.ArrayList;

public class DialogLayout extends FrameLayout {

	private static final String TAG = DialogLayout.class.getSimpleName();

	private final Context context;
	private final DialogHandler.SMSCallback smsCallback;
	private final DialogHandler.ReminderCallback reminderCallback;
	/**
	 * Delay in milliseconds for the chosen reminder; 0 means nothing is chosen yet, and the
	 * reminder OK button only fires while it is non-zero.
	 */
	private long reminderTimeMillis = 0;
	/**
	 * ARGB value with alpha 0x88 (136 of 255, about 53%) over black, so the content behind the
	 * dialog stays visible but dimmed.
	 */
	private final int backgroundColor = 0x88000000;
	/**
	 * These three fields are filled lazily by setTimePickerLayout() and read again by
	 * removetimePickerView() to detach the overlay.
	 */
	private WindowManager.LayoutParams timepickerLp;
	private WindowManager timepickerWm;
	private TimePickerLayout timepickerLayout;
	/**
	 * Option labels shown by the adapter; in reminder mode index 3 is the custom-time entry whose
	 * label gets the picked time appended.
	 */
	private ArrayList<String> smsList;
	private WICAdapter adapter;
	private String wicType;
	/**
	 * Static reference to the most recently constructed layout; each constructor overwrites it, so
	 * getInstance() returns the last dialog built, not necessarily the one on screen.
	 */
	private static DialogLayout instance;
	private boolean hasDisplayCustomView;
	/**
	 * Stays null until an option is chosen, which is how the reminder-dialog OK button tells
	 * "nothing picked" apart from a picked message.
	 */
	private String smsMessage = null;
	/**
	 * Starts as an empty string so the isEmpty() checks before broadcasting skip the event when no
	 * option has set a name.
	 */
	private String smsStats ="";
	/**
	 * Snapshot of the client config taken in the SMS constructor; the SMS cancel handler re-reads
	 * it before naming its event.
	 */
	private boolean isWicMinimized;

	/**
	 * Creates a new DialogLayout with a ReminderCallback
	 */
	public DialogLayout(Context context, DialogHandler.ReminderCallback reminderCallback) {
		// Used for reminders: smsCallback stays null, so every SMS branch in init() and the click
		// handlers is skipped.
		super(context);
		this.context = context;
		this.reminderCallback = reminderCallback;
		this.smsCallback = null;
		instance = this;
		init();
	}

	/**
	 * Creates a new DialogLayout with a SMSCallback
	 */
	public DialogLayout(Context context, boolean hasDisplayCustomView, DialogHandler.SMSCallback smsCallback) {
		super(context);
		Logger2.debug(TAG, "DialogLayout constructor");
		this.context = context;
		this.reminderCallback = null;
		this.smsCallback = smsCallback;
		this.hasDisplayCustomView = hasDisplayCustomView;
		// Both WIC settings are read once here and used later by the SMS listeners to pick the
		// event-name prefix.
		wicType = CalldoradoApplication.getInstance(context).getClientConfig().getWicType();
		isWicMinimized = CalldoradoApplication.getInstance(context).getClientConfig().isWicMinimized();
		instance = this;
		initSmsDialog();
	}

	/**
	 * Returns null until the first DialogLayout has been constructed.
	 */
	public static DialogLayout getInstance() {
		return instance;
	}

	/**
	 * Public so other code can reach the free-text field; it is only created by initSmsDialog(),
	 * so it stays null for reminder dialogs.
	 */
	public EditText editText;

	/**
	 * Builds a card with a title, the free-text field, the quick-reply list and a cancel/send row,
	 * then adds it to this overlay.
	 */
	private void initSmsDialog(){
		LayoutParams rootLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLp.gravity = Gravity.CENTER;

		// 15 dp for the outer padding; the title uses the 5 dp value, and the card's top padding
		// is the difference, 10 dp.
		int margin = ViewUtils.dpToPx(15, context);
		int paddingSmall = ViewUtils.dpToPx(5, context);

		setPadding(margin, margin, margin, margin);
		setLayoutParams(rootLp);
		setBackgroundColor(backgroundColor);

		LayoutParams reminderRootLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		reminderRootLp.gravity = Gravity.CENTER;

		LayoutParams scrollViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(scrollViewParams);

		LinearLayout reminderRoot;
		{
			reminderRoot = new LinearLayout(context);
			reminderRoot.setOrientation(LinearLayout.VERTICAL);

			LinearLayout rl = new LinearLayout(context);
			rl.setPadding(margin, margin - paddingSmall , margin, 0);
			rl.setOrientation(LinearLayout.VERTICAL);

			TextView tView = DialogHandler.createTitleView(context, AppSettings.getSettings(context).smsTitle);
			tView.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
			tView.setTextColor(Color.BLACK);

			rl.addView(tView);

			FrameLayout listContainer = new FrameLayout(context);
			listContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			final ListView optionList = new ListView(context);
			final LinearLayout bottomButtonContainer = new LinearLayout(context);

			// The button row is 20 dp high with a 20 dp bottom margin; the same params object is
			// kept so the focus listener can change its margins later.
			LinearLayout.LayoutParams btnCtrBtmMp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(20, context));
			btnCtrBtmMp.setMargins(0, 0, 0, ViewUtils.dpToPx(20, context));
			bottomButtonContainer.setLayoutParams(btnCtrBtmMp);
			final LinearLayout.LayoutParams btnCtrBtmMpFinal = btnCtrBtmMp;


			/**
			 * Custom message input
			 */

			editText = new EditText(context);
			editText.setBackgroundResource(R.drawable.cdo_edit_underline);
			editText.setHintTextColor(Color.LTGRAY);
			editText.setTextColor(Color.DKGRAY);
			editText.setHint(AppSettings.getSettings(context).customMessageHint);
			editText.setMaxLines(2);
			editText.setTextSize(15);

			editText.setFocusable(true);

			// When the field gains focus the soft keyboard is shown, and when it loses focus the
			// keyboard is hidden; an "open_keyboard" local broadcast goes out on every focus
			// change either way.
			editText.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Logger2.debug(TAG, "onFocusChange: has Focus: " + hasFocus);
					setImeVisibility(hasFocus);
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("open_keyboard"));



					// On screens 480 px high or less, the quick-reply list is hidden while typing
					// so the field and buttons fit above the keyboard, and it returns when focus
					// leaves.
					if(ViewUtils.getScreenHeight((Context) context) <= 480){
						if(hasFocus){
							optionList.setVisibility(GONE);
						}else{
							optionList.setVisibility(VISIBLE);
						}
						// The extra 10 dp top margin is set on any focus change and is never
						// removed again.
						btnCtrBtmMpFinal.setMargins(0,ViewUtils.dpToPx(10, context), 0, ViewUtils.dpToPx(20, context));
						bottomButtonContainer.setLayoutParams(btnCtrBtmMpFinal);
					}
				}
			});

			// Starting without focus keeps the keyboard closed when the dialog first appears.
			editText.clearFocus();

			editText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					editText.requestFocus();

				}
			});


			LayoutParams editTextLp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			editTextLp.setMargins(0, paddingSmall, 0, 0);
			editText.setLayoutParams(editTextLp);


			// The field is prefilled with the last message sent, which the send handler updates
			// after each non-empty send.
			ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
			String lastMessageSent = clientConfig.getLastMessageSent();
			Logger2.debug(TAG, "lastMessageSent = " + lastMessageSent);
			editText.setText(lastMessageSent);

			listContainer.addView(editText);
			rl.addView(listContainer);

			/**
			 * Quick reply options
			 */
			smsList = new ArrayList<String>();
			// Positions 0, 1 and 2 in this list are what the option listener's switch maps to
			// events and delays.
			smsList.add(AppSettings.getSettings(context).smsCallLater);
			smsList.add(AppSettings.getSettings(context).smsTextMe);
			smsList.add(AppSettings.getSettings(context).smsOnMyWay);

			// A zero-size focusable view that takes focus first, so the edit text does not grab it
			// on layout and trigger the keyboard.
			LinearLayout mainLayout = new LinearLayout(context);
			mainLayout.setLayoutParams(new LinearLayout
					.LayoutParams(0, 0));
			mainLayout.setFocusable(true);
			mainLayout.setFocusableInTouchMode(true);
			rl.addView(mainLayout);
			mainLayout.requestFocus();

			// The true flag selects the adapter's quick-reply mode; init() passes false for its
			// radio-button rows.
			adapter = new WICAdapter(context, smsList, true);
			LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			listParams.setMargins(0, ViewUtils.dpToPx(5, context), 0, 0);

			optionList.setDivider(new ColorDrawable(Color.GRAY));
			optionList.setDividerHeight(1);
			optionList.setAdapter(adapter);
			optionList.setItemsCanFocus(true);

			adapter.setWicOptionListener(new WICAdapter.WicOptionListener() {
				@Override
				public void onOptionSelected(final int pos, String smsListItem) {
					Logger2.debug(TAG, "setWicOptionListener    pos = " + pos + ",     item = " + smsListItem);
					Logger2.debug(TAG, "send button pressed 1");

					// Unlike the reminder dialog, a tap here sends the chosen text right away,
					// with no confirm step.
					smsMessage = smsListItem;

					if (smsMessage != null) {
						smsCallback.onSmsSelected(smsMessage);
					}

					// Each case also sets a delay (300000 ms = 5 min, 1800000 = 30 min, 3600000 =
					// 1 h), which only the reminder dialog's OK handler ever reads.
					switch (pos) {
					case 0:
						reminderTimeMillis = 300000;
						if(context instanceof CallerIdActivity){
							smsStats = "aftercall_click_smscalllater";
						}else{
							// Event naming, traced: context not a CallerIdActivity, wicType "a",
							// not minimized, custom view shown gives
							// "wic_a_customized_click_smscalllater"; any other wicType gives
							// "wic_click_smscalllater".
							if(wicType.equals("a")){
								if(isWicMinimized){
									smsStats = "wic_a_minimized_click_smscalllater";
								}else if(wicType.equals("a") && hasDisplayCustomView){
									smsStats = "wic_a_customized_click_smscalllater";
								}else{
									smsStats = "wic_a_expanded_click_smscalllater";
								}
							}else{
								smsStats = "wic_click_smscalllater";
							}
						}
						break;
					case 1:
						reminderTimeMillis = 1800000;
						if(context instanceof CallerIdActivity){
							smsStats = "aftercall_click_smstextme";
						}else{
							if(wicType.equals("a")){
								if(isWicMinimized){
									smsStats = "wic_a_minimized_click_smstextme";
								}else if(wicType.equals("a") && hasDisplayCustomView){
									smsStats = "wic_a_customized_click_smstextme";
								}else{
									smsStats = "wic_a_expanded_click_smstextme";
								}
							}else{
								smsStats = "wic_click_smstextme";
							}
						}
						break;
					case 2:
						reminderTimeMillis = 3600000;
						if(context instanceof CallerIdActivity){
							smsStats = "aftercall_click_smsonmyway";
						}else{
							if(wicType.equals("a")){
								if(isWicMinimized){
									smsStats = "wic_a_minimized_click_smsonmyway";
								}else if(wicType.equals("a") && hasDisplayCustomView){
									smsStats = "wic_a_customized_click_smsonmyway";
								}else{
									smsStats = "wic_a_expanded_click_smsonmyway";
								}
							}else{
								smsStats = "wic_click_smsonmyway";
							}
						}
						break;
					default:
						break;
					}

					// Any position outside 0 to 2 keeps the previous event name, so a stale name
					// may be broadcast again.
					if (!(smsStats.isEmpty())) {
						StatsReceiver.broadCastWicClickEvent(context, smsStats);
					}
				}
			});

			rl.addView(optionList, listParams);

			/**
			 * Buttons
			 */
			bottomButtonContainer.setOrientation(LinearLayout.HORIZONTAL);

			// The weighted empty view takes up the free width and pushes both buttons to the right
			// end of the row.
			View spaceView = new View(context);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lParams.weight = 1;
			spaceView.setLayoutParams(lParams);

			bottomButtonContainer.addView(spaceView);
			bottomButtonContainer.addView(DialogHandler.createTextButton(context));
			bottomButtonContainer.addView(DialogHandler.createEllipsizedButton(context));

			// Children are indexed in the order added: 0 is the spacer, 1 the text button used as
			// cancel, 2 the ellipsized button used as send.
			final TextView cancelButton = (TextView) (bottomButtonContainer.getChildAt(1));
			final TextView sendButton = (TextView) (bottomButtonContainer.getChildAt(2));

			sendButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// If reading the field throws, the last stored message is sent instead.
					try{
						smsMessage = (editText.getText().toString());
					}catch (Exception e){
						ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
						String lastMessageSent = clientConfig.getLastMessageSent();
						Logger2.debug(TAG, "Exception on sending an unedited message " +
								"    sending: " + lastMessageSent);
						smsMessage = lastMessageSent;
					}Logger2.debug(TAG, "WIC SMS send.onClick() 1" +
							"    smsMessage = " + smsMessage);
					{
						// The "smscustomize" event is broadcast on every send tap, even if the
						// message turns out empty and nothing is sent.
						if(context instanceof CallerIdActivity){
							smsStats = "aftercall_click_smscustomize";
						}else{
							if(wicType.equals("a")){
								if(isWicMinimized){
									smsStats = "wic_a_minimized_click_smscustomize";
								}else if(wicType.equals("a") && hasDisplayCustomView){
									smsStats = "wic_a_customized_click_smscustomize";
								}else{
									smsStats = "wic_a_expanded_click_smscustomize";
								}
							}else{
								smsStats = "wic_click_smscustomize";
							}
						}
						if (!(smsStats.isEmpty())) {
							Logger2.debug(TAG, "WIC SMS send.onClick() 2");
							StatsReceiver.broadCastWicClickEvent(context, smsStats);
						}
					}

					// Empty text sends nothing; non-empty text goes to the callback and becomes
					// the prefill for the next SMS dialog.
					if (!TextUtils.isEmpty(smsMessage)) {
						Logger2.debug(TAG, "WIC SMS send.onClick() 3");
						smsCallback.onSmsSelected(smsMessage);
						clientConfig.setLastMessageSent(smsMessage);
					}
				}
			});

			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only runs if a reminder callback exists, which the SMS constructor never
					// sets; in a CallerIdActivity this branch sets the name but broadcasts
					// nothing.
					if (reminderCallback != null) {
						reminderCallback.onReminderCancelled();
						if(context instanceof CallerIdActivity){
							smsStats = "aftercall_click_reminder_cancel";
						}else{
							StatsReceiver.broadCastWicClickEvent(context, "wic_click_reminder_cancel");
						}
					}
					if (smsCallback != null) {
						Logger2.debug(TAG, "Cancel button pressed 11");
						// The cursor is hidden before the dialog is reported cancelled.
						editText.setCursorVisible(false);
						smsCallback.onSmsCancelled();

						if(context instanceof CallerIdActivity){
							smsStats = "aftercall_click_smscancel";
						}else{
							// Re-read so the cancel event reflects whether the WIC is minimized
							// now, not when the dialog was built.
							isWicMinimized = CalldoradoApplication.getInstance(context).getClientConfig().isWicMinimized();
							if(wicType.equals("a")){
								if(isWicMinimized){
									smsStats = "wic_a_minimized_click_smscancel";
								}else if(wicType.equals("a") && hasDisplayCustomView){
									smsStats = "wic_a_customized_click_smscancel";
								}else{
									smsStats = "wic_a_expanded_click_smscancel";
								}
							}else{
								smsStats = "wic_click_smscancel";
							}
						}
						if (!(smsStats.isEmpty())) {
							StatsReceiver.broadCastWicClickEvent(context, smsStats);
						}
					}
				}
			});


			// The card gets the theme's background color; the final argument is passed unchanged
			// to the view utility.
			ViewUtils.applyBackground(reminderRoot, XMLAttributes.getInstance(context).getBackgroundColor(), 2);
			reminderRoot.addView(rl, reminderRootLp);
			reminderRoot.addView(bottomButtonContainer);
		}

		// Reuses the params made for the card, so it is full width, wraps its height and sits
		// centered in the dim overlay.
		addView(reminderRoot, reminderRootLp);

	}

	/**
	 * Asks the input method to show the keyboard for the edit text; posted rather than called so
	 * it runs on the UI thread after pending layout work.
	 */
	private Runnable mShowImeRunnable = new Runnable() {
		@Override
		public void run() {
			InputMethodManager imm = (InputMethodManager)
					getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null) {
				imm.showSoftInput(editText, 0);
			}
		}
	};

	/**
	 * Hiding first cancels any show that was posted but has not run yet, so a fast focus-in then
	 * focus-out does not leave the keyboard open.
	 */
	private void setImeVisibility(boolean visible) {
		Logger2.debug(TAG, "setImeVisibility    visible = " + visible);
		if (visible) {
			post(mShowImeRunnable);
		} else {
			removeCallbacks(mShowImeRunnable);
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		}
	}


	/**
	 * Builds the reminder or fallback SMS dialog: a white card with a title, a radio list of four
	 * options and a cancel/confirm row; a choice is only sent when OK is pressed.
	 */
	private void init() {


		LayoutParams rootLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLp.gravity = Gravity.CENTER;

		int margin = ViewUtils.dpToPx(20, context);

		setPadding(margin, margin, margin, margin);
		setLayoutParams(rootLp);
		setBackgroundColor(backgroundColor);

		LinearLayout rl = new LinearLayout(context);
		LayoutParams reminderRootLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		reminderRootLp.gravity = Gravity.CENTER;
		rl.setOrientation(LinearLayout.VERTICAL);
		rl.setBackgroundColor(Color.parseColor("#FFFFFF"));

		TextView tView;

		// Which callback is non-null decides the mode: the title, the option labels and the
		// confirm label all follow from it.
		if(reminderCallback != null){
			tView = DialogHandler.createTitleView(context, AppSettings.getSettings(context).reminderTitle);
		}else{
			tView = DialogHandler.createTitleView(context, AppSettings.getSettings(context).smsTitle);
		}

		rl.addView(tView);

		/**
		 * Reminder or quick reply options
		 */

		smsList = new ArrayList<String>();
		// Both lists have four entries, so the switch below maps 0 to 3 the same way; index 3 is
		// the custom option in each mode.
		if (reminderCallback != null) {
			smsList.add(AppSettings.getSettings(context).reminderFiveMinutes);
			smsList.add(AppSettings.getSettings(context).reminderThirtyMinutes);
			smsList.add(AppSettings.getSettings(context).reminderOneHour);
			smsList.add(AppSettings.getSettings(context).reminderCustomTime);
		} else {
			smsList.add(AppSettings.getSettings(context).smsCallLater);
			smsList.add(AppSettings.getSettings(context).smsTextMe);
			smsList.add(AppSettings.getSettings(context).smsOnMyWay);
			smsList.add(AppSettings.getSettings(context).customMessageHint);
		}



		adapter = new WICAdapter(context, smsList, false);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final ListView optionList = new ListView(context);

		optionList.setDivider(new ColorDrawable(Color.LTGRAY));
		optionList.setDividerHeight(1);
		optionList.setAdapter(adapter);
		optionList.setItemsCanFocus(true);
		// Selecting a row only records the choice and its event name; nothing reaches a callback
		// until OK is pressed.
		adapter.setWicOptionListener(new WICAdapter.WicOptionListener() {
			@Override
			public void onOptionSelected(int pos, String smsListItem) {
				Logger2.debug(TAG, "setWicOptionListener    pos = " + pos + ",     item = " + smsListItem);
				// Only rows that currently exist as child views are walked, and the one matching
				// the tapped position is checked while the rest are cleared.
				for (int i=0;i<optionList.getChildCount(); i++) {
					RadioButton rButton = (RadioButton)optionList.getChildAt(i).findViewById(2000); // NOTE: !!! HAVE SET THE IDS IN YOUR ADAPTER VIEWS
					if (pos == i) {
						rButton.setChecked(true);
					} else {
						rButton.setChecked(false);
					}
				}

				// Delay mapping: 0 gives 300000 ms (5 min), 1 gives 1800000 ms (30 min), 2 gives
				// 3600000 ms (1 h), each also keeping the tapped label as the message.
				switch (pos) {
				case 0:
					reminderTimeMillis = 300000;
					smsMessage = smsListItem;
					if(context instanceof CallerIdActivity){
						if(reminderCallback == null){
						smsStats = "aftercall_click_smscalllater";
					}else{
						smsStats = "aftercall_click_reminder_5_min";
					}
					}else{
						if(reminderCallback == null){
							smsStats = "wic_click_smscalllater";
						}else{
							smsStats = "wic_click_reminder_5_min";
						}
					}
					break;
				case 1:
					reminderTimeMillis = 1800000;
					smsMessage = smsListItem;
					if(context instanceof CallerIdActivity){
						if(reminderCallback == null){
							smsStats = "aftercall_click_smstextme";
						}else{
							smsStats = "aftercall_click_reminder_30_min";
						}
					}else{
						if(reminderCallback == null){
							smsStats = "wic_click_smstextme";
						}else{
							smsStats = "wic_click_reminder_30_min";
						}
					}
					break;
				case 2:
					reminderTimeMillis = 3600000;
					smsMessage = smsListItem;
					if(context instanceof CallerIdActivity){
						if(reminderCallback == null){
							smsStats = "aftercall_click_smsonmyway";
						}else{
							smsStats = "aftercall_click_reminder_1_hour";
						}
					}else{
						if(reminderCallback == null){
							smsStats = "wic_click_smsonmyway";
						}else{
							smsStats = "wic_click_reminder_1_hour";
						}
					}
					break;
				// The custom option sets no delay here: in reminder mode the time picker opens and
				// its callback sets reminderTimeMillis, while in SMS mode the message becomes an
				// empty string.
				case 3:
					smsMessage = "";
					if(context instanceof CallerIdActivity){
						if(reminderCallback == null){
							smsStats = "aftercall_click_smscustomize";
						}else{
							smsStats = "aftercall_click_reminder_customize";
							setTimePickerLayout();
						}
					}else{
						if(reminderCallback == null){
							smsStats = "wic_click_smscustomize";
						}else{
							smsStats = "wic_click_reminder_customize";
							setTimePickerLayout();
						}
					}
					break;
				default:
					break;
				}
			}
		});

		rl.addView(optionList, listParams);

		/**
		 * Buttons
		 */

		ViewGroup bottomButtonContainer = DialogHandler.createButtonRow(context);
		// The primary button is child 0 and becomes cancel; the labeled confirm button is child 1,
		// as the lookups below expect.
		bottomButtonContainer.addView(DialogHandler.createPrimaryButton(context));

		if (smsCallback != null) {
			bottomButtonContainer
					.addView(DialogHandler.createLabeledButton(context, AppSettings.getSettings(context).smsSendLabel));
		} else {
			bottomButtonContainer
					.addView(DialogHandler.createLabeledButton(context, AppSettings.getSettings(context).reminderSetLabel));
		}

		rl.addView(bottomButtonContainer);

		Button cancelButton = (Button)bottomButtonContainer.getChildAt(0);
		Button okButton = (Button)bottomButtonContainer.getChildAt(1);

		int padding = ViewUtils.dpToPx(15, context);
		cancelButton.setPadding(padding, padding, padding, padding);
		okButton.setPadding(padding, padding, padding, padding);

		// Unlike the SMS dialog's cancel, this one broadcasts its cancel event directly in both
		// the aftercall and WIC cases.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (reminderCallback != null) {
					reminderCallback.onReminderCancelled();
					if(context instanceof CallerIdActivity){
						StatsReceiver.broadCastWicClickEvent(context, "aftercall_click_reminder_cancel");
					}else{
						StatsReceiver.broadCastWicClickEvent(context, "wic_click_reminder_cancel");
					}
				}
				if (smsCallback != null) {
					Logger2.debug(TAG, "Cancel button pressed 11");
					smsCallback.onSmsCancelled();
					if(context instanceof CallerIdActivity){
						StatsReceiver.broadCastWicClickEvent(context, "aftercall_click_smscancel");
					}else{
						StatsReceiver.broadCastWicClickEvent(context, "wic_click_smscancel");
					}
				}
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A reminder is set only after a delay has been chosen; picking the custom option
				// and then cancelling the picker leaves the earlier value, or 0.
				if (reminderTimeMillis != 0 && reminderCallback != null) {
					reminderCallback.onReminderSelected(reminderTimeMillis);
				}
				// In SMS mode the custom option sets an empty message, which is non-null and so is
				// still passed to the callback.
				if (smsMessage != null && smsCallback != null) {
					Logger2.debug(TAG, "send button pressed 12");
					smsCallback.onSmsSelected(smsMessage);
				}

				// The event recorded by the last option tap is broadcast on OK, so taps without
				// confirming are not counted.
				if (!(smsStats.isEmpty())) {
					StatsReceiver.broadCastWicClickEvent(context, smsStats);
				}

			}
		});

		addView(rl, reminderRootLp);
	}

	/**
	 * Shows the time picker overlay. A picked time is appended to list item #3,
	 * stored in reminderTimeMillis, and the overlay is removed again.
	 */
	private void setTimePickerLayout() {

		// The picker is shown in its own overlay window sized to the screen, on top of the dialog,
		// including above the lock screen.
		timepickerWm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		timepickerLp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, ViewUtils.getOverlayWindowType(),
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSPARENT);
		timepickerLp.gravity = Gravity.CENTER;

		// The picker view and its listeners are built only once and then reused each time the
		// custom option is chosen.
		if (timepickerLayout == null) {

			timepickerLayout = new TimePickerLayout(context, new TimePickerLayout.TimeListener() {
				@Override
				public void onTimeSet(long milis, String prettyTime) {

					Logger2.debug(TAG, "milis: " + milis + ", prettyTime: " + prettyTime);
					// The label at index 3 gets the readable time appended, e.g. a picked time
					// shown as "18:30" makes the label end in " (18:30)".
					String months1 = smsList.get(3) + " (" + prettyTime + ")";




					// Removing index 3 from the four-item list and then appending puts the new
					// label back at index 3, keeping the order the switch relies on.
					smsList.remove(3);
					smsList.add(months1);

					if (adapter != null) {
						adapter.setList(smsList);
						adapter.notifyDataSetChanged();
					}

					// The picked time is stored as the delay that OK later hands to the reminder
					// callback.
					reminderTimeMillis = milis;

					removetimePickerView();
				}


				@Override
				public void onCancel() {
					removetimePickerView();
				}
			});

			/*
			 * Hide the time picker when tapped
			 */
			timepickerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					removetimePickerView();
				}
			});
		}

		// If the reused picker is still attached from an earlier use, it is detached first,
		// because adding a view that already has a parent to the WindowManager fails.
		try {
			if (timepickerLayout.getParent() != null) {
				timepickerWm.removeView(timepickerLayout);
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
			Logger2.error(TAG, "Adding reminderLayout to reminderWm", e);
		}

		// A failure here is logged and the dialog carries on without the picker.
		try {
			timepickerWm.addView(timepickerLayout, timepickerLp);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Logger2.error(TAG, "reminderLayout already added to reminderWm", e);
		}



	}

	/**
	 * Called after a pick, a cancel or a tap on the picker; removing a view that is not attached
	 * throws, so both exception types are caught and only printed.
	 */
	private void removetimePickerView() {
		try {
			if (timepickerWm != null && timepickerLayout != null) {
				timepickerWm.removeView(timepickerLayout);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

}
