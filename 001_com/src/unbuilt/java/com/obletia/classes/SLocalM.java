/*
 * Every read and write goes to one private SharedPreferences file named by SConst.LOCAL_STORAGE,
 * with the key taken from toString of the given object. Reads fall back to a default, which is
 * SConst.DS unless another is passed. Errors are logged through ELog instead of being thrown.
 */
package com.obletia.classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletia.connection.cconst.CParams;
import com.obletia.log.ELog;
import com.obletia.log.consts.ServiceEL;

import java.util.Map;

/**
 * Reads and writes parameters in local shared preferences
 */

public class SLocalM {
    private Context ctx;
    private boolean overRideLog = false;

    public SLocalM(Context ctx) {
        // Keeps the application context when there is one, not the context passed in.
        this.ctx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
    /**
     * A one-way switch; the flag is passed along to every ELog call made from this class.
     */
    public void setOverRideLog() {
        this.overRideLog = true;
    }

    public String getParam(Object obj) {
        return getParam(obj, SConst.DS);

    }

    /**
     * A null key or a null default throws inside the try. The catch then returns the default's
     * string, or "" when the default is null.
     */
    public String getParam(Object obj, Object def) {
        try {
            return ctx.getSharedPreferences(SConst.LOCAL_STORAGE.toString(), Context.MODE_PRIVATE).getString(obj.toString(), def.toString());
        } catch (Exception e) {
            ELog.e(ctx, SLocalM.class, ServiceEL.SLMGP, e, overRideLog);
            if(def != null && (def.toString() instanceof String)){
                return def.toString();
            }
            return "";
        }
    }

    public void setParam(Object obj, String s) {
        try {
            final SharedPreferences prefs = ctx.getSharedPreferences(SConst.LOCAL_STORAGE.toString(), Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putString(obj.toString(), s);
            // commit writes synchronously and returns only after the write has finished.
            edit.commit();
        } catch (Exception e) {
            ELog.e(ctx, SLocalM.class, ServiceEL.SLMSP, e, overRideLog);
        }
    }

    /**
     * Any failure, including a null key, yields false; a null s also gives false.
     */
    public boolean isEqual(Object obj, String s) {
        try {
            return this.getParam(obj.toString()).equals(s);
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isEqual(Object obj, String s, String def) {
        try {
            return this.getParam(obj.toString(), def).equals(s);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Fills and returns the caller's own map. Example: if PUB_ID is unset or "", it gets
     * SConst.DP's value, while other empty parameters are left out.
     */
    public Map<Object, String> getParams(Map<Object, String> map) {
        for (CParams sType : CParams.getPreferences()) {
            String s = this.getParam(sType);
            if (!s.equals("")) {
                map.put(sType, s);
            } else if (sType == CParams.PUB_ID) {
                map.put(sType, SConst.DP.toString());
            }
        }
        return map;
    }

    /**
     * Stores the empty string instead of removing the key, so isEmpty is true both after clearMem
     * and when the key was never set.
     */
    public void clearMem(Object obj) {
        this.setParam(obj, SConst.DS.toString());
    }

    public boolean isEmpty(Object obj) {
        return this.getParam(obj).equals(SConst.DS.toString());
    }
}
