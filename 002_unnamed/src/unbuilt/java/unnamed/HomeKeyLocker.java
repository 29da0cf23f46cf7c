package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.calldorado.android.R;
import com.calldorado.util.ViewUtil;

/**
 * While locked, shows one zero-sized, non-cancelable dialog over the activity.
 */
public class HomeKeyLocker {

	private static final String logTag = "ls3";

	private LockDialog dialog;
	
	/**
	 * A second lock keeps the existing dialog and ignores the new activity.
	 */
	public void lock (final Activity activity) {
		if (dialog == null) {
			dialog = new LockDialog(activity, R.style.AlertDialogCustom);
			dialog.show();
		}
		DebugLog.debug(logTag,"Locking Homekey - dialog = " + dialog);
	}
	
	/**
	 * Does nothing when not locked. After unlock, the next lock builds a fresh dialog.
	 */
	public void unlock () {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		DebugLog.debug(logTag,"Unlocking Homekey - dialog = " + dialog);
	}

	private static class LockDialog extends AlertDialog {
		public LockDialog(Activity activity, int theme) {
			super(activity, theme);
			configureWindow(activity);
		}

		/** Configures an undimmed, zero-sized, non-cancelable window. */
		private void configureWindow(Activity activity) {
			final WindowManager.LayoutParams params = getWindow().getAttributes();
			params.type = ViewUtil.getWindowType(activity);
			params.dimAmount = 0f; // No dimming.
			params.width = 0; // Minimum size.
			params.height = 0; // Minimum size.
			params.gravity = Gravity.BOTTOM;
			getWindow().setAttributes(params);
			// The 0xffffff mask clears every other flag in the low 24 bits, leaving only these two
			// set there.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 0xffffff);
			setOwnerActivity(activity);
			setCancelable(false);
		}

		/** Intercept all touch events by never passing them on by always returning true. */
		@Override
		public final boolean dispatchTouchEvent(MotionEvent event) {
			// Consumes every touch this window receives. With FLAG_NOT_TOUCH_MODAL set, touches
			// outside the window go to the windows behind it.
			return true;
		}

		/** Initiate an empty content view. */
		@Override
		protected final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Context context;
			// Falls back to the dialog's own context when there is no owner activity.
			if(getOwnerActivity() == null) {
				context = getContext();
			} else {
				context = getOwnerActivity();
			}
			FrameLayout layout = new FrameLayout(context);
			// Fully transparent, so nothing visible is drawn.
			layout.setBackgroundColor(0x00000000);
			setContentView(layout);
		}
	}
}
