package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the backend's app and account endpoints: config, category list, type and eCPM
 * reports, SMS codes, login, bind, account cancel, announcement, server time and membership. Config, category
 * list and announcement come from stubs/server/data/app.json; accounts live in memory; the token
 * the app sends in its "token" header names the account.
 */
public class AppEndpoints {
    /** The endpoints of the server started last, for tests. */
    public static AppEndpoints current;
    /** The last code sent to each phone, as the phone would receive it. */
    public final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** Phones with membership: none, until a test adds one. */
    public final Set<String> members = ConcurrentHashMap.newKeySet();
    /** Accounts by token. */
    public final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final JSONObject data = JSON.parseObject(WatermarkEndpoints.read(new File("stubs/server/data/app.json")));
    public String config = data.getString("config");
    private final SecureRandom random = new SecureRandom();

    static void register(BackendServer server) {
        AppEndpoints endpoints = current = new AppEndpoints();
        server.register("app/config", call -> JSON.parse(endpoints.config))
                .register("app/adList", call -> endpoints.data.get("categories"))
                .register("app/announcement", call -> endpoints.data.get("announcement"))
                .register("app/serverTime", call -> String.valueOf(System.currentTimeMillis()))
                .register("report/type", call -> null)
                .register("report/ecpm", call -> null)
                .register("sms/code", endpoints::sendCode)
                .register("user/login", call -> endpoints.signIn(call, null))
                .register("user/bind", call -> endpoints.signIn(call, endpoints.accounts.get(token(call))))
                .register("user/cancel", endpoints::cancel)
                .register("member/check", endpoints::isMember);
    }

    private static String token(BackendServer.Call call) {
        return String.valueOf(call.headers.get("token"));
    }

    private Object sendCode(BackendServer.Call call) throws BackendServer.ApiError {
        String phone = call.params().getString("phone");
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) throw new BackendServer.ApiError(1, "手机号格式错误");
        sentCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return null;
    }

    /** Checks the phone's code, then signs in to the phone's account (login) or gives the phone to the account (bind). */
    private Object signIn(BackendServer.Call call, JSONObject account) throws BackendServer.ApiError {
        JSONObject params = call.params();
        String phone = params.getString("phone");
        String code = params.getString("code");
        if (code == null || !code.equals(sentCodes.get(phone))) throw new BackendServer.ApiError(2, "验证码错误");
        sentCodes.remove(phone);
        if (account == null) {
            for (JSONObject each : accounts.values()) {
                if (phone.equals(each.getString("phone"))) account = each;
            }
        }
        if (account == null) {
            account = new JSONObject();
            account.put("userId", UUID.randomUUID().toString());
            account.put("nickname", "用户" + phone.substring(7));
        }
        accounts.values().remove(account);
        account.put("phone", phone);
        account.put("token", UUID.randomUUID().toString());
        accounts.put(account.getString("token"), account);
        return account;
    }

    private Object cancel(BackendServer.Call call) throws BackendServer.ApiError {
        if (accounts.remove(token(call)) == null) throw new BackendServer.ApiError(401, "未登录");
        return null;
    }

    private Object isMember(BackendServer.Call call) {
        JSONObject account = accounts.get(token(call));
        return account != null && members.contains(account.getString("phone"));
    }
}
