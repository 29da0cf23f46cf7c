/*
 * Checks the receiver that sets the news locale for debugging: each broadcast names the receiver
 * explicitly and carries a "locale" extra, and DebugConfig must then hold the language and country
 * parts. A "da_DK" value is split at the underscore into "da" and "DK"; a value with no country
 * part, or no extra at all, must leave that pair as it was.
 */
package com.calldorado.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.configs.DebugConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDebugReceiverTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        SdkTestReset.reset();
    }

    private void send(String locale) {
        ctx.sendBroadcast(new Intent().setComponent(new ComponentName(ctx, NewsDebugReceiver.class))
                .putExtra("locale", locale));
        // Broadcasts are queued on the main looper, so the receiver has run only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setsTheNewsLocaleAndRefusesAMalformedOne() {
        DebugConfig debug = CalldoradoApplication.getInstance(ctx).getConfigs().getDebugConfig();
        send("da_DK");
        assertEquals("da", debug.getLanguageCode());
        assertEquals("DK", debug.getCountryCode());

        send("de");
        send(null);
        assertEquals("da", debug.getLanguageCode());
        assertEquals("DK", debug.getCountryCode());
    }
}
