package app.main.core.net.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velretra.base.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.net.api.HttpManager;
import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;
import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    public static class Item {
        public String name;
    }

    static class ItemsRequest extends BaseRequest<List<Item>> {
        private String keyword;

        @Override
        public String getScriptPath() {
            return "script/items";
        }
    }

    private final List<String> events = new ArrayList<>();

    private ResponseCallback<List<Item>> callback() {
        return new ResponseCallback<List<Item>>() {
            @Override
            public void onSuccess(ResponseResult<List<Item>> result) {
                events.add("success " + result.data.get(0).name);
            }

            @Override
            public void onFailure(ResponseResult<List<Item>> result) {
                events.add("failure " + result.msg);
            }

            @Override
            public void onFinish(ResponseResult<List<Item>> result) {
                events.add("finish");
            }
        };
    }

    private void send(ItemsRequest request, int events) throws InterruptedException {
        request.setCallback(callback());
        request.execute();
        for (int i = 0; i < 500 && this.events.size() < events; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void requestReachesBackendWithHeadersAndReplyParses() throws Exception {
        BackendServer server = BackendServer.start();
        server.register("script/items", call -> {
            if (call.params().getString("keyword").isEmpty()) {
                throw new BackendServer.ApiError(3, "no keyword");
            }
            Item item = new Item();
            item.name = call.params().getString("keyword") + "/" + call.params().getString("modulePath");
            return Arrays.asList(item);
        });
        BaseApplication.instance.getPreferences().edit().putString("backend_url", server.url()).commit();
        HttpManager.getInstance().setHeaderAction(builder -> builder.header("token", "t1"));

        ItemsRequest request = new ItemsRequest();
        request.keyword = "park";
        request.requestConfig.modulePath = "frmres";
        send(request, 2);
        assertEquals(Arrays.asList("success park/frmres", "finish"), events);
        assertEquals("t1", server.await("script/items", 0).headers.get("token"));

        events.clear();
        request.keyword = "";
        send(request, 2);
        assertEquals(Arrays.asList("failure no keyword", "finish"), events);

        events.clear();
        server.stop();
        send(request, 2);
        assertEquals("finish", events.get(1));
        HttpManager.getInstance().setHeaderAction(null);
    }
}
