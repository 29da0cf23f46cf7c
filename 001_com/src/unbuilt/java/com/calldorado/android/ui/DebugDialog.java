/*
 * Builds a scrollable debug panel entirely in code. The panel shows client configuration, billing,
 * referrer and ad waterfall state, and lets a tester switch the server environment, set an ad
 * timeout, a dummy HTTP return code and a stats timer, or send and fetch config. Several controls
 * write straight into the shared ClientConfig taken from CalldoradoApplication. onCreate binds
 * AdLoadingService through serviceConnection, whose callbacks set adLoadingService and
 * boundToAdLoadingService, and dismiss unbinds only while that flag is set. onStart registers an
 * AdFillReceiver for the "ad-received-status" local broadcast and onStop removes it; each
 * broadcast calls updateWaterfallStatus, which needs the text view that onCreate creates.
 */
package com.calldorado.android.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.Logger;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ad.AdQueueListener;
import com.calldorado.android.ad.AdZones;
import com.calldorado.android.ad.BufferedAd;
import com.calldorado.data.AdProfileList;
import com.calldorado.data.AdProfileModel;
import com.calldorado.data.BillingInfo;
import com.calldorado.util.RippleHelper;
import com.calldorado.util.Utils;

class DebugDialog extends Dialog implements AdQueueListener
{
    /**
     * Tag for every Logger call in this class.
     */
    private static final String LOG_TAG = DebugDialog.class.getSimpleName();

    /**
     * Receives the service's start command id only inside the connection callback bound after a
     * numeric timeout is confirmed; until then it is empty.
     */
    private TextView startCmdText;

    /**
     * Starts with a placeholder label and is overwritten with the service's active waterfall count
     * in the same callback that fills startCmdText.
     */
    private TextView activeWaterfallsText;

    /**
     * Starts with a placeholder label and is overwritten with the service's buffer size in that
     * same callback.
     */
    private TextView buffersizeText;

    /**
     * Sits after the "Displayed ad info" label inside adInfoLayout.
     */
    private TextView adInfoText;

    /**
     * The constructor's context, used for building views and reading config alongside the Dialog's
     * own getContext().
     */
    private Context context;

    /**
     * Set from the binder in serviceConnection.onServiceConnected and null until the first
     * connection, which is why onAdQueueChanged checks it as well as the flag.
     */
    private AdLoadingService adLoadingService;

    /**
     * Set true when either service connection reports connected and false on a disconnect; dismiss
     * reads it to decide whether unbindService is called.
     */
    private boolean boundToAdLoadingService;

    /**
     * Vertical container inside the scroll view that holds every section; onAdQueueChanged keeps
     * adding to and removing from it after onCreate.
     */
    private LinearLayout contentLayout;

    private LinearLayout adInfoLayout;

    /**
     * Null until the first onAdQueueChanged; holds the latest ad queue view so the next call can
     * remove it before adding a fresh one.
     */
    private LinearLayout adQueueLayout;
    
    /**
     * Created in onCreate; updateWaterfallStatus writes into it, so that method may only run after
     * onCreate has created it.
     */
    private TextView waterfallStatusText;

    /**
     * Built once in the constructor so onStart and onStop register and unregister the same
     * instance, which LocalBroadcastManager matches by identity.
     */
    private BroadcastReceiver adReceiver;

    /**
     * One connection object is kept so dismiss passes to unbindService the same instance that
     * onCreate passed to bindService.
     */
    private ServiceConnection serviceConnection;

