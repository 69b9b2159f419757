package com.renmeren.roseshazam;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for a search service. Callers in other processes reach it through
 * Stub.asInterface, which wraps the binder in a Proxy.
 */
public interface IShazamSearchService extends IInterface
{
    String getAlbumArtUrl()
            throws RemoteException;

    String getArtist()
            throws RemoteException;

    String getTitle()
            throws RemoteException;

    void startSearch(int first, int second)
            throws RemoteException;

    public static abstract class Stub extends Binder implements IShazamSearchService
    {
        private static final String DESCRIPTOR = "com.renmeren.roseshazam.IShazamSearchService";
        /**
         * Both sides must agree on these codes: Proxy passes the same numbers to transact that
         * onTransact switches on.
         */
        static final int TRANSACTION_getAlbumArtUrl = 4;
        static final int TRANSACTION_getArtist = 3;
        static final int TRANSACTION_getTitle = 2;
        static final int TRANSACTION_startSearch = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same-process callers get the local object directly; any other binder gets a Proxy that
         * marshals calls. A null binder gives null.
         */
        public static IShazamSearchService asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && ((localInterface instanceof IShazamSearchService)))
                return (IShazamSearchService)localInterface;
            return new IShazamSearchService.Stub.Proxy(binder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);
                // IBinder.INTERFACE_TRANSACTION: replies with the descriptor so the caller can
                // identify the interface.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    // Checks the interface token the Proxy wrote first; a mismatch throws
                    // SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them: first, then second.
                    startSearch(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    String title = getTitle();
                    // writeNoException must come before the result, because the Proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(title);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    String artist = getArtist();
                    reply.writeNoException();
                    reply.writeString(artist);
                    return true;
                // Code 4 falls out of the switch into the album-art handling below.
                case 4:
            }
            data.enforceInterface(DESCRIPTOR);
            String albumArtUrl = getAlbumArtUrl();
            reply.writeNoException();
            reply.writeString(albumArtUrl);
            return true;
        }

        /**
         * Fallback the Proxy uses when transact returns false. It may be set only once; null is
         * ignored and returns false.
         */
        public static boolean setDefaultImpl(IShazamSearchService impl)
        {
            if (Proxy.sDefaultImpl != null)
                throw new IllegalStateException("setDefaultImpl() called twice");
            if (impl != null)
            {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IShazamSearchService getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IShazamSearchService
        {
            public static IShazamSearchService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public String getAlbumArtUrl()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.renmeren.roseshazam.IShazamSearchService");
                    // transact returns false when the remote did not handle the code. The default
                    // implementation, if set, then answers instead.
                    if ((!this.mRemote.transact(4, data, reply, 0)) && (Stub.getDefaultImpl() != null))
                    {
                        String fallback = Stub.getDefaultImpl().getAlbumArtUrl();
                        return fallback;
                    }
                    // readException rethrows any exception the remote side recorded, before the
                    // result is read.
                    reply.readException();
                    String result = reply.readString();
                    return result;
                }
                finally
                {
                    // Parcels come from a shared pool and are recycled whether the call returns or
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getArtist()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.renmeren.roseshazam.IShazamSearchService");
                    if ((!this.mRemote.transact(3, data, reply, 0)) && (Stub.getDefaultImpl() != null))
                    {
                        String fallback = Stub.getDefaultImpl().getArtist();
                        return fallback;
                    }
                    reply.readException();
                    String result = reply.readString();
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor()
            {
                return "com.renmeren.roseshazam.IShazamSearchService";
            }

            public String getTitle()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.renmeren.roseshazam.IShazamSearchService");
                    if ((!this.mRemote.transact(2, data, reply, 0)) && (Stub.getDefaultImpl() != null))
                    {
                        String fallback = Stub.getDefaultImpl().getTitle();
                        return fallback;
                    }
                    reply.readException();
                    String result = reply.readString();
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void startSearch(int first, int second)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.renmeren.roseshazam.IShazamSearchService");
                    // Write order must match the readInt order in onTransact.
                    data.writeInt(first);
                    data.writeInt(second);
                    if ((!this.mRemote.transact(1, data, reply, 0)) && (Stub.getDefaultImpl() != null))
                    {
                        Stub.getDefaultImpl().startSearch(first, second);
                        return;
                    }
                    reply.readException();
                    return;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing: every getter returns null, startSearch ignores its arguments, and asBinder has
     * no binder.
     */
    class Default
            implements IShazamSearchService
    {
        public IBinder asBinder()
        {
            return null;
        }

        public String getAlbumArtUrl()
                throws RemoteException
        {
            return null;
        }

        public String getArtist()
                throws RemoteException
        {
            return null;
        }

        public String getTitle()
                throws RemoteException
        {
            return null;
        }

        public void startSearch(int first, int second)
                throws RemoteException
        {
        }
    }
}
