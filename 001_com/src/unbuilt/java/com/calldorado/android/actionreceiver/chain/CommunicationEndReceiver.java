/*
 * Handles the broadcast that ends one server exchange, turning its reply into stored settings and
 * side effects. processIntent accepts only the COMM_END action, and only when the sender clid in
 * the intent equals this app's clid. It decodes and parses the reply into typed objects, applies
 * opt-in overrides, and passes the list to processReply, which dispatches each object by runtime
 * type into ClientConfig, UserStore and other stores. Search replies work with threads blocked on
 * the shared searchLock, and the shared searchActive flag decides whether those threads are woken.
 * Server configuration also switches third-party data SDKs on or off according to the third
 * parties the user accepted, and any other action is passed down the receiver chain.
 */
package com.calldorado.android.actionreceiver.chain;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import core.InsightKeys;
import core.PackageInfoHandler;
import core.PostConfigTask;
import core.ScreenPriorityStore;
import core.ScreenPriorityTask;
import core.SearchStore;
import core.ServiceBlockingList;

import com.calldorado.CalldoradoEventsManager;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CdLog;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.GoogleSyncService;
import com.calldorado.android.UserStore;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ad.AdConfigUpdater;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.db.dao.ReEngagementDao;
import com.calldorado.android.service.DataUtilityService;
import com.calldorado.android.service.scrapping.Country;
import com.calldorado.android.service.scrapping.CountryResolver;
import com.calldorado.android.ui.CardList.AvoidClidsList;
import com.calldorado.data.AnalyticsInfo;
import com.calldorado.data.GdprInfo;
import com.calldorado.data.Item;
import com.calldorado.data.NotificationList;
import com.calldorado.data.PackageEntry;
import com.calldorado.data.PackageList;
import com.calldorado.data.PriorityPackage;
import com.calldorado.data.ReEngagement;
import com.calldorado.data.ReEngagementReply;
import com.calldorado.data.ScreenPriority;
import com.calldorado.data.Search;
import com.calldorado.data.ServerResponse;
import com.calldorado.data.SubscriptionList;
import com.calldorado.data.UserPermissions;
import com.calldorado.data.VersionedList;
import com.calldorado.data.XlidReply;
import com.calldorado.manual_search.ManualSearchNotifier;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.util.AdvertisingIdTask;
import com.calldorado.util.ByteDecoder;
import com.calldorado.util.ReplyDecoder;
import com.calldorado.util.ReplyParser;
import com.calldorado.util.SdkUtil;
import com.obletia.sdk.ObleTia;
import com.p3group.insight.InsightCore;
import com.tutelatechnologies.c1o.sdk.framework.TutelaSDKFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Link in the receiver chain that handles end-of-communication intents. It uses the context,
 * intent, application handle, next receiver and search synchronization fields inherited from
 * ChainReceiver. The search fields are static, because notifySearchComplete reads them from a
 * static context.
 */
public class CommunicationEndReceiver extends ChainReceiver
{

    /**
     * Log tag for most lines of this receiver; it is also passed to PostConfigTask.run and
     * ScreenPriorityTask. The search notifier and the timing line use their own tags instead.
     */
    private static final String TAG = CommunicationEndReceiver.class.getSimpleName();

    // Encoded data for the reflectively resolved names
    private static byte[] nameData = new byte[]{};
    /**
     * Only the low two bits matter: invokeEncodedMethod masks this with 3, so 13 gives 1 as the
     * seed for the method name.
     */
    private static int nameKey = 13;
    /**
     * Subtracted from every character in decodeKey after the per-call offset is added, so each
     * output char equals source char plus offset minus this value.
     */
    private static int charOffset = 198;

