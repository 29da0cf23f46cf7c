/*
 * Exposes a ConstraintLayout as the root through ViewBinding; getRoot delegates to
 * getConstraintLayout, so both calls return the same field.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CdoAftercallFragmentBinding implements ViewBinding {

  private ConstraintLayout constraintLayout;

  @Override
  public View getRoot() {
    return getConstraintLayout();
  }

  public ConstraintLayout getConstraintLayout() {
    return constraintLayout;
  }
}
