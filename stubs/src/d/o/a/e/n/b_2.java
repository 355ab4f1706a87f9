// Stand-in for the cloud-storage SDK's file recorder: the folder that keeps the state of resumed uploads.
package d.o.a.e.n;

import java.io.File;

public class b_2 {
    public b_2(String directory) {
        new File(directory).mkdirs();
    }
}
