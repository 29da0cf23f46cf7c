/*
 * Checks that the SDK's broadcast receivers post their notifications and that a config reply
 * schedules the re-opt-in alarm. Each test runs on reset SDK state, with permission to post
 * notifications, EEA mode disabled and a launcher activity for the host. Broadcasts go through
 * send, which delivers them on the main looper before anything is checked. The aftercall
 * notification list and the PhoneState string round trip are checked as well.
 */
package com.calldorado.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.configs.Configs;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.reminder_page.ReminderBroadcastReceiver;
import com.calldorado.util.NotificationUtil;
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PhoneState;

/**
 * The reminder alarm and the notification receivers post their notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiversTest {

    private Application ctx;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        // Granted up front so that posting is not refused on Android versions that require this
        // runtime permission.
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The host: EEA mode off in its manifest, and a launcher activity.
        Bundle metaData = new Bundle();
        metaData.putString("com.calldorado.EEAMode", "disable");
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = metaData;
        ComponentName launcher = new ComponentName(ctx, "com.example.host.MainActivity");
        // A launcher activity with a MAIN/LAUNCHER filter means that a lookup of the host's launch
        // activity finds one.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        notifications = ctx.getSystemService(NotificationManager.class);
    }

    /**
     * sendBroadcast only queues the intent; idling the main looper delivers it, so the
     * notification exists when send returns.
     */
    private void send(Intent intent) {
        ctx.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theReminderAndTheNotificationReceiversPostTheirNotifications() throws Exception {
        Configs configs = CalldoradoApplication.getInstance(ctx).getConfigs();
        // Opt-in accepted and re-opt-in enabled are the conditions the re-opt-in notification sent
        // further down is tested under.
        configs.getClientConfig().setOptInAccepted(true);
        configs.getPermissionsConfig().setReOptinEnable(true);

        send(new Intent(ctx, ReminderBroadcastReceiver.class).putExtra(ReminderBroadcastReceiver.REMINDER_CONTENT, "Call Anna"));
        // Nothing has been posted before this, so the reminder is the first notification in the
        // list.
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Call Anna", shadowOf(reminder).getContentText().toString());
        // A content intent means tapping the reminder opens something.
        assertNotNull(reminder.contentIntent);

        // The "search" extra is a lookup result in JSON: one item named Anna with one phone
        // number, and 7 is the id the notification is posted under.
        send(new Intent(ctx, CallReminderNotificationReceiver.class).setAction(CallReminderNotificationReceiver.NOTIFICATION_SHOW)
                .putExtra("notificationId", 7).putExtra("screenName", "Call back")
                .putExtra("search", "{\"ret\":0,\"items\":[{\"name\":\"Anna\",\"phones\":[{\"number\":\"+4535551234\"}]}]}"));
        // It is posted once the caller's avatar is drawn, off the main thread.
        for (int i = 0; i < 250 && shadowOf(notifications).getNotification(7) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shadowOf(notifications).getNotification(7));
        // A spam caller's call-back, whose avatar is the spam icon.
        send(new Intent(ctx, CallReminderNotificationReceiver.class).setAction(CallReminderNotificationReceiver.NOTIFICATION_SHOW)
                .putExtra("notificationId", 8).putExtra("screenName", "Call back")
                .putExtra("search", "{\"ret\":0,\"items\":[{\"name\":\"Prize Draw\",\"spam\":true,\"phones\":[{\"number\":\"+4535550000\"}]}]}"));
        // Checked right after send without the wait used for id 7, so this notification is
        // expected to be posted by the time the broadcast is delivered.
        assertNotNull(shadowOf(notifications).getNotification(8));

        // Re-opt-in: the user accepted, but all call types are off.
        unnamed.SettingsHandler.getInstance(ctx).disableAllCallTypes();
        send(new Intent(ctx, ReoptinNotificationReceiver.class).setAction(ReoptinNotificationReceiver.NOTIFICATION_SHOW).putExtra("notificationId", 11));
        assertNotNull(shadowOf(notifications).getNotification(11));

        // skipConditions is set so that the receiver posts notification 12 without checking its
        // usual conditions.
        send(new Intent(ctx, UpdateNotificationReceiver.class).setAction(UpdateNotificationReceiver.NOTIFICATION_SHOW)
                .putExtra("skipConditions", true).putExtra("notificationId", 12));
        assertNotNull(shadowOf(notifications).getNotification(12));

        send(new Intent(ctx, LocalNotificationReceiver.class).putExtra("HEADER", "Who called?").putExtra("PHONENUMBER", "+4535551234"));
        // LocalNotificationReceiver posts under id 0, with the HEADER extra as its title.
        assertEquals("Who called?", shadowOf(shadowOf(notifications).getNotification(0)).getContentTitle().toString());
    }

    @Test
    public void aLocalNotificationWithoutANumberIsPosted() {
        // No PHONENUMBER extra is given, and the notification is still posted under id 0 with its
        // header.
        send(new Intent(ctx, LocalNotificationReceiver.class).putExtra("HEADER", "Who called?"));
        assertEquals("Who called?", shadowOf(shadowOf(notifications).getNotification(0)).getContentTitle().toString());
    }

    @Test
    public void aConfigReplySchedulesTheReoptinForTheRequestsTrigger() throws Exception {
        // The config request went out for the install; the user has not opted in.
        Configs configs = CalldoradoApplication.getInstance(ctx).getConfigs();
        configs.getClientConfig().setOptInAccepted(false);
        configs.getCommunicationConfig().setSyncTrigger("install");
        // The reply's conditions say "triggers=install", which matches the sync trigger set just
        // above; re-opt-in is enabled in the reply and the user has not opted in.
        JSONObject config = new JSONObject().put("ret", 0).put("quotes", new JSONArray()).put("reoptin-enable", true)
                .put("reoptin-notification-conditions", "triggers=install;days=1;hours=9");
        // The reply is parsed with its config under "command" → "config" and then processed, which
        // is where the alarm gets scheduled.
        NetworkWorkManagerUtils.INSTANCE.processServerReply(ctx, NetworkWorkManagerUtils.INSTANCE.parseJsonReply(ctx,
                new JSONObject().put("command", new JSONObject().put("config", config))), false);

        // The saved intent inside the next alarm's PendingIntent shows which receiver the alarm
        // will wake.
        Intent alarm = shadowOf(shadowOf(ctx.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ReoptinNotificationReceiver.class.getName(), alarm.getComponent().getClassName());
    }

    @Test
    public void aRaisedNotificationLimitAddsOneFreeSlotPerStep() {
        Configs configs = CalldoradoApplication.getInstance(ctx).getConfigs();
        // The first setup with limit=1 is applied, then the limit is raised to 2 and the list is
        // built again from its existing state.
        configs.getAftercallConfig().setAftercallNotificationsSetup("delay=30;limit=1;types=missed");
        NotificationUtil.initAftercallNotificationList(configs);
        configs.getAftercallConfig().setAftercallNotificationsSetup("delay=30;limit=2;types=missed");

        NotificationUtil.initAftercallNotificationList(configs);

        // After the raise from 1 to 2 the list holds two entries, each "none:0", one per allowed
        // slot.
        assertEquals("none:0,none:0", configs.getAftercallConfig().getAftercallNotificationsList());
    }

    @Test
    public void theCallBackNotificationsPhoneStateKeepsTheNumbers() {
        PhoneState state = new PhoneState(ctx);
        state.setPhoneNumber("+4535551234");
        state.setFormattedNumber("+45 35 55 12 34");

        // The call-back notification carries its PhoneState as a string; fromString must rebuild
        // both the raw and the formatted number from toString's output.
        PhoneState restored = PhoneState.fromString(state.toString(), ctx);

        assertEquals("+4535551234", restored.getPhoneNumber());
        assertEquals("+45 35 55 12 34", restored.getFormattedNumber());
    }
}
