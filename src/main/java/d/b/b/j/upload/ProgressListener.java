/*
 * Receives the bytes written so far, the total length, and whether they are equal.
 */
package d.b.b.j.upload;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
