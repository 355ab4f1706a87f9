/*
 * Upload settings mapped from JSON by fastjson field names. Helpers cut the m3u8 url down to the
 * part after media/ and report whether the file already exists.
 */
package app.video.upload;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class UploadInfo {
    @JSONField(name = "domain")
    public String domain;

    @JSONField(name = "keyPrefix")
    public String keyPrefix;

    @JSONField(name = "uploadToken")
    public String uploadToken;

    @JSONField(name = "existedKey")
    public String existedKey;//不为空表示文件已存在

    @JSONField(name = "m3u8Url")
    public String m3u8Url;

    public String getM3u8Path() {
        if (!TextUtils.isEmpty(m3u8Url)) {
            // Only the first media/ counts. For example, x/media/a/b.m3u8 gives a/b.m3u8, a url
            // without it is returned whole, and an empty url gives an empty string.
            int index = m3u8Url.indexOf("media/");
            if (index != -1) {
                return m3u8Url.substring(index + "media/".length());
            } else {
                return m3u8Url;
            }
        } else {
            return "";
        }
    }

    public boolean hasExistedKey() {
        return !TextUtils.isEmpty(existedKey);
    }
}
