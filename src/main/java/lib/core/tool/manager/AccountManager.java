package lib.core.tool.manager;

import com.velretra.base.app.BaseApplication;
import com.velretra.base.bean.WeatherBean;

/** What the ad side may read of the user's state: the weather where the user is. */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    public WeatherBean getAccount() {
        // Nothing is cached here; each call asks BaseApplication anew.
        return BaseApplication.Companion.getWeatherBean();
    }
}
