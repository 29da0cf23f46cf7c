/*
 * Runs the SDK's start path under Robolectric and checks each stage by its side effects: a pending
 * job, stored config flags and a queued unique work request. The first test drives start, waits
 * for the job, runs it by hand, then waits for initialisation. The second calls the manifest init
 * receiver directly. setUp resets SDK and work state before each test, so tests do not see each
 * other's configs.
 */
package com.calldorado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.calldorado.configs.Configs;
import com.calldorado.receivers.chain.InitSdkReceiver;
import com.calldorado.services.CalldoradoJobSchedulerService;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The host's Calldorado.start: permission handler, referrer check, init job, init broadcast, init worker, config request. */
@RunWith(RobolectricTestRunner.class)
public class CalldoradoStartTest {
    private Context ctx;
    private Configs configs;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The resets come before getInstance, so configs is fetched after the reset rather than
        // before it.
        SdkTestReset.reset();
        SdkTestReset.workManager(ctx);
        // Nothing here may reach a real host: any request goes to a closed loopback port.
        CalldoradoApplication.serverUrl = "http://127.0.0.1:9";
        configs = CalldoradoApplication.getInstance(ctx).getConfigs();
    }

    /**
     * Replaces the package meta-data Robolectric reports, so manifest reads see the given bundle;
     * it must run before the code that reads them.
     */
    private void setManifestMetaData(Bundle metaData) {
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void hostStartRunsTheInitJobWhichQueuesTheConfigRequest() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("com.calldorado.AccountId", "acc-1");
        metaData.putString("com.calldorado.AppId", "app-1");
        setManifestMetaData(metaData);
        // A one-element array, because the lambda may only capture effectively final locals yet
        // must record that it ran.
        boolean[] callback = new boolean[1];

        Calldorado.start(ctx, (mayUseCallerID, names, results) -> callback[0] = true);

        // The referrer check answers on a background thread; then the init job is scheduled (API 26+, target 26+).
        JobScheduler jobs = ctx.getSystemService(JobScheduler.class);
        // Polls for up to 100 × 20 ms, about two seconds, because the job appears only after the
        // referrer answer.
        for (int i = 0; i < 100 && jobs.getPendingJob(666) == null; i++) {
            Thread.sleep(20);
        }
        JobInfo job = jobs.getPendingJob(666);
        assertNotNull(job);
        assertTrue(callback[0]);
        assertTrue(configs.getClientConfig().isCalldoradoStartCalled());

        // The system runs the job.
        CalldoradoJobSchedulerService service = Robolectric.setupService(CalldoradoJobSchedulerService.class);
        // The job runs directly with parameters carrying only its id and extras; the other
        // arguments are null, false or 0.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        for (int i = 0; i < 100 && !configs.getClientConfig().isSdkInitialized(); i++) {
            // Idling the main looper runs tasks posted to the main thread; sleeping alone would
            // leave them queued.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(configs.getClientConfig().isSdkInitialized());
        assertEquals("acc-1", configs.getClientConfig().getAccountId());
        // get() blocks until WorkManager answers; exactly one entry under the unique name shows
        // the config request was queued once.
        List<WorkInfo> traffic = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("cdo_comm_worker").get();
        assertEquals(1, traffic.size());
        assertTrue(traffic.get(0).getTags().contains(CalldoradoCommunicationCoroutineWorker.class.getName()));
    }

    @Test
    public void missingAccountIdStoresNoAccountButInitGoesOn() {
        // An empty bundle leaves no account or app id in the manifest.
        setManifestMetaData(new Bundle());

        InitSdkReceiver.initFromManifest(ctx, new Intent("com.calldorado.android.intent.INITSDK"));

        assertTrue(configs.getClientConfig().isSdkInitialized());
        SharedPreferences securePrefs = ctx.getSharedPreferences("cdo_config_secure", Context.MODE_PRIVATE);
        assertFalse(securePrefs.contains("accountID"));
    }
}
