/*
 * Binds a reminder page layout whose only bound values are four strings read from
 * AdsDialogStrings: the create-new label, the save and cancel labels, and the title field's hint.
 * The constructor maps 22 views, clears the tags of the five bound ones and calls invalidateAll,
 * which sets the single dirty flag 0x1 and requests a rebind. executeBindings then applies the
 * strings. No variable or observed field sets a flag here, so only another invalidateAll marks the
 * binding dirty again.
 */
package com.calldorado.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;

public class CdoViewpageReminderBindingImpl extends CdoViewpageReminderBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps layout ids to slots 5 to 21 of the bindings array so mapBindings can place views
        // that have an id but no bound value. Slots 0 to 4 hold the root and the four bound views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroll, 5);
        sViewsWithIds.put(R.id.content, 6);
        sViewsWithIds.put(R.id.guideline_1, 7);
        sViewsWithIds.put(R.id.recycler_view, 8);
        sViewsWithIds.put(R.id.edit_title, 9);
        sViewsWithIds.put(R.id.clear_title, 10);
        sViewsWithIds.put(R.id.color_picker_1, 11);
        sViewsWithIds.put(R.id.color_picker_2, 12);
        sViewsWithIds.put(R.id.color_picker_3, 13);
        sViewsWithIds.put(R.id.color_picker_4, 14);
        sViewsWithIds.put(R.id.color_picker_5, 15);
        sViewsWithIds.put(R.id.color_picker_6, 16);
        sViewsWithIds.put(R.id.color_picker_7, 17);
        sViewsWithIds.put(R.id.action_btns_barrier, 18);
        sViewsWithIds.put(R.id.time_picker, 19);
        sViewsWithIds.put(R.id.reminders_list_group, 20);
        sViewsWithIds.put(R.id.new_reminder_group, 21);
    }

    public CdoViewpageReminderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is the 5 bound slots plus the 17 id entries above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private CdoViewpageReminderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order. For example, slot 3 is the
        // cancel button, 1 is createNew, 2 is the EditText, 4 is save and 0 is the root
        // ConstraintLayout.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[18]
            , (com.calldorado.ui.views.custom.Button) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[11]
            , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[12]
            , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[13]
            , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[14]
            , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[15]
            , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[16]
            , (com.calldorado.ui.views.checkbox.RoundedCheckBox) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (com.calldorado.ui.views.custom.Button) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (android.widget.EditText) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[7]
            , (androidx.constraintlayout.widget.Group) bindings[21]
            , (com.calldorado.ui.views.CdoRecyclerView) bindings[8]
            , (androidx.constraintlayout.widget.Group) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.calldorado.ui.views.custom.Button) bindings[4]
            , (androidx.core.widget.NestedScrollView) bindings[5]
            , (com.calldorado.ui.views.custom.DateTimePicker) bindings[19]
            );
        // Only views in slots 0 to 4 have their tags cleared. The id-mapped views in slots 5 to 21
        // are left as they are.
        this.cancelBtn.setTag(null);
        this.createNew.setTag(null);
        this.etTitle.setTag(null);
        this.rootLayout.setTag(null);
        this.saveBtn.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // With a single flag, a full invalidation is the only dirty state. This also
                // replaces the all-ones initial value.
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
        // Every id is reported as set, and no value is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor passed 0 observed fields, so no change here marks the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The pending bits are taken and reset together, so a later invalidateAll starts a new
        // pass instead of being cleared by this one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String createNewJavaLangStringCreateNewText = null;
        java.lang.String saveBtnJavaLangStringSaveText = null;
        java.lang.String cancelBtnJavaLangStringCancelText = null;
        java.lang.String etTitleJavaLangStringTitleHintText = null;

        // When the flag is set, each string is fetched through AdsDialogStrings.getInstance with
        // the root view's context.
        if ((dirtyFlags & 0x1L) != 0) {
            // read unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).createNewText
            createNewJavaLangStringCreateNewText = unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).createNewText;
            // read unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).saveText
            saveBtnJavaLangStringSaveText = unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).saveText;
            // read unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).cancelText
            cancelBtnJavaLangStringCancelText = unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).cancelText;
            // read unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).titleHintText
            etTitleJavaLangStringTitleHintText = unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).titleHintText;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cancelBtn, cancelBtnJavaLangStringCancelText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.createNew, createNewJavaLangStringCreateNewText);
            // The title field gets the string as a hint, not as text, so whatever the user typed
            // survives a rebind.
            this.etTitle.setHint(etTitleJavaLangStringTitleHintText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.saveBtn, saveBtnJavaLangStringSaveText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
