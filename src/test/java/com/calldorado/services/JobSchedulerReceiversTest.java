/*
 * Robolectric tests that send broadcasts to the receivers the job scheduler service registers once
 * it exists, then check what each handler leaves in the configs, the WorkManager queue or the
 * broadcast log. setUp resets the SDK and its WorkManager state, aims server requests at a
 * loopback address and creates the service, so every test runs with those receivers live. Tests
 * deliver intents through send, which drains the main looper before any assertion runs. The last
 * test calls the service's job entry directly with hand-built parameters and reads the reschedule
 * request from its shadow.
 */
package com.calldorado.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PersistableBundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.calldorado.CalldoradoApplication;
import com.calldorado.CalldoradoEventsManager;
import com.calldorado.SdkTestReset;
import com.calldorado.configs.Configs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import unnamed.AppPackage;
import unnamed.PackageFilter;
import unnamed.PackageSnapshot;

/** The broadcasts the job service's receivers (and the manifest's ActionReceiver) hand to their handlers. */
@RunWith(RobolectricTestRunner.class)
public class JobSchedulerReceiversTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The reset comes before the service is created, so the receivers it registers see fresh
        // SDK state.
        SdkTestReset.reset();
        SdkTestReset.workManager(ctx);
        // Aims every server request the SDK makes during a test at the loopback address.
        CalldoradoApplication.serverUrl = "http://127.0.0.1:9";
        // The system creates the job service to run the init job: its receivers are registered from then on.
        Robolectric.setupService(CalldoradoJobSchedulerService.class);
    }

    @After
    public void tearDown() throws Exception {
        // A config request still running would answer into the next test's SDK: let it end first.
        WorkManager work = WorkManager.getInstance(ctx);
        // Polls up to 250 times, 20 ms apart, so teardown waits at most about 5 seconds; when the
        // wait runs out, the test ends with the work still running.
        for (int i = 0; i < 250 && !work.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.RUNNING)).get().isEmpty(); i++) {
            Thread.sleep(20);
        }
    }

    private Configs configs() {
        return CalldoradoApplication.getInstance(ctx).getConfigs();
    }

    private void send(Intent intent) {
        // Setting the package limits delivery to this app's own receivers.
        ctx.sendBroadcast(intent.setPackage(ctx.getPackageName()));
        // Idling the main looper runs the receivers' handlers before send returns, so the
        // assertions see their effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aClearedPackageIsRecordedAndTheConfigRequested() throws Exception {
        // A data-cleared broadcast naming another package should leave that package first in the
        // host config's package filter, set getCclid to 1 and enqueue exactly one unique
        // cdo_comm_worker job.
        send(new Intent("com.calldorado.android.intent.DATA_CLEARED").putExtra("packageName", "com.other.host"));

        PackageFilter filter = configs().getHostAppConfig().getPackageFilter();
        assertEquals(1, filter.getCclid());
        assertEquals("com.other.host", filter.getPackets().get(0));
        assertEquals(1, WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("cdo_comm_worker").get().size());
    }

    @Test
    public void theWhiteLabelHandshakeTakesOverAnotherAppsDeviceId() {
        // White-label handling is switched on first; the handshake carries the device id in
        // EXTRA_4, with "caller" and the other package in EXTRA_5 and EXTRA_6.
        ctx.getSharedPreferences("cdo_config_secure", Context.MODE_PRIVATE).edit().putBoolean("whiteLabelEnabled", true).commit();

        send(new Intent("WHITELABEL_ID").putExtra("CALLDORADO_PACKAGES_EXTRA_4", "device-1")
                .putExtra("CALLDORADO_PACKAGES_EXTRA_5", "caller").putExtra("CALLDORADO_PACKAGES_EXTRA_6", "com.other.host"));

        // The received id replaces the device id this app had.
        assertEquals("device-1", configs().getCommunicationConfig().getDeviceId());
    }

    @Test
    public void theDeviceIdAnswerReachesNoOtherApp() {
        ctx.getSharedPreferences("cdo_config_secure", Context.MODE_PRIVATE).edit().putBoolean("whiteLabelEnabled", true).commit();
        // This app holds an id, and the request below carries no EXTRA_4, unlike the handshake
        // test.
        configs().getCommunicationConfig().setDeviceId("device-0");
        // A receiver in the requesting package listens for the same action, so a reply addressed
        // to it would show up in the broadcast log.
        ComponentName other = new ComponentName("com.other.host", "com.other.host.IdReceiver");
        shadowOf(ctx.getPackageManager()).addReceiverIfNotPresent(other);
        shadowOf(ctx.getPackageManager()).addIntentFilterForReceiver(other, new IntentFilter("WHITELABEL_ID"));

        send(new Intent("WHITELABEL_ID").putExtra("CALLDORADO_PACKAGES_EXTRA_5", "caller")
                .putExtra("CALLDORADO_PACKAGES_EXTRA_6", "com.other.host"));

        // Each broadcast this app sent is checked: none may name a component in the other package.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertFalse(sent.getComponent() != null && sent.getComponent().getPackageName().equals("com.other.host"));
        }
    }

    @Test
    public void aHeartbeatStampsItsPackageInTheSnapshot() throws Exception {
        PackageSnapshot snapshot = new PackageSnapshot();
        // The seeded package has clid c1, the same clid the heartbeat below carries.
        snapshot.getPackages().add(AppPackage.fromJson(new JSONObject("{\"name\":\"other\",\"clid\":\"c1\",\"apid\":\"a1\",\"pacemaker\":false}")));
        configs().getHostAppConfig().saveSnapshot(snapshot);
        SharedPreferences prefs = ctx.getSharedPreferences("cdo_config_in_app", Context.MODE_PRIVATE);
        // The stored string is kept so the test can tell whether the heartbeat rewrote the
        // snapshot.
        String stored = prefs.getString("packageSnapshot", null);
        // Moves the main looper's clock on by one minute between the save and the heartbeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

        send(new Intent("com.calldorado.android.intent.HEARTBEAT").putExtra("clid", "c1"));

        // Only a change to the stored string is asserted, not its content.
        assertNotEquals(stored, prefs.getString("packageSnapshot", null));
    }

    /** The parameters the system hands to the init job (source 1). */
    private static JobParameters initJob() {
        PersistableBundle extras = new PersistableBundle();
        extras.putInt("job_scheduler_source", 1);
        // ReflectionHelpers builds JobParameters and sets its extras field directly, because the
        // class has no public constructor; every other field keeps its default value.
        JobParameters params = ReflectionHelpers.callConstructor(JobParameters.class);
        ReflectionHelpers.setField(params, "extras", extras);
        return params;
    }

    @Test
    public void anInitJobWhoseLoadingFailsIsRescheduled() {
        // This instance's shadow is the one read below; setUp created a separate instance earlier.
        CalldoradoJobSchedulerService job = Robolectric.setupService(CalldoradoJobSchedulerService.class);
        job.onStartJob(initJob());
        WorkManager.getInstance(ctx).cancelAllWork(); // the stats work it starts would run into the next test

        // A loading error reported through the events manager singleton should lead the running
        // init job to ask for a reschedule, which the shadow records.
        CalldoradoEventsManager.getInstance().onLoadingError("network", ctx);

        assertTrue(((ShadowJobService) Shadow.extract(job)).getIsRescheduleNeeded());
    }
}
