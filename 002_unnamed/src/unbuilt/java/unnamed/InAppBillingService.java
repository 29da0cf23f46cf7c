/*
 * Binder client for a remote service identified by its interface descriptor, offering one call
 * that sends a version and three strings and returns an optional Bundle. Stub.asInterface returns
 * a same-process implementation directly when one is registered. Otherwise it wraps the binder in
 * Proxy, which writes the arguments into a Parcel, runs transaction 4 and reads the reply.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface InAppBillingService extends IInterface
{
    Bundle sendRequest(final int version, final String first, final String second, final String third) throws RemoteException;

    abstract class Stub extends Binder implements InAppBillingService
    {
        public static InAppBillingService asInterface(final IBinder binder) {
            // A null binder gives null.
            if (binder == null) {
                return null;
            }
            final IInterface queryLocalInterface = binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
            if (queryLocalInterface != null && queryLocalInterface instanceof InAppBillingService) {
                return (InAppBillingService)queryLocalInterface;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements InAppBillingService
        {
            private IBinder remote;

            Proxy(final IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle sendRequest(final int version, final String first, final String second, final String third) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    data.writeInt(version);
                    data.writeString(first);
                    data.writeString(second);
                    data.writeString(third);
                    // Flag 0 makes the call wait for the reply. readException rethrows any
                    // exception written by the remote side before the result is read.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return (Bundle)ParcelHelper.readOptional(reply, Bundle.CREATOR);
                }
                finally {
                    // Both parcels are recycled whether the call returns or throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    abstract class ParcelHelper
    {
        private static Object readOptional(final Parcel parcel, final Parcelable.Creator creator) {
            // The reply starts with an int: 0 means no Bundle follows and gives null, and any
            // other value means a Bundle follows.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }
    }
}
