package com.calldorado;

import com.calldorado.configs.Configs;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new Application but keeps static fields: drops the SDK's
 * singletons so a test does not see the previous test's context and configs.
 */
public final class SdkTestReset {
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{CalldoradoApplication.class, Configs.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
