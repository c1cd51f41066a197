/*
 * Binder form of the account interface: Stub receives transactions in the serving process and
 * dispatches them by code to its own implementation, while Proxy turns each call in a client
 * process into a Parcel exchange with the remote binder. Both sides must agree on DESCRIPTOR, the
 * transaction codes and the order in which arguments and results are written and read. asInterface
 * picks the local object when the binder lives in the same process and a Proxy otherwise.
 * authByCode passes its AuthToken out only: the server fills a fresh one and the client copies it
 * into the caller's object.
 */
package com.torbedor.iReader.account;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the account service that an installed client app offers (AIDL form).
 */
public interface IAccountProvider extends IInterface
{
    String getTorbedorUID(String appId) throws RemoteException;

    void enbaleShowLogin(boolean enable) throws RemoteException;

    boolean authByCode(String appId, AuthToken token) throws RemoteException;

    public static abstract class Stub extends Binder implements IAccountProvider
    {
        private static final String DESCRIPTOR = "com.torbedor.iReader.account.IAccountProvider";
        /**
         * Codes run on from FIRST_CALL_TRANSACTION and are shared with Proxy; renumbering one side
         * alone sends calls to the wrong method.
         */
        static final int TRANSACTION_getTorbedorUID = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_enbaleShowLogin = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_authByCode = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub()
        {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface find it in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccountProvider asInterface(IBinder obj)
        {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAccountProvider)
                return (IAccountProvider) iin;
            // A binder from another process has no local interface, so calls go through a Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getTorbedorUID:
                {
                    // enforceInterface checks the token the Proxy wrote with writeInterfaceToken
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String result = getTorbedorUID(data.readString());
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_enbaleShowLogin:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints: any nonzero value is true.
                    enbaleShowLogin(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_authByCode:
                {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    // The token is an out argument: a fresh one is made here, filled by the
                    // implementation and written back after the result.
                    AuthToken token = new AuthToken();
                    boolean result = authByCode(appId, token);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    // The 1 marks a token as present; Proxy reads the token only when this int is
                    // nonzero.
                    reply.writeInt(1);
                    token.writeToParcel(reply, 0);
                    return true;
                }
            }
            // Unknown codes fall back to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAccountProvider
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public String getTorbedorUID(String appId) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    mRemote.transact(TRANSACTION_getTorbedorUID, data, reply, 0);
                    // readException rethrows an exception the server reported in place of
                    // writeNoException.
                    reply.readException();
                    return reply.readString();
                } finally
                {
                    // Obtained parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enbaleShowLogin(boolean enable) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    mRemote.transact(TRANSACTION_enbaleShowLogin, data, reply, 0);
                    reply.readException();
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean authByCode(String appId, AuthToken token) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    mRemote.transact(TRANSACTION_authByCode, data, reply, 0);
                    reply.readException();
                    boolean result = reply.readInt() != 0;
                    // The reply order mirrors the Stub: result, presence marker, then the token
                    // fields read into the caller's object.
                    if (reply.readInt() != 0)
                        token.readFromParcel(reply);
                    return result;
                } finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
