/*
 * Builds a scrollable debug screen entirely in code. It shows server-side and client-side feature
 * flags and lets a tester change the shared client config. onCreateView stacks sections separated
 * by dividers: a flag summary, send and update config buttons, a password-gated staging/production
 * toggle, and a demo-mode toggle that reconfigures the ad loading service cache. After those come
 * two rows of numbered selector buttons from createFanLayout and createClickZoneLayout, and
 * finally a dump of the whole config. Every control reads and writes the one ClientConfig held in
 * the config field. The selector rows keep their buttons in fields so that any click can reset its
 * siblings before highlighting itself.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.android.ui.debugDialogItems.DebugUtils;
import com.calldorado.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerCalldoradoFragment extends Fragment {

    /**
     * Used as the logging tag in the ad service connection callbacks below.
     */
    public static final String TAG = ServerCalldoradoFragment.class.getSimpleName();

    /**
     * Assigned from the container at the start of onCreateView; the row builders and several
     * listeners read it later, so they rely on onCreateView having run first.
     */
    Context context;

    /**
     * Resolved once, when the fragment object is constructed; config below is taken from it and is
     * the single object every section of the screen reads and writes.
     */
    final CalldoradoApplication application = CalldoradoApplication.getInstance(context);
    final ClientConfig config = application.getClientConfig();

    /**
     * Hold the five fan-row buttons, filled by index 0 to 4 in createFanLayout, so one click
     * handler can turn all of them black before marking its own button.
     */
    Button fanButton0, fanButton1, fanButton2, fanButton3, fanButton4;
    /**
     * zoneButtonDefault receives the button for index 0 through the switch's default branch;
     * indexes 1 to 5 go to the numbered fields.
     */
    Button zoneButtonDefault, zoneButton1, zoneButton2, zoneButton3, zoneButton4, zoneButton5;

    /**
     * Stores the page name "Server" under PAGE_NAME_KEY in the arguments bundle before handing the
     * fragment back.
     */
    public static ServerCalldoradoFragment newInstance() {
        Bundle arguments = new Bundle();
        arguments.putString("PAGE_NAME_KEY", "Server");
        ServerCalldoradoFragment pageFragment = new ServerCalldoradoFragment();
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes the context from the container, so this code expects a non-null container.
        context = container.getContext();

        // The vertical layout built below is placed inside this scroll container, which is what
        // the method returns.
        ViewGroup scrollView = DebugUtils.createScrollContainer(context);

        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView serverConfigTextView = new TextView(context);
        serverConfigTextView.setTextColor(Color.BLACK);
        // The first block prints the flags as the config reports them, with the P3 line read from
        // isInitialized. The second block computes each feature locally through
        // Util.areConditionsMet, comparing the accepted conditions against that feature's own
        // condition set. The text is built once, so later toggles on this screen do not change it
        // until the view is recreated.
        String serverConfigString =
            "\nFROM SERVER" +
            "\nTutela: " + config.isTutelaEnabled() +
            "\nMarsMedia: " + config.isMarsMediaEnabled() +
            "\nTenjin: " + config.isTenjinEnabled() +
            "\nP3: " + config.isInitialized() +
            "\n\nFROM CLIENT" +
            "\nTutela: " + Util.areConditionsMet(config.getAcceptedConditions(), config.getTutelaConditions()) +
            "\nMarsMedia: " + Util.areConditionsMet(config.getAcceptedConditions(), config.getMarsMediaConditions()) +
            "\nTenjin: " + Util.areConditionsMet(config.getAcceptedConditions(), config.getTenjinConditions()) +
            "\nP3: " + Util.areConditionsMet(config.getAcceptedConditions(), config.getP3Conditions());
        serverConfigTextView.setText(serverConfigString);
        layout.addView(serverConfigTextView);

        layout.addView(DebugUtils.createDivider(context));

        /*
            Send config to server
         */
        Button sendButton = new Button(getContext());
        sendButton.setText("Send config");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback disables the button and changes its label while the request runs,
                // then restores both in onFinished, so the button cannot start a second send
                // mid-request.
                DebugUtils.sendConfig(getContext(), new DebugUtils.ConfigRequestCallback() {
                    @Override
                    public void onStarted() {
                        sendButton.setEnabled(false);
                        sendButton.setText("Sending config...");
                    }

                    @Override
                    public void onFinished() {
                        sendButton.setEnabled(true);
                        sendButton.setText("Send config");
                    }
                });
            }
        });
        layout.addView(sendButton);

        // One row holding the debug-config label, its checkbox and the update button.
        LinearLayout horizontalLayout = new LinearLayout(getContext());
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        /*
            Debug config
         */
        TextView debugConfigTextView = new TextView(context);
        debugConfigTextView.setTextColor(Color.BLACK);
        debugConfigTextView.setText("Debug config");

        CheckBox debugConfigCheckbox = new CheckBox(getContext());
        // Starts from the stored debug flag; the listener writes each change straight back to
        // config with no confirmation.
        debugConfigCheckbox.setChecked(config.isDebugConfig());
        debugConfigCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.setDebugConfig(isChecked);
            }
        });

        Button getConfigButton = new Button(getContext());
        getConfigButton.setText("Update config");
        getConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same start/finish pattern as the send button: disabled and relabelled until the
                // update finishes.
                DebugUtils.updateConfig(getContext(), new DebugUtils.ConfigRequestCallback() {
                    @Override
                    public void onStarted() {
                        getConfigButton.setEnabled(false);
                        getConfigButton.setText("Getting config...");
                    }

                    @Override
                    public void onFinished() {
                        getConfigButton.setEnabled(true);
                        getConfigButton.setText("Update config");
                    }
                });
            }
        });

        horizontalLayout.addView(debugConfigTextView);
        horizontalLayout.addView(debugConfigCheckbox);
        horizontalLayout.addView(getConfigButton);
        layout.addView(horizontalLayout);

        layout.addView(DebugUtils.createDivider(context));

        /*
            Switch to staging/production
         */
        LinearLayout switchHorizontalLayout = new LinearLayout(getContext());
        switchHorizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The label names the action a change would take, not the current state: when staging is
        // checked, the label reads "Switch to production".
        final CheckBox staging = new CheckBox(getContext());
        staging.setChecked(config.isStaging());
        staging.setText(staging.isChecked() ? "Switch to production" : "Switch to staging");

        staging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // onRejected calls setChecked on this same box, which fires this listener again.
                // Example: config says production (false) and the user ticks the box, so isChecked
                // is true and the dialog opens. On rejection the box is set back to false, the
                // listener fires with false, matches config and returns here instead of opening
                // another dialog.
                if (isChecked == config.isStaging()) return;
                // Created before the dialog so that every exit path of the dialog can call it;
                // onAccepted applies the switch and onRejected restores the box from config.
                final PasswordCallback passwordCallback = new PasswordCallback() {
                    @Override
                    public void onAccepted() {
                        // The box is already in the requested state, so this call makes no change
                        // and fires no listener; the label is then updated to match.
                        staging.setChecked(isChecked);
                        staging.setText(isChecked ? "Switch to production" : "Switch to staging");

                        // The staging flag is saved first, then both URLs are chosen from
                        // isChecked, then the server addresses are reset after the URL fields have
                        // changed.
                        config.setStaging(isChecked);

                        CalldoradoApplication.trafficUrl = isChecked ? "https://staging-traffic.sdk.example" : "https://traffic.sdk.example";
                        config.setStatsUrl(isChecked ? "https://staging-traffic.sdk.example" : "https://stats.sdk.example/r/Report.ashx");
                        config.resetServerAddresses(false);
                    }

                    @Override
                    public void onRejected() {
                        // Puts the box back to the stored value; the guard at the top of the
                        // listener stops the re-fired event from reopening the dialog.
                        staging.setChecked(config.isStaging());
                    }
                };

                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setTitle("Restricted");
                alert.setMessage("Enter the password");

                // The input field is the dialog's only content view, and it is read when OK is
                // pressed.
                final EditText password = new EditText(getContext());
                alert.setView(password);

                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry becomes null; TextUtils.isEmpty treats null as empty, so
                        // both cases fall to the "Wrong empty" branch.
                        String tru = !TextUtils.isEmpty(password.getText().toString()) ?
                                password.getText().toString() :
                                null;

                        if (!TextUtils.isEmpty(tru)) {
                            // the expected password is the current date in ddMMEyy format
                            StringBuilder builder = new StringBuilder();
                            Date date = new Date();
                            // The pattern uses the device's default locale, and its E field is a
                            // day-name text, so the expected string depends on the locale as well
                            // as the day.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMEyy");

                            builder.append(simpleDateFormat.format(date));

                            // The comparison is exact and case-sensitive; any mismatch goes to
                            // onRejected, which reverts the checkbox.
                            if (builder.toString().equals(tru)) {
                                Toast.makeText(getContext(), "Match!", Toast.LENGTH_SHORT).show();
                                if (passwordCallback != null) {
                                    passwordCallback.onAccepted();
                                }
                            } else {
                                Toast.makeText(getContext(), "Wrong no match", Toast.LENGTH_SHORT).show();
                                if (passwordCallback != null) {
                                    passwordCallback.onRejected();
                                }
                            }
                        } else {
                            Toast.makeText(getContext(), "Wrong empty", Toast.LENGTH_SHORT).show();
                            if (passwordCallback != null) {
                                passwordCallback.onRejected();
                            }
                        }
                    }
                });
                // Cancelling the dialog, for example with the back key, goes through the cancel
                // listener to onRejected, so the checkbox returns to the stored value.
                alert.setCancelable(true);
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (passwordCallback != null) {
                            passwordCallback.onRejected();
                        }
                    }
                });
                alert.show();
            }
        });

        switchHorizontalLayout.addView(staging);
        layout.addView(switchHorizontalLayout);

        layout.addView(DebugUtils.createDivider(context));

        /*
            Demo mode
         */
        LinearLayout demoHorizontalLayout = new LinearLayout(getContext());
        demoHorizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Its initial state is read from config.isPremium(), while the listener writes
        // config.setDemoMode().
        final CheckBox demoCheckbox = new CheckBox(getContext());
        demoCheckbox.setChecked(config.isPremium());
        demoCheckbox.setText("Demo mode");
        demoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.setDemoMode(isChecked);

                if (isChecked) {
                    // When checked, the cache setting becomes -1 and the service is sent
                    // NEW_CACHE_SIZE. The loop then sends the REBOOT_INTENT command 20 times in a
                    // row.
                    config.setEnableCache(-1);

                    AdLoadingService.sendCommand(context, "NEW_CACHE_SIZE");

                    for (int i = 0; i < 20; i++) {
                        AdLoadingService.sendCommand(context, "REBOOT_INTENT");
                    }

                } else {
                    // When unchecked, the cache setting becomes 0. The service is then bound only
                    // long enough to get its instance and clear its cache.
                    config.setEnableCache(0);

                    Intent serviceIntent = new Intent(context, AdLoadingService.class);
                    context.bindService(serviceIntent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName className, IBinder iBinder) {
                            Logger.log(TAG, "binding to AdLoadingService to set debug time");
                            // Static flag on DebugActivity, set true on connect and false in
                            // onServiceDisconnected.
                            DebugActivity.adServiceBound = true;
                            // The cast relies on the service returning an
                            // AdLoadingService.LocalBinder from its bind call.
                            AdLoadingService adLoadingService = ((AdLoadingService.LocalBinder) iBinder).getService();

                            /*
                                empty the service's cache
                             */
                            adLoadingService.getCache().clear();
                            // These commands go out only after the cache has been cleared, each
                            // sent once here, unlike the 20 repeats on the checked path.
                            AdLoadingService.sendCommand(context, "NEW_CACHE_SIZE");
                            AdLoadingService.sendCommand(context, "REBOOT_INTENT");
                            // Unbinds with the same connection object that was passed to
                            // bindService, so the binding lasts only for this one clear-and-notify
                            // step.
                            context.unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            DebugActivity.adServiceBound = false;
                            Logger.log(TAG, "unbinding from AdLoadingService");
                        }
                    }, Context.BIND_AUTO_CREATE);
                }
            }
        });

        demoHorizontalLayout.addView(demoCheckbox);
        layout.addView(demoHorizontalLayout);

        layout.addView(DebugUtils.createDivider(context));
        // Both row builders read the context field, so they are called here, after onCreateView
        // has assigned it.
        layout.addView(createFanLayout());
        layout.addView(DebugUtils.createDivider(context));
        layout.addView(createClickZoneLayout());
        layout.addView(DebugUtils.createDivider(context));


        TextView configTextView = new TextView(context);
        configTextView.setTextColor(Color.BLACK);
        // A full textual dump of the config, taken once when the view is built.
        configTextView.setText(config.toString());
        layout.addView(configTextView);

        scrollView.addView(layout);

        return scrollView;
    }

    /**
     * Builds the fan row: a label plus five 40 dp wide buttons labelled 0 to 4. The button whose
     * number equals the stored fan number starts green and the rest start black. A click turns all
     * five black, turns the clicked one green and saves its number. If the stored number is
     * outside 0 to 4, no button starts green.
     */
    private LinearLayout createFanLayout() {
        LinearLayout fanOuterLayout = new LinearLayout(context);
        LinearLayout.LayoutParams oltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        fanOuterLayout.setLayoutParams(oltp);
        fanOuterLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams tltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setLayoutParams(tltp);
        textView.setText("FAN Layout: ");
        textView.setTextColor(Color.BLACK);
        fanOuterLayout.addView(textView);


        for (int i = 0; i < 5; i++) {
            // A final copy of the loop counter, so each click listener keeps its own number.
            final int index = i;
            // Util.dpToPx converts the 40 dp width to pixels for the current screen.
            LinearLayout.LayoutParams bltp = new LinearLayout.LayoutParams(Util.dpToPx(context, 40), LinearLayout.LayoutParams.WRAP_CONTENT);
            // Read inside the loop, but the same config value is compared against each button.
            int fanLayoutIndex = CalldoradoApplication.getInstance(context).getClientConfig().getFanNumber();
            Button button = new Button(context);
            button.setLayoutParams(bltp);
            button.setText(String.valueOf(index));
            if (fanLayoutIndex == i) {
                button.setTextColor(Color.GREEN);
            } else {
                button.setTextColor(Color.BLACK);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null checks cover fields that are still unassigned; once the loop has
                    // finished, all five are set.
                    if (fanButton0 != null) fanButton0.setTextColor(Color.BLACK);
                    if (fanButton1 != null) fanButton1.setTextColor(Color.BLACK);
                    if (fanButton2 != null) fanButton2.setTextColor(Color.BLACK);
                    if (fanButton3 != null) fanButton3.setTextColor(Color.BLACK);
                    if (fanButton4 != null) fanButton4.setTextColor(Color.BLACK);
                    button.setTextColor(Color.GREEN);
                    CalldoradoApplication.getInstance(context).getClientConfig().setFanNumber(index);
                }
            });

            // Saves the button in the field for its index so that other buttons' listeners can
            // reach it.
            switch (i) {
                case 0:
                    fanButton0 = button;
                    break;
                case 1:
                    fanButton1 = button;
                    break;
                case 2:
                    fanButton2 = button;
                    break;
                case 3:
                    fanButton3 = button;
                    break;
                case 4:
                    fanButton4 = button;
                    break;
            }
            fanOuterLayout.addView(button);
        }
        return fanOuterLayout;
    }

    /**
     * Builds a second row of six buttons labelled 0 to 5, in the same way as the fan row. The
     * starting highlight compares against getPermissionRequests(), while a click saves the index
     * with setFbClickZone(). Example: if getPermissionRequests() returns 3, button "3" starts
     * green; clicking "5" leaves only "5" green and stores 5.
     */
    private LinearLayout createClickZoneLayout() {
        LinearLayout clickZoneLayout = new LinearLayout(context);
        LinearLayout.LayoutParams oltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        clickZoneLayout.setLayoutParams(oltp);
        clickZoneLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams tltp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setLayoutParams(tltp);
        textView.setText("FAN Click Zones: ");
        textView.setTextColor(Color.BLACK);
        clickZoneLayout.addView(textView);


        for (int i = 0; i < 6; i++) {
            final int index = i;
            LinearLayout.LayoutParams bltp = new LinearLayout.LayoutParams(Util.dpToPx(context, 40), LinearLayout.LayoutParams.WRAP_CONTENT);
            // Read on each pass, but only the button whose index matches is coloured green.
            int clickZoneIndex = CalldoradoApplication.getInstance(context).getClientConfig().getPermissionRequests();
            final Button button = new Button(context);
            button.setLayoutParams(bltp);
            button.setText(String.valueOf(index));
            if (clickZoneIndex == i) {
                button.setTextColor(Color.GREEN);
            } else {
                button.setTextColor(Color.BLACK);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (zoneButtonDefault != null) zoneButtonDefault.setTextColor(Color.BLACK);
                    if (zoneButton1 != null) zoneButton1.setTextColor(Color.BLACK);
                    if (zoneButton2 != null) zoneButton2.setTextColor(Color.BLACK);
                    if (zoneButton3 != null) zoneButton3.setTextColor(Color.BLACK);
                    if (zoneButton4 != null) zoneButton4.setTextColor(Color.BLACK);
                    if (zoneButton5 != null) zoneButton5.setTextColor(Color.BLACK);
                    button.setTextColor(Color.GREEN);
                    CalldoradoApplication.getInstance(context).getClientConfig().setFbClickZone(index);
                }
            });
            // Index 0 has no case of its own and is stored through default into zoneButtonDefault.
            switch (i) {
                case 1:
                    zoneButton1 = button;
                    break;
                case 2:
                    zoneButton2 = button;
                    break;
                case 3:
                    zoneButton3 = button;
                    break;
                case 4:
                    zoneButton4 = button;
                    break;
                case 5:
                    zoneButton5 = button;
                    break;
                default:
                    zoneButtonDefault = button;
                    break;
            }
            clickZoneLayout.addView(button);
        }
        return clickZoneLayout;
    }

    /**
     * The two outcomes of the staging password dialog: a matching entry leads to onAccepted, while
     * a wrong entry, an empty entry or a cancel leads to onRejected.
     */
    interface PasswordCallback {
        void onAccepted();

        void onRejected();
    }
}
