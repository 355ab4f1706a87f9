package app.watermark.callback;

import com.velretra.tool.bean.watermark.MarkItemBean;

/**
 * 标记项回调接口。
 * <p>
 * 另一方法为默认方法，可用 Lambda 表达式实现。
 */
public interface MarkItemCallback {
    /**
     * 标记项变化回调（Lambda 适配）。
     *
     * @param markItem 发生变化的标记项
     */
    void onMarkChanged(MarkItemBean markItem);

    /**
     * 标记绑定完成回调。
     *
     * @param bean 完成绑定的标记项
     */
    default void onMarkBound(MarkItemBean bean) {
    }
}
