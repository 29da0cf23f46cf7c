/*
 * Drives the SDK's public host calls under Robolectric and checks what each one changes: the
 * customization objects, the stored configs, settings, consent, premium state and the config
 * request that goes to the server. setUp clears the SDK singletons and rebuilds WorkManager on
 * this test's context, so configs() and configRequests() only see state that the same test built.
 * Tests that wait for a server reply poll the main looper and WorkManager until the
 * "cdo_comm_worker" work has finished, so no late work reaches the next test. Purchase sync binds
 * a billing object through the shadow application before GoogleSyncService starts, and the
 * third-party test switches consent to start and stop the partner SDK.
 */
package com.calldorado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.vending.billing.PlayBillingStandIn;
import com.calldorado.android.R;
import com.calldorado.c1o.sdk.framework.SDKFactory;
import com.calldorado.configs.Configs;
import com.calldorado.localserver.LocalServer;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.services.CalldoradoJobSchedulerService;
import com.calldorado.services.GoogleSyncService;
import com.calldorado.services.InitSDKWorker;
import com.calldorado.services.InitService;
import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.calldorado.util.UpgradeUtil;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

import java.util.HashMap;
import java.util.List;

import unnamed.SettingsHandler;

/** What the host's calls on Calldorado change, the upgrade, the main-process provider, purchase sync and third parties. */
@RunWith(RobolectricTestRunner.class)
public class HostApiTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Order matters: the singletons are cleared and WorkManager is rebuilt before any SDK
        // call, so the first getInstance(ctx) builds against this test's application and not an
        // earlier one.
        SdkTestReset.reset();
        SdkTestReset.workManager(ctx);
        // Any request that does go out is sent to the loopback address, not to a real server;
        // consentIsStoredAndSentToTheServer points this at its own LocalServer instead.
        CalldoradoApplication.serverUrl = "http://127.0.0.1:9";
        Bundle metaData = new Bundle();
        metaData.putString("com.calldorado.AccountId", "acc-1");
        // The account id goes into the application meta-data through the shadow package manager,
        // where a host manifest would declare it.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = metaData;
        // The host app's label, as its manifest's android:label gives it (the registration request sends it).
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.nonLocalizedLabel = "Example Host";
    }

    private Configs configs() {
        // Goes through getInstance on every call, so after SdkTestReset.reset() it returns the
        // configs of the rebuilt application, read back from what was stored.
        return CalldoradoApplication.getInstance(ctx).getConfigs();
    }

    private List<WorkInfo> configRequests() throws Exception {
        // The tests count these entries to see whether a config request was queued; get() returns
        // right away because setUp put WorkManager on a SynchronousExecutor.
        return WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("cdo_comm_worker").get();
    }

    @Test
    public void hostCallsChangeWhatTheSdkSays() {
        HashMap<Calldorado.ColorElement, Integer> colors = new HashMap<>();
        colors.put(Calldorado.ColorElement.CardBgColor, 0xFF336699);
        Calldorado.setCustomColors(ctx, colors);
        HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(ctx, conditions);
        Calldorado.setCustomPPURL(ctx, "https://host.example/privacy");
        Calldorado.setAdsDoNotSellMyData(ctx, true);
        HashMap<Calldorado.IconElement, String> icons = new HashMap<>();
        icons.put(Calldorado.IconElement.GreetingsCard, "cdo_ic_badge");
        Calldorado.setCustomIcons(ctx, icons);
        CalldoradoCustomView card = new CalldoradoCustomView(ctx);
        Calldorado.setAftercallCustomView(ctx, card);

        // Each setter above is checked where its value lands: the custom view and the icon and
        // color customizations on the application object, and the conditions and privacy URL in
        // the client config.
        assertEquals(card, CalldoradoApplication.getInstance(ctx).getCustomView());
        // The icon is passed by resource name and comes back as the drawable id
        // R.drawable.cdo_ic_badge, so names are resolved against the app's resources.
        assertEquals(R.drawable.cdo_ic_badge, CalldoradoApplication.getInstance(ctx).getIconCustomization().getGreetingsCard());
        assertEquals(0xFF336699, CalldoradoApplication.getInstance(ctx).getColorCustomization().getCardBackground());
        assertEquals(Boolean.TRUE, Calldorado.getAcceptedConditions(ctx).get(Calldorado.Condition.PRIVACY_POLICY));
        assertEquals("https://host.example/privacy", configs().getClientConfig().getPrivacyPolicyUrl());
        // setAdsDoNotSellMyData(true) makes isDataSellAccepted false: the two flags are the
        // inverse of each other.
        assertFalse(Calldorado.isDataSellAccepted(ctx));

        Calldorado.resetColors(ctx);
        // After resetColors the custom card color is gone and the card background reads 0xFFFAFAFA
        // again.
        assertEquals(0xFFFAFAFA, CalldoradoApplication.getInstance(ctx).getColorCustomization().getCardBackground());
    }

    @Test
    public void hostSettingsReachTheCallFlowAndGoToTheServer() throws Exception {
        configs().getClientConfig().setGuid("c12345");
        HashMap<Calldorado.SettingsToggle, Boolean> settings = new HashMap<>();
        settings.put(Calldorado.SettingsToggle.MISSED_CALL, false);

        Calldorado.setSettings(ctx, settings);

        // Only the toggle named in the map changes: missed calls go off while completed calls keep
        // their value.
        assertFalse(SettingsHandler.getInstance(ctx).isMissedCallsEnabled());
        assertTrue(SettingsHandler.getInstance(ctx).isCompletedCallsEnabled());
        // A single setSettings call queues exactly one config work.
        assertEquals(1, configRequests().size());
        JSONObject request = NetworkWorkManagerUtils.createServerRequestJson(ctx, "config", "test");
        // The request body that the queued work would build carries the settings in a "settings"
        // array, whose first entry has cstid 1 after this one change.
        assertEquals(1, request.getJSONArray("settings").getJSONObject(0).getInt("cstid"));
    }

    @Test
    public void consentIsStoredAndSentToTheServer() throws Exception {
        LocalServer server = new LocalServer().start(0);
        CalldoradoApplication.serverUrl = server.url();
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network reports INTERNET and VALIDATED capabilities, so the SDK sees a usable
        // connection when the config work runs.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(ctx, conditions);
        Calldorado.setAdsUserConsented(ctx, true);
        SdkTestReset.reset(); // the SDK starts again: only what was stored is left
        configs().getClientConfig().setGuid("c9");

        // configRequest only queues the work; the POST to the LocalServer runs in the background,
        // which is why the loop below polls.
        UpgradeUtil.configRequest(ctx, "test");
        // Until the reply is applied too: a late reply would land in the next test.
        for (int i = 0; i < 250 && (server.records("config").isEmpty()
                || !configRequests().stream().allMatch(w -> w.getState().isFinished())); i++) {
            // Each round moves the main looper clock on by a second, so a retry backoff can pass
            // on the clock SdkTestReset installed, then sleeps 20 ms for the server thread; the
            // loop gives up after 250 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // The server is stopped before the assertions, so it is shut down whether they pass or
        // not.
        server.stop();

        // The first recorded config request must carry the conditions stored before the restart,
        // as a string that contains "eula", and the ads consent as a boolean.
        JSONObject sent = server.records("config").get(0);
        assertTrue(sent.getString("accepted-conditions").contains("eula"));
        assertTrue(sent.getBoolean("ads-consent"));
    }

    @Test
    public void aPremiumUserGetsNoAdsAndTheServerIsTold() throws Exception {
        Calldorado.updatePremiumUsers(ctx, true);

        // One call does two things: it turns ads off in the ad config and it sets "premium" in the
        // next request body.
        assertFalse(configs().getAdConfig().isShowAds());
        JSONObject request = NetworkWorkManagerUtils.createServerRequestJson(ctx, "config", "test");
        assertTrue(request.getBoolean("premium"));
    }

    @Test
    public void packageReplacedMigratesAnOldPreferenceAndSendsAConfigUpdate() throws Exception {
        // A preference of the old (cdo7) SDK, written before the upgraded SDK first runs.
        ctx.getSharedPreferences("cdo_preferences", Context.MODE_PRIVATE).edit().putString("advertising_id", "old-ad-id").commit();
        // Stored as already initialized, the way an install that ran before the upgrade would have
        // it.
        ctx.getSharedPreferences("cdo_config_client", Context.MODE_PRIVATE).edit().putBoolean("sdkIsInitialized", true).commit();
        SdkTestReset.reset(); // the upgraded app starts: only what was stored is left

        // The broadcast is limited to the app's own package, as MY_PACKAGE_REPLACED is; idling the
        // looper lets the receiver run and schedule its job.
        ctx.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(ctx.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The system runs the upgrade job (job source 2, API 26+ with target 26+).
        JobInfo job = ctx.getSystemService(JobScheduler.class).getPendingJob(666);
        // The test runs the pending job itself: it calls onStartJob with JobParameters built from
        // that job's id and extras.
        Robolectric.setupService(CalldoradoJobSchedulerService.class).onStartJob(new JobParameters(null, null,
                job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));

        // After the job, the old preference's value is in the ad config, one config request is
        // queued and the previous version is recorded.
        assertEquals("old-ad-id", configs().getAdConfig().getAdvertisingId());
        assertEquals(1, configRequests().size());
        assertEquals(8173831, configs().getCommunicationConfig().getPreviousVersion());
    }

    @Test
    public void theInitServiceStopsWhenLoadingEnds() throws Exception {
        InitService service = Robolectric.buildService(InitService.class).create().startCommand(0, 1).get();

        // finishedLoadingSDK is the event that ends the service; isStoppedBySelf shows that the
        // service called stopSelf on itself.
        CalldoradoEventsManager.getInstance().finishedLoadingSDK(ctx);

        assertTrue(shadowOf(service).isStoppedBySelf());
        // The init work that the service's broadcast queued ends here, not in the next test's SDK.
        for (int i = 0; i < 250 && !WorkManager.getInstance(ctx).getWorkInfosByTag(InitSDKWorker.class.getName()).get()
                .stream().allMatch(w -> w.getState().isFinished()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void anUpgradeSendsTheSettingsAgain() throws Exception {
        configs().getClientConfig().setSdkInitialized(true);
        configs().getClientConfig().setGuid("c12345");
        // The server has the client's settings already.
        configs().getCommunicationConfig().setSstid(configs().getCommunicationConfig().getCstid());

        // sstid already equals cstid, yet the "update" request built after packageReplaced still
        // has a "settings" entry.
        UpgradeUtil.packageReplaced(ctx, "test");

        assertTrue(NetworkWorkManagerUtils.createServerRequestJson(ctx, "config", "update").has("settings"));
    }

    @Test
    public void theProviderTellsWhetherACallerRunsInTheMainProcess() {
        // The provider's authority is the package name plus ".cdocontentprovider"; call passes an
        // empty method name and "99999" as the argument.
        Uri provider = Uri.parse("content://" + ctx.getPackageName() + ".cdocontentprovider");

        assertTrue(CalldoradoPermissionHandler.isMainProcess(ctx));
        // The test runs in the main process, yet the provider answers false for this argument, so
        // its answer depends on the argument it is given and not on the process it runs in.
        assertFalse(ctx.getContentResolver().call(provider, "", "99999", null).getBoolean("isMainProcess"));
    }

    private PlayBillingStandIn bindPlayBilling() {
        PlayBillingStandIn playBilling = new PlayBillingStandIn();
        // Any bindService for the billing BIND intent aimed at com.android.vending gets the
        // returned object, so a test can set what that object owns before the sync binds to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "billing"), playBilling);
        return playBilling;
    }

    private void syncPurchases() throws Exception {
        // The billing info names "no_ads_year" as the server's sku; only an owned purchase of that
        // sku turns ads off in these tests.
        configs().getCommunicationConfig().setBillingInfo(new JSONObject("{\"suid\":\"s1\",\"sku\":[\"no_ads_year\"]}"));
        Robolectric.buildService(GoogleSyncService.class).create().startCommand(0, 1);
        // The service's start work is posted to the main looper; idle() runs it, including the
        // billing binding, before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseSyncWithNoPurchasesKeepsAdsOn() throws Exception {
        bindPlayBilling();

        syncPurchases();

        // With nothing owned, the ad config keeps ads on and no config request is queued.
        assertTrue(configs().getAdConfig().isShowAds());
        assertTrue(configRequests().isEmpty());
    }

    @Test
    public void anOwnedServerSkuTurnsAdsOffAndSendsAConfigRequest() throws Exception {
        // The billing object reports "no_ads_year" as an owned "subs" item, which matches the sku
        // in the billing info.
        bindPlayBilling().setOwned("subs", "no_ads_year");

        syncPurchases();

        assertFalse(configs().getAdConfig().isShowAds());
        assertEquals(1, configRequests().size());
    }

    @Test
    public void thirdPartiesStartOnlyWithConsent() throws Exception {
        // The partner library is enabled in the permissions config, but it still waits for consent
        // before it runs.
        configs().getPermissionsConfig().setTutelaEnabled(true);
        ThirdPartyLibraries thirdParties = CalldoradoApplication.getInstance(ctx).getThirdPartyLibraries();

        thirdParties.runThirdPartyLibraries(ctx, "test");
        shadowOf(Looper.getMainLooper()).idle();
        // With no conditions accepted, runThirdPartyLibraries leaves the partner SDK stopped.
        assertEquals("Not Running", SDKFactory.getTheSDK().getRunningState(ctx));
        // the partner DAU workers are scheduled on every path
        assertEquals(1, WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("dau_tutela_worker_tag").get().size());

        HashMap<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(ctx, conditions);
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the EULA and the privacy policy starts it on its own, without another
        // runThirdPartyLibraries call.
        assertEquals("Running", SDKFactory.getTheSDK().getRunningState(ctx));

        Calldorado.setAdsDoNotSellMyData(ctx, true);
        thirdParties.runThirdPartyLibraries(ctx, "test");
        shadowOf(Looper.getMainLooper()).idle();
        // Opting out of data sale and then running the libraries again stops it, even though the
        // conditions are still accepted.
        assertEquals("Not Running", SDKFactory.getTheSDK().getRunningState(ctx));
    }
}
