/*
 * Handles touches on the overlay. The fling detector sees each event first; otherwise a down
 * records start positions, a move drags the window vertically within screen bounds and shifts the
 * content horizontally, and an up picks between minimize or expand, dismiss, slide-off, or saving
 * the new vertical position. Once either axis passes 50dp, the other axis is locked, so each drag
 * ends up mostly one-directional. The position is kept in the shared layoutParams, which are
 * pushed to the window manager for an overlay window or set on the Window otherwise. Saved
 * positions go to separate slots for the lock screen and the normal screen.
 */
package com.calldorado.ui.wic;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;

import unnamed.ClogLogger;
import unnamed.ViewPropertyCompat;

public class WicTouchListener implements View.OnTouchListener {
	private static final String TAG = "_RK";
	DisplayMetrics displayMetrics = new DisplayMetrics();
	private Context context;

	private ViewGroup wmContainer;

	private boolean isOverlayWic;

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private final GestureDetector flingDetector;
	private Window window;

	/**
	 * An up event on the lower native button less than 100 ms after the down counts as a tap.
	 */
	private static int clickTimeout = 100;

	private int initialLeft;
	private int initialTop;
	private int heightPixels;
	private int widthPixels;
	private float downRawX;
	private float downRawY;

	private int screenWidth;
	private int screenHeight;

	private boolean lockX = false;
	private boolean lockY = false;
	private int swipeThreshold;
	private boolean draggedToTop = false;
	private boolean draggedToBottom = false;

	private WICController wicController;

	private ConstraintLayout containerLayout;

	private WicLayoutBase wicLayoutBase;

	public WicTouchListener(Context context,
							boolean isOverlayWic,
							GestureDetector fling2DismissDetector,
							WindowManager windowManager,
							Window window,
							WindowManager.LayoutParams lp,
							ConstraintLayout containerLayout) {
		ClogLogger.debug(TAG, "WICTouchListener()");

		this.context = context;
		this.isOverlayWic = isOverlayWic;
		this.flingDetector = fling2DismissDetector;
		this.windowManager = windowManager;
		this.layoutParams = lp;
		this.window = window;
		this.containerLayout = containerLayout;
		// Takes the controller's current WicLayoutBase and its root layout at construction. If the
		// root is null here, wmContainer stays null, the drag-feedback and stats helpers do
		// nothing, and move events are not consumed.
		wicController = CalldoradoApplication.getInstance(context).getWicController();
		wicLayoutBase = wicController.getWicLayoutBase();
		wmContainer = wicLayoutBase.getWmContainer();
		// 50dp; once a drag passes this on either axis, the other axis is locked.
		swipeThreshold = CustomizationUtil.dpToPx(context, 50);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(displayMetrics);

		heightPixels = displayMetrics.heightPixels;
		widthPixels = displayMetrics.widthPixels;

		getScreenHeight(windowManager);
	}

	/**
	 * Uses the given window manager's default display. If that is null it falls back to context,
	 * which must then be an Activity or the cast throws.
	 */
	private void getScreenHeight(WindowManager windowManager) {
		Display display;
		if (windowManager != null) {
			display = windowManager
					.getDefaultDisplay();
		} else {
			Activity activity = (Activity) context;
			display = activity.getWindowManager()
					.getDefaultDisplay();
		}
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
	}

	/**
	 * On API 23 and later, a position saved while the keyguard restricts input goes to the
	 * lock-screen slot, so lock-screen and normal positions are remembered separately.
	 */
	private void saveWicPosition(int position) {
		KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (myKM.inKeyguardRestrictedInputMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setLockscreenWicPosition(position);
		} else {
			CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setWicPosition(position);
		}
	}

	private void notifyDismissClick() {
		if (wmContainer != null) {
			StatsReceiver.broadCastWicClickEvent(context, "wic_dismiss");
		}
	}

	private void notifyMoveClick() {
		if (wmContainer != null) {
			StatsReceiver.broadCastWicClickEvent(context, "wic_click_move");
		}
	}

	private void onDragStarted() {
		if (wmContainer != null) {
			wicLayoutBase.setTransparentOnDrag2();
		}
	}

	private void onDragEnded() {
		if (wmContainer != null) {
			wicLayoutBase.revertTransparency();
		}
	}

	private void toggleMinimize() {
		ClogLogger.debug(TAG, "minimizeOrExpand()");
		wicController.minimizeOrExpand();
	}

	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		ClogLogger.debug(TAG, "onTouch     event.getAction() = " + event.getAction());
		// Time since the finger went down, used to tell a tap from a drag.
		long eventDuration = event.getEventTime() - event.getDownTime();
		int buttonX = (int) event.getX();
		int buttonY = (int) event.getY();
		Rect inViewLocation = new Rect();
		Rect outViewLocation = new Rect();
		View lowerNative = v.findViewById(R.id.wic_lower_native_btn);
		if (lowerNative != null) {
			lowerNative.getHitRect(outViewLocation);
		}

