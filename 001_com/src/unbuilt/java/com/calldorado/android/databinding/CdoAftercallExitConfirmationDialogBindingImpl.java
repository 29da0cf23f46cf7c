/*
 * Binds the aftercall exit confirmation dialog: a ConstraintLayout root with a body text view and
 * two buttons. After mapping four slots, invalidateAll schedules a pass in which executeBindings
 * sets the button labels from LocalizedStrings for the root view's context.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.calldorado.android.R;

import unnamed.LocalizedStrings;

public class CdoAftercallExitConfirmationDialogBindingImpl extends CdoAftercallExitConfirmationDialogBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the body text is found by id; the buttons in slots 1 and 2 and the root in slot 0
        // are taken from tagged views.
        sViewsWithIds.put(R.id.cdo_aftercall_exit_confirmation_body, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public CdoAftercallExitConfirmationDialogBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CdoAftercallExitConfirmationDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes slot 3 as the text view and slots 2 and 1 as the two buttons, with 0 observed
        // local fields.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (com.calldorado.ui.views.custom.Button) bindings[2]
            , (com.calldorado.ui.views.custom.Button) bindings[1]
            );
        this.cdoAftercallExitConfirmationNegative.setTag(null);
        this.cdoAftercallExitConfirmationPositive.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is the single flag bit, and it is the one executeBindings tests before
                // loading the labels.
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot and clears under the lock, so an invalidateAll that arrives during the
        // pass triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String cancelTextViewCancelTextString = null;
        java.lang.String textviewOkTextString = null;

        // With no bit set, both locals stay null and the second block is skipped, so no text view
        // is touched.
        if ((dirtyFlags & 0x1L) != 0) {



                cancelTextViewCancelTextString = LocalizedStrings.getInstance(getRoot().getContext()).exitConfirmationNegative;
                textviewOkTextString = LocalizedStrings.getInstance(getRoot().getContext()).exitConfirmationPositive;
        }
        if ((dirtyFlags & 0x1L) != 0) {

            // exitConfirmationNegative goes to the negative button and exitConfirmationPositive to
            // the positive one.
            TextViewBindingAdapter.setText(this.cdoAftercallExitConfirmationNegative, cancelTextViewCancelTextString);
            TextViewBindingAdapter.setText(this.cdoAftercallExitConfirmationPositive, textviewOkTextString);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
