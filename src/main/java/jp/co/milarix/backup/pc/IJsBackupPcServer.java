/*
 * Binder IPC contract exposing one call, getRunningStatus, in the usual AIDL shape. Stub is the
 * service side: onTransact checks the interface token, calls the implementation and writes a
 * presence flag followed by the parcelled RunningStatusData. Proxy is the client side and mirrors
 * that layout, writing the token, transacting, then reading the flag before building the object
 * through CREATOR. asInterface hands back the local Stub when caller and service share a process,
 * so no parceling happens there.
 */
package jp.co.milarix.backup.pc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IJsBackupPcServer extends IInterface {

    RunningStatusData getRunningStatus() throws RemoteException;

    abstract class Stub extends Binder implements IJsBackupPcServer {

        private static final String DESCRIPTOR = "jp.co.milarix.backup.pc."
                + "IJsBackupPcServer";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object to same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * jp.co.milarix.backup.pc.IJsBackupPcServer interface, generating a
         * proxy if needed.
         */
        public static IJsBackupPcServer asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls go straight to
            // the implementation.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IJsBackupPcServer))) {
                return ((IJsBackupPcServer) iin);
            }
            // Otherwise a new Proxy wraps the remote binder on every call.
            return new IJsBackupPcServer.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
            // INTERFACE_TRANSACTION is the framework's descriptor query, answered with the
            // descriptor string.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_getRunningStatus: {
                // Throws SecurityException when the caller's token differs, rejecting parcels
                // written for another interface.
                data.enforceInterface(DESCRIPTOR);
                RunningStatusData result = this.getRunningStatus();
                reply.writeNoException();
                // The int flag 1 or 0 comes before the object so the proxy can tell a null result
                // apart; both sides must keep this order.
                if ((result != null)) {
                    reply.writeInt(1);
                    result.writeToParcel(reply,
                            Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The only call code, shared by Stub and Proxy so that both sides agree on which method a
         * transaction means.
         */
        static final int TRANSACTION_getRunningStatus = IBinder.FIRST_CALL_TRANSACTION;

        private static class Proxy implements IJsBackupPcServer {
            
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            @Override
            public RunningStatusData getRunningStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                RunningStatusData result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRunningStatus, data,
                            reply, 0);
                    // Rethrows an exception written by the service side; on a normal reply it
                    // consumes the marker written by writeNoException.
                    reply.readException();
                    if ((0 != reply.readInt())) {
                        result = RunningStatusData.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    // Both parcels go back to the pool even when transact throws; the result has
                    // already been read by then.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        };
    }
}
