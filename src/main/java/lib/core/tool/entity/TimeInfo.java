package lib.core.tool.entity;

/** The server time and membership expiry last read, with the local time it was read at. */
public class TimeInfo {
    public long serverTime;
    public long expireTime;
    public long updateTime;

    /** A server time has been read. */
    public boolean isValid() {
        return serverTime > 0;
    }

    /**
     * maxAge is in ms; an updateTime of 0 reads as stale.
     */
    public boolean isStale(long maxAge) {
        return System.currentTimeMillis() - updateTime > maxAge;
    }
}
