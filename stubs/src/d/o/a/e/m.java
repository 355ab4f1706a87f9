// Stand-in for the cloud-storage SDK's upload options.
package d.o.a.e;

import java.util.Map;

public class m {
    public final Map<String, String> params;
    public final String mimeType;
    public final boolean checkCrc;
    public final j progressHandler;
    public final h_2 cancellationSignal;

    public m(Map<String, String> params, String mimeType, boolean checkCrc, j progressHandler, h_2 cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
