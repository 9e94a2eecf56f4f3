/*
 * Defines a Binder interface for mass-storage and media mount calls, with a Stub for the serving
 * side and a Proxy for the calling side. A caller gets an implementation from asInterface. Each
 * Proxy method packs the interface token and its arguments into a Parcel, sends it under a fixed
 * transaction code and reads any exception and the result back. Stub.onTransact matches the code,
 * checks the token, reads the arguments in the same order, calls the real method and writes the
 * reply. Both sides depend on the shared DESCRIPTOR and the TRANSACTION_ constants.
 */
package android.os;

public interface IMountService extends IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IMountService {
        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in the same
            // process return it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an android.os.IMountService interface,
         * generating a proxy if needed.
         */
        public static IMountService asInterface(IBinder obj) {
            // A null binder yields a null interface rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder is a local object registered under the same
            // descriptor, so calls can go to it directly without marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMountService))) {
                return ((IMountService) iin);
            }
            // Any other binder is treated as remote and wrapped so that each call goes through
            // transact.
            return new IMountService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every case must read arguments in the same order the matching Proxy method wrote
            // them, or values are decoded from the wrong positions.
            switch (code) {
                // This is the standard descriptor query, and it is answered without checking an
                // interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getMassStorageEnabled: {
                    // The token written by writeInterfaceToken on the Proxy side is checked here,
                    // and a call carrying a different descriptor is rejected.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getMassStorageEnabled();
                    // The no-exception header goes before the result because the Proxy calls
                    // readException before reading any value.
                    reply.writeNoException();
                    // The boolean travels as an int, so true is sent as 1 and false as 0.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_setMassStorageEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int is decoded as true, which accepts the 1 or 0 that the Proxy
                    // writes.
                    this.setMassStorageEnabled((0 != data.readInt()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMassStorageConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getMassStorageConnected();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_mountMedia: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.mountMedia(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unmountMedia: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    this.unmountMedia(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes that no case handles go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** Proxy implementation. */
        private static class Proxy implements IMountService {
            /**
             * Constructor.
             */
            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // This returns the wrapped remote binder, not the Proxy itself.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean getMassStorageEnabled() throws RemoteException {
                boolean rtn;
                android.os.Parcel data, reply;
                data = android.os.Parcel.obtain();
                reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call that waits for the reply parcel to be
                    // filled.
                    mRemote.transact(TRANSACTION_getMassStorageEnabled, data, reply, 0);
                    // If the Stub side reported an exception, it is rethrown here before the
                    // result is read.
                    reply.readException();
                    // rtn is only assigned on success, because any exception from transact or
                    // readException skips the return.
                    rtn = 0 != reply.readInt();
                } 
                finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // the call throws.
                    reply.recycle();
                    data.recycle();
                }
                return rtn;
            }

            @Override
            public void setMassStorageEnabled(boolean enable) throws RemoteException {
                android.os.Parcel data, reply;
                data = android.os.Parcel.obtain();
                reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag is encoded as 1 or 0 to match the nonzero test in onTransact.
                    data.writeInt(((enable) ? (1) : (0)));
                    mRemote.transact(TRANSACTION_setMassStorageEnabled, data, reply, 0);
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getMassStorageConnected() throws RemoteException {
                boolean rtn;
                android.os.Parcel data, reply;
                data = android.os.Parcel.obtain();
                reply = android.os.Parcel.obtain();
                // Unlike getMassStorageEnabled, rtn starts as false here, although the return is
                // still reached only after a successful read.
                rtn = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMassStorageConnected, data, reply, 0);
                    reply.readException();
                    rtn = 0 != reply.readInt();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return rtn;
            }

            @Override
            public void mountMedia(String mountPoint) throws RemoteException {
                android.os.Parcel data, reply;
                data = android.os.Parcel.obtain();
                reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The mount point is the only argument, and unmountMedia sends it the same
                    // way.
                    data.writeString(mountPoint);
                    mRemote.transact(TRANSACTION_mountMedia, data, reply, 0);
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unmountMedia(String mountPoint) throws RemoteException {
                android.os.Parcel data, reply;
                data = android.os.Parcel.obtain();
                reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(mountPoint);
                    mRemote.transact(TRANSACTION_unmountMedia, data, reply, 0);
                    reply.readException();
                } 
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The remote binder is set once by the constructor, and every transaction goes through
             * it.
             */
            private IBinder mRemote;
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, so mountMedia is FIRST_CALL_TRANSACTION +
         * 3. Both sides must use the same numbering, because renumbering one side sends calls to
         * the wrong method.
         */
        static final int TRANSACTION_getMassStorageEnabled = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_setMassStorageEnabled = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_getMassStorageConnected = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_mountMedia = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_unmountMedia = (IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * The same string serves as the interface token in each call and as the key for
         * queryLocalInterface.
         */
        private static final java.lang.String DESCRIPTOR = "android.os.IMountService";
    }

    public boolean getMassStorageEnabled() throws RemoteException;

    /**
     * Enables or disables the mass storage support.
     */
    public void setMassStorageEnabled(boolean enable) throws RemoteException;

    /**
     * Gets whether mass storage is connected or not.
     */
    public boolean getMassStorageConnected() throws RemoteException;

    /**
     * Mount external Storage.
     */
    public void mountMedia(String mountPoint) throws RemoteException;

    /**
     * Unmount external Storage.
     */
    public void unmountMedia(String mountPoint) throws RemoteException;
}
