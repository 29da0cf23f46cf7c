/*
 * Checks the QA receiver that turns debug flags on from implicit broadcasts whose action names end
 * in "QWCB". Each broadcast is sent as on a device and the main looper is drained. The test then
 * reads the USA legislation type, the DebugConfig flags and a stored config code. A reset between
 * steps shows the flags outlive the SDK's in-memory state. Direct calls with unknown actions show
 * that nothing changes.
 */
package com.calldorado.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.configs.DebugConfig;
import com.calldorado.util.LegislationUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class cdfQWCBReceiverTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        SdkTestReset.reset();
    }

    /** Sent as QA sends it: an implicit broadcast with the action name, found through the manifest. */
    private void send(Intent intent) {
        ctx.sendBroadcast(intent);
        // Delivery is queued on the main looper; without this idle the receiver would not yet have
        // run when the asserts read the flags.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DebugConfig debug() {
        return CalldoradoApplication.getInstance(ctx).getConfigs().getDebugConfig();
    }

    @Test
    public void eachQaBroadcastSetsItsFlag() throws Exception {
        send(new Intent("usaQWCB"));
        assertEquals(LegislationUtil.USALegislationUser.USA, LegislationUtil.getUSAUserLegislationType(ctx));
        send(new Intent("cstQWCB"));
        assertEquals(LegislationUtil.USALegislationUser.CST, LegislationUtil.getUSAUserLegislationType(ctx));
        send(new Intent("estQWCB"));
        send(new Intent("mstQWCB"));
        // cfgQWCB carries both extras: "debug" turns its flag on and "code" 7 is written as
        // cfgCode; the read below defaults to 0, so 7 proves the write happened.
        send(new Intent("cfgQWCB").putExtra("debug", true).putExtra("code", 7));
        assertTrue(debug().isEstDebug());
        assertTrue(debug().isMstDebug());
        assertTrue(debug().isCstDebug());
        assertTrue(debug().isUsaDebug());
        assertTrue(debug().isQwcbEnabled());
        assertEquals(7, ctx.getSharedPreferences("cdo_config_client", Context.MODE_PRIVATE).getInt("cfgCode", 0));

        // pst and ccpa both set the PST (California, CCPA) flag; without "debug" a broadcast toggles it.
        send(new Intent("pstQWCB"));
        assertTrue(debug().isCcpaDebug());
        send(new Intent("ccpaQWCB"));
        assertFalse(debug().isCcpaDebug());
        send(new Intent("ccpaQWCB").putExtra("debug", true));
        assertTrue(debug().isCcpaDebug());

        // The flags are stored: a fresh DebugConfig reads them back.
        SdkTestReset.reset();
        assertTrue(debug().isEstDebug() && debug().isUsaDebug() && debug().isCcpaDebug());
    }

    @Test
    public void anUnrecognisedBroadcastChangesNoFlag() {
        // Calling onReceive directly skips the manifest lookup, so these actions reach the
        // receiver whether or not any filter lists them.
        new cdfQWCBReceiver().onReceive(ctx, new Intent("xyzQWCB").putExtra("debug", true));
        // Action matching is case-sensitive: "ESTQWCB" is not "estQWCB" and must set nothing, even
        // with "debug" true.
        new cdfQWCBReceiver().onReceive(ctx, new Intent("ESTQWCB").putExtra("debug", true));
        DebugConfig d = debug();
        assertFalse(d.isEstDebug() || d.isMstDebug() || d.isCstDebug() || d.isUsaDebug() || d.isCcpaDebug() || d.isQwcbEnabled());
    }
}
