/*
 * Builds the full-screen dialog views shown over the call screen, either a reminder picker or an
 * SMS quick-reply picker, and turns the user's choices into callback calls and stats events. The
 * reminder constructor builds a four-option list with Cancel and confirm buttons through init().
 * The SMS constructor builds a different layout through initSmsDialog(), with a free-text field
 * prefilled from config and three preset replies. Option listeners store the chosen message, delay
 * and stats event name in fields, and the button listeners later read those fields. The fourth
 * reminder option opens a separate time-picker overlay window, whose result rewrites that list
 * entry and the delay.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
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

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.ViewUtil;

import java.util.ArrayList;

import unnamed.LocalizedStrings;

/**
 * This view acts as the layout for the dialogs on the WIC
 */
public class DialogLayout extends FrameLayout {

	private static final String TAG = "DialogLayout";
	private final Context context;
	private final DialogHandler.ReminderCallback reminderCallback;
	private final DialogHandler.SMSCallback smsCallback;
	/**
	 * Holds the most recently constructed dialog, because each constructor overwrites it, so
	 * getInstance() returns only the last one built.
	 */
	private static DialogLayout instance;
	private WICAdapter adapter;
	/**
	 * Stays null until an option is chosen; the init() confirm button sends an SMS only when this
	 * is non-null.
	 */
	private String smsMessage = null;
	/**
	 * Delay in milliseconds for the chosen reminder; 0 means nothing chosen yet, and the init()
	 * confirm button then skips onReminderSet.
	 */
	private long reminderTimeMillis = 0;
	private final int backgroundColor = Color.parseColor("#88000000");
	/**
	 * Option labels in display order; list positions 0 to 3 map onto the switch cases in the
	 * option listeners, and the time picker rewrites index 3.
	 */
	private ArrayList<String> smsList;

	private WindowManager timepickerWm;
	private WindowManager.LayoutParams timepickerLp;
	private TimePickerLayout timepickerLayout;
    private boolean hasDisplayCustomView;
    /**
     * Stats event name to dispatch; the empty string means no event, and the dispatch checks test
     * for that.
     */
    private String smsStats = "";
    private String wicType;
    private boolean isWicMinimized;
	public EditText editText;

	public static DialogLayout getInstance() {
		return instance;
	}


	/**
	 * Reminder variant: the SMS callback is left null, so only the reminder branches in init() and
	 * its listeners react.
	 */
	public DialogLayout(Context context, DialogHandler.ReminderCallback clickListener) {
		super(context);

		this.context = context;
		this.reminderCallback = clickListener;
		this.smsCallback = null;

		instance = this;
		init();
	}

	/**
	 * SMS variant: it reads the WIC type and minimized flag from config before building, because
	 * the option and send listeners compare wicType against "a" to choose the stats event.
	 */
	public DialogLayout(Context context, boolean hasDisplayCustomView, DialogHandler.SMSCallback clickListener) {
		super(context);
		ALog.INSTANCE.d(TAG,"DialogLayout constructor");
		this.context = context;
		this.reminderCallback = null;
		this.smsCallback = clickListener;
		this.hasDisplayCustomView = hasDisplayCustomView;
		this.wicType = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().getWicType();
		this.isWicMinimized = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().isWicMinimized();
		instance = this;

		initSmsDialog();
	}

