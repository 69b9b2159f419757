/*
 * Binder IPC contract for a search service: startSearch takes two ints, and three getters return
 * title, artist and album-art URL strings. Stub is the service-side base class that unpacks
 * incoming transactions by code and calls the abstract methods. Proxy is the client side that
 * writes arguments into a Parcel, sends it through the remote IBinder and reads the reply.
 * asInterface returns the local object when the binder lives in the same process and otherwise
 * wraps the binder in a Proxy. A process-wide default implementation, set at most once, answers in
 * Proxy's place when transact returns false.
 */
package com.renmeren.roseshazam;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IShazamSearchService extends IInterface
{
    String getAlbumArtUrl()
            throws RemoteException;

    String getArtist()
            throws RemoteException;

    String getTitle()
            throws RemoteException;

    void startSearch(int sampler, int sampleRate)
            throws RemoteException;

    public static abstract class Stub extends Binder implements IShazamSearchService
    {
        /**
         * Proxy writes this descriptor as the interface token and Stub checks it with
         * enforceInterface, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.renmeren.roseshazam.IShazamSearchService";
        /**
         * Each transaction code must match between Proxy and Stub, because changing one side alone
         * routes calls to the wrong method.
         */
        static final int TRANSACTION_getAlbumArtUrl = 4;
        static final int TRANSACTION_getArtist = 3;
        static final int TRANSACTION_getTitle = 2;
        static final int TRANSACTION_startSearch = 1;

        public Stub()
        {
            // Registers this object under the descriptor so that queryLocalInterface finds it when
            // caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IShazamSearchService asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A same-process caller gets the Stub itself, and its calls then skip parcel
            // marshalling entirely.
            if (localInterface != null && localInterface instanceof IShazamSearchService)
                return (IShazamSearchService)localInterface;
            return new Proxy(binder);
        }

        public IBinder asBinder()
        {
            // Stub is itself the Binder, so it returns this, while Proxy returns the remote binder
            // instead.
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                default:
                    // Unknown codes fall through to Binder's own handling, which reports them as
                    // not handled.
                    return super.onTransact(code, data, reply, flags);
                // Replies with the descriptor so the caller can identify the interface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startSearch:
                    // enforceInterface throws SecurityException when the parcel's token differs
                    // from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the Proxy wrote them: sampler, then sampleRate.
                    startSearch(data.readInt(), data.readInt());
                    // writeNoException must come before any result, because Proxy calls
                    // readException before it reads a value.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getTitle:
                    data.enforceInterface(DESCRIPTOR);
                    String title = getTitle();
                    reply.writeNoException();
                    reply.writeString(title);
                    return true;
                case TRANSACTION_getArtist:
                    data.enforceInterface(DESCRIPTOR);
                    String artist = getArtist();
                    reply.writeNoException();
                    reply.writeString(artist);
                    return true;
                // getAlbumArtUrl falls out of the switch into the album-art handling below.
                case TRANSACTION_getAlbumArtUrl:
            }
            // Reached only for TRANSACTION_getAlbumArtUrl, since every other case returns inside
            // the switch.
            data.enforceInterface(DESCRIPTOR);
            String albumArtUrl = getAlbumArtUrl();
            reply.writeNoException();
            reply.writeString(albumArtUrl);
            return true;
        }

        public static boolean setDefaultImpl(IShazamSearchService impl)
        {
            // The default can be set only once: a second call throws even when passed null, and
            // null on the first call returns false and leaves it unset.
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
            /**
             * This field is static, so one fallback serves every Proxy in the process.
             */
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
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote does not handle the code, and the
                    // default implementation then answers if one is set; otherwise the reply is
                    // read as usual.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getAlbumArtUrl, data, reply, 0) && Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().getAlbumArtUrl();
                    }
                    // readException rethrows an exception the service wrote in place of
                    // writeNoException.
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    // Both parcels come from a pool, and the finally block returns them after the
                    // reply is read, even on exceptions.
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
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getArtist, data, reply, 0) && Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().getArtist();
                    }
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not declared by the interface, it only exposes the same descriptor the parcels
             * carry.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            public String getTitle()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getTitle, data, reply, 0) && Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().getTitle();
                    }
                    reply.readException();
                    return reply.readString();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void startSearch(int sampler, int sampleRate)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(sampler);
                    data.writeInt(sampleRate);
                    if (!this.mRemote.transact(Stub.TRANSACTION_startSearch, data, reply, 0) && Stub.getDefaultImpl() != null)
                    {
                        Stub.getDefaultImpl().startSearch(sampler, sampleRate);
                        return;
                    }
                    // No value comes back, but readException still surfaces a remote failure to
                    // the caller.
                    reply.readException();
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
     * No-op implementation: each getter returns null, startSearch does nothing and asBinder
     * returns null, so it can serve as a default implementation.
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

        public void startSearch(int sampler, int sampleRate)
                throws RemoteException
        {
        }
    }
}
