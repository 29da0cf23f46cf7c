/*
 * Builds a debug screen for the ad system entirely in code, showing waterfall status, lifetime ad
 * counters, the ad loading service's counters and buffer contents, and the ad currently displayed.
 * onCreateView binds to AdLoadingService and builds the views; when the bind connects, the
 * fragment fills in the service numbers and registers itself as the service's buffer listener, so
 * onBufferIncoming later rebuilds the buffer list. A local broadcast receiver, registered in
 * onStart and removed in onStop, refreshes the waterfall status whenever a fill result arrives,
 * and onResume refreshes it too. The timeout field also accepts the keywords "staging" and
 * "production" to switch the server endpoints.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import buffer.AdBuffer;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger;
import com.calldorado.android.ad.AdDataCollection;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ad.AdManager;
import com.calldorado.android.ad.AdZone;
import com.calldorado.android.ad.BufferedAd;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.debugDialogItems.DebugMain;
import com.calldorado.android.ui.debugDialogItems.DebugViewUtils;
import com.calldorado.android.ui.debugDialogItems.waterfall.WaterfallActivity;
import com.calldorado.data.AdProfileList;
import com.calldorado.data.AdProfileModel;
import com.calldorado.util.NumberUtil;

/**
 * Implements AdDataCollection so the bound AdLoadingService can call onBufferIncoming when its
 * buffer changes.
 */
public class AdsCalldoradoFragment extends Fragment implements AdDataCollection {

