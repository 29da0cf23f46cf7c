/*
 * Binds a scrollable page of six buttons: it sets button texts, attaches click listeners and sends
 * each click to a MoreViewPage held in mOnClickClass. The constructor maps the root view and
 * buttons from the layout, creates six numbered listeners and calls invalidateAll, which sets flag
 * 0x2 and asks for a rebind. executeBindings then reads four button texts from AdsDialogStrings
 * and attaches the listeners. A click arrives in _internalCallbackOnClick with its listener's
 * number, and that number picks the MoreViewPage method to call. mDirtyFlags is the state shared
 * by setters and executeBindings, and every method that reads or writes it does so inside
 * synchronized(this).
 */
package com.calldorado.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.BR;
import com.calldorado.android.generated.callback.OnClickListener;

public class CdoViewpageMoreBindingImpl extends CdoViewpageMoreBinding implements com.calldorado.android.generated.callback.OnClickListener.Listener {

    /**
     * Both of these are null because there are no included layouts and no views looked up only by
     * id, so all seven views come from the layout's binding slots.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // variables
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    /**
     * Like mCallback5 above, each mCallbackN forwards a click to _internalCallbackOnClick with N.
     * executeBindings wires 1 to callback, 2 to contacts, 3 to message, 4 to email, 5 to calendar
     * and 6 to the web button.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    /**
     * mapBindings walks root and fills an array of 7 views: index 0 is the NestedScrollView and 1
     * to 6 are the buttons.
     */
    public CdoViewpageMoreBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CdoViewpageMoreBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the base constructor's parameter order, not index order: calendar is
        // slot 5, callback 1, contacts 2, email 4, message 3, web 6. The 0 is the number of
        // observed local fields, which is why onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (com.calldorado.ui.views.custom.Button) bindings[5]
            , (com.calldorado.ui.views.custom.Button) bindings[1]
            , (com.calldorado.ui.views.custom.Button) bindings[2]
            , (com.calldorado.ui.views.custom.Button) bindings[4]
            , (com.calldorado.ui.views.custom.Button) bindings[3]
            , (com.calldorado.ui.views.custom.Button) bindings[6]
            , (androidx.core.widget.NestedScrollView) bindings[0]
            );
        // After mapBindings has located the views, the tags it used to find them are cleared.
        this.buttonCalendar.setTag(null);
        this.buttonCallback.setTag(null);
        this.buttonContacts.setTag(null);
        this.buttonEmail.setTag(null);
        this.buttonMessage.setTag(null);
        this.buttonWeb.setTag(null);
        this.scrollview.setTag(null);
        // Stores this binding on the root view so it can later be fetched from that view.
        setRootTag(root);
        // listeners
        mCallback5 = new OnClickListener(this, 5);
        mCallback6 = new OnClickListener(this, 6);
        mCallback3 = new OnClickListener(this, 3);
        mCallback4 = new OnClickListener(this, 4);
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        // The listeners are created before this call so the first binding pass has them to attach.
        // This call also replaces the all-ones initial flag value with 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so a pending 0x1 bit is dropped. That loses
                // nothing, because executeBindings acts only on 0x2.
                mDirtyFlags = 0x2L;
        }
        // Queues a pass of executeBindings instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones value the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only the onClickClass id is accepted. Any other id leaves the state untouched and
            // returns false. A value of another type fails the cast with ClassCastException.
            if (BR.onClickClass == variableId) {
                setOnClickClass((com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    @Override
    public void setOnClickClass(@Nullable com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage OnClickClass) {
        // This is written outside the lock. Listeners read mOnClickClass at click time, so the new
        // page gets clicks without waiting for a rebind.
        this.mOnClickClass = OnClickClass;
        synchronized(this) {
            // Sets bit 0x1, but executeBindings tests only 0x2. A rebind caused by this setter
            // alone therefore reapplies nothing: 0x1 & 0x2 is 0, so both blocks are skipped.
            mDirtyFlags |= 0x1L;
        }
        // Tells registered property-change callbacks that the onClickClass variable changed.
        notifyPropertyChanged(BR.onClickClass);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock. A setter that runs during this pass
        // then sets fresh bits for the next pass, and those bits are not wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String buttonWebJavaLangStringWebButtonText = null;
        java.lang.String buttonEmailJavaLangStringEmailButtonText = null;
        java.lang.String buttonMessageJavaLangStringMessageButtonText = null;
        java.lang.String buttonCalendarJavaLangStringCalendarButtonText = null;

        // Texts are read only on a full invalidation, and each read calls
        // AdsDialogStrings.getInstance again with the root view's context. The callback and
        // contacts buttons get no text from this binding.
        if ((dirtyFlags & 0x2L) != 0) {
            // read unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).calendarButtonText
            buttonCalendarJavaLangStringCalendarButtonText = unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).calendarButtonText;
            // read unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).messageButtonText
            buttonMessageJavaLangStringMessageButtonText = unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).messageButtonText;
            // read unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).webButtonText
            buttonWebJavaLangStringWebButtonText = unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).webButtonText;
            // read unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).emailButtonText
            buttonEmailJavaLangStringEmailButtonText = unnamed.AdsDialogStrings.getInstance(getRoot().getContext()).emailButtonText;
        }
        // Under the same 0x2 test, each button gets the listener whose number matches its case in
        // _internalCallbackOnClick.
        if ((dirtyFlags & 0x2L) != 0) {
            this.buttonCalendar.setOnClickListener(mCallback5);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonCalendar, buttonCalendarJavaLangStringCalendarButtonText);
            this.buttonCallback.setOnClickListener(mCallback1);
            this.buttonContacts.setOnClickListener(mCallback2);
            this.buttonEmail.setOnClickListener(mCallback4);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonEmail, buttonEmailJavaLangStringEmailButtonText);
            this.buttonMessage.setOnClickListener(mCallback3);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonMessage, buttonMessageJavaLangStringMessageButtonText);
            this.buttonWeb.setOnClickListener(mCallback6);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.buttonWeb, buttonWebJavaLangStringWebButtonText);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the number of the listener that fired. Each case copies mOnClickClass into a
        // local once and calls the page only if that copy is non-null. Clicks made before
        // setOnClickClass, or after it is given null, therefore do nothing. An id outside 1 to 6
        // matches no case and is ignored.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {
                    onClickClass.onCallBackClicked();


                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {
                    onClickClass.onContactClicked();


                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {
                    onClickClass.onSmsClicked();


                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {
                    onClickClass.onEmailClicked();


                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {
                    // Calendar button, listener 5.
                    onClickClass.onCalendarClicked();


                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // onClickClass != null
                boolean onClickClassJavaLangObjectNull = false;
                // onClickClass
                com.calldorado.ui.shared_wic_aftercall.viewpager.pages.MoreViewPage onClickClass = mOnClickClass;



                onClickClassJavaLangObjectNull = (onClickClass) != (null);
                if (onClickClassJavaLangObjectNull) {
                    // Web button, listener 6, which reaches onBrowserClicked.
                    onClickClass.onBrowserClicked();


                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): onClickClass
        flag 1 (0x2L): null
    flag mapping end*/
}
