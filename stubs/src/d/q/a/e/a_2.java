package d.q.a.e;

/** Stand-in for the app-update SDK's error: a code and a message. */
public class a_2 extends Exception {
    private final int code;

    public a_2(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
