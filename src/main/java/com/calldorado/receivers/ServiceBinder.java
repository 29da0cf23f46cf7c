/*
 * Binder that holds its service through a weak reference, so it does not keep the service alive;
 * getService gives null before setService or once the service is collected.
 */
package com.calldorado.receivers;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

public class ServiceBinder extends Binder {
    private WeakReference serviceRef;

    public void setService(Service service) {
        this.serviceRef = new WeakReference(service);
    }

    public Service getService() {
        WeakReference weakReference = this.serviceRef;
        return weakReference == null ? null : (Service) weakReference.get();
    }
}
