package app.net.callback;

import app.net.model.ResponseResult;

/**
 * Results of one backend request, on the main thread: onStart, then onSuccess or onError (which
 * goes on to onFailure), then onFinish.
 */
public abstract class ResponseCallback<T> {

    public void onStart() {
    }

    public void onSuccess(ResponseResult<T> result) {
    }

    /**
     * Overriding onError without calling super skips onFailure.
     */
    public void onError(ResponseResult<T> result) {
        onFailure(result);
    }

    public void onFailure(ResponseResult<T> result) {
    }

    public void onFinish(ResponseResult<T> result) {
    }
}
