// Stand-in for the cloud-storage SDK's completion handler, called on the main thread.
package d.o.a.e;

import d.o.a.d.n;

import org.json.JSONObject;

public interface i {
    void a(String key, n info, JSONObject response);
}
