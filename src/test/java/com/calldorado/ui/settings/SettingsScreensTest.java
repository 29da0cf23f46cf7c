/*
 * Drives the SDK's settings screens and its US legislation flow through real clicks on views and
 * dialogs under Robolectric, checking the switch on screen, what SettingsHandler or the SDK
 * configs stored, and what was broadcast or started. Each test starts from fresh state: setUp
 * clears the SDK's singletons, SettingsHandler's cached instance and LocalBroadcastManager's
 * instance, and grants READ_PHONE_STATE. tearDown restores the JVM default time zone, which the
 * legislation tests change. Most tests call acceptConditions first, because caller ID starts off
 * without the EULA, as the opt-in test shows. clickLatest presses a button on the newest
 * AlertDialog and then drains the main looper, so the click's results show before the next step.
 */
package com.calldorado.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;
import com.calldorado.ui.settings.fragments.UsaLegislationSheet;
import com.calldorado.util.LegislationUtil;
import com.calldorado.util.third_party.CalldoradoThirdPartyCleaner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import unnamed.LicenseEntry;
import unnamed.SettingsHandler;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private Application app;
    /**
     * The default time zone, captured before any test changes it; TimeZone.setDefault is global to
     * the JVM, so without the restore in tearDown a US zone would leak into later tests.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        SdkTestReset.reset();
        // SettingsHandler keeps a static instance, which would carry the toggles stored by a
        // previous test; nulling it makes the next getInstance build one fresh for this test's
        // application.
        org.robolectric.util.ReflectionHelpers.setStaticField(SettingsHandler.class, "instance", null);
        // LocalBroadcastManager's singleton holds every receiver registered so far, such as the
        // cleaner receiver of the delete-data test, so it is cleared too.
        org.robolectric.util.ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        app = RuntimeEnvironment.getApplication();
        SdkTestReset.workManager(app);
        zone = TimeZone.getDefault();
        // Granted by default so the call-type switches behave normally; the flagged-call-type test
        // revokes it to reach the permission-request path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Accepts both the EULA and the privacy policy through the public API, which is what turns
     * caller ID on for the tests that need a working settings screen.
     */
    private void acceptConditions() {
        Map<Calldorado.Condition, Boolean> conditions = new HashMap<>();
        conditions.put(Calldorado.Condition.EULA, true);
        conditions.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.acceptConditions(app, conditions);
    }

    @After
    public void tearDown() {
        // Puts back the zone saved in setUp.
        TimeZone.setDefault(zone);
    }

    /** The host opens settings; turning "unknown caller" off (confirmed twice) is stored, and on stop only that change is broadcast. */
    @Test
    public void aSwitchIsStoredAndOnlyTheChangeIsBroadcast() {
        acceptConditions();
        // The host's receiver of the settings event.
        Intent event = new Intent("com.sdk.event.settings").setPackage(app.getPackageName());
        ResolveInfo hostReceiver = new ResolveInfo();
        hostReceiver.activityInfo = new ActivityInfo();
        hostReceiver.activityInfo.name = "host.SettingsReceiver";
        hostReceiver.activityInfo.applicationInfo = new ApplicationInfo();
        hostReceiver.activityInfo.applicationInfo.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(event, hostReceiver);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK opens the settings screen by starting an activity from the host; the test takes
        // that intent and builds the screen from it, so any extras the SDK set are kept.
        Calldorado.createSettingsActivity(host);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, opened).setup();

        screen.get().findViewById(R.id.unknow_caller).performClick();
        // The first dialog's negative button turns the type off, and a second "are you sure?"
        // dialog follows; both must be confirmed before anything is stored.
        clickLatest(AlertDialog.BUTTON_NEGATIVE);   // "turn off"
        clickLatest(AlertDialog.BUTTON_NEGATIVE);   // "are you sure?" – turn off
        // The settings event is sent when the screen stops, so store and broadcast are checked
        // only after pause and stop.
        screen.pause().stop();

        assertFalse(SettingsHandler.getInstance(app).isUnknownCallsEnabled());
        assertTrue(SettingsHandler.getInstance(app).isMissedCallsEnabled());
        Intent sent = null;
        // Keeps the last matching broadcast, in case the event was sent more than once.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.sdk.event.settings".equals(i.getAction())) sent = i;
        }
        // The expected map has a single entry: missed calls, which was not touched, must not be in
        // the broadcast.
        Map<String, Object> expected = new HashMap<>();
        expected.put("UnknownCaller", false);
        assertEquals(expected, sent.getSerializableExtra("settingsMap"));
    }

    /** Rule: turning a call type off asks first; keeping it puts the switch and the store back on. */
    @Test
    public void turningACallTypeOffNeedsConfirmation() {
        acceptConditions();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each call-type row holds its switch under switch_component; the test clicks the row and
        // reads the switch.
        SwitchCompat missed = screen.findViewById(R.id.missed_calls).findViewById(R.id.switch_component);

        screen.findViewById(R.id.missed_calls).performClick();
        // The positive button means "keep", so the switch and the stored value must both stay on.
        clickLatest(AlertDialog.BUTTON_POSITIVE);   // keep

        assertTrue(missed.isChecked());
        assertTrue(SettingsHandler.getInstance(app).isMissedCallsEnabled());
    }

    /** Rule: turning on a call type that waits for a permission asks for it and leaves the type off, on screen and in the store. */
    @Test
    public void aFlaggedCallTypeStaysOffWhenTurnedOn() {
        acceptConditions();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Missed calls starts off, so the click below is a turn-on while the permission is denied.
        SettingsHandler.getInstance(app).setMissedCallsEnabled(false);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat missed = screen.findViewById(R.id.missed_calls).findViewById(R.id.switch_component);

        screen.findViewById(R.id.missed_calls).performClick();

        // The screen must ask for READ_PHONE_STATE, and neither the switch nor the store may
        // change until it is granted.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(missed.isChecked());
        assertFalse(SettingsHandler.getInstance(app).isMissedCallsEnabled());
    }

    /** Delete your data: the screen asks the host for its cleaner, runs it, and shows the result. */
    @Test
    public void deleteDataRunsTheHostsCleaner() {
        acceptConditions();
        // Gives the active network the internet capability, so the delete flow finds a connection.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        List<Activity> cleanedFrom = new ArrayList<>();
        // The fake cleaner records the activity it was given and reports done right away, so the
        // whole flow finishes within the looper idle below.
        CalldoradoThirdPartyCleaner cleaner = (activity, listener) -> {
            cleanedFrom.add(activity);
            listener.onAllDone();
        };
        // The host hands its cleaner over when the screen asks for it.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Calldorado.setDeleteMyData(app, cleaner);
            }
        }, new IntentFilter("CLEANER_CLASS_SET_IT_ACTION"));
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        screen.findViewById(R.id.textviewPrefDelete).performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cdo_dialog_material_progress_yes_tv).performClick();
        // Runs the work the confirm click posted to the main looper before the cleaner's calls are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one cleaning run, and it was given the settings activity itself.
        assertEquals(1, cleanedFrom.size());
        assertSame(screen, cleanedFrom.get(0));
    }

    /** Without accepted conditions caller ID is off; switching it on shows the EULA opt-in, whose accept turns it all on. */
    @Test
    public void eulaOptInAcceptsTheConditionsAndTurnsCallerIdOn() {
        // No acceptConditions here, so missed calls starts off, as the next assertion checks.
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat realtime = screen.findViewById(R.id.realtime_caller_id).findViewById(R.id.switch_component);
        assertFalse(SettingsHandler.getInstance(app).isMissedCallsEnabled());

        // The switch is marked pressed before the click, as a finger would leave it.
        realtime.setPressed(true);
        realtime.performClick();
        // Accepting the EULA dialog both records the condition and turns on missed and unknown
        // calls.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.page_acceptance_btn).performClick();

        assertTrue(Calldorado.getAcceptedConditions(app).get(Calldorado.Condition.EULA));
        assertTrue(SettingsHandler.getInstance(app).isMissedCallsEnabled());
        assertTrue(SettingsHandler.getInstance(app).isUnknownCallsEnabled());
    }

    /** Hidden debug toggle: two header taps then the version row turn debug mode on; the logo then opens the debug screen. */
    @Test
    public void hiddenDebugToggleOpensTheDebugScreen() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Two taps on the header and then one on the version row turn debug mode on; the logo is
        // tried only after that.
        screen.findViewById(R.id.tv_header).performClick();
        screen.findViewById(R.id.tv_header).performClick();
        screen.findViewById(R.id.version).performClick();
        assertTrue(CalldoradoApplication.getInstance(app).getConfigs().getDebugConfig().isDebugMode());

        screen.findViewById(R.id.ic_logo).performClick();
        assertEquals(com.calldorado.ui.debug_dialog_items.DebugActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The dark-mode switch wins over the system night mode from then on. */
    @Test
    public void darkModeSwitchOverridesTheSystemNightMode() {
        com.calldorado.configs.SdkConfig sdk = CalldoradoApplication.getInstance(app).getConfigs().getCommunicationConfig();
        // The test device runs in day mode, so dark mode starts off and only the switch can turn
        // it on.
        assertFalse(sdk.isDarkModeUI());   // the system is in day mode
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.darkMode).performClick();
        assertTrue(sdk.isDarkModeUI());
    }

    /** The licences screen lists every licence of the build. */
    @Test
    public void licencesAreListed() {
        LicensesActivity screen = Robolectric.buildActivity(LicensesActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.licenses_list);
        // RecyclerView creates no children until it is measured and laid out; 5000 px of height is
        // enough to lay out the first row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);

        assertEquals(LicenseEntry.entries.size(), list.getAdapter().getItemCount());
        assertEquals(LicenseEntry.entries.get(0).getTitle(), ((TextView) list.getChildAt(0).findViewById(R.id.license_title)).getText().toString());
    }

    /** USA: the host's sheet, a state, then the state's switch stores the opt-out and tells the host. */
    @Test
    public void usaFlowStoresTheOptOutAndCallsTheHost() {
        // A US SIM together with a Pacific time zone makes the user a US user whose state list is
        // the one shown in the sheet.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        List<Boolean> results = new ArrayList<>();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // results::add collects every value the host callback receives, so the final check also
        // proves the callback ran exactly once.
        Calldorado.showUSALegislationDialog(host, host.getSupportFragmentManager(), results::add);
        // Lets the fragment transaction commit, so the sheet can be found under its class's simple
        // name.
        shadowOf(Looper.getMainLooper()).idle();
        UsaLegislationSheet sheet = (UsaLegislationSheet) host.getSupportFragmentManager().findFragmentByTag(UsaLegislationSheet.class.getSimpleName());
        RecyclerView states = sheet.getView().findViewById(R.id.cdo_usa_legislation_rv);
        states.measure(0, 0);
        states.layout(0, 0, 1000, 2000);
        states.getChildAt(0).performClick();                 // California
        // Accept starts StateLegislationActivity with the chosen state in the "selectedState"
        // extra.
        sheet.getView().findViewById(R.id.state_accept_btn).performClick();

        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals("California", opened.getStringExtra("selectedState"));
        StateLegislationActivity state = Robolectric.buildActivity(StateLegislationActivity.class, opened).setup().get();
        SwitchCompat optOut = state.findViewById(R.id.checkbox_toggle);
        // Off means not opted out; clicking it opts out, which stores CCPA as not accepted and
        // passes false to the host.
        assertFalse(optOut.isChecked());
        optOut.performClick();

        assertFalse(CalldoradoApplication.getInstance(app).getConfigs().getPermissionsConfig().isCcpaAccepted());
        assertEquals(List.of(false), results);
    }

    /** A shown sheet comes back with its state list when the system recreates the host (rotation). */
    @Test
    public void theUsaSheetSurvivesTheHostsRecreation() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        Calldorado.showUSALegislationDialog(host.get(), host.get().getSupportFragmentManager(), result -> { });
        shadowOf(Looper.getMainLooper()).idle();

        // Destroys and rebuilds the host, as a rotation does; the fragment manager must bring the
        // sheet back with its state list visible.
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        UsaLegislationSheet sheet = (UsaLegislationSheet) host.get().getSupportFragmentManager().findFragmentByTag(UsaLegislationSheet.class.getSimpleName());
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.cdo_usa_legislation_rv).getVisibility());
    }

    /** Rule: the opt-out switch starts at the stored value (opted out → on). */
    @Test
    public void optOutSwitchStartsAtTheStoredValue() {
        // A stored CCPA refusal is an opt-out, so the switch must start checked; the switch shows
        // the inverse of the stored value.
        CalldoradoApplication.getInstance(app).getConfigs().getPermissionsConfig().setCcpaAccepted(false);
        Intent intent = new Intent(app, StateLegislationActivity.class).putExtra("selectedState", "Colorado");

        StateLegislationActivity state = Robolectric.buildActivity(StateLegislationActivity.class, intent).setup().get();

        assertTrue(((SwitchCompat) state.findViewById(R.id.checkbox_toggle)).isChecked());
    }

    /** Rule: the US state group is guessed from the time zone; outside the US there is none. */
    @Test
    public void stateIsGuessedFromTheTimeZone() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("us");
        // Denver gives MST and New York gives EST; Chicago's group is checked through its state
        // list, which must contain Nebraska.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
        assertEquals(LegislationUtil.USALegislationUser.MST, LegislationUtil.getUSAUserLegislationType(app));
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertEquals(LegislationUtil.USALegislationUser.EST, LegislationUtil.getUSAUserLegislationType(app));
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
        assertTrue(LegislationUtil.INSTANCE.getStateListFromUSALegislationUser(LegislationUtil.getUSAUserLegislationType(app))
                .contains(LegislationUtil.UsaStates.NEBRASKA));
        assertEquals(LegislationUtil.UsaStates.NEBRASKA, LegislationUtil.UsaStates.Companion.fromString("Nebraska"));
        // A Danish SIM gives OUTSIDE_USA even though the Chicago zone is still set, so the SIM
        // country is checked before the time zone.
        shadowOf(tm).setSimCountryIso("dk");
        assertEquals(LegislationUtil.USALegislationUser.OUTSIDE_USA, LegislationUtil.getUSAUserLegislationType(app));
    }

    /**
     * Clicks a button of the newest AlertDialog, then idles the main looper so that any follow-up
     * dialog exists before the next clickLatest looks for it.
     */
    private static void clickLatest(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
