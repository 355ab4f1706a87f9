/*
 * Hands out one shared, lazily created OnRequestResultListener stub whose success and failure
 * callbacks both do nothing.
 */
package com.velretra.tool.listener;

import android.os.RemoteException;

import com.velretra.tool.interfaces.OnRequestResultListener;

public class SimpleOnRequestResultAction extends OnRequestResultListener.Stub {

    private static volatile SimpleOnRequestResultAction mIns;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * object, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static final SimpleOnRequestResultAction getIns() {
        if (mIns == null) {
            synchronized (SimpleOnRequestResultAction.class) {
                if (mIns == null) {
                    mIns = new SimpleOnRequestResultAction();
                }
            }
        }
        return mIns;
    }

    @Override
    public void onRequestSuccess() throws RemoteException {

    }

    @Override
    public void onRequestFail() throws RemoteException {

    }
}
