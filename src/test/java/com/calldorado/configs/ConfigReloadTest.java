package com.calldorado.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigReloadTest {

    @Test
    public void valuesWrittenSurviveAReloadFromPrefs() throws Exception {
        SdkTestReset.reset();
        Context ctx = RuntimeEnvironment.getApplication();
        Configs configs = CalldoradoApplication.getInstance(ctx).getConfigs();
        configs.getAdConfig().setAdNetwork("applovin");
        configs.getPermissionsConfig().setPermissionCheckRunning(true);
        configs.getPermissionsConfig().setLastKnownAftercallTime(1234L);
        configs.getDebugConfig().setIsEstDebug(true);

        configs.reload();

        assertEquals("applovin", configs.getAdConfig().getAdNetwork());
        assertTrue(configs.getPermissionsConfig().isPermissionCheckRunningFlag());
        assertEquals(1234L, configs.getPermissionsConfig().getLastKnownAftercallTime());
        assertTrue(configs.getDebugConfig().isEstDebug());
    }
}
