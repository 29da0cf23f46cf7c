/*
 * Builds the overlay window that hosts a WicLayout and owns its window parameters. The constructor
 * resets the WIC counter, checks SMS permission, creates the WicLayout with a focus listener,
 * counts init attempts and prepares a WindowManager.LayoutParams. useOldWic2 must run afterwards:
 * it adds the wrapping containerLayout to the window manager and attaches fling and global-layout
 * handling. removeWic takes the window down again. The focus listener, updateFrameWindow and the
 * touch handling all change or push the same layoutParams object, so edits made by one are seen by
 * the others.
 */
package com.calldorado.ui.wic;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.ViewUtil;

import unnamed.ClogLogger;
import unnamed.InvestigationUtil;
import unnamed.WicGlobalLayoutListener;

public class WicLayoutBase {
	public static final String TAG = "WicLayoutBase";

	private View dimmableView;

	private Context context;
	private ConstraintLayout containerLayout;
	private WicLayout wmContainer;

	private boolean isOverlayWic = true;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

	private WICController controller;

	private boolean isDragging = false;
	private boolean hasSmsPermission;
	private WICController wicManager;
	private boolean isPaused = false;

	/**
	 * Overwritten by every constructor call, so it refers to the most recently built object.
	 */
	private static WicLayoutBase instance;

	private boolean isWicClosed = false;
	/**
	 * Set to false once the persisted init count has reached its configured maximum.
	 */
	private boolean canRetryInit = true;

