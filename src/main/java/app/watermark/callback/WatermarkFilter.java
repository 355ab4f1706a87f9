package app.watermark.callback;

/**
 * 水印数据过滤器接口。
 * <p>
 * 设计为函数式接口（Lambda 可直接使用）。
 *
 * @param <T> 待过滤的数据类型
 */
public interface WatermarkFilter<T> {
    /**
     * 判断该项是否接受（纳入）。
     *
     * @param item 待判断项
     * @return true 接受，false 剔除
     */
    boolean accept(T item);
}
