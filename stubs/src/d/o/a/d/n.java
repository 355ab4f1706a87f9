// Stand-in for the cloud-storage SDK's response info: the status of one upload.
package d.o.a.d;

public class n {
    /** The HTTP status, or -1 network broken, -1004 server unreachable, -2 cancelled, -3 no file,
     *  -5 no token, -6 empty file. */
    public final int o;

    public n(int statusCode) {
        o = statusCode;
    }

    /** Network broken. */
    public boolean j() {
        return o == -1;
    }

    /** Server unreachable. */
    public boolean m() {
        return o == -1004;
    }

    /** Token refused. */
    public boolean k() {
        return o == 401;
    }

    public boolean l() {
        return o == 200;
    }
}
