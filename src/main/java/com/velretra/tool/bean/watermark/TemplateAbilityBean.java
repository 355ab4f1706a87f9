package com.velretra.tool.bean.watermark;

/**
 * What a template lets the user change beside its items.
 */
public class TemplateAbilityBean {
    public boolean alphaEditable = true;
    public boolean scalable = true;
    public boolean themeColorEditable = true;
    public boolean textColorEditable = true;
    public boolean supportCustomItem;
}
