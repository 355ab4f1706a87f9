/*
 * Picks a template from an index for a category name. A few fixed category names map to a keyword
 * that must appear in the template name. Otherwise the first template whose name contains the
 * trimmed category wins, and the first entry is the fallback.
 */
package app.watermark;

import app.watermark.render.WatermarkTemplateMeta;

import java.util.List;

public final class CategoryMatcher {

    private CategoryMatcher() {}

    public static WatermarkTemplateMeta findByCategory(List<WatermarkTemplateMeta> index, String categoryName) {
        if (index == null || index.isEmpty()) return null;
        if (categoryName == null || categoryName.trim().isEmpty()) return index.get(0);
        String trimmedName = categoryName.trim();
        // Keyword rules run before the general search: category "保安" returns the first template
        // named with "执勤", and only falls through to a search for "保安" when none exists.
        if ("考勤".equals(trimmedName) || "打卡".equals(trimmedName)) {
            for (WatermarkTemplateMeta meta : index) {
                if (meta != null && meta.name != null && meta.name.contains("考勤")) return meta;
            }
        }
        if ("物业".equals(trimmedName)) {
            for (WatermarkTemplateMeta meta : index) {
                if (meta != null && meta.name != null && meta.name.contains("物业")) return meta;
            }
        }
        if ("保安".equals(trimmedName) || "保洁".equals(trimmedName)) {
            for (WatermarkTemplateMeta meta : index) {
                if (meta != null && meta.name != null && meta.name.contains("执勤")) return meta;
            }
        }
        for (WatermarkTemplateMeta meta : index) {
            if (meta != null && meta.name != null && meta.name.contains(trimmedName)) return meta;
        }
        return index.get(0);
    }
}
