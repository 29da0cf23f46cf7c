/*
 * Builds a modal time-picker overlay: a half-transparent black frame with 20dp padding centres a
 * white column that holds a title, a 24-hour TimePicker preset to the current time, and a row of
 * two buttons. On confirm, the picked time becomes a delay from the time captured when the view
 * was built, plus an "HH:mm" label, and both go to the TimeListener. Cancel calls onCancelled. The
 * listener is fixed at construction and may be null, in which case the buttons only log.
 * Reflection helpers recolour picker internals or print TimePicker's declared fields to standard
 * output.
 */
package com.calldorado.ui.wic;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.ui.dialogs.DialogHandler;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;

import unnamed.LocalizedStrings;

public class TimePickerLayout extends FrameLayout {

	private static final String TAG = "TimePickerLayout";

	private Context context;
	private TimePicker timePicker;
	/**
	 * Receives the confirm or cancel result. It is final and may be null, so every call to it is
	 * guarded.
	 */
	private final TimeListener timeListener;

	/**
	 * Callback for the two buttons: each tap on confirm or cancel fires one of its methods.
	 */
	public interface TimeListener {
		/**
		 * Time was selected by user
		 *
		 * @param delayInMillis  The delay in milliseconds from current time
		 * @param delayTimeStamp Timestamp string of the selected time
		 */
		void onTimeSelected(long delayInMillis, String delayTimeStamp);

		void onCancelled();
	}

	/**
	 * Builds the whole view hierarchy at once through init, so the picker's start time is the
	 * clock at construction.
	 */
	public TimePickerLayout(Context context, TimeListener timeListener) {
		super(context);
		this.context = context;
		this.timeListener = timeListener;
		init();
	}