		// When the fling detector reports a handled fling, a dismiss stats event is sent and no
		// drag handling happens for that event.
		if (flingDetector.onTouchEvent(event)) {
			ClogLogger.info(TAG, "RETURNING WIC FLING");
			notifyDismissClick();
			return true;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				ClogLogger.debug(TAG, "action_down");
				// Records the start positions: window y and x from layoutParams and the finger's
				// raw coordinates. Move events add the finger delta to these values.
				initialTop = layoutParams.y;
				downRawY = event.getRawY();
				initialLeft = layoutParams.x;
				downRawX = event.getRawX();
				onDragStarted();
				return true;
			}
			case MotionEvent.ACTION_UP: {
				// A quick up inside the lower native button's hit rectangle is treated as a tap.
				// The event is returned unconsumed.
				if (outViewLocation.contains(buttonX, buttonY) && eventDuration < clickTimeout) {
					wicLayoutBase.requestFocus();
					onDragEnded();
					return false;
				}

				ClogLogger.debug(TAG, "event ACTION_UP");
				onDragEnded();

				// The direction comes from whether the string form of translationX has a minus
				// sign. For example, -35.0 means left, while 0.0 and 35.0 mean right.
				boolean animateLeft =
						String.valueOf(ViewPropertyCompat.getTranslationX(wmContainer)).contains("-");
				ClogLogger.debug(TAG, "animateLeft = " + animateLeft + ",    " +
						"translationX = " + ViewPropertyCompat.getTranslationX(wmContainer));

				// Minimized and dragged more than a third of the width: a left drag expands the
				// overlay again, a right drag destroys it. For a width of 300, the drag must
				// exceed 100 px.
				if (wicController.isMinimized() && Math.abs(ViewPropertyCompat.getTranslationX(wmContainer)) > wmContainer.getWidth() / 3) {
					ClogLogger.debug(TAG, "e_up 1");
					if (animateLeft) {
						ClogLogger.debug(TAG, "e_up 2");
						toggleMinimize();
						WicAnimationHelper.resetPosition(wmContainer);
					} else {
						ClogLogger.debug(TAG, "e_up 3");
						wicController.destroy(false, "swipe right");
					}

				} else if (!wicController.isMinimized() && Math.abs(ViewPropertyCompat.getTranslationX(wmContainer)) > wmContainer.getWidth() / 6) {
					// Expanded and dragged past a sixth of the width (more than 50 px for a width
					// of 300): a right drag minimizes. Either way the content snaps back.
					ClogLogger.debug(TAG, "e_up 4");
					if (!animateLeft) {
						ClogLogger.debug(TAG, "e_up 5");
						toggleMinimize();
					}
					WicAnimationHelper.resetPosition(wmContainer);
				} else if (Math.abs(ViewPropertyCompat.getTranslationX(wmContainer)) > screenWidth / 2 && Math.abs((int) event.getRawY() - (int) downRawY) < CustomizationUtil.dpToPx(context, 150)) {
					// Beyond half the screen width with less than 150dp of vertical travel, the
					// content slides off in that direction and is destroyed when the animation
					// ends.
					ClogLogger.debug(TAG, "e_up 6");
					WicAnimationHelper.animateOffScreen(wmContainer, animateLeft, new WicAnimationHelper.AnimationEndListener() {
						@Override
						public void onAnimationEnd() {
							ClogLogger.debug(TAG, "e_up 7");
							wicController.destroy(false, "swipe lefter or right");
						}
					});
				} else {
					// Any other release is a vertical move or a tap: the content snaps back
					// horizontally and a new y is chosen and saved.
					ClogLogger.debug(TAG, "e_up 8");
					WicAnimationHelper.resetPosition(wmContainer);
					int currentWicPosition;
					KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
					Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
					ClogLogger.debug(TAG, "isPhoneLocked " + myKM.inKeyguardRestrictedInputMode());
					// The previous position is read from the same slot that saveWicPosition writes.
					int previousWicPosition = (myKM.inKeyguardRestrictedInputMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
							? configs.getWicConfig().getLockscreenWicPosition()
							: configs.getWicConfig().getWicPosition();
					currentWicPosition = previousWicPosition;

					// draggedToTop and draggedToBottom come from the last move event. They map to
					// minus or plus half the screen height, e.g. -960 or 960 for a height of 1920,
					// matching the move clamping, which treats y as an offset from the screen
					// centre.
					if (draggedToTop) {
						ClogLogger.debug(TAG, "e_up 9");
						currentWicPosition = -(screenHeight / 2);
						saveWicPosition(currentWicPosition);
						ClogLogger.debug(TAG, "WIC SCREEN save top position at " + currentWicPosition);
					} else if (draggedToBottom) {
						ClogLogger.debug(TAG, "e_up 10");
						currentWicPosition = screenHeight / 2;
						saveWicPosition(currentWicPosition);
						ClogLogger.debug(TAG, "WIC SCREEN save bottom position at " + currentWicPosition);
					} else {
						ClogLogger.debug(TAG, "e_up 11");
						try {
							currentWicPosition = layoutParams.y;
							saveWicPosition(currentWicPosition);
							ClogLogger.debug(TAG, "WIC SCREEN current position at " + currentWicPosition);

						} catch (IllegalArgumentException e) {
							ClogLogger.error(TAG, "windowManager IllegalArgumentException ", e);
						}

					}

					// A release close to the previous position counts as a tap
					if (Math.abs(previousWicPosition - currentWicPosition) <= 10) {
						// Example: previous 200 and current 207 differ by 7, which is within 10,
						// so this toggles minimize instead of recording a move.
						ClogLogger.debug(TAG, "e_up 12");
						toggleMinimize();
					} else {
						notifyMoveClick();
					}

					// Set even when the release counted as a tap.
					CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setWicMoved(true);
				}

				// Clearing the axis locks on every release that reaches here lets the next drag
				// start free in both directions.
				CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().setDragInProgress(false);
				lockY = false;
				lockX = false;
				return true;
			}
			case MotionEvent.ACTION_MOVE: {

				ClogLogger.debug(TAG, "event move 1");
				// Without a root layout there is nothing to translate, so the move is left
				// unconsumed.
				if (wmContainer == null) return false;

				ClogLogger.debug(TAG, "event move 2   lockX = " + lockY + ",    lockY = " + lockX);
				// Vertical clamp: the top limit is statusBar + h/2 - screen/2 and the bottom limit
				// is screen/2 - h/2. With a 1920 screen, a 400 container and a 60 status bar, the
				// limits are -700 and 760.
				if (initialTop + (int) (event.getRawY() - downRawY) < DeviceUtil.getStatusBarHeight(context) + containerLayout.getHeight() / 2 - heightPixels / 2) {
					layoutParams.y = DeviceUtil.getStatusBarHeight(context) + containerLayout.getHeight() / 2 - heightPixels / 2;
				} else if (initialTop + (int) (event.getRawY() - downRawY) > heightPixels / 2 - containerLayout.getHeight() / 2) {
					layoutParams.y = heightPixels / 2 - containerLayout.getHeight() / 2;
				} else {
					// lockX is set once horizontal travel passes the threshold; it freezes y so
					// the drag stays horizontal.
					if (!lockX) {
						layoutParams.y = initialTop + (int) (event.getRawY() - downRawY);
					}

					if (!lockY) {
						if (wmContainer != null) {
							// Only rightward finger movement changes the translation; a leftward
							// delta keeps the last value.
							if ((int) (event.getRawX() - downRawX) > 0) {
								ViewPropertyCompat.setTranslationX(wmContainer, initialLeft + (int) (event.getRawX() - downRawX));
							}
						} else {
							ViewPropertyCompat.setTranslationX(wmContainer, initialLeft + (int) (event.getRawX() - downRawX));
						}
					}

					int xDistance = Math.abs((int) event.getRawX() - (int) downRawX);
					ClogLogger.debug(TAG, "xDistance = " + xDistance + ",     threshold = " + swipeThreshold);
					if (xDistance > swipeThreshold) {

						lockX = true;
					}

					int yDistance = Math.abs((int) event.getRawY() - (int) downRawY);
					ClogLogger.debug(TAG, "yDistance = " + yDistance);

					if (yDistance > swipeThreshold) {

						lockY = true;
						// Past the vertical threshold the horizontal offset is reset to 0, and
						// lockY stops any further x changes.
						ViewPropertyCompat.setTranslationX(wmContainer, 0);
					}
					try {
						if (containerLayout != null) {
							int[] parentViewLocation = new int[2];
							containerLayout.getLocationOnScreen(parentViewLocation);
							// Top and bottom are detected only by an exact pixel match: the
							// container's on-screen top equals the status bar height, or that top
							// plus the root height equals screenHeight. Any other position clears
							// both flags.
							if(parentViewLocation[1] == DeviceUtil.getStatusBarHeight(context)){
								draggedToTop = true;
							}else if(parentViewLocation[1]+wmContainer.getHeight() == screenHeight){
								draggedToBottom = true;
							}else{
								draggedToTop = false;
								draggedToBottom = false;
							}
							ClogLogger.debug(TAG, "lp.y=" + layoutParams.y + " lp.x=, wicDraggedToTop=" + draggedToTop + ", wicDraggedToBottom=" + draggedToBottom);
							ClogLogger.debug(TAG, "onTouch LayoutParams: " + layoutParams);
							// An overlay window is moved with updateViewLayout, while a
							// non-overlay Window takes the same parameters through setAttributes.
							if (isOverlayWic && windowManager != null) {
								windowManager.updateViewLayout(containerLayout, layoutParams);
								return true;
							}
							if (!isOverlayWic && window != null) {
								window.setAttributes(layoutParams);
							}
						}
					} catch (IllegalArgumentException e) {
						ClogLogger.error(TAG, "windowManager IllegalArgumentException ", e);
					}
					return true;
				}
			}
		}
		return false;
	}

}
