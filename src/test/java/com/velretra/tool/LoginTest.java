/*
 * Drives SMS sign-in end to end against the local backend from Screens.backend, which also signs
 * the user out first. After building the login screen with Screens.open, the test checks four
 * things in order. A send with no number only shows a toast. A number starts a one-per-second
 * countdown on the send button. A wrong code is refused. The code the backend recorded signs in
 * and closes the screen.
 */
package com.velretra.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.velretra.base.activity.BaseActivity;
import com.velretra.tool.fragment.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.common.util.UserManager;
import backend.AppEndpoints;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signInWithPhoneAndSmsCode() throws Exception {
        BackendServer server = Screens.backend();
        Activity home = Robolectric.setupActivity(AppCompatActivity.class);
        LoginFragment.startLogin(home);
        BaseActivity page = Screens.open(home);
        LoginFragment login = (LoginFragment) page.fragment;
        EditText phone = login.rootView.findViewById(R.id.S6);
        EditText code = login.rootView.findViewById(R.id.U6);
        TextView send = login.rootView.findViewById(R.id.V6);

        send.performClick();
        assertEquals(page.getString(R.string.u4), ShadowToast.getTextOfLatestToast());
        // assertNull passes only if await finds no sms/code request, so a send with an empty
        // number must not reach the backend.
        assertNull(server.await("sms/code", 200));

        phone.setText("13800000000");
        send.performClick();
        Screens.until(() -> "60秒后重新获取".equals(send.getText().toString()));
        // Advancing the main looper's clock by one second lets one countdown tick run, taking the
        // label from 60 to 59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新获取", send.getText().toString());
        assertFalse(send.isEnabled());

        login.rootView.findViewById(R.id.T6).performClick();
        code.setText("0");
        login.rootView.findViewById(R.id.R6).performClick();
        Screens.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserManager.getInstance().isLogin());

        // sentCodes holds each code the backend sent, keyed by phone number.
        code.setText(AppEndpoints.current.sentCodes.get("13800000000"));
        login.rootView.findViewById(R.id.R6).performClick();
        Screens.until(() -> UserManager.getInstance().isLogin());
        assertEquals("13800000000", UserManager.getInstance().getPhone());
        assertTrue(page.isFinishing());
        server.stop();
    }
}
