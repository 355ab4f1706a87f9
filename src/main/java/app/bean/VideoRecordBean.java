package app.bean;

/**
 * A recorded video file and the rotation filter (FFmpeg's transpose, null for none) that turns it
 * upright.
 */
public class VideoRecordBean {
    public String path;
    public String transpose;

    public VideoRecordBean(String path, String transpose) {
        this.path = path;
        this.transpose = transpose;
    }
}
