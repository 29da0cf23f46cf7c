/*
 * Builds a scrollable ad debug page entirely in code and keeps it in step with AdLoadingService.
 * onCreateView binds the service, lays out the views, and renders the zone-2 waterfall using the
 * profile carried in the hosting activity's launch intent. Once the service connects, the
 * connection callback fills in the service counters, draws the ad buffer and registers the
 * fragment as a BufferListener, so onBufferIncoming can redraw that buffer later. onStart
 * registers a local broadcast receiver that re-renders the waterfall, and onStop unregisters it
 * and unbinds. The timeout row accepts the words staging or production to switch server addresses,
 * or a number that is pushed to the service through a second binding.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.app.Activity;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger;
import com.calldorado.android.ad.AdLoadState;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ad.AdManager;
import com.calldorado.android.ad.AdZones;
import com.calldorado.android.ad.BufferListener;
import com.calldorado.android.ad.BufferedAd;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.android.ui.debugDialogItems.DebugViews;
import com.calldorado.android.ui.debugDialogItems.waterfall.WaterfallActivity;
import com.calldorado.data.AdProfileList;
import com.calldorado.data.AdProfileModel;
import com.calldorado.util.StringUtil;

/**
 * Implements BufferListener so the bound service can call onBufferIncoming; there is no layout
 * resource, and every view is created in onCreateView.
 */
public class AdDebugFragment extends Fragment implements BufferListener {

    /**
     * Also used by ResetWaterfallClickListener, both as its log tag and as the "from" extra of its
     * broadcast.
     */
    static final String TAG = AdDebugFragment.class.getSimpleName();
    private TextView waterfallStatusView;
    /**
     * True only when the bindService call in onCreateView returned true; onStop unbinds only in
     * that case and then clears the flag, so this connection is released at most once per bind.
     */
    private boolean serviceBound = false;
    private LinearLayout displayedAdLayout;
    private TextView displayedAdInfoView;
    /**
     * The buffer section currently attached to rootLayout, or null before the first draw;
     * updateBufferList removes it and attaches a freshly built one.
     */
    private LinearLayout bufferLayout;
    ClientConfig clientConfig;
    TextView startCmdView;
    TextView activeWaterfallsView;
    TextView bufferSizeView;

    /**
     * Captured in onCreateView and read later by the click handlers, the service callbacks,
     * onStart, onStop and ResetWaterfallClickListener, so all of them depend on onCreateView
     * having run first.
     */
    Context context;

