/*
 * Builds the Server page of the debug dialog in code: a scroll view holding a vertical column of
 * controls, each made by its own create method and separated by drawn lines. Most controls read
 * their starting state from Configs when the page is built and write back to it when toggled. The
 * staging switch is gated by a password dialog whose outcome comes back through PasswordListener.
 * The FAN layout and zone rows keep their buttons in fields so that a click on one can turn its
 * siblings white before it highlights itself.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.PermissionsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.calldorado.ui.debug_dialog_items.DebugUtils;

public class ServerFragment extends BaseDebugFragment {

    /**
     * Log tag, also used by the debug service connection when it binds and unbinds.
     */
    public static final String TAG = "ServerFragment";
    final CalldoradoApplication application;
    /**
     * Every create method reads and writes its settings through this one Configs object.
     */
    final Configs configs;
    /**
     * Assigned from getContext() at the start of setupComposeView; every create method builds
     * views with it, so they must run after that assignment.
     */
    Context context;
    /**
     * One field per FAN layout button, filled by createLayoutButton by index, so a click on any
     * button can turn the other four white.
     */
    private Button layoutButton0;
    private Button layoutButton1;
    private Button layoutButton2;
    private Button layoutButton3;
    private Button layoutButton4;

    /**
     * One field per FAN zone button, indices 0 to 6, filled by createZoneButton so a click on any
     * button can reset the other six.
     */
    private Button zoneButton0;
    private Button zoneButton1;
    private Button zoneButton2;
    private Button zoneButton3;
    private Button zoneButton4;
    private Button zoneButton5;
    private Button zoneButton6;


    public ServerFragment() {
        application = CalldoradoApplication.getInstance(context);
        configs = application.getConfigs();
    }

    /**
     * Returns a button whose click shows the debug server config text in a dialog with a Close
     * button. The text is fetched inside the click handler, so it shows the value at click time,
     * not the value when the page was built.
     */
    private View createServerReplyView() {
        Button serverReplyBtn = new Button(context);
        serverReplyBtn.setText("Get full server reply");
        serverReplyBtn.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Server Reply");
            builder.setMessage(CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().getServerConfigForDebug());
            //Set buttons
            builder.setPositiveButton("Close", (dialog, id) -> dialog.dismiss());
            builder.setCancelable(true);
            builder.show();
        });

        return serverReplyBtn;
    }

    @Override
    protected int getLayoutResId() {
        return ScrollView.LayoutParams.MATCH_PARENT;
    }

    /**
     * Builds the whole page. Every section is created fresh on each call, so each section's
     * initial state is read from the configs at that moment.
     */
    @Override
    protected View setupComposeView(View view) {
        // Must come first, because every create method below uses context to construct its views.
        context = getContext();
        ScrollView scrollView = DebugUtils.createScrollContainer(context);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Sections appear on screen top to bottom in the order they are added here, so reordering
        // these lines reorders the page.
        mainLayout.addView(createServerReplyView());
        mainLayout.addView(createConditionsView());
        mainLayout.addView(drawSeparator());
        mainLayout.addView(drawSeparator());
        mainLayout.addView(drawSeparator());
        mainLayout.addView(createDebugConfigView());
        mainLayout.addView(drawSeparator());

        mainLayout.addView(createAftercallLayoutView());
        mainLayout.addView(drawSeparator());
        mainLayout.addView(createSupportEmailView());
        mainLayout.addView(drawSeparator());
        mainLayout.addView(createStagingSwitchView());
        mainLayout.addView(drawSeparator());
        mainLayout.addView(createDemoModeView());
        mainLayout.addView(drawSeparator());

        mainLayout.addView(createDelayedResponseView());
        mainLayout.addView(drawSeparator());

        mainLayout.addView(createFanLayoutView());
        mainLayout.addView(drawSeparator());

        mainLayout.addView(createFanZonesView());

        scrollView.addView(mainLayout);

        return scrollView;
    }

    /**
     * Factory that stores the page name in the arguments Bundle under PAGE_NAME_KEY before
     * returning the fragment.
     */
    public static ServerFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Server");
        ServerFragment fragment = new ServerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Row with a checkbox bound to the debug-config flag, followed by its label. The box starts
     * from the stored flag, and each change is written straight back with the new checked state.
     */
    private View createDebugConfigView() {


        LinearLayout mainLinearLayout = new LinearLayout(getContext());
        mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView debugConfigBtn;
        {
            debugConfigBtn = new TextView(context);
            debugConfigBtn.setTextColor(Color.BLACK);
            debugConfigBtn.setText(" Debug config");
        }

        CheckBox checkBox = new CheckBox(getContext());
        checkBox.setChecked(configs.getDebugConfig().isDebugConfig());
        // setButtonTintList exists only from API 21, so older devices keep the default checkbox
        // tint. Both colours in the list are dark gray, so the tint is the same whichever state
        // entry matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkBox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}},
                    new int[]{Color.DKGRAY, Color.DKGRAY}));
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                configs.getDebugConfig().setDebugConfig(checked);
            }
        });

        // Created but not added to the layout
        Button updateButton = new Button(getContext());
        updateButton.setText("Update config");
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DebugUtils.registerListener(getContext(), new DebugUtils.InvestigationListener() {});
            }
        });

        mainLinearLayout.addView(checkBox);
        mainLinearLayout.addView(debugConfigBtn);

        return mainLinearLayout;
    }

    /**
     * Builds a read-only text report on three integrations under three headings: the server's
     * remote switches, whether the user accepted each one's conditions, and the install-protection
     * result. Values are read once when the page is built and do not refresh while it is shown.
     */
    private View createConditionsView() {
        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        // True only when this app's package name equals the first-app package name in the
        // communication config. The same value is reported for Tutela and Umlaut, while Tenjin is
        // always reported as true.
        boolean firstAppProtection = context.getPackageName().equals(configs.getCommunicationConfig().getFirstAppPackageName());
        StringBuilder txt = new StringBuilder();
        txt.append("3rd party default conditions:")
        .append("\n\nFROM SERVER (remote switch)")
                .append("\nTutela: ").append(configs.getPermissionsConfig().isTutelaEnabled())
                .append("\nTenjin: ").append(configs.getCommunicationConfig().isTenjinEnabled())
                .append("\nUmlaut: ").append(configs.getCommunicationConfig().isUmlautEnabled())

                .append("\n\nFROM CLIENT (accepted by user)")
                .append("\nTutela: ").append(PermissionsUtil.conditionsAccepted(configs.getPermissionsConfig().getAcceptedConditions(),
                        configs.getPermissionsConfig().getTutelaConditions()))
                .append("\nTenjin: ").append(PermissionsUtil.conditionsAccepted(configs.getPermissionsConfig().getAcceptedConditions(),
                        configs.getCommunicationConfig().getTenjinConditions()))
                .append("\nUmlaut: ").append(PermissionsUtil.conditionsAccepted(configs.getPermissionsConfig().getAcceptedConditions(),
                        configs.getPermissionsConfig().getP3Conditions()))

                .append("\n\nFROM INSTALL PROTECTION (first wins)")
                .append("\nTutela: ").append(firstAppProtection)
                .append("\nTenjin: ").append(true)
                .append("\nUmlaut: ").append(firstAppProtection);

        view.setText(txt.toString());
        return view;
    }

    /**
     * Row with a single checkbox for delayed-response mode, which starts from the debug config's
     * flag.
     */
    private View createDelayedResponseView() {
        LinearLayout mainLinearLayout = new LinearLayout(getContext());
        mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox delayedResponseBtn;
        {
            delayedResponseBtn = new CheckBox(getContext());
            delayedResponseBtn.setChecked(configs.getDebugConfig().isDelayedResponseMode());
            delayedResponseBtn.setText("Delayed response ");
            delayedResponseBtn.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                delayedResponseBtn.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}},
                        new int[]{Color.DKGRAY, Color.DKGRAY}));
            }
            delayedResponseBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // The stored flag is flipped rather than set from the new checked state. Box
                    // and flag therefore agree only while they start equal, which the setChecked
                    // above arranges when the row is built.
                    configs.getDebugConfig().setDelayedResponseMode(!configs.getDebugConfig().isDelayedResponseMode());
                }
            });
        }

        mainLinearLayout.addView(delayedResponseBtn);

        return mainLinearLayout;
    }

    /**
     * Row for the new aftercall layout. The initial state comes from the aftercall config, but
     * toggles are written to the default SharedPreferences, so the two come from different stores.
     */
    private View createAftercallLayoutView() {
        LinearLayout mainLinearLayout = new LinearLayout(getContext());
        mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox aftercallLayoutBtn;
        {
            aftercallLayoutBtn = new CheckBox(getContext());

            aftercallLayoutBtn.setChecked(configs.getAftercallConfig().isNewAftercallLayout());
            aftercallLayoutBtn.setText("New Aftercall Layout ");
            aftercallLayoutBtn.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                aftercallLayoutBtn.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}},
                        new int[]{Color.DKGRAY, Color.DKGRAY}));
            }
            aftercallLayoutBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    // Saved under forceAftercallLayout. apply() writes asynchronously and does not
                    // report failure.
                    editor.putBoolean("forceAftercallLayout", b).apply();
                }
            });
        }

        mainLinearLayout.addView(aftercallLayoutBtn);

        return mainLinearLayout;

    }

    /**
     * Row that turns the settings support email on or off. The initial state comes from the
     * host-app config flag.
     */
    private View createSupportEmailView() {
        LinearLayout mainLinearLayout = new LinearLayout(getContext());
        mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox supportEmailBtn;
        {
            supportEmailBtn = new CheckBox(getContext());
            supportEmailBtn.setChecked(configs.getHostAppConfig().isSupportEmailPublisherEnabled());
            supportEmailBtn.setText("Support Email enabled");
            supportEmailBtn.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                supportEmailBtn.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}},
                        new int[]{Color.DKGRAY, Color.DKGRAY}));
            }
            supportEmailBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Passes the new checked state and a fixed test address to the public SDK
                    // call.
                    Calldorado.enableSettingsSupport(context, b, "test@support.example");
                }
            });
        }

        mainLinearLayout.addView(supportEmailBtn);

        return mainLinearLayout;
    }

    /**
     * Row for demo mode, which starts from the debug config's demo flag.
     */
    private View createDemoModeView() {
        LinearLayout mainLinearLayout = new LinearLayout(getContext());
        mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox demoModeBtn;
        {
            demoModeBtn = new CheckBox(getContext());
            demoModeBtn.setChecked(configs.getDebugConfig().isDemoMode());
            demoModeBtn.setText("Demo mode ");
            demoModeBtn.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                demoModeBtn.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}},
                        new int[]{Color.DKGRAY, Color.DKGRAY}));
            }
            // DemoModeListener handles what turning demo mode on and off does to the ad cache.
            demoModeBtn.setOnCheckedChangeListener(new DemoModeListener(this));
        }

        mainLinearLayout.addView(demoModeBtn);

        return mainLinearLayout;
    }

    /**
     * Row for switching between the staging and production servers. The label always names the
     * environment the box would switch to.
     */
    private View createStagingSwitchView() {
        LinearLayout mainLinearLayout = new LinearLayout(getContext());
        mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

        CheckBox stagingCb;
        {
            stagingCb = new CheckBox(getContext());
            stagingCb.setChecked(configs.getCommunicationConfig().isStaging());
            stagingCb.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                stagingCb.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}},
                        new int[]{Color.DKGRAY, Color.DKGRAY}));
            }
            // Checked means staging is active, so the label offers production; unchecked offers
            // staging.
            if (stagingCb.isChecked()) {
                stagingCb.setText("Switch to production");
            } else {
                stagingCb.setText("Switch to staging");
            }

            // The listener keeps the checkbox so it can update the label, and so it can uncheck
            // the box again when the password is wrong or the dialog is cancelled.
            stagingCb.setOnCheckedChangeListener(new StagingSwitchListener(stagingCb));
        }

        mainLinearLayout.addView(stagingCb);

        return mainLinearLayout;
    }

    /**
     * Row with a label followed by buttons for layouts 0 to 4. The loop bound matches the five
     * layoutButton fields, because createLayoutButton stores only indices 0 to 4.
     */
    private LinearLayout createFanLayoutView() {
        LinearLayout mainLinearLayout = new LinearLayout(context);
        mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout.LayoutParams wrapWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView fanLayoutTv = new TextView(context);
        fanLayoutTv.setLayoutParams(wrapWrap);
        fanLayoutTv.setText("FAN Layout: ");
        fanLayoutTv.setTextColor(Color.BLACK);
        mainLinearLayout.addView(fanLayoutTv);

        for (int i = 0; i < 5; i++) {
            mainLinearLayout.addView(createLayoutButton(i));
        }

        return mainLinearLayout;
    }

    /**
     * Makes one 40dp-wide button for a layout number. It is green if that number equals the ad
     * config's current FAN number and white otherwise. A click whitens all five stored buttons,
     * greens this one and saves the number. Example: with stored number 2, button 2 is built green
     * and the rest white; clicking 4 whitens all five, greens 4 and stores 4.
     */
    private Button createLayoutButton(final int layoutNumber) {
        LinearLayout.LayoutParams wrapWrap = new LinearLayout.LayoutParams(CustomizationUtil.dpToPx(context, 40), LinearLayout.LayoutParams.WRAP_CONTENT);

        // Read separately for each button. If the stored value is outside 0 to 4, no button starts
        // green.
        int currentLayout = CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getFanNumber();

        final Button layoutBtn = new Button(context);
        layoutBtn.setLayoutParams(wrapWrap);
        layoutBtn.setText(layoutNumber + "");


        if (currentLayout == layoutNumber) {
            layoutBtn.setTextColor(Color.GREEN);
        } else {
            layoutBtn.setTextColor(Color.WHITE);
        }


        layoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null checks let a click run even if some of the five buttons were never
                // created.
                if (layoutButton0 != null)
                    layoutButton0.setTextColor(Color.WHITE);
                if (layoutButton1 != null)
                    layoutButton1.setTextColor(Color.WHITE);
                if (layoutButton2 != null)
                    layoutButton2.setTextColor(Color.WHITE);
                if (layoutButton3 != null)
                    layoutButton3.setTextColor(Color.WHITE);
                if (layoutButton4 != null)
                    layoutButton4.setTextColor(Color.WHITE);

                // Greened only after all the siblings are whitened, so this button stays the only
                // green one.
                layoutBtn.setTextColor(Color.GREEN);
                CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().setFanNumber(layoutNumber);
            }
        });

        // Keeps the button in the field for its index so sibling clicks can reset it. Numbers
        // outside 0 to 4 match no case and are not kept.
        switch (layoutNumber) {
            case 0:
                layoutButton0 = layoutBtn;
                break;
            case 1:
                layoutButton1 = layoutBtn;
                break;
            case 2:
                layoutButton2 = layoutBtn;
                break;
            case 3:
                layoutButton3 = layoutBtn;
                break;
            case 4:
                layoutButton4 = layoutBtn;
                break;
        }

        return layoutBtn;
    }

    /**
     * Label above a horizontal row of zone buttons 0 to 6. The bound of seven matches the seven
     * zoneButton fields.
     */
    private LinearLayout createFanZonesView() {
        LinearLayout mainLinearLayout = new LinearLayout(context);
        mainLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);


        LinearLayout.LayoutParams wrapWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView fanZonesTv = new TextView(context);
        fanZonesTv.setLayoutParams(wrapWrap);
        fanZonesTv.setText("FAN Zones: ");
        fanZonesTv.setTextColor(Color.BLACK);
        mainLinearLayout.addView(fanZonesTv);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);


        for (int i = 0; i < 7; i++) {
            layout.addView(createZoneButton(i));
        }
        mainLinearLayout.addView(layout);
        return mainLinearLayout;
    }

    /**
     * Same pattern as createLayoutButton, applied to the ad config's FB click zone. Example: with
     * stored zone 5, button 5 starts green; clicking 1 whitens all seven, greens 1 and stores 1.
     */
    private Button createZoneButton(final int zoneNumber) {
        LinearLayout.LayoutParams wrapWrap = new LinearLayout.LayoutParams(CustomizationUtil.dpToPx(context, 40), LinearLayout.LayoutParams.WRAP_CONTENT);

        // Read separately for each button. If the stored zone is outside 0 to 6, no button starts
        // green.
        int currentZone = CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getFbClickZone();

        final Button zoneBtn = new Button(context);
        zoneBtn.setLayoutParams(wrapWrap);
        zoneBtn.setText(zoneNumber + "");


        if (currentZone == zoneNumber) {
            zoneBtn.setTextColor(Color.GREEN);
        } else {
            zoneBtn.setTextColor(Color.WHITE);
        }


        zoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every stored sibling before this button turns green, so only one zone
                // appears selected.
                if (zoneButton0 != null) zoneButton0.setTextColor(Color.WHITE);
                if (zoneButton1 != null) zoneButton1.setTextColor(Color.WHITE);
                if (zoneButton2 != null) zoneButton2.setTextColor(Color.WHITE);
                if (zoneButton3 != null) zoneButton3.setTextColor(Color.WHITE);
                if (zoneButton4 != null) zoneButton4.setTextColor(Color.WHITE);
                if (zoneButton5 != null) zoneButton5.setTextColor(Color.WHITE);
                if (zoneButton6 != null) zoneButton6.setTextColor(Color.WHITE);

                zoneBtn.setTextColor(Color.GREEN);
                CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().setFbClickZone(zoneNumber);
            }
        });

        // Keeps the button in the field for its index. Numbers outside 0 to 6 are not kept, so
        // clicks on other buttons would not reset them.
        switch (zoneNumber) {
            case 0:
                zoneButton0 = zoneBtn;
                break;
            case 1:
                zoneButton1 = zoneBtn;
                break;
            case 2:
                zoneButton2 = zoneBtn;
                break;
            case 3:
                zoneButton3 = zoneBtn;
                break;
            case 4:
                zoneButton4 = zoneBtn;
                break;
            case 5:
                zoneButton5 = zoneBtn;
                break;
            case 6:
                zoneButton6 = zoneBtn;
                break;
        }

        return zoneBtn;
    }


    /**
     * Left empty: the page reads its state when the views are built in setupComposeView.
     */
    @Override
    public void onPageSelected() {

    }

    @Override
    public String getTitle() {
        return "Server";
    }

    @Override
    protected void onLayoutReady(View view) {

    }

    /**
     * Handles the staging checkbox. Unchecking switches straight back to the production endpoints.
     * Checking takes effect only after the password dialog accepts, and is undone otherwise.
     */
    private class StagingSwitchListener implements CompoundButton.OnCheckedChangeListener {
        private final CheckBox stagingCb;

        StagingSwitchListener(CheckBox stagingCb) {
            this.stagingCb = stagingCb;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b) {
                // The box is already checked at this point. The password listener either keeps it
                // checked and switches the endpoints, or unchecks it again.
                showPasswordDialog(new StagingSwitchListener.StagingSwitchPasswordListener(b));
            } else {
                // The box is already false, and CompoundButton calls the listener only on a real
                // state change, so this does not recurse.
                stagingCb.setChecked(b);
                stagingCb.setText("Switch to staging");
                configs.getCommunicationConfig().setStaging(false);

                // The production endpoints are set both on the static server URL and in the
                // communication config, and then updateServerAddress(false) is called.
                CalldoradoApplication.serverUrl = "https://traffic.example";
                configs.getCommunicationConfig().setStatsUrl("https://stats.example/r/Report.ashx");
                configs.getCommunicationConfig().updateServerAddress(false);
            }
        }

        /**
         * Asks for a password in a text field. OK compares the input with today's date formatted
         * by the pattern below. A match calls onPasswordCorrect; a mismatch, empty input or cancel
         * calls onPasswordWrong.
         */
        private void showPasswordDialog(PasswordListener passListener) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Restricted");
            builder.setMessage("Enter the password");

            final EditText input = new EditText(getContext());
            builder.setView(input);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String userEntered = input.getText().toString();

                    if (!TextUtils.isEmpty(userEntered)) {
                        StringBuilder formattedDate = new StringBuilder();
                        Date date = new Date();
                        // The expected text depends on the device's current date, default time
                        // zone and default locale, because SimpleDateFormat uses those defaults
                        // and E gives a localized day name.
                        SimpleDateFormat formatter = new SimpleDateFormat("ddMMEyy");

                        formattedDate.append(formatter.format(date));
                        if (formattedDate.toString().equals(userEntered)) {
                            Toast.makeText(getContext(), "Match!", Toast.LENGTH_SHORT).show();

                            if (passListener != null) {
                                passListener.onPasswordCorrect();
                            }
                        } else {
                            Toast.makeText(getContext(), "Wrong no match", Toast.LENGTH_SHORT).show();
                            if (passListener != null) {
                                passListener.onPasswordWrong();
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "Wrong empty", Toast.LENGTH_SHORT).show();
                        if (passListener != null) {
                            passListener.onPasswordWrong();
                        }
                    }
                }
            });
            builder.setCancelable(true);
            // Cancelling counts as a wrong password, so the checked box is rolled back instead of
            // staying checked with no server switch.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (passListener != null) {
                        passListener.onPasswordWrong();
                    }
                }
            });

            builder.show();
        }

        /**
         * Carries the checked state from the checkbox event through to the dialog's outcome.
         */
        private class StagingSwitchPasswordListener implements PasswordListener {
            private final boolean checked;

            StagingSwitchPasswordListener(boolean checked) {
                this.checked = checked;
            }

            @Override
            public void onPasswordCorrect() {
                // The box already holds this value, so setChecked fires no change callback and
                // does not reopen the dialog.
                stagingCb.setChecked(checked);
                stagingCb.setText(checked ?
                        "Switch to production" : "Switch to staging");
                configs.getCommunicationConfig().setStaging(checked);

                // Only a checked box opens the dialog, so checked is always true here and the staging
                // endpoints are set.
                CalldoradoApplication.serverUrl = checked ?
                                        "https://staging-traffic.example" : "https://traffic.example";
                configs.getCommunicationConfig().setStatsUrl(checked ? "https://staging-traffic.example/r/Report.ashx" : "https://stats.example/r/Report.ashx");
                configs.getCommunicationConfig().updateServerAddress(false);
            }

            @Override
            public void onPasswordWrong() {
                // This is a real change from checked to unchecked, so StagingSwitchListener runs
                // again with false, which resets the label and reapplies the production endpoints.
                stagingCb.setChecked(false);
            }
        }
    }

    /**
     * Outcome callbacks for showPasswordDialog. Exactly one of them is called for each OK press or
     * cancel.
     */
    interface PasswordListener {
        void onPasswordCorrect();

        void onPasswordWrong();
    }

}