	/**
	 * Posted rather than run directly, so showSoftInput runs on a later pass of the UI loop, after
	 * the focus change that triggered it has finished.
	 */
	private Runnable mShowImeRunnable = new Runnable() {
		public void run() {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.showSoftInput(editText, 0);
			}
		}
	};

	/**
	 * The show path is deferred through post(). The hide path first cancels any pending show, so a
	 * queued show cannot reopen the keyboard after it has been hidden.
	 */
	private void setImeVisibility(final boolean visible) {
		ALog.INSTANCE.d(TAG, "setImeVisibility    visible = " + visible);
		if (visible) {
			post(mShowImeRunnable);
		} else {
			removeCallbacks(mShowImeRunnable);
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(getWindowToken(), 0);
			}
		}
	}

	/**
	 * Lays out a scrollable card containing a title, an editable message prefilled with the last
	 * sent SMS, a list of three preset replies and a bottom row with two buttons. Tapping a preset
	 * sends it at once; the send button sends the typed text.
	 */
	private void initSmsDialog() {

		LayoutParams fullScreenParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fullScreenParams.gravity = Gravity.CENTER;
		// Padding values are converted from dp, 15 and 5, so the spacing scales with screen
		// density.
		int padding = CustomizationUtil.convertDpToPixel(15, context);
		int paddingSmall = CustomizationUtil.convertDpToPixel(5, context);

		this.setPadding(padding, padding, padding, padding);
		this.setLayoutParams(fullScreenParams);
		this.setBackgroundColor(backgroundColor);

		LayoutParams centeredParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		centeredParams.gravity = Gravity.CENTER;

		LayoutParams scrollParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(scrollParams);

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout llContainer = new LinearLayout(context);
		llContainer.setPadding(padding, padding - paddingSmall, padding, 0);
		llContainer.setOrientation(LinearLayout.VERTICAL);

		TextView title = DialogHandler.createTitleView(context, LocalizedStrings.getInstance(context).smsDialogTitle);
		title.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
		title.setTextColor(Color.BLACK);
		llContainer.addView(title);

		FrameLayout editTextLayout = new FrameLayout(context);
		editTextLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		ListView listView = new ListView(context);
		LinearLayout llBottom = new LinearLayout(context);
		// llMatchW is also modified later by the focus listener, which changes its top margin and
		// reapplies it to llBottom.
		LinearLayout.LayoutParams llMatchW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(20, context));
		llMatchW.setMargins(0,0,0, CustomizationUtil.convertDpToPixel(20, context));
		llBottom.setLayoutParams(llMatchW);
		editText = new EditText(context);
		editText.setBackgroundResource(R.drawable.cdo_edit_underline);
		editText.setHintTextColor(Color.LTGRAY);
		editText.setTextColor(Color.DKGRAY);
		editText.setHint(LocalizedStrings.getInstance(context).customMessage);
		editText.setMaxLines(2);
		editText.setTextSize(15);

		editText.setFocusable(true);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ALog.INSTANCE.d(TAG, "onFocusChange: has Focus: " + hasFocus);
				setImeVisibility(hasFocus);
				// On screens 480 px wide or less, the preset list is hidden while the text field
				// has focus and shown again when focus leaves, and a 10 dp top margin is then
				// given to the button row.
				if (DeviceUtil.getScreenWidth(context) <= 480) {
					if (hasFocus) {
						listView.setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.VISIBLE);
					}
					llMatchW.setMargins(0, CustomizationUtil.convertDpToPixel(10, context), 0, CustomizationUtil.convertDpToPixel(20, context));
					llBottom.setLayoutParams(llMatchW);
				}
			}
		});
		// The text field starts without focus; a tap requests focus explicitly, which runs the
		// focus listener and shows the keyboard.
		editText.clearFocus();
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.requestFocus();
			}
		});

		LayoutParams editTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		editTextParams.setMargins(0, paddingSmall, 0, 0);
		editText.setLayoutParams(editTextParams);

		Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
		String lastMessageSent = configs.getWicConfig().getLastSmsMessageSent();
		ALog.INSTANCE.d(TAG, "lastMessageSent = " + lastMessageSent);
		// Prefills the field with the message stored by the send button, so the last custom reply
		// is offered again.
		editText.setText(lastMessageSent);

		editTextLayout.addView(editText);
		llContainer.addView(editTextLayout);

		smsList = new ArrayList<String>();
		smsList.add(LocalizedStrings.getInstance(context).smsCallLater);
		smsList.add(LocalizedStrings.getInstance(context).smsThirtyMinutes);
		smsList.add(LocalizedStrings.getInstance(context).smsOnMyWay);

		// Invisible focus holder so the EditText doesn't take focus initially
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,0);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setFocusable(true);
		linearLayout.setFocusableInTouchMode(true);
		llContainer.addView(linearLayout);
		linearLayout.requestFocus();

		// The third argument, true, selects the adapter mode used for this SMS layout; init()
		// passes false.
		adapter = new WICAdapter(context, smsList, true);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		listParams.setMargins(0, CustomizationUtil.convertDpToPixel(5, context), 0, 0);

		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(true);
		adapter.setWicOptionListener(new WICAdapter.WicOptionListener() {
			@Override
			public void onOptionSelected(int pos, String item) {
				ALog.INSTANCE.d(TAG, "setWicOptionListener    pos = " + pos + ",     item = " + item);
				ALog.INSTANCE.d(TAG, "send button pressed 1");
				// Unlike the list in init(), selecting a preset here calls onSmsSelected
				// immediately, without waiting for a button press.
				smsMessage = item;

				if (item != null) {
					smsCallback.onSmsSelected(item);
				}

				// Position 0 sets 300000 ms (5 min), 1 sets 1800000 ms (30 min) and 2 sets 3600000
				// ms (1 h). A stats name is set only for positions 0 and 2, and for position 0
				// only in the after-call activity.
				switch (pos) {
					case 0:
						reminderTimeMillis = 300000;
						if (context instanceof CallerIdActivity) {
							smsStats = "aftercall_click_smscalllater";
						}
						break;
					case 1:
						reminderTimeMillis = 1800000;
						break;
					case 2:
						reminderTimeMillis = 3600000;
						if(context instanceof CallerIdActivity){
							smsStats = "aftercall_click_smsonmyway";
						}else if(!wicType.equals("a")){
							smsStats = "wic_click_smsonmyway";
						}
						break;
					default:
						break;
				}

				if (!smsStats.isEmpty()) {
					CalldoradoStats.dispatchCDOEvent(context, smsStats);
				}
			}
		});

		llContainer.addView(listView, listParams);
		llBottom.setOrientation(LinearLayout.HORIZONTAL);

		// This weighted spacer is child 0 of llBottom, which pushes the two buttons to the right;
		// the getChildAt(1) and getChildAt(2) lookups below depend on this add order.
		View view = new View(context);
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		viewParams.weight = 1;
		view.setLayoutParams(viewParams);
		llBottom.addView(view);

		llBottom.addView(DialogHandler.createEllipsizedButton(context));
		llBottom.addView(DialogHandler.createTruncatedButton(context));
		TextView noButton	 = (TextView) llBottom.getChildAt(1);
		TextView yesButton = (TextView) llBottom.getChildAt(2);
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If reading the field throws, the stored last message is sent instead.
				try {
					smsMessage = editText.getText().toString();
				}
				catch (Exception ex) {
					smsMessage = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().getLastSmsMessageSent();
					ALog.INSTANCE.d(TAG, "Exception on sending an unedited message     sending: "+ smsMessage);
				}
				ALog.INSTANCE.d(TAG, "WIC SMS send.onClick() 1    smsMessage = " + smsMessage);
				if (context instanceof CallerIdActivity) {
					smsStats = "aftercall_click_smscustomize";
				} else if (!wicType.equals("a")) {
					smsStats = "wic_click_smscustomize";
				}
				if (!smsStats.isEmpty()) {
					ALog.INSTANCE.d(TAG, "WIC SMS send.onClick() 2");
					CalldoradoStats.dispatchCDOEvent(context, smsStats);
				}
				// Empty or null text sends nothing. A non-empty message is both sent and saved as
				// the last sent SMS, which becomes the prefill next time.
				if (!TextUtils.isEmpty(smsMessage)) {
					ALog.INSTANCE.d(TAG, "WIC SMS send.onClick() 3");
					smsCallback.onSmsSelected(smsMessage);
					configs.getWicConfig().setLastSmsMessageSent(smsMessage);
				}

			}
		});
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reminderCallback != null) {
					reminderCallback.onReminderCancelled();
					if (context instanceof CallerIdActivity) {
						smsStats = "aftercall_click_reminder_cancel";
					}
				}
				if (smsCallback != null) {
					ALog.INSTANCE.d(TAG, "Cancel button pressed 11");
					// Hides the cursor before the cancel callback runs. The stats event sent here
					// is whatever name an earlier click left in smsStats.
					editText.setCursorVisible(false);
					smsCallback.onSmsCancelled();
					if(!(context instanceof CallerIdActivity)) {
						isWicMinimized = CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().isWicMinimized();
					}
					if (!smsStats.isEmpty()) {
						CalldoradoStats.dispatchCDOEvent(context, smsStats);
					}
				}
			}
		});

		ViewUtil.setRoundBackground(mainLayout, Color.parseColor("#fffcf5"), 2);
		mainLayout.addView(llContainer, centeredParams);
		mainLayout.addView(llBottom);

		this.addView(mainLayout, centeredParams);
	}


	/**
	 * Builds the list-style dialog: a title and four options that depend on which callback is set,
	 * plus a cancel button and a confirm button labelled Send or Reminder. Choosing an option only
	 * records it; the confirm button acts on it.
	 */
	private void init() {
		LayoutParams fullScreenParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		fullScreenParams.gravity = Gravity.CENTER;

		int padding = CustomizationUtil.convertDpToPixel(20, context);
		this.setPadding(padding, padding, padding, padding);
		this.setLayoutParams(fullScreenParams);
		this.setBackgroundColor(backgroundColor);

		LinearLayout mainLayout = new LinearLayout(context);
		LayoutParams centeredParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		centeredParams.gravity = Gravity.CENTER;
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

		TextView title;

		if (reminderCallback != null) {
			title = DialogHandler.createTitleView(context, LocalizedStrings.getInstance(context).reminderDialogTitle);
		} else {
			title = DialogHandler.createTitleView(context, LocalizedStrings.getInstance(context).smsDialogTitle);
		}
		mainLayout.addView(title);

		// Always four entries, so index 3 exists for the custom entry and for the time-picker
		// rewrite in setTimePickerLayout().
		smsList = new ArrayList<>();

		if (reminderCallback != null) {
			smsList.add(LocalizedStrings.getInstance(context).reminderFiveMinutes);
			smsList.add(LocalizedStrings.getInstance(context).reminderThirtyMinutes);
			smsList.add(LocalizedStrings.getInstance(context).reminderOneHour);
			smsList.add(LocalizedStrings.getInstance(context).reminderCustomTime);
		} else {
			smsList.add(LocalizedStrings.getInstance(context).smsCallLater);
			smsList.add(LocalizedStrings.getInstance(context).smsThirtyMinutes);
			smsList.add(LocalizedStrings.getInstance(context).smsOnMyWay);
			smsList.add(LocalizedStrings.getInstance(context).customMessage);
		}


		adapter = new WICAdapter(context, smsList, false);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		final ListView listView = new ListView(context);
		listView.setDivider(new ColorDrawable(Color.LTGRAY));
		listView.setDividerHeight(1);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(true);
		adapter.setWicOptionListener(new WICAdapter.WicOptionListener() {
			@Override
			public void onOptionSelected(int pos, String item) {
				ALog.INSTANCE.d(TAG, "setWicOptionListener    pos = " + pos + ",     item = " + item);
				// Acts as a radio group across the visible list rows: the row at child index pos
				// is checked and every other row is unchecked. Each row is expected to hold a
				// RadioButton with id 2000.
				for(int i = 0; i < listView.getChildCount(); i++) {
					View v = listView.getChildAt(i);
					RadioButton rb = (RadioButton) v.findViewById(2000);
					if (pos == i) {
						rb.setChecked(true);
					} else {
						rb.setChecked(false);
					}
				}
				// Example: tapping position 1 in the reminder variant inside CallerIdActivity
				// stores 1800000 ms and the "aftercall_click_reminder_30_min" event. Position 3
				// clears the message and, for reminders, opens the time picker instead of setting
				// a delay.
				switch (pos) {
					case 0:
						reminderTimeMillis = 300000;
						smsMessage = item;
						if (context instanceof CallerIdActivity) {
							if (reminderCallback == null) {
								smsStats = "aftercall_click_smscalllater";
							} else {
								smsStats = "aftercall_click_reminder_5_min";
							}
						}
						break;
					case 1:
						reminderTimeMillis = 1800000;
						smsMessage = item;
						if (context instanceof CallerIdActivity) {
							if (reminderCallback != null) {
								smsStats = "aftercall_click_reminder_30_min";
							}
						}
						break;
					case 2:
						reminderTimeMillis = 3600000;
						smsMessage = item;
						if (context instanceof CallerIdActivity) {
							if (reminderCallback == null) {
								smsStats = "aftercall_click_smsonmyway";
							} else {
								smsStats = "aftercall_click_reminder_1_hour";
							}
						}else {
							if (reminderCallback == null) {
								smsStats = "wic_click_smsonmyway";
							}
						}
						break;
					case 3:
						// Set to an empty string rather than null, so the confirm button still
						// calls onSmsSelected, passing "".
						smsMessage = "";
						if (context instanceof CallerIdActivity) {
							if (reminderCallback == null) {
								smsStats = "aftercall_click_smscustomize";
							} else {
								smsStats = "aftercall_click_reminder_customize";
								setTimePickerLayout();
							}
						} else {
							if (reminderCallback == null) {
								smsStats = "wic_click_smscustomize";
							}else {
								setTimePickerLayout();
							}
						}
						break;
					default:
						break;
				}
			}

		});
		mainLayout.addView(listView, listParams);

		// The row's child order is fixed by these adds: index 0 is the cancel action button and
		// index 1 is the named confirm button. The casts below rely on that order.
		ViewGroup llButtonContainer = DialogHandler.createButtonRow(context);
		llButtonContainer.addView(DialogHandler.createActionButton(context));
		if (smsCallback != null) {
			llButtonContainer.addView(DialogHandler.createNamedButton(context, LocalizedStrings.getInstance(context).sendButtonLabel));
		} else {
			llButtonContainer.addView(DialogHandler.createNamedButton(context, LocalizedStrings.getInstance(context).reminderButtonLabel));
		}
		mainLayout.addView(llButtonContainer);

		Button noButton	 = (Button) llButtonContainer.getChildAt(0);
		Button yesButton = (Button) llButtonContainer.getChildAt(1);
		final int finalPadding = CustomizationUtil.convertDpToPixel(15, context);
		noButton.setPadding(finalPadding, finalPadding, finalPadding, finalPadding);
		yesButton.setPadding(finalPadding, finalPadding, finalPadding, finalPadding);
		noButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both callbacks are checked independently, so a dialog built with one callback
				// type fires only that callback's cancel.
				if (reminderCallback != null) {
					reminderCallback.onReminderCancelled();
					if (context instanceof CallerIdActivity) {
						CalldoradoStats.dispatchCDOEvent(context, "aftercall_click_reminder_cancel");
					}
				}
				if (smsCallback != null) {
					ALog.INSTANCE.d(TAG, "Cancel button pressed 11");

					smsCallback.onSmsCancelled();
				}
			}
		});
		yesButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is scheduled until a delay is chosen. For the custom entry, the delay is
				// set only once the time picker returns a time.
				if (reminderTimeMillis != 0) {
					if (reminderCallback != null) {
						reminderCallback.onReminderSet(reminderTimeMillis);
					}
				}
				if (smsMessage != null) {
					if (smsCallback != null) {
						ALog.INSTANCE.d(TAG, "send button pressed 12");
						smsCallback.onSmsSelected(smsMessage);
					}
				}
				if (!smsStats.isEmpty()) {
					CalldoradoStats.dispatchCDOEvent(context, smsStats);
				}
			}
		});


		this.addView(mainLayout, centeredParams);
	}

	/**
	 * Shows the time picker as a full-screen, non-focusable overlay window that can appear over
	 * the lock screen. The picker view is created once and reused on later calls.
	 */
	private void setTimePickerLayout() {
		timepickerWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		timepickerLp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
						WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.TRANSLUCENT
		);
		timepickerLp.gravity = Gravity.CENTER;

		if (timepickerLayout == null) {
			// The listener rebuilds entry 3 as its current label plus the readable time in
			// parentheses. For example, a label "Custom" and time "10:30" become "Custom (10:30)".
			// Remove then add keeps the entry at index 3 only because the list has exactly four
			// items.
			timepickerLayout = new TimePickerLayout(context, new TimePickerLayout.TimeListener() {
				@Override
				public void onTimeSelected(long delayInMillis, String prettyTime) {
					ALog.INSTANCE.d(TAG, "milis: " + delayInMillis + ", prettyTime: " + prettyTime);
					String tempString = smsList.get(3) + " (" + prettyTime + ")";
					smsList.remove(3);
					smsList.add(tempString);
					if (adapter != null) {
						adapter.setList(smsList);
						adapter.notifyDataSetChanged();
					}
					// The picked delay replaces the stored one, so the confirm button then passes
					// it to onReminderSet.
					reminderTimeMillis = delayInMillis;
					removeTimePickerView();
				}

				@Override
				public void onCancelled() {
					removeTimePickerView();
				}
			});
			// Tapping the picker's own background dismisses it without changing the selection.
			timepickerLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					removeTimePickerView();
				}
			});
		}

		try {
			// If the reused view is still attached from an earlier opening, it is detached first,
			// so the addView below does not fail because the view already has a parent.
			if (timepickerLayout.getParent() != null) {
				timepickerWm.removeView(timepickerLayout);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ALog.INSTANCE.e(TAG, "Adding reminderLayout to reminderWm", e);
		}

		try {
			timepickerWm.addView(timepickerLayout, timepickerLp);
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			ALog.INSTANCE.e(TAG, "reminderLayout already added to reminderWm", ex);
		}

	}

	/**
	 * Safe to call repeatedly: it does nothing before the picker exists. When the view is not
	 * attached, WindowManager.removeView throws IllegalArgumentException, and the catch ignores
	 * it.
	 */
	private void removeTimePickerView() {
		try {
			if (timepickerWm != null && timepickerLayout != null) {
				timepickerWm.removeView(timepickerLayout);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		}
	}

}
