/*
 * Clears the static state that Robolectric carries from one test to the next. reset() nulls the
 * "instance" field of each listed SDK singleton, plus the permission handler's stored appContext,
 * so the next getInstance builds a new object from what is stored. workManager() replaces
 * WorkManager's static instance with one built on the given context and on a clock driven by
 * Robolectric's uptime.
 */
package com.calldorado;

import android.content.Context;
import android.os.SystemClock;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;

import com.calldorado.configs.Configs;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new Application but keeps static fields: drops the SDK's
 * singletons so a test does not see the previous test's context and configs.
 */
public final class SdkTestReset {
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{CalldoradoApplication.class, Configs.class, unnamed.SettingsHandler.class, unnamed.CallLogHelper.class}) {
            // Each class listed here must keep a static field named exactly "instance"; otherwise
            // getDeclaredField throws and every setUp that calls reset fails.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The start keeps its context to launch the permission check from: not an earlier test's.
        Field startContext = com.calldorado.permissions.CalldoradoPermissionHandler.class.getDeclaredField("appContext");
        startContext.setAccessible(true);
        startContext.set(null, null);
    }

    /**
     * A fresh WorkManager on this test's context (it keeps the first test's context otherwise), on
     * Robolectric's clock, so idling the main looper past a backoff runs a retried work.
     */
    public static void workManager(Context context) throws Exception {
        // Both static WorkManagerImpl fields are cleared, because WorkManager.initialize refuses
        // to run while an instance is already set.
        for (String name : new String[]{"sDelegatedInstance", "sDefaultInstance"}) {
            Field f = WorkManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // start is the wall-clock time at which uptime was zero, and the clock returns start plus
        // the current uptime. Example: wall time 1,000,000 ms and uptime 100 give start 999,900;
        // after idleFor of one second the uptime is 1,100, so the clock reads 1,001,000.
        long start = System.currentTimeMillis() - SystemClock.uptimeMillis();
        WorkManager.initialize(context, new Configuration.Builder().setExecutor(new SynchronousExecutor())
                .setClock(() -> start + SystemClock.uptimeMillis()).build());
    }
}
