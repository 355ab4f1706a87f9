package app.image.watermark;

import com.alibaba.fastjson.JSON;

/**
 * JSON to and from beans (fastjson, as the beans' annotations expect).
 */
public class JsonUtils {

    /**
     * The instance holds no state, so all callers can share it.
     */
    private static final JsonUtils INSTANCE = new JsonUtils();

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public String toJson(Object object) {
        // Field names and formats follow the beans' fastjson annotations.
        return JSON.toJSONString(object);
    }

    /** Null for an empty string. */
    public <T> T fromJson(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
