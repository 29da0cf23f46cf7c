/*
 * CalldoradoCustomView is a base class for custom feature views in the call screen pager. It
 * returns a null root view and icon, reports that it is not an action tab, and has empty lifecycle
 * hooks that subclasses can override. It also gives helpers: new layout groups on the inherited
 * context, a typed key-value store in the private "feature_config" preferences file, call-data
 * getters, feedback by snackbar or toast, keyboard dismissal, dp conversion and registration of an
 * activity-result callback.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;
import com.calldorado.util.SnackbarUtil;

public class CalldoradoCustomView extends CalldoradoFeatureView {
    public static String TAG = "com.calldorado.ui.views.custom.CalldoradoCustomView";
    /**
     * Set by setSnackBarContainer; while null, feedback messages fall back to a toast.
     */
    private ViewGroup container;
    /**
     * Only stored and returned here; the helpers use the inherited context instead.
     */
    private Context calldoradoContext;

    @Override
    public View getRootView() {
        return null;
    }

    @Nullable
    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public boolean isActionTab() {
        return false;
    }

    public void executeOnStart() {}

    public void executeOnResume() {}

    public void executeOnPause() {}

    public void executeOnStop() {}

    public void executeOnDestroy() {}

    public CalldoradoCustomView(@NonNull Context context) {
        super(context);
    }

    /**
     * Each call returns a new, empty, unattached layout.
     */
    public RelativeLayout getRelativeViewGroup() {
        return new RelativeLayout(context);
    }

    public LinearLayout getLinearViewGroup() {
        return new LinearLayout(context);
    }

    /**
     * Only Integer, String, Boolean, Long and Float are written; any other type writes nothing,
     * yet commit still runs. commit() writes synchronously on the calling thread.
     */
    public void saveItem(String key, @NonNull Object value) {
        SharedPreferences preferences = context.getSharedPreferences("feature_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        }
        editor.commit();
    }

    @Nullable
    public Object findItem(String key, @Nullable Object defaultValue) {
        Object returnObject = null;
        SharedPreferences preferences = context.getSharedPreferences("feature_config", Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            returnObject = preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof String) {
            returnObject = preferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            returnObject = preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            returnObject = preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            returnObject = preferences.getFloat(key, (Float) defaultValue);
        }
        return returnObject;
    }

    public Context getCalldoradoContext() {
        return calldoradoContext;
    }

    public void setCalldoradoContext(Context calldoradoContext) {
        this.calldoradoContext = calldoradoContext;
    }

    @Deprecated
    protected String getPhoneNumber() {
        // Call data comes from the superclass for the inherited context.
        return getCallData(context).getFormattedPhoneNumber();
    }

    @Deprecated
    protected String getContactName() {
        return getCallData(context).getContactViewName();
    }

    public void setSnackBarContainer(ViewGroup viewGroup) {
        container = viewGroup;
    }

    protected void showFeedbackMessage(String message) {
        // Uses a snackbar only when a container was set, otherwise a short toast.
        if (container != null) {
            SnackbarUtil.showSnackbar(context, container, message);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void dismissKeyboard(EditText editText) {
        DeviceUtil.dismissKeyboard(context, editText);
    }

    protected int convertDpToPixel(int dp) {
        return CustomizationUtil.convertDpToPixel(dp, context);
    }

    public void setOnActivityResultCallback(Calldorado.OnActivityResultCallback onActivityResultCallback) {
        // Stored on the application singleton, so the last view to call this replaces any earlier
        // callback.
        CalldoradoApplication.getInstance(context).setOnActivityResultCallback(onActivityResultCallback);
    }

}
