package app.common.http;

/**
 * The result of a text request.
 */
public interface TextCallback {

    void onFailure();

    void onSuccess(String text);
}
