/*
 * Hands a Service out through a Binder without holding it strongly. A collected or never-set
 * service yields null.
 */
package unnamed;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

public class ServiceBinder extends Binder {
    private WeakReference<Service> serviceRef;

    public void setService(Service service) {
        this.serviceRef = new WeakReference<>(service);
    }

    public Service getService() {
        return serviceRef == null ? null : serviceRef.get();
    }
}