	public WicLayoutBase(Context context, final WICController controller, boolean isOverlayWic) {
		ClogLogger.debug(TAG, "WicLayoutBase 1()");
		this.context = context;
		this.controller = controller;
		this.isOverlayWic = isOverlayWic;
		wicManager = CalldoradoApplication.getInstance(context).getWicController();

		Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();

		containerLayout = new ConstraintLayout(context);

		configs.getWicConfig().setWicCounter(0);


		instance = this;

		// Read once at construction, so a permission change made later does not update this flag.
		hasSmsPermission = ContextCompat.checkSelfPermission(context,
				Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;

		initialize2();
	}

	private void initialize2() {
		ClogLogger.debug(TAG, "initialize() 1");

		wmContainer = new WicLayout(context, isOverlayWic, new FocusListener() {
			@Override
			public void onFocusGained() {
				ClogLogger.debug(TAG, "getFocus: change focus");
				try {
					// Clearing FLAG_NOT_FOCUSABLE lets the overlay take keyboard focus. The change
					// only applies after updateViewLayout, which throws if containerLayout is not
					// attached; that case is absorbed here.
					WicLayoutBase.this.layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					((ViewManager) windowManager).updateViewLayout(WicLayoutBase.this.containerLayout, WicLayoutBase.this.layoutParams);
				} catch (Exception e) {

				}
			}

			@Override
			public void onFocusLost() {
				// Restores the same flag set used when the window was created, including
				// FLAG_NOT_FOCUSABLE, so keys go back to the window underneath.
				WicLayoutBase.this.layoutParams.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				((ViewManager) windowManager).updateViewLayout(WicLayoutBase.this.containerLayout, WicLayoutBase.this.layoutParams);
			}
		});


		Configs configs = CalldoradoApplication.getInstance(context.getApplicationContext()).getConfigs();

		// Example: with a maximum of 3 and a stored count of 2, the count becomes 3. On the next
		// construction 3 is not below 3, so canRetryInit becomes false.
		int initCount = configs.getWicConfig().getInitCount();
		if (initCount < configs.getWicConfig().getMaxInitCount()) {
			configs.getWicConfig().setInitCount(initCount + 1);
		}else {
			canRetryInit = false;
		}

		ClogLogger.debug(TAG, "initialize() 3");

		// The window parameters must exist before useOldWic2 runs, because addWicToWindowManager2
		// passes layoutParams to addView.
		setupWindowManagerView();
		initRollIn2();
	}

	private void setupWindowManagerView() {
		ClogLogger.debug(TAG, "setupWMView()");
		if(isOverlayWic){
			try {
				// Detaches the root layout from any previous ConstraintLayout parent, because
				// addView in addWicToWindowManager2 throws if the child already has a parent.
				if(wmContainer.getRootLayout() != null && wmContainer.getRootLayout().getParent() != null){
					((ConstraintLayout)wmContainer.getRootLayout().getParent()).removeView(wmContainer.getRootLayout());
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

        WindowManager wm;

		if (isOverlayWic) {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager = wm;
			// These flags let the window show over the lock screen, extend past the screen limits
			// and pass outside touches through. It stays unfocusable until the focus listener
			// clears that flag.
			int flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// With WRAP_CONTENT sizing the window is only as large as its content, and the
			// transparent pixel format lets rounded or see-through content blend with the screen
			// behind.
			layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					ViewUtil.getWindowType(context),
					flags,
					PixelFormat.TRANSPARENT);
			wmContainer.setWindowManager(wm);
			wmContainer.setOverlayLayoutParams(layoutParams);
		}

		try {
			// Removing views the window manager does not hold throws IllegalArgumentException,
			// which the second catch absorbs.
			if(wmContainer.getRootLayout() != null && wmContainer.getRootLayout().getParent() != null) {
				((ViewManager) windowManager).removeView(wmContainer.getRootLayout());
				((ViewManager) windowManager).removeView(wmContainer.getRevealedLayout());
				ClogLogger.info(TAG, "WIC wm removed");
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ClogLogger.error(TAG, "Failed to get container parent", e);
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}
	}

	private void addWicToWindowManager2(){
		ClogLogger.debug(TAG, "addWicToWindowManager()");
		// containerLayout wraps the root layout and is the view registered with the window
		// manager. Later updateViewLayout and removeView calls therefore target it, not the root.
		containerLayout.setLayoutParams(new ConstraintLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		((ConstraintLayout.LayoutParams)containerLayout.getLayoutParams()).width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
		((ConstraintLayout.LayoutParams)containerLayout.getLayoutParams()).height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
		containerLayout.addView(wmContainer.getRootLayout());

		try{
			((ViewManager) windowManager).addView(containerLayout, layoutParams);
			ClogLogger.debug(TAG, "addWicToWindowManager: " + layoutParams);
			ClogLogger.info(TAG, "Adding wic to wicWm on M");
		} catch (IllegalStateException e) {
			e.printStackTrace();
			ClogLogger.error(TAG, "WIC already added to wicWm", e);
		}catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
			ClogLogger.error(TAG, "WindowManager BadToken exception", e);
		}catch (SecurityException e) {
			e.printStackTrace();
			ClogLogger.error(TAG, "Bugged or custom android device. Device reports that we have Overlay permission, but crashes if we make use of the permission", e);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void initRollIn2() {
		ClogLogger.debug(TAG, "initRollIn()");
		// The listener removes itself on its first layout pass, so it runs only once.
		wmContainer.getRootLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ClogLogger.debug(TAG, "onGlobalLayout()");
				if (!isWicClosed) {
					ClogLogger.debug(TAG, "animatewic(). Wic closed. not spam");
				}

				if(wmContainer.getRootLayout() != null) {
					wmContainer.getRootLayout().getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
	}


	/**
	 * Returns null when either the WicLayout or its root layout is missing; callers such as
	 * WicTouchListener keep that null.
	 */
	public ViewGroup getWmContainer(){
		if(wmContainer!=null&&wmContainer.getRootLayout()!=null) {
			return wmContainer.getRootLayout();
		}else{
			return null;
		}
	}
	public ViewGroup getContainerView(){
		return wmContainer.getRevealedLayout();
	}



	public void setWmLayout(RelativeLayout layout){
		ClogLogger.debug(TAG, "Setting wmContainer layout    "+" layout is null? "+ (layout == null));
		if(wmContainer != null){
			wmContainer.setRootLayout(layout);
		}
	}



	/**
	 * Unreveals the content first, then removes containerLayout from the window manager.
	 * Exceptions are swallowed, so calling this before adding or calling it twice does not throw.
	 * The root layout reference is cleared last.
	 */
	public void removeWic(){
		if(wmContainer != null) {
			wmContainer.unrevealSafely();
		}
        try {
            this.layoutParams.windowAnimations = 16973827;
			((ViewManager) windowManager).removeView(containerLayout);
        } catch (Exception e) {}
		setWmLayout(null);
	}



	/**
	 * Adds the window, then builds a GestureDetector whose fling dismissal destroys the controller
	 * with reason gestureFling. The detector, window manager, shared layoutParams and
	 * containerLayout are then handed to a WicGlobalLayoutListener on the root layout.
	 */
	public void useOldWic2() {
		ClogLogger.debug(TAG, "useOldWic()");
		isOverlayWic = true;

		this.addWicToWindowManager2();

		GestureDetector gestureDetector = new GestureDetector(context,
				new WicFlingDetector(context, wmContainer.getRootLayout(), new WicFlingDetector.FlingListener() {
					@Override
					public void onDismiss() {
						if (controller != null) {
							controller.destroy(false, "gestureFling");
						}
					}
				}));

		ViewTreeObserver viewTreeObserver = wmContainer.getRootLayout().getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new WicGlobalLayoutListener(
				context,
				gestureDetector,
				windowManager,
				layoutParams,
				containerLayout, this,
				controller,
				true, viewTreeObserver));
	}


	public void onPause(){

	}

	/**
	 * Only pushes layoutParams while containerLayout has a parent, because updateViewLayout on a
	 * view that was never added throws.
	 */
	public void updateFrameWindow(){
		if (windowManager != null && isOverlayWic) {
			if(containerLayout.getParent() != null) {
				((ViewManager) windowManager).updateViewLayout(containerLayout, layoutParams);
				ClogLogger.debug(TAG, "updateFrameWindow: " + layoutParams);
			}

		}
	}
	public void onWicReset(){
		if(wmContainer != null){
			wmContainer.dismissWic();
		}
	}
	public void refreshWmView() {
		wmContainer.refreshLayout();
	}

	/**
	 * Drag feedback: background alpha 100 of 255 and view alpha 0.4. revertTransparency sets them
	 * back to 255 and 1.
	 */
	public void setTransparentOnDrag2() {
		ClogLogger.debug(TAG, "setTransparentOnDrag()");
		if(wmContainer.getRootLayout()!= null) {
			wmContainer.getRootLayout().getBackground().setAlpha(100);
		}
		if(wmContainer != null && wmContainer.getRootLayout()!=null){
			wmContainer.getRootLayout().setAlpha(0.4f);
		}
		if(dimmableView != null){
			dimmableView.setAlpha(0.4f);
		}
	}

	public void revertTransparency() {
		ClogLogger.debug(TAG, "revertTransparentcy()");
		if(wmContainer != null && wmContainer.getRootLayout()!=null && wmContainer.getRootLayout().getBackground() != null) {
			wmContainer.getRootLayout().getBackground().setAlpha(255);
			wmContainer.getRootLayout().setAlpha(1f);
		}
		if (dimmableView != null) {
			dimmableView.setAlpha(1f);
		}
		ClogLogger.debug(TAG, "revert end");
	}


	/**
	 * Records a time mark under a fixed key before the WicLayout tears itself down.
	 */
	public void onWicDestroyed() {
		InvestigationUtil.recordTimeMark(context, "INVESTIGATION_KEY_WIC_DESTROYED");
		if(wmContainer!= null) {
			wmContainer.destroy2();
		}
	}

	/**
	 * Asks WicLayout to add its native feature views. WicTouchListener calls this on a quick tap
	 * on the lower native button.
	 */
	public void requestFocus(){
		wmContainer.addNativeFeatureViews();
	}


	public interface FocusListener {
		void onFocusGained();
		void onFocusLost();
	}

	public interface CustomSmsCallback {
		void onSmsSent(String message);
		void onSmsFailed();
	}
}
