/*
 * Robolectric tests for the quick-SMS page: picking a suggested message and tapping send must
 * reach SmsManager. setUp grants SEND_SMS, marks the SIM ready and sets the caller number that
 * becomes the destination. Because Robolectric registers no SMS system service, setUp also
 * installs a reflective proxy for the hidden ISms interface, so SmsManager can resolve a
 * subscription. The second test denies the permission to check the waiting path: the pending
 * message is sent once when the grant arrives and not again on a later resume.
 */
package com.calldorado.ui.aftercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;

import unnamed.LocalizedStrings;

/** The quick-SMS page of the aftercall's pager. */
@RunWith(RobolectricTestRunner.class)
public class SmsPageTest {

    private Application ctx;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        shadowOf(ctx).grantPermissions(Manifest.permission.SEND_SMS);
        shadowOf(ctx.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // This number is the one the sent message is expected to go to.
        CalldoradoApplication.getInstance(ctx).getPhoneState().setPhoneNumber("+4535551234");
        // A phone with an SMS service (Robolectric has none): it answers subscription 1.
        Class<?> iSms = Class.forName("com.android.internal.telephony.ISms");
        // asBinder returns a fresh Binder; every int-returning call answers 1, which the
        // subscription lookups read as subscription 1. Boolean calls answer false and all other
        // calls return null.
        Object service = Proxy.newProxyInstance(iSms.getClassLoader(), new Class<?>[]{iSms}, (proxy, method, args) ->
                method.getName().equals("asBinder") ? new Binder() : method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? false : null);
        // Registered under the "isms" service name, where SmsManager looks the service up.
        ShadowServiceManager.addBinderService("isms", (Class<? extends IInterface>) iSms, (IInterface) service);
    }

    @Test
    public void theChosenQuickMessageGoesThroughSmsManager() {
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Checking the second suggestion selects it, and tapping its icon sends it.
        screen.findViewById(R.id.cdo_sms_message_suggestion_2_cb).performClick();
        screen.findViewById(R.id.cdo_sms_message_suggestion_2_iv).performClick();

        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+4535551234", sent.getDestinationAddress());
        // The sent text is the localized "call you later" string, taken from LocalizedStrings so
        // the check does not depend on the device language.
        assertEquals(LocalizedStrings.getInstance(ctx).callYouLater, sent.getParts().get(0));
    }

    /** A message waiting for the SMS permission goes out once it is granted, and not again at a later resume. */
    @Test
    public void aMessageWaitingForTheSmsPermissionGoesOutOnce() {
        // With the permission denied, the send tap leads to a permission request instead of a
        // message.
        shadowOf(ctx).denyPermissions(Manifest.permission.SEND_SMS);
        ActivityController<CallerIdActivity> controller = Robolectric.buildActivity(CallerIdActivity.class).setup();
        CallerIdActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.cdo_sms_message_suggestion_2_cb).performClick();
        screen.findViewById(R.id.cdo_sms_message_suggestion_2_iv).performClick();
        // The recorded request supplies the request code and permissions that are passed back
        // below.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();

        // The permission dialog pauses the screen; its answer comes before the screen resumes.
        controller.pause();
        shadowOf(ctx).grantPermissions(Manifest.permission.SEND_SMS);
        // The grant result is delivered while the screen is paused, in the same order a real
        // permission dialog uses.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The resume that follows is when the waiting message goes out, so the destination check
        // must come after it.
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+4535551234", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());

        // Clearing the last-sent record means any message found after the next pause and resume
        // would be a repeat.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was recorded, so the waiting message was sent only once.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }
}
