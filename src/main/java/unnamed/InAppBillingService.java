/*
 * Binder interface for querying purchases from the in-app billing service named by the descriptor
 * string, following the standard stub and proxy pattern. asInterface turns an IBinder into this
 * interface and prefers a same-process object. Otherwise Proxy packs the call into a Parcel, sends
 * it with transaction code 4 and reads back an optional Bundle. ParcelUtil decodes the null marker
 * that comes before the Bundle.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface InAppBillingService extends IInterface {
    Bundle queryPurchases(int apiVersion, String packageName, String productType, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements InAppBillingService {
        /**
         * A null binder gives null. queryLocalInterface returns an object only when the binder
         * lives in this process and was registered under the same descriptor.
         */
        public static InAppBillingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
            if (iface != null && iface instanceof InAppBillingService) {
                return (InAppBillingService) iface;
            } else {
                // Each call wraps the remote binder in a new Proxy.
                return new InAppBillingService.Stub.Proxy(obj);
            }
        }

        private static class Proxy implements InAppBillingService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            /**
             * Write order must match the service's read order: descriptor token, apiVersion,
             * packageName, productType, continuationToken. Code 4 selects this method on the
             * remote side. readException rethrows any exception the service reported before the
             * result is read.
             */
            public Bundle queryPurchases(int apiVersion, String packageName, String productType, String continuationToken) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    _data.writeInt(apiVersion);
                    _data.writeString(packageName);
                    _data.writeString(productType);
                    _data.writeString(continuationToken);
                    remote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = (Bundle) ParcelUtil
                            .readNullableParcelable(_reply, Bundle.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    abstract class ParcelUtil {
        /**
         * Reads an int flag first: a nonzero value means a parcelable follows and is built by the
         * creator, and zero means the result is null.
         */
        private static Object readNullableParcelable(Parcel in, Parcelable.Creator creator) {
            if (in.readInt() != 0) {
                return creator.createFromParcel(in);
            } else {
                return null;
            }
        }
    }

}
