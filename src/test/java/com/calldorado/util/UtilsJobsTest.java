/*
 * Robolectric tests of three SDK jobs: writing install history when the referrer check answers,
 * retrying the handshake when Wi-Fi comes up, and tagging overlay-notification stats with the
 * country. setUp resets the SDK and points serverUrl at a local address instead of a real server.
 * The first two tests poll, because the work they start finishes on other threads.
 */
package com.calldorado.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.configs.SdkConfig;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.history.HistoryList;
import com.calldorado.util.history.HistoryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Install history at the referrer answer, the Wi-Fi handshake retry, the country of the overlay notification stats. */
@RunWith(RobolectricTestRunner.class)
public class UtilsJobsTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        SdkTestReset.workManager(ctx);
        CalldoradoApplication.serverUrl = "http://127.0.0.1:9";
    }

    @Test
    public void referrerAnswerStoresOneHistoryEntryPerAppVersion() throws Exception {
        // (version code 0 would read as "already stored": the DAO answers 0 for no row)
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).setLongVersionCode(42);
        // The history entry is written off the calling thread, so the loop polls for it for up to
        // about 2 s.
        CampaignUtil.checkReferrer(ctx, null);
        for (int i = 0; i < 100 && HistoryUtil.getAllEntries(ctx).isEmpty(); i++) {
            Thread.sleep(20);
        }
        // A second capture for the same app version leaves one entry, as the size check shows.
        HistoryUtil.captureHistory(ctx);

        HistoryList history = HistoryUtil.getAllEntries(ctx);
        assertEquals(1, history.size());
        assertEquals("8.1.7.3831", history.get(0).getCalldoradoVersion());
        // 8.1.7 is older than 8.6.0, so the user counts as one upgraded from a lower version
        assertTrue(HistoryUtil.hasUserBeenOnLowerVersionsThanTarget(ctx, "8.6.0.0"));
        // A target that differs from the stored version only in its last part does not count as
        // higher.
        assertFalse(HistoryUtil.hasUserBeenOnLowerVersionsThanTarget(ctx, "8.1.7.9999"));
    }

    @Test
    public void wifiComingUpRetriesTheMissingHandshakeOnce() throws Exception {
        SdkConfig sdk = CalldoradoApplication.getInstance(ctx).getConfigs().getCommunicationConfig();
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        // The count is taken first, so the check below counts only the callbacks this test added.
        int before = shadowOf(cm).getNetworkCallbacks().size();

        NetworkUtil.setupStatWifiListener(ctx);
        NetworkUtil.setupStatWifiListener(ctx);
        // Two setups add one callback, so a second call does not register again.
        assertEquals(before + 1, shadowOf(cm).getNetworkCallbacks().size());
        assertTrue(sdk.isTryHandshakeAgain());

        // Capabilities with the Wi-Fi transport are delivered to every registered callback, as the
        // system does when Wi-Fi comes up. Clearing the flag afterwards is what limits the retry
        // to once.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(cm.getActiveNetwork(), wifi);
        }

        assertFalse(sdk.isTryHandshakeAgain());
        // no clid/handshake yet: the init job is started again once the referrer check answers
        JobScheduler jobs = ctx.getSystemService(JobScheduler.class);
        // Polls for up to about 2 s for the job with id 666 to be scheduled.
        for (int i = 0; i < 100 && jobs.getPendingJob(666) == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(jobs.getPendingJob(666));
    }

    @Test
    public void overlayNotificationStatsWaitForTheCountryStoredAtStart() {
        StatsReceiver.broadcastNotificationsStats(ctx, "overlay_permission_notification_clicked_first");
        // With no country stored yet, the stat is not marked sent, not even under the key with an
        // empty country suffix.
        assertFalse(StatsReceiver.wasSend(ctx, "overlay_permission_notification_clicked_first_"));

        shadowOf(ctx.getSystemService(TelephonyManager.class)).setNetworkCountryIso("DK");
        // Stores the network country set just above. The stats key is then the event name, "_" and
        // the country in lower case: "DK" gives "..._dk".
        CalldoradoPermissionHandler.setInitConfigParams(ctx);
        StatsReceiver.broadcastNotificationsStats(ctx, "overlay_permission_notification_clicked_first");

        assertTrue(StatsReceiver.wasSend(ctx, "overlay_permission_notification_clicked_first_dk"));
    }
}
