package com.calldorado.util.workmanagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.configs.Configs;
import com.calldorado.localserver.LocalServer;
import com.calldorado.receivers.chain.InitSdkReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrafficServerTest {
    private Context ctx;
    private LocalServer server;
    private Configs configs;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(ctx, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        }
        // A connected, validated network, which the traffic worker's constraint asks for.
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        server = new LocalServer().start(0);
        CalldoradoApplication.serverUrl = server.url();
        configs = CalldoradoApplication.getInstance(ctx).getConfigs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the traffic worker's chain has run all its requests. */
    private void awaitTraffic() throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("cdo_comm_worker").get();
            if (!infos.isEmpty() && infos.stream().allMatch(w -> w.getState().isFinished())) {
                return;
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void initSendsTheConfigRequestAndAppliesTheReply() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("com.calldorado.AccountId", "demo-account");
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = metaData;
        configs.getClientConfig().setCalldoradoStartCalled(true);

        InitSdkReceiver.sendInitBroadcast(ctx, "test");
        awaitTraffic();

        assertTrue(configs.getClientConfig().isSrvHandshake());
        assertEquals("c1", configs.getClientConfig().getGuid());
        assertEquals("local-weather-key", configs.getAftercallConfig().getWeatherAPIKey());
        assertEquals(Collections.singletonList(server.url()), configs.getCommunicationConfig().getServerAddressList());
        assertEquals("1", configs.getAftercallConfig().getFollowUpLists().getFuid());
    }
}
