/*
 * Request for a file upload token returning UploadInfo; setModulePath stores a module path on the
 * inherited request config.
 */
package d.b.b.j.b.token;

import app.video.upload.UploadInfo;
import app.main.core.net.base.BaseRequest;

public class FileUploadTokenFetcher extends BaseRequest<UploadInfo> {

    public void setModulePath(String modulePath) {
        requestConfig.modulePath = modulePath;
    }

    @Override
    public String getScriptPath() {
        return "script/getFileUploadToken";
    }
}
