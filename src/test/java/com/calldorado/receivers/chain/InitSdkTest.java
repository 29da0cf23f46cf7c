package com.calldorado.receivers.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.configs.Configs;
import com.calldorado.util.workmanagers.CalldoradoCommunicationCoroutineWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitSdkTest {
    private Context ctx;
    private Configs configs;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(ctx, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        }
        // Work left by other tests would join the unique chain: drop it.
        WorkManager.getInstance(ctx).cancelAllWork().getResult().get();
        WorkManager.getInstance(ctx).pruneWork().getResult().get();
        // Nothing here may reach a real host: any request goes to a closed loopback port.
        CalldoradoApplication.serverUrl = "http://127.0.0.1:9";
        configs = CalldoradoApplication.getInstance(ctx).getConfigs();
    }

    private void setManifestMetaData(Bundle metaData) {
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = metaData;
    }

    private SharedPreferences securePrefs() {
        return ctx.getSharedPreferences("cdo_config_secure", Context.MODE_PRIVATE);
    }

    @Test
    public void initBroadcastRunsTheInitWorkerWhichQueuesTheConfigRequest() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("com.calldorado.AccountId", "acc-1");
        metaData.putString("com.calldorado.AppId", "app-1");
        metaData.putBoolean("com.calldorado.wsf", true);
        setManifestMetaData(metaData);
        configs.getClientConfig().setCalldoradoStartCalled(true);

        InitSdkReceiver.sendInitBroadcast(ctx, "test");
        for (int i = 0; i < 100 && !configs.getClientConfig().isSdkInitialized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(configs.getClientConfig().isSdkInitialized());
        assertEquals("acc-1", securePrefs().getString("accountID", null));
        assertTrue(configs.getCommunicationConfig().isWsfEnabled());
        List<WorkInfo> traffic = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("cdo_comm_worker").get();
        assertEquals(1, traffic.size());
        assertTrue(traffic.get(0).getTags().contains(CalldoradoCommunicationCoroutineWorker.class.getName()));
    }

    @Test
    public void missingAccountIdStoresNoAccountButInitGoesOn() {
        setManifestMetaData(new Bundle());

        InitSdkReceiver.initFromManifest(ctx, new Intent("com.calldorado.android.intent.INITSDK"));

        assertTrue(configs.getClientConfig().isSdkInitialized());
        assertFalse(securePrefs().contains("accountID"));
    }
}
