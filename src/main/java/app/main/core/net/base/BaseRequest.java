/*
 * Turns a request subclass's own fields into a JSON body, posts it to its script path on the
 * shared thread pool, and parses the reply into a ResponseResult whose data type is found by
 * reflection. The callback is read once in execute: onStart runs on the calling thread, then
 * onSuccess or onError and after it onFinish on the main thread. Any exception or empty reply
 * becomes a result with code -1.
 */
package app.main.core.net.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.image.watermark.BannerManager;
import app.image.watermark.ThreadPool;
import app.net.api.HttpManager;
import app.net.callback.ResponseCallback;
import app.net.model.ResponseResult;

/**
 * A backend request: its own fields are sent as a JSON body to its script path (with the module
 * path when one is set), off the main thread; the reply's envelope, with data parsed as T, comes
 * back to the callback on the main thread.
 */
public abstract class BaseRequest<T> {

    /**
     * Field-based serialisation reads fields directly rather than getters, so the subclass's
     * private fields go into the body.
     */
    private static final SerializeConfig FIELDS = new SerializeConfig(true);

    /**
     * Transient keeps this field and the callback out of the JSON body; the module path is added
     * to the body separately.
     */
    public final transient RequestConfig requestConfig = new RequestConfig();
    private transient ResponseCallback<T> callback;

    public static class RequestConfig {
        public String modulePath;
    }

    public abstract String getScriptPath();

    public void setCallback(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Only stores the callback; nothing is sent until execute is called.
     */
    public void enqueue(ResponseCallback<T> callback) {
        setCallback(callback);
    }

    public void execute() {
        // Read before the hand-off, so a later setCallback does not change who hears this request.
        final ResponseCallback<T> target = callback;
        if (target != null) {
            target.onStart();
        }
        // The body is built on the calling thread, so field changes after execute do not reach
        // this request.
        final JSONObject params = JSON.parseObject(JSON.toJSONString(this, FIELDS));
        if (requestConfig.modulePath != null) {
            params.put("modulePath", requestConfig.modulePath);
        }
        ThreadPool.getInstance().execute(() -> {
            ResponseResult<T> result = send(params.toJSONString());
            // Without a callback the request is still sent and the reply is dropped.
            if (target != null) {
                BannerManager.runOnUiThread(() -> deliver(target, result));
            }
        });
    }

    public void send() {
        execute();
    }

    public void request() {
        execute();
    }

    private ResponseResult<T> send(String body) {
        try {
            ResponseResult<T> result = JSON.parseObject(HttpManager.getInstance().post(getScriptPath(), body),
                    new ParameterizedTypeImpl(new Type[]{dataType()}, null, ResponseResult.class));
            // A null parse, as for an empty body, becomes a failure with the message "empty
            // reply".
            return result != null ? result : failure("empty reply");
        } catch (Exception e) {
            // String.valueOf keeps msg non-null even for an exception that has no message.
            return failure(String.valueOf(e.getMessage()));
        }
    }

    private ResponseResult<T> failure(String message) {
        ResponseResult<T> result = new ResponseResult<>();
        result.code = -1;
        result.msg = message;
        return result;
    }

    private static <T> void deliver(ResponseCallback<T> callback, ResponseResult<T> result) {
        if (result.isSuccess()) {
            callback.onSuccess(result);
        } else {
            callback.onError(result);
        }
        // Runs after either branch, so onFinish always follows onSuccess or onError.
        callback.onFinish(result);
    }

    /** T as the subclass names it, else as the callback names it. */
    private Type dataType() {
        // A subclass declared as extends BaseRequest<Boolean> yields Boolean here; a generic
        // subclass falls back to the callback's type argument.
        Type type = typeArgument(getClass(), BaseRequest.class);
        if (type == null && callback != null) {
            type = typeArgument(callback.getClass(), ResponseCallback.class);
        }
        // With no type found, data is parsed as plain Object.
        return type != null ? type : Object.class;
    }

    private static Type typeArgument(Class<?> cls, Class<?> base) {
        for (Class<?> each = cls; each != null && each != base; each = each.getSuperclass()) {
            Type sup = each.getGenericSuperclass();
            if (sup instanceof ParameterizedType && ((ParameterizedType) sup).getRawType() == base) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                // A type variable gives null here, so the caller tries the next source instead of
                // using an unresolved T.
                return arg instanceof Class || arg instanceof ParameterizedType ? arg : null;
            }
        }
        return null;
    }
}
