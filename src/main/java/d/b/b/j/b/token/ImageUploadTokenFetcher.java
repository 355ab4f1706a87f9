/*
 * Request for an image upload token returning UploadInfo, plus static helpers that keep one token
 * string in a private SharedPreferences file. The helpers are independent of the request:
 * saveToken writes the string, and getSavedToken reads it back from the same file and key.
 */
package d.b.b.j.b.token;

import android.content.Context;
import android.content.SharedPreferences;

import app.video.upload.UploadInfo;
import app.main.core.net.base.BaseRequest;

public class ImageUploadTokenFetcher extends BaseRequest<UploadInfo> {

    private static final String SP_NAME        = "QI_NIU";
    private static final String TOKEN_KEY      = "QI_NIU_TOKEN_BITMAP";

    public static final String getSavedToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, 0);
        // Returns an empty string when no token has been saved yet.
        return sp.getString(TOKEN_KEY, "");
    }

    public static final void saveToken(Context context, String uploadToken) {
        // commit writes synchronously on the calling thread and ignores its boolean result.
        context.getSharedPreferences(SP_NAME, 0).edit().putString(TOKEN_KEY, uploadToken).commit();
    }

    public void setModulePath(String modulePath) {
        requestConfig.modulePath = modulePath;
    }

    @Override
    public String getScriptPath() {
        return "script/getImageUploadToken";
    }
}
