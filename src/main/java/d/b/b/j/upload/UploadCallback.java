/*
 * Callback with empty methods; a subclass overrides only the upload events it needs.
 */
package d.b.b.j.upload;

public class UploadCallback<T> {
    public void onStart(){}

    public void onComplete(){}

    public void onCountChanged(int success,int total){}

    public void onSuccess(T result){}

    public void onFailure(String errorMsg){}

    public void onBytesProgress(long total, long uploaded) {

    }
}
