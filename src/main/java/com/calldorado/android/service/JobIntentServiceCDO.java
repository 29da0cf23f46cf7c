/*
 * An abstract Service base with a shared static lock and a per-class instance map, plus a
 * compatibility work queue that is created only before Android O.
 */
package com.calldorado.android.service;

import android.app.Service;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class JobIntentServiceCDO extends Service {

    final static Object lock = new Object();
    final static HashMap<Class, Object> serviceInstances = new HashMap<>();
    final ArrayList<Object> compatWorkQueue;
    public static boolean debug = false;


    public JobIntentServiceCDO() {
        // On API 26 and later the queue stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            compatWorkQueue = null;
        } else {
            compatWorkQueue = new ArrayList<>();
        }
    }
}
