package com.velretra.tool.bean.watermark;

import app.watermark.render.WatermarkTemplateMeta;

/**
 * A template as the lists show it (server page, manifest, recent): its id, card and package URL.
 */
public class WatermarkItemBean {
    public int id;
    public int type;
    /** 1 = active; a template starts active, and the backend's value replaces it. */
    public int status = 1;
    public String name;
    public String cover;
    public String resource;

    public WatermarkTemplateMeta toTemplateMeta() {
        WatermarkTemplateMeta meta = new WatermarkTemplateMeta();
        meta.id = id;
        meta.name = name;
        meta.resourceUrl = resource;
        return meta;
    }
}
