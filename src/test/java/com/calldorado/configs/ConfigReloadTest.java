/*
 * Checks that values set through the config sections are written to storage, so that
 * Configs.reload, which reads them back, returns what was set. Every test first calls
 * SdkTestReset.reset, so none sees values left by another. The sections covered are ads,
 * permissions, debug, aftercall, host app and client.
 */
package com.calldorado.configs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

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

        // reload rebuilds the sections from storage, so a value kept only in memory would be lost
        // here and the asserts below would fail.
        configs.reload();

        assertEquals("applovin", configs.getAdConfig().getAdNetwork());
        assertTrue(configs.getPermissionsConfig().isPermissionCheckRunningFlag());
        assertEquals(1234L, configs.getPermissionsConfig().getLastKnownAftercallTime());
        assertTrue(configs.getDebugConfig().isEstDebug());
    }

    @Test
    public void anAddedNotificationNumberSurvivesAReload() throws Exception {
        SdkTestReset.reset();
        Configs configs = CalldoradoApplication.getInstance(RuntimeEnvironment.getApplication()).getConfigs();
        // The number is stored with its two int arguments as one comma-joined entry,
        // "12345678,0,1".
        configs.getAftercallConfig().addNotificationNumber("12345678", 0, 1);

        configs.reload();

        // Entries in the list are each preceded by ";", so a single entry starts with the
        // separator.
        assertEquals(";12345678,0,1", configs.getAftercallConfig().getAftercallNotificationNumberList());
    }

    @Test
    public void aDisabledBadgeStaysDisabledAfterAReload() throws Exception {
        SdkTestReset.reset();
        Configs configs = CalldoradoApplication.getInstance(RuntimeEnvironment.getApplication()).getConfigs();
        // Both setters write false; the asserts show that false must come back as false after
        // reading from storage.
        configs.getHostAppConfig().setBadgeEnabled(false);
        configs.getHostAppConfig().setCallerIdEnabled(false);

        configs.reload();

        assertFalse(configs.getHostAppConfig().isBadgeEnabled());
        assertFalse(configs.getHostAppConfig().isCallerIdEnabled());
    }

    @Test
    public void aStoredAccountIdSurvivesAReloadAndIsInTheConfigBundle() throws Exception {
        SdkTestReset.reset();
        Configs configs = CalldoradoApplication.getInstance(RuntimeEnvironment.getApplication()).getConfigs();
        configs.getClientConfig().setAccountId("account-1");

        configs.reload();
        Bundle asked = new Bundle();
        // The bundle names the key being asked for, with an empty value; getConfigBundle is
        // expected to fill in the stored account id under that key.
        asked.putString("accountID", "");

        assertEquals("account-1", configs.getClientConfig().getConfigBundle(asked).getString("accountID"));
        assertEquals("account-1", configs.getClientConfig().getAccountId());
    }
}
