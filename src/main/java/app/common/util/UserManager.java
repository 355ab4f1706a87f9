/*
 * Holds the signed-in user's profile in memory and persists it as JSON in the app preferences, so
 * it survives restarts. The single lazily created instance loads the saved JSON in its
 * constructor; every change goes through saveUserInfo, which updates the field and writes the
 * preferences, and is then announced to the registered listeners. Being signed in means only that
 * the stored token is non-empty.
 */
package app.common.util;

import android.text.TextUtils;

import com.velretra.base.app.BaseApplication;

import app.common.model.UserInfo;
import app.image.watermark.JsonUtils;
import app.image.watermark.ListenerRegistry;
import app.image.watermark.Notifier;

public class UserManager extends ListenerRegistry<UserManager.UserInfoListener> {

    private static volatile UserManager instance;
    private static final String USER_INFO_KEY = "user_info";

    private UserInfo userInfo = new UserInfo();

    /**
     * Missing or unreadable JSON, or any exception while loading, leaves the empty UserInfo in
     * place.
     */
    private UserManager() {
        try {
            String userInfoJson = BaseApplication.instance.getPreferences().getString(USER_INFO_KEY, "");
            UserInfo userInfo = (UserInfo) JsonUtils.getInstance().fromJson(userInfoJson, UserInfo.class);
            if (userInfo != null) {
                this.userInfo = userInfo;
            }
        } catch (Exception e) {
            // nothing
        }
    }

    private void saveUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        // commit writes synchronously, so the caller's thread waits for the disk write.
        BaseApplication.instance.getPreferences().edit().putString(USER_INFO_KEY, JsonUtils.getInstance().toJson(userInfo)).commit();
    }

    public static final UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public void notifyLogout() {
        Notifier.dispatch(listeners, new Notifier<UserManager.UserInfoListener>() {
            @Override
            public void onNotify(UserInfoListener o) {
                o.onLogout();
            }
        });
    }

    public void updateUserInfo(UserInfo userInfo) {
        saveUserInfo(userInfo);
        notifyUserInfoChanged();
    }

    /**
     * Only exactly eleven digits are masked: "13812345678" becomes "138****5678"; other values
     * come back as stored.
     */
    public String getDisplayPhone() {
        if (TextUtils.isEmpty(userInfo.phone)) {
            return "";
        } else if (userInfo.phone.matches("\\d{11}")) {
            return userInfo.phone.substring(0, 3) + "****" + userInfo.phone.substring(7);
        }

        return userInfo.phone;
    }

    public String getPhone() {
        return userInfo.phone;
    }

    public String getNickname() {
        return userInfo.nickname;
    }

    public String getToken() {
        return userInfo.token;
    }

    public String getAvatarUrl() {
        return userInfo.avatar;
    }

    public String getUserId() {
        return userInfo.userId;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(userInfo.token);
    }

    public void logout() {
        // An empty UserInfo clears the token, so isLogin is false from here on, and the cleared
        // state is persisted before listeners hear of it.
        saveUserInfo(new UserInfo());
        notifyLogout();
    }

    /**
     * Public so callers can announce a change they made to the profile without saving a new one.
     */
    public void notifyUserInfoChanged() {
        Notifier.dispatch(listeners, new Notifier<UserManager.UserInfoListener>() {
            @Override
            public void onNotify(UserManager.UserInfoListener o) {
                o.onUserInfoChanged();
            }
        });
    }

    public interface UserInfoListener {
        void onUserInfoChanged();
        void onLogout();

        /** A sign-in, for listeners that tell it from other changes of the user. */
        default void onLogin() {
        }
    }

}
