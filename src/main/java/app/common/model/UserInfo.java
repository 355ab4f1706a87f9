package app.common.model;

import java.io.Serializable;

/**
 * The signed-in user as UserManager stores it; a blank one (no token) means logged out.
 */
public class UserInfo implements Serializable {
    public String phone;
    public String nickname;
    public String token;
    public String userId;
    public String avatar;
}
