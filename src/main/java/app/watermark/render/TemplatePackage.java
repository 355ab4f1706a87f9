/*
 * Locates the files of one extracted template folder and reads its config.json on demand, keeping
 * the result for the life of the object.
 */
package app.watermark.render;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * An extracted template package: a folder with the main template.xml, layer XMLs beside it,
 * config.json (theme colours), drawable/ and font/.
 */
public class TemplatePackage {
    public static final String MAIN_XML = "template.xml";

    public final File dir;
    private Config config;

    public TemplatePackage(File dir) {
        this.dir = dir;
    }

    public File getMainXml() {
        return new File(dir, MAIN_XML);
    }

    public Config getConfig() {
        // Parsed once only. A missing file, a read or parse error, or JSON that yields null all
        // leave an empty Config. That Config is cached like a parsed one, so later edits to the
        // file are not read.
        if (config == null) {
            File file = new File(dir, "config.json");
            try {
                config = file.exists()
                        ? JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Config.class)
                        : null;
            } catch (Exception ignored) {
            }
            if (config == null) config = new Config();
        }
        return config;
    }

    public static class Config {
        public Map<String, String> themeColors = new HashMap<>();
    }
}
