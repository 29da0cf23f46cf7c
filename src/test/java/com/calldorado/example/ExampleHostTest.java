/*
 * Drives one full SDK start-up against the local server that ExampleHost starts. The test gives
 * the device an internet network and runs the init job that start-up scheduled. It then advances
 * the main looper clock while background threads answer. It checks the handshake, the account id,
 * the purchase sync start and the first stats batch, in the order the SDK produces them.
 */
package com.calldorado.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.services.CalldoradoJobSchedulerService;
import com.calldorado.services.GoogleSyncService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Starts the example host and plays the device's part: a network, the scheduled init job, the clock. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleHost.class)
public class ExampleHostTest {
    private final ExampleHost host = (ExampleHost) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The server started in ExampleHost.onCreate is stopped here, and log output is unhooked,
        // so neither carries into the next test.
        host.server.stop();
        ShadowLog.stream = null;
    }

    @Test
    public void hostStartReachesTheTrafficServerAndAppliesItsConfig() throws Exception {
        ConnectivityManager cm = host.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The active network is given internet and validated capabilities so that the SDK's
        // connectivity checks report a usable connection.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Robolectric's networks have no type name; the stats sender looks for a connected "WIFI" or "MOBILE" one.
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }

        JobScheduler jobs = host.getSystemService(JobScheduler.class);
        JobInfo job = null;
        // Polls for up to 100 × 20 ms = 2 s for job id 666 to be scheduled by the start-up; if it
        // never shows up, job stays null and the next step fails.
        for (int i = 0; i < 100 && (job = jobs.getPendingJob(666)) == null; i++) {
            Thread.sleep(20);
        }
        // The job is not run by Robolectric's scheduler, so the test creates the service and calls
        // onStartJob itself. It passes parameters built from the pending job's id and extras,
        // which are the values the service reads.
        Robolectric.setupService(CalldoradoJobSchedulerService.class).onStartJob(new JobParameters(null, null,
                job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));

        Configs configs = CalldoradoApplication.getInstance(host).getConfigs();
        // Up to 250 rounds, each moving the main looper's clock 1 s ahead and sleeping 20 ms so
        // background threads can finish; the loop ends as soon as the handshake flag is set.
        for (int i = 0; i < 250 && !configs.getClientConfig().isSrvHandshake(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        assertTrue(configs.getClientConfig().isSrvHandshake());
        // The account id comes from the manifest meta-data set in ExampleHost, "demo-account".
        assertEquals("demo-account", configs.getClientConfig().getAccountId());
        // The reply's SKU list starts the purchase sync.
        assertTrue(shadowOf(host).getAllStartedServices().stream().anyMatch(i -> i.getComponent().getClassName().equals(GoogleSyncService.class.getName())));
        // The first batch of stats reaches the local stats server.
        for (int i = 0; i < 250 && host.server.records("stats").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // The first stats record received holds the batch text as a "batch" string.
        String batch = host.server.records("stats").get(0).getString("batch");
        // The batch itself is the failure message, so a wrong prefix shows the whole text that was
        // sent.
        assertTrue(batch, batch.startsWith("package=" + host.getPackageName() + ";"));
    }
}
