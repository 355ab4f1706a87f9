package com.velretra.tool.bean.watermark;

import java.util.ArrayList;

/**
 * A user's settings of one template: its item edits, scale, alpha, colours and place.
 */
public class WatermarkNewBean {
    public int templateId;
    public int type;
    /** 0 = live clock, 1 = the fixed time in the item's content. */
    public int autoTicker;
    public ArrayList<MarkItemBean> items = new ArrayList<>();
    public double widthScale;
    public double sizeScale;
    public double alpha = 1;
    public double w;
    public double h;
    public double x;
    public double y;
    public String themeColorHex;
    public String textColorHex;
}
