/*
 * Static helpers for the debug screens: a padded scroll container, a network model list stored as
 * one string, and investigation timestamps recorded and shown as text. Timestamp writers and
 * readers share the "investigation_prefs" preferences file, where a stored 0 and a missing key
 * both mean not recorded. getInvestigationValue and getTimeDifference turn those stored values
 * into display text. The dark-mode flag and the network list each use a preferences file of their
 * own.
 */
package com.calldorado.ui.debug_dialog_items;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.calldorado.ui.debug_dialog_items.model.NetworkModelList;
import com.calldorado.util.CustomizationUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DebugUtils
{
	private static final String TAG = DebugUtils.class.getSimpleName();

	/** Listener of the server tab's "Update config" button; it has no callbacks. */
	public interface InvestigationListener {}

	/** Registers nothing. */
	public static void registerListener(Context context, InvestigationListener listener)
	{
	}

	public static ScrollView createScrollContainer(Context context)
	{
		// Sized for a vertical LinearLayout parent: height 0 with weight 2 takes the height from
		// the parent's leftover space, split by weight among siblings, and fillViewport stretches
		// a short child to the visible height.
		ScrollView scrollContainer = new ScrollView(context);
		LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				0, 2);

		scrollLayoutParams.topMargin = CustomizationUtil.dpToPx(context, 20);
		scrollLayoutParams.bottomMargin = CustomizationUtil.dpToPx(context, 20);
		scrollContainer.setFillViewport(true);
		scrollContainer.setLayoutParams(scrollLayoutParams);
		scrollContainer.setPadding(CustomizationUtil.dpToPx(context, 20), 0, CustomizationUtil.dpToPx(context, 20), 0);
		return scrollContainer;
	}

	public static void saveNetworkList(Context context, NetworkModelList models)
	{
		SharedPreferences prefs = context.getSharedPreferences("NETWORK_SHARED_PREFS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// The list round-trips only through its own toString and parseList, so both must use one
		// format.
		editor.putString("NETWORK_STORED_LIST_AS_STRING", models.toString());
		editor.apply();
	}

	public static NetworkModelList loadNetworkList(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("NETWORK_SHARED_PREFS", Context.MODE_PRIVATE);
		String listAsString = prefs.getString("NETWORK_STORED_LIST_AS_STRING", null);

		// A list that was never saved reaches parseList as null.
		return new NetworkModelList().parseList(listAsString);
	}

	public static void saveCurrentTime(Context context, String key)
	{
		SharedPreferences prefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Wall-clock milliseconds, read back by getTimeDifference and getInvestigationValue.
		editor.putLong(key, System.currentTimeMillis());
		editor.apply();
	}
	
	public static void saveTimestamp(Context context, String key, long timeStamp)
	{
		SharedPreferences prefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, timeStamp);
		editor.apply();
	}
	public static void saveDarkModeFlag(Context context, String key, boolean flag)
	{
		SharedPreferences prefs = context.getSharedPreferences("dark_mode_default_checked", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, flag);
		editor.apply();
	}

	public static void resetTimestamp(Context context, String key)
	{
		SharedPreferences prefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Writing 0 reads the same as a missing key: getInvestigationValue shows "-" and
		// getTimeDifference treats it as unset.
		editor.putLong(key, 0);
		editor.apply();
	}

	public static String getTimeDifference(Context context, String startKey, String endKey)
	{
		SharedPreferences prefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
		// Missing keys read as 0. Example: start 1000 and end 1250 give " (diff = 250 ms)"; start
		// 1000 with no end gives -1000 and "diff = - "; neither set gives " (diff = 0 ms)".
		long diff = prefs.getLong(endKey, 0) - prefs.getLong(startKey, 0);

		if (diff < 0)
		{
			return "diff = - ";
		}
		return " (diff = " + diff + " ms)";
	}

	public static String getInvestigationValue(Context context, String key)
	{
		SharedPreferences prefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);

		StringBuilder sb = new StringBuilder();

		// Times print as hour:minute:second:millis in the default locale and time zone; a key that
		// matches no branch below returns an empty string.
		SimpleDateFormat formattedDate = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());

		// Name and waterfall-error keys are strings defaulting to empty text; all other keys are
		// longs where 0 prints as "-".
		if ("INVESTIGATION_KEY_TRIGGER_NAME".equals(key))
		{
			sb.append(prefs.getString("INVESTIGATION_KEY_TRIGGER_NAME", ""));
		}
		else if ("INVESTIGATION_KEY_TRIGGER_TIME_START".equals(key))
		{
			final long value = prefs.getLong("INVESTIGATION_KEY_TRIGGER_TIME_START", 0);
			sb.append(value == 0 ? "-" : formattedDate.format(value));
		}
		else if ("INVESTIGATION_KEY_LATEST_CALL_START".equals(key))
		{
			final long value = prefs.getLong("INVESTIGATION_KEY_LATEST_CALL_START", 0);
			sb.append(value == 0 ? "-" : formattedDate.format(value));
		}
		else if ("INVESTIGATION_KEY_LATEST_CALL_END".equals(key))
		{
			final long value = prefs.getLong("INVESTIGATION_KEY_LATEST_CALL_END", 0);
			sb.append(value == 0 ? "-" : formattedDate.format(value));
		}
		else if ("INVESTIGATION_KEY_WATERFALL_ERROR".equals(key))
		{
			sb.append(prefs.getString("INVESTIGATION_KEY_WATERFALL_ERROR", ""));
		}
		else if ("INVESTIGATION_KEY_AFTERCALL_STARTED".equals(key))
		{
			final long value = prefs.getLong("INVESTIGATION_KEY_AFTERCALL_STARTED", 0);
			sb.append(value == 0 ? "-" : formattedDate.format(value));
		}
		else if ("INVESTIGATION_KEY_AFTERCALL_CREATED".equals(key))
		{
			final long value = prefs.getLong("INVESTIGATION_KEY_AFTERCALL_CREATED", 0);
			sb.append(value == 0 ? "-" : formattedDate.format(value));
		}
		else if ("INVESTIGATION_KEY_WIC_STARTED".equals(key))
		{
			final long value = prefs.getLong("INVESTIGATION_KEY_WIC_STARTED", 0);
			sb.append(value == 0 ? "-" : formattedDate.format(value));
		}
		else if ("INVESTIGATION_KEY_WIC_CREATED".equals(key))
		{
			final long value = prefs.getLong("INVESTIGATION_KEY_WIC_CREATED", 0);
			sb.append(value == 0 ? "-" : formattedDate.format(value));
		}
		else if ("INVESTIGATION_KEY_WIC_DESTROYED".equals(key))
		{
			final long value = prefs.getLong("INVESTIGATION_KEY_WIC_DESTROYED", 0);
			sb.append(value == 0 ? "-" : formattedDate.format(value));
		}
		else if ("INVESTIGATION_KEY_NETWORK_COMM_END".equals(key))
		{
			final long value = prefs.getLong("INVESTIGATION_KEY_NETWORK_COMM_END",0);

			// Only this key has a third state: -1 prints as "-1" rather than as a time.
			if (value == 0)
			{
				sb.append("-");
			}
			else if (value == -1)
			{
				sb.append("" + -1);
			}
			else
			{
				sb.append(formattedDate.format(value));
			}
		}
		else if ("INVESTIGATION_KEY_SERVER_RESULT".equals(key))
		{
			final long value = prefs.getLong("INVESTIGATION_KEY_SERVER_RESULT", 0);
			sb.append(value == 0 ? "-" : formattedDate.format(value));
		}

		return sb.toString();
	}

	
	public static String formatTimeMillis(String timeMillis)
	{
		// Empty input and text that Long.parseLong rejects both give "". Hours, minutes and
		// seconds are padded to two digits but milliseconds are not, so 5 ms ends in ".5" and 250
		// ms in ".250".
		if (timeMillis.isEmpty())
		{
			return "";
		}
		try
		{
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Long.parseLong(timeMillis));
			StringBuilder sb = new StringBuilder();

			sb.append(String.format("%02d", cal.get(Calendar.HOUR_OF_DAY))).append(":");
			sb.append(String.format("%02d", cal.get(Calendar.MINUTE))).append(":");
			sb.append(String.format("%02d", cal.get(Calendar.SECOND))).append(".");
			sb.append(cal.get(Calendar.MILLISECOND));
			return sb.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	private static final AtomicInteger nextId = new AtomicInteger(1);

	
}
