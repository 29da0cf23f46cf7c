/*
 * Robolectric tests of the reminder page inside the aftercall ViewPager, plus the themed Button's
 * background. openReminderPage builds CallerIdActivity and raises the pager's offscreen limit so
 * the reminder page's views exist. Tests then fill in the title and time, click save and read the
 * scheduled alarms from the shadow AlarmManager. The first test fires the alarm's PendingIntent
 * and checks the notification it posts. The second saves two reminders, deletes both and lets six
 * seconds of looper time pass before expecting no alarms.
 */
package com.calldorado.ui.aftercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;
import com.calldorado.ui.views.DateTimePicker;
import com.calldorado.ui.views.custom.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

/** The reminders page of the aftercall: a saved reminder sets its alarm, which posts the notification. */
@RunWith(RobolectricTestRunner.class)
public class ReminderPageTest {

    private Application ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        // Granted up front so the fired reminder can post its notification.
        shadowOf(ctx).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void aSavedReminderFiresItsAlarmAndNotification() throws Exception {
        CallerIdActivity screen = openReminderPage();
        // Five minutes ahead, so the reminder lies in the future.
        long time = System.currentTimeMillis() + 5 * 60 * 1000;
        ((EditText) screen.findViewById(R.id.et_title)).setText("Call Anna back");
        ((DateTimePicker) screen.findViewById(R.id.time_picker)).setDate(time);

        screen.findViewById(R.id.save_btn).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(ctx.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // Integer division by 60000 compares whole minutes: 300,059,999 ms and 300,000,000 ms both
        // give 5000, so a trigger rounded to the minute still passes.
        assertEquals(time / 60000, alarm.triggerAtTime / 60000);
        // Sending the alarm's PendingIntent does what the alarm would do when it fires; the idle
        // then lets the receiver post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(ctx.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Call Anna back", shadowOf(notification).getContentText().toString());
    }

    @Test
    public void twoRemindersDeletedWithinSecondsBothLoseTheirAlarms() throws Exception {
        CallerIdActivity screen = openReminderPage();
        for (String title : new String[]{"Call Anna back", "Call Ben back"}) {
            // create_new opens a blank form before each title and time are entered.
            screen.findViewById(R.id.create_new).performClick();
            ((EditText) screen.findViewById(R.id.et_title)).setText(title);
            ((DateTimePicker) screen.findViewById(R.id.time_picker)).setDate(System.currentTimeMillis() + 5 * 60 * 1000);
            screen.findViewById(R.id.save_btn).performClick();
        }
        ShadowAlarmManager alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
        assertEquals(2, alarms.getScheduledAlarms().size());

        RecyclerView list = screen.findViewById(R.id.recycler_view_reminders);
        // Each pass deletes whatever sits at adapter position 0; idling first lets the list lay
        // out again after the last removal, so a holder exists there.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cdo_reminder_adapter_delete_ic).performClick();
        }
        // Alarms are checked only after six seconds of main looper time, so deletes whose cancel
        // runs later have finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theThemedButtonIsFilledWithTheAccentColour() {
        // The background is a RippleDrawable whose first layer is a GradientDrawable; that fill
        // must equal the accent colour from the colour customization.
        GradientDrawable fill = (GradientDrawable) ((RippleDrawable) new Button(ctx).getBackground()).getDrawable(0);
        assertEquals(CalldoradoApplication.getInstance(ctx).getColorCustomization().getAccentColor(ctx), fill.getColor().getDefaultColor());
    }

    private static CallerIdActivity openReminderPage() {
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager builds only the pages next to the shown one; the reminders page comes after the cards and SMS pages.
        ViewPager pager = findPager(screen.getWindow().getDecorView());
        // An offscreen limit equal to the page count makes the pager build every page; the
        // following idle lets it do so.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Depth-first search of the view tree that returns the first ViewPager found, or null if there
     * is none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) return (ViewPager) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