    static final String TAG = AdsCalldoradoFragment.class.getSimpleName();
    /**
     * Set in onCreateView and then used by onStart, onStop and every callback, so none of them may
     * run before the view is created.
     */
    Context context;
    LinearLayout rootLayout;
    private CalldoradoApplication application;
    ClientConfig clientConfig;
    private TextView waterfallStatusView;
    /**
     * Holds the most recent buffer list so updateAdBufferView can remove it before appending a new
     * one; null until the service first connects.
     */
    private LinearLayout adBufferLayout;
    private LinearLayout displayedAdLayout;
    private TextView displayedAdInfoView;
    /**
     * These three views start with placeholder text and are overwritten once a service connection
     * reports its counters.
     */
    TextView startCmdView;
    TextView activeWaterfallsView;
    TextView bufferSizeView;
    private AdLoadingService adLoadingService;
    /**
     * Tracks only serviceConnection; the separate bind made by the timeout button does not touch
     * this flag.
     */
    private boolean serviceBound = false;
    /**
     * Triggered by the "ad-received-status" local broadcast; the fill extra is only logged, and
     * the status view is rebuilt from the ad manager either way.
     */
    private BroadcastReceiver mAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("mAdReceiver", "Got Fill: " + intent.getBooleanExtra("fill", false));
            updateWaterfallStatus();
        }
    };

    /**
     * Connection for the bind made in onCreateView. onStop unbinds it only while
     * serviceBound is true, and that flag is set here on connect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(android.content.ComponentName className, IBinder binder) {
            Logger.log(TAG, "binding to AdLoadingService to set debug ad info");
            // DebugMain.adServiceBound is a static flag that other connections also write, and
            // onBufferIncoming reads it.
            DebugMain.adServiceBound = true;
            serviceBound = true;
            // The cast holds only for a same-process bind, where the binder is the service's
            // LocalBinder.
            AdLoadingService.LocalBinder binder1 = (AdLoadingService.LocalBinder) binder;
            adLoadingService = binder1.getService();
            // Connection callbacks arrive on the main thread after onCreateView has returned, so
            // rootLayout and the counter views already exist here.
            updateAdBufferView();

            int i = adLoadingService.getStartCommandId();
            int j = adLoadingService.getActiveWaterfallCount();
            int k = adLoadingService.getBufferSize();
            startCmdView.setText("start cmd id = " + String.valueOf(i));
            activeWaterfallsView.setText("Active waterfalls = " + String.valueOf(j));
            bufferSizeView.setText("Buffersize = " + String.valueOf(k));
            activeWaterfallsView.invalidate();
            bufferSizeView.invalidate();
            startCmdView.invalidate();
            // Registering last means the first buffer callback comes after the initial buffer view
            // has been drawn above.
            adLoadingService.setBufferListener((AdDataCollection) AdsCalldoradoFragment.this);
        }

        public void onServiceDisconnected(ComponentName arg0) {
            DebugMain.adServiceBound = false;
            Logger.log(TAG, "unbinding from AdLoadingService");
        }
    };

    /**
     * Stores the page name "Ads" in the arguments under PAGE_NAME_KEY; the fragment's own code
     * never reads it back.
     */
    public static AdsCalldoradoFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Ads");
        AdsCalldoradoFragment fragment = new AdsCalldoradoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        application = CalldoradoApplication.getInstance(context);
        clientConfig = application.getClientConfig();

        // The bind starts here, but the service fields stay null until onServiceConnected runs;
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        Intent serviceIntent = new Intent(context, AdLoadingService.class);
        context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The returned container wraps rootLayout, and later views such as the buffer list are
        // appended to rootLayout at runtime.
        ViewGroup container2 = DebugViewUtils.createContainer(context);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(layoutParam);

        LinearLayout waterfallLayout = new LinearLayout(getContext());
        waterfallLayout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setText("\nWaterfall status:");
        title.setTypeface(Typeface.DEFAULT_BOLD);
        waterfallLayout.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        waterfallStatusView = new TextView(getContext());
        waterfallStatusView.setTextColor(Color.BLACK);
        waterfallLayout.addView(waterfallStatusView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button customWaterfallButton = new Button(getContext());
        customWaterfallButton.setText("Set custom waterfall");
        customWaterfallButton.setTextColor(Color.BLACK);
        customWaterfallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), WaterfallActivity.class);
                getActivity().startActivity(intent);
            }
        });
        waterfallLayout.addView(customWaterfallButton);

        Button resetWaterfallButton = new Button(getContext());
        resetWaterfallButton.setText("Reset waterfall");
        resetWaterfallButton.setTextColor(Color.BLACK);
        // The reset action lives in ResetWaterfallClickListener, which receives this fragment.
        resetWaterfallButton.setOnClickListener(new ResetWaterfallClickListener(this));
        waterfallLayout.addView(resetWaterfallButton);

        // Lifetime counters come from ClientConfig and are read once, so this text does not change
        // while the screen stays open.
        StringBuilder outputString = new StringBuilder();

        String cdoCounters = "\nTotal counters:";
        outputString.append(cdoCounters);
        cdoCounters = "\nTotalAftercallCounter=" + clientConfig.getTotalAftercallCounter();
        outputString.append(cdoCounters);

        cdoCounters = "\nTotalInterstitialControllerRequestCounter=" + clientConfig.getTotalInterstitialControllerRequestCounter();
        outputString.append(cdoCounters);
        cdoCounters = "\nTotalInterstitialDFPRequestCounter=" + clientConfig.getTotalInterstitialDfpRequestCounter();
        outputString.append(cdoCounters);
        cdoCounters = "\nTotalInterstitialFailed=" + clientConfig.getTotalInterstitialFailed();
        outputString.append(cdoCounters);
        cdoCounters = "\nTotalInterstitialSuccess=" + clientConfig.getTotalInterstitialSuccess();
        outputString.append(cdoCounters);
        cdoCounters = "\nTotalLoadscreenStarted=" + clientConfig.getTotalLoadscreenStarted();
        outputString.append(cdoCounters);
        cdoCounters = "\nTotalTimeouts=" + clientConfig.getTotalTimeouts();
        outputString.append(cdoCounters);

        TextView countersTextView = new TextView(context);
        countersTextView.setTextColor(Color.BLACK);
        countersTextView.setText(outputString.toString());
        waterfallLayout.addView(countersTextView);

        rootLayout.addView(waterfallLayout);

        rootLayout.addView(DebugViewUtils.createDivider(context));

        LinearLayout startCmdLayout = new LinearLayout(context);
        startCmdLayout.setOrientation(LinearLayout.HORIZONTAL);
        startCmdView = new TextView(context);
        startCmdView.setText("Start cmd id = 0");
        startCmdView.setTextColor(Color.BLACK);
        startCmdLayout.addView(startCmdView);
        rootLayout.addView(startCmdLayout);

        rootLayout.addView(DebugViewUtils.createDivider(context));

        activeWaterfallsView = new TextView(context);
        // Placeholder text; onServiceConnected replaces it with the real count.
        activeWaterfallsView.setText("Active wazerfalls");
        activeWaterfallsView.setTextColor(Color.BLACK);
        bufferSizeView = new TextView(context);
        bufferSizeView.setText("Buffersize");
        bufferSizeView.setTextColor(Color.BLACK);

        TextView cdoReferrerIdTv = new TextView(context);
        cdoReferrerIdTv.setTextColor(Color.BLACK);
        cdoReferrerIdTv.setText("Google referrer id = " + clientConfig.getGoogleReferrerId());
        rootLayout.addView(cdoReferrerIdTv);

        rootLayout.addView(activeWaterfallsView);
        rootLayout.addView(bufferSizeView);
        rootLayout.addView(DebugViewUtils.createDivider(context));

        displayedAdLayout = new LinearLayout(context);
        displayedAdLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView tv = new TextView(context);
        tv.setText("Displayed ad info = ");
        tv.setTextColor(Color.BLACK);
        displayedAdLayout.addView(tv);
        displayedAdInfoView = new TextView(context);
        displayedAdInfoView.setTextColor(Color.BLACK);
        displayedAdLayout.addView(displayedAdInfoView);
        rootLayout.addView(displayedAdLayout);

        rootLayout.addView(DebugViewUtils.createDivider(context));

        TextView providersContainer = new TextView(context);
        providersContainer.setTextColor(Color.BLACK);
        // A comma-separated list of ad provider dependencies, shown with each of its five entries
        // on its own line after the commas become newlines.
        String providers = "com.google.android.gms:play-services-ads:15.0.0,com.facebook.android:audience-network-sdk:4.27.0,com.mopub:mopub-sdk-banner:4.15.0,com.smaato:soma:6.1.1,com.flurry.android:ads:8.2.0";
        providers = providers.replace(",", "\n");
        providersContainer.setText("Ad providers: \n" + providers);
        rootLayout.addView(providersContainer);

        rootLayout.addView(DebugViewUtils.createDivider(context));

        LinearLayout thresholdLayout = new LinearLayout(context);
        thresholdLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams thresholdParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        TextView etDebugAdTimeout = new TextView(context);
        etDebugAdTimeout.setText("Set timeout in seconds: ");
        etDebugAdTimeout.setTextColor(Color.BLACK);
        final EditText text = new EditText(getContext());
        text.setHint("(0=default)");
        text.setTextColor(Color.BLACK);
        Button timeOutBtn = new Button(getContext());
        timeOutBtn.setText("Ok");
        timeOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field holds either a server keyword or a timeout number; the keywords are
                // checked first, so they never reach the numeric parse.
                final String s = text.getText().toString();

                // Case-insensitive, so "Staging" also matches; the server URL, stats URL and
                // staging flag change together, and the server config is marked not loaded so it
                // is fetched again.
                if ("staging".equalsIgnoreCase(s))
                {
                    clientConfig.setUseStagingServer(true);
                    CalldoradoApplication.serverUrl = "https://staging-traffic.adsdk.example";
                    clientConfig.setServerConfigLoaded(false);
                    clientConfig.setStatsUrl("https://stats.staging.adsdk.example/r/Report.ashx");
                    Toast.makeText(context, "URL used = " + CalldoradoApplication.serverUrl, Toast.LENGTH_SHORT)
                            .show();
                    return;

                }
                else if ("production".equalsIgnoreCase(s))
                {
                    clientConfig.setUseStagingServer(false);
                    CalldoradoApplication.serverUrl = "https://traffic.adsdk.example";
                    clientConfig.setServerConfigLoaded(false);
                    clientConfig.setStatsUrl("https://stats.adsdk.example/r/Report.ashx");
                    Toast.makeText(context, "URL used = " + CalldoradoApplication.serverUrl, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // An empty field does nothing, and non-numeric text such as "abc" returns
                // silently. Input "30" is parsed to 30 and saved as the debug ad timeout, and then
                // a fresh bind pushes it into the service.
                if (!TextUtils.isEmpty(s)) {
                    if (!NumberUtil.isNumeric(s)) {
                        return;
                    }
                    // NumberUtil.isNumeric has already filtered the text; a numeric string too
                    // large for a long would still make Long.valueOf throw.
                    long t = Long.valueOf(s);
                    clientConfig.setDebugAdTimeout(t);
                    Logger.log(TAG, "time = " + s);
                    Intent serviceIntent = new Intent(context, AdLoadingService.class);
                    // This anonymous connection is separate from serviceConnection, so onStop's
                    // unbind does not cover it.
                    context.bindService(serviceIntent, new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName className, IBinder binder) {
                            Logger.log(TAG, "binding to AdLoadingService to set debug time");
                            Logger.log(TAG, "clientConfig.getDebugAdTimeout() = " + clientConfig.getDebugAdTimeout());
                            DebugMain.adServiceBound = true;
                            AdLoadingService.LocalBinder binder1 = (AdLoadingService.LocalBinder) binder;
                            AdLoadingService service = binder1.getService();
                            // Reads the value back from ClientConfig rather than using t, so the
                            // service gets whatever ClientConfig stored.
                            service.setDebugAdTimeout(clientConfig.getDebugAdTimeout());
                            Toast.makeText(context, "Debug time updated = " + s, Toast.LENGTH_SHORT).show();
                            // Repeats the counter refresh from serviceConnection so the labels
                            // show current values after the timeout change.
                            int i = service.getStartCommandId();
                            int j = service.getActiveWaterfallCount();
                            int k = service.getBufferSize();
                            startCmdView.setText("start cmd id = " + String.valueOf(i));
                            activeWaterfallsView.setText("Active waterfalls = " + String.valueOf(j));
                            bufferSizeView.setText("Buffersize = " + String.valueOf(k));
                            activeWaterfallsView.invalidate();
                            bufferSizeView.invalidate();
                            startCmdView.invalidate();
                        }
                        public void onServiceDisconnected(ComponentName arg0) {

                            DebugMain.adServiceBound = false;
                            Logger.log(TAG, "unbinding from AdLoadingService");
                        }
                    }, Context.BIND_AUTO_CREATE);
                }
            }
        });

        thresholdLayout.addView(etDebugAdTimeout, thresholdParams);
        thresholdLayout.addView(text, thresholdParams);
        thresholdLayout.addView(timeOutBtn, thresholdParams);
        rootLayout.addView(thresholdLayout);

        // Fills the displayed ad info from the static current ad when the view is built;
        // showAdResult updates it later.
        if (CallerIdActivity.currentAd != null) {
            String adString = CallerIdActivity.currentAd.getDebugInfo(context);
            Logger.log(TAG, "updateAdResult, adString = " + String.valueOf(adString));
            displayedAdInfoView.setText(adString);
            displayedAdLayout.invalidate();
        }

        container2.addView(rootLayout);
        return container2;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the context saved in onCreateView, which runs before onStart.
        LocalBroadcastManager.getInstance(context).registerReceiver(mAdReceiver,
                new IntentFilter("ad-received-status"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the status every time the page becomes visible, not only when a broadcast
        // arrives.
        updateWaterfallStatus();
    }

    @Override
    public void onStop() {
        // Pairs with the registration in onStart so the receiver does not outlive the visible
        // fragment.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mAdReceiver);
        // unbindService throws IllegalArgumentException for a connection that is not bound. The
        // serviceBound is set only in onServiceConnected of serviceConnection and is cleared here.
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
            DebugMain.adServiceBound = false;
        }
        super.onStop();
    }

    /**
     * Looks up the zone with id 2 in the ad manager and lists its ad profiles; if the manager, its
     * zones or that zone is missing, the view keeps its old text.
     */
    private void updateWaterfallStatus() {
        AdManager adManager = CalldoradoApplication.getInstance(context).getAdManager();
        if (adManager != null && adManager.getAdZones() != null &&
                adManager.getAdZones().getZone(AdZone.fromId(2)) != null) {
            AdProfileList adProfileModels = adManager.getAdZones().getZone(AdZone.fromId(2)).getAdProfiles();
            Logger.log(TAG, "adProfileModels size = " + adProfileModels.size());


            StringBuilder waterFallStringBuilder = new StringBuilder();
            waterfallStatusView.setText("");
            // Each profile becomes one line with the first character of the provider name
            // upper-cased; a requested profile shows its status, so a provider "abc" not yet
            // requested gives "Abc: Not requested".
            for (AdProfileModel adModel : adProfileModels) {
                Logger.logDetail(TAG, adModel.toString());
                waterFallStringBuilder.append(
                        adModel.getProviderName().substring(0, 1).toUpperCase())
                        .append(adModel.getProviderName().
                                substring(1));
                if (adModel.isRequested()) {
                    waterFallStringBuilder.append(": " + adModel.getStatus() + "\n");
                } else {
                    waterFallStringBuilder.append(": Not requested\n");
                }
            }
            // Assigned once after the loop, so the view shows the full list rather than a partly
            // built one.
            waterfallStatusView.setText(waterFallStringBuilder);
            waterfallStatusView.invalidate();
        }
    }

    /**
     * Rebuilds the whole buffer list from the service on each call instead of patching it; it does
     * nothing until serviceConnection has stored the service.
     */
    private void updateAdBufferView() {
        if (adLoadingService == null) {
            return;
        }
        // Removing the previous list first stops repeated buffer callbacks from stacking copies;
        // the new list is always appended at the bottom of rootLayout.
        if (adBufferLayout != null) {
            rootLayout.removeView(adBufferLayout);
            rootLayout.invalidate();
        }
        adBufferLayout = new LinearLayout(context);
        adBufferLayout.setOrientation(LinearLayout.VERTICAL);
        AdBuffer buffer = adLoadingService.getAdBuffer();
        TextView bufferTextView = new TextView(context);
        bufferTextView.setTextColor(Color.BLACK);
        // The header shows the buffer length, and then one line per buffered ad follows in the
        // buffer's iteration order.
        bufferTextView.setText("\n" + "Ad queue buffer length is = " + buffer.size() + "\n");
        Logger.log(TAG, "Ad queue buffer length is = " + buffer.size());
        adBufferLayout.addView(bufferTextView);
        for (BufferedAd ad : buffer) {
            TextView adItem = new TextView(context);
            adItem.setText("Ad buffer item = " + ad.getDebugInfo(getContext()));
            Logger.log(TAG, "Ad buffer item = " + ad.getDebugInfo(getContext()));
            adItem.setTextColor(Color.BLACK);
            adBufferLayout.addView(adItem);
        }
        rootLayout.addView(adBufferLayout);
        rootLayout.invalidate();
    }

    @Override
    public void onBufferIncoming() {
        Logger.log(TAG, "onBufferIncoming");
        // The static flag can be cleared by onStop or by either connection's disconnect callback,
        // and then buffer updates are skipped.
        if (DebugMain.adServiceBound) {
            updateAdBufferView();
        }
    }

    /**
     * Can be called from outside to replace the displayed ad info; it needs onCreateView to have
     * run, because displayedAdInfoView and displayedAdLayout are created there.
     */
    public final void showAdResult(String adString) {
        Logger.log(TAG, "updateAdResult, adString = " + String.valueOf(adString));
        displayedAdInfoView.setText(adString);
        displayedAdLayout.invalidate();
    }
}