    //Receiver that handles the incoming message from Tutela
    private final BroadcastReceiver tutelaReceiver = new BroadcastReceiver()
    {
        // One-shot listener for the Tutela SDK's deployment-key broadcast. processReply registers
        // it just before initializing the SDK, and it unregisters itself after its first delivery.
        @Override
        public void onReceive(final Context context, Intent intent)
        {
           try
            {
                // A missing extra counts as a failed verification, so the advertising ID is handed
                // over only when the broadcast reports success explicitly.
                final boolean keyVerified = intent.getBooleanExtra("tutelaSdkDeploymentKeyStatusExtra", false);

                if (keyVerified)
                {
                    CdLog.d(TAG, "Tutela SDK successfully initialized. Setting ID");
                    // Uses the advertising ID already cached by the application when there is one;
                    // a null cached ID triggers an asynchronous fetch instead.
                    final String id = CalldoradoApplication.get(context).getAdvertisingId();
                    if (id == null)
                    {
                        // The fetched ID arrives later through the callback. The callback checks
                        // the captured context before passing the ID to the SDK.
                        new AdvertisingIdTask(context, new AdvertisingIdTask.Callback()
                        {
                            @Override
                            public final void onResult(String mGuid)
                            {
                                if (context != null)
                                {
                                    TutelaSDKFactory.getTheSDK().setAaid(mGuid, context);
                                }
                            }
                        }).execute();
                    }
                    else
                    {
                        // On the cached-ID path the SDK gets the application context rather than
                        // the receiver's context.
                        TutelaSDKFactory.getTheSDK()
                                        .setAaid(id, context.getApplicationContext());
                    }

                }
                else
                {
                    CdLog.d(TAG, "Tutela SDK not successfully initialized.");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Sits after the try/catch so the receiver is removed even when reading the extra or
            // fetching the ID throws. A later key broadcast is only heard if processReply
            // registers the receiver again.
            TutelaSDKFactory.getTheSDK().unRegisterReceiver(context, CommunicationEndReceiver.this.tutelaReceiver);
        }
    };

    /**
     * Passes the context to ChainReceiver; all other state comes from inherited fields.
     */
    public CommunicationEndReceiver(Context context)
    {
        super(context);
    }

    @Override
    public final void processIntent(Intent startIntent)
    {
        // Only the end-of-communication action is handled here. Every other action goes to the
        // next receiver in the chain.
        if (startIntent.getAction().equals("com.calldorado.android.intent.COMM_END"))
        {
            CdLog.d(TAG, " processing intent ...");
            // Kept in the inherited field; the extras below are read through it.
            intent = startIntent;

            //Get the senderPid
            String senderClid = null;
            // A missing extra yields null, which later sends the intent to the ignore path. The
            // catch only covers failures while reading the extras.
            try
            {
                senderClid = intent.getStringExtra("senderClidInit");
            }
            catch (Exception e)
            {
                CdLog.d(TAG, "No senderPid - old client");
            }

            // A null sender clid selects case 47, which breaks out to the ignore log below; a
            // non-null one goes to the default branch. There only an exact match with the
            // configured clid continues. For example, sender "abc" against config "xyz" also
            // breaks out and is ignored.
            switch (senderClid != null ? 10 : 47)
            {
                case 47:

                    break;
                default:
                    if (!(senderClid.equals(calldoradoApplication.getClientConfig().getClid()) ))
                    {
                        break;
                    }

                    // A non-null error string marks a failed exchange. The reply is then not
                    // decoded, and processReply receives the error together with an empty list.
                    String error = intent.getStringExtra("errorString");
                    String reply = intent.getStringExtra("replyList");
                    // Starts empty so that a null, empty or undecodable reply still reaches
                    // processReply as an empty list, which that method treats as a failure.
                    ArrayList<Object> replyList = new ArrayList<>();
                    if (error == null)
                    {
                        try
                        {
                            if (reply != null)
                            {
                                if (!reply.isEmpty())
                                {
                                    // Decodes in three stages: the reply's UTF-8 bytes go through
                                    // ByteDecoder, ReplyDecoder turns the result back into text,
                                    // and ReplyParser builds the typed reply objects from that
                                    // text.
                                    String decodedReply = ReplyDecoder.toText(ByteDecoder.decode(reply.getBytes("UTF-8")));
                                    if (decodedReply != null)
                                    {
                                        replyList = ReplyParser.parse(context, decodedReply);

                                        // Runs before processReply, so every later step of reply
                                        // handling already sees the server's opt-in override in
                                        // ClientConfig.
                                        applyOptinOverrides(replyList);
                                        SdkUtil.logDebug(TAG, "res: " + decodedReply);
                                    }
                                }
                            }
                        }
                        catch (IOException e)
                        {
                            // Decoding and parsing failures are only printed. The list keeps its
                            // last assignment, so a failure before parsing leaves it empty and
                            // leads to the failure branch.
                            e.printStackTrace();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // The request bundle may be absent; processReply accepts a null bundle and
                    // then treats the search as not an A/B search.
                    processReply(error, replyList, intent.getBundleExtra("requestBundle"));
                    return;
            }

            // Reached both for a missing sender clid and for a mismatching one. The intent is
            // dropped without calling processReply.
            CdLog.d(TAG, "SenderGuidInit (" + senderClid +
                                       ") != Application bndi (" +
                    calldoradoApplication.getClientConfig().getClid() + "). Ignore");
        }
        else
        {
            //the intent wasn't addressed to this receiver, pass to the next receiver
            if (nextReceiver != null)
            {
                // With no next receiver, an intent for another action is silently dropped.
                nextReceiver.processIntent(startIntent);
            }
        }
    }


    /**
     * Copies the opt-in override of every parsed ServerResponse into the app's ClientConfig. A
     * null override leaves the stored value untouched, and with several non-null overrides the
     * last one in list order wins.
     */
    private void applyOptinOverrides(ArrayList<Object> replyList)
    {
        for (Object obj : replyList)
        {
            if (obj instanceof ServerResponse)
            {
                ServerResponse serverResponse = (ServerResponse) obj;
                // The ternary sends a non-null override to the default branch and a null one to
                // case 0, which does nothing.
                switch(serverResponse.getOptinOverride() != null ? 1 : 0)
                {
                    case 0:
                        break;
                    default:
                        CalldoradoApplication.get(context).getClientConfig()
                                            .setOptinOverride(serverResponse.getOptinOverride().booleanValue());
                        break;
                }
            }
        }
    }


    /**
     * Processes the reply list of a finished server communication.
     */
    public final void processReply(String commError, List<Object> replyList,
                          Bundle txtSearchBundle)
    {
        // Stays false when no bundle came with the intent. It is only used in the search log line
        // below.
        boolean isAbSearch = false;
        if (txtSearchBundle != null)
        {
            isAbSearch = txtSearchBundle.getBoolean("", false);
        }
        CdLog.enter(TAG);

        // Success needs both no error string and at least one parsed object. An empty list without
        // an error string still goes to the failure branch at the end.
        if (commError == null && replyList != null && replyList.size() != 0)
        {
            CdLog.d(TAG, "comm ok ");
            // Marks the exchange as successful before any object is applied, so this flag is set
            // even if a later object throws.
            calldoradoApplication.getClientConfig().markCommunicationOk();

            // Each object is dispatched by its runtime type, and objects of other types are
            // skipped. Stores are updated in the order of the list.
            for(Object obj : replyList)
            {
                if (obj instanceof ServerResponse)
                {
                    ServerResponse serverConfig = (ServerResponse) obj;
                    CdLog.d(TAG,
                             "return code: " +
                                                         serverConfig.getRet());
                    // invokeEncodedMethod resolves its class and method at run time and rethrows
                    // any failure unchecked. That exception is not caught here, so it ends the
                    // processing of the whole reply.
                    CdLog.d(TAG, "package name: " +
                                                 invokeEncodedMethod(context));


                    // A non-zero return code means the server rejected the client. The code is
                    // reported to the user, and none of this response's configuration is stored.
                    if (serverConfig.getRet() != 0)
                    {
                        String message = null;
                        String reason = null;

                        // Codes 11, 13, 14, 15 and 16 have fixed messages and 99 uses the server's
                        // own message. Any other non-zero code leaves both title and message null.
                        switch(serverConfig.getRet())
                        {
                            case 11:
                                reason = "Ringvale";
                                message = "Invalid binary id";
                                break;
                            case 13:
                                reason = "Ringvale";
                                message =
                                        "Package name already in use by another Ringvale account!";
                                break;
                            case 14:
                                reason = "Ringvale";
                                message = "Invalid account id";
                                break;
                            case 15:
                                reason = "Ringvale";
                                message = "Invalid distributor id";
                                break;
                            case 16:
                                reason = "Ringvale";
                                message = "Tampering detected!";
                                break;
                            case 99:
                                reason = "Ringvale";
                                message = serverConfig.getMessage();
                                break;
                        }

                        CdLog.e(TAG, message);

                        // When overlays are not restricted, a system-alert window type lets the
                        // dialog appear without an activity window. Otherwise the same text is
                        // shown as a long toast of the form "title - message".
                        if (!SdkUtil.isOverlayRestricted())
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(message)
                                   .setTitle(reason);
                            AlertDialog alertDialog = builder.create();
                            alertDialog.getWindow().setType(
                                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                            alertDialog.show();
                        }
                        else
                        {
                            Toast.makeText(context, reason + " - " + message,
                                           Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        // Account data and refresh interval are saved for every accepted response,
                        // even when the debug-config check below discards the rest of it.
                        ClientConfig cc = calldoradoApplication.getClientConfig();

                        cc.setAccountData(serverConfig.getAccountData());
                        calldoradoApplication.getClientConfig().setRefreshInterval(
                                serverConfig.getRefreshInterval());

                        // A configuration set from the debug dialog takes precedence over server
                        // configuration unless the server marks the response as forced.
                        if (cc.isDebugConfig() && !serverConfig.isForced())
                        {
                            CdLog.e(TAG,
                                         "Debug config is set in the debug dialog and a new " +
                                                                 "conf is received from the server, the new conf is ignored");
                        }
                        else
                        {

                            // Stores a changed list version. A fresh empty VersionedList is
                            // installed when none exists or when the existing list's version
                            // equals the version just stored. For example, with a stored version
                            // 3, a server version 4 and an existing list at version 3, the version
                            // becomes 4 and the existing list is kept.
                            if (serverConfig.getListVersion() != cc.getListVersion())
                            {
                                cc.setListVersion(serverConfig.getListVersion());
                                if (cc.getVersionedList() == null || cc.getListVersion() == cc.getVersionedList().getVersion())
                                {
                                    VersionedList ft = new VersionedList();
                                    ft.setEntries(new ArrayList<String>());

                                    cc.setVersionedList(ft);
                                }

                            }
                            // These ad fields are overwritten unconditionally with whatever the
                            // response's getters return; none of them is guarded by a null check.
                            cc.setAdSettings(serverConfig.getAdSettings());
                            cc.setAdTimeout(serverConfig.getAdTimeout());
                            cc.setAdRetryCount(serverConfig.getAdRetryCount());
                            cc.setAdZone(serverConfig.getAdZone());
                            cc.setAdUnits(serverConfig.getAdUnits());
                            cc.setWaterfall(serverConfig.getWaterfall());
                            cc.setAdProvider(serverConfig.getAdProvider());
                            cc.setAdPriority(serverConfig.getAdPriority());
                            cc.setAdLimit(serverConfig.getAdLimit());
                            cc.setAdInterval(serverConfig.getAdInterval());
                            cc.setAdCacheTime(serverConfig.getAdCacheTime());

                            CdLog.d(TAG,
                                         "cfg.showOptInDialog(): " +
                                                                 cc.isShowOptInDialog() +
                                                                 ",      optinAccepted: " +
                                    CalldoradoApplication.get(
                                            context.getApplicationContext())
                                    .getClientConfig().isOptinAccepted());

                            // When the server says not to show the opt-in dialog and it has never
                            // been shown, the opt-in is marked as handled and not required. Once
                            // it has been shown, these flags are left as they are.
                            if (!cc.isShowOptInDialog())
                            {
                                boolean optinHasBeenShown = cc.isOptinShown();
                                CdLog.d(TAG, "optinHasBeenShown=" +
                                                                         optinHasBeenShown);
                                if (!optinHasBeenShown)
                                {
                                    cc.setOptinHandled(true);
                                    cc.setOptinRequired(false);
                                }
                            }


                            cc.setCallerIdSettings(serverConfig.getCallerIdSettings());
                            cc.setAftercallSettings(serverConfig.getAftercallSettings());
                            cc.setAftercallDelay(serverConfig.getAftercallDelay());
                            cc.setAftercallLayout(serverConfig.getAftercallLayout());
                            cc.setCardOrder(serverConfig.getCardOrder());
                            cc.setCardLimit(serverConfig.getCardLimit());
                            cc.setSearchTimeout(serverConfig.getSearchTimeout());
                            cc.setWaterfallBackup(serverConfig.getWaterfall());
                            cc.setTargeting(serverConfig.getTargeting());
                            cc.setSpamLevel(serverConfig.getSpamLevel());
                            cc.setReminderDelay(serverConfig.getReminderDelay());
                            cc.setOptinUrl(serverConfig.getOptinUrl());
                            cc.setTermsUrl(serverConfig.getTermsUrl());
                            cc.setBlockedNumbers(serverConfig.getBlockedNumbers());
                            cc.setNativeSettings(serverConfig.getNativeSettings());
                            cc.setWicSettings(serverConfig.getWicSettings());
                            cc.setWicDelay(serverConfig.getWicDelay());
                            cc.setMinimumCallDuration(serverConfig.getMinimumCallDuration());
                            cc.setHeaderSettings(serverConfig.getHeaderSettings());
                            cc.setExperimentGroup(serverConfig.getExperimentGroup());
                            cc.setInterstitialSettings(serverConfig.getInterstitialSettings());
                            cc.setNotificationSettings(serverConfig.getNotificationSettings());
                            cc.setBlockSettings(serverConfig.getBlockSettings());

                            cc.setLocaleSettings(serverConfig.getLocaleSettings());
                            cc.setReportingInterval(serverConfig.getReportingInterval());
                            cc.setStatsUrl(serverConfig.getStatsUrl());
                            cc.setFollowUpDelay(serverConfig.getFollowUpDelay());
                            cc.setLookupSettings(serverConfig.getLookupSettings());
                            cc.setAbTestGroup(serverConfig.getAbTestGroup());
                            cc.setStatisticsSettings(serverConfig.getStatisticsSettings());
                            cc.setStatsBatchSize(serverConfig.getStatsBatchSize());

                            cc.setCompatibilityValue(serverConfig.getCompatibilityValue());
                            cc.setLegacySettings(serverConfig.getLegacySettings());

                            // While the reset flag is set in the stored config, every accepted
                            // response clears the display counter.
                            if (cc.isDisplayCountReset())
                            {
                                cc.setDisplayCount(0);
                            }

                            if (serverConfig.getCompatibilityValue() != null)
                            {
                                cc.setCompatibilityValue(
                                        serverConfig.getCompatibilityValue());
                            }

                            // A non-empty pending list has its index restarted at 0; an empty list
                            // keeps its index.
                            if (!cc.getPendingList().isEmpty())
                            {
                                cc.setPendingIndex(0);
                            }

                            // With web opt-in, opt-in completion is cleared when permissions have
                            // not been handled yet but the opt-in was already shown.
                            if(CalldoradoPermissionHandler.isWebOptin(context) &&
                                    !CalldoradoPermissionHandler.permissionsWereHandled
                                    (context))
                            {
                                if(cc.isOptinShown())
                                {
                                    cc.setOptinCompleted(false);
                                }
                            }

                            // For EEA users the stored opt-in URL is the server URL with
                            // "index.html" replaced by "index_eea.html"; a URL without that text
                            // is stored unchanged. If the EEA opt-in was never shown, it becomes
                            // required and the consent flag is cleared.
                            if (CalldoradoApplication.get(context).isEeaUser())
                            {
                                cc.setOptinUrl(serverConfig
                                            .getOptinUrl()
                                            .replace("index.html",
                                                     "index_eea.html"));
                                if (!cc.isEeaOptinShown())
                                {
                                    cc.setEeaOptinRequired(true);
                                    cc.setEeaConsentGiven(false);
                                }

                            }

                            // Ads state, country settings and overlay flag change only when the
                            // server sends a value; a missing value keeps the previous one.
                            if (serverConfig.getAdsState() != null)
                            {
                                cc.setAdsState(serverConfig.getAdsState());
                            }

                            // Ads mode -1 leaves the enabled flag unchanged and 0 disables ads.
                            // Every other value enables them, so mode 2 falls to the default
                            // branch and turns ads on.
                            if (serverConfig.getAdsMode() != -1)
                            {
                                switch(serverConfig.getAdsMode())
                                {
                                    case 0:
                                        cc.setAdsEnabled(false);
                                        break;
                                    case 1:
                                        cc.setAdsEnabled(true);
                                        break;
                                    default:
                                        cc.setAdsEnabled(true);
                                }
                            }

                            // Raises the app-open count to at least 1 after an accepted
                            // configuration; a count that is already above 0 is kept.
                            if (calldoradoApplication.getClientConfig().getAppOpenCount() == 0)
                            {
                                calldoradoApplication.getClientConfig().setAppOpenCount(1);
                            }


                            cc.setWicEnabled(serverConfig.getWicEnabled());
                            cc.setAutoRetry(serverConfig.getAutoRetry());
                            cc.setReengagementSettings(serverConfig.getReengagementSettings());
                            cc.setServerFlags(serverConfig.getServerFlags());

                            if (serverConfig.getCountrySettings() != null)
                            {
                                cc
                                        .setCountrySettings(serverConfig.getCountrySettings());
                            }

                            if (serverConfig.getOverlayEnabled() != null)
                            {
                                cc.setOverlayEnabled(
                                        serverConfig.getOverlayEnabled().booleanValue());
                            }

                            // Long.MAX_VALUE in expiryDate means no expiry is set yet; the expiry
                            // then becomes the start date plus the server's trial days. For
                            // example, 30 trial days add 30 × 86,400,000 = 2,592,000,000 ms to
                            // startDate.
                            if (expiryDate.getTime() == Long.MAX_VALUE)
                            {
                                cc.setExpiryDate(
                                        new Date(
                                                startDate.getTime() +
                                                        TimeUnit.MILLISECONDS.convert(
                                            serverConfig.getTrialDays(),
                                            TimeUnit.DAYS)));
                            }

                            cc.setSearchSettings(serverConfig.getSearchSettings());
                            cc.setRatingSettings(serverConfig.getRatingSettings());

                            // isExpired is recomputed on each accepted config by comparing the
                            // current time with the stored expiry. Equal instants count as not
                            // expired, because after is strict.
                            Calendar instance = Calendar.getInstance(TimeZone.getDefault());
                            Date currentDate = instance.getTime();
                            Date expireDate = cc.getExpiryDate();

                            isExpired = currentDate.after(
                                                         expireDate);


                            // The gap between this time and the config request time is logged as
                            // the duration of the config exchange.
                            cc.setLastConfigTime(System.currentTimeMillis());

                            CdLog.d("timing",
                                         "end receiver " +
                                                                 (cc.getLastConfigTime() -
                                                                         cc.getConfigRequestTime()));

                            CdLog.d(TAG,
                                         "procesConfig()   serverConfig.getRet() = " +
                                    serverConfig.getRet() +
                                                                 ",        !calldoradoApplication.getClientConfig().getCfgSrvHandshake() = " +
                                    !calldoradoApplication.getClientConfig().isCfgSrvHandshake()
                                          );

                            // Completes the handshake on the first accepted configuration only.
                            // The flag is set first, so later replies skip onHandshakeCompleted
                            // and the SDK-loaded event.
                            if (serverConfig.getRet() == 0 &&
                                !calldoradoApplication.getClientConfig().isCfgSrvHandshake())

                            {
                                calldoradoApplication.getClientConfig().setCfgSrvHandshake(true);
                                cc.onHandshakeCompleted();
                                CalldoradoEventsManager.getInstance()
                                                       .finishedLoadingSDK(context);
                            }

                            cc.setLookupProviders(serverConfig.getLookupProviders());

                            // Runs after the ad settings above are stored but before the
                            // native-ad, cache and preload settings of this response are written.
                            AdConfigUpdater.update(context);
                            cc.setNativeAdSettings(serverConfig.getNativeAdSettings());
                            cc.setCacheSettings(serverConfig.getCacheSettings());



                            cc.setPreloadSettings(serverConfig.getPreloadSettings());

                            // The old load type is compared before it is overwritten, and only a
                            // change to type 4 sends "INIT_SDK_INTENT". For example, 2 to 4 sends
                            // it, while 4 to 4 does not.
                            boolean diffLoadType = false;
                            if (cc.getLoadType() != serverConfig.getLoadType())
                            {
                                diffLoadType = true;
                            }
                            cc.setLoadType(serverConfig.getLoadType());
                            CdLog.d(TAG, "SDK loadtype=" +
                                                             cc.getLoadType() + ", new loadtype=" +
                                    diffLoadType);
                            if (diffLoadType && cc.getLoadType() == 4)
                            {
                                AdLoadingService.o1r(context, "INIT_SDK_INTENT");
                            }

                            // Uses the same compare-then-store pattern for cache size. Any change,
                            // up or down, sends "NEW_CACHE_SIZE", and an unchanged size sends
                            // nothing.
                            boolean diffCacheSize = false;
                            if (serverConfig.getCacheSize() != cc.getCacheSize())
                            {
                                diffCacheSize = true;
                            }
                            cc.setCacheSize(serverConfig.getCacheSize());
                            if (diffCacheSize)
                            {
                                AdLoadingService.o1r(context, "NEW_CACHE_SIZE");
                            }



                            cc.setP3Enabled(serverConfig.isP3Enabled());

                            cc.setP3Version(serverConfig.getP3Version());
                            CdLog.d(TAG, "P3 enabled state: " +
                                    serverConfig.isP3Enabled());

                            cc.setMarsMediaEnabled(serverConfig.isMarsMediaEnabled());
                            cc.setMarsMediaVersion(serverConfig.getMarsMediaVersion());
                            CdLog.d(TAG, "Mars Media enabled state: " +
                                    serverConfig.isMarsMediaEnabled());

                            // Home and back blocking flags are only stored and logged here;
                            // nothing else in this method reads them.
                            cc.setBlockHomeEnabled(serverConfig.isBlockHomeEnabled());
                            CdLog.d(TAG, "Block home enabled state: " +
                                    serverConfig.isBlockHomeEnabled());

                            cc.setBlockBackEnabled(serverConfig.isBlockBackEnabled());
                            CdLog.d(TAG, "Block back enabled state: "+
                                    serverConfig.isBlockBackEnabled());

                            cc.setBatteryOptimizationLink(serverConfig.getBatteryOptimizationLink());

                            cc.setDeviceSpecificationLink(serverConfig.getDeviceSpecificationLink());

                            cc.setActiveOptinEnabled(serverConfig.getActiveOptin());

                            cc.setLanguageCodes(serverConfig.getLanguageCodes());

                            cc.setAutoCloseTime(serverConfig.getAutoCloseTime());

                            // The InsightCore block runs only when third parties are not blocked.
                            // When they are blocked, the core is neither started nor stopped here,
                            // so its current state stays as it is.
                            if (!SdkUtil.isThirdPartyBlocked(context))
                            {
                                // Needs both the config's P3 permission and the P3 party ID among
                                // the user's accepted third parties.
                                if (cc.isP3Allowed() &&
                                    SdkUtil.isThirdPartyAccepted(cc.getAcceptedThirdParties(), cc.getP3PartyId()))
                                {
                                    // initialize P3
                                    try
                                    {
                                        // init is called on every accepted configuration.
                                        // Afterwards each of the five services is switched on only
                                        // if it reports disabled, so services that are already
                                        // running are not touched.
                                        InsightCore.init(context.getApplicationContext(),
                                                                InsightKeys.CONFIG);
                                        CdLog.d(TAG,
                                                     "P3 GUID: " +
                                                                             InsightCore.getGUID());

                                        // The five services are enabled only when init reports
                                        // success. Init failures are logged, and reply processing
                                        // continues.
                                        if (InsightCore.isInitialized())
                                        {
                                            CdLog.d(TAG, "P3 IS initialized!!");

                                            if (!InsightCore.getConnectivityTestEnabled())
                                            {
                                                InsightCore.setConnectivityTestEnabled(true);
                                            }

                                            if (!InsightCore.getCoverageMapperServiceEnabled())
                                            {
                                                InsightCore.setCoverageMapperServiceEnabled(
                                                        true);
                                            }

                                            if (!InsightCore.getVoiceServiceEnabled())
                                            {
                                                InsightCore.setVoiceServiceEnabled(true);
                                            }


                                            if (!InsightCore.getAppUsageServiceEnabled())
                                            {
                                                InsightCore.setAppUsageServiceEnabled(true);
                                            }

                                            if (!InsightCore.getTrafficAnalyzerEnabled())
                                            {
                                                InsightCore.setTrafficAnalyzerEnabled(true);
                                            }
                                        }
                                        else
                                        {
                                            CdLog.d(TAG,
                                                         "ThirdParty: P3 not successfully initialized.");
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        CdLog.d(TAG,
                                                     "ThirdParty: P3 not successfully initialized.");
                                        e.printStackTrace();
                                    }
                                }


                                else
                                {
                                    // When P3 is not allowed or not accepted, an initialized core
                                    // has all five services switched off; the core itself stays
                                    // initialized.
                                    CdLog.d(TAG, "ThirdParty: P3 disabled and/or rejected");
                                    // deactivate P3 if initialized
                                    if (InsightCore.isInitialized())
                                    {
                                        InsightCore.setConnectivityTestEnabled(false);

                                        InsightCore.setCoverageMapperServiceEnabled(false);


                                        InsightCore.setVoiceServiceEnabled(false);

                                        InsightCore.setAppUsageServiceEnabled(false);

                                        InsightCore.setTrafficAnalyzerEnabled(false);
                                        CdLog.d(TAG, "ThirdParty: P3 deactivated!");
                                    }
                                    else
                                    {
                                        CdLog.d(TAG,
                                                     "ThirdParty: P3 not successfully initialized.");
                                    }
                                }
                            }

                            // Mars Media needs permission, acceptance, API 17 or later and no
                            // third-party block. When this check fails it is only logged and never
                            // stopped here.
                            if (cc.isMarsMediaAllowed() &&
                                SdkUtil.isThirdPartyAccepted(cc.getAcceptedThirdParties(),
                                                                cc.getMarsMediaPartyId()))
                            {
                                CdLog.d(TAG,
                                             "ThirdParty: Mars Media is enabled and accepted!");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                {
                                    if (!SdkUtil.isThirdPartyBlocked(context))
                                    {
                                        CdLog.d(TAG,
                                                     "Mars Media is initialized!");
                                        // Initialize Mars Media
                                        ObleTia.setApp(
                                                context.getApplicationContext(),
                                                "true");
                                        // The key is rebuilt by decodeKey from its stored form and
                                        // interned before it is handed to ObleTia.
                                        ObleTia
                                                .setKey(
                                                        decodeKey(
                                                                "",
                                                                false,
                                                                32,
                                                                26,
                                                                264).intern());
                                        CdLog.d(TAG,
                                                     "ThirdParty: Mars Media is initialized!");
                                    }

                                }
                            }
                            else
                            {
                                CdLog.d(TAG,
                                             "ThirdParty: Mars Media disabled and/or rejected");
                            }

                            // Unlike the P3 block, this check does not consult the third-party
                            // block list; it adds an API 17 minimum instead.
                            if (cc.isTutelaAllowed() &&
                                SdkUtil.isThirdPartyAccepted
                                        (cc.getAcceptedThirdParties(), cc.getTutelaPartyId())
                                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                            {
                                CdLog.d(TAG,
                                             "ThirdParty: Tutela is enabled and accepted!");
                                // The receiver is registered before initialization so that the
                                // key-status broadcast is not missed. It unregisters itself after
                                // the first delivery.
                                IntentFilter intentFilter = new IntentFilter(
                                        "tutelaSdkDeploymentKeyBroadcast");
                                TutelaSDKFactory
                                        .getTheSDK().registerReceiver(context,
                                                                      tutelaReceiver,
                                                                      intentFilter);

                                // Tutela initialization

                                try
                                {
                                    // Initialization failures are printed only. The receiver
                                    // registered above then stays registered until some key
                                    // broadcast arrives.
                                    TutelaSDKFactory.getTheSDK().initializeWithApiKey(decodeKey
                                            ("", true, 26, 12, 298).intern(), context
                                            .getApplicationContext());
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            else
                            {
                                // When the check fails, including on devices below API 17, a
                                // running Tutela service is stopped.
                                CdLog.d(TAG,
                                             "ThirdParty: Tutela disabled and/or rejected");
                                // deactivate Tutela
                                if (TutelaSDKFactory.getTheSDK().isTutelaServiceActive(context))
                                {
                                    TutelaSDKFactory.getTheSDK().stopTutelaService(context);
                                    CdLog.d(TAG, "ThirdParty: Tutela deactivated!");
                                }
                            }
                        }
                    }
                }
                else if (obj instanceof Search)
                {
                    CdLog.d(TAG, "reply = " + replyList);

                    final Search resultObj = (Search) obj;

                    CdLog.d(TAG,
                                 "search obj = " + resultObj.toString() +
                                                         " return val : " +
                                    resultObj.getRet() + ", isAbSearch:" +
                                                         isAbSearch);

                    // The result is saved under a key and value derived from the result itself,
                    // and then the caller-ID handler is refreshed.
                    SearchStore searchStore = SearchStore.getInstance(context);
                    searchStore.save(
                            Search.getStoreKey(resultObj), Search.getStoreValue(resultObj));

                    CalldoradoApplication.get(context).getCallerIdHandler()
                                         .update(context);

                    ClientConfig ccc = CalldoradoApplication.get(context).getClientConfig();

                    // Manual searches bypass searchLock. The result is stored, searchActive is
                    // cleared, and the manual-search listener is told success for return code 0 or
                    // "ERROR_SERVER_NO_RESULT" for any other code.
                    if (ccc.isManualSearch())
                    {
                        CdLog.d(TAG,
                                     "cfg.isManualSearch()=" +
                                                             ccc.isManualSearch());
                        ccc.setLastSearch(resultObj);
                        searchActive = false;
                        if (resultObj.getRet() == 0)
                        {
                            ManualSearchNotifier.getInstance(context).onSearchSuccess();
                        }
                        else
                        {
                            ManualSearchNotifier.getInstance(context).onSearchError(
                                         "ERROR_SERVER_NO_RESULT");
                        }
                    }
                    else
                    {

                        /**
                         * Thread synchronization
                         */
                        synchronized (searchLock)
                        {
                            // Automatic searches run under searchLock, so storing the result and
                            // clearing searchActive happen while the threads waiting on the lock
                            // are held off.
                            CdLog.d(TAG,
                                         "Lock held by processSearch: " +
                                                                 searchLock.isHeldByCurrentThread());
                            //Save the result
                            ccc.setLastSearch(resultObj);
                            // Without an active search the result is stored, but no thread is
                            // woken and no scraping starts.
                            if (searchActive)
                            {
                                // Start data utility service to scrape the number
                                if (resultObj.isNumberSearch() &&
                                    (resultObj.getRet() != 0 ||
                                            resultObj.getItems().size() > 0 &&
                                                                    ((Item) resultObj.getItems().get(0)).getSource()
                                                                             .equals("zx-phone")))
                                {
                                    // Reached for a number search whose return code is non-zero,
                                    // or whose first item comes from source "zx-phone". Because &&
                                    // binds tighter than ||, a non-zero code needs no items. For
                                    // example, ret 0 with no items skips scraping, while ret 5
                                    // scrapes.
                                    CdLog.d(TAG,
                                                 "seach = " +
                                                                         resultObj.isNumberSearch());
                                    // The number comes from the current call state, not from the
                                    // search result.
                                    String scrappingNumber = CalldoradoApplication.get(
                                            context).getCallState().getNumber();
                                    CdLog.d(TAG, "Scrapping number: " +
                                                                             scrappingNumber);
                                    Country country = CountryResolver.resolve(context, scrappingNumber);
                                    // A number whose country cannot be resolved is not scraped;
                                    // the waiting threads are still notified below.
                                    if (country != null)
                                    {
                                        CdLog.d(TAG,
                                                     "Scrapping Country: " +
                                                                             country.toString());
                                        Intent dataUtilityIntent = new Intent(context,
                                                                              DataUtilityService.class);
                                        dataUtilityIntent.putExtra("country", country.code);
                                        dataUtilityIntent.putExtra("prefix", country.prefix);
                                        dataUtilityIntent.putExtra("number", scrappingNumber);
                                        // Failures to start the service, such as the platform
                                        // refusing a background start, are printed and ignored.
                                        try
                                        {
                                            context
                                                    .startService(dataUtilityIntent);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Called while holding searchLock's monitor, which the notifyAll
                                // inside needs.
                                notifySearchComplete();
                            }
                        }
                    }
                }
                else if (obj instanceof SubscriptionList)
                {
                    // Subscriptions, permissions and notifications each replace the value held in
                    // UserStore.
                    final SubscriptionList subscriptions = (SubscriptionList) obj;
                    calldoradoApplication.getUserStore().setSubscriptions(subscriptions);
                }
                else if (obj instanceof UserPermissions)
                {

                    UserPermissions userPermissions =  (UserPermissions) obj;
                    UserStore userStore = calldoradoApplication.getUserStore();
                    userStore.setUserPermissions(userPermissions);
                    // The received flag records that the server sent permissions, separately from
                    // the permissions themselves.
                    userStore.setPermissionsReceived(Boolean.TRUE);
                }
                else if (obj instanceof NotificationList)
                {
                    NotificationList notifications =  (NotificationList) obj;
                    calldoradoApplication.getUserStore().setNotifications(notifications);
                }
                else if (obj instanceof GdprInfo)
                {
                    final GdprInfo gdpr = (GdprInfo) obj;

                    ClientConfig cfg = calldoradoApplication.getClientConfig();

                    // An empty GDPR entry list turns GDPR off and keeps any earlier GdprInfo. A
                    // non-empty list is stored, and its display count is reset to 0.
                    if (gdpr == null || gdpr.getEntries() == null || gdpr.getEntries().size() == 0)
                    {
                        cfg.setGdprEnabled(false);
                    }
                    else
                    {
                        cfg.setGdprInfo(gdpr);
                        cfg.setGdprDisplayCount(0);
                    }
                }
                else if (obj instanceof AnalyticsInfo)
                {
                    final AnalyticsInfo analytics = (AnalyticsInfo) obj;

                    // Analytics info is stored before GoogleSyncService starts, so ClientConfig
                    // already holds the new info when the service is launched.
                    calldoradoApplication.getClientConfig().setAnalyticsInfo(analytics);

                    Intent googleSyncIntent = new Intent(context, GoogleSyncService.class);
                    try
                    {
                        context.startService(googleSyncIntent);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else if (obj instanceof ReEngagementReply)
                {

                    processReEngagements((ReEngagementReply)obj);
                }
                else if (obj instanceof XlidReply)
                {
                    final XlidReply pr =
                            (XlidReply) obj;
                    CdLog.d(TAG,
                                 "return code: " +
                                                         pr.getRet());
                    // The xlid and data are applied only for return code 0; other codes are logged
                    // and ignored.
                    if (pr.getRet() == 0)
                    {
                        final String xlid = pr.getXlid();
                        CdLog.d(TAG, "xlid: " +
                                                                 xlid);
                        final String data = pr.getData();
                        CdLog.d(TAG, "data: " +
                                                                 data);
                        XMLAttributes attributes = XMLAttributes.getInstance(context);
                        attributes.applyXlid(pr);
                        attributes.applyData(pr);
                    }
                }
                else if (obj instanceof PackageList)
                {

                    processPackageInfo((PackageList)obj);
                }
                else if (obj instanceof ScreenPriority)
                {
                    processScreenPriority((ScreenPriority)obj);
                }
                else if (obj instanceof ServiceBlockingList)
                {
                    final ServiceBlockingList serviceBlockingList =
                            (ServiceBlockingList) obj;
                    ClientConfig cc = calldoradoApplication.getClientConfig();
                    CdLog.d(TAG,
                                 "fuList=" +
                                                         ServiceBlockingList.getEntries(
                                                                 serviceBlockingList)
                                                            .toString());
                    // Blocking and avoid-clid lists replace the stored lists as a whole; nothing
                    // is merged.
                    cc.setServiceBlockingList(serviceBlockingList);
                }
                else if (obj instanceof AvoidClidsList)
                {
                    final AvoidClidsList avoidClidsList =
                            (AvoidClidsList) obj;
                    ClientConfig cc = calldoradoApplication.getClientConfig();
                    CdLog.d(TAG,
                                 "acList=" +
                                                         AvoidClidsList.getEntries(
                                                                 avoidClidsList)
                                                            .toString());
                    cc.setAvoidClidsList(avoidClidsList);
                }
                else if (obj instanceof String)
                {
                    // Plain string replies act as commands compared case-insensitively.
                    // "kill-staging" flips the staging flag, so two such strings in one reply
                    // cancel each other out.
                    String msg = (String) obj;
                    if ("referral".equalsIgnoreCase(msg))
                    {
                        calldoradoApplication.getClientConfig().onReferralReceived();
                    }
                    if ("kill-staging".equalsIgnoreCase(
                            msg))
                    {
                        calldoradoApplication.getClientConfig().setStagingDisabled(
                                !calldoradoApplication.getClientConfig().isStagingDisabled());
                    }
                }
            }

            // After all objects are handled, PostConfigTask runs only when the user accepted the
            // opt-in and no debug config is active. It runs even when the reply held no
            // ServerResponse.
            ClientConfig ccc = CalldoradoApplication.get(context).getClientConfig();
            if (ccc.isOptinAccepted() && !ccc.isDebugConfig())
            {
                new PostConfigTask();
                PostConfigTask.run(context, TAG);
            }
        }
        else
        {
            // Failure branch, reached for an error string, a null list or an empty list.
            if (replyList == null || replyList.size() == 0)
            {
                CdLog.d(TAG, "ERROR!!!!! reply list is empty or null!!");
            }
            CdLog.d(TAG, "ERROR!!!!! COMM_END COMMUNICATION ERROR: " +
                                                     commError);

            // Under searchLock the communication is marked failed, searchActive is cleared and
            // every waiting thread is woken, so threads blocked on a search see the failure
            // instead of waiting on.
            synchronized (searchLock)
            {
                calldoradoApplication.getClientConfig().markCommunicationFailed();

                searchActive = false;

                // The events manager gets the error string, which is null when only the list was
                // empty.
                CalldoradoEventsManager.getInstance().onLoadingError(commError, context);

                searchLock.notifyAll();
            }
        }
    }

    /**
     * Processes remote screen priority
     */
    private void processScreenPriority(final ScreenPriority remoteScreenPriority)
    {
        // Replaces the stored screen priority with the remote one only when there is no local one
        // or the remote timestamp is strictly later. It then records this app's own priority from
        // the matching package entry.
        CalldoradoApplication application = CalldoradoApplication.get(context);

        ScreenPriorityStore rs = application.getScreenPriorityStore();


        // A null local priority takes case 36 and goes on. Otherwise an equal or older remote
        // timestamp returns early, so equal timestamps keep the local copy.
        switch(rs.getScreenPriority() != null ? 1 : 36)
        {
            case 36:
                break;
            default:
                // Keep the local priority unless the remote one is newer
                if (!remoteScreenPriority.getTimestamp().after(
                                                    rs.getScreenPriority().getTimestamp()))
                {
                    return;
                }
        }


        if (rs.getScreenPriority() != null)
        {
            // Case 1 only logs the local package names and then falls into case 20, whose break
            // ends the switch.
            switch(rs.getScreenPriority().getPackages() != null ? 1 : 20)
            {
                case 1:
                    Iterator priorityIterator = rs.getScreenPriority()
                                                  .getPackages()
                                                  .iterator();

                    while (priorityIterator.hasNext())
                    {
                        PriorityPackage pack =
                                (PriorityPackage) priorityIterator.next();
                        CdLog.d(TAG,
                                     "localScreenPriority getPackageName: " +
                                                             pack.getPackageName());
                    }
                case 20:
                    break;
            }
        }
        // Stored before the scan, so the remote priority replaces the local one even when none of
        // its packages matches this app.
        application.getScreenPriorityStore().setScreenPriority(remoteScreenPriority);
        Iterator packageIterator = remoteScreenPriority.getPackages().iterator();
        while (packageIterator.hasNext())
        {
            PriorityPackage pack =
                    (PriorityPackage) packageIterator.next();
            // Each package name is compared case-insensitively with the string from
            // invokeEncodedMethod. When several match, the priority of the last one is kept.
            if (invokeEncodedMethod(context).equalsIgnoreCase(pack.getPackageName()))
            {
                application.getClientConfig().setOwnScreenPriority(pack.getPriority());
                CdLog.d(TAG, "Found prio " +
                                                         pack.getPriority());
            }
        }
        // The task is created only after the new priority and this app's own priority are stored.
        new ScreenPriorityTask(context, TAG);
    }

    private static void notifySearchComplete()
    {
        // Wakes every thread waiting on searchLock when a search is active. The caller must hold
        // searchLock's monitor, because notifyAll requires it.
        switch(searchActive ? 0 : 1)
        {
            case 0:
                CdLog.d("ReceiverThread",
                             "Search ready. Notifying threads.");
                // The waiting list is only read to log thread names and is not cleared here.
                // Threads are woken by notifyAll, not one by one.
                Iterator threadIterator = waitingThreads.iterator();
                while (threadIterator.hasNext())
                {
                    Thread waitingThread = (Thread) threadIterator.next();
                    CdLog.d("ReceiverThread",
                                 "Notifying " +
                                                                 waitingThread.getName());
                }
                // Cleared before notifyAll, so woken threads see the search as finished when they
                // check the flag again.
                searchActive = false;
                searchLock.notifyAll();
                break;
            // With no active search this only warns, and no thread is woken.
            default:
                CdLog.w(
                        "ReceiverThread",
                        "searchActive was already false when the reply arrived...");
                break;
        }
    }

    private void processReEngagements(ReEngagementReply response)
    {
        // Replaces the stored re-engagements with the reply's list, and an empty list just clears
        // the table. A status of "0" then clears the table again, so status "0" with three entries
        // ends with an empty table, while status "1" keeps all three.
        List<ReEngagement> reEngagements = response.getReEngagements();
        CdLog.d(TAG,
                     "reEngagements.size(): " +
                                             reEngagements.size());

        ReEngagementDao db = ReEngagementDao.getInstance(context);

        if (!reEngagements.isEmpty())
        {

            // Existing rows are removed before the inserts, so entries never pile up across
            // replies.
            int removed = db.removeAllReEngagements();

            CdLog.d(TAG,
                         "Nr of re-engagements removed: " +
                                                 removed);

            for (ReEngagement pn : reEngagements)
            {
                CdLog.d(TAG, "Inserting re-engagement : " +
                                                         pn.toString());
                db.insertReEngagement(pn);
            }
        }
        else
        {
            db.removeAllReEngagements();
        }

        // The status is compared as an exact string; "00" or " 0" counts as non-zero and keeps the
        // inserted rows.
        switch(response.getStatus().equals("0") ? 36 : 86)
        {
            case 36:
                db.removeAllReEngagements();
                break;
            default:
                break;
        }
    }

    private void processPackageInfo(PackageList packageList)
    {

        // Stores the package list in ClientConfig first, logs the id, clid and apid of each entry,
        // and then passes the list to PackageInfoHandler.handle.
        calldoradoApplication.getClientConfig()
                                 .setPackageList(packageList);
        CdLog.d(TAG,
                     "processPackageInfo" +
                                             packageList.getStatus());

        for (PackageEntry packag : packageList.getPackages())
        {
            CdLog.d(TAG,
                         "processPackageInfo packag.getId(): " +
                                                 packag.getId());
            CdLog.d(TAG,
                         "processPackageInfo  packag.getClid(): " +
                                                 packag.getClid());
            CdLog.d(TAG,
                         "processPackageInfo packag.getApid():" +
                                                 packag.getApid());
        }

        new PackageInfoHandler();
        PackageInfoHandler.handle(context, packageList);
    }

    // Resolves a class and a method from encoded names and calls the method on the given context
    private static String invokeEncodedMethod(Context target)
    {
        // Finds a class by name, then a public no-argument method on it, invokes that method on
        // target and returns the result as a String. Both names come from decodeName.
        try
        {
            // The class-name seed is the byte at index 38 of nameData, used for all three
            // decodeName arguments.
            byte first = nameData[38];
            Class<?> type = Class.forName(decodeName(first, first, first));
            // The method-name seed is nameKey & 3, which is 1 for a nameKey of 13.
            byte second = (byte) (nameKey & 3);
            return (String) type.getMethod(decodeName(second, second, second), (Class<?>[]) null)
                                .invoke(target, (Object[]) null);
        }
        catch (Throwable e)
        {
            // Reflection wraps exceptions thrown by the invoked method in
            // InvocationTargetException, so the cause is rethrown when present. Otherwise the
            // caught throwable itself is rethrown.
            Throwable cause = e.getCause();
            if (cause != null)
            {
                throw sneakyThrow(cause);
            }
            throw sneakyThrow(e);
        }
    }

    // Decodes a name from the encoded byte data
    private static String decodeName(short start, short lengthKey, byte seed)
    {
        // Builds the string byte by byte. The first byte is 6 × seed + 97, and each later byte is
        // the previous one minus the data byte at the current position minus 8, with the position
        // moving up by one per byte. Reading starts at 22 × start + 4 and the length is 23 − 9 ×
        // lengthKey, so start 0 and lengthKey 0 read from offset 4 and give 23 bytes.
        int value = 6 * seed + 97;
        int index = -1;
        byte[] data = nameData;
        int position = 22 * start + 4;
        // lengthKey must stay at most 2 for a positive length; 3 gives −4, and the array
        // allocation throws NegativeArraySizeException.
        int length = 23 - 9 * lengthKey;
        byte[] result = new byte[length];
        int last = length - 1;
        int base = 0;
        int delta = 0;
        boolean emit = true;
        // With a null data array the loop starts on the non-writing step, so the first byte is
        // position − last − 8 rather than the seed value.
        if (data == null)
        {
            base = position;
            delta = last;
            emit = false;
        }
        // Alternates two steps: write the current value and read the delta at the current
        // position, then advance the position and compute the next value. The loop returns once
        // the last index is written.
        while (true)
        {
            if (emit)
            {
                index++;
                result[index] = (byte) value;
                if (index == last)
                {
                    // The hibyte argument 0 makes each char equal to its byte taken as unsigned,
                    // so every char lies in 0 to 255.
                    return new String(result, 0);
                }
                base = value;
                delta = data[position];
                emit = false;
                continue;
            }
            position++;
            value = base + -delta - 8;
            emit = true;
        }
    }

    // Decodes a key by shifting, rotating and optionally reversing its characters
    private static String decodeKey(String encoded, boolean reverse, int length, int rotation, int offset)
    {
        // Each output char is source char + offset − charOffset; for example, offset 200 with
        // charOffset 198 adds 2. The source must have at least length chars.
        char[] source = encoded.toCharArray();
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++)
        {
            decoded[i] = (char) (offset + source[i]);
            decoded[i] -= charOffset;
        }
        // Rotates left by rotation, moving the first rotation chars to the end: with length 5 and
        // rotation 2, "abcde" becomes "cdeab". A rotation larger than length makes arraycopy
        // throw.
        if (rotation > 0)
        {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            System.arraycopy(copy, 0, decoded, length - rotation, rotation);
            System.arraycopy(copy, rotation, decoded, 0, length - rotation);
        }
        // Reversal happens after rotation, so "cdeab" becomes "baedc".
        if (reverse)
        {
            char[] reversed = new char[length];
            for (int i = 0; i < length; i++)
            {
                reversed[i] = decoded[length - i - 1];
            }
            decoded = reversed;
        }
        return new String(decoded);
    }

    /**
     * The cast to the type parameter is unchecked and erased, so any Throwable, checked or not, is
     * thrown without a throws clause. Callers write throw sneakyThrow(...) so the compiler sees
     * the statement end; the declared RuntimeException is never returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
