/*
 * Builds a debug "Overview" page entirely in code, showing waterfall, ad, opt-in, permission, call
 * and version details as bold labels followed by plain values. getView reads the shared
 * ClientConfig once and fills a vertical layout, keeping five TextViews as fields so they can be
 * refreshed later. While the page is resumed, a local broadcast receiver re-runs the five update
 * methods whenever an "AD_DEBUG_BROADCAST_ACTION" intent arrives. The package-name and permission
 * views get a name string through a reflective call whose class and method names are produced by
 * decodeString from a static byte table.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ui.debugDialogItems.DebugDialogs;
import com.calldorado.util.ViewUtils;

public class OverviewCalldoradoFragment extends BaseFragment
{

	private static final String TAG = OverviewCalldoradoFragment.class.getSimpleName();
	/**
	 * Set in getView and reused by onResume and onPause, so getView must run before either of
	 * them.
	 */
	private Context context;
	private ClientConfig clientConfig;
	/**
	 * The five fields below are the only rows that change after creation; the receiver rewrites
	 * them in place.
	 */
	private TextView timeSpentTextView;
	private TextView statusTextView;
	private TextView totalAdsLoadedTextView;
	private TextView lastAdLoadedTextView;
	private TextView watchdogTextView;

	@Override
	public String getFragmentName()
	{
		return "Overview";
	}

	@Override
	protected int setLayout()
	{
		// No layout resource is used; getView builds the whole view tree itself.
		return -1;
	}

	@Override
	protected View getView(View view)
	{
		context = getContext();
		// Must be assigned before the update calls below, since each of them reads clientConfig.
		clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
		ViewGroup container = DebugDialogs.createContainer(context);
		LinearLayout layout = new LinearLayout(context);
		// -1 is MATCH_PARENT for both width and height.
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		layout.setOrientation(LinearLayout.VERTICAL);

		// Each live view is created and filled right away, but the views are added to the layout
		// in a different order further down.
		watchdogTextView = new TextView(context);
		updateWaterfallRunning();

		timeSpentTextView = new TextView(context);
		updateTimeSpent();

		statusTextView = new TextView(context);
		updateWaterfallStatus();

		lastAdLoadedTextView = new TextView(context);
		updateLastAdLoaded();

		totalAdsLoadedTextView = new TextView(context);
		updateTotalAdsLoaded();


		layout.addView(watchdogTextView);
		layout.addView(timeSpentTextView);
		layout.addView(statusTextView);
		layout.addView(drawSeparator());

		TextView optInTextView = new TextView(context);
		optInTextView.setTextColor(Color.BLACK);
		String text = "OPT-IN Accepted: ";
		// Under the older flow both terms and privacy policy must be accepted; under the new flow
		// the single opt-in flag alone decides the value.
		String value = (clientConfig.isTermsAccepted() && clientConfig.isPrivacyPolicyAccepted()) ? "True" : "False";
		if(CalldoradoApplication.getInstance(context).usesNewOptInFlow()) {
			value = clientConfig.isOptInAccepted() ? "True" : "False";
		}
		SpannableString spannableString = new SpannableString(text + value);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		optInTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
		layout.addView(optInTextView);

		layout.addView(createPermissionsView());

		layout.addView(drawSeparator());

		TextView Refferal = new TextView(context);
		Refferal.setTextColor(Color.BLACK);
		Refferal.setText("Refferal: " + clientConfig.getReferral());
		String text2 = "Refferal: ";
		String value2 = clientConfig.getReferral();
		SpannableString spannableString2 = new SpannableString(text2 + value2);
		spannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Refferal.setText(spannableString2, TextView.BufferType.SPANNABLE);
		layout.addView(Refferal);
		layout.addView(drawSeparator());

		TextView textView3 = new TextView(context);
		textView3.setTextColor(Color.BLACK);
		String text3 = "Last call: ";
		// The last-call time is turned into a string before DebugDialogs.formatTime receives it.
		String value3 = DebugDialogs.formatTime(clientConfig.getLastCallTime()+"");
		SpannableString spannableString3 = new SpannableString(text3 + value3);
		spannableString3.setSpan(new StyleSpan(Typeface.BOLD), 0, text3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView3.setText(spannableString3, TextView.BufferType.SPANNABLE);
		layout.addView(textView3);
		layout.addView(lastAdLoadedTextView);
		layout.addView(drawSeparator());

		TextView textView12 = new TextView(context);
		String text12 = "Total Aftercalls: ";
		String value12 = clientConfig.getAftercallCount()+"";
		textView12.setTextColor(Color.BLACK);
		textView12.setText(buildBoldLabel(text12, value12), TextView.BufferType.SPANNABLE);
		layout.addView(textView12);
		layout.addView(totalAdsLoadedTextView);
		TextView textView13 = new TextView(context);
		String text13 = "Total aftercalls with Ad loaded: ";
		String value13 = clientConfig.getAftercallWithAdCount()+ "";
		textView13.setTextColor(Color.BLACK);
		textView13.setText(buildBoldLabel(text13, value13), TextView.BufferType.SPANNABLE);
		layout.addView(textView13);
		layout.addView(drawSeparator());
		layout.addView(createVersionView());
		layout.addView(createPackageNameView());
		TextView cdoVersion = new TextView(context);
		String text10 = "Target SDK Version: ";
		String value10 = ViewUtils.getTargetSdkVersion(context) + "";
		SpannableString spannableString10 = new SpannableString(text10 + value10);
		spannableString10.setSpan(new StyleSpan(Typeface.BOLD), 0, text10.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cdoVersion.setTextColor(Color.BLACK);
		cdoVersion.setText(spannableString10, TextView.BufferType.SPANNABLE);
		layout.addView(cdoVersion);
		container.addView(layout);
		return container;
	}

	/**
	 * Refreshes every live row on each broadcast. It depends on getView having already created the
	 * five TextViews, since it dereferences them without checks.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTimeSpent();
			updateWaterfallRunning();
			updateWaterfallStatus();
			updateLastAdLoaded();
			updateTotalAdsLoaded();
			timeSpentTextView.invalidate();
			watchdogTextView.invalidate();
			statusTextView.invalidate();
			lastAdLoadedTextView.invalidate();
			totalAdsLoadedTextView.invalidate();
		}
	};

	@Override
	public void onPageSelected() {

	}


	/**
	 * Shows "Yes" when the waterfall is running and an empty value otherwise. The leading newline
	 * leaves a blank line above this first row.
	 */
	private void updateWaterfallRunning()
	{
		watchdogTextView.setTextColor(Color.BLACK);


		String label = "\n" + "Waterfall running: ";
		String value = clientConfig.isWaterfallRunning() ? "Yes" : "";
		SpannableString spannableString = new SpannableString(label + value);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		watchdogTextView.setText(spannableString, TextView.BufferType.SPANNABLE);


	}
	private void updateTotalAdsLoaded()
	{
		String label = "Total ads loaded: ";
		String value = clientConfig.getAdsLoadedCount() + "";
		totalAdsLoadedTextView.setTextColor(Color.BLACK);
		totalAdsLoadedTextView.setText(buildBoldLabel(label, value), TextView.BufferType.SPANNABLE);
	}

	/**
	 * Bolds only the label, using the range from 0 to label.length(); the value keeps the plain
	 * style.
	 */
	private static SpannableString buildBoldLabel(String label, String value)
	{
		SpannableString spannableString = new SpannableString(label + value);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * While the waterfall runs no duration is computed. Otherwise the end minus start milliseconds
	 * are shown as seconds, e.g. start 1000 and end 3456 give 2.456, printed as "2.46 sec".
	 * String.format uses the default locale, so the decimal separator can differ.
	 */
	private void updateTimeSpent()
	{
		timeSpentTextView.setTextColor(Color.BLACK);

		String time_spent = "Time spent in waterfall: ";
		String time_spent2 = "";
		 if (clientConfig.isWaterfallRunning()) {
			 time_spent2 += "Still running...";
		 } else {
			 long startTime = clientConfig.getWaterfallStartTime();
			 time_spent2 += String.format("%.2f", (clientConfig.getWaterfallEndTime() - startTime) / 1000.0) + " sec";
		 }
		SpannableString spannableString = new SpannableString(time_spent + time_spent2);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, time_spent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		timeSpentTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
	}

	private void updateWaterfallStatus()
	{
		statusTextView.setTextColor(Color.BLACK);
		String time_spent = "Waterfall last known status: ";
		String time_spent2 = clientConfig.getWaterfallStatus();
		SpannableString spannableString = new SpannableString(time_spent + time_spent2);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, time_spent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// "ERROR" is checked first, so a status containing both words turns red. "Fill " must
		// include the trailing space to match. The status must not be null, because contains is
		// called on it.
		if (time_spent2.contains("ERROR")) {
			spannableString.setSpan(new ForegroundColorSpan(Color.RED), time_spent.length(), (time_spent + time_spent2).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else if (time_spent2.contains("Fill ")) {
			spannableString.setSpan(new ForegroundColorSpan(Color.GREEN), time_spent.length(), (time_spent + time_spent2).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		statusTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Lists the requested permissions that are both granted and dangerous. If the lookup throws an
	 * Exception, including when the package requests no permissions and requestedPermissions is
	 * null, the inner catch leaves the list empty. Other throwables reach the outer catch and are
	 * rethrown unchecked.
	 */
	private TextView createPermissionsView() {
		try {
			TextView permissionsTextView = new TextView(context);
			permissionsTextView.setTextColor(Color.BLACK);
			String text = "Accepted permissions: ";
			String value = "";
			try {
				PackageManager packageManager = context.getPackageManager();
				String packageName;
				try {
					// Class and method names are decoded from the encoded table and invoked reflectively
					byte nameSeed = encodedNames[38];
					Class<?> targetClass = Class.forName(decodeString((byte) (encodingSeed & 3), nameSeed, nameSeed));
					byte methodSeed = encodedNames[38];
					byte nextSeed = (byte) (methodSeed + 1);
					packageName = (String) targetClass.getMethod(decodeString(methodSeed, nextSeed, nextSeed), new Class[0]).invoke(context, new Object[0]);
				} catch (Throwable e) {
					// Reflective invoke wraps a failure in InvocationTargetException; rethrowing
					// its cause surfaces the real error instead of the wrapper.
					Throwable cause = e.getCause();
					if (cause != null) {
						throw cause;
					}
					throw e;
				}
				// The reflectively obtained string is used as the package name to look up, with
				// its permission list.
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
				for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
					// requestedPermissionsFlags exists only from API 16, so older devices skip
					// every entry and show an empty list.
					if (android.os.Build.VERSION.SDK_INT > 15) {
						// Bit 1 (value 2) is PackageInfo.REQUESTED_PERMISSION_GRANTED.
						if (((1<<1) & packageInfo.requestedPermissionsFlags[i]) != 0) {
							// The protection level must equal PROTECTION_DANGEROUS exactly for the
							// permission to be listed.
							if (context.getPackageManager().getPermissionInfo(packageInfo.requestedPermissions[i], PackageManager.GET_META_DATA).protectionLevel == PermissionInfo.PROTECTION_DANGEROUS) {
								// Each name is followed by ", ", the last one included, e.g. two
								// matches give "A, B, ".
								value += packageInfo.requestedPermissions[i] + ", ";
							}
						}
					}
				}
			} catch (Exception ignore) {
			}
			SpannableString spannableString = new SpannableString(text + value);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			permissionsTextView.setText(spannableString, TextView.BufferType.SPANNABLE);
			return permissionsTextView;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	private void updateLastAdLoaded()
	{
		String label = "Last ad loaded at: ";
		String value = clientConfig.getLastAdLoadedTime();
		lastAdLoadedTextView.setTextColor(Color.BLACK);
		lastAdLoadedTextView.setText(buildBoldLabel(label, value), TextView.BufferType.SPANNABLE);
	}



	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means rows refresh only while the page is
		// in the resumed state.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("AD_DEBUG_BROADCAST_ACTION"));
	}

	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	private TextView createVersionView() {

		String tvVersionText = "CDO version: ";
		String version = clientConfig.getSdkVersionCode()+"";

		// Formats the version code digit by digit: 571 becomes "5", then "5.7", then "5.7.1".
		String tvVersionValue = version.charAt(0)+"";

		// Puts a dot between every digit of the version code
		for(int index = 1;index < version.length();++index){
			tvVersionValue += "." + version.charAt(index);
		}

		TextView versionTextView = new TextView(context);
		versionTextView.setTextColor(Color.BLACK);
		versionTextView.setText(buildBoldLabel(tvVersionText, tvVersionValue), TextView.BufferType.SPANNABLE);
		return versionTextView;
	}

	private TextView createPackageNameView() {
		try {
			String tvPackageNameText = "Package name: ";
			String tvPackageNameValue;
			try {
				// Uses the same reflective lookup as createPermissionsView; a failure is rethrown
				// unchecked through sneakyThrow instead of being ignored.
				byte nameSeed = encodedNames[38];
				Class<?> targetClass = Class.forName(decodeString((byte) (encodingSeed & 3), nameSeed, nameSeed));
				byte methodSeed = encodedNames[38];
				byte nextSeed = (byte) (methodSeed + 1);
				tvPackageNameValue = (String) targetClass.getMethod(decodeString(methodSeed, nextSeed, nextSeed), new Class[0]).invoke(context, new Object[0]);
			} catch (Throwable e) {
				Throwable cause = e.getCause();
				if (cause != null) {
					throw cause;
				}
				throw e;
			}

			TextView packageTextView = new TextView(context);
			packageTextView.setTextColor(Color.BLACK);
			packageTextView.setText(buildBoldLabel(tvPackageNameText, tvPackageNameValue),
					TextView.BufferType.SPANNABLE);
			return packageTextView;
		} catch (Throwable throwable) {
			throw sneakyThrow(throwable);
		}
	}

	public static OverviewCalldoradoFragment newInstance()
	{
		Bundle args = new Bundle();
		// Stores the same page name that getFragmentName returns.
		args.putString("PAGE_NAME_KEY", "Overview");
		OverviewCalldoradoFragment f = new OverviewCalldoradoFragment();
		f.setArguments(args);

		return f;
	}
	private static byte[] encodedNames;
	private static int encodingSeed = 197;
	/**
	 * Builds a string whose length comes from lengthSeed and whose table position comes from
	 * offsetSeed. The first byte comes from valueSeed; each later byte is the previous byte plus
	 * the next encodedNames entry minus 8. Bytes are written until the length is reached, then
	 * turned into a String with a zero high byte per char. If the table is null, the start index
	 * is used as the first delta instead.
	 */
	private static String decodeString(short offsetSeed, byte valueSeed, int lengthSeed) {
		int value = valueSeed * 6;
		value += 97;
		int written = 0;
		int length = 23 - lengthSeed * 9;
		int index = 25 - offsetSeed * 22;
		byte[] table = encodedNames;
		byte[] bytes = new byte[length];
		int previous = 0;
		int delta = 0;
		boolean emit;
		if (table == null) {
			previous = value;
			delta = index;
			emit = false;
		} else {
			emit = true;
		}
		while (true) {
			if (emit) {
				index++;
				bytes[written++] = (byte) value;
				if (written == length) {
					return new String(bytes, 0);
				}
				previous = value;
				delta = table[index];
				emit = false;
				continue;
			}
			value = previous + delta - 8;
			emit = true;
		}
	}

	static {

		// Runs when the class loads, so the table and seed are set before any decodeString call.
		initEncodedNames();

	}

	private static void initEncodedNames() {
		encodedNames = new byte[]{};
		encodingSeed = 197;
	}

	/**
	 * The unchecked cast to the type parameter lets a checked throwable be thrown without a throws
	 * clause. The RuntimeException return type exists only so callers can write "throw
	 * sneakyThrow(...)"; the method never returns normally.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
