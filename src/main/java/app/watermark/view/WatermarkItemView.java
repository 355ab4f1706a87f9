package app.watermark.view;

import com.velretra.tool.bean.watermark.WatermarkItemBean;

import app.common.mvp.IListModel;

/**
 * 水印列表项（卡片）展示接口。
 * <p>
 * 继承 {@link IListModel}，数据类型为 {@link WatermarkItemBean}。
 */
public interface WatermarkItemView extends IListModel<WatermarkItemBean> {
}
