/*
 * Binder interface through which a remote process reports a method name and a result string back
 * to this process. Stub unmarshals incoming transactions and calls onMessage, so a subclass
 * supplies only onMessage.
 */
package app.taskservice;

public interface TaskCallback extends android.os.IInterface {

    void onMessage(String method, String result) throws android.os.RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends android.os.Binder implements app.taskservice.TaskCallback {
        /**
         * Must match the token the calling side writes, or enforceInterface rejects the call.
         */
        private static final java.lang.String DESCRIPTOR = "smit.sdk.service.ITaskCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case Stub.TRANSACTION_onMessage:
                    // Reads the two strings in the order the sender wrote them, method then
                    // result, and then writes an empty no-exception reply.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _method = data.readString();
                    java.lang.String _result = data.readString();
                    this.onMessage(_method, _result);
                    reply.writeNoException();
                    return true;

            }
            // Unrecognised codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        static final int TRANSACTION_onMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

}
