/*
 * Client side of a remote task interface: asInterface wraps a service binder in a Proxy, whose two
 * methods marshal their arguments into a Parcel and run a blocking transaction. registerCallback
 * sends only a callback binder, while send sends a method name, JSON arguments, a method id and a
 * callback binder, so the remote side can reply through TaskCallback. This Stub defines no
 * onTransact, so it provides only the proxy factory and the transaction codes.
 */
package app.taskservice;

import android.os.RemoteException;

public interface TaskService extends android.os.IInterface {

    void registerCallback(TaskCallback callback) throws RemoteException;

    void send(String method, String jsonArgs, String methodId, TaskCallback callback) throws android.os.RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends android.os.Binder implements TaskService {

        /**
         * Cast an IBinder object into a TaskService interface,
         * generating a proxy if needed.
         */
        public static TaskService asInterface(android.os.IBinder obj) {
            // A null binder yields null, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // A binder in this process that already implements TaskService is returned directly,
            // so calls skip marshalling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof TaskService))) {
                return ((TaskService) iin);
            }
            return new Stub.Proxy(obj);


        }

        /** Proxy class for main side IPC implementation. */
        public static class Proxy implements TaskService {

            public android.os.IBinder remote;

            public Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }


            @Override
            public void registerCallback(TaskCallback callback) throws RemoteException {

                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);


                    // A null callback is written as a null binder, so the parcel layout stays the
                    // same.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));

                    // Flags of 0 make the call synchronous; readException then rethrows any
                    // exception the remote side reported.
                    remote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }



            @Override
            public void send(String method, String jsonArgs,String methodId, TaskCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();

                try {
                    // The field order here (token, method, args, id, binder) is the wire format;
                    // the receiving side must read in the same order.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // method
                    _data.writeString(method);

                    // jsonargs
                    _data.writeString(jsonArgs);
                    // methodId
                    _data.writeString(methodId);

                    // callback
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));

                    remote.transact(Stub.TRANSACTION_onCall, _data, _reply, 0);

                    _reply.readException();

                } finally {
                    // Both parcels come from a pool and go back to it in finally, even when the
                    // transaction throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * Codes are offsets from the first user transaction and must equal the ones the service
         * uses: send uses offset 2 and registerCallback offset 3.
         */
        static final int TRANSACTION_onCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        private static final java.lang.String DESCRIPTOR = "smit.sdk.service.ITaskBinder";

    }

}
