/*
 * Binds the aftercall layout, whose root RelativeLayout holds a coordinator and app bar, a
 * collapsing toolbar area, a recycler view, ad containers and an included caller card. The
 * constructor maps the inflated tree into a 31-slot array, hands the typed views to the base class
 * and keeps the caller card binding itself. There are no variables or observed fields, so the
 * dirty flag only records that a pass is due, and executeBindings just clears it without touching
 * any view.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calldorado.android.R;

public class CdoAftercallBindingImpl extends CdoAftercallBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // There is no include table. Slots 3 to 30 are found by resource id, while slots 0 to 2
        // are not listed here and mapBindings fills them from tagged views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.base_coordinator_layout, 3);
        sViewsWithIds.put(R.id.app_bar, 4);
        sViewsWithIds.put(R.id.expanded_infocard_layout, 5);
        sViewsWithIds.put(R.id.ll_save, 6);
        sViewsWithIds.put(R.id.nested_recycler_view, 7);
        sViewsWithIds.put(R.id.toolbar_holder, 8);
        sViewsWithIds.put(R.id.toolbar, 9);
        sViewsWithIds.put(R.id.collapsed_container, 10);
        sViewsWithIds.put(R.id.toolbar_white_layout, 11);
        sViewsWithIds.put(R.id.collapsed_text_layout, 12);
        sViewsWithIds.put(R.id.contact_spam_mini, 13);
        sViewsWithIds.put(R.id.contact_name_mini, 14);
        sViewsWithIds.put(R.id.phone_icon_mini, 15);
        sViewsWithIds.put(R.id.ll_underline_bg, 16);
        sViewsWithIds.put(R.id.app_icon_mini, 17);
        sViewsWithIds.put(R.id.shadow_below, 18);
        sViewsWithIds.put(R.id.app_icon_layout, 19);
        sViewsWithIds.put(R.id.backarrow_image, 20);
        sViewsWithIds.put(R.id.app_image, 21);
        sViewsWithIds.put(R.id.app_logo, 22);
        sViewsWithIds.put(R.id.rl_contactview_container, 23);
        sViewsWithIds.put(R.id.tutorial_layout, 24);
        sViewsWithIds.put(R.id.tutorial_focus_layout, 25);
        sViewsWithIds.put(R.id.ad_container_ll, 26);
        sViewsWithIds.put(R.id.shadow_abovead, 27);
        sViewsWithIds.put(R.id.ad_container, 28);
        sViewsWithIds.put(R.id.aftercall_interstitial_loader_fl, 29);
        sViewsWithIds.put(R.id.progressBar2, 30);
    }
    // views
    @Nullable
    private final com.calldorado.android.databinding.CdoIncludeCallerCardBinding mboundView1;

    public CdoAftercallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 31 is the slot count, covering ids up to slot 30.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    private CdoAftercallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 passed here means no observed local fields, so onFieldChange never has anything to
        // handle.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[28]
            , (android.widget.FrameLayout) bindings[26]
            , (android.widget.LinearLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[0]
            , (com.google.android.material.appbar.AppBarLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[19]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.RelativeLayout) bindings[21]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
            , (android.widget.RelativeLayout) bindings[20]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (android.widget.RelativeLayout) bindings[13]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (android.view.View) bindings[16]
            , (com.calldorado.ui.views.CdoRecyclerView) bindings[7]
            , (android.widget.RelativeLayout) bindings[15]
            , (android.widget.ProgressBar) bindings[30]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.view.View) bindings[27]
            , (android.view.View) bindings[18]
            , (androidx.appcompat.widget.Toolbar) bindings[9]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.FrameLayout) bindings[25]
            , (android.widget.FrameLayout) bindings[24]
            );
        // Clears the binding tags on the two tagged views that the base class keeps, now that
        // mapping is done.
        this.aftercallRootRelativeLayout.setTag(null);
        this.cdoAftercallCallercardFl.setTag(null);
        // Slot 2 is wrapped with CdoIncludeCallerCardBinding.bind only if it is present; otherwise
        // the field is null, which its @Nullable declaration allows.
        this.mboundView1 = (bindings[2] != null) ? com.calldorado.android.databinding.CdoIncludeCallerCardBinding.bind((android.view.View) bindings[2]) : null;
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is the only flag bit; it keeps hasPendingBindings true until the next
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so every id is reported as accepted and the value is dropped.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change ever requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flags, which ends the pending state; no view is updated.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
