/*
 * Holds the loaded config objects in an untyped list and looks them up by class. Each element is
 * cast to BaseConfig, so an element of any other type makes these methods throw ClassCastException
 * when reached. migratePrefs hands the same legacy preference files to every config's
 * migrateLegacyPrefs in list order.
 */
package com.calldorado.configs;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;

public class ConfigList extends ArrayList {


    public enum ConfigType {
        AdConfig, AftercallConfig, ClientConfig, CommunicationConfig, DebugConfig, FeaturesConfig, HostAppConfig, PermissionsConfig, WicConfig
    }

    private boolean isInstance(Object obj, Class<?> cls) {
        return cls.isInstance(obj);
    }

    public boolean containsConfig(Class<?> cls) {
        if (cls != null) {
            Iterator it = iterator();
            while (it.hasNext()) {
                if (isInstance((BaseConfig) it.next(), cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    public BaseConfig getConfig(Class<?> type) {
        Iterator it = iterator();
        while (it.hasNext()) {
            BaseConfig next = (BaseConfig) it.next();
            // isInstance also matches subclasses; the first match in list order is returned, and
            // null when none matches.
            if (isInstance(next, type)) {
                return next;
            }
        }
        return null;
    }

    public void migratePrefs(SharedPreferences oldPrefs, SharedPreferences oldConfigPrefs) {
        Iterator it = iterator();
        while (it.hasNext()) {
            ((BaseConfig) it.next()).migrateLegacyPrefs(oldPrefs, oldConfigPrefs);
        }
    }
}
