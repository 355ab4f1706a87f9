package app.core.tool.bean;

/** An announcement from the backend. */
public class AnnouncementBean {
    /**
     * WatermarkDialog shows title and content exactly as they are.
     */
    public String title;
    public String content;
}
