package app.main.base.model;

/**
 * Posted on the event bus when the watermark's location changes; carries the address shown in
 * the LOCATION item.
 */
public class LocationEvent {
    /**
     * The field is final, so no subscriber can change what others receive.
     */
    public final String address;

    public LocationEvent(String address) {
        this.address = address;
    }
}
