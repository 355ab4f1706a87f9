package app.lib.base.util;

import android.util.Base64;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Encodes the client headers for a web page: JSON in URL-safe Base64. */
public class HeaderCodec {
    public static String encode(Map<String, String> header) {
        // NO_WRAP drops line breaks. URL_SAFE uses - and _ instead of + and /. Padding is kept.
        return Base64.encodeToString(JSON.toJSONString(header).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
