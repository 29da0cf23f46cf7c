/*
 * Binds the settings screen layout, which has a root ConstraintLayout, an included toolbar,
 * setting rows wrapped in their own binding classes, and section and preference text views. The
 * constructor maps the inflated views into a 35-slot array, passes the typed references to the
 * base class and then calls invalidateAll to schedule the first pass. executeBindings fills the
 * text views from LocalizedStrings for the root view's context and then runs the toolbar binding.
 * One dirty-flag word, guarded by synchronized(this), is shared by invalidateAll, onChangeToolbar,
 * hasPendingBindings and executeBindings.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.calldorado.android.BR;
import com.calldorado.android.R;

import unnamed.LocalizedStrings;

public class CdoActivitySettingsBindingImpl extends CdoActivitySettingsBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 35 is the slot count and the size of the array that mapBindings returns. The include
        // declared here belongs to the view in slot 0 and lands in slot 29, so that slot holds a
        // CdoIncludeToolbarBinding instead of a plain View.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(35);
        sIncludes.setIncludes(0, 
            new String[] {"cdo_include_toolbar"},
            new int[] {29},
            new int[] {R.layout.cdo_include_toolbar});
        // Maps views found by resource id to their slots. Slots 18 to 28 are setting rows that the
        // constructor wraps with their own bind methods, and 30 to 34 are the scroll view and the
        // four view_breaker views. Any new id here needs a free slot below 35.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.darkMode, 18);
        sViewsWithIds.put(R.id.missed_calls, 19);
        sViewsWithIds.put(R.id.completed_calls, 20);
        sViewsWithIds.put(R.id.noAnswer, 21);
        sViewsWithIds.put(R.id.unknow_caller, 22);
        sViewsWithIds.put(R.id.realtime_caller_id, 23);
        sViewsWithIds.put(R.id.show_caller_id, 24);
        sViewsWithIds.put(R.id.location, 25);
        sViewsWithIds.put(R.id.notification, 26);
        sViewsWithIds.put(R.id.blocking, 27);
        sViewsWithIds.put(R.id.version, 28);
        sViewsWithIds.put(R.id.scrollview, 30);
        sViewsWithIds.put(R.id.view_breaker4, 31);
        sViewsWithIds.put(R.id.view_breaker1, 32);
        sViewsWithIds.put(R.id.view_breaker2, 33);
        sViewsWithIds.put(R.id.view_breaker3, 34);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public CdoActivitySettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view tree once and returns the 35-slot array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private CdoActivitySettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 passed to the base class is the number of observed local fields, here only the
        // toolbar. Row slots are null-checked before bind is called, so a missing row yields a
        // null binding, while plain views are cast directly and stay null if absent.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , bindings[27] != null ? com.calldorado.android.databinding.CdoSettingsItemBinding.bind((android.view.View) bindings[27]) : null
            , bindings[20] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[20]) : null
            , bindings[18] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[18]) : null
            , bindings[25] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemNoSummaryBinding.bind((android.view.View) bindings[25]) : null
            , bindings[19] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[19]) : null
            , bindings[21] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[21]) : null
            , bindings[26] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemNoSummaryBinding.bind((android.view.View) bindings[26]) : null
            , bindings[23] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[23]) : null
            , (android.widget.ScrollView) bindings[30]
            , bindings[24] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemNoSummaryBinding.bind((android.view.View) bindings[24]) : null
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (com.calldorado.android.databinding.CdoIncludeToolbarBinding) bindings[29]
            , bindings[22] != null ? com.calldorado.android.databinding.CdoSettingsSwtichItemBinding.bind((android.view.View) bindings[22]) : null
            , bindings[28] != null ? com.calldorado.android.databinding.CdoSettingsItemBinding.bind((android.view.View) bindings[28]) : null
            , (android.view.View) bindings[32]
            , (android.view.View) bindings[33]
            , (android.view.View) bindings[34]
            , (android.view.View) bindings[31]
            );
        // mapBindings located these views through their tags, so each tag is cleared once mapping
        // is done. Slot 1 is a LinearLayout kept only by this class.
        this.baselayout.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.textviewCategoryAbout.setTag(null);
        this.textviewCategoryAppearance.setTag(null);
        this.textviewCategoryCallerIdSettings.setTag(null);
        this.textviewCategoryExtra.setTag(null);
        this.textviewCategoryOther.setTag(null);
        this.textviewLimitDataCCPA.setTag(null);
        this.textviewPrefCCPA.setTag(null);
        this.textviewPrefDelete.setTag(null);
        this.textviewPrefESTConnecticut.setTag(null);
        this.textviewPrefESTVirginia.setTag(null);
        this.textviewPrefLicenses.setTag(null);
        this.textviewPrefMSTColorado.setTag(null);
        this.textviewPrefMSTUtah.setTag(null);
        this.textviewPrefPersonalization.setTag(null);
        this.textviewPrefPrivacy.setTag(null);
        this.textviewPrefReport.setTag(null);
        // Registers the included toolbar binding as contained by this one before invalidateAll
        // reaches the toolbar.
        setContainedBinding(this.toolbar);
        // Stores this binding on the root view so it can later be looked up from that view.
        setRootTag(root);
        // Schedules the first pass; without this call the texts stay unset until something else
        // requests a rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This replaces the flags rather than ORing them in, and bit 0x2 is the bit
                // executeBindings tests before refreshing every text.
                mDirtyFlags = 0x2L;
        }
        // The included toolbar keeps its own flags, so it is invalidated separately; requestRebind
        // then schedules the pass that runs executeBindings.
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true if this binding has any bit set or the toolbar still has work; for
            // example, flags of 0 with a dirty toolbar still return true.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so every id is reported as accepted and the value is
        // ignored.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Forwards the owner so the toolbar follows the same lifecycle as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the toolbar, as the flag map below records; any other id reports no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeToolbar((com.calldorado.android.databinding.CdoIncludeToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbar(com.calldorado.android.databinding.CdoIncludeToolbarBinding Toolbar, int fieldId) {
        // Only the _all field id counts: it sets bit 0x1 and returns true. Any other field id
        // returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and clears them under the lock, so a change that arrives
        // mid-pass sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String toolbarTextString = null;
        java.lang.String aboutTextString = null;
        java.lang.String textviewPrefLicensesTextString = null;
        java.lang.String textviewPrefDeleteTextString = null;
        java.lang.String dataCollectionTextString = null;
        java.lang.String pprivacytextString = null;
        java.lang.String textviewLimitCCPATextString = null;
        java.lang.String otherTextString = null;
        java.lang.String textviewPrefPersoTextString = null;
        java.lang.String CallerCCPATextString = null;
        java.lang.String blockingTextString = null;
        java.lang.String callerTextString = null;
        java.lang.String callerVARTextString = null;
        java.lang.String blockreportTextString = null;
        java.lang.String extraTextString = null;
        java.lang.String blockCOLORALTextString = null;

        // Bit 0x2 comes only from invalidateAll or the all-ones starting value. For example, the
        // first pass sees 0x2 and loads all sixteen strings, while a pass caused only by the
        // toolbar has flags 0x1 and skips both blocks.
        if ((dirtyFlags & 0x2L) != 0) {



                // The local names do not follow the string fields, so the assignments below decide
                // which view gets which text; for example, prefMstUtah ends up in
                // textviewPrefMSTUtah.
                toolbarTextString = LocalizedStrings.getInstance(getRoot().getContext()).prefMstUtah;
                aboutTextString = LocalizedStrings.getInstance(getRoot().getContext()).categoryAbout;
                textviewPrefLicensesTextString = LocalizedStrings.getInstance(getRoot().getContext()).prefLicenses;
                textviewPrefDeleteTextString = LocalizedStrings.getInstance(getRoot().getContext()).prefDelete;
                dataCollectionTextString = LocalizedStrings.getInstance(getRoot().getContext()).prefPrivacy;
                pprivacytextString = LocalizedStrings.getInstance(getRoot().getContext()).categoryAppearance;
                textviewLimitCCPATextString = LocalizedStrings.getInstance(getRoot().getContext()).limitDataCcpa;
                otherTextString = LocalizedStrings.getInstance(getRoot().getContext()).categoryOther;
                textviewPrefPersoTextString = LocalizedStrings.getInstance(getRoot().getContext()).prefPersonalization;
                CallerCCPATextString = LocalizedStrings.getInstance(getRoot().getContext()).prefCcpa;
                blockingTextString = LocalizedStrings.getInstance(getRoot().getContext()).prefEstConnecticut;
                callerTextString = LocalizedStrings.getInstance(getRoot().getContext()).categoryCallerIdSettings;
                callerVARTextString = LocalizedStrings.getInstance(getRoot().getContext()).prefEstVirginia;
                blockreportTextString = LocalizedStrings.getInstance(getRoot().getContext()).prefReport;
                extraTextString = LocalizedStrings.getInstance(getRoot().getContext()).categoryExtra;
                blockCOLORALTextString = LocalizedStrings.getInstance(getRoot().getContext()).prefMstColorado;
        }
        // Tests the same bit as the loading block, so each text view is set in the same pass that
        // loaded its string.
        if ((dirtyFlags & 0x2L) != 0) {

            TextViewBindingAdapter.setText(this.textviewCategoryAbout, aboutTextString);
            TextViewBindingAdapter.setText(this.textviewCategoryAppearance, pprivacytextString);
            TextViewBindingAdapter.setText(this.textviewCategoryCallerIdSettings, callerTextString);
            TextViewBindingAdapter.setText(this.textviewCategoryExtra, extraTextString);
            TextViewBindingAdapter.setText(this.textviewCategoryOther, otherTextString);
            TextViewBindingAdapter.setText(this.textviewLimitDataCCPA, textviewLimitCCPATextString);
            TextViewBindingAdapter.setText(this.textviewPrefCCPA, CallerCCPATextString);
            TextViewBindingAdapter.setText(this.textviewPrefDelete, textviewPrefDeleteTextString);
            TextViewBindingAdapter.setText(this.textviewPrefESTConnecticut, blockingTextString);
            TextViewBindingAdapter.setText(this.textviewPrefESTVirginia, callerVARTextString);
            TextViewBindingAdapter.setText(this.textviewPrefLicenses, textviewPrefLicensesTextString);
            TextViewBindingAdapter.setText(this.textviewPrefMSTColorado, blockCOLORALTextString);
            TextViewBindingAdapter.setText(this.textviewPrefMSTUtah, toolbarTextString);
            TextViewBindingAdapter.setText(this.textviewPrefPersonalization, textviewPrefPersoTextString);
            TextViewBindingAdapter.setText(this.textviewPrefPrivacy, dataCollectionTextString);
            TextViewBindingAdapter.setText(this.textviewPrefReport, blockreportTextString);
            // Hands the value 1 to the included toolbar binding on each full refresh.
            this.toolbar.setIncludus(1);
        }
        // Sits outside the 0x2 check, so the toolbar's pending bindings execute on every pass of
        // this binding.
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolbar
        flag 1 (0x2L): null
    flag mapping end*/
}
