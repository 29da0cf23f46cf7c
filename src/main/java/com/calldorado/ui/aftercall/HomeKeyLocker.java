package com.calldorado.ui.aftercall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calldorado.android.R;
import com.calldorado.log.ClogLogger;
import com.calldorado.util.ViewUtil;

/**
 * "Locks" the Home key by showing an invisible, non-cancelable dialog over the activity. <br />
 * Usage:
 *
 * <pre>
 * HomeKeyLocker locker = new HomeKeyLocker();
 * locker.lockHomeKey(someActivityInstance); // Lock Home button.
 * locker.unlockHomeKey(); 					 // Unlock the home button.
 * </pre>
 */
public class HomeKeyLocker {

    private static final String TAG = "HomeKeyLocker";

    private LockDialog dialog; //The lock dialog

    public HomeKeyLocker() {

    }

    /**
     * Shows the lock dialog if it is not already showing.
     */
    public void lockHomeKey(final Activity activity) {

        // Only one dialog exists at a time; repeat calls keep the first dialog and its activity.
        if (dialog == null) {

            dialog = new LockDialog(activity, R.style.AlertDialogCustom);

            dialog.show();
        }

        ClogLogger.logDebug(TAG, "Locking Homekey - dialog = " + dialog);

    }

    public void unlockHomeKey() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so a later lockHomeKey builds a new dialog.
            dialog = null;
        }

        ClogLogger.logDebug(TAG, "Unlocking Homekey - dialog = " + dialog);
    }

    /**
     * An alertDialog that takes up no space on the screen and consumes all touch events. <br>
     * The dialog has a size of 0 pixels wide and 0 pixels high, with no dim behind it.
     */
    private static class LockDialog extends AlertDialog {

        public LockDialog(Activity activity, int theme) {
            super(activity, theme);
            applyWindowSettings(activity);
        }

        private void applyWindowSettings(Activity activity) {
            WindowManager.LayoutParams wmlp = getWindow().getAttributes();

            wmlp.type = ViewUtil.getWindowType(activity);
            wmlp.dimAmount = 0;

            // Zero size and no dim keep the dialog invisible while it stays above the activity.
            wmlp.width = 0;
            wmlp.height = 0;

            wmlp.gravity = Gravity.BOTTOM;

            getWindow().setAttributes(wmlp);

            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    0xFFFFFF);

            setOwnerActivity(activity);
            // Back cannot dismiss it; within this class only unlockHomeKey does.
            setCancelable(false);
        }

        @Override
        public final boolean dispatchTouchEvent(MotionEvent event) {
            // Every touch sent to the dialog is consumed here and goes no further.
            return true;
        }

        @Override
        protected final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Uses the dialog's own context when no owner activity is set.
            Context ctx = getOwnerActivity() == null ? getContext() : getOwnerActivity();
            FrameLayout layout = new FrameLayout(ctx);
            layout.setBackgroundColor(Color.TRANSPARENT);

            setContentView(layout);
        }
    }

}
