package app.watermark.render;

import java.util.HashMap;
import java.util.Map;

/**
 * What the index, the manifest and the server tell of one template.
 */
public class WatermarkTemplateMeta {
    /**
     * Names the package folder, watermark/<id> under the app's files folder.
     */
    public int id;
    public int baseId;
    public String name;
    /**
     * Either a URL with "://" to a zip, or the assets folder of a bundled template.
     */
    public String resourceUrl;
    public String itemConf;
    public Map<String, Object> languageConf = new HashMap<>();
    public Map<String, Object> extendedConf = new HashMap<>();
}
