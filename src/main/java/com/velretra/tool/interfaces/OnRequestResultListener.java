/*
 * Defines a two-method result callback as a binder interface, so it can travel inside an intent to
 * a request screen. Stub registers itself under DESCRIPTOR, and asInterface finds it again through
 * that key.
 */
package com.velretra.tool.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Result callback of a request screen, handed to it as a binder in the launching intent.
 */
public interface OnRequestResultListener extends IInterface {

    void onRequestSuccess() throws RemoteException;

    void onRequestFail() throws RemoteException;

    abstract class Stub extends Binder implements OnRequestResultListener {
        private static final String DESCRIPTOR = "com.velretra.tool.interfaces.OnRequestResultListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OnRequestResultListener asInterface(IBinder binder) {
            // Returns the Stub when the binder holds that local interface, and null when it does
            // not or when the binder is null.
            return binder == null ? null : (OnRequestResultListener) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
