/*
 * Drives the SDK's call handling in the example host from PHONE_STATE broadcasts and checks what
 * the user would see. setUp clears the static call-flow state and fakes the device: overlay and
 * call-log permissions, a Danish network and a validated connection. Each test first brings the
 * SDK to a started state, either through the real init job and server handshake or by setting the
 * config flags directly. It then registers a hand-built call service, because phoneState replays
 * the service's start commands into that controller. Touch, contacts and permission changes cover
 * the WIC's other paths, and tearDown waits for running searches and stops the host's local
 * server.
 */
package com.calldorado.receivers.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.example.ExampleHost;
import com.calldorado.localserver.LocalServer;
import com.calldorado.services.CalldoradoJobSchedulerService;
import com.calldorado.receivers.WicForegroundService;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.wic.WICController;
import com.calldorado.search.Search;
import com.calldorado.util.NotificationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import unnamed.CallStateHandler;
import unnamed.ServiceBinder;
import unnamed.SettingsHandler;

/**
 * The call flow from the PHONE_STATE broadcast, in the example host: the WIC, the call service and
 * its notification, and the aftercall at the end of the call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleHost.class)
public class CallFlowTest {

    private ExampleHost ctx;
    private Configs configs;
    /**
     * Null until callService runs; phoneState hands start intents to it, so every test calls
     * started or initialized before its first call.
     */
    private ServiceController<WicForegroundService> service;

    @Before
    public void setUp() throws Exception {
        ctx = (ExampleHost) RuntimeEnvironment.getApplication();
        // The call flow's own singletons: the settings store and the handler's last phone state.
        Field settings = SettingsHandler.class.getDeclaredField("instance");
        settings.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a fresh settings store, so
        // settings changed by one test, such as disabled call types, do not reach the next.
        settings.set(null, null);
        Field lastState = CallStateHandler.class.getDeclaredField("lastState");
        lastState.setAccessible(true);
        // The last state is static too; setting it to IDLE makes each test's first broadcast
        // follow an idle phone, as on a device with no call in progress.
        lastState.set(null, TelephonyManager.EXTRA_STATE_IDLE);

        // The device: the permissions the host's opt-in asked for, the network and its country.
        ShadowSettings.setCanDrawOverlays(true);
        // READ_CALL_LOG is what lets the broadcast carry the caller's number; the hidden-caller
        // test denies it.
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CALL_LOG);
        shadowOf((TelephonyManager) ctx.getSystemService(TelephonyManager.class)).setNetworkCountryIso("dk");
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // A network with both INTERNET and VALIDATED reads as connected, so the SDK's searches and
        // config requests are not held back for lack of a network.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        configs = CalldoradoApplication.getInstance(ctx).getConfigs();
    }

    /**
     * Android creates and binds the call service when the call flow asks; here the test creates it
     * (once the SDK has started) and runs the start commands the service asks for.
     */
    private void callService() {
        service = Robolectric.buildService(WicForegroundService.class).create();
        // onBind returns the service's own binder; registering it for the service's component
        // makes the SDK's later bindService calls connect to this instance.
        ServiceBinder binder = (ServiceBinder) service.get().onBind(new Intent());
        shadowOf(ctx).setComponentNameAndServiceForBindService(new ComponentName(ctx, WicForegroundService.class), binder);
    }

    @After
    public void tearDown() throws Exception {
        // A search still running would answer into the next test's SDK: let it end first.
        androidx.work.WorkManager work = androidx.work.WorkManager.getInstance(ctx);
        // Polls at most 250 times 20 ms, about five seconds, for WorkManager to report no RUNNING
        // work.
        for (int i = 0; i < 250 && !work.getWorkInfos(androidx.work.WorkQuery.fromStates(
                androidx.work.WorkInfo.State.RUNNING)).get().isEmpty(); i++) {
            Thread.sleep(20);
        }
        Field server = ExampleHost.class.getDeclaredField("server");
        server.setAccessible(true);
        ((LocalServer) server.get(ctx)).stop();
        // Stops ShadowLog echoing log output to a stream after this test.
        ShadowLog.stream = null;
    }

    /** Runs the host's start to its end: the init job, the first config request and its reply. */
    private void started() throws Exception {
        JobScheduler jobs = ctx.getSystemService(JobScheduler.class);
        JobInfo job = null;
        // The host's start schedules job 666; this waits up to 100 times 20 ms for it to appear in
        // the scheduler.
        for (int i = 0; i < 100 && (job = jobs.getPendingJob(666)) == null; i++) {
            Thread.sleep(20);
        }
        // Robolectric does not run scheduled jobs, so the test starts the job service itself,
        // passing the pending job's id and extras in the parameters.
        Robolectric.setupService(CalldoradoJobSchedulerService.class).onStartJob(new JobParameters(null, null,
                job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        // The handshake finishes on background threads with replies posted to the main looper, so
        // each pass moves the looper clock one second and sleeps briefly, up to 250 passes.
        for (int i = 0; i < 250 && !configs.getClientConfig().isSrvHandshake(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
        assertTrue(configs.getClientConfig().isSrvHandshake());
        // The call service is created only now, after the SDK has started.
        callService();
    }

    /** For the rules at the call's end: an SDK that has done its start. */
    private void initialized() {
        // Setting the initialized and handshake flags and a guid directly stands in for the start,
        // so these tests skip the init job and the server round trip.
        configs.getClientConfig().setSdkInitialized(true);
        configs.getClientConfig().setSrvHandshake(true);
        configs.getClientConfig().setGuid("c1");
        callService();
    }

    /** Waits until the traffic server's answer to the search is stored. */
    private void awaitSearch() throws Exception {
        // The search answer arrives from a background worker; this polls up to 250 times 20 ms
        // until the communication config holds a search.
        for (int i = 0; i < 250 && configs.getCommunicationConfig().getSearch() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs the UI updates posted after the answer was stored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // A null number leaves the extra out entirely, as a broadcast without the caller's number
        // would.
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
        // Two seconds of looper time let the delayed work the broadcast posted run before service
        // starts are collected.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent start;
        Intent last = null;
        // Every recorded service start is drained so none is left for the next phoneState call.
        while ((start = shadowOf(ctx).getNextStartedService()) != null) {
            // Robolectric records a foreground start twice; a search reply's SKU list also starts the purchase sync.
            if (start == last || !new ComponentName(ctx, WicForegroundService.class).equals(start.getComponent())) {
                continue;
            }
            last = start;
            // Each kept start is delivered to the hand-built service with start id 1, then the
            // looper is drained so its posted work runs.
            service.withIntent(start).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private WICController wic() {
        return CalldoradoApplication.getInstance(ctx).getWicController();
    }

    @Test
    public void incomingCallShowsTheWicAndEndsWithTheAftercall() throws Exception {
        // This test uses the full start, so the WIC's texts come from the local traffic server's
        // answer.
        started();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");

        View wic = wic().getWicView();
        assertNotNull(wic);
        assertTrue(wic.isAttachedToWindow());
        // The header is read only after the answer is stored; before that the WIC has only the
        // number to show.
        awaitSearch();
        assertEquals("Harbour Pizza", ((TextView) wic.findViewById(R.id.wic_upper_textview_header)).getText().toString());
        assertEquals("+4535551234", ((TextView) wic.findViewById(R.id.wic_upper_textview_body)).getText().toString());
        // The feature pages' action buttons (the reminder among them) sit under the caller's texts.
        assertTrue(((android.view.ViewGroup) wic.findViewById(R.id.wic_lower_recycleview)).getChildCount() > 0);
        // The call service's notification names the caller the server found.
        Notification notification = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(11553353);
        assertEquals("Harbour Pizza +4535551234", shadowOf(notification).getContentText().toString());

        // OFFHOOK then IDLE is an answered call that ended, which is what brings the aftercall.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        assertNull(wic().getWicView());
        Intent aftercall = shadowOf(ctx).getNextStartedActivity();
        assertEquals("com.calldorado.ui.aftercall.CallerIdActivity", aftercall.getComponent().getClassName());
        // The aftercall screen shows the caller card from the search result.
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class, aftercall).setup().get();
        assertEquals("Harbour Pizza", ((TextView) screen.findViewById(R.id.contact_name_mini)).getText().toString());
        assertEquals("+4535551234", ((TextView) screen.findViewById(R.id.phonenumber)).getText().toString());
        // and the cards of the server's follow-up list: weather and news.
        assertNotNull(screen.findViewById(R.id.card_listitem_temp));
        assertNotNull(screen.findViewById(R.id.cdo_livenews_title));

        // The next call, from another number, is looked up anew.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535550000");
        // The stored search must now be the answer for the second number, not the first call's.
        awaitSearch();
        assertEquals("Prize Draw Calls", Search.getFirstName(configs.getCommunicationConfig().getSearch()));
        // The call is ended so no WIC or service work is left for the next test.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /** The phone's contacts: one contact, found by number through PhoneLookup; other queries find nothing. */
    public static class Contacts extends android.content.ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                                       String[] args, String order) {
            // With a null projection the cursor still needs a column, so it gets only "_id".
            String[] columns = projection != null ? projection : new String[]{"_id"};
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(columns);
            // Only PhoneLookup paths get a row; every other contacts query returns an empty
            // cursor, so only the number lookup finds the contact.
            if (uri.getPath() != null && uri.getPath().startsWith("/phone_lookup/")) {
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    // Each requested column gets its value by name and unknown columns get null; a
                    // projection of {"display_name", "number"} yields the row {"Ada Lovelace",
                    // null}.
                    switch (columns[i]) {
                        case "_id": row[i] = "7"; break;
                        case "lookup": row[i] = "lk7"; break;
                        case "display_name": row[i] = "Ada Lovelace"; break;
                        default: row[i] = null;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }
        /**
         * Writes and type queries are accepted and change nothing.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aCallerInTheContactsShowsWithTheContactsName() {
        initialized();
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under ContactsContract.AUTHORITY makes the SDK's contacts queries reach this
        // provider.
        Robolectric.buildContentProvider(Contacts.class).create(android.provider.ContactsContract.AUTHORITY);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535559876");

        View wic = wic().getWicView();
        // The header shows the contact's name from the provider, with no server search set up in
        // this test.
        assertEquals("Ada Lovelace", ((TextView) wic.findViewById(R.id.wic_upper_textview_header)).getText().toString());
        assertEquals("+4535559876", ((TextView) wic.findViewById(R.id.wic_upper_textview_body)).getText().toString());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(wic().getWicView());
    }

    @Test
    public void aHiddenCallerIsSearchedFromTheWicsSearchField() {
        initialized();
        // Without the call log permission Android gives no number, and the WIC offers its search field.
        shadowOf(ctx).denyPermissions(Manifest.permission.READ_CALL_LOG);
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.buildContentProvider(Contacts.class).create(android.provider.ContactsContract.AUTHORITY);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, null);
        View wic = wic().getWicView();
        View searchView = wic.findViewById(R.id.searchview_wic);
        assertEquals(View.VISIBLE, searchView.getVisibility());

        // The search view's first child is its text field.
        EditText field = (EditText) ((ViewGroup) searchView).getChildAt(0);
        field.setText("+4535559876");
        // IME_ACTION_DONE submits the typed number as the keyboard's Done key would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();

        // After the submit the search field hides and the header shows the contact found for the
        // typed number.
        assertEquals(View.GONE, searchView.getVisibility());
        assertEquals("Ada Lovelace", ((TextView) wic.findViewById(R.id.wic_upper_textview_header)).getText().toString());
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A zero meta state; the same time is used for down time and event time, so each event
        // stands alone.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        event.setLocation(x, y);
        view.dispatchTouchEvent(event);
        // Work the touch handler posts runs before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wicIsMinimisedByATapDraggedAndClosedBySwipingRight() {
        initialized();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        View window = (View) wic().getWicView().getParent();

        // A down and up at the same point is a tap, which minimises the WIC.
        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_UP, 50, 50);
        assertTrue(wic().isMinimized());

        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        // A 40 px drag downwards, 50 to 90, is stored as the WIC's last location, and a drag does
        // not change the minimised state.
        touch(window, MotionEvent.ACTION_MOVE, 50, 90);
        touch(window, MotionEvent.ACTION_UP, 50, 90);
        assertEquals(40, configs.getWicConfig().getCfgWindowLastWICLocation());
        assertTrue(wic().isMinimized());

        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        // A 350 px move to the right, 50 to 400, is a swipe that closes the WIC and clears its
        // view.
        touch(window, MotionEvent.ACTION_MOVE, 400, 50);
        touch(window, MotionEvent.ACTION_UP, 400, 50);
        assertNull(wic().getWicView());
    }

    @Test
    public void onTheLockScreenATapStillMinimisesTheWic() {
        initialized();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        View window = (View) wic().getWicView().getParent();
        // The first drag, before the lock screen is faked, moves the WIC to 40 as in the test
        // above.
        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_MOVE, 50, 90);
        touch(window, MotionEvent.ACTION_UP, 50, 90);

        // Restricted input mode makes the keyguard report the lock screen.
        shadowOf(ctx.getSystemService(android.app.KeyguardManager.class)).setinRestrictedInputMode(true);
        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_UP, 50, 50);
        assertTrue(wic().isMinimized());

        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_MOVE, 50, 90);
        touch(window, MotionEvent.ACTION_UP, 50, 90);
        touch(window, MotionEvent.ACTION_DOWN, 50, 50);
        touch(window, MotionEvent.ACTION_UP, 50, 50);
        // The last tap comes after another drag and leaves the WIC not minimised, so on the lock
        // screen a tap toggles the state rather than only minimising.
        assertFalse(wic().isMinimized());
    }

    @Test
    public void aWicCreatedRightAfterADestroyStaysShown() {
        initialized();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");

        // The destroy's queued work runs in the idle below, after the new WIC is created, and must
        // not take the new one down.
        wic().destroy(false, "test");
        wic().create(ctx, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(wic().getWicView());
        assertTrue(wic().getWicView().isAttachedToWindow());
    }

    @Test
    public void withSearchOffTheWicShowsNoActionButtons() {
        initialized();
        // With search on the WIC turned off the lower list gets no action buttons.
        configs.getWicConfig().setSearchOnWicEnabled(false);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        assertEquals(0, ((ViewGroup) wic().getWicView().findViewById(R.id.wic_lower_recycleview)).getChildCount());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    @Test
    public void callTypesOffInTheSettingsShowNoWicAndNoAftercall() {
        initialized();
        // All call types off in the SDK's settings means neither the WIC nor the aftercall may
        // open.
        SettingsHandler.getInstance(ctx).disableAllCallTypes();

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        assertNull(wic().getWicView());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        assertNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void withoutOverlayPermissionTheCallEndsWithTheOverlayNotification() {
        initialized();
        // Overlay permission is taken back after setUp granted it.
        ShadowSettings.setCanDrawOverlays(false);

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        assertNull(wic().getWicView());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        NotificationManager notifications = ctx.getSystemService(NotificationManager.class);
        // The overlay notification stands in for the aftercall when the WIC could not be drawn.
        assertNotNull(shadowOf(notifications).getNotification(NotificationUtil.OVERLAY_NOTIFICATION_ID));
        assertNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void anEmergencyCallShowsNoWicAndNoAftercallAndTheNextCallDoes() throws Exception {
        initialized();
        // "112" is treated as an emergency number: no WIC during the call and no aftercall after
        // it.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "112");
        assertNull(wic().getWicView());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNull(shadowOf(ctx).getNextStartedActivity());

        // The emergency call must not leave state that stops the next call from showing its WIC
        // and aftercall.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        assertNotNull(wic().getWicView());
        // The call's search ends here, not in the next test.
        awaitSearch();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertNotNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void anEmergencyCallEndsTheCallServiceAndItsNotification() {
        initialized();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "112");
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        assertNull(shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(11553353));
        // The service must stop itself and remove notification 11553353 even though no WIC was
        // shown.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aBlockedNumberEndsWithoutAftercall() {
        initialized();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+4535551234");
        // The block is set during the ringing, before the call ends.
        CalldoradoApplication.getInstance(ctx).getPhoneState().setBlocked(true);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        assertNull(shadowOf(ctx).getNextStartedActivity());
        // The blocked flag is cleared at the end of the call, so the next call starts unblocked.
        assertFalse(CalldoradoApplication.getInstance(ctx).getPhoneState().isBlocked());
    }
}
