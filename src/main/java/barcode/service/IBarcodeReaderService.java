/*
 * Declares the calls a barcode reader service accepts over Binder, plus the Stub and Proxy pair
 * that carry them between processes. Stub.asInterface hands back the in-process implementation
 * when the binder has one, and otherwise wraps the binder in a Proxy. Each Proxy method obtains a
 * request and a reply Parcel and writes the interface token. It then makes a blocking transact
 * with flags 0 and calls readException, so a failure raised by the service is thrown here. Last,
 * it reads its results and recycles both Parcels in finally. Object setters send a presence int
 * before the object, and object getters fill the caller's object in place.
 */
package barcode.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.cipherlab.barcode.decoderparams.NotificationParams;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;
import com.cipherlab.barcode.decoderparams.UserPreference;

/**
 * The int returned by the object getters and setters is passed back unchanged from the service's
 * reply.
 */
public interface IBarcodeReaderService extends IInterface {
    int getNotificationParams(NotificationParams notificationParams) throws RemoteException;

    int getOutputConfiguration(ReaderOutputConfiguration readerOutputConfiguration) throws RemoteException;

    int getUserPreference(UserPreference userPreference) throws RemoteException;

    String getVersion() throws RemoteException;

    boolean isActive() throws RemoteException;

    int setNotificationParams(NotificationParams notificationParams) throws RemoteException;

    int setOutputConfiguration(ReaderOutputConfiguration readerOutputConfiguration) throws RemoteException;

    void setParameter(String key, String value) throws RemoteException;

    void setActive(boolean active) throws RemoteException;

    int setUserPreference(UserPreference userPreference) throws RemoteException;

    abstract class Stub extends Binder implements IBarcodeReaderService {
        /**
         * Returns null for a null binder. When queryLocalInterface finds an implementation of this
         * interface under the same descriptor written as the token below, calls go straight to it;
         * otherwise every call is marshalled through a new Proxy.
         */
        public static IBarcodeReaderService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.cipherlab.barcodebase.IBarcodeReaderServiceInterface");
            if (iin == null || !(iin instanceof IBarcodeReaderService)) {
                return new Proxy(obj);
            }
            return (IBarcodeReaderService) iin;
        }

        /**
         * Holds only the remote binder, and each method builds fresh Parcels, so a Proxy keeps no
         * per-call state.
         */
        private static class Proxy implements IBarcodeReaderService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean isActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cipherlab.barcodebase.IBarcodeReaderServiceInterface");
                    this.remote.transact(218, data, reply, 0);
                    reply.readException();
                    // Any nonzero int in the reply reads as true, so a reply of 1 gives true and 0
                    // gives false.
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setActive(boolean isActive) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cipherlab.barcodebase.IBarcodeReaderServiceInterface");
                    // Encodes true as 1 and false as 0 in the request.
                    data.writeInt(isActive ? 1 : 0);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cipherlab.barcodebase.IBarcodeReaderServiceInterface");
                    this.remote.transact(90, data, reply, 0);
                    reply.readException();
                    // readString yields null if the service wrote a null string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int setOutputConfiguration(ReaderOutputConfiguration config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cipherlab.barcodebase.IBarcodeReaderServiceInterface");
                    // The leading 1 or 0 tells the service whether an object follows, so a null
                    // config sends only the 0 with no body.
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(5, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getOutputConfiguration(ReaderOutputConfiguration config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cipherlab.barcodebase.IBarcodeReaderServiceInterface");
                    this.remote.transact(6, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // A Parcel is read in sequence, so the result code must be taken before the
                    // presence flag. When the flag is nonzero the reply is handed to the caller's
                    // config through its a method, so the passed object is filled in place rather
                    // than a new one returned.
                    if (reply.readInt() != 0) {
                        config.a(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int setNotificationParams(NotificationParams params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cipherlab.barcodebase.IBarcodeReaderServiceInterface");
                    // Same presence-flag encoding as setOutputConfiguration.
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getNotificationParams(NotificationParams params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cipherlab.barcodebase.IBarcodeReaderServiceInterface");
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // Same reply layout as getOutputConfiguration; when the flag is 0 the passed
                    // params keep their previous contents.
                    int result = reply.readInt();
                    if (reply.readInt() != 0) {
                        params.a(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setParameter(String key, String parameter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cipherlab.barcodebase.IBarcodeReaderServiceInterface");
                    // Key and value are written as two strings in that order, and the call returns
                    // nothing beyond a possible exception.
                    data.writeString(key);
                    data.writeString(parameter);
                    this.remote.transact(338, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int setUserPreference(UserPreference userPreference) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cipherlab.barcodebase.IBarcodeReaderServiceInterface");
                    // Same presence-flag encoding as the other object setters.
                    if (userPreference != null) {
                        data.writeInt(1);
                        userPreference.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(11, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getUserPreference(UserPreference userPreference) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cipherlab.barcodebase.IBarcodeReaderServiceInterface");
                    this.remote.transact(12, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    // When the flag is 0 the passed userPreference is left untouched and only the
                    // result code comes back.
                    if (reply.readInt() != 0) {
                        userPreference.a(reply);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
