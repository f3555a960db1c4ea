/*
 * Defines a Binder IPC contract with four calls: send a command byte array with a file URI, report
 * the connection state, answer a heartbeat, and close. Stub is the receiving side: a subclass
 * implements the four methods, and onTransact unpacks each incoming code and dispatches to them.
 * asInterface gives a caller an IDataReceiver for a binder. It returns the local object when the
 * binder is in the same process and otherwise wraps the binder in Proxy, which parcels arguments
 * in the order onTransact reads them. Transaction codes, the descriptor and the field order must
 * match on both sides.
 */
package com.gallalia.gk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataReceiver extends IInterface {
    public void sendMessage(byte[] command, String fileUri)
            throws RemoteException;

    public void connected(boolean isConnected) throws RemoteException;

    public boolean heartBit() throws RemoteException;

    public void close() throws RemoteException;

    public static abstract class Stub extends Binder implements IDataReceiver {
        /**
         * Interface token that Proxy writes first into each call and that onTransact checks. Both
         * ends must use the identical string.
         */
        private static final String DESCRIPTOR = "com.gallalia.gk.IDataReceiver";

        /**
         * Each method's code is an offset from FIRST_CALL_TRANSACTION, and Stub and Proxy share
         * these constants so the codes agree.
         */
        static final int TRANSACTION_sendMessage = Stub.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_connected = Stub.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_heartBit = Stub.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_close = Stub.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface on this binder
            // return it in-process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @SuppressWarnings("static-access")
        public static IDataReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the local object is returned, so calls skip parceling entirely.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IDataReceiver) {
                return (IDataReceiver) iface;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                                  int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without an interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_sendMessage: {
                    // enforceInterface rejects a parcel whose leading token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the byte array first and the string second, matching
                    // Proxy.sendMessage's write order.
                    byte[] command = data.createByteArray();
                    String fileUri = data.readString();
                    this.sendMessage(command, fileUri);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_connected: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: 0 is false and any other value is true.
                    boolean isConnected = data.readInt() != 0;
                    this.connected(isConnected);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_heartBit: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean r = this.heartBit();
                    // The exception header is written before the result because Proxy.heartBit
                    // reads readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(r ? 1 : 0);
                    return true;
                }

                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    this.close();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDataReceiver {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendMessage(byte[] command, String fileUri)
                    throws RemoteException {
                // Both parcels come from the pool, and the finally block recycles them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(command);
                    data.writeString(fileUri);
                    // Flags 0 make this a blocking call that waits for the reply.
                    mRemote.transact(TRANSACTION_sendMessage, data, reply, 0);
                    // Rethrows in the caller any exception recorded in the reply by the remote
                    // side.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void connected(boolean isConnected) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes true as 1 and false as 0, which onTransact decodes with a non-zero
                    // check.
                    data.writeInt(isConnected ? 1 : 0);
                    mRemote.transact(TRANSACTION_connected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean heartBit() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_heartBit, data, reply, 0);
                    reply.readException();
                    // The result int follows the exception header, so it is read only after
                    // readException succeeds.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void close() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_close, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }
    }
}
