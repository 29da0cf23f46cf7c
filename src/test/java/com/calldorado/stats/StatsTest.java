/*
 * Robolectric tests for the stats pipeline. Events are stored as rows in StatsDbHelper, then
 * batched and posted to a LocalServer started for each test, whose recorded bodies the tests read
 * back. setUp clears the stats database singleton and WorkManager's static instances, then
 * re-initializes WorkManager with a SynchronousExecutor. It also makes the shadow network look
 * connected and validated. Sends stay asynchronous from the test's point of view, so results are
 * checked with await, which polls a condition while idling the main looper.
 */
package com.calldorado.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.configs.PermissionConfig;
import com.calldorado.configs.SdkConfig;
import com.calldorado.localserver.LocalServer;
import com.calldorado.localserver.StatsHandler;
import com.calldorado.receivers.chain.InitSdkReceiver;
import com.calldorado.util.UpgradeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    private Context ctx;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        SdkTestReset.reset();
        // Nulling sInstance makes the next getInstance build a new helper, so rows from an earlier
        // test are not counted.
        Field db = StatsDbHelper.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        ctx = RuntimeEnvironment.getApplication();
        // WorkManager.initialize throws when an instance already exists, so both static fields are
        // cleared before each test initializes it again.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // SynchronousExecutor runs WorkManager's internal tasks on the calling thread.
        WorkManager.initialize(ctx, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Robolectric's networks have no type name; the SDK looks for a connected "WIFI" or "MOBILE" one
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            // The wifi network is named WIFI and every other type is named MOBILE.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        // and a validated connection, which the traffic worker waits for
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to the active network.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        server = new LocalServer().start(0);
        CalldoradoApplication.serverUrl = server.url();
        // Stats go to StatsHandler.PATH on the same local server, and batches() reads them back
        // from its "stats" records.
        sdk().setStatsUrl(server.url() + StatsHandler.PATH);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eventSentAtTheStartIsStoredThenSentInABatchThatTheServerRecords() {
        StatsReceiver.broadcastStats(ctx, "call_identify_success", null);
        await(() -> rows("call_identify_success") == 1);
        // An event sent before the SDK starts is only stored; no batch has been posted yet.
        assertTrue(batches().isEmpty());

        // the host starts the SDK: the config reply sends "first_sdk_start_call", a stat sent at
        // once together with the rows stored before it
        Bundle metaData = new Bundle();
        metaData.putString("com.calldorado.AccountId", "demo-account");
        // The account id meta-data is written into the shadow package info that the SDK reads at
        // start.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = metaData;
        // The host app's label, as its manifest's android:label gives it (the registration request sends it).
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.nonLocalizedLabel = "Example Host";
        CalldoradoApplication.getInstance(ctx).getConfigs().getClientConfig().setCalldoradoStartCalled(true);
        // The start flag must be set before the init broadcast.
        InitSdkReceiver.sendInitBroadcast(ctx, "test");

        // Both conditions are needed: a batch was recorded, and the database is empty, so the
        // posted rows were deleted.
        await(() -> !batches().isEmpty() && StatsDbHelper.getInstance(ctx).getAllEvents().isEmpty());
        String batch = batches().get(0);
        // A batch starts with a package header, followed by event=...; entries.
        assertTrue(batch, batch.startsWith("package=" + ctx.getPackageName() + ";"));
        assertTrue(batch, batch.contains("event=call_identify_success;"));
        assertTrue(batch, batch.contains("event=first_sdk_start_call;"));
    }

    @Test
    public void invalidEventNameIsRefused() {
        StatsReceiver.broadcastStats(ctx, "call identify!", null);
        awaitStatsWork();
        StatsReceiver.broadcastStats(ctx, "call_identify_success", null);
        await(() -> rows("call_identify_success") == 1);
        // Once the invalid name's work has finished, only the valid event is stored; a size of 1
        // shows the refused name left no row.
        assertEquals(1, StatsDbHelper.getInstance(ctx).getAllEvents().size());
    }

    @Test
    public void dailyActiveUserPingIsSentOnceADay() {
        // With sends failing, each ActiveUsers row stays in the database and can be counted.
        sendsFail();
        StatsReceiver.broadcastActiveUserPing(ctx);
        // Two pings on the same day leave only one row.
        StatsReceiver.broadcastActiveUserPing(ctx);
        awaitStatsWork();
        assertEquals(1, rows("ActiveUsers"));

        // Moving the last DAU timestamp back 24 hours makes the next ping count as a new day.
        sdk().setLatestDauTimestamp(System.currentTimeMillis() - 24 * 3600_000L);
        StatsReceiver.broadcastActiveUserPing(ctx);
        await(() -> rows("ActiveUsers") == 2);
    }

    @Test
    public void batchHoldingConsentRevocationClearsTheData() {
        ComponentName host = new ComponentName(ctx, "com.example.host.DataClearedReceiver");
        // The test passes only if a DATA_CLEARED intent was sent with this receiver as its
        // explicit component, so the receiver must be visible through the package manager.
        shadowOf(ctx.getPackageManager()).addReceiverIfNotPresent(host);
        shadowOf(ctx.getPackageManager()).addIntentFilterForReceiver(host, new IntentFilter("com.calldorado.android.intent.DATA_CLEARED"));

        StatsReceiver.broadcastStats(ctx, "user_consent_revoked_by_user", null);
        await(() -> batches().size() == 1 && StatsDbHelper.getInstance(ctx).getAllEvents().isEmpty());
        assertTrue(batches().get(0).contains("event=user_consent_revoked_by_user;"));
        boolean cleared = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Scans every recorded broadcast; a single match is enough.
            cleared |= "com.calldorado.android.intent.DATA_CLEARED".equals(sent.getAction()) && host.equals(sent.getComponent());
        }
        assertTrue(cleared);
    }

    @Test
    public void partnerDauWorkerSendsItsStatsAndTheDailyInitDataOnceADay() {
        sendsFail();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // DateUtils.isToday reads Robolectric's clock
        PermissionConfig permissions = CalldoradoApplication.getInstance(ctx).getConfigs().getPermissionsConfig();
        // Partner stats are switched on and the conditions accepted before the worker runs.
        permissions.setTutelaEnabled(true);
        permissions.setAcceptedConditions("eula,privacy");
        permissions.setCcpaAccepted(true);
        WorkManager.getInstance(ctx).enqueue(OneTimeWorkRequest.from(PeriodicDauTutelaWorker.class));
        await(() -> rows("daily_init_data_partner_tu") == 1);
        WorkManager.getInstance(ctx).enqueue(OneTimeWorkRequest.from(PeriodicDauTutelaWorker.class));
        // The second run adds a second partner row but no second daily_init_data row, because that
        // row is sent once per day.
        await(() -> rows("daily_init_data_partner_tu") == 2);
        assertEquals(1, rows("daily_init_data"));
    }

    @Test
    public void theUpgradeSchedulesTheDailyDauWorkerWhichSendsTheDailyInitData() throws Exception {
        sendsFail();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // DateUtils.isToday reads Robolectric's clock
        UpgradeUtil.packageReplaced(ctx, "test");
        // One unique work named dau_worker_tag shows that the upgrade scheduled the daily worker.
        assertEquals(1, WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("dau_worker_tag").get().size());

        // The worker is run as a one-time request instead of waiting for its periodic schedule.
        WorkManager.getInstance(ctx).enqueue(OneTimeWorkRequest.from(PeriodicDauWorker.class));
        await(() -> rows("daily_init_data") == 1);
    }

    @Test
    public void nameRule() throws Exception {
        assertTrue(StatsHelper.validateStat("call_identify_success"));
        // Seventy characters pass and seventy-one fail.
        assertTrue(StatsHelper.validateStat("x".repeat(70)));
        assertTrue(StatsHelper.validateStat("news open;topic-id=42"));
        assertTrue(StatsHelper.validateStat("ad_loaded_dfp;zone=unknown"));
        for (String bad : new String[]{"call identify", "call-identify", "", "x".repeat(71), "ad;adunitid=1"}) {
            try {
                StatsHelper.validateStat(bad);
                // fail throws an AssertionError, which is an Error and not an Exception, so a name
                // that wrongly validates escapes the catch and fails the test.
                fail(bad);
            } catch (Exception expected) {
            }
        }
    }

    @Test
    public void dispatchWaitsTheMinimumHoursSinceTheLastOne() {
        sdk().setLogAsync(false);
        store("call_identify_success");
        // One hour short of the sending interval, the alarm check posts nothing; at exactly the
        // interval it posts one batch.
        setLastDispatchHoursAgo(sdk().getStatSendingInterval() - 1);
        StatsHelper.checkStatsHandling(ctx, "Alarm");
        awaitStatsWork();
        assertTrue(batches().isEmpty());

        setLastDispatchHoursAgo(sdk().getStatSendingInterval());
        StatsHelper.checkStatsHandling(ctx, "Alarm");
        await(() -> batches().size() == 1);
    }

    @Test
    public void batchHoldsAtMostTheRowLimit() {
        sdk().setLogAsync(false);
        // With a limit of 2, three rows go out as two batches of 2 and 1.
        sdk().setSendStatsLimit(2);
        store("a_1");
        store("a_2");
        store("a_3");
        StatsEventDispatcher.dispatchStatEvent(ctx, "test");
        await(() -> StatsDbHelper.getInstance(ctx).getAllEvents().isEmpty());
        assertEquals(2, batches().size());
        // Counts entries by splitting on "event=": a batch with two entries splits into three
        // pieces, and 3 − 1 = 2.
        assertEquals(2, batches().get(0).split("event=").length - 1);
        assertEquals(1, batches().get(1).split("event=").length - 1);
    }

    @Test
    public void aBundleEventReachesTheServerWithoutItsActionMarker() {
        StatBatch batch = new StatBatch();
        batch.add(new StatModel("ad_shown;zone=aftercall;action=com.calldorado.stats.action.insert_stat_with_bundle_event", 1000, null, "8"));
        // The action= marker is dropped. The arguments map to event, time and version, and the
        // output lists those first, followed by the remaining parameters.
        assertEquals("event=ad_shown;time=1000;version=8;zone=aftercall;", batch.toStatString());
    }

    @Test
    public void aDecimalInABundleEventIsStoredWithADotInAnyLocale() {
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma, so the stored event must still contain
        // 1.5. The finally block restores the default so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Intent intent = new Intent();
            intent.putExtra("com.calldorado.stats.receiver.extra.event_string", "ad_shown");
            intent.putExtra("price", 1.5);
            StatsEventDispatcher.dispatchBundleEvent(ctx, intent);
            await(() -> StatsDbHelper.getInstance(ctx).getAllEvents().size() == 1);
        } finally {
            Locale.setDefault(locale);
        }
        String event = StatsDbHelper.getInstance(ctx).getAllEvents().get(0).getEvent();
        assertTrue(event, event.contains(";price=1.5"));
    }

    @Test
    public void rowsAreKeptAfterAFailedSend() {
        sdk().setLogAsync(false);
        sendsFail();
        store("a_1");
        store("a_2");
        StatsEventDispatcher.dispatchStatEvent(ctx, "test");
        awaitStatsWork();
        // After a failed send, both rows are still stored.
        assertEquals(2, StatsDbHelper.getInstance(ctx).getAllEvents().size());
    }

    @Test
    public void anUpgradeKeepsOnlyTheNewest150Stats() {
        sendsFail();
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 160; i++) {
            // Times run from now−999 to now−840, so old_1 is the oldest. Keeping the newest 150 of
            // 160 drops old_1 to old_10.
            StatsDbHelper.getInstance(ctx).insertEvent(new StatModel("old_" + i, now - 1000 + i, null, "8.1.7.3831"));
        }
        // The SDK is marked as initialized before the upgrade runs.
        CalldoradoApplication.getInstance(ctx).getConfigs().getClientConfig().setSdkInitialized(true);

        UpgradeUtil.packageReplaced(ctx, "test");

        assertEquals(0, rows("old_10"));
        assertEquals(1, rows("old_11"));
    }

    private void store(String event) {
        StatsDbHelper.getInstance(ctx).insertEvent(new StatModel(event, System.currentTimeMillis(), null, "8.1.7.3831"));
    }

    private void setLastDispatchHoursAgo(long hours) {
        // hours × 3600_000 converts hours to milliseconds; for example, 2 hours is 7,200,000 ms.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                .putLong("last_stats_dispatch", System.currentTimeMillis() - hours * 3600_000L).commit();
    }

    private SdkConfig sdk() {
        return CalldoradoApplication.getInstance(ctx).getConfigs().getCommunicationConfig();
    }

    /** Points the stats URL at a port nothing listens on, so every send fails. */
    private void sendsFail() {
        // The stats URL still points at the stopped server, so every send fails and the rows stay
        // stored.
        server.stop();
    }

    /** The batch bodies the stats server recorded, oldest first. */
    private List<String> batches() {
        List<String> batches = new ArrayList<>();
        for (JSONObject record : server.records("stats")) {
            // optString gives an empty string for a record without a "batch" field.
            batches.add(record.optString("batch"));
        }
        return batches;
    }

    private int rows(String event) {
        int n = 0;
        for (StatModel m : StatsDbHelper.getInstance(ctx).getAllEvents()) {
            if (event.equals(m.getEvent())) n++;
        }
        return n;
    }

    private void awaitStatsWork() {
        await(() -> {
            try {
                for (WorkInfo info : WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("cdo_stats_comm_worker").get()) {
                    // Done only when every unique stats work has reached a finished state. An
                    // exception counts as not done, so await tries again.
                    if (!info.getState().isFinished()) return false;
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static void await(BooleanSupplier condition) {
        // Up to 250 tries with 20 ms sleeps, about five seconds. The main looper is idled before
        // each check so that posted broadcasts and tasks run.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }
}