    /**
     * Stores the context and creates the receiver and the service connection before any lifecycle
     * callback, so onStart, onStop and dismiss always find them set.
     */
    DebugDialog(Context context)
    {
        super(context);
        this.context = context;
        adReceiver = new AdFillReceiver(this);
        serviceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder)
            {
                // The cast requires the returned binder to be an AdLoadingService.LocalBinder; the
                // flag is set only after the service reference is stored.
                adLoadingService = ((AdLoadingService.LocalBinder) iBinder).getService();
                boundToAdLoadingService = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName)
            {
                // Only the flag is cleared; adLoadingService keeps its last reference, so the flag
                // check in onAdQueueChanged is what stops use of a lost service.
                boundToAdLoadingService = false;
            }
        };
    }

    /**
     * Builds the whole view tree in code: a header, a scroll view holding every section, and an Ok
     * button that dismisses. It then binds the ad service and sets the content view last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LinearLayout.LayoutParams matchWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams whatParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // requestWindowFeature has to run before content is added, which holds because
        // setContentView is the final step of this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(DialogDrawables.getWindowBackground(context));

        final LinearLayout globalMenu = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        globalMenu.setOrientation(LinearLayout.VERTICAL);
        globalMenu.setLayoutParams(layoutParams);

        globalMenu.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        TextView header_text = new TextView(context);
        header_text.setText("Debug Dialog");
        header_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);

        header_text.setTextColor(XMLAttributes.getInstance(context).getHeaderTextColor());
        header_text.setBackgroundColor(XMLAttributes.getInstance(context).getHeaderBackgroundColor());

        // Each padding value converts dp to pixels, rounds up with Math.ceil and falls back to 0
        // when context is null. At density 1.5 this gives left 30, top 30, right 0 and bottom 24
        // px, from 20, 20, 0 and 16 dp.
        header_text.setPadding(context != null ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics())) : 0,
            context != null ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics())) : 0, 0,
            context != null ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics())) : 0);
        header.addView(header_text);
        globalMenu.addView(header, matchWrap);

        ScrollView sView = new ScrollView(context);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2);
        // Top and bottom margins use the same dp-to-pixel rounding; at density 2.0, 20 dp becomes
        // 40 px.
        scrollParams.topMargin = context != null ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics())) : 0;
        scrollParams.bottomMargin = context != null ? (int) Math.ceil(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics())) : 0;
        // Fill viewport stretches the content to the scroll view's height when the content is
        // shorter.
        sView.setFillViewport(true);
        sView.setLayoutParams(scrollParams);
        // Horizontal padding only: 20 dp left and right, none top or bottom.
        sView.setPadding(context != null ? (int) Math.ceil(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics())) : 0, 0, context != null
                ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    context.getResources().getDisplayMetrics())) : 0, 0);

        // Shared client config; it is final so the anonymous listeners below can capture it, and
        // they all read or write this same object.
        final ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        startCmdText = new TextView(context);
        startCmdText.setTextColor(Color.BLACK);
        activeWaterfallsText = new TextView(context);
        activeWaterfallsText.setText("Active wazerfalls");
        activeWaterfallsText.setTextColor(Color.BLACK);
        buffersizeText = new TextView(context);
        buffersizeText.setText("Buffersize");
        buffersizeText.setTextColor(Color.BLACK);

        TextView aftercallTextView = new TextView(context);
        // Creation time and load type are read once here, so this text does not refresh while the
        // dialog stays open.
        String text =
                "Aftercall created at = " + clientConfig.getCallerIdCreatedTime() + "\nLoad type = " + clientConfig
                        .getLoadType();

        aftercallTextView.setText(text);
        aftercallTextView.setTextColor(Color.BLACK);

        LinearLayout estLayout = new LinearLayout(context);
        estLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Width 0 with weight 1 on each of label, field and button splits the row into three equal
        // widths.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

        TextView estText = new TextView(context);
        estText.setText("Set timeout in seconds: ");
        estText.setTextColor(Color.BLACK);

        // Besides a number of seconds, this field accepts the keywords staging and production,
        // which switch servers instead of setting a timeout.
        final EditText timeout = new EditText(getContext());
        timeout.setHint("(0=default)");
        timeout.setTextColor(Color.BLACK);

        final Button okButton = new Button(getContext());
        okButton.setText("Ok");
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The input picks the branch: "Staging" or "PRODUCTION" in any case switch
                // environments, digits such as "30" set the timeout, and empty or other text does
                // nothing.
                final String time = timeout.getText().toString();

                if ("staging".equalsIgnoreCase(time))
                {
                    // The staging switch updates the flag, the static server URL, the server
                    // addresses and the stats URL together, then a toast shows the URL now in use.
                    clientConfig.setStaging(true);
                    CalldoradoApplication.serverUrl = "https://staging-traffic.example";
                    clientConfig.resetServerAddresses(false);
                    clientConfig.setStatsUrl("https://stats.staging.example/r/Report.ashx");

                    Toast.makeText(context,
                        "URL used = " + CalldoradoApplication.serverUrl,
                        Toast.LENGTH_SHORT).show();
                } else if ("production".equalsIgnoreCase(time))
                {
                    // Mirrors the staging branch with the production URLs and the staging flag
                    // off.
                    clientConfig.setStaging(false);
                    CalldoradoApplication.serverUrl = "https://traffic.example";
                    clientConfig.setStatsUrl("https://stats.example/r/Report.ashx");
                    clientConfig.resetServerAddresses(false);

                    Toast.makeText(context,
                        "URL used = " + CalldoradoApplication.serverUrl,
                        Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.isEmpty(time))
                {
                    // Non-empty text that is neither keyword reaches this check, and nothing
                    // happens when it is not numeric.
                    if (Utils.isNumeric(time))
                    {
                        // The timeout is stored in config first, so the service callback below
                        // reads it back from clientConfig rather than from the text.
                        clientConfig.setDebugAdTimeout(Long.valueOf(time));
                        Logger.d(LOG_TAG, "time = " + time);

                        Intent intent = new Intent(getContext(), AdLoadingService.class);

                        // Each confirmed timeout binds a new, separate connection that pushes the
                        // value into the service and refreshes the three service status texts.
                        // BIND_AUTO_CREATE starts the service if it is not running.
                        getContext().bindService(intent, new ServiceConnection()
                        {
                            @Override public void onServiceConnected(ComponentName componentName,
                                    IBinder iBinder)
                            {
                                Logger.d(LOG_TAG,
                                    "binding to AdLoadingService to set debug time");
                                Logger.d(LOG_TAG, "clientConfig.getDebugAdTimeout() = "
                                        + clientConfig.getDebugAdTimeout());
                                boundToAdLoadingService = true;
                                AdLoadingService adLoadingService =
                                        ((AdLoadingService.LocalBinder) iBinder)
                                                .getService();
                                // The service receives the timeout only once this binding
                                // completes, after the click handler has returned.
                                adLoadingService.setDebugAdTimeout(clientConfig.getDebugAdTimeout());

                                Toast.makeText(getContext(),
                                    "Debug time updated = " + time,
                                    Toast.LENGTH_SHORT).show();

                                startCmdText.setText("start cmd id = " + adLoadingService.getStartCmdId());
                                activeWaterfallsText
                                        .setText("Active waterfalls = " + adLoadingService.getActiveWaterfalls());
                                buffersizeText
                                        .setText("Buffersize = " + adLoadingService.getBufferSize());

                                activeWaterfallsText.invalidate();
                                buffersizeText.invalidate();
                                startCmdText.invalidate();
                            }

                            @Override public void onServiceDisconnected(ComponentName arg0)
                            {
                                boundToAdLoadingService = false;
                                Logger.d(LOG_TAG, "unbinding from AdLoadingService");
                            }
                        }, Context.BIND_AUTO_CREATE);
                    }
                }

            }
        });

        estLayout.addView(estText, params);
        estLayout.addView(timeout, params);
        estLayout.addView(okButton, params);

        adInfoLayout = new LinearLayout(context);
        adInfoLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView epText = new TextView(context);
        epText.setText("Displayed ad info = ");
        epText.setTextColor(Color.BLACK);
        adInfoLayout.addView(epText);

        // Ad referrer
        TextView referrer = new TextView(getContext());
        referrer.setTextColor(Color.BLACK);
        // Referrer template name and both referrer delays, read once at creation.
        referrer.setText("Referrer = " + clientConfig.getTemplateName() + "\n"
                + "TimeAPI = " + clientConfig.getApiReferrerDelay() + "\n"
                + "TimeBroadcast = " + clientConfig.getBroadcastReferrerDelay());

        // Is Premium
        TextView isPremium = new TextView(context);
        isPremium.setTextColor(Color.BLACK);
        BillingInfo billingInfo = clientConfig.getBillingInfo();
        // Premium is shown as the inverse of isShowAds, and the cdo SKU prints as "null" when no
        // billing info is stored.
        isPremium.setText(
            "Is premium = " + !clientConfig.isShowAds() + "\n"
                    + "Owned itens = " + clientConfig.getOwnedItems() + "\n"
                    + "Active subs = " + clientConfig.getActiveSubs() + "\n"
                    + "Sku from app = " + clientConfig.getFallbackTag()  + "\n"
                    + "Sku from cdo = " + (billingInfo != null ? billingInfo.getSku() : null));


        // Target SDK version
        TextView sdkVer = new TextView(context);
        sdkVer.setTextColor(Color.BLACK);

        sdkVer.setText("Target SDK = " + Utils.getTargetSdkVersion(context));

        // ad networks used
        TextView mSdkList = new TextView(context);
        mSdkList.setTextColor(Color.BLACK);
        // Fixed comma-separated list of ad library coordinates; replacing each comma with a
        // newline puts one coordinate on each line.
        final String list = "com.google.android.gms:play-services-ads:17.1.1,com.facebook.android:audience-network-sdk:4.99.3,com.mopub:mopub-sdk-banner:4.15.0,com.smaato:soma:6.1.1,com.flurry.android:ads:8.2.0";

        mSdkList.setText(list.replace(",", "\n"));

        adInfoText = new TextView(context);
        adInfoText.setTextColor(Color.BLACK);

        adInfoLayout.addView(adInfoText);

        // Enabled Settings
        final TextView enabledSettings = new TextView(context);
        enabledSettings.setTextColor(Color.BLACK);
        // Two blocks. The first shows flags from the server config, with the P3 line showing
        // clientConfig.isInitialized(). The second shows whether each feature's conditions appear
        // among the accepted conditions, as checked by Utils.isConditionAccepted.
        enabledSettings.setText(
            "FROM SERVER\n" +
                "Tutela: " + clientConfig.isTutelaEnabled() + "\n"
                    + "MarsMedia: " + clientConfig.isMarsMediaEnabled() + "\n"
                    + "P3: " + clientConfig.isInitialized() + "\n"
                    + "\n"
                    + "FROM WEB\n"
                    + "Tutela: " + (Utils.isConditionAccepted(clientConfig.getAcceptedConditions(), clientConfig.getTutelaConditions())) + "\n"
                    + "MarsMedia: " + (Utils.isConditionAccepted(clientConfig.getAcceptedConditions(), clientConfig.getMarsMediaConditions()))
                    + "\n"
                    + "P3: " + (Utils.isConditionAccepted(clientConfig.getAcceptedConditions(), clientConfig.getP3Conditions()))
        );

        final Button updateButton = new Button(getContext());
        updateButton.setText("Send config");

        updateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button is disabled from request start until finish, so a second send cannot
                // begin while one is running; the label shows progress meanwhile.
                ConfigRequests.sendConfig(getContext(), new ConfigRequests.RequestCallback()
                {
                    @Override public void onRequestStarted()
                    {
                        updateButton.setEnabled(false);
                        updateButton.setText("Sending config...");
                    }

                    @Override public void onRequestFinished()
                    {
                        updateButton.setEnabled(true);
                        updateButton.setText("Send config");
                    }
                });
            }
        });

        LinearLayout updateConfigsLayout = new LinearLayout(getContext());
        updateConfigsLayout.setOrientation(LinearLayout.HORIZONTAL);

        final TextView debugConfigTextView = new TextView(context);
        debugConfigTextView.setTextColor(Color.BLACK);
        debugConfigTextView.setText("Debug config");

        final CheckBox debugConfigCheckBox = new CheckBox(getContext());
        // Starts from the stored debug-config flag and writes each toggle straight back to
        // clientConfig, with no confirm step.
        debugConfigCheckBox.setChecked(clientConfig.isDebugConfig());
        debugConfigCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                clientConfig.setDebugConfig(b);
            }
        });

        final Button updateConfigButton = new Button(getContext());
        updateConfigButton.setText("Update config");

        updateConfigButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the same disable-and-restore pattern as the send button, around a config
                // fetch.
                ConfigRequests.fetchConfig(DebugDialog.this.getContext(), new ConfigRequests.RequestCallback()
                {
                    @Override
                    public final void onRequestStarted()
                    {
                        updateConfigButton.setEnabled(false);
                        updateConfigButton.setText("Getting config...");
                    }

                    @Override
                    public final void onRequestFinished()
                    {
                        updateConfigButton.setEnabled(true);
                        updateConfigButton.setText("Update config");
                    }
                });
            }
        });

        updateConfigsLayout.addView(debugConfigTextView);
        updateConfigsLayout.addView(debugConfigCheckBox);
        updateConfigsLayout.addView(updateConfigButton);

        //Complete config dump
        TextView configDump = new TextView(context);
        configDump.setTextColor(Color.BLACK);

        // Full config snapshot taken at creation; it is not refreshed when Send or Update config
        // later changes values.
        configDump.setText(clientConfig.toString());


        //Dummy server return code
        LinearLayout dummyResponseLayout = new LinearLayout(getContext());
        dummyResponseLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView dummyResponseTextView = new TextView(context);
        dummyResponseTextView.setTextColor(Color.BLACK);
        dummyResponseTextView.setText("Dummy http code");
        dummyResponseLayout.addView(dummyResponseTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final EditText dummyCodeEditText = new EditText(getContext());
        // The number input type limits the keyboard to digits; the hint starts as the return code
        // currently stored.
        dummyCodeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        dummyCodeEditText.setHint(clientConfig.getReturnCode()+"");
        dummyResponseLayout.addView(dummyCodeEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final Button dummyCodeButton = new Button(getContext());
        dummyCodeButton.setText("ok");
        dummyCodeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String code = dummyCodeEditText.getText().toString();
                // Empty input is ignored. After a value such as 503 is stored, the field is
                // cleared and its hint becomes "503", so the hint keeps showing the active code.
                if(!TextUtils.isEmpty(code))
                {
                    Logger.d(LOG_TAG, "Code = "+code);
                    clientConfig.setReturnCode(Integer.valueOf(code));
                    Toast.makeText(getContext(), "Code set to "+code, Toast.LENGTH_SHORT).show();
                    dummyCodeEditText.setText("");
                    dummyCodeEditText.setHint(code);
                }
            }
        });
        dummyResponseLayout.addView(dummyCodeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //Stats timer
        LinearLayout statsTimerLayout = new LinearLayout(getContext());
        statsTimerLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView statsTimerTextView = new TextView(context);
        statsTimerTextView.setTextColor(Color.BLACK);
        statsTimerTextView.setText("Stat timer");
        statsTimerLayout.addView(statsTimerTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final EditText statsEditText = new EditText(getContext());
        // Digits only, read as milliseconds; for example 60000 is one minute.
        statsEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        statsEditText.setHint("Milliseconds");
        statsTimerLayout.addView(statsEditText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final Button statsButton = new Button(getContext());
        statsButton.setText("ok");
        statsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final String code = statsEditText.getText().toString();
                // Empty input is ignored; otherwise the number is passed to setStatTimerTest as a
                // long, and the field keeps its text.
                if(!TextUtils.isEmpty(code))
                {
                    Logger.d(LOG_TAG, "Code = "+code);
                    clientConfig.setStatTimerTest(Long.valueOf(code));
                    Toast.makeText(getContext(), "Timer set to "+code, Toast.LENGTH_SHORT).show();
                }
            }
        });
        statsTimerLayout.addView(statsButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // WaterfallStatus

        LinearLayout waterfallLayout = new LinearLayout(getContext());
        waterfallLayout.setOrientation(LinearLayout.VERTICAL);
        TextView waterfallStatusTextView = new TextView(context);
        waterfallStatusTextView.setTextColor(Color.BLACK);
        waterfallStatusTextView.setText("\n" + "Waterfall status:");

        waterfallLayout.addView(waterfallStatusTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // This text view must exist before updateWaterfallStatus runs on the next line and fills
        // it with the current profile states.
        waterfallStatusText = new TextView(getContext());
        waterfallStatusText.setTextColor(Color.BLACK);
        updateWaterfallStatus();
        waterfallLayout.addView(waterfallStatusText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Sections appear in the order they are added below: waterfall status, target SDK,
        // referrer, service counters, aftercall info, timeout row, premium, ad library list, ad
        // info, enabled settings, config buttons, config dump, dummy code and stats timer.
        contentLayout.addView(waterfallLayout);

        TextView tv;
        // Each divider is a new TextView, because a view can have only one parent and adding the
        // same instance twice throws.
        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(sdkVer);

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(referrer);

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(startCmdText);

        contentLayout.addView(activeWaterfallsText);

        contentLayout.addView(buffersizeText);

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(aftercallTextView);

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(estLayout);

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(isPremium);

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(mSdkList);

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(adInfoLayout);

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(enabledSettings);

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(updateButton);

        contentLayout.addView(updateConfigsLayout);

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(configDump);

        // The dump is logged as well as shown, so it can also be read from the log.
        Logger.d(LOG_TAG, clientConfig.toString());

        tv = new TextView(context);
        tv.setText("\n\r---------------------------------------\n\r");
        tv.setTextColor(Color.BLACK);
        contentLayout.addView(tv);

        contentLayout.addView(dummyResponseLayout);

        contentLayout.addView(statsTimerLayout);

        sView.addView(contentLayout);
        // Passing whatParams here replaces any layout params set on the scroll view earlier.
        globalMenu.addView(sView, whatParams);

        LinearLayout closeButtonLayout = new LinearLayout(context);

        LinearLayout.LayoutParams closeButtonLayoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        Button closeButton;

        closeButton = new Button(context);
        // Labelled with the platform's Ok string; a tap dismisses the dialog.
        closeButton.setText(android.R.string.ok);
        closeButton.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        closeButton.setTextColor(
                XMLAttributes.getInstance(context).getButtonTextColor());
        closeButton.setBackgroundColor(
                XMLAttributes.getInstance(context).getButtonBackgroundColor());
        closeButton.setClickable(true);

        // On press the background gets a semi-transparent white SRC_ATOP filter that lightens it,
        // and the filter is cleared on release or cancel. Returning false leaves the event
        // unconsumed, so the click listener below still fires.
        closeButton.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(final View v, final MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        Button btnView = (Button) v;
                        btnView.getBackground().setColorFilter(0xAAFFFFFF,
                                PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Button btnview = (Button) v;
                        btnview.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // Goes through the overridden dismiss, which unbinds the service before closing.
                dismiss();
            }
        });

        LinearLayout.LayoutParams inboxDisplayLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        // Sets 10 dp of top and bottom padding and a 40 dp minimum height; at density 3.0 these
        // round up to 30 and 120 px.
        closeButton.setPadding(0, context != null ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                        context.getResources().getDisplayMetrics())) : 0, 0,
                context != null ? (int) Math.ceil(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                                context.getResources().getDisplayMetrics())) : 0);
        closeButton.setMinHeight(context != null ? (int) Math.ceil(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                        context.getResources().getDisplayMetrics())) : 0);

        // From Lollipop on, the button sits in a FrameLayout painted with the button color, and
        // its own background becomes a ripple. Older versions use the static button drawable and
        // add the button directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setBackgroundColor(
                    XMLAttributes.getInstance(context).getButtonBackgroundColor());
            frameLayout.addView(closeButton);
            closeButtonLayout.addView(frameLayout, inboxDisplayLayout);
            new RippleHelper();
            int rippleColor = XMLAttributes.getInstance(context).getRippleColor();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                closeButton.setBackground(Utils.createRippleDrawable(context.getApplicationContext(),
                        closeButton, rippleColor, false));
            }
        } else
        {
            closeButton.setBackgroundDrawable(DialogDrawables.getButtonBackground(context));
            closeButtonLayout.addView(closeButton, inboxDisplayLayout);
        }

        globalMenu.addView(closeButtonLayout, closeButtonLayoutParams);

        Intent adLoaderIntent = new Intent(getContext(), AdLoadingService.class);

        // Binds the shared connection, and BIND_AUTO_CREATE creates the service if needed.
        // adLoadingService and the flag stay unset until onServiceConnected runs later on the main
        // thread.
        getContext().bindService(adLoaderIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Called last, after requestWindowFeature and after the whole tree has been built.
        setContentView(globalMenu);
    }

    /**
     * Rebuilds the waterfall text from the ad profiles of zone AdZones.getZoneName(2) in the app's
     * ad config, one line per profile. A profile with a result shows its provider and result, and
     * one without shows its provider and "waiting...". For example, profile A with result R and
     * profile B without one give "A R\nB waiting...\n". Runs from onCreate and from AdFillReceiver
     * on each broadcast.
     */
    void updateWaterfallStatus()
    {
        AdProfileList adProfileModels =
                CalldoradoApplication.getInstance(context).getAdConfig().getZones()
                        .getZone(AdZones.getZoneName(2)).getAdProfiles();
        Logger.d(LOG_TAG, "adProfileModels size = " + adProfileModels.size());

        waterfallStatusText.setText("");
        StringBuilder text = new StringBuilder();
        // An empty profile list leaves the view with empty text.
        for (AdProfileModel profile : adProfileModels)
        {
            Logger.i(LOG_TAG, profile.toString());

            if (profile.hasResult())
            {
                // The whole text is assembled in the StringBuilder and set once after the loop.
                text.append(profile.getProvider()).append(" ").append(profile.getResult()).append("\n");
            } else
            {
                text.append(profile.getProvider()).append(" waiting...").append("\n");
            }
        }

        waterfallStatusText.setText(text);
        waterfallStatusText.invalidate();
    }

    /**
     * Registers for "ad-received-status" while the dialog is started. onCreate has already run by
     * then, so the receiver's call to updateWaterfallStatus finds its text view.
     */
    @Override
    protected void onStart()
    {

        super.onStart();

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(adReceiver, new IntentFilter("ad-received-status"));

    }

    @Override
    protected void onStop()
    {
        // Unregisters the same receiver instance before the superclass stops, so no updates reach
        // a stopped dialog.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(adReceiver);
        super.onStop();
    }

    @Override
    public void dismiss()
    {
        Logger.d(LOG_TAG, "dismiss, boundToAdLoadingService = " + boundToAdLoadingService);
        // Unbinds only while a connection is marked bound, because unbindService throws
        // IllegalArgumentException for a connection that is not bound.
        if (boundToAdLoadingService)
        {
            getContext().unbindService(serviceConnection);
        }
        super.dismiss();
    }

    /**
     * Rebuilds the ad queue section only when the flag is set and the service reference exists;
     * otherwise it does nothing.
     */
    @Override
    public void onAdQueueChanged()
    {
        if (boundToAdLoadingService && adLoadingService != null)
        {
            // Removes the previous section so repeated calls replace the listing rather than
            // stacking copies.
            if (adQueueLayout != null)
            {
                contentLayout.removeView(adQueueLayout);
                contentLayout.invalidate();
            }
            adQueueLayout = new LinearLayout(getContext());
            adQueueLayout.setOrientation(LinearLayout.VERTICAL);

            AdBuffer.AdList mAdBufferList = adLoadingService.getAdBuffer();

            TextView tv = new TextView(getContext());
            tv.setTextColor(Color.BLACK);
            // The header shows the buffer length; with three buffered ads it reads "Ad queue
            // buffer length is = 3" and is followed by three item views.
            tv.setText("\n\r---------------------------------------\n\r" + "\n" + "Ad queue buffer length is = "
                    + mAdBufferList.size() + "\n");
            Logger.d(LOG_TAG, "Ad queue buffer length is = " + mAdBufferList.size());
            adQueueLayout.addView(tv);

            // Adds one text view per buffered ad, showing its describe output followed by a
            // divider line.
            for (final BufferedAd ado : mAdBufferList)
            {
                TextView tvv = new TextView(getContext());
                tvv.setText("Ad buffer item = " + ado.describe(getContext()) + "\n" + "\n\r---------------------------------------\n\r" + "\n");
                Logger.d(LOG_TAG, "Ad buffer item = " + ado.describe(getContext()));

                tvv.setTextColor(Color.BLACK);
                adQueueLayout.addView(tvv);
            }

            // The section is appended at the end of contentLayout, below the stats timer row.
            contentLayout.addView(adQueueLayout);
            contentLayout.invalidate();
        }
    }
}
