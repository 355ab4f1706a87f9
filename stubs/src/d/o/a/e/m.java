// Stand-in for the cloud-storage SDK's upload options.
package d.o.a.e;

import java.util.Map;

public class m {
    public final j progressHandler;
    public final h_2 cancellationSignal;

    /**
     * Params, MIME type and CRC check are dropped.
     */
    public m(Map<String, String> params, String mimeType, boolean checkCrc, j progressHandler, h_2 cancellationSignal) {
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
