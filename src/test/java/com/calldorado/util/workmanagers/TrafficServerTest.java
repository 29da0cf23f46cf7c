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
import java.util.function.BooleanSupplier;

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

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
        waitFor(() -> configs.getClientConfig().isSrvHandshake());

        assertTrue(configs.getClientConfig().isSrvHandshake());
        assertEquals("c1", configs.getClientConfig().getGuid());
        assertEquals("local-weather-key", configs.getAftercallConfig().getWeatherAPIKey());
        assertEquals(Collections.singletonList(server.url()), configs.getCommunicationConfig().getServerAddressList());
        assertEquals("1", configs.getAftercallConfig().getFollowUpLists().getFuid());
    }
}
