/*
 * Exposes a LinearLayoutCompat as the root view through ViewBinding, with getRoot delegating to
 * getLinearLayoutCompat so both return the same field.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

public final class CdoAftercallNewsAdLayoutBinding implements ViewBinding {

  private LinearLayoutCompat linearLayoutCompat;

  @Override
  public View getRoot() {
    return getLinearLayoutCompat();
  }

  public LinearLayoutCompat getLinearLayoutCompat() {
    return linearLayoutCompat;
  }
}
