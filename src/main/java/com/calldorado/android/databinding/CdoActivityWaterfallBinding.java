/*
 * Exposes a CoordinatorLayout as the root view through the ViewBinding interface, with getRoot
 * delegating to getCoordinatorLayout so both return the same field.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

public final class CdoActivityWaterfallBinding implements ViewBinding {

  private CoordinatorLayout coordinatorLayout;

  @Override
  public View getRoot() {
    return getCoordinatorLayout();
  }

  public CoordinatorLayout getCoordinatorLayout() {
    return coordinatorLayout;
  }
}
