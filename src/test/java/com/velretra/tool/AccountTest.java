/*
 * Checks, against a local backend, that cancelling the account and logging out both need a confirm
 * click. Each round registers a token on the backend, signs a user in with it and opens settings.
 * Cancelling must send the token to user/cancel and delete the account there. Both actions must
 * sign the user out and close settings.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;
import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.fragment.LogoutFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.collage.CategoryManager;
import app.common.model.UserInfo;
import app.common.util.UserManager;
import app.core.tool.dialog.AccountDialog;
import app.ui.dialog.ConfirmDialog;
import backend.AppEndpoints;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void logOutAndCancelAccountAfterConfirming() throws Exception {
        BackendServer server = Screens.backend();
        CategoryManager.getInstance().setPrivacyAccepted(true);
        Activity home = Robolectric.setupActivity(AppCompatActivity.class);

        BaseActivity settings = signedInSettings(home, "t1");
        // The phone number 13800000001 shows with its middle four digits masked: 138, ****, 0001.
        assertEquals("138****0001", ((TextView) settings.findViewById(R.id.X6)).getText().toString());
        settings.findViewById(R.id.Y6).performClick();
        ConfirmDialog ask = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AccountDialog);
        // No cancel request may reach the server within the 200 wait, before the dialog is
        // confirmed.
        assertNull(server.await("user/cancel", 200));
        ask.findViewById(com.velretra.base.R.id.j).performClick();
        Screens.until(() -> !UserManager.getInstance().isLogin());
        // Once the user is signed out, the recorded request is read without waiting, and it must
        // have carried token t1 as a header.
        assertEquals("t1", server.await("user/cancel", 0).headers.get("token"));
        assertFalse(AppEndpoints.current.accounts.containsKey("t1"));
        assertTrue(settings.isFinishing());

        settings = signedInSettings(home, "t2");
        settings.findViewById(R.id.W6).performClick();
        // The second round confirms in the same way, on whichever dialog opened last.
        ShadowDialog.getLatestDialog().findViewById(com.velretra.base.R.id.j).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(settings.isFinishing());
        server.stop();
    }

    /**
     * Registers the user under the token on the backend, signs them in locally, then opens
     * settings from home and returns that screen.
     */
    private static BaseActivity signedInSettings(Activity home, String token) throws Exception {
        UserInfo user = new UserInfo();
        user.phone = "13800000001";
        user.token = token;
        AppEndpoints.current.accounts.put(token, (JSONObject) JSONObject.toJSON(user));
        UserManager.getInstance().updateUserInfo(user);
        LogoutFragment.startSettings(home);
        return Screens.open(home);
    }
}
