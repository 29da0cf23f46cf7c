/*
 * Builds a debug settings page entirely in code, with no layout resource, that shows and edits the
 * shared client configuration object. getView stacks several sections vertically, separated by
 * dividers: a summary of remote, user-accepted and install-protection condition flags; send and
 * update config buttons; a staging/production switch guarded by a password dialog; a demo-mode
 * switch that reschedules ad loading; and two rows of numbered buttons for layout and zone
 * choices. Every handler writes straight to the same config instance held in a field. The summary
 * view reads one string through reflection, using names rebuilt at runtime by decodeString from a
 * static byte table.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger2;
import com.calldorado.android.ad.AdLoadingJobService;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.android.ui.debugDialogItems.DebugDialogs;
import com.calldorado.util.ViewUtils;

public class ServerFragment extends BaseFragment {

	/**
	 * Assigned from getContext() at the start of getView, so helper methods that read it must run
	 * after that assignment.
	 */
	Context context;
	public static final String TAG = ServerFragment.class.getSimpleName();
	/**
	 * Created once, when the fragment is constructed, and reused by every listener below through
	 * the config field.
	 */
	final CalldoradoApplication app = CalldoradoApplication.getInstance(context);
	final ClientConfig config = app.getClientConfig();
	/**
	 * One reference per layout button, filled by createFanLayoutRow, so any button's click handler
	 * can reset the colour of the others.
	 */
	Button fanSpeedButton0;
	Button fanSpeedButton1;
	Button fanSpeedButton2;
	Button fanSpeedButton3;
	Button fanSpeedButton4;

	/**
	 * Zone button references filled by createFanZonesRow; zoneButtonDefault holds the button for
	 * index 0.
	 */
	Button zoneButtonDefault;
	Button zoneButton1;
	Button zoneButton2;
	Button zoneButton3;
	Button zoneButton4;
	Button zoneButton5;

	/**
	 * Returns -1 rather than a layout resource id; getView builds all views in code instead.
	 */
	@Override
	protected int setLayout() {
		return -1;
	}

	/**
	 * The incoming view argument is ignored; a new view tree is built on every call and returned
	 * inside the DebugDialogs container.
	 */
	@Override
	protected View getView(View view) {

		// Must come first because buildConfigSummaryView, createFanLayoutRow and createFanZonesRow
		// all read this field.
		context = getContext();

		ViewGroup debugDialog = DebugDialogs.createContainer(context);

		final LinearLayout parent = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		parent.setLayoutParams(layoutParams);
		parent.setOrientation(LinearLayout.VERTICAL);

		// Config summary.
		parent.addView(buildConfigSummaryView());
		parent.addView(drawSeparator());

		// Send config.
		final Button sendButton = new Button(getContext());
		sendButton.setText("Send config");
		// While a send is running, the button is disabled and relabelled through the listener's
		// onStart, then restored in onFinish, so repeat taps are blocked until the request ends.
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DebugDialogs.sendConfig(getContext(), new DebugDialogs.DebugDialogListener() {
					@Override
					public void onStart() {
						sendButton.setEnabled(false);
						sendButton.setText("Sending config...");
					}

					@Override
					public void onFinish() {
						sendButton.setEnabled(true);
						sendButton.setText("Send config");
					}
				});
			}
		});
		parent.addView(sendButton);


		// Debug config.
		final LinearLayout debugConfig = new LinearLayout(getContext());
		debugConfig.setOrientation(LinearLayout.HORIZONTAL);
		final TextView debugConfigTextView = new TextView(context);
		debugConfigTextView.setTextColor(Color.BLACK);
		debugConfigTextView.setText(" Debug config");
		final CheckBox debugConfigCheckbox = new CheckBox(getContext());
		// Starts from the stored flag; each toggle writes straight back to config with no
		// confirmation.
		debugConfigCheckbox.setChecked(config.isDebugConfig());
		// setButtonTintList exists only from API 21; both state entries map to dark grey, so the
		// box looks the same checked or unchecked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			debugConfigCheckbox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}}, new int[]{Color.DKGRAY, Color.DKGRAY}));
		}
		debugConfigCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				config.setDebugConfig(isChecked);
			}
		});
		final Button debugConfigRequestButton = new Button(getContext());
		debugConfigRequestButton.setText("Update config");
		// Same disable-and-relabel pattern as the send button, but it asks DebugDialogs to fetch
		// config instead.
		debugConfigRequestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DebugDialogs.requestConfig(getContext(), new DebugDialogs.DebugDialogListener() {
					@Override
					public void onStart() {
						debugConfigRequestButton.setEnabled(false);
						debugConfigRequestButton.setText("Getting config...");
					}

					@Override
					public void onFinish() {
						debugConfigRequestButton.setEnabled(true);
						debugConfigRequestButton.setText("Update config");
					}
				});
			}
		});
		debugConfig.addView(debugConfigTextView);
		debugConfig.addView(debugConfigCheckbox);
		debugConfig.addView(debugConfigRequestButton);
		parent.addView(debugConfig);
		parent.addView(drawSeparator());

		// Switch between staging and production server.
		final LinearLayout stagingLayout = new LinearLayout(getContext());
		stagingLayout.setOrientation(LinearLayout.HORIZONTAL);
		final CheckBox stagingCheckBox = new CheckBox(getContext());
		stagingCheckBox.setChecked(this.config.isStaging());
		stagingCheckBox.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			stagingCheckBox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}}, new int[]{Color.DKGRAY, Color.DKGRAY}));
		}
		// The label names the opposite target: a checked box means staging is active, so it offers
		// production.
		stagingCheckBox.setText(stagingCheckBox.isChecked() ? "Switch to production" : "Switch to staging");
		stagingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// Guards against re-entry: onRejected calls setChecked(!isChecked), which fires
				// this listener again with a value equal to the stored flag, and this return stops
				// a second password dialog from opening. The box is left in its new state until
				// the dialog resolves.
				if (isChecked == config.isStaging()) {
					return;
				}
				// Only onAccepted changes config; onRejected just puts the box back, which brings
				// it into line with the unchanged stored flag.
				final PasswordCallback callback = new PasswordCallback() {
					@Override
					public void onAccepted() {
						stagingCheckBox.setChecked(isChecked);
						stagingCheckBox.setText(isChecked ? "Switch to production" : "Switch to staging");
						// Switches the static traffic URL and the stats URL between their staging
						// and production values together, then clears the config-loaded flag so
						// the current config is no longer marked as loaded.
						config.setStaging(isChecked);
						CalldoradoApplication.trafficUrl = isChecked ? "https://staging-traffic.example" : "https://traffic.example";
						config.setStatsUrl(isChecked ? "https://staging-traffic.example" : "https://stats.example/r/Report.ashx");
						config.setConfigLoaded(false);
					}

					@Override
					public void onRejected() {
						stagingCheckBox.setChecked(!isChecked);
					}
				};

				// The dialog is the only way to reach onAccepted; OK with wrong or empty text, and
				// a cancel, each lead to onRejected.
				AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
				alert.setTitle("Restricted");
				alert.setMessage("Enter the password");

				// Set an EditText view to get user input
				final EditText input = new EditText(getContext());
				alert.setView(input);

				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String yo = input.getText().toString();
						if(!TextUtils.isEmpty(yo)) {
							StringBuilder builder = new StringBuilder();
							Date c = new Date();
							// The expected password is the current date formatted with pattern
							// ddMMEyy (day, month, short weekday name, two-digit year), so it
							// changes daily and depends on the default locale's weekday names.
							SimpleDateFormat df = new SimpleDateFormat("ddMMEyy");
							builder.append(df.format(c));
							// A plain string comparison, so the typed text must match the
							// formatted date exactly, including case.
							if(builder.toString().equals(yo)){
								Toast.makeText(getContext(), "Match!", Toast.LENGTH_SHORT).show();
								if(callback != null) {
									callback.onAccepted();
								}
							} else{
								Toast.makeText(getContext(),"Wrong no match" , Toast.LENGTH_SHORT).show();
								if(callback != null) {
									callback.onRejected();
								}
							}
						} else {
							// Empty input is rejected before any date formatting, with its own
							// toast message.
							Toast.makeText(getContext(),"Wrong empty" , Toast.LENGTH_SHORT).show();
							if(callback != null) {
								callback.onRejected();
							}
						}

					}
				});
				alert.setCancelable(true);
				// Back or tapping outside the dialog counts as a rejection, so the checkbox never
				// stays in a state that differs from config.
				alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(callback != null) {
							callback.onRejected();
						}
					}
				});
				alert.show();
			}
		});
		stagingLayout.addView(stagingCheckBox);

		parent.addView(stagingLayout);
		parent.addView(drawSeparator());

		// Enable/disable demo mode.
		final LinearLayout demoLayout = new LinearLayout(getContext());
		demoLayout.setOrientation(LinearLayout.HORIZONTAL);
		final CheckBox demoCheckbox = new CheckBox(getContext());
		demoCheckbox.setChecked(config.isDemoMode());
		demoCheckbox.setText("Demo mode ");
		demoCheckbox.setTextColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			demoCheckbox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}}, new int[]{Color.DKGRAY, Color.DKGRAY}));
		}
		demoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The demo flag is stored first; the debug-time value then differs by direction:
				// -1 when enabling, 0 when disabling.
				config.setDemoMode(isChecked);

				// enable: debug time = -1
				// disable: debug time = 0.
				if (isChecked) {
					config.setDebugTime(-1);
					// The ad cache takes the updated config before ad loading is triggered, so the
					// scheduled loads see the new debug time.
					CalldoradoApplication.getInstance(context).getAdCache().applyConfig(config);
					// Requests ad loading twenty times in a row, through the job scheduler on API
					// 23 and up and through a started service below that.
					for(int i = 0; i < 20; i++) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							AdLoadingJobService.scheduleAdLoadingJob(context, "REBOOT_INTENT");
						} else {
							AdLoadingService.startWithAction(context, "REBOOT_INTENT");
						}
					}
				} else {
					// Below API 21 the reset goes through a bound AdLoadingService; on newer
					// versions only a log line is written after the debug time is cleared.
					config.setDebugTime(0);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						Intent intent = new Intent(context, AdLoadingService.class);
						// BIND_AUTO_CREATE creates the service if it is not running; the cache is
						// cleared and re-configured only after the connection arrives.
						context.bindService(intent, new ServiceConnection() {
							@Override
							public void onServiceConnected(ComponentName name, IBinder service) {

								Logger2.debug(TAG, "binding to AdLoadingService to set debug time");
								// Static flag on DebugActivity records the binding so other code
								// can see it; onServiceDisconnected clears it again.
								DebugActivity.adServiceBound = true;
								CalldoradoApplication.getInstance(context).getAdCache().clear();
								CalldoradoApplication.getInstance(context).getAdCache().applyConfig(config);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									AdLoadingJobService.scheduleAdLoadingJob(context, "REBOOT_INTENT");
								} else {
									AdLoadingService.startWithAction(context, "REBOOT_INTENT");
									// Unbinds right after starting the service, so the binding
									// lasts only long enough to run this reset.
									context.unbindService(this);
								}
							}

							@Override
							public void onServiceDisconnected(ComponentName name) {
								// Called only when the connection is lost unexpectedly, not after
								// the explicit unbindService above.
								DebugActivity.adServiceBound = false;
								Logger2.debug(TAG, "unbinding from AdLoadingService");
							}
						}, Context.BIND_AUTO_CREATE);
					} else {
						Logger2.debug(TAG, "Nothing in demo-mode when above lollipop here");
					}

				}
			}
		});
		demoLayout.addView(demoCheckbox);

		parent.addView(demoLayout);

		parent.addView(drawSeparator());
		// FAN layout selection.
		parent.addView(createFanLayoutRow());

		parent.addView(drawSeparator());
		// FAN zone selection.
		parent.addView(createFanZonesRow());

		parent.addView(drawSeparator());
		// Print current config.
		TextView configLabel = new TextView(context);
		configLabel.setTextColor(Color.BLACK);
		// Shows the config's toString as it was when the view was built; later toggles do not
		// refresh this text.
		configLabel.setText(config.toString());
		parent.addView(configLabel);

		debugDialog.addView(parent);
		return debugDialog;
	}

	@Override
	public void onPageSelected() {

	}

	/**
	 * Stores the page name under PAGE_NAME_KEY in the arguments bundle, matching getFragmentName.
	 */
	public static ServerFragment newInstance() {
		Bundle args = new Bundle();
		args.putString("PAGE_NAME_KEY", "Server");
		ServerFragment fragment = new ServerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Any failure in here, including a checked exception from reflection, escapes unchecked
	 * through sneakyThrow, so callers get the original exception type without a throws clause.
	 */
	private View buildConfigSummaryView() {
		try {
			TextView result = new TextView(context);
			result.setTextColor(Color.BLACK);
			StringBuilder builder = new StringBuilder();
			builder.append("3rd party default conditions:\n");
			String defaultCondition;
			try {
				// Reflective lookup of a String value on the context, class and method names are encoded.
				byte first = stringTable[38];
				// Class and method names come from decodeString at runtime; the method is called
				// with no arguments on the context and its result is cast to String.
				Class<?> contextClass = Class.forName(decodeString(first, (byte) (first + 1), stringTable[38]));
				byte tableNum = (byte) (stringTable[8] - 1);
				byte size = stringTable[38];
				defaultCondition = (String) contextClass.getMethod(decodeString(tableNum, size, (byte) (size + 1))).invoke(context);
			} catch (Throwable t) {
				// Reflection wraps errors thrown by the invoked method; the cause is rethrown when
				// present, so the real error surfaces instead of the wrapper.
				Throwable cause = t.getCause();
				if (null != cause) {
					throw cause;
				} else {
					throw t;
				}
			}
			// One comparison result is reused for most rows of the install-protection section
			// below.
			boolean installProtect = defaultCondition.equals(config.getInstallProtectionValue());
			builder.append("\n");
			builder.append("FROM SERVER (remote switch)\n");
			builder.append("Tutela: ").append(config.getTutelaRemoteSwitch()).append("\n");
			builder.append("MarsMedia: ").append(config.getMarsMediaRemoteSwitch()).append("\n");
			builder.append("Tenjin: ").append(config.getTenjinRemoteSwitch()).append("\n");
			builder.append("P3: ").append(config.getP3RemoteSwitch()).append("\n");
			builder.append("Cuebiq: ").append(config.getCuebiqRemoteSwitch()).append("\n");
			builder.append("\n");
			builder.append("FROM CLIENT (accepted by user)\n");
			// The user-accepted rows each check one provider's condition key against the same
			// accepted-conditions value.
			builder.append("Tutela: ").append(ViewUtils.isAccepted(config.getAcceptedConditions(), config.getTutelaConditionKey())).append("\n");
			builder.append("MarsMedia: ").append(ViewUtils.isAccepted(config.getAcceptedConditions(), config.getMarsMediaConditionKey())).append("\n");
			builder.append("Tenjin: ").append(ViewUtils.isAccepted(config.getAcceptedConditions(), config.getTenjinConditionKey())).append("\n");
			builder.append("P3: ").append(ViewUtils.isAccepted(config.getAcceptedConditions(), config.getP3ConditionKey())).append("\n");
			builder.append("Cuebiq: ").append(ViewUtils.isAccepted(config.getAcceptedConditions(), config.getCuebiqConditionKey())).append("\n");
			builder.append("\n");
			builder.append("FROM INSTALL PROTECTION (first wins)\n");
			// Every row here prints installProtect except one, which always prints true.
			builder.append("Tutela: ").append(installProtect).append("\n");
			builder.append("MarsMedia: ").append(installProtect).append("\n");
			builder.append("Tenjin: ").append(true).append("\n");
			builder.append("P3: ").append(installProtect).append("\n");
			builder.append("Cuebiq: ").append(installProtect);
			result.setText(builder.toString());
			return result;
		} catch (Throwable t) {
			// Declared to return a RuntimeException so this line can use throw and satisfy the
			// compiler; sneakyThrow itself always throws.
			throw sneakyThrow(t);
		}
	}

	@Override
	public String getFragmentName() {
		return "Server";
	}

	/**
	 * Builds a label and five buttons, 0 to 4, and keeps at most one green at a time, the one
	 * matching the stored layout value.
	 */
	private LinearLayout createFanLayoutRow() {
		final LinearLayout fanSettingsRow = new LinearLayout(context);
		fanSettingsRow.setLayoutParams(
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		fanSettingsRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tv_fanlayout = new TextView(context);
		tv_fanlayout.setLayoutParams(params);
		tv_fanlayout.setText("FAN Layout: ");
		tv_fanlayout.setTextColor(Color.BLACK);
		fanSettingsRow.addView(tv_fanlayout);

		for (int i = 0; i < 5; i++) {

			// Copied into a final local so each click listener captures its own index rather than
			// the changing loop variable.
			final int buttonTag = i;
			LinearLayout.LayoutParams layoutParamss = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 40),
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// Read from the application singleton on every pass; if the stored value is outside 0
			// to 4, no button starts green.
			int settedFanSpeed = CalldoradoApplication.getInstance(context).getClientConfig().getFanLayout();

			final Button fanButton = new Button(context);
			fanButton.setLayoutParams(layoutParamss);
			fanButton.setText(String.valueOf(buttonTag));

			if (settedFanSpeed == buttonTag) {
				fanButton.setTextColor(Color.GREEN);
			} else {
				fanButton.setTextColor(Color.WHITE);
			}

			fanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets all five buttons to white before the tapped one turns green; the null
					// checks only matter if a tap arrives before the loop has assigned every
					// field.
					if (fanSpeedButton0 != null) {
						fanSpeedButton0.setTextColor(Color.WHITE);
					}
					if (fanSpeedButton1 != null) {
						fanSpeedButton1.setTextColor(Color.WHITE);
					}
					if (fanSpeedButton2 != null) {
						fanSpeedButton2.setTextColor(Color.WHITE);
					}
					if (fanSpeedButton3 != null) {
						fanSpeedButton3.setTextColor(Color.WHITE);
					}
					if (fanSpeedButton4 != null) {
						fanSpeedButton4.setTextColor(Color.WHITE);
					}
					fanButton.setTextColor(Color.GREEN);

					// The tapped button's index is saved as the layout value right away, with no
					// separate confirm step.
					CalldoradoApplication.getInstance(context).getClientConfig().setFanLayout(buttonTag);
				}
			});
			// Fills the field that matches the index so later clicks can reset its colour.
			switch (i) {
				case 0:
					fanSpeedButton0 = fanButton;
					break;
				case 1:
					fanSpeedButton1 = fanButton;
					break;
				case 2:
					fanSpeedButton2 = fanButton;
					break;
				case 3:
					fanSpeedButton3 = fanButton;
					break;
				case 4:
					fanSpeedButton4 = fanButton;
					break;
			}
			fanSettingsRow.addView(fanButton);

		}
		return fanSettingsRow;
	}

	/**
	 * Same pattern as createFanLayoutRow, but with six buttons, 0 to 5, bound to the stored zone
	 * value.
	 */
	private LinearLayout createFanZonesRow() {
		final LinearLayout fanZonesRow = new LinearLayout(context);
		fanZonesRow.setLayoutParams(
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		fanZonesRow.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView tv_fanzone = new TextView(context);
		tv_fanzone.setLayoutParams(params);
		tv_fanzone.setText("FAN Zones: ");
		tv_fanzone.setTextColor(Color.BLACK);
		fanZonesRow.addView(tv_fanzone);

		for (int i = 0; i < 6; i++) {

			final int buttonTag = i;
			LinearLayout.LayoutParams layoutParamss = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 40),
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// A stored zone outside 0 to 5 leaves every button white until one is tapped.
			int settedFanZone = CalldoradoApplication.getInstance(context).getClientConfig().getFanZone();

			final Button fanButton = new Button(context);
			fanButton.setLayoutParams(layoutParamss);
			fanButton.setText(String.valueOf(buttonTag));

			if (settedFanZone == buttonTag) {
				fanButton.setTextColor(Color.GREEN);
			} else {
				fanButton.setTextColor(Color.WHITE);
			}

			fanButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears all six zone buttons to white, then marks the tapped one green and
					// saves its index as the zone.
					if (zoneButtonDefault != null) {
						zoneButtonDefault.setTextColor(Color.WHITE);
					}
					if (zoneButton1 != null) {
						zoneButton1.setTextColor(Color.WHITE);
					}
					if (zoneButton2 != null) {
						zoneButton2.setTextColor(Color.WHITE);
					}
					if (zoneButton3 != null) {
						zoneButton3.setTextColor(Color.WHITE);
					}
					if (zoneButton4 != null) {
						zoneButton4.setTextColor(Color.WHITE);
					}
					if (zoneButton5 != null) {
						zoneButton5.setTextColor(Color.WHITE);
					}
					fanButton.setTextColor(Color.GREEN);

					CalldoradoApplication.getInstance(context).getClientConfig().setFanZone(buttonTag);
				}
			});

			// Index 0 goes to zoneButtonDefault through the default branch, since no case 0
			// exists.
			switch (i) {
				case 1:
					zoneButton1 = fanButton;
					break;
				case 2:
					zoneButton2 = fanButton;
					break;
				case 3:
					zoneButton3 = fanButton;
					break;
				case 4:
					zoneButton4 = fanButton;
					break;
				case 5:
					zoneButton5 = fanButton;
					break;
				default:
					zoneButtonDefault = fanButton;
					break;
			}
			fanZonesRow.addView(fanButton);

		}
		return fanZonesRow;

	}

	/**
	 * Callback triggered after password interaction.
	 */
	interface PasswordCallback {
		/**
		 * Called by the password dialog: onAccepted on a matching entry, onRejected on a wrong
		 * entry, an empty entry or a cancel.
		 */
		void onAccepted();
		void onRejected();
	}

	/**
	 * Byte table filled by the static initializer; it supplies both decodeString arguments and its
	 * per-character steps.
	 */
	private static byte[] stringTable;
	private static int stringKey;

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T { throw (T) thrown; }

	static {
		// Runs once when the class loads, so the table is ready before any instance calls
		// buildConfigSummaryView.
		stringTable = new byte[]{125, -40, -99, -49, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14, -62, 29, 52, 7, 14,
				-7, 27, 4, 6, 23, -28, 25, 10, 16, -2, 14, 6, -15, 27, 20, 0};
		stringKey = 68;
	}

	/**
	 * Rebuilds a string one character at a time from the static table; the three arguments pick
	 * the length, the first character and the starting table index.
	 */
	private static String decodeString(byte tableNum, byte size, int offset) {
		byte[] table = stringTable;
		// The first character code is derived from offset; for example, offset 1 gives 6 + 97 =
		// 103.
		int current = 6 * offset + 97;
		// Output length falls by nine for each step of tableNum; for example, tableNum 1 gives 23
		// - 9 = 14 characters.
		int length = 23 - 9 * tableNum;
		int written = 0;
		// Starting table index; for example, size 1 gives 26 - 22 = 4.
		int index = 26 - 22 * size;
		final byte[] result = new byte[length];
		int previous = 0;
		int delta = 0;
		boolean emit;
		// With a table present, the loop starts in the emit state, so the first character written
		// is current.
		if (table == null) {
			previous = length;
			delta = current;
			emit = false;
		} else {
			emit = true;
		}

		while ( true ) {
			// Each emit writes the low byte of current, stops once length bytes are written, and
			// otherwise loads the next step from the table.
			if ( emit ) {
				result[written++] = ( byte ) current;

				// Uses the String(byte[], int hibyte) constructor with hibyte 0, so each byte
				// becomes one character with its high bits cleared.
				if ( written == length ) {
					return new String( result, 0 );
				}
				previous = current;
				delta = table[index];
				emit = false;
				continue;
			}

			index++;
			// Each next character is the previous one plus the table step minus 8; for example,
			// previous 103 with step 10 gives 105.
			current = previous + delta - 8;
			emit = true;
		}
	}
}
