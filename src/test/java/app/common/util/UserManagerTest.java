/*
 * Robolectric test of the UserManager singleton. Updating user info marks the user logged in,
 * masks the phone to its first three and last four digits, stores the token in the user_info
 * preference and tells the listener. Logout clears all three and tells the listener after the
 * state is cleared.
 */
package app.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velretra.base.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.common.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void loginIsStoredShownMaskedAndLoggedOut() {
        List<String> told = new ArrayList<>();
        UserManager users = UserManager.getInstance();
        users.register(new UserManager.UserInfoListener() {
            @Override
            public void onUserInfoChanged() {
                // Reading the display phone inside the callback shows it is already updated when
                // listeners are told.
                told.add("changed " + users.getDisplayPhone());
            }

            @Override
            public void onLogout() {
                told.add("logout " + users.isLogin());
            }
        });
        UserInfo login = new UserInfo();
        login.phone = "13812345678";
        login.token = "tok-1";
        users.updateUserInfo(login);

        assertTrue(users.isLogin());
        assertEquals("138****5678", users.getDisplayPhone());
        assertTrue(BaseApplication.instance.getPreferences().getString("user_info", "").contains("tok-1"));

        users.logout();
        assertFalse(users.isLogin());
        assertEquals("", users.getDisplayPhone());
        assertFalse(BaseApplication.instance.getPreferences().getString("user_info", "").contains("tok-1"));
        // The exact list proves each listener method ran once, in this order.
        assertEquals(List.of("changed 138****5678", "logout false"), told);
    }
}
