/*
 * Declares the binder contract between the game and the platform, with both ends of the call. Stub
 * is the receiving end: onTransact matches the transaction code, checks the interface token, reads
 * the arguments in a fixed order, calls the abstract method and writes the reply. Proxy is the
 * calling end: each method writes the token and the arguments in that same order, makes a blocking
 * transact and rethrows any exception the remote side reported before it reads a return value.
 * asInterface picks between them, so a caller in the same process talks to the Stub object
 * directly and any other caller goes through a Proxy.
 */
package com.gallalia.gk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the game calls on the platform, written in the AIDL pattern. The descriptor,
 * the transaction codes and the order of parcel fields must match on both ends.
 */
public interface IBattleClient extends IInterface {
    public void submitBattleScore(String score) throws RemoteException;

    public void updataFloatWindowScore(int currentPlayer, int opponentPlayer) throws RemoteException;

    /**
     * Travels as the byte array, then roomId, then destination; Proxy and Stub must keep this
     * order.
     */
    public void sendMyScore(byte[] data, String roomId, String destination) throws RemoteException;

    public void registerGameInfo(String[] infos) throws RemoteException;

    /**
     * Like getRoomID and getParticipants, this takes no arguments, and a null string returned by
     * the implementation arrives as null.
     */
    public String getPlayer() throws RemoteException;

    public String getRoomID() throws RemoteException;

    public String getParticipants() throws RemoteException;

    /**
     * Booleans cross the binder as an int, 1 or 0, and any nonzero value is read back as true.
     */
    public void setFloatWindowVisiable(boolean visiable) throws RemoteException;

    public void disableFloatWindow(boolean disable) throws RemoteException;

    public static abstract class Stub extends Binder implements IBattleClient {
        /**
         * Proxy writes this as the token of every call and Stub checks it with enforceInterface,
         * which throws SecurityException on a mismatch.
         */
        private static final String DESCRIPTOR = "com.gallalia.gk.IBattleClient";

        /**
         * Codes start at FIRST_CALL_TRANSACTION and follow declaration order; renumbering or
         * inserting a code in the middle makes a caller built with the old numbers reach the wrong
         * method.
         */
        static final int TRANSACTION_submitBattleScore = Stub.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_updataFloatWindowScore = Stub.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendMyScore = Stub.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_registerGameInfo = Stub.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPlayer = Stub.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getRoomID = Stub.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getParticipants = Stub.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setFloatWindowVisiable = Stub.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_disableFloatWindow = Stub.FIRST_CALL_TRANSACTION + 8;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // object itself and asInterface in the same process skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBattleClient asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if (obj == null) {
                return null;
            }
            // The instanceof check keeps a local object registered under the same descriptor but
            // of another type from being cast.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IBattleClient) {
                return (IBattleClient) iface;
            }
            // A binder from another process, or a local object of another type, is wrapped so that
            // each call is marshalled.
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
                // Answers the framework's query for the interface name with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_submitBattleScore: {
                    // enforceInterface must run first: it consumes the token the proxy wrote, so
                    // the reads that follow start at the first argument.
                    data.enforceInterface(DESCRIPTOR);
                    this.submitBattleScore(data.readString());
                    // The reply starts with the no-exception header, which the proxy's
                    // readException consumes.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_updataFloatWindowScore: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read in the order Proxy writes them, current player first; swapping the
                    // order on one side swaps the two scores.
                    int currentPlayer = data.readInt();
                    int opponentPlayer = data.readInt();
                    this.updataFloatWindowScore(currentPlayer, opponentPlayer);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_sendMyScore: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray gives null when the caller passed a null array.
                    byte[] bytes = data.createByteArray();
                    String roomId = data.readString();
                    String destination = data.readString();
                    this.sendMyScore(bytes, roomId, destination);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerGameInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    this.registerGameInfo(data.createStringArray());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getPlayer: {
                    data.enforceInterface(DESCRIPTOR);
                    String r = this.getPlayer();
                    // The header goes before the string because the proxy reads the header first
                    // and then the string; the reverse order would misread both.
                    reply.writeNoException();
                    reply.writeString(r);
                    return true;
                }

                case TRANSACTION_getRoomID: {
                    data.enforceInterface(DESCRIPTOR);
                    String r = this.getRoomID();
                    reply.writeNoException();
                    reply.writeString(r);
                    return true;
                }

                case TRANSACTION_getParticipants: {
                    data.enforceInterface(DESCRIPTOR);
                    String r = this.getParticipants();
                    reply.writeNoException();
                    reply.writeString(r);
                    return true;
                }

                case TRANSACTION_setFloatWindowVisiable: {
                    data.enforceInterface(DESCRIPTOR);
                    this.setFloatWindowVisiable(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_disableFloatWindow: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disableFloatWindow(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder's own handling, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Each call obtains its own pair of parcels, so the only state a Proxy holds is the remote
         * binder.
         */
        private static class Proxy implements IBattleClient {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the remote binder, so the proxy can itself be passed on in another
                // binder call.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void submitBattleScore(String score) throws RemoteException {
                // Both parcels come from the shared pool and go back in finally, also when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(score);
                    // Flags 0 makes the call synchronous: it blocks until the remote onTransact
                    // has returned and filled reply.
                    mRemote.transact(TRANSACTION_submitBattleScore, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; otherwise it
                    // just consumes the no-exception header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void updataFloatWindowScore(int currentPlayer, int opponentPlayer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(currentPlayer);
                    data.writeInt(opponentPlayer);
                    mRemote.transact(TRANSACTION_updataFloatWindowScore, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendMyScore(byte[] bytes, String roomId, String destination) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null array is carried and read back as null by createByteArray.
                    data.writeByteArray(bytes);
                    data.writeString(roomId);
                    data.writeString(destination);
                    mRemote.transact(TRANSACTION_sendMyScore, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerGameInfo(String[] infos) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringArray(infos);
                    mRemote.transact(TRANSACTION_registerGameInfo, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getPlayer() throws RemoteException {
                // The three getters take no arguments, so they differ only in the code passed to
                // transactForString.
                return transactForString(TRANSACTION_getPlayer);
            }

            @Override
            public String getRoomID() throws RemoteException {
                return transactForString(TRANSACTION_getRoomID);
            }

            @Override
            public String getParticipants() throws RemoteException {
                return transactForString(TRANSACTION_getParticipants);
            }

            @Override
            public void setFloatWindowVisiable(boolean visiable) throws RemoteException {
                transactBoolean(TRANSACTION_setFloatWindowVisiable, visiable);
            }

            @Override
            public void disableFloatWindow(boolean disable) throws RemoteException {
                transactBoolean(TRANSACTION_disableFloatWindow, disable);
            }

            private String transactForString(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    // The string is read inside try, so finally recycles the parcels only after
                    // the value has been taken out.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private void transactBoolean(int code, boolean value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written as 1 or 0 to match readInt() != 0 in onTransact.
                    data.writeInt(value ? 1 : 0);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
