package app.main.tool.model.event;

/**
 * Posted on the event bus when an image is chosen for a watermark item: the item's id and the
 * image's URL.
 */
public class MapUrlEvent {
    /**
     * Final, so no receiver can change an event already posted.
     */
    public final String id;
    public final String url;

    public MapUrlEvent(String id, String url) {
        this.id = id;
        this.url = url;
    }
}
