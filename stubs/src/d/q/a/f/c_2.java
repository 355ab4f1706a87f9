package d.q.a.f;

/** Stand-in for the app-update SDK's failure listener. */
public interface c_2 {
    void a(d.q.a.e.a_2 error);
}
