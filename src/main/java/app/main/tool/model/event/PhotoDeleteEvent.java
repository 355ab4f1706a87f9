package app.main.tool.model.event;

/**
 * Posted when a collage shot is deleted from its preview: the shot's index.
 */
public class PhotoDeleteEvent {
    /**
     * Final, so no receiver can change an event already posted.
     */
    public final int position;

    public PhotoDeleteEvent(int position) {
        this.position = position;
    }
}
