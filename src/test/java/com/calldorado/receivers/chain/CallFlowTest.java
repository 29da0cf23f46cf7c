package com.calldorado.receivers.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SynchronousExecutor;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.localserver.LocalServer;
import com.calldorado.receivers.WicForegroundService;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.wic.WICController;
import com.calldorado.util.NotificationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.CallStateHandler;
import unnamed.ServiceBinder;
import unnamed.SettingsHandler;

/**
 * The call flow from the PHONE_STATE broadcast: the WIC, the call service and its notification,
 * and the aftercall at the end of the call.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {

    private Application ctx;
    private Configs configs;
    private ServiceController<WicForegroundService> service;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        // The call flow's own singletons: the settings store and the handler's last phone state.
        Field settings = SettingsHandler.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        Field lastState = CallStateHandler.class.getDeclaredField("lastState");
        lastState.setAccessible(true);
        lastState.set(null, TelephonyManager.EXTRA_STATE_IDLE);

        // The host's manifest meta-data and the permissions its opt-in asked for.
        Bundle metaData = new Bundle();
        metaData.putString("com.calldorado.AccountId", "demo-account");
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = metaData;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CALL_LOG);
        shadowOf((TelephonyManager) ctx.getSystemService(TelephonyManager.class)).setNetworkCountryIso("dk");
        // A WorkManager on this test's Application, so its network check sees this test's network.
        Field defaultWorkManager = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        defaultWorkManager.setAccessible(true);
        defaultWorkManager.set(null, null);
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(ctx, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = new NetworkCapabilities(cm.getNetworkCapabilities(cm.getActiveNetwork()));
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        server = new LocalServer().start(0);
        CalldoradoApplication.serverUrl = server.url();
        configs = CalldoradoApplication.getInstance(ctx).getConfigs();
        configs.getClientConfig().setSdkInitialized(true);
        configs.getClientConfig().setSrvHandshake(true);
        configs.getClientConfig().setGuid("c1");

        // Android binds and starts the call service; here the test hands the bound instance its
        // binder and runs the start commands the service asks for.
        service = Robolectric.buildService(WicForegroundService.class).create();
        ServiceBinder binder = (ServiceBinder) service.get().onBind(new Intent());
        shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, WicForegroundService.class), binder);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the search request has gone to the traffic server and its reply is applied. */
    private void awaitSearch() throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<WorkInfo> infos = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("cdo_comm_worker").get();
            if (!infos.isEmpty() && infos.stream().allMatch(w -> w.getState().isFinished())) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(20);
        }
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        ctx.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Android shows an overlay window once it is added; Robolectric leaves it hidden.
        if (wic().getWicView() != null) {
            Object viewRoot = wic().getWicView().getRootView().getParent();
            try {
                viewRoot.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(viewRoot, true);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent start;
        Intent last = null;
        while ((start = shadowOf(ctx).getNextStartedService()) != null) {
            // Robolectric records a foreground start twice.
            if (start == last) {
                continue;
            }
            last = start;
            service.withIntent(start).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private WICController wic() {
        return CalldoradoApplication.getInstance(ctx).getWicController();
    }

    @Test
    public void incomingCallShowsTheWicAndEndsWithTheAftercall() throws Exception {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");

        View wic = wic().getWicView();
        assertNotNull(wic);
        assertTrue(wic.isAttachedToWindow());
        awaitSearch();
        assertEquals("Harbour Pizza", ((TextView) wic.findViewById(R.id.wic_upper_textview_header)).getText().toString());
        assertEquals("+4535551234", ((TextView) wic.findViewById(R.id.wic_upper_textview_body)).getText().toString());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        assertNull(wic().getWicView());
        Intent aftercall = shadowOf(ctx).getNextStartedActivity();
        assertEquals("com.calldorado.ui.aftercall.CallerIdActivity", aftercall.getComponent().getClassName());
        // The aftercall screen shows the caller card from the search result.
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class, aftercall).setup().get();
        assertEquals("Harbour Pizza", ((TextView) screen.findViewById(R.id.contact_name_mini)).getText().toString());
        assertEquals("+4535551234", ((TextView) screen.findViewById(R.id.phonenumber)).getText().toString());
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(x, y);
        view.dispatchTouchEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wicIsMinimisedByATapDraggedAndClosedBySwipingRight() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        View window = (View) wic().getWicView().getParent();

        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_UP, 50, 50);
        assertTrue(wic().isMinimized());

        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_MOVE, 50, 90);
        touch(window, MotionEvent.ACTION_UP, 50, 90);
        assertEquals(40, configs.getWicConfig().getCfgWindowLastWICLocation());
        assertTrue(wic().isMinimized());

        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_MOVE, 400, 50);
        touch(window, MotionEvent.ACTION_UP, 400, 50);
        assertNull(wic().getWicView());
    }

    @Test
    public void callTypesOffInTheSettingsShowNoWicAndNoAftercall() {
        SettingsHandler.getInstance(ctx).disableAllCallTypes();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        assertNull(wic().getWicView());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        assertNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void withoutOverlayPermissionTheCallEndsWithTheOverlayNotification() {
        ShadowSettings.setCanDrawOverlays(false);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        assertNull(wic().getWicView());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        NotificationManager notifications = ctx.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(NotificationUtil.OVERLAY_NOTIFICATION_ID));
        assertNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void anEmergencyCallShowsNoWicAndNoAftercallAndTheNextCallDoes() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "112");
        assertNull(wic().getWicView());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(shadowOf(ctx).getNextStartedActivity());

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        assertNotNull(wic().getWicView());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNotNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void aBlockedNumberEndsWithoutAftercall() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        CalldoradoApplication.getInstance(ctx).getPhoneState().setBlocked(true);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        assertNull(shadowOf(ctx).getNextStartedActivity());
        assertFalse(CalldoradoApplication.getInstance(ctx).getPhoneState().isBlocked());
    }
}
