/*
 * Reads the launch bundle in restoreState: the permissions, the notice title and text, whether a
 * lasting denial may open the settings, and the caller's binder. The fragment reads these through
 * the getters. notifySuccess and notifyFail each call the caller back across processes if a
 * listener exists, then close, so one result ends the screen.
 */
package app.core.tool.presenter;

import android.os.Bundle;
import android.os.RemoteException;

import com.velretra.tool.interfaces.OnRequestResultListener;

import java.util.ArrayList;

import app.common.mvp.IBaseModel;
import app.base.presenter.TitlePresenter;
import app.core.base.launcher.ActivityLauncher;

/**
 * Holds what PermissionFragment was started with (the permissions, the notice, whether a lasting
 * denial may open the settings) and reports the result to the caller's callback, then closes.
 */
public class PermissionPresenter extends TitlePresenter<IBaseModel> {
    private ArrayList<String> permissions;
    private String noticeTitle;
    private String noticeContent;
    private boolean gotoSetting;
    private OnRequestResultListener listener;

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        // The keys are the ones the launcher writes; a missing key gives null or false.
        permissions = savedState.getStringArrayList("data");
        noticeTitle = savedState.getString("name");
        noticeContent = savedState.getString("keyword");
        gotoSetting = savedState.getBoolean("data_selected");
        // A missing binder gives a null listener, because the generated asInterface returns null
        // for null, and then results only close the screen.
        listener = OnRequestResultListener.Stub.asInterface(savedState.getBinder(ActivityLauncher.ACTION));
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public boolean isGotoSetting() {
        return gotoSetting;
    }

    public void notifySuccess() {
        // The call can fail if the caller's process has died; the exception is swallowed so the
        // screen still closes.
        try {
            if (listener != null) {
                listener.onRequestSuccess();
            }
        } catch (RemoteException e) {
            // the caller is gone
        }
        // The screen closes whether or not the call back reached the caller.
        finish();
    }

    public void notifyFail() {
        try {
            if (listener != null) {
                listener.onRequestFail();
            }
        } catch (RemoteException e) {
            // the caller is gone
        }
        finish();
    }
}
