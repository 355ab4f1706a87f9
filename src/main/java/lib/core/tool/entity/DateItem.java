package lib.core.tool.entity;

/** A date format to choose, shown for a time. */
public class DateItem {
    /**
     * Both fields are final, set once in the constructor.
     */
    public final String pattern;
    public final long timestamp;

    public DateItem(String pattern, long timestamp) {
        this.pattern = pattern;
        this.timestamp = timestamp;
    }
}
