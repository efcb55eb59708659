/*
 * Binder interface through which one process pushes playback and index-change notifications to
 * another. Stub is the receiving side: it unpacks an incoming transaction and calls the matching
 * abstract method. Proxy is the sending side: it packs the argument into a Parcel and issues a
 * one-way transaction. asInterface chooses between the two, and both sides must agree on
 * DESCRIPTOR and the two transaction codes.
 */
package com.brarobex.ipodplayer.ipodaidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIPodMessageCallback extends android.os.IInterface {

    abstract class Stub extends Binder implements IIPodMessageCallback {

        private static final String DESCRIPTOR = "com.brarobex.ipodplayer.ipodaidl.IIPodMessageCallback";

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so asInterface
            // hands same-process callers the object itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The codes are FIRST_CALL_TRANSACTION plus 0 and plus 1. A sender and receiver built with
         * different numbering would dispatch a call to the wrong method.
         */
        static final int TRANSACTION_notifyPlaybackInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_notifyIndexChangeInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Cast an IBinder object into an com.brarobex.ipodplayer.ipodaidl.IIPodMessageCallback interface,
         * generating a proxy if needed.
         */
        public static IIPodMessageCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A matching local interface means the binder lives in this process, so calls go
            // straight to the object; otherwise every call is marshalled through Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IIPodMessageCallback))) {
                return ((IIPodMessageCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean _result = false;

            switch (code) {
                // Answers the framework's descriptor query by writing DESCRIPTOR into the reply.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    _result = true;
                    break;
                }
                case TRANSACTION_notifyPlaybackInfo: {
                    // enforceInterface checks the token the Proxy wrote first and throws if it
                    // differs, so a transaction meant for another interface is not misread as this
                    // one.
                    data.enforceInterface(DESCRIPTOR);
                    PlaybackMessage _arg0;
                    // The leading int is a null marker: 0 means the sender passed null and nothing
                    // follows, and any other value means a PlaybackMessage follows. For example, a
                    // Proxy call with null writes 0, so notifyPlaybackInfo here receives null.
                    if ((0 != data.readInt())) {
                        _arg0 = PlaybackMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }

                    this.notifyPlaybackInfo(_arg0);
                    _result = true;
                    break;
                }
                case TRANSACTION_notifyIndexChangeInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.notifyIndexChangeInfo(_arg0);
                    _result = true;
                    break;
                }
                default: {
                    // Any other code goes to Binder's default handling, which covers framework
                    // codes and returns false for codes it does not know.
                    _result = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return _result;
        }

        private static class Proxy implements IIPodMessageCallback {

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            private IBinder mRemote;

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void notifyPlaybackInfo(PlaybackMessage playbackMessaage)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    // The interface token must be written first because onTransact checks it
                    // before it reads the argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((playbackMessaage != null)) {
                        _data.writeInt(1);
                        playbackMessaage.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the receiver. That is
                    // why no reply Parcel is passed, and an exception in the receiving method is
                    // not reported back to this caller.
                    mRemote.transact(Stub.TRANSACTION_notifyPlaybackInfo, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    // recycle sits in finally so the Parcel goes back to the pool even if writing
                    // or transact throws.
                    _data.recycle();
                }
            }

            @Override
            public void notifyIndexChangeInfo(Bundle bundle) throws RemoteException {

                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((bundle != null)) {
                        _data.writeInt(1);
                        // Uses the Bundle's own writeToParcel after the same 1/0 null marker, and
                        // Bundle.CREATOR reads it back on the other side.
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_notifyIndexChangeInfo, _data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void notifyPlaybackInfo(PlaybackMessage playbackMessaage)
            throws RemoteException;

    public void notifyIndexChangeInfo(Bundle bundle) throws RemoteException;
}
