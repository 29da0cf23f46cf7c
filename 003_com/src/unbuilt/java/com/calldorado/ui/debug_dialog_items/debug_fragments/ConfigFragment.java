/*
 * Builds in code a debug page with two action buttons and a dropdown for inspecting the SDK's
 * configuration groups. One button hands logs to the log sharing helper. The other asks the ad
 * manager for fresh ads and starts the SDK init worker. The dropdown lists a placeholder followed
 * by every ConfigType name. Picking a name fills a bold underlined title and a body text with that
 * group's toString output. The whole column sits in a scroll view so long config dumps can be
 * scrolled.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.configs.ConfigList.ConfigType;
import com.calldorado.services.InitSDKWorker;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdEventTracker;
import unnamed.DebugFragment;
import unnamed.LogShare;

public class ConfigFragment extends DebugFragment {
    private static final String TAG = "ConfigFragment";

    private Configs configs;

    private Context context;

    public static ConfigFragment newInstance() {
        // Stores the page name under PAGE_NAME_KEY, the same string getTitle returns.
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Configs");

        ConfigFragment fragment = new ConfigFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // No layout resource is used; createContentView builds every view itself and ignores
        // inflatedView.
        return -1;
    }

    @Override
    protected View createContentView(View inflatedView) {

        // The fields are set here, so they are only valid once the content view has been created;
        // the click listeners and showConfigDetails read context later.
        context =  getContext();
        configs = CalldoradoApplication.from(context).getConfigs();

        LinearLayout mainLayout = new LinearLayout(context);
        LinearLayout.LayoutParams mainLayoutParameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(mainLayoutParameters);

        Button logsButton = new Button(context);
        LinearLayout.LayoutParams logsLayoutParameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins and padding are raw pixel values, so their size on screen varies with density.
        logsLayoutParameters.setMargins(20, 20, 20, 20);
        logsButton.setLayoutParams(logsLayoutParameters);
        logsButton.setText("SHARE LOGS");
        logsButton.setTextColor(Color.BLACK);
        logsButton.setBackgroundColor(Color.LTGRAY);
        logsButton.setPadding(40, 20, 40, 20);
        logsButton.setTextSize(14);
        logsButton.setOnClickListener((p) -> {
            // Any exception from sharing is printed and swallowed rather than propagating out of
            // the click handler.
            try {
                LogShare.sender.shareLogs(context, "SHARE LOGS");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mainLayout.addView(logsButton);

        Button requestNewAdButton = new Button(context);
        LinearLayout.LayoutParams requestNewAdLayoutParameter = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        requestNewAdLayoutParameter.setMargins(20, 20, 20, 20);
        requestNewAdButton.setLayoutParams(requestNewAdLayoutParameter);
        requestNewAdButton.setText("Request new banner config");
        requestNewAdButton.setTextColor(Color.BLACK);
        requestNewAdButton.setBackgroundColor(Color.LTGRAY);
        requestNewAdButton.setPadding(40, 20, 40, 20);
        requestNewAdButton.setTextSize(14);
        requestNewAdButton.setOnClickListener((p) -> {

            try {
                // Clears the client config's force-refresh flag, asks the ad manager for ads with
                // an empty argument, then starts the init worker. A failure at any step skips the
                // remaining ones and is only printed.
                CalldoradoApplication cdo = CalldoradoApplication.from(context.getApplicationContext());
                cdo.getConfigs().getClientConfig().setForceAdRefresh(false);
                ALog.INSTANCE.d(TAG, "Requesting new ad list");
                cdo.getAdManager().requestAds("");
                InitSDKWorker.start(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

        });

        mainLayout.addView(requestNewAdButton);

        List<String> dropDownList = new ArrayList<>();
        // Index 0 holds the placeholder, so spinner position n maps to ConfigType.values()[n - 1];
        // for example, position 1 is the first constant.
        dropDownList.add("---------- Select Config ----------");
        for (ConfigType c : ConfigType.values()) {
            dropDownList.add(c.name());
        }
        Spinner spinner = new Spinner(context);

        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(
                context,
                android.R.layout.simple_spinner_dropdown_item,
                dropDownList);
        spinner.setAdapter(spinnerArrayAdapter);

        LinearLayout.LayoutParams spinnerLayoutParameters = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                100);
        // The spinner has a fixed height of 100 pixels, with larger vertical margins than the
        // buttons.
        spinnerLayoutParameters.setMargins(20, 50, 20, 50);
        spinner.setLayoutParams(spinnerLayoutParameters);
        spinner.setBackgroundColor(Color.DKGRAY);

        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        title.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);


        TextView content = new TextView(context);
        content.setTextColor(Color.BLACK);

        mainLayout.addView(spinner);
        // Title and content start empty and are filled only when a config is picked.
        mainLayout.addView(title);
        mainLayout.addView(content);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its initial selection, position 0, when it is laid out, so
                // this guard ignores the placeholder. Each item's text is the constant's name(),
                // so valueOf maps it back exactly.
                if (position > 0) {
                    ConfigType selectedConfig = ConfigType.valueOf((String) spinnerArrayAdapter.getItem(position));
                    showConfigDetails(selectedConfig, title, content);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The column goes inside a scroll view from the shared helper so dumps longer than the
        // screen can scroll.
        ScrollView scrollView = AdEventTracker.createScrollView(context);
        scrollView.addView(mainLayout);

        return scrollView;
    }

    private void showConfigDetails(ConfigType configType, TextView title, TextView content) {
        // Reads the configs from the application again on each call, so the text shows current
        // values at pick time rather than when the page was built.
        Configs configs = CalldoradoApplication.from(context).getConfigs();

        switch (configType) {
            case AdConfig: {
                title.setText("Ad Configs");
                content.setText(configs.getAdConfig().toString());

                break;
            }
            case AftercallConfig: {
                title.setText("Aftercall Configs");
                content.setText(configs.getAftercallConfig().toString());

                break;
            }
            case ClientConfig: {
                title.setText("Client Configs");
                content.setText(configs.getClientConfig().toString());

                break;
            }
            case CommunicationConfig: {
                title.setText("Communication Configs");
                content.setText(configs.getCommunicationConfig().toString());

                break;
            }
            case DebugConfig: {
                title.setText("Debug Configs");
                content.setText(configs.getDebugConfig().toString());

                break;
            }
            case FeaturesConfig: {
                title.setText("Features Configs");
                content.setText(configs.getFeaturesConfig().toString());

                break;
            }
            case HostAppConfig: {
                title.setText("Host App Configs");
                content.setText(configs.getHostAppConfig().toString());

                break;
            }
            case PermissionsConfig: {
                title.setText("Permissions Configs");
                content.setText(configs.getPermissionsConfig().toString());

                break;
            }
            case WicConfig: {
                title.setText("Wic Configs");
                content.setText(configs.getWicConfig().toString());

                break;
            }
            // A constant without a case leaves both views showing whatever they held before.
            default:
                break;
        }
    }

    /**
     * Nothing to bind, because all views are created and wired in createContentView.
     */
    @Override
    protected void bindViews(View v) {

    }

    /**
     * Called when the pager selects this page; there is nothing to refresh here, since details are
     * read on each spinner pick.
     */
    @Override
    public void setup() {

    }

    @Override
    public String getTitle() {
        return "Configs";
    }
}
