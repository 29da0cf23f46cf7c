/*
 * Handles touches on the WIC view: it drags the window vertically within the display, lets the
 * view shift sideways, and on release chooses between toggling the size, dismissing, settling back
 * or saving the new position. A gesture detector sees each event first, and a fling it consumes is
 * tracked as a dismiss. ACTION_DOWN records the start values that ACTION_MOVE and ACTION_UP
 * measure against. Positions go into the layout params and are applied through the window manager
 * in overlay mode, or through the window otherwise.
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

import unnamed.DebugLog;
import unnamed.ViewTranslator;

public class WicTouchListener implements View.OnTouchListener {
	private static final String TAG = "l0b";
	private float startRawX, startRawY;
	private boolean overlayMode;
	private int startY, touchSlop, startX;
	private Context context;
	private int screenHeight, screenWidth;
	private Window window;
	private ViewGroup wicView;
	private WicLayoutBase wicLayoutBase;
	private WICController wicController;
	private WindowManager wm;
	private ConstraintLayout container;
	private WindowManager.LayoutParams lp;

	private final GestureDetector flingDetector;
	DisplayMetrics displayMetrics = new DisplayMetrics();
	private int displayHeightPx, displayWidthPx;
	/**
	 * Once a drag passes touchSlop along one axis, the other axis freezes: sideways travel locks
	 * Y, and vertical travel locks X and resets the translation to zero.
	 */
	private boolean lockY = false, lockX = false;

	/**
	 * These are set during a move from the container's on-screen top. On release they replace lp.y
	 * with a fixed saved position of half the screen height.
	 */
	private boolean draggedToTop = false, draggedToBottom = false;

	// On the lock screen (API 23+) the position is stored separately
	private void savePosition(int y) {
		KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (myKM.inKeyguardRestrictedInputMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setLockedScreenPosition(y);
		} else {
			CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setScreenPosition(y);
		}
	}

	public WicTouchListener(Context context, boolean overlayMode, GestureDetector detector,
							WindowManager wm, Window window, WindowManager.LayoutParams params, ConstraintLayout container) {
		DebugLog.log(TAG, "WICTouchListener()");
		this.context = context;
		this.overlayMode = overlayMode;
		this.flingDetector = detector;
		this.wm = wm;
		this.lp = params;
		this.window = window;
		this.container = container;

		wicController = CalldoradoApplication.getInstance(context).getWicController();
		wicLayoutBase = wicController.getWicLayoutBase();
		wicView = wicLayoutBase.getWmView();
		// At density 3 this is 150 pixels of travel before an axis locks.
		touchSlop = CustomizationUtil.dpToPx(context, 50);

		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		displayHeightPx = displayMetrics.heightPixels;
		displayWidthPx = displayMetrics.widthPixels;
		Display display;
		// Without a passed window manager, the context is cast to Activity, so it must be one or
		// the cast throws.
		if(wm != null) {
			display = wm.getDefaultDisplay();
		} else {
			display = ((Activity)context).getWindowManager().getDefaultDisplay();
		}

		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
	}

	/**
	 * Sends the general dismiss event plus one naming the minimized or maximized state; nothing is
	 * sent while wicView is null.
	 */
	private void trackDismiss() {
		if (wicView != null) {
			StatsReceiver.broadCastWicClickEvent(context, "wic_dismiss");
			StatsReceiver.broadCastWicClickEvent(context, wicController.isMinimized() ? "wic_minimized_dismissed" : "wic_maximized_dismissed");
		}
	}

	private void trackMove() {
		if (wicView != null) {
			StatsReceiver.broadCastWicClickEvent(context, "wic_click_move");
			StatsReceiver.broadCastWicClickEvent(context, wicController.isMinimized() ? "wic_minimized_moved" : "wic_maximized_moved");
		}
	}

	private void onDragStart() {
		if (wicView != null) {
			wicLayoutBase.setTransparentOnDrag2();
		}
	}

	private void onDragEnd() {
		if (wicView != null) {
			wicLayoutBase.revertTransparency();
		}
	}

	private void minimizeOrExpand() {
		DebugLog.log(TAG, "minimizeOrExpand()");
		wicController.minimizeOrExpand();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		DebugLog.log(TAG, "onTouch     event.getAction() = " + event.getAction());

		int x = (int) event.getX(), y = (int) event.getY();
		Rect rect = new Rect();

		// The button's hit rectangle is tested against the release point. If the button is absent,
		// the rectangle stays empty and never matches.
		View lowerNativeBtn = v.findViewById(R.id.wic_lower_native_btn);
		if (null != lowerNativeBtn) {
			lowerNativeBtn.getHitRect(rect);
		}

		// A fling consumed by the detector skips all drag handling below.
		if (flingDetector.onTouchEvent(event)) {
			DebugLog.logInfo(TAG, "RETURNING WIC FLING");
			trackDismiss();
			return true;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				DebugLog.log(TAG, "action_down");
				// Later moves add the raw finger travel to these saved window coordinates.
				startY = lp.y;
				startRawY = event.getRawY();
				startX = (int) lp.x;
				startRawX = event.getRawX();
				onDragStart();
				return true;
			case MotionEvent.ACTION_MOVE:
				DebugLog.log(TAG, "event move 1");
				if (wicView == null) {
					return false;
				}
				DebugLog.log(TAG, "event move 2   lockX = " + lockX + ",    lockY = " + lockY);

				// Clamp the vertical position between the status bar and the bottom of the display
				if (startY + (int) (event.getRawY() - startRawY)
						< DeviceUtil.getStatusBarHeight(context) + container.getHeight()/2 - displayHeightPx/2) {
					// With a 2000 px display, a 60 px status bar and a 400 px container, lp.y
					// stays between 60 + 200 - 1000 = -740 and 1000 - 200 = 800, so it is an
					// offset from the display's middle. A clamped move returns false without
					// updating the window.
					lp.y = DeviceUtil.getStatusBarHeight(context) + container.getHeight()/2 - displayHeightPx/2;
				} else if (startY + (int) (event.getRawY() - startRawY) > displayHeightPx/2 - container.getHeight()/2) {
					lp.y = displayHeightPx/2 - container.getHeight()/2;
				} else {

					if (!lockY) {
						lp.y = startY + (int) (event.getRawY() - startRawY);
					}

					if (!lockX) {
						if (null != wicView) {
							// Only rightward travel shifts the view here; leftward travel leaves
							// its translation unchanged.
							if ((int) (event.getRawX() - startRawX) > 0) {
								ViewTranslator.setTranslationX(wicView, startX + (int) (event.getRawX() - startRawX));
							}
						} else {
							ViewTranslator.setTranslationX(wicView, startX + (int) (event.getRawX() - startRawX));
						}
					}

					int xDistance = Math.abs((int) event.getRawX() - (int) startRawX);
					DebugLog.log(TAG, "xDistance = " + xDistance + ",     threshold = " + touchSlop);
					if (xDistance > touchSlop) {
						lockY = true;
					}

					int yDistance = Math.abs((int) event.getRawY() - (int) startRawY);
					DebugLog.log(TAG, "yDistance = " + yDistance);
					if (yDistance > touchSlop) {
						lockX = true;
						ViewTranslator.setTranslationX(wicView, 0);
					}
					try {
						final View container = this.container;
						if (container != null) {
							int[] wicLocationOnScreen = new int[2];
							container.getLocationOnScreen(wicLocationOnScreen);

							// Exact pixel equality is required: top means the container sits right
							// under the status bar, bottom means its lower edge meets
							// screenHeight, and anything else clears both.
							if (wicLocationOnScreen[1] == DeviceUtil.getStatusBarHeight(context)) {
								draggedToTop = true;
							} else if (wicLocationOnScreen[1] + wicView.getHeight() == screenHeight) {
								draggedToBottom = true;
							} else {
								draggedToTop = false;
								draggedToBottom = false;
							}
							DebugLog.log(TAG, "lp.y=" + lp.y + " lp.x=" + ", wicDraggedToTop=" + draggedToTop + ", wicDraggedToBottom=" + draggedToBottom);

							DebugLog.log(TAG, "onTouch LayoutParams: " + lp);
							// An overlay is moved through the window manager, while an activity
							// window takes the params through setAttributes.
							if (overlayMode && wm != null) {
								wm.updateViewLayout(this.container, lp);
								return true;
							} else if (!overlayMode && window != null) {
								window.setAttributes(lp);
							}
						}
					} catch (IllegalArgumentException e) {
						DebugLog.log(TAG, "windowManager IllegalArgumentException ", e);
					}
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
				// A release on the lower native button only clears the container, then falls
				// through to the default case and returns false.
				if (rect.contains(x, y)) {
					wicLayoutBase.clearContainer();
					onDragEnd();

				} else {
					DebugLog.log(TAG, "event ACTION_UP");
					onDragEnd();

					// This is true when the translation is negative, meaning the view was pushed
					// left.
					boolean animateLeft = String.valueOf(ViewTranslator.getTranslationX(wicView)).contains("-");
					DebugLog.log(TAG, "animateLeft = " + animateLeft + ",    translationX = " + ViewTranslator.getTranslationX(wicView));

					// A minimized view needs a third of its width, e.g. 300 px of 900. Left
					// toggles the size and settles, while right destroys the WIC.
					if (wicController.isMinimized() && Math.abs(ViewTranslator.getTranslationX(wicView)) > wicView.getWidth() / 3) {
						DebugLog.log(TAG, "e_up 1");
						if (animateLeft) {
							DebugLog.log(TAG, "e_up 2");
							minimizeOrExpand();
							WicSlideAnimator.settle(wicView);
						} else {
							DebugLog.log(TAG, "e_up 3");
							wicController.destroy(false,"swipe right");
						}
					} else if (!wicController.isMinimized() && Math.abs(ViewTranslator.getTranslationX(wicView)) > wicView.getWidth() / 6) {
						DebugLog.log(TAG, "e_up 4");
						if (!animateLeft) {
							DebugLog.log(TAG, "e_up 5");
							minimizeOrExpand();
						}
						WicSlideAnimator.settle(wicView);
					} else if (Math.abs(ViewTranslator.getTranslationX(wicView)) > screenWidth/2 &&
							Math.abs((int)event.getRawY() - (int) startRawY) < CustomizationUtil.dpToPx(context, 150)) {
						// A translation past half the screen width, with under 150 dp of vertical
						// travel, slides the view out to its side and destroys the WIC once the
						// slide ends.
						DebugLog.log(TAG, "e_up 6");
						WicSlideAnimator.slideOut(wicView, animateLeft, new WicSlideAnimator.SlideCallback() {
							@Override
							public void onSlideComplete() {
								DebugLog.log(TAG, "e_up 7");
								wicController.destroy(false,"swipe lefter or right");
							}
						});

					} else {
						DebugLog.log(TAG, "e_up 8");
						WicSlideAnimator.settle(wicView);

						KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
						Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();
						boolean isPhoneLocked = myKM.inKeyguardRestrictedInputMode();
						DebugLog.log(TAG, "isPhoneLocked " + isPhoneLocked);
						// The previous position is read from the same slot the new one is stored in.
						int oldPos = (isPhoneLocked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
								? configs.getWicConfig().getLockedScreenPosition()
								: configs.getWicConfig().getScreenPosition();
						int curPos = 0;

						// Edge drags store fixed values, e.g. -1200 or 1200 on a 2400 px screen;
						// elsewhere lp.y is stored as is.
						if (draggedToTop) {
							DebugLog.log(TAG, "e_up 9");
							curPos = -(screenHeight/2);
							savePosition(curPos);
							DebugLog.log(TAG, "WIC SCREEN save top position at " + curPos);
						} else if (draggedToBottom) {
							DebugLog.log(TAG, "e_up 10");
							curPos = screenHeight/2;
							savePosition(curPos);
							DebugLog.log(TAG, "WIC SCREEN save bottom position at " + curPos);
						} else {
							DebugLog.log(TAG, "e_up 11");
							try {
								curPos = lp.y;
								savePosition(curPos);
								DebugLog.log(TAG, "WIC SCREEN current position at " + curPos);
							} catch (IllegalArgumentException e) {
								DebugLog.log(TAG, "windowManager IllegalArgumentException ", e);
							}
						}

						// A release close to the previous position counts as a tap
						if (Math.abs(oldPos - curPos) <= 10) {
							// With oldPos at 200, a curPos of 206 counts as a tap and toggles the
							// size, while 240 counts as a move and is tracked.
							DebugLog.log(TAG, "e_up 12");
							minimizeOrExpand();
						} else {
							trackMove();
						}

						// The moved flag is set after every release reaching this branch, whether
						// it was a tap or a move.
						CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs().getWicConfig().setWicMoved(true);
					}

					// Dragging is cleared and both axis locks reset, ready for the next gesture.
					CalldoradoApplication.getInstance(context).getConfigs().getWicConfig().setWicDragging(false);
					lockX = false;
					lockY = false;
					return true;
				}

			default:
				// Other actions, such as ACTION_CANCEL, are not consumed.
				return false;
		}
	}
}
