/*
 * Defines a Binder interface with one call that returns the SSOInfo held by another process, in
 * the usual AIDL stub and proxy layout. Stub runs on the service side: it dispatches incoming
 * transactions to getSSOInfo and writes the result into the reply parcel. Proxy runs on the client
 * side and performs the matching writes and reads. asInterface returns the local object for
 * callers in the same process and a Proxy otherwise. Both sides must agree on the descriptor, the
 * transaction code and the presence marker written before the parcelable.
 */
package com.meituan.passport.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * 远程共享登录接口
 *
 */
public interface IRemoteSSOService extends IInterface {

    SSOInfo getSSOInfo() throws RemoteException;

    abstract class Stub extends Binder implements IRemoteSSOService {
        /**
         * The service side checks this value with enforceInterface and the client writes it with
         * writeInterfaceToken; a mismatch makes the call fail.
         */
        private static final String DESCRIPTOR = "com.meituan.passport.sso.IRemoteSSOService";
        static final int TRANSACTION_getSSOInfo = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null; a binder from this process is returned directly, with no
         * parcel round trip.
         */
        public static IRemoteSSOService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IRemoteSSOService)) {
                return (IRemoteSSOService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSSOInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    SSOInfo result = this.getSSOInfo();
                    reply.writeNoException();
                    // Writes 1 before the parcelable or 0 for null; Proxy reads this int to decide
                    // whether a parcelable follows.
                    if ((result != null)) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Unknown transaction codes fall back to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IRemoteSSOService {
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
            public SSOInfo getSSOInfo() throws RemoteException {
                // The parcels come from a pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                SSOInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSSOInfo, _data, _reply, 0);
                    // Rethrows any exception that the service side recorded with
                    // writeNoException's counterpart calls.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = SSOInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