	private void init() {
		FrameLayout overlayLayout = new FrameLayout(context);
		overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Black at half alpha dims whatever lies under the overlay, and MATCH_PARENT makes it
		// cover the whole frame.
		overlayLayout.setBackgroundColor(ViewUtil.adjustAlpha(Color.BLACK, 0.5F));
		int apx20Dp = CustomizationUtil.convertDpToPixel(20, context);
		overlayLayout.setPadding(apx20Dp, apx20Dp, apx20Dp, apx20Dp);

		// The white card spans the width, wraps its height, and is centred inside the padded
		// overlay.
		LayoutParams lpParent = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lpParent.gravity = Gravity.CENTER;

		LinearLayout child = new LinearLayout(context);
		child.setOrientation(LinearLayout.VERTICAL);
		child.setBackgroundColor(Color.parseColor("#FFFFFF"));

		TextView headerText = DialogHandler.createTitleView(context,
				LocalizedStrings.getInstance(context).timePickerHeader);
		headerText.setTextColor(Color.BLACK);
		child.addView(headerText);

		LinearLayout.LayoutParams lpChild = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		timePicker = new TimePicker(context);
		timePicker.setEnabled(true);
		// 24-hour mode keeps getCurrentHour in 0..23, which the millisecond arithmetic and the
		// zero-padding below rely on.
		timePicker.setIs24HourView(true);

		int hour;
		int minute;
		Calendar myCal;
		myCal = Calendar.getInstance();
		hour = myCal.get(Calendar.HOUR_OF_DAY);
		minute = myCal.get(Calendar.MINUTE);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		// These copies freeze the build-time clock for the confirm handler, so the delay counts
		// from when the view was built, not from the moment of the tap.
		final int finalHour = hour;
		final int finalMinute = minute;

		child.addView(timePicker, lpChild);

		ViewGroup buttonParent = DialogHandler.createButtonRow(context);

		// Order matters: the action button goes in first and confirm second, because the two
		// lookups by child index below depend on it.
		buttonParent.addView(DialogHandler.createActionButton(context));
		buttonParent.addView(DialogHandler.createNamedButton(context, LocalizedStrings.getInstance(context).confirmText));

		child.addView(buttonParent);

		// Indexes 0 and 1 match the insertion order above. The casts assume both helpers return
		// Button instances.
		final Button cancelBtn = (Button) buttonParent.getChildAt(0);
		final Button okBtn = (Button) buttonParent.getChildAt(1);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int hourOfDay = timePicker.getCurrentHour();
				int minute = timePicker.getCurrentMinute();

				ALog.INSTANCE.i(TAG, "onTimeChanged hourOfDay: " + hourOfDay);
				ALog.INSTANCE.i(TAG, "onTimeChanged minute: " + minute);

				// Both times are reduced to milliseconds since midnight. The largest, 23:59, is
				// 86,340,000, which fits in an int.
				int totalCurrentMillis = (finalHour * (int) DateUtils.HOUR_IN_MILLIS) + (finalMinute * (int) DateUtils.MINUTE_IN_MILLIS);
				int totalPickedMillis = (hourOfDay * (int) DateUtils.HOUR_IN_MILLIS) + (minute * (int) DateUtils.MINUTE_IN_MILLIS);
				String timeStamp;
				// Pads each part to two digits by hand: 7 and 5 give "07:05", 14 and 3 give
				// "14:03", and 9 and 30 give "09:30".
				if (hourOfDay < 10 && minute < 10) {
					timeStamp = "0" + hourOfDay + ":" + "0" + minute;
				} else if (hourOfDay < 10) {
					timeStamp = "0" + hourOfDay + ":" + minute;
				} else if (minute < 10) {
					timeStamp = hourOfDay + ":" + "0" + minute;
				} else {
					timeStamp = hourOfDay + ":" + minute;
				}

				// A picked time earlier in the day wraps to the next day. Built at 22:00 and picked
				// 01:00, it comes out as 3,600,000 - 79,200,000 + 86,400,000 = 10,800,000.
				int totalDelayMillis = totalPickedMillis - totalCurrentMillis;
				// Equal times give a delay of zero, not a full day, since only negative values
				// wrap.
				if (totalDelayMillis < 0) {
					totalDelayMillis += (int) DateUtils.DAY_IN_MILLIS;
				}

				ALog.INSTANCE.d(TAG, "totalPickedMillis" + totalPickedMillis + ", totalCurrentMillis" + totalCurrentMillis + ", " +
						"totalDelayMillis " + totalDelayMillis);

				if (timeListener != null) {
					timeListener.onTimeSelected(totalDelayMillis, timeStamp);
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (timeListener != null) {
					timeListener.onCancelled();
				}
			}
		});

		setTimepickerColour();

		overlayLayout.addView(child, lpParent);
		addView(overlayLayout);
	}

	/**
	 * Paints the picker background dark grey and dumps TimePicker's declared fields to standard
	 * output.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setTimepickerColour() {
		int numberPickerId = Resources.getSystem().getIdentifier("radial_picker", "id", "android");
		timePicker.setBackgroundColor(Color.DKGRAY);
		FieldDumper.dumpFields(TimePicker.class);
	}

	/**
	 * Looks up the hour, minute and amPm ids in the system resources and recolours each picker. It
	 * returns early unless all three resolve to NumberPicker views, so a layout lacking any of
	 * them is left untouched.
	 */
	private void setTimepickerLegacyColour() {
		Resources system = Resources.getSystem();
		int hourNumberPickerId = system.getIdentifier("hour", "id", "android");
		int minuteNumberPickerId = system.getIdentifier("minute", "id", "android");
		int ampmNumberPickerId = system.getIdentifier("amPm", "id", "android");

		if (!(timePicker
				.findViewById(hourNumberPickerId) instanceof NumberPicker) ||
				!(timePicker
						.findViewById(minuteNumberPickerId) instanceof NumberPicker) ||
				!(timePicker
						.findViewById(ampmNumberPickerId) instanceof NumberPicker)
		) {
			return;
		}

		NumberPicker hourNumberPicker = (NumberPicker) timePicker
				.findViewById(hourNumberPickerId);
		NumberPicker minuteNumberPicker = (NumberPicker) timePicker
				.findViewById(minuteNumberPickerId);
		NumberPicker ampmNumberPicker = (NumberPicker) timePicker
				.findViewById(ampmNumberPickerId);
		setNumberpickerTextColour(hourNumberPicker);
		setNumberpickerTextColour(minuteNumberPicker);
		setNumberpickerTextColour(ampmNumberPicker);
	}

	/**
	 * Sets the wheel's Paint and each EditText child's text to dark grey through the private
	 * mSelectorWheelPaint field, then invalidates so the wheel redraws. A missing field or denied
	 * access is only logged, which leaves default colours, and null pickers are skipped.
	 */
	private void setNumberpickerTextColour(NumberPicker number_picker) {
		if (number_picker != null) {
			final int count = number_picker.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = number_picker.getChildAt(i);
				if (child instanceof EditText) {
					try {

						// getDeclaredField searches only the exact runtime class, so a
						// NumberPicker subclass would throw NoSuchFieldException here.
						Field selectorWheelPaintField = number_picker.getClass()
								.getDeclaredField("mSelectorWheelPaint");
						selectorWheelPaintField.setAccessible(true);
						((Paint) selectorWheelPaintField.get(number_picker)).setColor(Color.DKGRAY);
						((EditText) child).setTextColor(Color.DKGRAY);
						number_picker.invalidate();
					} catch (NoSuchFieldException e) {
						ALog.INSTANCE.w(TAG, "setNumberPickerTextColor: " + e);
					} catch (IllegalAccessException e) {
						ALog.INSTANCE.w(TAG, "setNumberPickerTextColor: " + e);
					} catch (IllegalArgumentException e) {
						ALog.INSTANCE.w(TAG, "setNumberPickerTextColor: " + e);
					}

				}
			}
		}
	}

	/**
	 * Prints the field count, then one "modifiers type name" line for each declared field of the
	 * given class, to standard output.
	 */
	public static abstract class FieldDumper {
		static void dumpFields(Class clazz) {

			Field[] fields = clazz.getDeclaredFields();
			if (fields != null) {

				System.out.printf("%d fields:%n", fields.length);
				for (Field field : fields) {
					System.out.printf(
							"%s %s %s%n",
							Modifier.toString(field.getModifiers()),
							field.getType().getSimpleName(),
							field.getName()
					);
					if (field.getName().equals("mDelegate")) {
						fields = field.getClass().getDeclaredFields();
						for (Field field1 : fields) {
							System.out.printf(
									"%s %s %s%n",
									Modifier.toString(field1.getModifiers()),
									field1.getType().getSimpleName(),
									field1.getName()
							);
						}
					}
				}
			}
		}
	}
}
