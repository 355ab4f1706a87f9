// Stand-in for the cloud-storage SDK's key generator: names the record of a resumed upload.
package d.o.a.e;

import java.io.File;

public interface c_2 {
    String a(String key, File file);
}