    /**
     * Sections are appended in order, top to bottom; the buffer section is re-appended on each
     * redraw, so it always ends up last.
     */
    LinearLayout rootLayout;
    private CalldoradoApplication application;
    /**
     * Set only by serviceConnection once the service connects; while it is null, updateBufferList
     * draws nothing.
     */
    private AdLoadingService adLoadingService;
    /**
     * The waterfall broadcast receiver
     */
    private BroadcastReceiver waterfallUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "waterfallUpdateReceiver");
            // The profile is taken from the hosting activity's launch intent, not from the intent
            // passed to onReceive. A missing extra gives null, and updateAdProfiles then renders
            // every stored profile as it is.
            AdProfileModel adProfileModel = (AdProfileModel) ((Activity)
                    getActivity()).getIntent().
                    getSerializableExtra("AD_DEBUG_BROADCAST_EXTRA");
            updateAdProfiles(adProfileModel);
        }
    };

    /**
     * Connection for the binding made in onCreateView; onStop passes this same object to
     * unbindService.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName arg0, IBinder binder) {
            Logger.debug(TAG, "binding to AdLoadingService to set debug ad info");
            // DebugActivity.isBound is a static flag, also set by the timeout connection below.
            // onBufferIncoming decides on it; onStop decides on serviceBound.
            DebugActivity.isBound = true;
            // The cast holds only when the service returns its in-process LocalBinder.
            adLoadingService = ((AdLoadingService.LocalBinder) binder).getService();
            // Must come after the assignment above, because updateBufferList returns early while
            // adLoadingService is null.
            updateBufferList();
            int startCmdId = adLoadingService.getStartCmdId();
            int activeWaterfalls = adLoadingService.getActiveWaterfallCount();
            int bufferSize = adLoadingService.getBufferSize();
            startCmdView.setText("start cmd id = " + startCmdId);
            activeWaterfallsView.setText("Active waterfalls = " + activeWaterfalls);
            bufferSizeView.setText("Buffersize = " + bufferSize);
            activeWaterfallsView.invalidate();
            bufferSizeView.invalidate();
            startCmdView.invalidate();
            // Registered after the first draw, so from here on buffer changes trigger
            // onBufferIncoming.
            adLoadingService.addBufferListener(AdDebugFragment.this);
        }

        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the static flag is cleared here; adLoadingService and serviceBound keep their
            // values, so onStop still unbinds afterwards.
            DebugActivity.isBound = false;
            Logger.debug(TAG, "unbinding from AdLoadingService");
        }
    };

    public AdDebugFragment() {

    }

    /**
     * Stores the page title "Ads" under the PAGE_NAME_KEY argument; this class never reads it
     * back.
     */
    public static AdDebugFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_NAME_KEY", "Ads");
        AdDebugFragment debugFragment = new AdDebugFragment();
        debugFragment.setArguments(bundle);
        return debugFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        context = getContext();
        application = CalldoradoApplication.getInstance(context);
        clientConfig = application.getClientConfig();

        Intent bindingIntent = new Intent(context, AdLoadingService.class);
        // Binding is asynchronous. Connection callbacks run on the main thread after this method
        // returns, so the views built below already exist by the time onServiceConnected writes to
        // them; until then they show placeholder text.
        serviceBound = context.bindService(bindingIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        // The scroll container wraps rootLayout and is what this method returns as the fragment's
        // view.
        ViewGroup scrollView = DebugViews.createScrollContainer(context);
        rootLayout = new LinearLayout(context);

        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(params);

        LinearLayout verticalLayout = new LinearLayout(getContext());
        verticalLayout.setOrientation(LinearLayout.VERTICAL);


        TextView titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        titleText.setText("\nWaterfall status:");
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        verticalLayout.addView(titleText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // Left empty here and filled by updateAdProfiles, both at the end of this method and from
        // each broadcast.
        waterfallStatusView = new TextView(getContext());
        waterfallStatusView.setTextColor(Color.BLACK);
        verticalLayout.addView(waterfallStatusView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        final Button customizeWaterfallButton = new Button(getContext());
        customizeWaterfallButton.setText("Set custom waterfall");
        customizeWaterfallButton.setTextColor(Color.BLACK);
        customizeWaterfallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendWaterfallIntent = new Intent(getContext(), WaterfallActivity.class);
                getActivity().startActivity(sendWaterfallIntent);
            }
        });
        verticalLayout.addView(customizeWaterfallButton);
        final Button resetWaterfallButton = new Button(getContext());
        resetWaterfallButton.setText("Reset waterfall");
        resetWaterfallButton.setTextColor(Color.BLACK);
        // The listener receives the fragment so it can reach its activity and its context field
        // when clicked.
        resetWaterfallButton.setOnClickListener(new ResetWaterfallClickListener(this));
        verticalLayout.addView(resetWaterfallButton);
        // The counters are read from clientConfig once, when the view is created, and are not
        // refreshed while the page stays open.
        StringBuilder builder = new StringBuilder();
        builder.append("\nTotal counters:");
        builder.append("\nTotalAftercallCounter=").append(clientConfig.getAftercallCounter());
        builder.append("\nTotalInterstitialControllerRequestCounter=").
                append(clientConfig.getInterstitialControllerRequestCounter());
        builder.append("\nTotalInterstitialDFPRequestCounter=").
                append(clientConfig.getInterstitialDfpRequestCounter());
        builder.append("\nTotalInterstitialFailed=").
                append(clientConfig.getInterstitialFailed());
        builder.append("\nTotalInterstitialSuccess=").
                append(clientConfig.getInterstitialSuccess());
        builder.append("\nTotalLoadscreenStarted=").
                append(clientConfig.getLoadscreenStarted());
        builder.append("\nTotalTimeouts=").append(clientConfig.getTimeouts());
        builder.append("\nTotalInterstitialsShown=").
                append(clientConfig.getInterstitialsShown());

        TextView totalCountersView = new TextView(context);
        totalCountersView.setTextColor(Color.BLACK);
        totalCountersView.setText(builder.toString());
        verticalLayout.addView(totalCountersView);

        rootLayout.addView(verticalLayout);
        rootLayout.addView(DebugViews.createSeparator(context));
        LinearLayout startCmdIDLayout = new LinearLayout(context);
        startCmdIDLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Placeholder text until onServiceConnected, or the timeout binding, overwrites it with
        // the service's value.
        startCmdView = new TextView(context);
        startCmdView.setText("Start cmd id = 0");
        startCmdView.setTextColor(Color.BLACK);
        startCmdIDLayout.addView(startCmdView);
        rootLayout.addView(startCmdIDLayout);
        rootLayout.addView(DebugViews.createSeparator(context));
        activeWaterfallsView = new TextView(context);
        activeWaterfallsView.setText("Active wazerfalls");
        activeWaterfallsView.setTextColor(Color.BLACK);
        bufferSizeView = new TextView(context);
        bufferSizeView.setText("Buffersize");
        bufferSizeView.setTextColor(Color.BLACK);
        TextView googleRef = new TextView(context);
        googleRef.setTextColor(Color.BLACK);
        googleRef.setText("Google referrer id = " + clientConfig.getTemplateName());
        rootLayout.addView(googleRef);
        rootLayout.addView(activeWaterfallsView);
        rootLayout.addView(bufferSizeView);
        rootLayout.addView(DebugViews.createSeparator(context));
        displayedAdLayout = new LinearLayout(context);
        displayedAdLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView displayedAdInfoTitle = new TextView(context);
        displayedAdInfoTitle.setText("Displayed ad info = ");
        displayedAdInfoTitle.setTextColor(Color.BLACK);
        displayedAdLayout.addView(displayedAdInfoTitle);
        displayedAdInfoView = new TextView(context);
        displayedAdInfoView.setTextColor(Color.BLACK);
        displayedAdLayout.addView(displayedAdInfoView);
        rootLayout.addView(displayedAdLayout);
        rootLayout.addView(DebugViews.createSeparator(context));

        TextView adProviders = new TextView(context);
        adProviders.setTextColor(Color.BLACK);
        String providersString = "com.google.android.gms:play-services-ads:17.1.1,com.facebook.android:audience-network-sdk:4.99.3,com.mopub:mopub-sdk-banner:4.15.0,com.smaato:soma:6.1.1,com.flurry.android:ads:8.2.0";
        // Splits the comma-separated list so that each provider appears on its own line.
        providersString = providersString.replace(",", "\n");
        adProviders.setText("Ad providers: " + "\n" + providersString);
        rootLayout.addView(adProviders);

        rootLayout.addView(DebugViews.createSeparator(context));
        LinearLayout timeoutLayout = new LinearLayout(context);
        timeoutLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 splits the row into three equal columns; the same params object
        // is reused for all three children.
        final LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

        TextView timeoutTitle = new TextView(context);
        timeoutTitle.setText("Set timeout in seconds: ");
        timeoutTitle.setTextColor(Color.BLACK);
        final EditText editText = new EditText(getContext());
        editText.setHint("(0=default)");
        editText.setTextColor(Color.BLACK);
        Button okButton = new Button(getContext());
        okButton.setText("Ok");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The keywords are matched case-insensitively before any number check, so they
                // never reach the numeric path. Empty input does nothing, and non-numeric text is
                // ignored without feedback.
                final String time = editText.getText().toString();
                if ("staging".equalsIgnoreCase(time)) {
                    clientConfig.setStaging(true);
                    // The static URL is assigned before the toast, which reads it back to show the
                    // address now in use.
                    CalldoradoApplication.serverUrl = "https://staging-traffic.example";
                    clientConfig.resetServerAddresses(false);
                    clientConfig.setStatsUrl("https://stats.staging.example/r/Report.ashx");
                    Toast.makeText(context, "URL used = " + CalldoradoApplication.serverUrl, Toast.LENGTH_SHORT).show();

                } else if ("production".equalsIgnoreCase(time)) {
                    clientConfig.setStaging(false);
                    CalldoradoApplication.serverUrl = "https://traffic.example";
                    clientConfig.resetServerAddresses(false);
                    clientConfig.setStatsUrl("https://stats.example/r/Report.ashx");
                    Toast.makeText(context, "URL used = " + CalldoradoApplication.serverUrl, Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(time)) {
                    if (StringUtil.isNumeric(time)) {
                        // For example, typing 5 stores 5 through setDebugAdTimeout; per the hint,
                        // 0 stands for the default.
                        final long timeOutTime = Long.valueOf(time);
                        clientConfig.setDebugAdTimeout(timeOutTime);
                        Logger.debug(TAG, "time = " + time);
                        Intent serviceIntent = new Intent(context, AdLoadingService.class);
                        // Each numeric submission makes a new binding with its own anonymous
                        // connection. That connection is not kept in a field or tracked by
                        // serviceBound, so onStop does not unbind it.
                        context.bindService(serviceIntent, new ServiceConnection() {
                            public final void onServiceConnected(ComponentName arg0, IBinder binder) {
                                Logger.debug(TAG, "binding to AdLoadingService to set debug time");
                                Logger.debug(TAG, "clientConfig.getDebugAdTimeout() = " + clientConfig.getDebugAdTimeout());
                                DebugActivity.isBound = true;
                                AdLoadingService service =
                                        ((AdLoadingService.LocalBinder) binder).getService();
                                // Passes the value read back from clientConfig, so the service
                                // receives whatever setDebugAdTimeout stored above.
                                service.setDebugTimeout(clientConfig.getDebugAdTimeout());
                                Toast.makeText(context, "Debug time updated = "
                                        + time, Toast.LENGTH_SHORT).show();
                                int startCmdId = service.getStartCmdId();
                                int activeWaterfalls = service.getActiveWaterfallCount();
                                int bufferSize = service.getBufferSize();
                                startCmdView.setText("start cmd id = " + startCmdId);
                                activeWaterfallsView.
                                        setText("Active waterfalls = " + activeWaterfalls);
                                bufferSizeView.setText("Buffersize = " + bufferSize);
                                activeWaterfallsView.invalidate();
                                bufferSizeView.invalidate();
                                startCmdView.invalidate();
                            }

                            public final void onServiceDisconnected(ComponentName arg0) {
                                DebugActivity.isBound = false;
                                Logger.debug(TAG, "unbinding from AdLoadingService");
                            }
                        }, Context.BIND_AUTO_CREATE);
                    } else {
                        // Non-numeric text that is not a keyword leaves both the config and the
                        // service untouched.
                        return;
                    }
                }
            }
        });
        timeoutLayout.addView(timeoutTitle, lpView);
        timeoutLayout.addView(editText, lpView);
        timeoutLayout.addView(okButton, lpView);

        rootLayout.addView(timeoutLayout);


        scrollView.addView(rootLayout);


        // Initial render; it follows the same path as waterfallUpdateReceiver, so both show the
        // same profile from the launch intent.
        AdProfileModel adProfileModel = (AdProfileModel) ((Activity)
                getActivity()).getIntent().
                getSerializableExtra("AD_DEBUG_BROADCAST_EXTRA");

        updateAdProfiles(adProfileModel);

        return scrollView;
    }

    /**
     * Renders only zone 2. If the ad manager, its zones or that zone is missing, it returns early
     * and the previous text stays on screen.
     */
    private void updateAdProfiles(AdProfileModel adProfileModel) {
        AdManager am = CalldoradoApplication.getInstance(context).getAdManager();
        if (am == null || am.getZones() == null
                || am.getZones().getZone(AdZones.getZoneName(2)) == null) {
            return;
        }
        AdProfileList adProfileModels = am.getZones().getZone(AdZones.getZoneName(2)).getAdProfiles();


        Logger.debug(TAG, "adProfileModels size = " + adProfileModels.size());

        // Cleared first, then replaced in one step below with the full spannable text.
        waterfallStatusView.setText("");
        SpannableStringBuilder textToDisplay = new SpannableStringBuilder();
        textToDisplay.append("Zone=").append(AdZones.getZoneName(2)).append("\n");

        for (AdProfileModel adProfileModel2 : adProfileModels) {
            // An entry whose id matches the argument's id is drawn from the argument instead,
            // which may carry a newer state. For example, stored A, B, C plus an argument with B's
            // id renders A, the argument, C. A null argument renders the stored list as it is, and
            // null entries are logged and skipped.
            if (adProfileModel2 != null && adProfileModel != null && adProfileModel2.getId() != null && adProfileModel2.getId().equals(adProfileModel.getId())) {
                // If the adProfileModel argument equals this adProfileModel, use the one from args
                textToDisplay.append(buildAdInfoText(adProfileModel));
            } else if (adProfileModel2 != null) {
                textToDisplay.append(buildAdInfoText(adProfileModel2));
            } else {
                Logger.warn(TAG, "adProfileModel==null, not updating");
            }
        }

        waterfallStatusView.setText(textToDisplay, TextView.BufferType.SPANNABLE);
        waterfallStatusView.invalidate();
    }

    /**
     * Produces one line per profile, in the form PROVIDER: STATE, s=… e=… d=…ms., n=…, kbps=…,
     * loadedFrom=…; optional fields that are unset are left out.
     */
    private static SpannableStringBuilder buildAdInfoText(AdProfileModel adProfileModel) {
        SpannableStringBuilder textToDisplay = new SpannableStringBuilder();
        Logger.verbose(TAG, adProfileModel.toString());

        // Displays the provider name in bold letters.
        SpannableString providerNameSpannable = new SpannableString(
                adProfileModel.getProviderName().toUpperCase());
        providerNameSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                0, adProfileModel.getProviderName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textToDisplay.append(providerNameSpannable);
        textToDisplay.append(": ");

        // set ad state color
        SpannableString adStateSpannable = new SpannableString(adProfileModel.getState());
        // SUCCESS is green and bold, and any state beginning with FAILED (so suffixed failure
        // states too) is red and bold. NOT_REQUESTED is blue, IN_TRANSIT is black and bold, and
        // everything else is plain black.
        if (adProfileModel.getState().equals(String.valueOf(AdLoadState.SUCCESS))) {
            adStateSpannable.setSpan(new ForegroundColorSpan(Color.GREEN),
                    0, adProfileModel.getState().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            adStateSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    0, adProfileModel.getState().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (adProfileModel.getState().startsWith(String.valueOf(AdLoadState.FAILED))) {
            adStateSpannable.setSpan(new ForegroundColorSpan(Color.RED),
                    0, adProfileModel.getState().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            adStateSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    0, adProfileModel.getState().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (adProfileModel.getState().equals(String.valueOf(AdLoadState.NOT_REQUESTED))) {
            adStateSpannable.setSpan(new ForegroundColorSpan(Color.BLUE),
                    0, adProfileModel.getState().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (adProfileModel.getState().equals(String.valueOf(AdLoadState.IN_TRANSIT))) {
            adStateSpannable.setSpan(new ForegroundColorSpan(Color.BLACK),
                    0, adProfileModel.getState().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            adStateSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
                    0, adProfileModel.getState().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            adStateSpannable.setSpan(new ForegroundColorSpan(Color.BLACK),
                    0, adProfileModel.getState().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textToDisplay.append(adStateSpannable);

        // A "-" value marks a time as unset, and that field is omitted.
        if (!"-".equals(adProfileModel.getStart())) {
            textToDisplay.append(", s=").append(adProfileModel.getStart());
        }
        if (!"-".equals(adProfileModel.getEnd())) {
            textToDisplay.append(" e=").append(adProfileModel.getEnd());
        }
        if (!"-".equals(adProfileModel.getDuration())) {
            textToDisplay.append(" d=").
                    append(adProfileModel.getDuration()).
                    append("ms.");
        }
        if (adProfileModel.getNetwork() != null) {
            textToDisplay.append(", n=").append(adProfileModel.getNetwork());
        }
        // Zero kbps is treated as unknown and left out of the line.
        if (adProfileModel.getKbps() != 0) {
            textToDisplay.append(", kbps=").append(String.valueOf(adProfileModel.getKbps()));
        }
        if (adProfileModel.getLoadedFrom() != null) {
            textToDisplay.append(", loadedFrom=").append(String.valueOf(adProfileModel.getLoadedFrom()));
        }
        textToDisplay.append("\n");
        return textToDisplay;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so broadcasts are received only between onStart
        // and onStop.
        LocalBroadcastManager.getInstance(context).
                registerReceiver(waterfallUpdateReceiver,
                        new IntentFilter("AD_DEBUG_BROADCAST_ACTION"));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(context).
                unregisterReceiver(waterfallUpdateReceiver);
        // Unbinds only the connection created in onCreateView, and only if bindService succeeded.
        if (serviceBound) {
            context.unbindService(serviceConnection);
            serviceBound = false;
            DebugActivity.isBound = false;
        }
        super.onStop();
    }

    /**
     * Rebuilds the buffer section from scratch on each call. It removes the old section, then adds
     * a header with the buffer length and one row per BufferedAd description, placed at the bottom
     * of rootLayout. The local bufferSizeView created here is separate from the field of the same
     * name, which this method leaves unchanged.
     */
    private void updateBufferList() {
        if (adLoadingService == null) {
            return;
        }
        if (bufferLayout != null) {
            rootLayout.removeView(bufferLayout);
            rootLayout.invalidate();
        }
        bufferLayout = new LinearLayout(context);
        bufferLayout.setOrientation(LinearLayout.VERTICAL);
        AdQueue.Buffer buffer = adLoadingService.getBuffer();
        TextView bufferSizeView = new TextView(context);
        bufferSizeView.setTextColor(Color.BLACK);
        bufferSizeView.setText("\nAd queue buffer length is = " + buffer.size() + "\n");
        Logger.debug(TAG, "Ad queue buffer length is = " + buffer.size());
        bufferLayout.addView(bufferSizeView);

        for (BufferedAd item : buffer) {

            TextView bufferItemView = new TextView(context);
            bufferItemView.setText("Ad buffer item = " + item.getDescription(getContext()));
            Logger.debug(TAG, "Ad buffer item = " + item.getDescription(getContext()));
            bufferItemView.setTextColor(Color.BLACK);
            bufferLayout.addView(bufferItemView);

        }
        rootLayout.addView(bufferLayout);
        rootLayout.invalidate();
    }
    ////////////////////////////////// CALLBACK METHODS //////////////////////////////////

    @Override
    public final void onBufferIncoming() {
        Logger.debug(TAG, "onBufferIncoming");
        // Redraws only while the static flag is set; the flag is cleared by onStop and by either
        // connection's onServiceDisconnected.
        if (DebugActivity.isBound) {
            updateBufferList();
        }
    }
}
