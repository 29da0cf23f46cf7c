/*
 * Robolectric tests of DialogLayout in its reminder and quick-SMS modes, and of
 * DialogHandler.showReminderDialog. Each callback appends a line to events, so the tests can check
 * both what was reported and in what order. show() attaches the dialog to an activity and lays it
 * out at 720×1280, so the list has rows to click. button() finds a button by a label taken from
 * LocalizedStrings for the same context.
 */
package com.calldorado.ui.wic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calldorado.ui.dialogs.DialogHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocalizedStrings;

/**
 * The WIC's reminder and quick-SMS dialogs (DialogLayout): a picked row reaches the callback.
 */
@RunWith(RobolectricTestRunner.class)
public class WicDialogsTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    private Activity show(View view) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(view);
        // A ListView creates its row children only during layout. Without this measure and layout,
        // getChildAt would return null.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Collects every match, the root included, in depth-first order, and returns the list it was
     * given.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) find(group.getChildAt(i), type, out);
        }
        return out;
    }

    private static Button button(View root, String label) {
        for (Button b : find(root, Button.class, new ArrayList<>())) {
            // The label is compared ignoring case. When no button matches, an AssertionError
            // naming the label fails the test.
            if (b.getText().toString().equalsIgnoreCase(label)) return b;
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void theReminderDialogSetsTheDelayOfThePickedRow() {
        DialogLayout dialog = new DialogLayout(
                Robolectric.buildActivity(Activity.class).get(), new DialogHandler.ReminderCallback() {
            @Override public void onReminderSet(long delay) { events.add("set " + delay); }
            @Override public void onReminderCancelled() { events.add("cancelled"); }
        });
        show(dialog);
        LocalizedStrings.Base s = LocalizedStrings.getInstance(dialog.getContext());
        ListView list = find(dialog, ListView.class, new ArrayList<>()).get(0);
        // Four rows, with the thirty-minute choice at index 1, the row clicked below.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(s.reminderThirtyMinutes, list.getAdapter().getItem(1));

        // Nothing picked yet: the set button sets nothing.
        button(dialog, s.reminderButtonLabel).performClick();
        assertTrue(events.isEmpty());

        list.getChildAt(1).performClick();
        button(dialog, s.reminderButtonLabel).performClick();
        // 30 min × 60 s × 1000 ms = 1800000, so the set button reports the picked row's delay in
        // milliseconds.
        assertEquals("set 1800000", events.get(0));

        button(dialog, s.cancelLabel).performClick();
        assertEquals("cancelled", events.get(1));
    }

    @Test
    public void aReminderDialogOpenedAgainHasNothingPicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogHandler.ReminderCallback callback = new DialogHandler.ReminderCallback() {
            @Override public void onReminderSet(long delay) { events.add("set " + delay); }
            @Override public void onReminderCancelled() { events.add("cancelled"); }
        };
        LocalizedStrings.Base s = LocalizedStrings.getInstance(activity);
        DialogHandler.showReminderDialog(activity, callback);
        // The dialog's decor view is laid out by hand for the same reason as in show().
        View first = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        first.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        first.layout(0, 0, 720, 1280);
        find(first, ListView.class, new ArrayList<>()).get(0).getChildAt(0).performClick();
        button(first, s.reminderButtonLabel).performClick();
        // Row 0 gives 300000 ms, which is 5 minutes.
        assertEquals("set 300000", events.get(0));

        DialogHandler.showReminderDialog(activity, callback);
        // The same callback is used on a freshly opened dialog. The event count staying at 1 shows
        // that the earlier pick was not carried over, so set reports nothing.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s.reminderButtonLabel).performClick();
        assertEquals(1, events.size());
    }

    @Test
    public void theQuickSmsDialogSendsATappedReplyOrTheTypedText() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        DialogLayout dialog = new DialogLayout(context, false, new DialogHandler.SMSCallback() {
            @Override public void onSmsSelected(String sms) { events.add("sms " + sms); }
            @Override public void onSmsCancelled() { events.add("cancelled"); }
        });
        show(dialog);
        LocalizedStrings.Base s = LocalizedStrings.getInstance(context);
        ListView list = find(dialog, ListView.class, new ArrayList<>()).get(0);
        // The reply text sits in each row's view with id 2001.
        TextView first = list.getChildAt(0).findViewById(2001);
        assertEquals(s.smsCallLater, first.getText().toString());

        // Tapping a row sends that reply at once, with no press of the send button.
        list.getChildAt(2).performClick();
        assertEquals("sms " + s.smsOnMyWay, events.get(0));

        dialog.editText.setText("Back in ten");
        // The send button sends the typed text, not the earlier tapped row.
        button(dialog, s.sendButtonLabel).performClick();
        assertEquals("sms Back in ten", events.get(1));

        button(dialog, s.cancelLabel).performClick();
        assertEquals("cancelled", events.get(2));
    }
}
