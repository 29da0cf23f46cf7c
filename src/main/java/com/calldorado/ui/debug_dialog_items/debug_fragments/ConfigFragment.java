/*
 * Debug page that lets the user pick one configuration group from a spinner and shows that group's
 * text dump under a bold, underlined title. setupComposeView builds the view in code: a spinner
 * holding a placeholder and then the name of every ConfigType constant, followed by a title and a
 * content text view, all inside a scroll container. When a real item is chosen, its name is turned
 * back into the enum constant, and showConfig fills the two text views from the application's
 * configs as they are at that moment.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.configs.ConfigList;

import java.util.ArrayList;

import com.calldorado.ui.debug_dialog_items.DebugUtils;

public class ConfigFragment extends BaseDebugFragment {
    private Context context;
    /**
     * Set in setupComposeView; showConfig fetches its own copy into a local variable that shadows
     * this field.
     */
    private Configs configs;

    public ConfigFragment() {
    }

    @Override
    public String getTitle() {
        return "Configs";
    }

    private void showConfig(ConfigList.ConfigType configType, TextView titleText, TextView contentText) {

        // Fetching on each call means the text reflects the configs at selection time, not when
        // the page was built.
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        // Every listed case sets both text views; ClientConfig uses toDebugString while the others
        // use toString. A constant with no case here leaves both views unchanged, so they keep
        // showing the previous selection.
        switch (configType) {
            case AdConfig:
                titleText.setText("Ad Configs");
                contentText.setText(configs.getAdConfig().toString());
                break;
            case AftercallConfig:
                titleText.setText("Aftercall Configs");
                contentText.setText(configs.getAftercallConfig().toString());
                break;
            case ClientConfig:
                titleText.setText("Client Configs");
                contentText.setText(configs.getClientConfig().toDebugString());
                break;
            case CommunicationConfig:
                titleText.setText("Communication Configs");
                contentText.setText(configs.getCommunicationConfig().toString());
                break;
            case DebugConfig:
                titleText.setText("Debug Configs");
                contentText.setText(configs.getDebugConfig().toString());
                break;
            case FeaturesConfig:
                titleText.setText("Features Configs");
                contentText.setText(configs.getFeaturesConfig().toString());
                break;
            case HostAppConfig:
                titleText.setText("Host App Configs");
                contentText.setText(configs.getHostAppConfig().toString());
                break;
            case PermissionsConfig:
                titleText.setText("Permissions Configs");
                contentText.setText(configs.getPermissionsConfig().toString());
                break;
            case WicConfig:
                titleText.setText("Wic Configs");
                contentText.setText(configs.getWicConfig().toString());
                break;
            default:
                break;
        }
    }


    public static ConfigFragment newInstance() {

        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Configs");

        ConfigFragment fragment = new ConfigFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        // Returns the MATCH_PARENT constant rather than a layout resource, since this page builds
        // its views in code.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected View setupComposeView(View v) {
        context = getContext();
        configs = CalldoradoApplication.getInstance(context).getConfigs();

        LinearLayout layout = new LinearLayout(context);

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(params);

        ArrayList<String> configsArrayList;
        configsArrayList = new ArrayList<>();
        // The placeholder takes position 0, so position 1 holds the first constant's name,
        // position 2 the second, and so on.
        configsArrayList.add("---------- Select Config ----------");

        for (ConfigList.ConfigType type : ConfigList.ConfigType.values()) {
            // name() is stored so that valueOf on the selected text maps back to exactly this
            // constant.
            configsArrayList.add(type.name());
        }

        Spinner spinner = new Spinner(context);
        final ArrayAdapter spinnerArrayAdapter =
                new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, configsArrayList);
        spinner.setAdapter(spinnerArrayAdapter);
        ViewGroup.MarginLayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        lp.setMargins(20, 50, 20, 50);
        spinner.setLayoutParams(lp);
        spinner.setBackgroundColor(Color.DKGRAY);

        final TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTypeface(null, Typeface.BOLD);
        title.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        final TextView content = new TextView(context);
        content.setTextColor(Color.BLACK);

        layout.addView(spinner);
        layout.addView(title);
        layout.addView(content);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the placeholder, including the selection the spinner reports when
                // it first appears, so nothing is shown until a real group is picked.
                if (position > 0) {
                    String selectedItemText = (String) spinnerArrayAdapter.getItem(position);
                    ConfigList.ConfigType config = ConfigList.ConfigType.valueOf(selectedItemText);
                    showConfig(config, title, content);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The scroll container lets long config dumps scroll instead of being cut off.
        ScrollView scrollView = DebugUtils.createScrollContainer(context);
        scrollView.addView(layout);
        return scrollView;
    }


    @Override
    protected void onLayoutReady(View view) {
    }

    @Override
    public void onPageSelected() {

    }
}
