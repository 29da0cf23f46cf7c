/*
 * Checks the permission flow the host starts with Calldorado.requestPermissions. An invisible
 * check screen asks for the missing runtime permissions, then for the overlay and autostart where
 * needed, and every answer reaches the host as one callback stored in results. It also checks the
 * overlay guide screen and the winback at start-up. startAndWaitForUserState runs the SDK start
 * and waits for a user state other than "unknown"; startCheck opens the check screen. Both depend
 * on the reset done in setUp.
 */
package com.calldorado.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.configs.ClientConfig;
import com.calldorado.configs.Configs;
import com.calldorado.android.R;
import com.calldorado.ui.OverlayGuideActivity;
import com.calldorado.util.PermissionsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.LocalizedStrings;
import unnamed.SettingsHandler;

@RunWith(RobolectricTestRunner.class)
public class PermissionFlowTest {
    private Application app;
    /**
     * Each host callback adds one entry: the permission names at index 0 and the matching statuses
     * at index 1, as parallel arrays.
     */
    private final List<Object[]> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestReset.reset();
        // WorkManager is prepared here because the SDK start in the winback tests needs it.
        SdkTestReset.workManager(RuntimeEnvironment.getApplication());
        app = RuntimeEnvironment.getApplication();
        // The overlay is already allowed, so the flow ends after the runtime permissions.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
    }

    /** The host asks for permissions: the invisible screen asks for the missing ones and the answer reaches the host. */
    @Test
    public void missingPermissionsAreAskedAndTheResultGoesToTheHost() {
        PermissionCheckActivity check = startCheck();

        String[] asked = shadowOf(check).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_STATE));
        // Every asked permission is refused except READ_PHONE_STATE, which is granted.
        int[] answers = new int[asked.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        answers[Arrays.asList(asked).indexOf(Manifest.permission.READ_PHONE_STATE)] = PackageManager.PERMISSION_GRANTED;
        // The grant is also recorded for the app, so a later permission check agrees with the
        // answer given.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The answer must carry the same request code as the request, or it would not be matched
        // to the flow.
        check.onRequestPermissionsResult(shadowOf(check).getLastRequestedPermission().requestCode, asked, answers);
        // Idling delivers the posted answer to the host's callback.
        shadowOf(Looper.getMainLooper()).idle();

        // One answer only: the host is called once per request.
        assertEquals(1, results.size());
        List<String> names = Arrays.asList((String[]) results.get(0)[0]);
        int[] statuses = (int[]) results.get(0)[1];
        assertEquals(PackageManager.PERMISSION_GRANTED, statuses[names.indexOf(Manifest.permission.READ_PHONE_STATE)]);
    }

    /** Rule: a permission denied forever is remembered ("don't ask again") and reported as denied. */
    @Test
    public void aPermissionDeniedForeverIsReportedAsDenied() {
        PermissionCheckActivity check = startCheck();
        String[] asked = shadowOf(check).getLastRequestedPermission().requestedPermissions;
        int[] answers = new int[asked.length];
        // Only READ_PHONE_STATE is refused; its place in the stored status is set by getPermissionIndex, not by the request order.
        Arrays.fill(answers, PackageManager.PERMISSION_GRANTED);
        answers[Arrays.asList(asked).indexOf(Manifest.permission.READ_PHONE_STATE)] = PackageManager.PERMISSION_DENIED;
        // No rationale after a denial = denied for good.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);

        check.onRequestPermissionsResult(shadowOf(check).getLastRequestedPermission().requestCode, asked, answers);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        List<String> names = Arrays.asList((String[]) results.get(0)[0]);
        int[] statuses = (int[]) results.get(0)[1];
        assertEquals(2, statuses[names.indexOf(Manifest.permission.READ_PHONE_STATE)]);   // 2 = denied, don't ask again
        // READ_PHONE_STATE is the first place of the stored status: '2' = don't ask again.
        assertEquals('2', PreferenceManager.getDefaultSharedPreferences(app).getString("permissionDeniedDoNotAskAgainStatus", "").charAt(0));
    }

    /** Back on the overlay prompt counts as a no: the host still gets the answers to the runtime permissions. */
    @Test
    public void backOnTheOverlayPromptStillAnswersTheHost() {
        // With the overlay not allowed, the flow goes on to the overlay prompt after the runtime
        // permissions.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(false);
        PermissionCheckActivity check = startCheck();
        String[] asked = shadowOf(check).getLastRequestedPermission().requestedPermissions;
        int[] answers = new int[asked.length];
        Arrays.fill(answers, PackageManager.PERMISSION_GRANTED);
        shadowOf(app).grantPermissions(asked);
        check.onRequestPermissionsResult(shadowOf(check).getLastRequestedPermission().requestCode, asked, answers);
        shadowOf(Looper.getMainLooper()).idle();
        // No answer yet: the host's callback waits until the overlay prompt is dealt with.
        assertEquals(0, results.size());
        // Back on the prompt dialog counts as a refusal and ends the flow.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertTrue(Arrays.asList((String[]) results.get(0)[0]).contains(Manifest.permission.READ_PHONE_STATE));
    }

    /** On a brand with an autostart page, the check asks once to allow autostart and opens that page; the host gets its answer. */
    @Test
    public void autostartIsAskedOnceOnABrandWithAnAutostartPage() {
        ShadowBuild.setBrand("xiaomi");
        PackageInfo security = new PackageInfo();
        security.packageName = "com.miui.securitycenter";
        security.applicationInfo = new ApplicationInfo();
        security.applicationInfo.packageName = security.packageName;
        // Installing the security center package gives the brand's autostart page an app to open.
        shadowOf(app.getPackageManager()).installPackage(security);
        // All four runtime permissions are granted, so no runtime request is made and the
        // autostart dialog is the first thing shown.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CALL_LOG);

        PermissionCheckActivity check = startCheck();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(LocalizedStrings.getInstance(app).autoStartMessageDefault, shadowOf(dialog).getMessage().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is started for a result, and its component is the brand's autostart screen.
        Intent page = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", page.getComponent().getClassName());
        // Returning the page's result ends the flow and sends the single answer to the host.
        shadowOf(check).receiveResult(page, Activity.RESULT_OK, null);
        assertEquals(1, results.size());

        // Asked once: the next request is answered at once, without the check screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Calldorado.requestPermissions(host, new ArrayList<>(), true, (mayUseCallerId, names, statuses) -> results.add(new Object[]{names, statuses}));
        assertEquals(2, results.size());
    }

    /** The overlay guide shows its text at the bottom and closes on a touch, or by itself after 5 s. */
    @Test
    public void overlayGuideShowsAndCloses() {
        OverlayGuideActivity guide = Robolectric.buildActivity(OverlayGuideActivity.class).setup().get();
        assertEquals(LocalizedStrings.getInstance(app).overlayTitle, ((TextView) guide.findViewById(R.id.text_overlay_title)).getText().toString());
        assertEquals(Gravity.BOTTOM, guide.getWindow().getAttributes().gravity);
        // A touch at (10, 10) is enough to close the guide.
        guide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(guide.isFinishing());

        OverlayGuideActivity untouched = Robolectric.buildActivity(OverlayGuideActivity.class).setup().get();
        // The second guide is never touched; moving the clock 5 s ahead runs its delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(untouched.isFinishing());
    }

    /** Winback: at the host's start a user who accepted but has every call type off (and no re-activation days or date) gets them back on. */
    @Test
    public void aBrokenUserGetsCallTypesBackOnAtStart() throws Exception {
        PermissionsUtil.acceptCalldorado(app, true, false);
        // A re-activation date of 0 means no date, so the user counts as broken rather than as
        // inactive.
        CalldoradoApplication.getInstance(app).getConfigs().getPermissionsConfig().setReOptinActivationDate(0);
        SettingsHandler.getInstance(app).disableAllCallTypes();

        String state = startAndWaitForUserState();

        assertEquals("broken_user", state);
        // The call types are turned back on off the main thread, so this waits up to 100 × 20 ms =
        // 2 s.
        for (int i = 0; i < 100 && SettingsHandler.getInstance(app).anyCallTypeDisabled(); i++) Thread.sleep(20);
        assertFalse(SettingsHandler.getInstance(app).anyCallTypeDisabled());
    }

    /** Rule: the winback never answers for the user: one who has not accepted is left not accepted and without consent; one with a re-activation date (the default "never") stays off. */
    @Test
    public void theWinbackGivesNoConsentAndLeavesOutUsersWithAnActivationDate() throws Exception {
        Configs configs = CalldoradoApplication.getInstance(app).getConfigs();
        PermissionsUtil.acceptCalldorado(app, false, false);
        configs.getPermissionsConfig().setReOptinActivationDate(0);
        SettingsHandler.getInstance(app).disableAllCallTypes();

        assertEquals("broken_user", startAndWaitForUserState());
        // Gives background work 200 ms, so that any change it made to acceptance or consent would
        // show in the asserts below.
        Thread.sleep(200);
        assertFalse(PermissionsUtil.isCalldoradoAccepted(app));
        assertFalse(configs.getClientConfig().isConsentGiven());

        SdkTestReset.reset();
        configs = CalldoradoApplication.getInstance(app).getConfigs();
        PermissionsUtil.acceptCalldorado(app, true, false);
        configs.getPermissionsConfig().setReOptinActivationDate(Long.MAX_VALUE);
        // The state is set back to "unknown" because startAndWaitForUserState waits only while the
        // state is still "unknown".
        configs.getClientConfig().setUserState("unknown");
        SettingsHandler.getInstance(app).disableAllCallTypes();

        assertEquals("inactive_user", startAndWaitForUserState());
        Thread.sleep(200);
        // With a re-activation date ahead, every call type stays off.
        assertTrue(SettingsHandler.getInstance(app).areAllCallTypesDisabled());
    }

    private String startAndWaitForUserState() throws InterruptedException {
        // The SDK's server address points at the local machine, so no start-up request leaves it.
        CalldoradoApplication.serverUrl = "http://127.0.0.1:9";
        Bundle ids = new Bundle();
        ids.putString("com.calldorado.AccountId", "acc-1");
        ids.putString("com.calldorado.AppId", "app-1");
        // The account and app ids are set as manifest meta-data, which Calldorado.start needs
        // before it goes on.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = ids;
        // The install's referrer is known already, so the start goes on once the advertising id is read.
        CalldoradoApplication.getInstance(app).getConfigs().getCommunicationConfig().setGooglePlayReferral("utm_source=google-play&utm_medium=organic");
        Calldorado.start(app);
        ClientConfig client = CalldoradoApplication.getInstance(app).getConfigs().getClientConfig();
        // Idles the main looper and sleeps for up to 150 × 20 ms = 3 s; if the state never
        // changes, "unknown" is returned.
        for (int i = 0; i < 150 && client.getUserState().equals("unknown"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return client.getUserState();
    }

    private PermissionCheckActivity startCheck() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty list is passed, and every answer the flow sends to the host is added to
        // results.
        Calldorado.requestPermissions(host, new ArrayList<>(), true, (mayUseCallerId, names, statuses) -> results.add(new Object[]{names, statuses}));
        Intent started = shadowOf(host).getNextStartedActivity();
        // The check screen may be started from the host activity or from the application context,
        // so both are searched.
        if (started == null) started = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionCheckActivity.class.getName(), started.getComponent().getClassName());
        // setup runs the check screen's lifecycle up to resumed, and idling lets it make its
        // permission request before the activity is returned.
        ActivityController<PermissionCheckActivity> controller = Robolectric.buildActivity(PermissionCheckActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
