/*
 * Queries purchases from a billing service over Android binder IPC. asInterface returns a
 * same-process implementation when the binder has one, or else wraps the binder in a proxy. The
 * proxy writes the arguments into a Parcel, sends transaction code 4, rethrows any exception
 * written back by the remote side, and decodes an optional Bundle through ParcelHelper.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public interface InAppBillingService extends IInterface {

    Bundle getPurchases(
            int apiVersion,
            String packageName,
            String type,
            String continuationToken
    );

    abstract class InAppBillingServiceStub extends Binder implements InAppBillingService {

        public static InAppBillingService asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            // The descriptor must match the one the service side registers, and
            // queryLocalInterface returns an implementation only when the binder lives in this
            // process.
            final IInterface iInterface = obj.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
            if (iInterface instanceof InAppBillingService) {
                return (InAppBillingService) iInterface;
            }
            // A binder from another process gets a proxy that marshals every call through
            // transact.
            return new InAppBillingServiceProxy(obj);
        }

        private static class InAppBillingServiceProxy implements InAppBillingService {

            private final IBinder remote;

            InAppBillingServiceProxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public Bundle getPurchases(
                    final int apiVersion,
                    final String packageName,
                    final String type,
                    final String continuationToken) {
                final Parcel  data  = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    // The interface token goes first so the receiving stub can check the
                    // descriptor, and the four arguments follow in the fixed order the service
                    // reads them.
                    data.writeInterfaceToken("com.android.vending.billing.IInAppBillingService");
                    data.writeInt(apiVersion);
                    data.writeString(packageName);
                    data.writeString(type);
                    data.writeString(continuationToken);
                    // Code 4 selects the remote method, and flags 0 make this a blocking call that
                    // waits for the reply.
                    this.remote.transact(4, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply before any result
                    // is read.
                    reply.readException();

                    return ParcelHelper.readNullableParcelable(reply, Bundle.CREATOR);
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

    abstract class ParcelHelper {

        // Reads a parcelable that is preceded by a non-zero marker, or returns null
        private static <T> T readNullableParcelable(
                final Parcel parcelable,
                final Parcelable.Creator<?> cl) {

            // An int marker comes before the value: 0 yields null, and any other value means a
            // Bundle follows.
            return parcelable.readInt() != 0
                    ? (T) cl.createFromParcel(parcelable)
                    : null;
        }

    }

}
